package RalriTia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

//
//Data Layer
//

/// <summary>
/// A layer that displays a contour chart.
/// </summary>
public class ContourLayer extends Layer
{
	// The number of interpolation steps per pixel used when building the grid.
	private static final int interpolationResol = 16;

	//private fields
	private double[] zData = null;		// Z data for the contour plot.
    private double zMax = -1.5E308;		// The maximum Z value of the layer.
	private double zMin = 1.5E308;		// The minimum Z value of the layer.
	private double zUpperBound = Chart.NoValue;	// The upper z bound for the data. (-1.7e-100 = automatic).
	private double zLowerBound = Chart.NoValue;	// The lower z bound for the data. (-1.7e-100 = automatic).
	private boolean smoothInterpolation = true; // Whether contour lines are drawn with the smoothest interpolation or not.

	private int contourColor = Integer.MIN_VALUE;		// The color of contour lines.
	private int contourWidth = 1;							// The contour line width.
	private int majorContourColor = Integer.MIN_VALUE;	// The color of major contour lines.
	private int majorContourWidth = 1;						// The major contour line width.
    private ColorAxis colorAxisField = null;                // The color axis.

	private double[] gridData = null;   // The interpolated grid data.

	private boolean exactContourLines = false;          // Whether contour lines are drawn exactly on the contour value or not.
	private boolean exactContourLabels = false;         // Whether contour labels are drawn exactly on the contour value or not.
	private LabelBox contourLabelBox = null;		// User specified label text box.
	private int labelSpacingX = 300;					// The horizontal distance between contour labels.
	private int labelSpacingY = -1;						// The vertical distance between contour labels, or -1 for using default.

	private ArrayList customContours = new ArrayList();	// List of custom contour marks.
	private int zMapId = -2147483647;				// The image map ID for the zMap.

    //
    // Initialize the layer
    //
	@Override
	void initialize(int layerIndex, XYChart c, DrawArea d, ValueFormatter v)
    {
		super.initialize(layerIndex, c, d, v);
        colorAxisField = new ColorAxis(c, d, v);
		zMapId = (int)MathUtil.uniqueId();
	}

    //
    // Set the Z values ("height values") of the contour plot. 
    //
	public void setZData(double[] zData)
    {
		this.zData = prepareData(zData);
	}

    //
    // Set upper/lower Z bounds of the contour. Out of bound values will be replaced by the corresponding
    // upper/lower bound values. If both bounds are given and the upper bound is smaller than the lower
    // bound, the two bounds are swapped.
    //
	public void setZBounds(double zLowerBound, double zUpperBound) 
	{
		this.zLowerBound = zLowerBound;
		this.zUpperBound = zUpperBound;

		if ((zLowerBound != Chart.NoValue) && (zUpperBound != Chart.NoValue) && 
            (zLowerBound != -1.7e-100) && (zUpperBound != -1.7e-100) && (zUpperBound < zLowerBound))
        {
			double tmp = this.zLowerBound;
			this.zLowerBound = zUpperBound;
			this.zUpperBound = tmp;
		}
	}

    //
    // Set the lower Z bound of the contour. The upper bound is automatic.
    //
	public void setZBounds(double zLowerBound)
    { 
		setZBounds(zLowerBound, -1.7e-100);
	}
	
    //
    // Use automatic upper/lower Z bounds.
    //
	public void setZBounds()
	{
		setZBounds(-1.7e-100, -1.7e-100);
	}

	//
	// Sets whether to use smooth or rough contour line interpolation.
	//
	public void setSmoothInterpolation(boolean smoothInterpolation) 
	{
		this.smoothInterpolation = smoothInterpolation;
	}
	
    //
    // Sets the color of normal contour lines and major contour lines.
    //
	public void setContourColor(int contourColor, int majorContourColor)
	{
		if (majorContourColor == -1)
			majorContourColor = contourColor;
		if (contourColor != -1)
			this.contourColor = contourColor;
		if (majorContourColor != -1)
			this.majorContourColor = majorContourColor;
	}

    //
    // Sets the color of normal contour lines. (Major contour lines will be same color.)
    //
	public void setContourColor(int color)
	{
		setContourColor(color, -1);
	}

    //
    // Sets the width of normal contour lines and major contour lines.
    //
	public void setContourWidth(int contourWidth, int majorContourWidth) 
	{
		if (majorContourWidth == -1)
			majorContourWidth = contourWidth;
		if (contourWidth >= 0)
			this.contourWidth = contourWidth;
		if (majorContourWidth >= 0)
			this.majorContourWidth = majorContourWidth;
	}

    //
    // Sets the width of normal contour lines. (Major contour lines will be same width.)
    //
	public void setContourWidth(int contourWidth) 
	{
		setContourWidth(contourWidth, -1);
	}

    //
    // Sets whether contour lines and contour labels should be drawn exactly on the contour lines or not.
    //
    public void setExactContour(boolean contourLines, boolean contourLabels)
    {
        exactContourLines = contourLines;
        exactContourLabels = contourLabels;
    }

