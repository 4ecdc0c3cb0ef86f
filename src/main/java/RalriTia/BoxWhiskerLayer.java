/*
 * Draws one box-and-whisker glyph per x position from stacked data sets. Data set 0 gives the box
 * top, 1 the box bottom, 2 the maximum and 3 the minimum, and every set from index 2 up is also
 * drawn as a horizontal mark across the box. In the default mode the box and whisker colors come
 * from data sets 0 and 1. setBoxColors switches to a custom mode where each box has its own color
 * and legend entry, and whiskers use a brightness-adjusted box color. assignColors must fill the
 * per-box colors before drawBar, the legend entries and the icons read them.
 */
package RalriTia;

import java.util.Arrays;

//
// A BoxWhiskerLayer represents a box-whisker chart layer.
//
public class BoxWhiskerLayer extends BaseBoxLayer
{
   /**
    * Formats the legend label of a box.
    */
   static class BoxLabelFormatter extends LabelProvider
   {
      /**
       * The layer and box index are kept so the legend text can be formatted later for this one
       * box.
       */
      private BoxWhiskerLayer layer;
      private int boxIndex;

      BoxLabelFormatter(BoxWhiskerLayer layer, int i)
      {
         this.layer = layer;
         this.boxIndex = i;
      }

      @Override
      String formatText(String format, int formatCode)
      {
         return this.layer.formatLegendLabel(new DrawContext(format, formatCode),
            this.boxIndex);
      }
   }

   /**
    * Only setBoxColors sets this flag. It switches color assignment, legend entries and legend
    * icons to per-box handling.
    */
   private boolean customColors = false;
   /**
    * An entry of -1 means no color was chosen for that box. In custom mode, assignColors replaces
    * these entries with automatic colors.
    */
   private int[] boxColors = null;
   private String[] boxLabels = null;
   private double whiskerBrightness = 0.5;

   /**
    * <ctor>Create a BoxWhiskers layer.
    */
   public BoxWhiskerLayer()
   {
   }

   /*
    * Sets custom colors and legend labels for the boxes.
    */
   public void setBoxColors(int[] boxColors, String[] ids)
   {
      customColors = true;
      // The arrays are cloned, so later changes to the caller's arrays do not change the chart.
      this.boxColors = (boxColors == null) ? null : (int[])(boxColors.clone());
      this.boxLabels = (ids == null) ? null : (String[])(ids.clone());
   }

   /*
    * Sets custom colors for the boxes.
    */
   public void setBoxColors(int[] boxColors)
   {
      setBoxColors(boxColors, null);
   }

   /*
    * Sets the color of a single box.
    */
   public void setBoxColor(int boxIndex, int boxColor)
   {
      // Indexes at or beyond pointCount are ignored, so the array never grows past the current
      // number of points.
      if (boxIndex >= (int)pointCount)
         return;
      // The array is padded with -1 (unset) to pointCount entries, but custom mode is not switched
      // on. drawBar still uses this color through boxColor.
      boxColors = resizeColors(boxColors, (int)pointCount, -1);
      boxColors[boxIndex] = boxColor;
   }

   /*
    * Sets the brightness of the whiskers relative to the box colors.
    */
   public void setWhiskerBrightness(double b)
   {
      whiskerBrightness = b;
   }

   /**
    * Returns a new array filled with filler when array is null. An array longer than size is
    * returned as it is; otherwise a copy padded with filler is returned. For example, {5, 7} with
    * size 4 and filler -1 gives {5, 7, -1, -1}.
    */
   private int[] resizeColors(int[] array, int size, int filler)
   {
      if (array == null)
      {
         int[] ret = new int[size];
         Arrays.fill(ret, filler);
         return ret;
      }
      if (array.length > size)
         return array;
      else
      {
         int[] ret = new int[size];
         Arrays.fill(ret, array.length, ret.length, filler);
         System.arraycopy(array, 0, ret, 0, array.length);
         return ret;
      }
   }

   /**
    * Falls back to the color of data set 0 when the box has no color of its own, or the stored
    * entry is -1.
    */
   private int boxColor(int i)
   {
      if ((boxColors != null) && (boxColors.length > i) &&
         (boxColors[i] != -1))
         return boxColors[i];
      else
         return getDataSet(0).color;
   }

