package RalriTia;

import java.util.ArrayList;

public class PolarChart extends BaseChart {
	//
	// Property of the PolarChart class
	//
	private int centerX = 150;
	private int centerY = 100;
	private int radius = 70;
	private int plotBorderColor = Chart.Transparent;
	private int plotBorderWidth = 0;
	private int plotBgColor = Chart.Transparent;
	private int plotBgAltColor = -1;
	private boolean alternateBands = true;
	private int spokeColor = Integer.MIN_VALUE;
	private int spokeWidth = 1;
	private int ringColor = Integer.MIN_VALUE;
	private int ringWidth = 1;
	private boolean polygonGrid = true;
	private boolean gridOnTop = true;

	private AngularAxis angularAxis = null;
	private RadialAxis radialAxis = null;

	private ArrayList layers = new ArrayList();

	//
	// Initialization method
	//

	/**
	 * The PolarChart constructor. Creates a PolarChart object so that you
	 * may draw a polar chart.
	 * 
	 * @param width The width of the chart in pixels.
	 * @param height The height of the chart in pixels.
	 */
	public PolarChart(int width, int height, int bgColor, int edgeColor, int readEffect) {
		angularAxis = new AngularAxis(this, drawArea, formatter);
		radialAxis = new RadialAxis(this, drawArea, formatter);
		setSize(width, height);
		setBackground(bgColor, edgeColor, readEffect);
	}

	public PolarChart(int width, int height, int bgColor, int edgeColor) {
		this(width, height, bgColor, edgeColor, 0);
	}

	public PolarChart(int width, int height, int bgColor) {
		this(width, height, bgColor, Chart.Transparent, 0);
	}

	public PolarChart(int width, int height) {
		this(width, height, -65536, Chart.Transparent, 0);
	}

	//
	// Configuration methods
	//

	/**
	 * Sets the polar chart's plot area.
	 * 
	 * @param centerX The x coordinate of the center of the plot area.
	 * @param centerY The y coordinate of the center of the plot area.
	 * @param radius The radius of the plot area.
	 * @param bgColor The background color of the plot area.
	 * @param borderColor The border color of the plot area.
	 * @param borderWidth The border width of the plot area.
	 */
	public void setPlotArea(int centerX, int centerY, int radius, int bgColor, int borderColor,
		int borderWidth) {
		this.centerX = centerX;
		this.centerY = centerY;
		// The radius is at least 1 pixel, so a zero or negative value still yields a plot area.
		this.radius = Math.max(1, radius);
		this.plotBgColor = bgColor;
		this.plotBorderColor = borderColor;
		this.plotBorderWidth = borderWidth;
	}

	/**
	 * Sets the polar chart's plot area.
	 * 
	 * @param centerX The x coordinate of the center of the plot area.
	 * @param centerY The y coordinate of the center of the plot area.
	 * @param radius The radius of the plot area.
	 * @param bgColor The background color of the plot area.
	 * @param borderColor The border color of the plot area.
	 */
	public void setPlotArea(int centerX, int centerY, int radius, int bgColor, int borderColor) {
		setPlotArea(centerX, centerY, radius, bgColor, borderColor, 1);
	}

	/**
	 * Sets the polar chart's plot area.
	 * 
	 * @param centerX The x coordinate of the center of the plot area.
	 * @param centerY The y coordinate of the center of the plot area.
	 * @param radius The radius of the plot area.
	 * @param bgColor The background color of the plot area.
	 */
	public void setPlotArea(int centerX, int centerY, int radius, int bgColor) {
		setPlotArea(centerX, centerY, radius, bgColor, Chart.Transparent, 1);
	}

	/**
	 * Sets the polar chart's plot area.
	 * 
	 * @param centerX The x coordinate of the center of the plot area.
	 * @param centerY The y coordinate of the center of the plot area.
	 * @param radius The radius of the plot area.
	 */
	public void setPlotArea(int centerX, int centerY, int radius) {
		setPlotArea(centerX, centerY, radius, Chart.Transparent,
			Chart.Transparent, 1);
	}

	/**
	 * Sets the background band colors in the plot area.
	 * 
	 * @param bgColor The background color of the plot area.
	 * @param altBgColor The alternate background color of the plot area.
	 * Use -1 for no alternate bands.
	 * @param altRadialBand Whether alternate color should be used
	 * along the radial direction or the angular direction.
	 */
	public void setPlotAreaBg(int bgColor, int altBgColor, boolean altRadialBand) {
		plotBgColor = bgColor;
		plotBgAltColor = altBgColor;
		alternateBands = altRadialBand;
	}

