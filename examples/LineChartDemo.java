import java.nio.file.Files;
import java.nio.file.Paths;

import RalriTia.*;

//
// The library's short example: a line chart of two series with x labels, a legend and symbols,
// written as linechart.png (or the file named by the first argument).
//
public class LineChartDemo
{
    public static void main(String[] args) throws Exception
    {
        double[] sales = {42, 48, 45, 57, 61, 58, 66};
        double[] costs = {30, 33, 35, 36, 40, 44, 43};
        String[] days = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

        XYChart c = new XYChart(500, 320, 0xffffff);
        c.setPlotArea(55, 40, 420, 230);
        // The legend is laid out horizontally at y 8, above the plot area, which starts at y 40.
        c.addLegend(55, 8, false, null, 9);
        c.xAxis().setLabels(days);

        LineLayer layer = c.addLineLayer();
        layer.setLineWidth(2);
        layer.addDataSet(sales, 0xcc3333, "Sales").setDataSymbol(1, 7);
        layer.addDataSet(costs, 0x3366cc, "Costs").setDataSymbol(7, 7);

        String file = (args.length > 0) ? args[0] : "linechart.png";
        // Format 0 gives PNG bytes, which matches the default .png name.
        Files.write(Paths.get(file), c.makeChart2(0));
        System.out.println("Wrote " + file);
    }
}