   /**
    * In custom mode this indexes boxColors directly, so assignColors must already have sized
    * boxColors to pointCount.
    */
   private int whiskerColor(int i)
   {
      return !customColors ? getDataSet(1).color :
         drawArea.adjustBrightness(boxColors[i], whiskerBrightness);
   }

   private int dataSetColor(int dataSet, int i)
   {
      int color = getDataSet(dataSet).color;
      // -2 is the marker that assignColors stores for extra data sets in custom mode. It means the
      // set is drawn in this box's whisker color.
      return (color == -2) ? whiskerColor(i) : color;
   }

   @Override
   void assignColors()
   {
      // box and whisker color may be different in custom color mode
      if (customColors)
      {
         // Unset entries take automatic colors in box order. For example, 3 points with {c} become
         // {c, auto1, auto2}.
         boxColors = resizeColors(boxColors, (int)pointCount, -1);
         for (int i = 0; i < boxColors.length; ++i)
            if (boxColors[i] == -1)
               boxColors[i] = chart.autoColor();

         DataSet boxDataSet = getDataSet(0);
         if ((boxDataSet != null) && (boxDataSet.color == -1))
         {
            // With no boxes there is no first color to borrow, so Chart.Transparent is used.
            boxDataSet.color =
               (pointCount > 0) ? boxColors[0] : Chart.Transparent;
         }

         // Datasets without a color are drawn in the whisker color
         for (int i = 1; i < (int)dataSets.size(); ++i)
         {
            DataSet dataSet = (DataSet)dataSets.get(i);
            // The -2 marker is resolved per box by dataSetColor when drawing.
            if (dataSet.color == -1)
               dataSet.color = -2;
         }
      }
      else if (dataSets.size() > 1)
      {
         // Set default colors for the box and the whiskers if not yet set
         if (getDataSet(0).color == -1)
            getDataSet(0).color = chart.autoColor();

         // By default the whisker color is the half color of the box color.
         if (getDataSet(1).color == -1)
            getDataSet(1).color = drawArea.halfColor(getDataSet(0).color);

         assignDefaultColor(getDataSet(1).color);
      }

      super.assignColors();
   }

   @Override
   void addLegendEntries()
   {
      if (customColors)
      {
         LegendBox b = chart.getLegend();
         // Adds one legend key per box, but only for boxes with a non-empty label. Boxes without a
         // label get no key.
         for (int i = 0; i < boxColors.length; ++i)
         {
            // Only add the legend key if it has non-empty label
            if ((boxLabels != null) && (i < boxLabels.length) && (boxLabels[i] != null) &&
                (boxLabels[i].length() > 0))
               b.addLayerKey(getLegendOrder(i), new BoxLabelFormatter(this, i), boxColor(i));
         }
      }
      else
         super.addLegendEntries();
   }

   private class LegendIconPainter extends LayerDrawable
   {
      private int boxIndex;

      LegendIconPainter(DataSet d, int i)
      {
         super(d);
         boxIndex = i;
      }

      @Override
      void draw(DrawArea d, int cx, int cy)
      {
         BoxWhiskerLayer layer = (BoxWhiskerLayer)(dataSet.layer);
         // The key is drawn in the box's current color when the icon is painted.
         getIconDrawer().drawKey(d, cx, cy,
            layer.boxColor(boxIndex), 0, null, null, Chart.Transparent);
      }
   }

   /**
    * Caches the icon markup per box, so each box registers its drawable only once.
    */
   private String[] legendIcons = null;

   @Override
   public String getLegendIcon(int i)
   {
      if (!customColors)
         return super.getLegendIcon(i);
      else if ((i >= 0) && (i < (int)pointCount))
      {
         if ((legendIcons != null) && (i < legendIcons.length) &&
             (legendIcons[i] != null))
            return legendIcons[i];

         // Get an icon handle for the corresponding box
         if (legendIcons == null)
            legendIcons = new String[(int)pointCount];
         else if (legendIcons.length <= i)
         {
            // The array is grown to pointCount and the existing handles are kept.
            String[] tmp = new String[(int)pointCount];
            System.arraycopy(legendIcons, 0, tmp, 0, legendIcons.length);
            legendIcons = tmp;
         }

         int j = drawArea.addDrawable(new LegendIconPainter(getDataSet(0), i));
         // The returned markup refers to the drawable by the handle j returned from addDrawable.
         legendIcons[i] = "<*img=@@" + j + "*>";
         return legendIcons[i];
      }
      else
         return null;
   }