    //
    // Sets whether contour lines and contour labels should be drawn exactly on the contour lines or not.
    //
    public void setExactContour(boolean exactContours)
    {
        setExactContour(exactContours, exactContours);
    }

    //
    // Sets contour lines and contour labels to be drawn exactly on the contour lines.
    //
    public void setExactContour()
    {
        setExactContour(true, true);
    }

    //
    // Get the contour label object so it can be configured.
    //
	private LabelBox getContourLabelBox()
	{
		if (contourLabelBox == null)
		{
			contourLabelBox = new LabelBox(drawArea);
			contourLabelBox.setMargin(1);
			contourLabelBox.setAlignment(5);
			contourLabelBox.setRenderMode(2);
		}
		return contourLabelBox;
	}

    //
    // Sets the format of the contour label.
    //
    public void setContourLabelFormat(String text)
    {
		getContourLabelBox().setText(text);
	}

    //
    // Sets the style of the contour label.
    //
	public TextBox setContourLabelStyle(String fontStyle, double fontSize, int fontColor)
	{
		LabelBox b = getContourLabelBox();
		b.setFontStyle(fontStyle);
		b.setFontSize(fontSize);
		b.setFontColor(fontColor);
		return b;
	}

    //
    // Sets the style of the contour label.
    //
	public TextBox setContourLabelStyle(String fontStyle, double fontSize)
	{
		return setContourLabelStyle(fontStyle, fontSize, Chart.TextColor);
	}

    //
    // Sets the style of the contour label.
    //
	public TextBox setContourLabelStyle(String fontStyle)
	{
		return setContourLabelStyle(fontStyle, 8.0, Chart.TextColor);
	}

    //
    // Sets the style of the contour label.
    //
	public TextBox setContourLabelStyle()
	{
		return setContourLabelStyle("normal", 8.0, Chart.TextColor);
	}

    //
    // Adds a custom contour with the specified contour value, contour line color and contour line width. Note that the
    // contour line color and width are specified by using a Mark object. 
    //
	public Mark addCustomContour(double contourValue, int contourColor, int contourWidth, 
        String label, String fontStyle, double fontSize, int fontColor)
	{
		Mark m = new Mark(drawArea, colorAxis());
		m.setMargin(1);
		m.setAlignment(5);
		m.setRenderMode(2);
		m.setValue(contourValue);
		m.setMarkColor(contourColor, fontColor);
		m.setLineWidth(contourWidth);
		m.setText(label);
		m.setFontStyle(fontStyle);
		m.setFontSize(fontSize);
		customContours.add(m);
		return m;
	}

    //
    // Adds a custom contour with the specified contour value, contour line color and contour line width. Note that the
    // contour line color and width are specified by using a Mark object. 
    //
	public Mark addCustomContour(double contourValue, int contourColor, int contourWidth,
                    String label, String fontStyle, int fontSize)
	{
		return addCustomContour(contourValue, contourColor, contourWidth, label, fontStyle, fontSize, Chart.TextColor);
	}
	
    //
    // Adds a custom contour with the specified contour value, contour line color and contour line width. Note that the
    // contour line color and width are specified by using a Mark object. 
    //
	public Mark addCustomContour(double contourValue, int contourColor, int contourWidth,
                    String label, String fontStyle)
	{
		return addCustomContour(contourValue, contourColor, contourWidth, label, fontStyle, 8.0, Chart.TextColor);
	}
	
    //
    // Adds a custom contour with the specified contour value, contour line color and contour line width. Note that the
    // contour line color and width are specified by using a Mark object. 
    //
	public Mark addCustomContour(double contourValue, int contourColor, int contourWidth, String label)
	{
		return addCustomContour(contourValue, contourColor, contourWidth, label, "normal", 8.0, Chart.TextColor);
	}

    //
    // Sets the horizontal and vertical spacing in pixels between contour labels. The defaults are 300
    // horizontally and -1 vertically.
    //
	public void setContourLabelSpacing(int xSpacing, int ySpacing)
	{
		labelSpacingX = xSpacing;
		labelSpacingY = ySpacing;
	}
	
    //
    // Get the Z value at a grid position.
    //
	private double getGridValue(int x, int y)
	{
		// The grid is stored row by row with plotWidth + 1 samples per row, so (x, y) maps to x +
		// y * (plotWidth + 1); e.g. with plotWidth 400, (3, 2) is index 805.
		return gridData[x + y * (plotWidth + 1)];
	}

    //
    // Test if the specified grid position is inside the plot area or not.
    //
	private boolean isInGrid(double x, double y)
	{
		// Both edges are inclusive because the grid has one more sample than the plot has pixels
		// in each direction. An empty grid rejects every position.
		return MathUtil.isBetween(0.0, x, plotWidth) && MathUtil.isBetween(0.0, y, plotHeight) && 
			(MathUtil.arrayLength(gridData) > 0);
	}
	
    //
    // Gets the Z value at the given pixel position. Returns NoValue if the position is out of the plot
    // area or has no valid Z value.
    //
	public double getZAtPixel(int x, int y)
	{
		// Pixel coordinates are shifted to be relative to the plot's top-left corner before they
		// index the grid.
		x -= plotLeft;
		y -= plotTop;
		return isInGrid(x, y) ? getGridValue(x, y) : Chart.NoValue;
	}

