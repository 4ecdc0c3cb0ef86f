package RalriTia;

import java.util.Arrays;

/**
 * A layer that renders a discrete heat map data set.
 */
public class DiscreteHeatMapLayer extends Layer
{
   //
   // Member variables
   //
   private int[] xCoords = null;  // The x-coordinate of the vertical boundaries of the cells
   private int[] yCoords = null;  // The y-coordinate of the horizontal boundaries of the cells

   private double[] values = null; // The values for the cells

   private int[] colors = null;  // The colors to be used for the cells

   private boolean directColoring = false; // whether to base the colors on the value directly

   private int cellGap = -1; // The gaps between the cells (-1 means there is no gap)

   private ColorAxis colorAxis = null; // The ColorAxis for this layer

   void initialize(int layerId, XYChart c, DrawArea a, ValueFormatter x) {
      super.initialize(layerId, c, a, x);
      colorAxis = new ColorAxis(c, a, x);
   }

   //
   // Sets the values of the heat map
   //
   // @param values The values of the heat map.
   //
   void setValues(double[] values) {
      this.values = MathUtil.copyArray(values);
   }

   double getXRangeExtra(RangeHelper r) {
      double ret = super.getXRangeExtra(r);
      DataSet dataSet = getDataSet(0);
      if ((null == dataSet) || ((chart.xAxis().getIndent() == 1)))
          return ret;

      double[] yds = dataSet.data;
      double[] xds = xData;

      int nRows = MathUtil.arrayLength(yds);
      int nColumns = MathUtil.arrayLength(xds);
      int nValueCount = MathUtil.arrayLength(values);

      // The range is widened only when the values outnumber the cells implied by treating the
      // points as boundaries. This is the same test computeCells uses to pick center mode.
      if ((nRows <=0) || (nColumns <=0) || ((nRows-1)*(nColumns-1) >= nValueCount))
          return ret;


      // Range extension is done only in center mode, and it uses the same outer-edge formula as
      // computeCells, so the axis covers the half cells at both ends.
      double minX = (xds.length == 1) ? (xds[0] - 0.5) : ((3 * xds[0] - xds[1]) / 2);
      double maxX = (xds.length == 1) ? (xds[0] + 0.5) : ((3 * xds[xds.length - 1] - xds[xds.length - 2]) / 2);
      return (r.includeValues(new double[]{minX, maxX}, ret));
   }

   double getYRangeExtra(Axis xAxis, RangeHelper r) {
      double ret = super.getYRangeExtra(xAxis, r);
      DataSet dataSet = getDataSet(0);
      // Only the axis the data set is bound to is extended, so a second y axis is left unaffected.
      if ((null == dataSet) || ((resolveYAxis(dataSet.yAxis) != resolveYAxis(xAxis)) || (xAxis.getIndent() == 1)))
         return ret;

      double[] yds = dataSet.data;
      double[] xds = xData;

      int nRows = MathUtil.arrayLength(yds);
      int nColumns = MathUtil.arrayLength(xds);
      int nValueCount = MathUtil.arrayLength(values);

      // This uses the same center-mode test as extendXRange. A mismatch would let cells be drawn
      // outside the axis range.
      if ((nRows <=0) || (nColumns <=0) || ((nRows-1)*(nColumns-1) >= nValueCount))
         return ret;

      double minY = (yds.length == 1) ? (yds[0] - 0.5) : ((3 * yds[0] - yds[1]) / 2);
      double maxY = (yds.length == 1) ? (yds[0] + 0.5) : ((3 * yds[yds.length - 1] - yds[yds.length - 2]) / 2);
      return (r.includeValues(new double[]{minY, maxY}, ret));
   }



   //
   // Sets if the colors are obtained directly from the values. By default, it is false, which means the colors are
   // obtained from the colorAxis using the values. If set to true, the colors are obtained directly from the values.
   //
   // @param directColoring Specifies if the colors are to be obtained from the values directly.
   //
   public void setDirectColoring(boolean directColoring) {
      this.directColoring = directColoring;
   }

   public void setDirectColoring() {
      setDirectColoring(true);
   }


   //
   // Sets the gaps between cells. By default, it is -1, which means the cells are not shrunk. If the gap is set
   // to 0 or more pixels, each cell is shrunk so that there are gaps between cells.
   //
   // @param gap The gap between cells in pixels. By default, it is -1 (no gap).
   //
   public void setCellGap(int gap) {
      cellGap = gap;
   }

