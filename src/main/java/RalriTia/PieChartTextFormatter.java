package RalriTia;

// Internal helper class for formatting text for PieChart
class PieChartTextFormatter extends LabelProvider {
  /**
   * Constructor.
   *
   * @param chart The Pie Chart.
   * @param sliceNo The index of the slice that contains the label.
   */
  PieChartTextFormatter(PieChart chart, int sliceNo) {
    m_chart = chart;
    m_sliceNo = sliceNo;
  }

  /**
   * The slice index is fixed at construction; fmt and dataIndex are passed to the chart unchanged.
   */
  @Override
  String formatText(String fmt, int dataIndex) { return m_chart.formatLabel(m_sliceNo, fmt, dataIndex); }

  private PieChart m_chart;
  private int m_sliceNo;
}