    //
    // Gets the Z cross-section of the contour chart between the given pixel points. The routine returns
    // an array of double which contains the Z cross-section.
    //
	public double[] getCrossSection(int startX, int startY, int endX, int endY)
	{
		// The walk steps one unit along the longer axis, so every sampled point is at most one
		// pixel from the previous one. When the line is steeper than 45 degrees the coordinates
		// are swapped, and swapped back when sampling.
		boolean flipXY = java.lang.Math.abs(startY - endY) > java.lang.Math.abs(startX - endX);
		if (flipXY)
		{
            int t = startX;
            startX = startY;
            startY = t;
            
            t = endX;
            endX = endY;
            endY = t;
		}
	
        // There is one sample per unit along the major axis, both ends included; e.g. from x 10 to
        // x 14 gives 5 values.
        double[] ret = new double[java.lang.Math.abs(endX - startX) + 1];

		double dx = MathUtil.sign(endX - startX);
		// dy is the slope times the step direction, so y follows the line. A zero-length line
		// yields one sample and avoids a division by zero.
		double dy = (dx == 0) ? 0 : (dx * (endY - startY) / (endX - startX));

		double x = startX;
		double y = startY;
		for(int k = 0; k < ret.length; ++k)
		{
            ret[k] = flipXY ? interpolateValue(y, x) : interpolateValue(x, y);
            x += dx;
            y += dy;
		}

        return ret;
	}

    //
    // Gets the Z value at the given axis scaled position. Returns NoValue if the position is out
    // of the plot area or has no valid Z value.
    //
	public double getZAtValue(double x, double y)
	{
		return interpolateValue(toPixelX(x), toPixelY(y, resolveYAxis(getDataSet(0).yAxis)));
	}

    //
    // Gets interpolated Z value at the fractional grid position. Returns NoValue if the position is out of the plot
    // area or has no valid Z value. If a colour axis has been specified, the grid data may have been
    // adjusted to within the range of colour axis, and this returns the adjusted value.
    //
	private double interpolateValue(double x, double y)
	{
		//
		// Get x, y relative to the graph area left top corner
		//
		x -= plotLeft;
		y -= plotTop;

		//
		// Test if the point is inside the plot area (use a small "fINF" to avoid boundary errors in the graph
		// boundary). If not, can be due to boundary error. So test if adjusting to inside the graph by a little 
		// will work.
		//
		if (!isInGrid(x, y))
		{
			// Points up to 0.001 pixel outside an edge are snapped onto the edge, so rounding
			// errors from axis conversions do not turn a boundary point into NoValue.
			if ((x < 0) && (x >= -0.001))
				x = 0;
			else if ((x > plotWidth) && (x <= (plotWidth + 0.001)))
				x = plotWidth;
			if ((y < 0) && (y >= -0.001))
				y = 0;
			else if ((y > plotHeight) && (y <= (plotHeight + 0.001)))
				y = plotHeight;
            
			if (!isInGrid(x, y))
				return Chart.NoValue;
		}
	
		//
		// Get the index of the top-left corner, and the interpolation factors
		//
        int xIndex = (int) java.lang.Math.floor(x);
        int yIndex = (int) java.lang.Math.floor(y);
		double xWeight = x - xIndex;
		double yWeight = y - yIndex;

		//
		// Get the four corner values
		//
		
        double zLeftBot = getGridValue(xIndex, yIndex);
		// A point exactly on a grid sample needs no neighbours. This lets the last row and column
		// be read without stepping past the grid.
		if ((xWeight == 0) && (yWeight == 0))
			return zLeftBot;

        // Neighbours beyond the last row or column are treated as NoValue, so they are dropped
        // like missing data instead of being read out of range.
        double zRightBot = (xIndex >= plotWidth) ? Chart.NoValue : getGridValue(xIndex + 1, yIndex);
        double zLeftTop = (yIndex >= plotHeight) ? Chart.NoValue : getGridValue(xIndex, yIndex + 1);
        double zRightTop = ((xIndex < plotWidth) && (yIndex < plotHeight)) ? getGridValue(xIndex + 1, yIndex + 1) : Chart.NoValue;

		//
		// Collect valid corner ids and values
		//
		int[] ids = { 0, 1, 2, 3 };
		double[]  vals = { zLeftBot, zRightBot, zLeftTop, zRightTop };
        int cnt = 0;
		for(int n = 0; n < vals.length; ++n)
        {
			if (vals[n] != Chart.NoValue)
            {
				vals[cnt] = vals[n];
				ids[cnt++] = ids[n];
			}
		}

		//
		// Perform linear interpolation depending on the number of valid corners
		//
		if (cnt == 4)
			return xWeight * yWeight * (zLeftBot - zLeftTop - zRightBot + zRightTop) + 
				xWeight * (zRightBot - zLeftBot) + yWeight * (zLeftTop - zLeftBot) + zLeftBot;
		if (cnt == 3)
        {
			//
			// 3 corners - triangle interpolation
			//
            double x0 = ids[0] % 2;
            double x1 = ids[1] % 2;
            double x2 = ids[2] % 2;
            double y0 = ids[0] / 2;
            double y1 = ids[1] / 2;
            double y2 = ids[2] / 2;
            // With three valid corners, barycentric coordinates are computed on the triangle they
            // form. Any negative factor means the point lies outside that triangle, in the missing
            // corner's half of the cell, and NoValue is returned.
            double det = (y1 - y2) * (x0 - x2) + (x2 - x1) * (y0 - y2);
            double x0Factor = ((y1 - y2) * (xWeight - x2) + (x2 - x1) * (yWeight - y2)) / det;
            double x1Factor = ((y2 - y0) * (xWeight - x2) + (x0 - x2) * (yWeight - y2)) / det;
            double x2Factor = 1 - x0Factor - x1Factor;
			if ((x0Factor < 0) || (x1Factor < 0) || (x2Factor < 0))
				return Chart.NoValue;
			else
				return x0Factor * vals[0] + x1Factor * vals[1] + x2Factor * vals[2];
		}
		else if (cnt == 2)
        {
			//
			// 2 corners - linear interpolation along an edge
			//
			if ((ids[0] == 0) && (ids[1] == 1) && (yWeight == 0))
				return vals[0] * (1 - xWeight) + vals[1] * xWeight;
			else if ((ids[0] == 0) && (ids[1] == 2) && (xWeight == 0))
				return vals[0] * (1 - yWeight) + vals[1] * yWeight;
		}
		else if ((cnt == 1) && (xWeight == 0) && (yWeight == 0))
			return vals[0];
		return Chart.NoValue;
	}