   //
   // Configures the ColorAxis for this layer.
   //
   // @param x The x coordinate of the starting point of the color axis.
   // @param y The y coordinate of the starting point of the color axis.
   // @param orientation The direction and orientation of the layout.
   // @param length The length of the color axis.
   // @param labelPos The position of the axis labels.
   //
   // @return The ColorAxis instance
   //
   public ColorAxis setColorAxis(int x, int y, int orientation, int length, int labelPos)
   {
      ColorAxis ret = colorAxis();
      ret.setAxisPos(x, y, orientation);
      ret.setLength(length);
      ret.setStyle(labelPos);
      return ret;
   }


   //
   // Returns the ColorAxis object.
   //
   // @return The ColorAxis object.
   //
   public ColorAxis colorAxis() {
      return colorAxis;
   }

   void layoutColorAxis() {
      super.layoutColorAxis();
      if (!directColoring) {

         double maxValue = ArrayMath.arrayMax(values);
         double minValue = ArrayMath.arrayMin(values);
         colorAxis().updateAutoScale(minValue, maxValue);
         colorAxis().updateLayout();
      }
   }

   void draw() {
      DataSet dataSet = getDataSet(0);
      double[] yds = (null ==dataSet)? null: dataSet.data;
      double[] xds = xData;

      int nRows = MathUtil.arrayLength(yds);
      int nColumns = MathUtil.arrayLength(xds);
      int nValueCount = MathUtil.arrayLength(values);

      if ((nValueCount <= 0) || (nColumns <=0) || (nRows <= 0))
          return;

      // Boundary mode holds when the points cannot all be centers: with (nRows-1)*(nColumns-1)
      // cells at least as many as the values, each x and y value is a cell edge. For 4 x and 3 y
      // values that gives 3*2 = 6 cells, so 6 values are read as boundaries and 12 values as
      // centers.
      if ((nRows-1)*(nColumns-1) >= values.length) {
         // The x and y values correspond to cell boundary points. So we can
         // directly use them as boundary coordinates
         xCoords = new int[xds.length];
         for (int i = 0; i < xCoords.length; ++i)
            xCoords[i] = getXCoor(xds[i]);

         yCoords = new int[yds.length];
         for (int i = 0; i < yCoords.length; ++i)
            yCoords[i] = getYCoor(yds[i], dataSet.yAxis);
      } else {
         // The x and y values correspond to cell center points. So we need to
         // convert them to boundary coordinates to be used by the cells.
         xCoords = new int[xds.length + 1];
         if (xCoords.length != 2) {
            // The outer edge lies half a step beyond the first center, mirroring the first
            // midpoint. Centers 10, 20 give (30 - 20) / 2 = 5.
            xCoords[0] = getXCoor((3 * xds[0] - xds[1]) / 2);
            for (int i = 1; i < xCoords.length - 1; ++i)
               xCoords[i] = getXCoor((xds[i - 1] + xds[i]) / 2);

            // This mirrors the last midpoint in the same way. The indices length-2 and length-3
            // are the last and second-last x values, because xCoords has one more entry than xds.
            xCoords[xCoords.length - 1] = getXCoor((3 * xds[
                  xCoords.length - 2] - xds[xCoords.length - 3]) / 2);
         } else {
            // Very special case - only one x value
            xCoords[0] = getXCoor(xds[0] - 0.5);
            xCoords[1] = getXCoor(xds[0] + 0.5);
         }

         yCoords = new int[yds.length + 1];
         if (yCoords.length != 2) {
            yCoords[0] = getYCoor((3 * yds[0] - yds[1]) / 2, dataSet.yAxis);
            for (int i = 1; i < yCoords.length - 1; ++i)
               yCoords[i] = getYCoor((yds[i - 1] + yds[i]) / 2, dataSet.yAxis);

            yCoords[yCoords.length - 1] = getYCoor((3 * yds[
                  yCoords.length - 2] - yds[yCoords.length - 3]) / 2, dataSet.yAxis);
         } else {
            // Very special case - only one y value
            yCoords[0] = getYCoor(yds[0] - 0.5, dataSet.yAxis);
            yCoords[1] = getYCoor(yds[0] + 0.5, dataSet.yAxis);
         }
      }

      // Obtain the colors for the cells, directly from the values or from the color axis
      colors = new int[values.length];
      // A cell left unassigned stays transparent. This covers NoValue entries under direct
      // coloring.
      Arrays.fill(colors, Chart.Transparent);
      if (directColoring) {
         for (int i = 0; i < colors.length; ++i){
            colors[i] = (values[i] != Chart.NoValue) ? MathUtil.toInt(values[i]) : Chart.Transparent;
         }
      } else
         colorAxis().mapColors(colors, values, xCoords.length - 1, false);

      // Draws the cells
      int edgeColor = dataSet.borderColor;
      // The default edge colour -1 is the cell's own colour, which each cell sets as the main colour
      if (edgeColor == -1)
         edgeColor = Chart.SameAsMainColor;
      int lineWidth = this.lineWidth;
      int[] rect = new int[4];
      for (int i = 1; i < yCoords.length; ++i) {
         // Values are stored row-major, one row for each y band and nColumns cells for each row,
         // where nColumns is xCoords.length - 1. Cell (column j-1, row i-1) is at index
         // (i-1)*nColumns + (j-1).
         int idx = (xCoords.length - 1) * (i - 1);
         for (int j = 1; j < xCoords.length; ++j, ++idx) {
            // When fewer values are given than cells, the rest of the row is skipped and its cells
            // are not drawn. Every later row also starts past the end, so those rows are skipped
            // too.
            if(idx >= values.length )
                break;
            if (values[idx] != Chart.NoValue) {
               // Get the cell coordinates
               fillCellRect(rect, j - 1, i - 1);

               // Set color to fill the cell area
               int color = colors[idx];
               drawArea.setPaletteColor(color, Chart.SameAsMainColor);

               // Fill the cell area
               drawArea.rect(rect[0], rect[1], rect[2], rect[3], edgeColor, color, lineWidth);
            }
         }
      }

      // Labels are drawn after all cell fills, so a neighbouring cell's fill never covers a label.
      drawCellBorders();
   }

