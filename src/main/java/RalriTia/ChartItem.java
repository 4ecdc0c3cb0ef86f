/*
 * Groups an index, a layer number and a BaseChart reference into one mutable record.
 */
package RalriTia;

//
// An item in a chart
//
class ChartItem
{
    public int index;
    public int layer;
    public BaseChart chart;
    
    ChartItem(int index, int layer, BaseChart chart)
    {
        this.index = index;
        this.layer = layer;
        this.chart = chart;
    }
}