    //
    // <summary>
    // Sets the position, alignment, length and label position of the color axis.
    // </summary>
    // <returns>The ColorAxis object.</returns>
    //
	public ColorAxis setColorAxis(int xPos, int yPos, int align, int length, int labelPos)
    {
		// colorAxisField is created in initialize(), so this must not be called before the layer
		// is initialized.
		ColorAxis a = colorAxis();
		a.setAxisPos(xPos, yPos, align);
		a.setLength(length);
		a.setStyle(labelPos);
        return a;
	}

    //
    // <summary>
    // Get a handle to the color axis object.
    // </summary>
    // <returns>The color axis object.</returns>
    public ColorAxis colorAxis() { return colorAxisField; }
    

    //
    // Add the layer to the chart.
    //
	@Override
	void prepare()
	{
		//
		// Update axis to incorporate border values
		//
		super.prepare();

		//
		// Compute the grid data
		//
		computeGrid();

		// zMax and zMin ignore NoValue only to the extent that ArrayMath does. If the grid was
		// never filled, zMax < zMin and the bounds logic is skipped.
		zMax = ArrayMath.arrayMax(gridData);
		zMin = ArrayMath.arrayMin(gridData);
		boolean singleValue = false;

		if (zMax >= zMin)
		{
            //
            // Determine the reference upper/lower bounds
            //
            double refUpper = 1.69E308;
			double refLower = -1.69E308;
			if (zUpperBound != Chart.NoValue)
				refUpper = (zUpperBound == -1.7e-100) ? ArrayMath.arrayMax(zData) :
					java.lang.Math.max(-1.69E308, zUpperBound);
			if (zLowerBound != Chart.NoValue)
				refLower = (zLowerBound == -1.7e-100) ? ArrayMath.arrayMin(zData) :
					java.lang.Math.min(1.69E308, zLowerBound);
			// Inverted limits can only arise when one side is automatic, because setZBounds swaps
			// explicit pairs.
			if (refUpper < refLower)
            {
                //
                // If the upper limit is smaller than the lower limit, just replace both by the lower
                // limit if upper is automatic, or by the upper limit otherwise.
                //
				if (zUpperBound == -1.7e-100)
					refUpper = refLower;
				else
					refLower = refUpper;
			}

            //
            // If the Z maximum and minimum exceeds the reference upper/lower bounds, then the
            // Z values beyond the bounds must be adjusted.
            //
			if ((zMax > refUpper) || (zMin < refLower))
            {
                //
                // Adjust the Z values to with in the bounds
                //
                for(int k = 0; k < gridData.length; ++k)
                {
                    double z = gridData[k];
                    if (z != Chart.NoValue)
                    {
                        gridData[k] = (z > refUpper) ? refUpper : ((z < refLower) ? refLower : z);
                    }
                }

				//
				// Recompute zMin & zMax based on adjusted values
				//
				zMin = MathUtil.clamp(refLower, zMin, refUpper);
				zMax = MathUtil.clamp(refLower, zMax, refUpper);
				// When clamping collapses the whole range to one value, the color axis gets the
				// full bound range instead, so its scale does not have zero width.
				singleValue = (zMin == zMax);
				if (singleValue)
					colorAxis().updateAutoScale(refLower, refUpper);	// Update color axis
			}
		}

		if (!singleValue)
			colorAxis().updateAutoScale(zMin, zMax);	// Update color axis

		colorAxis().buildScale();
    }
	