   void drawCellBorders() {
      if (getDataSet(0) == null)
          return;

      // Draw the label of each cell that has a data style.
      int[] rect = new int[4];
      for (int i = 1; i < yCoords.length; ++i) {
         int idx = (xCoords.length - 1) * (i - 1);
         for (int j = 1; j < xCoords.length; ++j, ++idx) {
            if(idx >= values.length )
                break;
            if (values[idx] != Chart.NoValue) {
               BarDataStyle dataStyle = getDataStyle(0, idx);
               if (dataStyle != null) {
                  // Get the text coordinates
                  fillCellRect(rect, j - 1, i - 1);
                  int textX = 0;
                  switch (dataStyle.alignment)
                  {
                      case 1: case 4: case 7:
                          textX = Math.min(rect[0], rect[2]);
                          break;
                      case 3: case 6: case 9:
                          textX = Math.max(rect[0], rect[2]);
                          break;
                      default:
                          textX = (rect[0] + rect[2]) / 2;
                          break;
                  }


                  int textY = 0;
                  switch ( dataStyle.alignment)
                  {
                      case 1: case 2: case 3:
                          textY = Math.max(rect[1], rect[3]);
                          break;
                      case 7: case 8: case 9:
                          textY = Math.min(rect[1], rect[3]);
                          break;
                      default:
                          textY = (rect[1] + rect[3]) / 2;
                          break;
                  }

                  drawArea.setPaletteColor(colors[idx], Chart.SameAsMainColor);
                  drawDataLabel(j - 1, i - 1, values[idx], dataStyle, textX, textY, dataStyle.alignment);
               }
            }
         }
      }
   }

   void layoutLegend() {
      colorAxis().render();
   }

   int[] getCellRect(int x, int y) {
      int w = MathUtil.arrayLength(xCoords) - 1;
      int h = MathUtil.arrayLength(yCoords) - 1;

      // This returns null for a cell outside the grid or for one whose value is missing or
      // NoValue. Only cells that were actually drawn get a rectangle.
      if ((x < 0) || (x >= w) || (y < 0) || (y >= h) ||
         (MathUtil.valueAt(values, (y * w + x), Chart.NoValue) == Chart.NoValue))
         return null;
      else {
         int[] ret = new int[4];
         return fillCellRect(ret, x, y);
      }
   }