   private String formatLegendLabel(DrawContext format, int i)
   {
      String s;
      while ((s = format.nextName()) != null)
      {
         // Both label and dataSetName resolve to the box's label, or to an empty string when there
         // is none. Other fields go to formatField with the box top value.
         if (s.equals("label") || s.equals("dataSetName"))
            format.replaceCurrent((boxLabels != null) && (boxLabels.length > i) ? boxLabels[i] : "");
         else
            formatField(format, s, 0, i, getValue(0, i));
      }
      return format.substitute(formatter);
   }

   @Override
   void drawBar(BarBoxDrawer d, int i, int x)
   {
      // The values that need to be displayed
      double top = getValue(0, i); // top of box
      double bottom = getValue(1, i); // bottom of box
      double max = getValue(2, i); // max whisker (top)
      double min = getValue(3, i); // min whisker (bottom)

      // The data set parameters
      DataSet ds = getDataSet(0);

      // Sets the palette so that SameAsMainColor in the drawBar call below means this box's color.
      drawArea.setPaletteColor(boxColor(i), Chart.SameAsMainColor);

      // Draw the whisker
      if ((max != Chart.NoValue) && (min != Chart.NoValue))
      {
         int maxCoor = getYCoor(max, ds.yAxis);
         int minCoor = getYCoor(min, ds.yAxis);
         // Fixes the direction of the whisker line. For example, with max at 40 and min at 120 and
         // no swap, the values are exchanged, so the line runs from 120 to 40. When swapXY is set,
         // the exchange happens only when maxCoor is not less than minCoor.
         if (maxCoor < minCoor ^ this.swapXY)
         {
            int t = maxCoor;
            maxCoor = minCoor;
            minCoor = t;
         }
         d.drawLine(x, maxCoor, x, minCoor, whiskerColor(i), this.lineWidth);
      }

      // Draw the box
      if ((top != Chart.NoValue) && (bottom != Chart.NoValue))
      {
         // The box spans from barOffsetLeft left of x to barOffsetRight right of x. Its border
         // color comes from data set 0.
         d.drawBar(x - this.barOffsetLeft, getYCoor(top,
            ds.yAxis), x + this.barOffsetRight, getYCoor(bottom,
            ds.yAxis), ds.borderColor, Chart.SameAsMainColor, this.raisedEffect);
      }

      // Draw the line parameters
      for (int j = 2; j < (int)dataSets.size(); ++j)
      {
         // j starts at 2, so the maximum and minimum get caps across the box width and any further
         // set, such as a median, gets a line.
         double v = getValue(j, i);
         if (v != Chart.NoValue)
         {
            int coor = getYCoor(v, ds.yAxis);
            int startX = x - this.barOffsetLeft;
            int endX = x + this.barOffsetRight;
            // Uses the same direction rule as the whisker, so each mark runs from startX to endX
            // consistently.
            if (startX > endX ^ this.swapXY)
            {
               int t = startX;
               startX = endX;
               endX = t;
            }
            d.drawLine(startX, coor, endX, coor, dataSetColor(j, i),
               this.lineWidth);
         }
      }
   }

   @Override
   String getDefaultUrlParams()
   {
      // The parameter names match statParamNames and the data set order used by drawBar.
      return "x={x}&xLabel={xLabel}&top={top}&bottom={bottom}&max={max}&min={min}&med={med}";
   }

   @Override
   String getDefaultDataLabelFormat()
   {
      return "{value}";
   }

   /**
    * The positions in this array follow the data set order used in drawBar: top 0, bottom 1, max
    * 2, min 3, med 4.
    */
   private static final String[] statParamNames = {"top", "bottom", "max",
      "min", "med"};

   @Override
   void formatField(DrawContext format, String s, int k, int i, double v)
   {
      // Field names that addLabelHint does not handle fall through to the base class formatting.
      if (!addLabelHint(format, statParamNames, s, i))
         super.formatField(format, s, k, i, v);
   }
}