    //
    // Computes interpolated grid Z values from the original data points.
    //
    private void computeGrid()
	{
        //
        // If this layer has no data set or no data, no action
        //
        DataSet dataSet = getDataSet(0);
		if (dataSet == null)
			return;
        double[] yData = dataSet.data;

        if ((MathUtil.arrayLength(yData) == 0) || (MathUtil.arrayLength(zData) == 0))
			return;

		//
		// Compact the data.
		//
        double[][] data = {xData, yData, zData};
        BarShapeUtil.compactGrid(data);
        xData = data[0];
        yData = data[1];
        zData = data[2];

		//
		// Create the output grid array
		//
		gridData = new double[(plotWidth + 1) * (plotHeight + 1)];
        // Every cell starts as NoValue, so cells the interpolators do not reach stay without a
        // value.
        Arrays.fill(gridData, Chart.NoValue);

		// If there are fewer z values than the x count times the y count, the data cannot be a
		// full rectangular grid and is treated as scattered (x, y, z) triples. The multiplication
		// uses long to avoid int overflow.
		if ((long)MathUtil.arrayLength(xData) * yData.length > zData.length)
		{
			//
			// Unordered or irregular grid x and y values. Use the triangle interpolation method.
			//
            int len = Math.min(xData.length, Math.min(yData.length, zData.length));
            int[] gridX = new int[len];
            int[] gridY = new int[len];
			double[] realZData = new double[len];
            int cnt = 0;
            for(int i = 0; i < len; ++i)
            {
				if ((xData[i] != Chart.NoValue) && (yData[i] != Chart.NoValue) && (zData[i] != Chart.NoValue))
				{
					// Positions are kept in 1/16 pixel units (interpolationResol) so the
					// interpolators get sub-pixel precision in integer form; e.g. 12.3 pixels
					// becomes 197.
					gridX[cnt] = (int)java.lang.Math.round(interpolationResol * (toPixelX(xData[i]) - plotLeft));
					gridY[cnt] = (int)java.lang.Math.round(interpolationResol * (toPixelY(yData[i], dataSet.yAxis) - plotTop));
					realZData[cnt] = zData[i];
					++cnt;
				}
			}

			TriangleContourGrid contourInt = new TriangleContourGrid(gridX, gridY, cnt);
			contourInt.interpolateGrid(realZData, gridData, plotWidth + 1, interpolationResol, smoothInterpolation);
			return;
		}

		//
		// The x values may be omitted (the column index is used instead)
		//
        boolean noXData = (MathUtil.arrayLength(xData) == 0);
		// With no x values, the row length is inferred from the z count; e.g. 60 z values and 5 y
		// values give rows of 12, indexed 0 to 11.
		int yLen = (noXData ? (zData.length / yData.length) : xData.length);
        int xLen = (yLen == 0) ? 0 : java.lang.Math.min(yData.length, zData.length / yLen);
		if ((yLen == 0) || (xLen == 0))
			return;

		//
		// Convert the grid coordinates to pixel positions
		//
		int[] gridX = new int[yLen];
		int[] gridY = new int[xLen];
		boolean irregular = false;

		//
		// Check x axis values
		//
		for(int i = 0; i < yLen; ++i)
		{
			double xValue = noXData ? i : xData[i];
			if (xValue != Chart.NoValue)
				gridX[i] = (int)java.lang.Math.round(interpolationResol * (toPixelX(xValue) - plotLeft));
			else
            {
				// -2147483647 marks a missing axis position. Any missing x, y or z forces the
				// triangle method, because the grid method needs every node.
				gridX[i] = -2147483647;
				irregular = true;
			}
		}

		//
		// Check y axis values
		//
		for(int i = 0; i < xLen; ++i)
		{
            if (yData[i] != Chart.NoValue)
				gridY[i] = (int)java.lang.Math.round(interpolationResol * (toPixelY(yData[i],
                    dataSet.yAxis) - plotTop));
			else
            {
				gridY[i] = -2147483647;
				irregular = true;
			}
		}

		//
		// Check z values
		//
		int gridLen = xLen * yLen;
		if (!irregular)
		{
            for(int i = 0; i < gridLen; ++i)
			{
				if (zData[i] == Chart.NoValue)
                {
					irregular = true;
					break;
				}
			}
		}

		//
		// Determine if grid is monotonic
		//
		if (irregular || !(isMonotonic(xData) && isMonotonic(yData)))
		{
			//
			// The grid is irregular. Use triangle interpolation.
			//
            int[] px = new int[gridLen];
            int[] py = new int[gridLen];
			double[] pz = new double[gridLen];
            int cnt = 0;

			for(int yIndex = 0; yIndex < xLen; ++yIndex)
			{
				if (gridY[yIndex] != -2147483647)
				{
                    // zData is laid out row-major by y: row yIndex holds yLen values, one for each
                    // x column.
                    int rowStart = yIndex * yLen;
					for(int xIndex = 0; xIndex < yLen; ++xIndex)
					{
						if ((gridX[xIndex] != -2147483647) && (zData[rowStart + xIndex] != Chart.NoValue))
						{
							px[cnt] = gridX[xIndex];
							py[cnt] = gridY[yIndex];
							pz[cnt] = zData[rowStart + xIndex];
							++cnt;
						}
					}
				}
			}

			TriangleContourGrid contourInt = new TriangleContourGrid(px, py, cnt);
			contourInt.interpolateGrid(pz, gridData, plotWidth + 1, interpolationResol, smoothInterpolation);
			return;
		}

		//
		// The grid is a properly ordered grid. Use the grid interpolation method.
		//
        GridContourGenerator contourInt = new GridContourGenerator();
		contourInt.interpolate(gridX, gridY, zData, gridData, plotWidth + 1, interpolationResol, smoothInterpolation);
	}

