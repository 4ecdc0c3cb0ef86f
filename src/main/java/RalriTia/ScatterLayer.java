package RalriTia;

//
// A scatter layer: the data points as symbols, not joined by lines (XYChart.addScatterLayer sets
// its line width to 0).
//
public class ScatterLayer extends LineLayer
{
}