	/**
	 * Sets the background color in the plot area.
	 * 
	 * @param bgColor The background color of the plot area.
	 * @param altBgColor The alternate background color of the plot area.
	 * Use -1 for no alternate bands.
	 */
	public void setPlotAreaBg(int bgColor, int altBgColor) {
		setPlotAreaBg(bgColor, altBgColor, true);
	}

	/**
	 * Sets the background color in the plot area. Same as
	 * setPlotAreaBg(bgColor, -1).
	 * 
	 * @param bgColor The background color of the plot area.
	 */
	public void setPlotAreaBg(int bgColor) {
		setPlotAreaBg(bgColor, -1, true);
	}

	/**
	 * Sets the spoke and ring color in the plot area.
	 * 
	 * @param spokeColor The color to draw the spokes in the grid.
	 * @param spokeWidth The line width to draw the spokes in the grid.
	 * @param ringColor The color to draw the rings in the grid.
	 * @param ringWidth The line width to draw the rings in the grid.
	 */
	public void setGridColor(int spokeColor, int spokeWidth, int ringColor, int ringWidth) {
		this.spokeColor = spokeColor;
		this.spokeWidth = spokeWidth;
		this.ringColor = ringColor;
		this.ringWidth = ringWidth;
	}

	/**
	 * Sets the spoke and ring color in the plot area.
	 * 
	 * @param spokeColor The color to draw the spokes in the grid.
	 * @param spokeWidth The line width to draw the spokes in the grid.
	 * @param ringColor The color to draw the rings in the grid.
	 */
	public void setGridColor(int spokeColor, int spokeWidth, int ringColor) {
		setGridColor(spokeColor, spokeWidth, ringColor, 1);
	}

	/**
	 * Sets the spoke grid color in the plot area.
	 * 
	 * @param spokeColor The color to draw the spokes in the grid.
	 * @param spokeWidth The line width to draw the spokes in the grid.
	 */
	public void setGridColor(int spokeColor, int spokeWidth) {
		setGridColor(spokeColor, spokeWidth, Integer.MIN_VALUE, 1);
	}

	/**
	 * Sets the spoke grid color in the plot area.
	 * 
	 * @param spokeColor The color to draw the spokes in the grid.
	 */
	public void setGridColor(int spokeColor) {
		setGridColor(spokeColor, 1, Integer.MIN_VALUE, 1);
	}

	/**
	 * Sets the grid colors in the plot area to the default color and line width.
	 */
	public void setGridColor() {
		setGridColor(Integer.MIN_VALUE, 1, Integer.MIN_VALUE, 1);
	}

	/**
	 * Sets the grid style of the polar chart
	 * 
	 * @param polygonGrid true if the grid should be azimuthal polygons, false if the grid should
	 * be azimuthal circles. Default is true.
	 * @param gridOnTop true if the grid should be drawn on top of the data, false if the grid should
	 * be drawn behind the data. Default is true.
	 */
	public void setGridStyle(boolean polygonGrid, boolean gridOnTop) {
		this.polygonGrid = polygonGrid;
		this.gridOnTop = gridOnTop;
	}

	/**
	 * Sets the grid style of the polar chart
	 * 
	 * @param polygonGrid true if the grid should be azimuthal polygons, false if the grid should
	 * be azimuthal circles.
	 */
	public void setGridStyle(boolean polygonGrid) {
		setGridStyle(polygonGrid, true);
	}

	/**
	 * Sets the start angle of the polar chart.
	 * 
	 * @param startAngle The start angle in degrees.
	 * @param clockwise Whether the angular measurement increases clockwise or counterclockwise.
	 * Default is True (clockwise).
	 */
	public void setStartAngle(double startAngle, boolean clockwise) {
		radialAxis.setAngle(startAngle);
		angularAxis.setAngle(startAngle);
		// The angular axis is reversed for counterclockwise charts, while the radial axis only
		// follows the start angle.
		angularAxis.setReverse(!clockwise);
	}

	/**
	 * Sets the start angle of the polar chart.
	 * 
	 * @param startAngle The start angle in degrees. Measurement is clockwise.
	 */
	public void setStartAngle(double startAngle) {
		setStartAngle(startAngle, true);
	}