    //
    // Check if this layer has data to draw.
    //
	private boolean hasData()
    {
		// gridData stays null when computeGrid returned early, so this check keeps draw and the
		// image map away from an empty grid.
		return (pointCount > 0) && (MathUtil.arrayLength(zData) != 0) && (MathUtil.arrayLength(gridData) != 0);
	}
	
	//
	// Draw the layer on the chart.
	//
	@Override
	void draw()
	{
		if (!hasData())
			return;

		DataSet d = getDataSet(0);
		ColorAxis a = colorAxis();

		//
		// Apply the color axis to get the colors for the Z values
		//
		int[] colorData = new int[gridData.length];
		// Cells start as Chart.Transparent, so cells the color axis does not map are left undrawn.
		Arrays.fill(colorData, Chart.Transparent);
		a.mapColors(colorData, gridData, plotWidth + 1, swapXY);
		
		// When the axes are swapped, the grid is drawn transposed: its row length and origin come
		// from the other axis.
		drawArea.drawPixels(colorData, (swapXY ? plotHeight : plotWidth) + 1, swapXY ? plotTop : plotLeft, swapXY ? plotLeft : plotTop);

		drawContours();
	}
	
    //
    // Update the axis scales to include the area covered by this layer.
    //
	@Override
	void updateAxis()
	{
        //
        // Update the color/z-axis to reflect the Z range of this layer
        //
		colorAxis().applyScale();
	}
	
	//
	// Get the layer points at the given pixel coordinates.
	//
	@Override
	int[] getImageMapCoords(int x, int y)
	{
		return null;
	}
	
	//
	// Determine if an array is monotonic
	//
	private boolean isMonotonic(double[] a)
	{
		if ((a == null) || (a.length < 2))
			return true;
		boolean ascending = a[0] <= a[a.length - 1];
		for(int i = 1; i < a.length; ++i)
		{
			if (ascending && (a[i - 1] > a[i]))
				return false;
			if (!ascending && (a[i - 1] < a[i]))
				return false;
		}
		return true;
	}