   private int[] fillCellRect(int[] rect, int x, int y) {
      int x1 = xCoords[x];
      int y1 = yCoords[y];
      int x2 = xCoords[x + 1];
      int y2 = yCoords[y + 1];
      // A gap of g pixels is split between the two sides, with the extra pixel on the far side:
      // gap 3 gives 2 in from the start and 2 in from the end. The sign keeps the cell shrinking
      // inward whichever way the coordinates run. A gap of 0 still pulls the far edge in by 1
      // pixel.
      if (cellGap != -1) {
         int increment1 = (cellGap + 1) / 2;
         int increment2 = cellGap + 1 - increment1;
         int xDirection = MathUtil.sign(x2 - x1);
         int yDirection = MathUtil.sign(y2 - y1);
         x1 += increment1 * xDirection;
         x2 -= increment2 * xDirection;
         y1 += increment1 * yDirection;
         y2 -= increment2 * yDirection;
      }

      // Output
      rect[0] = x1;
      rect[1] = y1;
      rect[2] = x2;
      rect[3] = y2;
      // On a flipped chart the x and y pairs are swapped. rect may then no longer be the array
      // that was passed in, so callers use the return value.
      return swapXY ? BarShapeUtil.swapPairs(rect) : rect;
   }

   void formatField(DrawContext ftarget, String id, int i, int j, double dataSetValue)
   {
      // This is the same row-major index into values as used in the drawing loops. i is the column
      // and j is the row.
      int o = j * (xCoords.length - 1) + i;

      if (id.equals("z") || id.equals("value")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), dataSetValue));
      } else if (id.equals("x")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), getXValue(i)));
      } else if (id.equals("y")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), getValue(0, j)));
      } else if (id.equals("x2")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), getXValue(i + 1)));
      } else if (id.equals("xMid")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), (getXValue(i) + getXValue(i + 1)) / 2));
      } else if (id.equals("xIndex")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), i));
      } else if (id.equals("y2")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), getValue(0, j + 1)));
      } else if (id.equals("yMid")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), (getValue(0, j) + getValue(0, j + 1)) / 2));
      } else if (id.equals("yIndex")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), j));
      } else if (id.equals("zIndex") || id.equals("dataItem")) {
         ftarget.replaceCurrent(formatter.format(ftarget.getFormat(), o));
      } else if (id.equals("xLabel") || id.equals("x2Label")) {
         // In "xLabel" the second character is 'L', and in "x2Label" it is '2', which selects the
         // secondary axis.
         Axis a = (id.charAt(1) == 'L') ? chart.xAxis() : chart.xAxis2();
         String label = a.formatLabel(ftarget.getFormat(), getXValue(i));
         // If the axis gives no label at the cell edge, the cell midpoint is formatted instead.
         if (label == null)
            label = a.formatLabel(ftarget.getFormat(),
               (getXValue(i) + getXValue(i + 1)) / 2);
         ftarget.replaceCurrent(label);
      } else if (id.equals("yLabel") || id.equals("y2Label")) {
         Axis a = (id.charAt(1) == 'L') ? chart.yAxis() : chart.yAxis2();
         String label = a.formatLabel(ftarget.getFormat(), getValue(0, j));
         if (label == null)
            label = a.formatLabel(ftarget.getFormat(),
               (getValue(0, j) + getValue(0, j + 1)) / 2);
         ftarget.replaceCurrent(label);
      } else
         formatDefault(ftarget, id, 0, o);
   }

   String getDefaultUrlParams() {
      return "x={x}&y={y}&z={z}";
   }

   String getDefaultDataLabelFormat() {
      return "{z}";
   }

   String getImageMapHtml(String url, String target, int offsetX, int offsetY) {
      // No cell coordinates exist yet, for example before computeCells or with empty data, so no
      // map areas are emitted.
      if (MathUtil.arrayLength(xCoords) <= 0)
          return "";

      StringBuffer imageMap = new StringBuffer();
      int[] coor = new int[4];
      for (int i = 1; i < yCoords.length; ++i) {
         int idx = (xCoords.length - 1) * (i - 1);
         for (int j = 1; j < xCoords.length; ++j, ++idx) {
            if(idx >= values.length )
                break;
            double v = values[idx];
            if (v != Chart.NoValue) {
               fillCellRect(coor, j - 1, i - 1);

               String u = formatField(url, j - 1, i - 1, v, 2);
               String a = formatField(target, j - 1, i - 1, v, 1);
               BarShapeUtil.appendAreaElement(imageMap, coor, offsetX, offsetY, u, a);
            }
         }
      }

      return imageMap.toString();
   }

}