	/**
	 * Gets the angular axis object of the polar chart.
	 * 
	 * @return the AngularAxis object of the chart.
	 */
	public AngularAxis angularAxis() {
		return angularAxis;
	}

	/**
	 * Gets the radial axis object of the polar chart.
	 * 
	 * @return the RadialAxis object of the chart.
	 */
	public RadialAxis radialAxis() {
		return radialAxis;
	}

	/**
	 * Gets the actual x pixel coordinate on the chart that corresponds to the given polar
	 * coordinates.
	 * 
	 * @param radius The radius.
	 * @param angle The angle, in angular axis units.
	 * 
	 * @return the x position on the chart. If the polar coordinate exceeds the radius of the
	 * plot area, the returned value will be outside the plot area.
	 */
	public int getXCoor(double radius, double angle) {
		return (int)Math.round(polarToX(radius, angle));
	}

	/**
	 * Gets the actual y pixel coordinate on the chart that corresponds to the given polar
	 * coordinates.
	 * 
	 * @param radius The radius.
	 * @param angle The angle, in angular axis units.
	 * 
	 * @return the y position on the chart. If the polar coordinate exceeds the radius of the
	 * plot area, the returned value will be outside the plot area.
	 */
	public int getYCoor(double radius, double angle) {
		return (int)Math.round(polarToY(radius, angle));
	}

	//
	// Translate polar coordinates to XY pixel coordinates. The angle is in polar chart angle units, and
	// not in actual angles.
	//
	double polarToX(double radius, double angle) {
		// Angle 0 points up and angles grow clockwise on screen, since x uses sin and y subtracts
		// cos; for example, radius pixel 50 at 90 degrees gives (centerX + 50, centerY).
		return centerX + radialAxis.getPixel(radius) *
			Math.sin(Math.toRadians(angularAxis.valueToAngle(angle)));
	}

	double polarToY(double radius, double angle) {
		// Subtracting the cosine accounts for screen y growing downward.
		return centerY - radialAxis.getPixel(radius) *
			Math.cos(Math.toRadians(angularAxis.valueToAngle(angle)));
	}

	int getCenterX() {
		return centerX;
	}

	int getCenterY() {
		return centerY;
	}

	int getRadius() {
		return radius;
	}

	void attachLayer(DrawContext d, ValueFormatter formatter, PolarLayer layer, int row, String id) {
		int i;

		// Find the index of the layer; it is the layer count if the layer is not registered.
		for(i = 0; i < layers.size(); ++i) {
			if(layers.get(i) == layer) {
				break;
			}
		}

		expandDefaultToken(d, formatter, i, row, id);
	}

	//
	// Add a layer to the chart.
	//

	/**
	 * Adds an area layer to the polar chart.
	 * 
	 * @param data The data array.
	 * @param color The color of the layer. Use -1 for an automatically assigned color.
	 * @param id The name of the layer.
	 */
	public PolarAreaLayer addAreaLayer(double[] data, int color, String id) {
		PolarAreaLayer r = new PolarAreaLayer();
		registerLayer(r, data, color, id);
		return r;
	}
	public PolarAreaLayer addAreaLayer(double[] data, int color) {
		return addAreaLayer(data, color, null);
	}
	public PolarAreaLayer addAreaLayer(double[] data) {
		return addAreaLayer(data, -1, null);
	}

	/**
	 * Adds a line layer to the polar chart.
	 * 
	 * @param data The data array.
	 * @param color The color of the layer. Use -1 for an automatically assigned color.
	 * @param id The name of the layer.
	 */
	public PolarLineLayer addLineLayer(double[] data, int color, String id) {
		PolarLineLayer r = new PolarLineLayer();
		registerLayer(r, data, color, id);
		return r;
	}
	public PolarLineLayer addLineLayer(double[] data, int color) {
		return addLineLayer(data, color, null);
	}
	public PolarLineLayer addLineLayer(double[] data) {
		return addLineLayer(data, -1, null);
	}

	/**
	 * Adds a spline line layer to the polar chart.
	 * 
	 * @param data The data array. 
	 * @param color The color of the layer. Use -1 for an automatically assigned color.
	 * @param id The name of the layer.
	 */
	public PolarSplineLineLayer addSplineLineLayer(double[] data, int color, String id) {
		PolarSplineLineLayer r = new PolarSplineLineLayer();
		registerLayer(r, data, color, id);
		return r;
	}
	public PolarSplineLineLayer addSplineLineLayer(double[] data, int color) {
		return addSplineLineLayer(data, color, null);
	}
	public PolarSplineLineLayer addSplineLineLayer(double[] data) {
		return addSplineLineLayer(data, -1, null);
	}