	//
	// Draw contours.
	//
	private void drawContours()
	{
		//
		// Evaluate all contour marks to be drawn
		//
        ColorAxis a = colorAxis();
		HashMap contourValues = new HashMap();
		// Value 1 in contourValues marks a color-axis mark and value 2 a custom contour. drawMarks
		// uses these tags, and a level present in the map is skipped by the regular contour loop
		// so it is not drawn twice.
		boolean hasContour = ((contourColor != Chart.Transparent) && (contourWidth > 0)) || ((majorContourColor != Chart.Transparent) && (majorContourWidth > 0));

		//
		// System generated contours from the color axis
        // 
        int i = 0;
        Mark m;
        while ((m = a.getMark(i)) != null)
        {
			if (m.isVisible() && MathUtil.isInRange(zMin, m.value, zMax))
            {
                //
                // The contour is visible and within the range of the data
                //
				hasContour = true;
				contourValues.put(m.value, 1);
			}
            ++i;
        }

        //
		// User defined custom contours
        // 
		for(int i2 = 0; i2 < customContours.size(); ++i2) 
        {
			m = (Mark)customContours.get(i2);
			if (m.isVisible() && MathUtil.isInRange(zMin, m.value, zMax))
            {
                //
                // The contour is visible and within the range of the data
                //
                hasContour = true;
                contourValues.put(m.value, 2);
            }
        }

		//
		// Only need to do more if there are contour lines
		//
		if (hasContour)
        {
			//
			// Create the contour line drawer for the grid
			//
			ContourLineDrawer c = new ContourLineDrawer(gridData, plotWidth + 1);

			//
			// The clipping rectangle for drawing the contour lines is the data region
			//
			int[] oldClip = drawArea.getClipRect();
			// The clip rectangle is the intersection of the current clip and the plot area, with
			// the coordinates swapped when the axes are swapped. It is restored after drawing.
			if (swapXY)
				drawArea.setClipRect(java.lang.Math.max(oldClip[0], plotTop), java.lang.Math.max(oldClip[1], plotLeft),
                    java.lang.Math.min(oldClip[2], plotTop + plotHeight - 1), java.lang.Math.min(oldClip[3], plotLeft + plotWidth - 1));
			else
				drawArea.setClipRect(java.lang.Math.max(oldClip[0], plotLeft), java.lang.Math.max(oldClip[1], plotTop),
                    java.lang.Math.min(oldClip[2], plotLeft + plotWidth - 1), java.lang.Math.min(oldClip[3], plotTop + plotHeight - 1));

			//
			// Get the list of contour levels to draw
			//
            // The levels are the colour axis ticks; the flag marks the minor ones
            Object[] cTmp = a.getTickValuesAndFlags();
            double[] contours = (double[])cTmp[0];
            boolean[] minorContours = (boolean[])cTmp[1];
			double maxContour = (contours.length > 0) ? contours[contours.length - 1] : Chart.NoValue;

			//
			// The label box used to draw contour labels (none if its font color is transparent)
			//
			LabelBox b = null;
			if ((contourLabelBox != null) && (contourLabelBox.getFontColor() != Chart.Transparent))
				b = contourLabelBox;
			
			//
			// Draw the contour marks that go below the other contours
			//
			drawMarks(contourValues, c, false, maxContour);

			//
			// Draw the contours
			//

            DrawContext tw = new DrawContext("", 0);
            for(int k = 0; k < contours.length; ++k)
			{
                double contour = contours[k];
                boolean major = !minorContours[k];
				int lineColor = major ? majorContourColor : contourColor;
				int lineWidth = major ? majorContourWidth : contourWidth;
				if ((contourValues.get(contour) == null) && (lineColor != Chart.Transparent) && (lineWidth > 0))
				{
					//
					// Get the contour color and line width, and set up the drawing context
					//
                    drawArea.setPaletteColor(a.getColor(contour), Chart.SameAsMainColor);
                    // Clip flag -1 is used for the top level, 1 for other levels and 0 in exact
                    // mode. The tolerance is relative, |contour| / 1e15, with a floor of 1e-300 so
                    // a zero level still gets a positive tolerance.
                    int clipFlag = exactContourLines ? 0 : ((contour == maxContour) ? -1 : 1);
					c.traceLevel(contour, java.lang.Math.max(1e-300, java.lang.Math.abs(contour) / 1e15), clipFlag);

					//
					// Draw the contour line
					//
					if (b == null)
					{
						//
						// No Label box
						//
						c.draw(drawArea, plotLeft, plotTop, lineColor, lineWidth, 0.33, swapXY, false);
					}
					else
					{
						//
						// Draw the contour line using a copy of the label box as text
						//
						LabelBox labelBox = (LabelBox)b.cloneBox();
						String txt = labelBox.getText();
						if (MathUtil.isNullOrEmpty(txt))
                            txt = "{label}";
                        tw.reset(txt, 0);
                        labelBox.setText(formatLabel(tw, contour));
						c.drawLabeledContour(drawArea, plotLeft, plotTop, plotWidth, plotHeight, swapXY, lineColor, lineWidth, 0.33,
                            labelBox, labelSpacingX, labelSpacingY);
					}
				}
			}

			//
			// Draw the contour marks that go above the other contours
			//
			drawMarks(contourValues, c, true, maxContour);

			//
			// Reset the clipping
			//
			drawArea.setClipRect(oldClip[0], oldClip[1], oldClip[2], oldClip[3]);
		}
    }

	/**
	 * This is called twice. With majorContours false it draws marks below the regular contours,
	 * and with true it draws marks on top. The tag check keeps axis marks and custom marks from
	 * drawing each other's levels.
	 */
	private void drawMarks(HashMap contourLevels, ContourLineDrawer c, boolean majorContours, double maxContour)
    {
        int i = 0;
        Mark m;
        while ((m = colorAxisField.getMark(i)) != null)
        {
            double contour = m.value;
            Integer inUse = (Integer)contourLevels.get(contour);
            if ((inUse != null) && (inUse.intValue() == 1) && (m.drawOnTop == majorContours))
            {
                drawArea.setPaletteColor(colorAxisField.getColor(contour), Chart.SameAsMainColor);
                int clipFlag = exactContourLabels ? 0 : ((contour == maxContour) ? -1 : 1);
                c.traceLevel(contour, java.lang.Math.max(1e-300, java.lang.Math.abs(contour) / 1e15), clipFlag);
                c.draw(drawArea, plotLeft, plotTop, m.lineColor, m.lineWidth, 0.33, swapXY, false);
            }
            ++i;
        }

        for(int i2 = 0; i2 < customContours.size(); ++i2)
        {
            m = (Mark)customContours.get(i2);
            double contour = m.value;
            Integer inUse = (Integer)contourLevels.get(contour);
            if ((inUse != null) && (inUse.intValue() == 2) && (m.drawOnTop == majorContours))
            {
                drawArea.setPaletteColor(colorAxisField.getColor(contour), Chart.SameAsMainColor);
                int clipFlag = exactContourLines ? 0 : ((contour == maxContour) ? -1 : 1);
                c.traceLevel(contour, java.lang.Math.max(1e-300, java.lang.Math.abs(contour) / 1e15), clipFlag);
                if (!m.hasLabel())
                    c.draw(drawArea, plotLeft, plotTop, m.lineColor, m.lineWidth, 0.33, swapXY, false);
                else
                    c.drawLabeledContour(drawArea, plotLeft, plotTop, plotWidth, plotHeight, swapXY, m.lineColor, m.lineWidth, 0.33, m.cloneBox(),
                        labelSpacingX, labelSpacingY);
            }
        }
	}