	/**
	 * Adds a spline area layer to the polar chart.
	 * 
	 * @param data The data array.
	 * @param color The color of the layer. Use -1 for an automatically assigned color.
	 * @param id The name of the layer.
	 */
	public PolarSplineAreaLayer addSplineAreaLayer(double[] data, int color, String id) {
		PolarSplineAreaLayer r = new PolarSplineAreaLayer();
		registerLayer(r, data, color, id);
		return r;
	}
	public PolarSplineAreaLayer addSplineAreaLayer(double[] data, int color) {
		return addSplineAreaLayer(data, color, null);
	}
	public PolarSplineAreaLayer addSplineAreaLayer(double[] data) {
		return addSplineAreaLayer(data, -1, null);
	}

	/**
	 * Adds a vector layer to the polar chart.
	 * 
	 * @param data The data array.
	 * @param angles The phase angles of the data on the polar chart. Ignored if null or empty.
	 * @param vectorAngles The directions of the vectors.
	 * @param vectorLengths The lengths of the vectors.
	 * @param vectorStyle The style for the vector on the chart.
	 * @param color The color of the layer. Use -1 for an automatically assigned color.
	 * @param id The name of the layer.
	 */
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] vectorAngles, double[] vectorLengths, int vectorStyle, int color, String id) {
		PolarVectorLayer r = new PolarVectorLayer();
		registerLayer(r, data, color, id);
		// Angles are set only when given and non-empty; otherwise the layer's default angles stay
		// in place.
		if ((angles != null) && (angles.length > 0))
			r.setAngles(angles);
		r.setVector(vectorAngles, vectorLengths, vectorStyle);
		return r;
	}
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] vectorAngles, double[] vectorLengths, int vectorStyle, int color) {
		return addVectorLayer(data, angles, vectorAngles, vectorLengths, vectorStyle, color, null);
	}
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] vectorAngles, double[] vectorLengths, int vectorStyle) {
		return addVectorLayer(data, angles, vectorAngles, vectorLengths, vectorStyle, -1, null);
	}
	public PolarVectorLayer addVectorLayer(double[] data, double[] angles, double[] vectorAngles, double[] vectorLengths) {
		return addVectorLayer(data, angles, vectorAngles, vectorLengths, 0, -1, null);
	}

	private void registerLayer(PolarLayer r, double[] data, int color, String id) {
		//assign default color for layer
		if (color == -1)
			color = autoColor();

		r.setData(data, color, id);
		// The layer is attached with its index before it is added, so the index equals its
		// position in the list; adding first would shift it by one.
		r.attach(layers.size(), this, drawArea, formatter);
		layers.add(r);
	}

	@Override
	void updateLegendIcons() {
		// Add the legend key for each layer into the data set
		int i;
		PolarLayer layer;

		for(i = 0; i < layers.size(); ++i) {
			layer = (PolarLayer)layers.get(i);
			layer.addToLegend();
		}
	}

	@Override
	void updateLayout() {
		// Position the radial axis at the center of the plot area.
		radialAxis.setPosition(centerX, centerY);
		radialAxis.setStyle(5);

		// Configure the radial axis to fit the radius of the plot area.
		radialAxis.setLength(radius);

		// Compute the minimum / maximum of radial axis
		double minV = 1E+304;
		double maxV = 0.0;
		int i;
		PolarLayer layer;

		// The data range for auto-scaled axis is the accumulation of all layers.
		for(i = 0; i < layers.size(); ++i) {
			layer = (PolarLayer)layers.get(i);
			minV = Math.min(minV, layer.getMinAbsValue());
			maxV = Math.max(maxV, layer.getMaxAbsValue());
		}

		// Auto scaling must finish before computePoints runs below, since the layers turn values
		// into pixels through the radial axis scale.
		radialAxis.updateAutoScale(minV, maxV);

		// After the axis is configured, we can compute the pixel coordinates of the data.
		for(i = 0; i < layers.size(); ++i) {
			layer = (PolarLayer)layers.get(i);
			layer.computePoints();
		}
	}

	@Override
	void drawLayers() {
		// Draw the plot area background first.
		int i;

		// Tick values are in angular axis units; they are turned into degrees in a cloned array so
		// the axis's own tick array stays unchanged.
		double[] polygonSides = angularAxis.getFilteredTicks(false, false);
		if (polygonSides != null) {
			polygonSides = ((double[])polygonSides.clone());
			for (i = 0; i < polygonSides.length; ++i) {
				polygonSides[i] = angularAxis.valueToAngle(polygonSides[i]);
			}
		}

		drawPlotArea(polygonSides);

		// Draw the layers
		PolarLayer layer;
		for(i = 0; i < layers.size(); ++i) {
			layer = (PolarLayer)layers.get(i);
			layer.draw();
		}

		// Draw the axes on top of the layers.
		drawAxes(polygonSides);
	}

	@Override
	String buildImageMap(String url, String queryFormat, String otherAttr, int dataSet, int item) {
		// With no layers there is no image map and null is returned; one layer's map is returned
		// as is, and with several layers the non-null maps are joined in layer order.
		if(layers.size() == 0)
			return null;
		else if(layers.size() == 1)
			return ((PolarLayer)layers.get(0)).getHTMLImageMap(url, queryFormat,
				otherAttr, dataSet, item);
		else {
			PolarLayer layer;
			StringBuffer result = new StringBuffer();
			String htmlStr;

			for(int i = 0; i < layers.size(); ++i) {
				layer = (PolarLayer)layers.get(i);
				htmlStr = layer.getHTMLImageMap(url, queryFormat, otherAttr, dataSet,
					item);
				if(htmlStr != null)
					result.append(htmlStr);
			}

			return result.toString();
		}
	}

	private void drawPlotArea(double[] polygonSides) {
		// A polygon needs at least 3 vertices; with fewer ticks, or none, the grid falls back to
		// circles even when polygonGrid is set.
		boolean polygonGridEnabled = polygonGrid && (MathUtil.arrayLength(polygonSides) >= 3);

		// The azimuthal line to use when polygon grid is requested
		double[] radarLine = polygonGridEnabled ? polygonSides : null;

		// Draw the plot area background
		if ((plotBgAltColor != -1) && (plotBgColor != plotBgAltColor))
		{
			if (alternateBands) {
				int i;

				// There are alternating radial background bands. We use the radial tick positions to delimit
				// the bands.
				int[] bandTicks = radialAxis.getTickPixels(false);
				// A band needs two ring positions; with fewer than two ticks the whole disc is
				// filled with plotBgColor.
				if ((bandTicks != null) && (bandTicks.length >= 2)) {
					for(i = 1; i < bandTicks.length; ++i) {
						RadialAxis.drawRadialArea(drawArea, centerX, centerY, bandTicks[i - 1],
							bandTicks[i], radarLine, (((i % 2) != 0) ? plotBgColor : plotBgAltColor));
					}
				} else {
					RadialAxis.drawRadialArea(drawArea, centerX, centerY, 0, radius, radarLine,
						plotBgColor);
				}
			} else {
				// Angular bands need at least two spoke angles to bound a sector; otherwise the
				// full area is filled.
				if ((polygonSides != null) && (polygonSides.length >= 2)) {
					int i;

					if (!polygonGridEnabled) {
						// The bands follow the sectors of the angular axis. Odd sectors are filled with
						// plotBgColor, and even sectors are filled with plotBgAltColor.
						for(i = 0; i < polygonSides.length; ++i) {
							// Get the background color of the sector
							int sectorColor = (((i % 2) != 0) ? plotBgColor : plotBgAltColor);

							if (angularAxis.isInverted()) {
								// The sector bounds are swapped when the angular axis is inverted.
								double sectorStartAngle = polygonSides[i];
								// Index 0 wraps to the last angle, so the first sector closes the
								// circle between the last and first spokes.
								double sectorEndAngle = polygonSides[((i == 0) ? (polygonSides.length - 1) : (i - 1))];
								drawArea.drawSector(centerX, centerY, 0, 0, radius, radius, sectorStartAngle,
									sectorEndAngle, sectorColor, sectorColor);
							} else {
								// For example, with angles 0, 90, 180 and 270, sector 0 runs from
								// 270 to 0 and sector 1 from 0 to 90.
								double sectorStartAngle = polygonSides[((i == 0) ? (polygonSides.length - 1) : (i - 1))];
								double sectorEndAngle = polygonSides[i];
								drawArea.drawSector(centerX, centerY, 0, 0, radius, radius, sectorStartAngle,
									sectorEndAngle, sectorColor, sectorColor);
							}
						}						
					} else {
						// The grid is polygonal, and therefore the bands are drawn
						// using plain triangles. Create the points of the triangle.
						double[] trianglePointX = new double[3];
						double[] trianglePointY = new double[3];

						// The first triangle starts at the last polygon vertex, so together the
						// triangles close the polygon around the center.
						trianglePointX[0] = centerX + radius * Math.sin(Math.toRadians(polygonSides[polygonSides.length - 1]));
						trianglePointY[0] = centerY - radius * Math.cos(Math.toRadians(polygonSides[polygonSides.length - 1]));

						trianglePointX[2] = centerX;
						trianglePointY[2] = centerY;

						for(i = 0; i < polygonSides.length; ++i) {
							trianglePointX[1] = centerX + radius * Math.sin(Math.toRadians(polygonSides[i]));
							trianglePointY[1] = centerY - radius * Math.cos(Math.toRadians(polygonSides[i]));
							// Same odd/even rule as the circular sectors, so both grid styles
							// color the sectors alike.
							int sectorColor = (((i % 2) != 0) ? plotBgColor : plotBgAltColor);
							drawArea.polygon(trianglePointX, trianglePointY, sectorColor, sectorColor);

							// Use the last point as the anchor for the next triangle
							trianglePointX[0] = trianglePointX[1];
							trianglePointY[0] = trianglePointY[1];
						}						
					}
				} else {
					RadialAxis.drawRadialArea(drawArea, centerX, centerY, 0, radius, radarLine,
						plotBgColor);
				}
			}
		} else {
			RadialAxis.drawRadialArea(drawArea, centerX, centerY, 0, radius, radarLine, plotBgColor);
		}

		radialAxis.drawPolygon(centerX, centerY, radarLine);

		// Draw the zones in the angular axis
		angularAxis.drawZones(centerX, centerY, radius, polygonGridEnabled);

		// paintLayer is called with 0x1fff here and with 0xfffe after the back grid, so the order
		// of these steps is kept between the two calls.
		paintLayer(0x1fff);

		// Draw the grid lines behind the data
		if (!gridOnTop) {
			drawSpokes(polygonSides);
			drawRings(radarLine);
		}				

		// Draw the part of the radial axis that lies behind the layers.
		radialAxis.drawPolyline(centerX, centerY, radarLine, false);

		paintLayer(0xfffe);
	}

	private void drawAxes(double[] polygonSides) {
		boolean polygonGridEnabled = polygonGrid && (MathUtil.arrayLength(polygonSides) >= 3);

		// The azimuthal line to use when polygon grid is requested
		double[] radarLine = polygonGridEnabled ? polygonSides : null;

		if (gridOnTop) {
			drawSpokes(polygonSides);
			drawRings(radarLine);
		}				

		// Draw the part of the radial axis that lies on top of the layers.
		radialAxis.drawPolyline(centerX, centerY, radarLine, true);

		// Draw the tick labels and axes title for the axes.
		angularAxis.layoutLabels(centerX, centerY, radius);
		// Labels are laid out after the grid and the front radial axis have been drawn.
		radialAxis.render();
	}

	private void drawSpokes(double[] polygonSides) {
		// A spoke color of Chart.Transparent or a width of 0 or less turns off the spokes.
		if (!(spokeColor == Chart.Transparent) && !(spokeWidth <= 0)) {
			// A null angle list draws no spokes.
			for(int i = 0; (polygonSides != null) && (i < polygonSides.length); ++i) {
				double spokeAngle = Math.toRadians(polygonSides[i]);
				double spokeEndX = centerX + radius * Math.sin(spokeAngle);
				double spokeEndY = centerY - radius * Math.cos(spokeAngle);
				drawArea.line(centerX, centerY, spokeEndX, spokeEndY, spokeColor, spokeWidth);
			}			
		}

	}

	private void drawRings(double[] radarLine) {
		// Draw the rings

		if (!(ringColor == Chart.Transparent) && !(ringWidth <= 0)) {
			int[] bandTicks = radialAxis.getTickPixels(false);
			for(int i = 0; (bandTicks != null) && (i < bandTicks.length); ++i) {
				RadialAxis.drawRadialLine(drawArea, centerX, centerY, bandTicks[i], radarLine,
					ringColor, ringWidth);
			}
		}

		// The outer border ring at the full radius is drawn in every case, with its own color and
		// width and the same shape as the grid.
		RadialAxis.drawRadialLine(drawArea, centerX, centerY, radius, radarLine, plotBorderColor, plotBorderWidth);
	}
}