	//
	// Format the text for contour label
	//

	private String formatLabel(DrawContext tw, double value)
    {
		//
		// Evaluate the label format
		//
        String token;
        while ((token = tw.nextName()) != null)
        {
			if (token.equals("label"))
            {
                //
                // Get the label in the label table
                //
				tw.replaceCurrent(colorAxis().getLabel(value));
			}
			else if (token.equals("value") || token.equals("z"))
            {
                //
                // Format the contour value
                //
				tw.replaceCurrent(formatter.format(tw.getFormat(), value));
			}
		}
		return tw.substitute(formatter);
	}

    //
    // Get the image map HTML for this layer.
    //
	@Override
	String getImageMapHtml(String dataSetHref, String commonAttrs, int xBase, int yBase)
	{
		if (!hasData())
			return "";
		if (commonAttrs == null)
			commonAttrs = "";
		// The area is emitted only if there is a URL or the attributes reference {z...}. Otherwise
		// the map would carry nothing per-pixel.
		if (MathUtil.isNullOrEmpty(dataSetHref) && !commonAttrs.contains("{z"))
            return "";

        int[] areaCoor = { plotLeft, plotTop, plotLeft + plotWidth, plotTop + plotHeight };
		if (swapXY)
			BarShapeUtil.swapPairs(areaCoor);

        StringBuffer buffer = new StringBuffer();

		BarShapeUtil.appendAreaElement(buffer, areaCoor, xBase, yBase, dataSetHref,
            "dynamic='" + zMapId + "' " + commonAttrs);
		return buffer.toString();
	}

    //
    // Get the standard image map params for this layer.
    //
	@Override
	String getDefaultUrlParams()
    {
		return "x={x}&y={y}&z={z}";
	}

    //
    // Write the zMap to the viewer's HTML doc.
    //
	@Override
	void writeImageMap(XmlWriter w, String imageMapName)
    {
		//
		// Is zMap suppressed ?
		//
		if ((imageMapName != null) && (imageMapName.indexOf("nozmap") != -1))
			return;

		//
		// Start the zMap 
		//
		w.beginElement().attribute("id", layerId);
		if (hasData())
        {
			//
			// Encode the z values as integers scaled from the minimum Z value. "n" is the no value marker.
			//
			final int scale = 20000;
			final int noValue = 1048575;
			double zMax = ArrayMath.arrayMax(gridData);
			double zMin = ArrayMath.arrayMin(gridData);
			// Z values are mapped to the range 0..20000. If all cells are equal, zMax - zMin is 0,
			// m becomes infinite and "m" is written as 0.
			double m = scale / (zMax - zMin);
            int xLen = plotWidth + 1;
            int yLen = plotHeight + 1;

			//
			// Compute output array
			//
            int[] output = new int[gridData.length];

            for(int k = 0; k < gridData.length; ++k)
			{
				double v = gridData[k];
                output[k] = (v == Chart.NoValue) ? noValue : MathUtil.roundToInt(m * (v - zMin));
			}

			//
			// Row-wise 2-level differential encoding
			//
			for(int yIndex = yLen - 1; yIndex >= 0; --yIndex)
			{
				int rowStart = yIndex * xLen;
				int rowEnd = rowStart + xLen - 1;
				for(int xIndex = rowEnd; xIndex > rowStart; --xIndex)
					output[xIndex] -= output[xIndex - 1];
				for(int xIndex = rowEnd; xIndex > rowStart; --xIndex)
					output[xIndex] -= output[xIndex - 1];
			}

			//
			// Write the map attributes and the encoded map
			//
			w.attribute("zMapId", zMapId);
			w.attribute("yAxis", chart.getPlotArea().getAxisIndex(getDataSet(0).getUseYAxis()));
			w.beginChild("zMap").beginElement();
			w.attribute("w", xLen).attribute("h", yLen).attribute("m", 1 / m).attribute("c", zMin).attribute("n", noValue);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(xLen * yLen * 2);
			try
            {
				// Encoding errors are swallowed, and whatever bytes were written are still emitted
				// as the map.
				writeCompressed(output, xLen, yLen, baos, 5);
			}
			catch (Exception e)
            {}

			w.attribute("map", MathUtil.base64Encode(baos.toByteArray()));
			w.endElement();
		}
		w.endElement();
	}

    //
    // Write the integers of the z-map to the stream as a PNG image.
    //
    private void writeCompressed(int[] codes, int w, int h, OutputStream o, int cacheId) throws IOException
    {
        PngEncoder pngEncoder = new PngEncoder(o);
        pngEncoder.writeHeader(w, h, 8, 2, false);
        pngEncoder.writeImage(codes);
        pngEncoder.finish();
    }    
}
