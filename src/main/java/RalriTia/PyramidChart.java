/*
 * Draws a data series as a stack of 3D layers shaped as an N-sided pyramid, a cone or a funnel,
 * then places each layer's centre, left and right labels and builds image-map areas. The setters
 * only store geometry, view, shading, border, join-line and label settings. setData creates one
 * PyramidLayer per value, and updateTotal sums their magnitudes. drawLayers builds every ring,
 * side face and cap in a DrawLayer scene, transforms it, paints the layers and draws the labels.
 * It keeps the scene, viewDirection and each layer's faces, which buildImageMap reads later, so
 * image maps come only after drawing; formatLabel expands the label and link templates for one
 * layer.
 */
package RalriTia;

import java.util.ArrayList;

public class PyramidChart extends BaseChart
{
	/**
	 * One entry per value given to setData, in data order; null until data is set or when setData
	 * gets no values.
	 */
	private PyramidLayer []          layers = null;
	/**
	 * Sum of the magnitudes of the non-empty layers, kept by updateTotal; zero makes drawLayers
	 * and buildImageMap do nothing, and it is the divisor of the percent field.
	 */
	private double                   total = 0;
	/**
	 * Scene built by the latest drawLayers call; buildImageMap reads its outlines and screen
	 * mapping and returns null while it is null.
	 */
	private DrawLayer                scene = null;

	//
	// Configuration parameters
	//
	private int                      sides = 4;           // 0 - cone
															// >=3 - N sided
	private double                   viewAngle = 0;
	private double                   tiltAngle = 0;
	private double                   rotationAngle = 0;
	private double                   edgeGap = 0;
		
	/**
	 * Hold the x and y passed to setPyramidSize; drawLayers hands them to setViewport together
	 * with radius.
	 */
	private int                      plotWidth = 100;
	private int                      plotHeight = 100;
	private int                      radius = 100;
	private int										pyramidHeight = 150;
	/**
	 * A positive funnelTop or funnelBottom makes the shape a funnel. funnelTop is the neck radius
	 * as a share of radius, and funnelBottom is the share of the height, counted from the base
	 * ring, that the neck spans.
	 */
	private double                   funnelTop= 0;        // 0-1
	private double                   funnelBottom= 0;
		
	double                   layerGap = 0;        // 0 - 1
	int                      layerBorderColor = Chart.Transparent;
	int                       layerBorderWidth = 1;
	int                       joinLineColor = 0xffff0001;
	int                       joinLineWidth = 1;
	int                      joinGapTop = 3;
	int                      joinGapMiddle  = 10;
	int                      joinGapBottom = 3;
		
	private int                      shadingMode = 0;// 0 - default, 1 - gradient, 2 - lighting
	/**
	 * Gradient brightness ends, scaled by 1024 into the linearGrad array in drawLayers.
	 */
	private double 									 gradientStart=0.75;
	private double                   gradientEnd=2;
		
	/**
	 * Lighting coefficients; drawLayers mostly passes ambient and diffuse doubled to each face's
	 * setLighting.
	 */
	private double                   ambientLight = 0.5;
	private double                   diffuseLight = 0.5;
	private double                   specularLight = 1;
	private double                   shininess = 8;
		
	/**
	 * Chart-wide label groups edited through setCenterLabel, setLeftLabel and setRightLabel;
	 * updateTotal invalidates all three.
	 */
	TextBoxGroup             centerLabel = new TextBoxGroup(drawArea);
	TextBoxGroup             leftLabel   = new TextBoxGroup(drawArea);
	TextBoxGroup             rightLabel  = new TextBoxGroup(drawArea);
	/**
	 * The up direction (0, 1, 0) registered in the scene by drawLayers. After applyTransform, its
	 * z sign sets the drawing and image-map order, and its y sign decides which way overlapping
	 * side labels are pushed.
	 */
	private DrawLayer.Vector3        viewDirection = null;
		
		//
		// Construct the PyramidChart object
		//
	public PyramidChart
	( 
		int width, 
		int height, 
		int bgColor, 
		int edgeColor, 
		int raisedEffect 
	)
	{
		leftLabel.setAlignment(6);
		rightLabel.setAlignment(4);
		centerLabel.setAlignment(5);
		viewDirection = null;
		setSize(width, height);
		setBackground(bgColor, edgeColor, raisedEffect);
	}

    /**
     * Size and background go to the base class; these overloads fill in a transparent edge and no
     * raised effect.
     */
    public PyramidChart(int width, int height, int bgColor, int edgeColor) {
        this(width, height, bgColor, edgeColor, 0);
    }

    public PyramidChart(int width, int height, int bgColor) {
        this(width, height, bgColor, Chart.Transparent, 0);
    }

    public PyramidChart(int width, int height) {
        this(width, height, 0xffff0000, Chart.Transparent, 0);
    }

	//
	// Sets the center position, radius and height of the pyramid
	//
	public void setPyramidSize
	(
		int x, 
		int y, 
		int radius, 
		int height 
	)
	{
		// Only stores the values; they take effect on the next drawLayers call.
		plotWidth = x;
		plotHeight = y;
		this.radius = radius;
		pyramidHeight = height;
	}
		
	//
	// Sets the size of a cone (a pyramid with no sides).
	//
	public void setConeSize
	(
		int x, 
		int y, 
		int radius, 
		int height 
	)
	{
		// Sides of 0 make isCone true and getSegments return 120, so the cone is built from 120
		// smooth segments.
		setPyramidSize(x, y, radius, height);
		setPyramidSides(0);
	}
		
	//
	// Sets the size of a funnel, with the neck radius and neck height as ratios.
	//
	public void setFunnelSize
	(
		int x, 
		int y,
	    int radius, 
		int height, 
		double top, 
		double bottom 
	)
	{
		// A funnel is a cone with a neck: sides are set to 0 and the two ratios stored. With the
		// defaults 0.2 and 0.3, the radius shrinks linearly from 1 to 0.2 over the first 70% of
		// the height and stays at 0.2 above that.
		setPyramidSize(x, y, radius, height);
		setPyramidSides(0);
		this.funnelTop = top;
		this.funnelBottom = bottom;
	}

	public void setFunnelSize(int x, int y, int radius, int height, double top) {
		setFunnelSize(x, y, radius, height, top, 0.3);
	}

	public void setFunnelSize(int x, int y, int radius, int height) {
		setFunnelSize(x, y, radius, height, 0.2, 0.3);
	}

	/**
	 * Replaces all layers. Each value becomes one PyramidLayer with its index and the name at the
	 * same position, or null when names is null or shorter; then the total is recomputed. Null or
	 * empty values leave no layers, so nothing is drawn.
	 */
	public void setData
	(
        double[] values,
        String[] names
	)
	{
		//
		// Clean up existing layers if necessary.
		//
		if (null != layers)
		{
			for (int i = 0; i < layers.length; ++i)
				layers[i].layoutLabels();
			layers = null;
		}

		if (!MathUtil.isEmptyArray(values)) {
			layers = new PyramidLayer[values.length];
			for (int i = 0; i < values.length; ++i)
				layers[i] = new PyramidLayer(this, i, values[i], (String)MathUtil.valueAt(names, i, null));
		}

		updateTotal();
	}

	public void setData
	(
	    double[] values
	)
	{
        setData(values, null);
	}

	/**
	 * Each argument can be left out of the change: "{skip}" for the text, null or "{skip}" for the
	 * style, a negative scale or Chart.NoValue for the size, and -1 for the colour. The same group
	 * is returned for further settings.
	 */
	public TextBox setCenterLabel
	(
		String text,
	    String fontStyle, 
		double scale,
        int fontColor
	)
	{
		if ("{skip}" != text) {
			centerLabel.setText(text);
        }

		if (fontStyle != null && "{skip}" != fontStyle) {
			centerLabel.setFontStyle(fontStyle);
        }

		// A negative scale, or Chart.NoValue, leaves the font size unchanged. A colour of -1 leaves the
		// colour unchanged.
		if (scale >= 0 && Chart.NoValue != scale) {
			centerLabel.setFontSize(scale);
        }

		if (-1 != fontColor) {
			centerLabel.setFontColor(fontColor);
        }

		return centerLabel;
	}

	public TextBox setCenterLabel(String text, String fontStyle, double scale) {
		return setCenterLabel(text, fontStyle, scale, -1);
	}

	public TextBox setCenterLabel(String format, String fontStyle) {
		return setCenterLabel(format, fontStyle, -1.0, -1);
	}

    public TextBox setCenterLabel(String format) {
        return setCenterLabel(format, null, -1.0, -1);
    }

    /**
     * Passes "{skip}" and neutral values, so it changes nothing and only returns the group.
     */
    public TextBox setCenterLabel() {
        return setCenterLabel("{skip}", null, -1.0, -1);
    }

	/**
	 * Same rules as setCenterLabel, applied to the chart-wide right label group.
	 */
	public TextBox setRightLabel
	(
		String format, 
		String fontStyle, 
		double scale,
        int fontColor
	)
	{
		if ("{skip}" != format) {
			rightLabel.setText(format);
        }

		if (fontStyle != null && "{skip}" != fontStyle) {
			rightLabel.setFontStyle(fontStyle);
        }

		if (scale >= 0 && Chart.NoValue != scale) {
			rightLabel.setFontSize(scale);
        }

		if (-1 != fontColor) {
			rightLabel.setFontColor(fontColor);
        }

		return rightLabel;
	}

	public TextBox setRightLabel(String text, String fontStyle, double scale) {
		return setRightLabel(text, fontStyle, scale, -1);
	}

	public TextBox setRightLabel(String format, String fontStyle) {
		return setRightLabel(format, fontStyle, -1.0, -1);
	}

    public TextBox setRightLabel(String format) {
        return setRightLabel(format, null, -1.0, -1);
    }

    public TextBox setRightLabel() {
        return setRightLabel("{skip}", null, -1.0, -1);
    }

	/**
	 * Same rules as setCenterLabel, applied to the chart-wide left label group.
	 */
	public TextBox setLeftLabel
	(
		String text,
        String fontStyle,
        double scale,
        int fontColor
	)
	{
		if ("{skip}" != text) {
			leftLabel.setText(text);
        }

		if (fontStyle != null && "{skip}" != fontStyle) {
			leftLabel.setFontStyle(fontStyle);
        }

		if (scale >= 0 && Chart.NoValue != scale) {
			leftLabel.setFontSize(scale);
        }

		if (-1 != fontColor) {
			leftLabel.setFontColor(fontColor);
        }

		return leftLabel;
	}

	public TextBox setLeftLabel(String text, String fontStyle, double scale) {
		return setLeftLabel(text, fontStyle, scale, -1);
	}

	public TextBox setLeftLabel(String format, String fontStyle) {
		return setLeftLabel(format, fontStyle, -1.0, -1);
	}

    public TextBox setLeftLabel(String format) {
        return setLeftLabel(format, null, -1.0, -1);
    }

    public TextBox setLeftLabel() {
        return setLeftLabel("{skip}", null, -1.0, -1);
    }

	/**
	 * A value at or below -9999 leaves that gap unchanged; the shorter overloads pass -2147483647
	 * for the gaps they omit.
	 */
	public void setJoinLineGap(int top, int middle, int bottom) {
		if (top > -9999) {
			joinGapTop = top;
        }

		if (middle > -9999) {
			joinGapMiddle  = middle;
        }

		if (bottom > -9999) {
			joinGapBottom = bottom;
        }
	}

	public void setJoinLineGap(int top, int middle) {
		setJoinLineGap(top, middle, -2147483647);
	}

	public void setJoinLineGap(int top) {
		setJoinLineGap(top, -2147483647, -2147483647);
	}

    //
    // The number of sides of the pyramid. For example, 4 means a 4-sided pyramid, 5 means a 5-sided pyramid, etc. 
    // set it to 0 means a cone.
    //
    // @param sides The number of sides of the pyramid.
    //
    public void setPyramidSides
    (
        int sides      
    )
    {
        this.sides = sides;
    }

	//
	// Sets the view angle, tilt angle and rotation angle of the pyramid.
	//
	public void setViewAngle
	(
	    double viewAngle, 
		double tiltAngle, 
		double rotationAngle 
	)
	{
		if (viewAngle != Chart.NoValue) {
			this.viewAngle = viewAngle;
        }

		if (tiltAngle != Chart.NoValue) {
			// The tilt is stored negated. Chart.NoValue leaves an angle unchanged, and drawing then uses
			// a default view of 15, or 5 for a funnel.
			this.tiltAngle = -tiltAngle;
        }

		if (rotationAngle != Chart.NoValue) {
			this.rotationAngle = rotationAngle;
        }
	}

	/**
	 * These overloads pass 0 rather than Chart.NoValue, so an omitted tilt or rotation is reset to
	 * 0, not kept.
	 */
	public void setViewAngle(double viewAngle, double tiltAngle) {
		setViewAngle(viewAngle, tiltAngle, 0.0);
	}

	public void setViewAngle(double viewAngle) {
		setViewAngle(viewAngle, 0.0, 0.0);
	}

	/**
	 * Selects gradient shading (mode 1); a negative brightness keeps the current value.
	 */
	public void setGradientShading
	(
	 	double startBrightness,
	 	double endBrightness
	)
	{
		shadingMode = (int)(1);
		if (startBrightness >= 0) {
			gradientStart = startBrightness;
        }

		if (endBrightness >= 0) {
			gradientEnd = endBrightness;
        }
	}

	/**
	 * Selects lighting mode 2, in which non-cone faces get lit shading instead of the gradient; a
	 * negative coefficient keeps the current value.
	 */
	public void setLighting
	(
        double ambientCoef,
        double diffuseCoef,
        double specularCoef,
        double shininess
	)
	{
		shadingMode = (int)(2);
		if (ambientCoef >= 0) {
			this.ambientLight = ambientCoef;
        }

		if (diffuseCoef >= 0) {
			this.diffuseLight = diffuseCoef;
        }

		if (specularCoef >= 0) {
			this.specularLight = specularCoef;
        }

		if (shininess >= 0) {
			this.shininess = shininess;
        }
	}

	/**
	 * Switches to lighting mode with the same coefficients the fields start with.
	 */
	public void setLighting() {
		setLighting(0.5, 0.5, 1.0, 8.0);
	}

	/**
	 * -1 keeps the colour and a negative width keeps the width; the one-argument form keeps the
	 * width.
	 */
	public void setJoinLine(int color, int width) {
		if (color != -1) {
			joinLineColor = color;
        }

		if (width >= 0) {
			joinLineWidth = width;
        }
	}

	public void setJoinLine(int color) {
		setJoinLine(color, -1);
	}

	public void setLayerGap
	(
		double value 
	)
	{
		if (value == Chart.NoValue) {
			value = 0;
        }

		// Negative gaps are clamped to 0, and Chart.NoValue resets the gap to 0.
		layerGap = Math.max(0.0, value);
	}
		
	/**
	 * -1 keeps the colour and a negative width keeps the width.
	 */
	public void setLayerBorder(int color, int width)
	{
		if (color != -1) {
			layerBorderColor = color;
        }

		if (width >= 0) {
			layerBorderWidth = width;
        }
	}

	public void setLayerBorder(int color)
	{
		setLayerBorder(color, -1);
	}

	//
	// Gets the layer at the given index, or null if there is no such layer.
	//
	public PyramidLayer getLayer(int index)
	{
		return (index >= 0) && (null != layers) && (layers.length > index)
			? layers[index] : null;
	}

	//
	// Utility to update the total of the pyramid. Should be called after adding or removing points.
	//
	void updateTotal()
	{
		// Zero, Chart.NoValue and NaN layers are left out, and negative values add their
		// magnitude, so 30 and -20 give a total of 50.
		total = 0;
		if (null != layers) {
			for (int i = 0; i < layers.length; ++i)
				if (!isEmpty(layers[i])) {
					total += Math.abs(layers[i].layerValue);
                }
        }
		centerLabel.invalidate();
		leftLabel.invalidate();
		rightLabel.invalidate();
	}

		
	//
	// Add the Map Areas
	//
	@Override
	void updateLegendIcons
	(
	)
	{
		if (null != layers)
			for (int i = 0; i < layers.length; ++i) {
				PyramidLayer     p = layers[i];
				// Only Chart.NoValue layers and unnamed layers are skipped, so a zero or NaN layer
				// with a name still gets a legend key.
				if ((p.layerValue == Chart.NoValue) || (MathUtil.isNullOrEmpty(p.layerName)))
					continue;
				// Key ids are (index + 1) * 10000, e.g. 10000 for the first layer and 30000 for
				// the third.
				getLegend().addLayerKey((i + 1) * 10000, new LayerHotSpotHandler(this, i), p.getLayerColor());
			}
	}


	//
	// Update axes information (overridable). In this class, this is an empty method.
	//    
	@Override
	void updateLayout()
	{
	}
		
	//
	// Get the number of segments (number of edges) in the pyramid.
	//
	private int getSegments()
	{
		// Cones (sides 1 or less) use 120 segments unless sides is below -1, when its magnitude is
		// used: -8 gives 8 and 0 gives 120. Pyramids are capped at 1024 segments.
		return (sides <= 1)
			? ((sides < -1) ? -sides : 120)
			: Math.min(1024, sides);
	}

	//
	// Determines if the pyramid is actually a cone.
	//
	private boolean isCone()
	{
		return (sides <= 1);
	}
		
	//
	// Layout and draw the pyramid
	//
	@Override
	void drawLayers()
	{
		// Nothing is drawn without layers or when every layer is empty.
		if ((null == layers) || (0 == total))
			return;
			
		//
		// viewAngle
		//
		double     scale = 1;
		// An unset view angle defaults to 15, or 5 for a funnel; funnels are then turned a further
		// 180 degrees about the vertical axis.
		double viewAngle1 = (this.viewAngle == Chart.NoValue) ? ((isFunnel()) ? 5d : 15d) : this.viewAngle;             
		if (isFunnel())
			viewAngle1 += 180;
		// Cones ignore tilt, and isAxisAligned likewise accepts any tilt for them.
		double     tiltAngle1 = (isCone()) ? 0 : tiltAngle;
		// Model height: the base ring has radius 1 at y = 0 and the apex sits at y = 2; the
		// transform later scales y by pyramidHeight / (2 * radius).
		double     height = 2;
			
		//
		// sides
		//
		int segments = getSegments();
		// In an axis-aligned view, a pyramid, or a cone with gradient shading, is built from 2
		// segments. Their corners sit at 0 and 180 degrees, giving a flat outline in the x-y
		// plane.
		if (((isCone() && ((isAxisAligned()) && (shadingMode == 1))) ||
			((!isCone() && (isAxisAligned())))))
			segments = 2;
			
		int []     linearGrad = null;
		// Non-cones use gradient colours unless in lighting mode, and so do 2-segment cones. With
		// the default brightness values, the array is {0, 2048, 256, 768}.
		if (((!isCone() && (shadingMode != 2)) || (isCone() && (segments == 2))))
			linearGrad = new int[] 
				{ 0, (int)((1024 * gradientEnd)), 256, (int)(1024 * gradientStart) };
			
		//
		// Find the first visible layer and the total gap
		//
		int firstVisibleLayer = -1;
		double     gapSum = 0;
		// A layer's gap counts only when a later visible layer exists, so the top layer's gap
		// takes no height.
		for (int i = 0; i < layers.length; ++i) {
			if (!isEmpty(layers[i])) {
				if (firstVisibleLayer == -1) {
					firstVisibleLayer = i;
                }

				if (findNextVisibleLayer(i) >= 0) {
					gapSum += layers[i].getLayerGap();
                }
			}
		}
			
		// Gaps summing to 1 or more leave no height for the values (realTotal below would be
		// infinite or negative), so nothing is drawn.
		if (firstVisibleLayer < 0 || gapSum >= 1)
			return;
			
		//
		// Set up DrawLayer for calculation
		//
		scene = new DrawLayer();
		DrawLayer.Vector3 []    baseVertices = new DrawLayer.Vector3[segments];
		DrawLayer.Vector3 []    flattedVertices = (isCone()) ? new DrawLayer.Vector3[segments] : null;
		DrawLayer.Edge []    sides = new DrawLayer.Edge[segments];
		DrawLayer.Edge []    topSides = new DrawLayer.Edge[segments];

			
		for (int i = 0; i < segments; ++i) {
			// Corner j sits at angle 2π(0.25 + (j - 0.5) / segments); for 4 segments that is 45,
			// 135, 225 and 315 degrees.
			double     angle = getStartAngle(i, segments);
			baseVertices[i] = scene.addVertex(Math.cos(angle), 0, Math.sin(angle));

			if (null != flattedVertices) {
				// For cones, each base corner also gets a normal (x, 0.5, z), normalized, slanting
				// outward and upward; addSmoothFace receives these for the cone's faces.
				flattedVertices[i] = scene.addNormal(baseVertices[i].x, 0.5, baseVertices[i].z).normalize();
            }
		}

			
		//
		// Draw the base side of the bottom layer
		//
		PyramidLayer     layer = layers[firstVisibleLayer];
			
		for (int i = 0; i < segments; ++i) {
			// The base ring's edges take the first visible layer's border colour and serve as the
			// bottom edges of its side faces.
			sides[i] = scene.addEdge(baseVertices[i], baseVertices[(i + 1) % segments], layer.getBorderColor());
		}
		// Axis-aligned views get no base or cap faces at all.
		if (!isAxisAligned()) {
			layer.bottomShape = scene.addFace(sides, layer.getLayerColor());
			layer.bottomShape.setLighting(ambientLight * 2, diffuseLight * 2, 0, 0);
		}
			
		//
		// Draw each layer
		//
		double     yAccumulate = 0;
		// Scales the values so that values plus gaps fill the height: a total of 100 with gaps
		// summing to 0.2 gives 125, and a gap of 0.1 then adds 12.5 to the running sum.
		double     realTotal = total / (1 - gapSum);
		double     lastRatio = 1;
		double     topRatio = funnelTop;
		// The radius at height fraction r is 1 - r * radiusRatio, never below topRatio. For a
		// pyramid these are 1 and 0, so the radius falls linearly to the apex; for a funnel it
		// reaches topRatio exactly at r = 1 - funnelBottom.
		double     radiusRatio = (1 - topRatio) / (1 - funnelBottom);
		DrawLayer.Vector3     mid = scene.addDirection(0, 0, 0);
		// mid starts at the origin and is moved in y only for a layer split at the funnel's bend.
		viewDirection = scene.addDirection(0, 1, 0);
		int firstRemainedLayer = -1;
			
		for (int i = firstVisibleLayer; i < layers.length; ++i) {
			layer = layers[i];
			if (isEmpty(layer))
				continue;
			yAccumulate += Math.abs(layer.layerValue);
			double     ratio = yAccumulate / realTotal;
			// The top layer of a pyramid or cone, or a layer that fills the height, closes at the
			// apex with triangles. Funnels never take this branch, so they end in a flat cap.
			if (((ratio == 1) || (findNextVisibleLayer(i) < 0)) && !isFunnel()) {
				//
				// Last layer: build the sides up to the apex
				//
				DrawLayer.Vector3     top = scene.addVertex(0, height, 0);
				DrawLayer.Edge []    vTopSides = new DrawLayer.Edge[3];
				DrawLayer.Vector3 []    flattenedTop = (isCone()) ? new DrawLayer.Vector3[3] : null;
							
				for (int j = 0; j < segments; ++j) {
					topSides[j] = scene.addEdge(baseVertices[j], top, layer.getBorderColor());
					// Flag bit 1 marks edges and faces that label placement may use; here every
					// apex edge and face carries it.
					topSides[j].flags |= 1;
				}
				for (int j = 0; j < segments; ++j) {
					int k = (j + 1) % segments;
					vTopSides[0] = sides[j];
					vTopSides[1] = topSides[j];
					vTopSides[2] = topSides[k];
					if (null != flattenedTop) {
						flattenedTop[0] = flattedVertices[k];
						flattenedTop[1] = flattedVertices[j];
						// The apex normal is the normalized sum of the two base normals, so each
						// triangle's tip gets its own normal.
						flattenedTop[2] = scene.addNormal(flattenedTop[0].x + flattenedTop[1].x, flattenedTop[0].y + flattenedTop[1].y, flattenedTop[0].z + flattenedTop[1].z).normalize();
					}

					DrawLayer.Drawable     face = null;
					if ((isCone()) && (segments > 2)) {
						face = scene.addSmoothFace(vTopSides, flattenedTop, layer.getLayerColor());
						face.setLighting(ambientLight * 2, diffuseLight * 2.8, specularLight * 2, shininess);
					} else {
						face = scene.addFace(vTopSides, layer.getLayerColor());
						// Flat triangles get the gradient running along their base edge; otherwise
						// they get flat lighting.
						if ((shadingMode != 2) && ((0 != MathUtil.arrayLength(linearGrad)))) {
							face.setGradient(new DrawLayer.GradientFill(sides[j].start, sides[j].end, linearGrad));
						} else {
							face.setLighting(ambientLight * 2, diffuseLight * 2, 0, 0);
                        }
					}
					face.flags |= 1;
								
					// groupId is the index plus 1, so the first layer is group 1.
					face.groupId = i + 1;
					layer.layerItems.add(face);
				}
				break;
			} else {
				//
				// Top is not last
				//
							
				//
				// Draw the top and calculate the side
				//
				double     topY = height * ratio;
				// From here on, ratio is the radius of this layer's top ring.
				ratio = Math.max(topRatio, 1 - ratio * radiusRatio);
				// x is the same radius without the topRatio floor, plus 0.00001 of slack, and is
				// used to detect a layer that crosses the funnel's bend.
				double    x = 1.00001 - topY / height * radiusRatio;
				// The layer is split when its top is past the bend but the previous ring was still
				// wider than the neck. It becomes a tapered band up to the bend at (1 - topRatio)
				// / radiusRatio * height, and a straight band from there to topY.
				if ((x < topRatio) && (lastRatio > topRatio + 0.00001)) {
					//
					// Split layer
					//
					double     eachRatio = 0.5 * Math.abs(layer.layerValue) / realTotal;
					double     yFix = (topY / height - (1 - topRatio) / radiusRatio) - eachRatio;
					boolean    bFixed = yFix < 0;
					yFix = eachRatio - Math.abs(yFix);
					mid.y += bFixed ? yFix : -yFix;
					firstRemainedLayer = i;
					// Lower band: it keeps the layer colour, has group id index + 1, and is
					// flagged only when bFixed is true.
					buildLayerSides
					(
						topRatio, 
						(1 - topRatio) / radiusRatio * height, 
						false, 
						layer, 
						i + 1,
						sides, 
						flattedVertices,  
						baseVertices, 
						topSides, 
						linearGrad, 
						bFixed 
					);
					for (int n = 0; n < sides.length; ++n) {
						// These are the bottom edges of the upper band, shared with the lower
						// band's top. Making them transparent leaves the seam out of the layer's
						// border, as both bands are one layer.
						sides[n].color = Chart.Transparent;
                    }
					// Upper band: drawn at 0.9 brightness with group id index + 10000000, and
					// flagged only when the lower band is not.
					buildLayerSides
					(
						topRatio, 
						topY, 
						true, 
						layer, 
						i + 10000000,
						sides, 
						flattedVertices,  
						baseVertices, 
						topSides, 
						linearGrad, 
						!bFixed 
					);
					// Records the two bands; buildImageMap recognises the split by finding 2 *
					// segments faces in the layer.
					layer.groupCount = 2;
				} else {
					buildLayerSides
					(
						ratio, 
						topY, 
						false, 
						layer, 
						i + 1,
						sides, 
						flattedVertices,  
						baseVertices, 
						topSides, 
						linearGrad, 
						true 
					);
				}
							
				//
				// Save the top transformed ends
				//
				lastRatio = ratio;

							
				//
				// Draw the top before next layer
				//
				int k = findNextVisibleLayer(i);
				// With no later visible layer, the ring is closed by a top cap and building stops.
				// With a zero gap, nothing is added and the next layer builds on the same sides
				// and baseVertices.
				if (k < 0) {
					if (!isAxisAligned()) {
						// Reversed so the cap lists the ring's edges in the opposite order to a
						// base face built on the same ring.
						reverse(sides);
						layer.topShape = scene.addFace(sides, layer.getLayerColor());
						layer.topShape.setLighting(ambientLight * 2, diffuseLight * 2, 0, 0);
					}
					break;
				} else if (layer.getLayerGap() != 0) {
					if (!isAxisAligned()) {
						reverse(sides);
						layer.topShape = scene.addFace(sides, layer.getLayerColor());
						layer.topShape.setLighting(ambientLight * 2 * 1, 0, 0, 0);
					}

					//
					// Start next layer with a gap
					//
					yAccumulate += layer.getLayerGap() * realTotal;
					double     gapNextRatio = yAccumulate / realTotal;
					lastRatio = Math.max(topRatio, 1 - gapNextRatio * radiusRatio);
					for (int j = 0; j < segments; ++j) {
						double     angle = getStartAngle(j, segments);
						baseVertices[j] = scene.addVertex(Math.cos(angle) * lastRatio, height * gapNextRatio, Math.sin(angle) * lastRatio);
					}
					layer = layers[k];
					for (int j = 0; j < segments; ++j) {
						sides[j] = scene.addEdge(baseVertices[j], baseVertices[(j + 1) % segments], layer.getBorderColor());
					}
					if (!isAxisAligned()) {
						layer.bottomShape = scene.addFace(sides, layer.getLayerColor());
						layer.bottomShape.setLighting(ambientLight * 2 * 1, 0, 0, 0);
					}
				}
			}
		}
			
		scene.setBaseNormal(0, -1, 0);
			
		//
		// Set up transformation matrix
		//
		double     Sqrt2 = Math.sqrt(2.0);
		double     y = 1;
		DrawLayer.Transform3D    t = null;
			
		// For 4 sides the corners sit on the unit circle at 45 degrees; scaling x and z by √2
		// moves them to (±1, ±1), so the square's half-width becomes 1.
		if (segments == 4) {
			y = Sqrt2;
        }

		// The two-segment silhouette stands for a tilt of whole sides, so it is not turned.
		t = new DrawLayer.Transform3D().rotateZ(Math.toRadians(-rotationAngle)).
			rotateY(Math.toRadians(-viewAngle1)).rotateX((isCone() || (segments == 2)) ? 0 : Math.toRadians(-tiltAngle1)).scale(y, (pyramidHeight) / (height * radius), y);
			
		scene.setTransform(t);
			
		if (edgeGap > 0) {
			scene.setPerspective(edgeGap + 2);
        }
			
		scene.setViewport(radius, -radius, plotWidth, plotHeight);
			
		//
		// Transform and find the face used for the center labels
		//
		scene.applyTransform();
			
		DrawLayer.Drawable     needLabelArea = null;
		int indexNeedLabel = -1;
			
		// Leaves layer at the first layer whose value is neither 0 nor Chart.NoValue, or at the
		// last layer; only its first segments faces, its lowest band, are searched for the
		// centre-label face.
		for (int i = firstVisibleLayer; i < layers.length; ++i) {
			layer = layers[i];
			if ((layer.layerValue == 0) || (layer.layerValue == Chart.NoValue))
				continue;
			break;
		}

		for (int i = 0, j = Math.min(layer.layerItems.size(), segments); i < j; ++i) {
			DrawLayer.Drawable     area = (DrawLayer.Drawable) layer.layerItems.get(i);
			DrawLayer.Vector3     c = area.getNormal();
			// Among faces whose normal has a positive z, the one with the largest z is taken;
			// adding y * 0.00001 to the candidate breaks ties between equal z.
			if (c.z > 0) {
				double     compX = c.y * 0.00001;
				if ((needLabelArea == null) || (c.z + compX > needLabelArea.getNormal().z)) {
					needLabelArea = area;
					indexNeedLabel = i;
				}
			}
		}

		if (null != needLabelArea) {
			double     x = 0;
			double     y1 = 0;
			double     z = 0;

			// Light and highlight are aimed along the mean of that face's corner normals, or along
			// its face normal when it has none.
			if ((null != needLabelArea.normals) && ((0 != needLabelArea.normals.length))) {
				for (int i = 0; i < needLabelArea.normals.length; ++i) {
					DrawLayer.Vector3     v = needLabelArea.normals[i];
					x += v.x;
					y1 += v.y;
					z += v.z;
				}
				x /= needLabelArea.normals.length;
				y1 /= needLabelArea.normals.length;
				z /= needLabelArea.normals.length;
			} else {
				DrawLayer.Vector3     v = needLabelArea.getNormal();
				x = v.x;
				y1 = v.y;
				z = v.z;
			}
						
			scene.setLightDirection(x, y1, z);
			scene.setHighlightDirection(x, y1, z);
		}
			
		// Its sign picks the order of the layers: bottom to top when z is zero or more, else top
		// to bottom.
		boolean bIsTopShown = viewDirection.z >= 0;
		// A single pass is used for axis-aligned views or when every layer colour is opaque.
		// Otherwise, a pass whose last argument is true runs before the normal pass.
		boolean bFastDrawing = true;
		if (!isAxisAligned()) {
			for (int i = 0; i < layers.length; ++i) {
				if (!drawArea.isOpaque(layers[i].getLayerColor())) {
					bFastDrawing = false;
					break;
				}
			}
		}

		drawArea.beginBatch();

		if (!bFastDrawing) {
			// Before that extra pass, the topmost visible layer's top cap, or else the bottom cap
			// of the layer left by the centre-label search, is set to ambient-only lighting.
			if (!bIsTopShown) {
				for (int i = layers.length - 1; i >= 0; --i) {
					layer = layers[i];
					if (isEmpty(layer))
						continue;
					if (null != layer.topShape) {
						layer.topShape.setLighting(ambientLight * 2 * 1, 0, 0, 0);
                    }
					break;
				}
			} else if ((null != layer) && (null != layer.bottomShape)) {
				layer.bottomShape.setLighting(ambientLight * 2 * 1, 0, 0, 0);
            }

			for (int i = 0; i < layers.length; ++i) {
				int k = (bIsTopShown) ? (i) : (layers.length - i - 1);
				layer = layers[k];
				if (isEmpty(layer))
					continue;
				layer.drawLayer(scene, drawArea, bIsTopShown, true);
			}
		}
		for (int i = 0; i < layers.length; ++i) {
			int k = (bIsTopShown) ? (i) : (layers.length - i - 1);
			layer = layers[k];
			if (isEmpty(layer))
				continue;
			layer.drawLayer(scene, drawArea, bIsTopShown, false);
		}

		drawArea.endBatch();

		//
		// Draw the labels
		//
		double     minX = 1.7E300;
		double     maxX = -1.7E300;
		// minX and maxX are the transformed x range of all layer faces; every join line ends
		// relative to them, so the side labels line up in two columns.
		for (int i = firstVisibleLayer; i < layers.length; ++i) {
			layer = layers[i];
			if (isEmpty(layer))
				continue;
			for (int j = 0; j < layer.layerItems.size(); ++j) {
				DrawLayer.Drawable     area = (DrawLayer.Drawable) layer.layerItems.get(j);
				DrawLayer.Edge []    v = area.edges;
				for (int k = 0; k < v.length; ++k) {
					DrawLayer.Edge    vi = v[k];
					minX = Math.min(minX, Math.min(vi.start.x, vi.end.x));
					maxX = Math.max(maxX, Math.max(vi.start.x, vi.end.x));
				}
			}
		}

		// Each band lists its faces in ring order, so the index modulo segments picks the same
		// side on every layer.
		if (indexNeedLabel != -1) {
			indexNeedLabel = indexNeedLabel % segments;
        }
			
		// Vertical extents of the right labels (topMinY, topMaxY) and left labels (bottomMinY,
		// bottomMaxY) drawn so far, used to push later labels clear of earlier ones.
		int topMinY = 0x3fffffff;
		int topMaxY = -1073741823;
		int bottomMinY = 0x3fffffff;
		int bottomMaxY = -1073741823;
			
		for (int i = firstVisibleLayer; i < layers.length; ++i)
		{
			layer = layers[i];
			if (isEmpty(layer))
				continue;
			drawArea.setPaletteColor(layer.getLayerColor(), Chart.SameAsMainColor);
			//
			// Draw the center label
			//
			if (MathUtil.isInRange(0, indexNeedLabel, layer.layerItems.size() - 1))
			{
				if (hasLabel(layer.centerLabel))
				{
					DrawLayer.Drawable     area = (DrawLayer.Drawable) layer.layerItems.get(indexNeedLabel);
					// In a split layer only one band is flagged; if the chosen face is in the
					// unflagged band, the same side in the second band is used instead.
					if ((area.flags & 1) == 0) {
						if (MathUtil.isInRange(0, indexNeedLabel + segments, layer.layerItems.size() - 1))
						{
							area = (DrawLayer.Drawable) layer.layerItems.get(indexNeedLabel + segments);
						}
					}
					
					if ((area.flags & 1) != 0)
					{
						// For the split layer, the centroid is shifted by mid within the face
						// plane, as getCentroid describes.
						DrawLayer.Vector3     v1 = getCentroid
						(
							area, 
							((firstRemainedLayer == i)) ? mid : null 
						);
						int px = (int)(scene.toScreenX(v1.x));
						int py = (int)(scene.toScreenY(v1.y));
						layer.centerLabel.setOffset(px, py, 5);
						layer.centerLabel.draw(drawArea);
					}
				}
			}

			//
			// Draw the left and right labels
			//
			DrawLayer.Edge    rightLabelVer = null;
			DrawLayer.Edge    leftLabelVer = null;
			double     rightX = -1.7E300;
			double     leftX = 1.7E300;

			// Candidate anchors are flagged edges of flagged faces with a positive normal z, that
			// is, the vertical side edges of labelled bands and the apex edges.
			for (int j = 0; j < layer.layerItems.size(); ++j)
			{
				DrawLayer.Drawable     area = (DrawLayer.Drawable) layer.layerItems.get(j);
				if (((area.flags & 1) == 0) || (area.getNormal().z <= 0))
					continue;
				DrawLayer.Edge []    vs = area.edges;
				for (int edgeIdx = 0; edgeIdx < vs.length; ++edgeIdx)
				{
					DrawLayer.Edge     v = vs[edgeIdx];
					if ((v.flags & 1) == 0)
						continue;
					double     vx = (v.start.x + v.end.x) / 2.0;
					double     vy = (v.start.y + v.end.y) / 2.0;
					// An edge between two front-facing faces is pulled a quarter of its |x| toward
					// the centre, so an outline edge beats an inner edge at the same x; vy * 1e-6
					// breaks any remaining ties.
					double     deltaX = ((v.face1.getNormal().z > 0) && (v.face2.getNormal().z > 0)) ? (-0.25 * Math.abs(vx)) : 0;
					deltaX += vy * 1e-6;
					if (vx - deltaX < leftX) {
						leftX = vx - deltaX;
						leftLabelVer = v;
					}
					if (vx + deltaX > rightX) {
						rightX = vx + deltaX;
						rightLabelVer = v;
					}
				}
			}

			if ((hasLabel(layer.rightLabel)) && (null != rightLabelVer))
			{
				// The anchor is the edge midpoint, moved along the edge by mid for the split
				// layer.
				DrawLayer.Vector3     v1 = getSplitPoint(rightLabelVer, (firstRemainedLayer == i) ? mid : null);

				int px = (int)(scene.toScreenX(v1.x));
				int py = (int)(scene.toScreenY(v1.y));

				//
				// Draw the line of the right label
				//
				int    startX = px + layer.getBorderWidth();
				// Every right join line ends at the same x, joinGap2 past the shape's right edge,
				// and the label starts joinGap3 further out.
				int endX = (int)(scene.toScreenX(maxX)) + layer.getJoinGap2();
						
				layer.rightLabel.setOffset(endX + layer.getJoinGap3(), py, 4);
				int tmpY = layer.rightLabel.getTopY();
				int tmpHeight = layer.rightLabel.getHeight();
						
				int biasY = 0;
				// A label overlapping earlier right labels is shifted up so its bottom row is
				// topMinY when viewDirection.y ≥ 0, or down so its top row is topMaxY otherwise.
				// E.g. earlier top 100 and new rows 90 to 109 give biasY = 100 - 109 = -9.
				if ((viewDirection.y >= 0) && (tmpY + tmpHeight - 1 > topMinY))
				{
					biasY = topMinY - (tmpY + tmpHeight - 1);
				}
				if ((viewDirection.y < 0) && (tmpY < topMaxY))
				{
					biasY = topMaxY - tmpY;
				}

				layer.rightLabel.setOffset(endX + layer.getJoinGap3(), py + biasY, 4);
				tmpY = layer.rightLabel.getTopY();
				tmpHeight = layer.rightLabel.getHeight();
				topMinY = Math.min(topMinY, tmpY);
				topMaxY = Math.max(topMaxY, tmpY + tmpHeight - 1);

				// The join line runs from just outside the border at the anchor to the label's
				// shifted position.
				drawArea.line(startX, py, endX, py + biasY, layer.getJoinLineColor(), layer.getJoinLineWidth());

				//
				// Draw the right label
				//
				layer.rightLabel.draw(drawArea);
			}
					
			if ((hasLabel(layer.leftLabel)) && (null != leftLabelVer))
			{
				DrawLayer.Vector3     v1 = getSplitPoint(leftLabelVer, (firstRemainedLayer == i) ? mid : null);
				int px = (int)(scene.toScreenX(v1.x));
				int py = (int)(scene.toScreenY(v1.y));

				//
				// Draw the line of the left label
				//
				int startX = px - layer.getBorderWidth();
				// Mirror of the right label: the line ends joinGap2 left of minX, and overlaps are
				// checked against bottomMinY and bottomMaxY.
				int endX = (int)(scene.toScreenX(minX)) - layer.getJoinGap2();
				layer.leftLabel.setOffset(endX - layer.getJoinGap3(), py, 6);
				int tmpY = layer.leftLabel.getTopY();
				int tmpHeight = layer.leftLabel.getHeight();
						
				int biasY = 0;
				if ((viewDirection.y >= 0) && (tmpY + tmpHeight - 1 > bottomMinY))
				{
					biasY = bottomMinY - (tmpY + tmpHeight - 1);
				}
				if ((viewDirection.y < 0) && (tmpY < bottomMaxY))
				{
					biasY = bottomMaxY - tmpY;
				}

				layer.leftLabel.setOffset(endX - layer.getJoinGap3(), py + biasY, 6);
				tmpY = layer.leftLabel.getTopY();
				tmpHeight = layer.leftLabel.getHeight();
				bottomMinY = Math.min(bottomMinY, tmpY);
				bottomMaxY = Math.max(bottomMaxY, tmpY + tmpHeight - 1);

				drawArea.line(startX, py, endX, py + biasY, layer.getJoinLineColor(), layer.getJoinLineWidth());

				//
				// Draw the left label
				//
				layer.leftLabel.draw(drawArea);
			}

		}
	}

	private void reverse
	(
		DrawLayer.Edge []    sides1
	)
	{
		// Reverses in place by swapping pairs from both ends toward the middle.
		int last = sides1.length - 1;
		for (int i = 0; i < last; ++i, --last) {
			DrawLayer.Edge     edge = sides1[i];
			sides1[i] = sides1[last];
			sides1[last] = edge;
		}
	}
		
	//
	// Utility to get the start angle of a segment
	//
	private double getStartAngle
	(
		int side, 
		int sides
	)
	{
		// Half a segment is subtracted first: with 2 segments the corners fall at 0 and 180
		// degrees, and with 3 at 30, 150 and 270.
		double     rad = ((double)(side)) - 0.5;
		return 2 * 3.1415926535897931 * (0.25 + rad / ((double)sides));
	}
		
	//
	// Utility to find the next layer that is not empty
	//
	private int findNextVisibleLayer
	(
		int layer
	)
	{
		// Returns the index of the next non-empty layer after the given one, or -1 when there is
		// none.
		for (int i = layer + 1; i < layers.length; ++i)
			if (!isEmpty(layers[i])) {
				return i;
            }
		return -1;
	}
		
	//
	// Utility to check if a label has visible text
	//
	private boolean hasLabel
	(
		LabelBox     t
	)
	{
		// A label counts only if it has text and its font colour is not the Chart.Transparent value.
		return !MathUtil.isNullOrEmpty(t.getText()) &&
			(t.getFontColor() != Chart.Transparent);
	}
		
	//
	// Utility to check if a layer is empty
	//
	private boolean isEmpty
	(
		PyramidLayer     s
	)
	{
		// Chart.NoValue is the no-value marker used across this file, and NaN is treated the same way.
		// Such layers and zero layers take no height, hot spot or label.
		return (s.layerValue == 0) || (s.layerValue == Chart.NoValue) || Double.isNaN(s.layerValue);
	}

	//
	// Determines if the pyramid is actually a funnel
	//
	private boolean isFunnel()
	{
		return (funnelTop > 0) || (funnelBottom > 0);
	}
		
	//
	// Determines if the pyramid is axis-aligned
	//
	private boolean isAxisAligned()
	{
		// An unset view angle never counts as aligned. 360 / getSegments() is integer division, so
		// 7 sides need a tilt that is a multiple of 51. Above 360 sides the divisor is 0, the
		// double remainder is NaN, and the test fails.
		return (viewAngle != Chart.NoValue) && ((viewAngle % 180) == 0) &&
			((isCone()) || ((tiltAngle % (360 / getSegments()) == 0)));
	}
		
	/**
	 * Adds one band of side faces above the current ring. verExlude holds the ring's corners and
	 * sides its edges, and both arrays are changed in place to describe the new ring at height
	 * topY and radius topRatio, which the next band or cap builds on. bLastLayer sets flag 1 on
	 * the band's vertical edges and faces, making them label candidates; bDivideRight darkens the
	 * colour to 90%.
	 */
	private void buildLayerSides
	(
		double     topRatio, 
		double     topY, 
		boolean    bDivideRight,
		PyramidLayer    layer, 
		int layerIndex,
		DrawLayer.Edge []    sides, 
		DrawLayer.Vector3 []    flatttenedVer,
		DrawLayer.Vector3 []    verExlude, 
		DrawLayer.Edge []    topSides, 
		int []    linearGrad, 
		boolean    bLastLayer
	)
	{
		int n = sides.length;
		int lineColor = layer.getBorderColor();
		int c = layer.getLayerColor();
		if (bDivideRight) {
			c = drawArea.adjustBrightness(c, 0.9);
        }

		for (int j = 0; j < n; ++j) {
			double     angle = getStartAngle(j, n);
			DrawLayer.Vector3     tt = scene.addVertex(Math.cos(angle) * topRatio, topY, Math.sin(angle) * topRatio);
			topSides[j] = scene.addEdge(verExlude[j], tt, lineColor);
			if (bLastLayer) {
				topSides[j].flags |= 1;
            }

			verExlude[j] = tt;
		}
					
		DrawLayer.Edge []    vTopSides = new DrawLayer.Edge[4];
		// Corner normals are used only when there is one per segment, as for cones; each quad
		// reuses its two base normals at its top corners.
		DrawLayer.Vector3 []    triangleVertex = ((null == flatttenedVer ? 0 : flatttenedVer.length) == n) ? new DrawLayer.Vector3[4] : null;
					
		for (int j = 0; j < n; ++j)
		{
			int k = (j + 1) % n;
			vTopSides[0] = sides[j];
			vTopSides[1] = topSides[j];
			// sides[j] has already been stored as the quad's bottom edge and is now replaced by
			// the new top edge.
			sides[j] = scene.addEdge(verExlude[j], verExlude[k], lineColor);
			vTopSides[2] = sides[j];
			vTopSides[3] = topSides[k];
			if (null != triangleVertex)
			{
				triangleVertex[0] = flatttenedVer[k];
				triangleVertex[1] = flatttenedVer[j];
				triangleVertex[2] = flatttenedVer[j];
				triangleVertex[3] = flatttenedVer[k];
			}
					
			DrawLayer.Drawable     face = null;
			if ((isCone()) && (n > 2))
			{
				face = scene.addSmoothFace(vTopSides, triangleVertex, c);
				face.setLighting(ambientLight * 2, diffuseLight * 2.8, specularLight * 2, shininess);
			}
			else
			{
				face = scene.addFace(vTopSides, c);
				// Flat faces get lighting in mode 2 or when there is no gradient; otherwise the
				// gradient runs between the band's two bottom corners.
				if ((shadingMode == 2) || (0 == MathUtil.arrayLength(linearGrad)))
				{
					face.setLighting(ambientLight * 2, diffuseLight * 2, 0, 0);
				}
				else
				{
					//
					// gradient
					//
					face.setGradient(new DrawLayer.GradientFill
					(
						topSides[j].start, 
						topSides[k].start, 
						linearGrad
					));
				}
			}

			if (bLastLayer) {
				face.flags |= 1;
            }
					
			face.groupId = layerIndex;
			layer.layerItems.add(face);
		}
	}
		
	private DrawLayer.Vector3 getSplitPoint
	(
		DrawLayer.Edge     side, 
		DrawLayer.Vector3    viewDirection
	)
	{
		// Without a direction, the result is simply the midpoint of the edge.
		DrawLayer.Vector3     start = side.start;
		DrawLayer.Vector3     end = side.end;
		DrawLayer.Vector3     res = new DrawLayer.Vector3((start.x + end.x) / 2, (start.y + end.y) / 2, (start.z + end.z) / 2);
		if (viewDirection == null)
			return res;
		// With a direction d, the point moves along the edge e by t = (d·d) / (d·e), so the move's
		// component along d equals |d|; when |d·e| ≤ 1e-6 it stays at the midpoint. With d = (0,
		// 0.05, 0) and an edge rising 0.4, t = 0.125 and the point rises 0.05.
		double     v = viewDirection.dotComponents(end.x - start.x, end.y - start.y, end.z - start.z);
		if (Math.abs(v) > 0.000001) {
			v = viewDirection.dot(viewDirection) / v;
		} else {
			v = 0;
        }
		res.x += v * (end.x - start.x);
		res.y += v * (end.y - start.y);
		res.z += v * (end.z - start.z);
		return res;
	}
		
	//
	// Utility to get the label position of a layer
	//
	private DrawLayer.Vector3 getCentroid
	(
		DrawLayer.Drawable     layerFace, 
		DrawLayer.Vector3    flatVector
	)
	{
		double     x = 0;
		double     y = 0;
		double     z = 0;

		DrawLayer.Edge []    r = layerFace.edges;
		// Starting from the corner shared by the last and first edges, each step takes the edge's
		// other end, so a closed loop visits every corner once before averaging.
		DrawLayer.Vector3     s = r[0].commonVertex(r[r.length - 1]);
					
		for (int i = 0; i < r.length; ++i)
		{
			DrawLayer.Edge     e = r[i];
			s = (e.start == s) ? (e.end) : (e.start);
			x += s.x;
			y += s.y;
			z += s.z;
		}

		DrawLayer.Vector3     center = new DrawLayer.Vector3
		(
			x / r.length, 
			y / r.length, 
			z / r.length 
		);

		if (flatVector == null) {
			return center;
        }

		//
		// Get centroid through calculation
		//
		DrawLayer.Vector3     quad = layerFace.getNormal();
		// With a direction f, the centre moves within the face plane. When the normal n has unit
		// length, (n × f) × n is the in-plane part of f, and scaling by |f|² / |n × f|² makes the
		// move's component along f equal |f|, as in getSplitPoint. If |n × f|² is tiny, that value
		// itself becomes the factor.
		DrawLayer.Vector3     sideEdge = new DrawLayer.Vector3(quad.x, quad.y, quad.z).cross(flatVector);
		double     v = 0;
		v = sideEdge.dot(sideEdge);
		if (Math.abs(v) > 0.000001) {
			v = flatVector.dot(flatVector) / v;
		}

		DrawLayer.Vector3     vv = sideEdge.cross(quad);
	
		center.x += v * vv.x;
		center.y += v * vv.y;
		center.z += v * vv.z;
		return center;
	}


	//
	// Formats the text for a label field
	//
	String formatLabel
	(
		int layerIndex,
		String formatString,
		int maxLabelLength
	)
	{
		// Walks the template's fields one at a time and replaces each; buildImageMap passes a
		// maxLabelLength of 2 for links and 1 for tool tips.
		DrawContext     result = new DrawContext(formatString, maxLabelLength);
		PyramidLayer        s = layers[layerIndex];
		String format;
		while (null != (format = result.nextName()))
		{
			//
			// Parse the format
			//
			if (format.equals("label") || format.equals("dataSetName"))
			{
				// label and dataSetName give the layer name, and value gives the raw value in the
				// field's format.
				result.replaceCurrent(s.layerName);
			} else if (format.equals("value"))
			{
				result.replaceCurrent(formatter.format(result.getFormat(), s.layerValue));
			} else if (format.equals("percent"))
			{
				String     percentFormat = result.getFormat();
				// percent defaults to format "2" and is value * 100 / total, so 25 of a total of
				// 200 gives 12.5, and a negative value gives a negative percent.
				if (MathUtil.isNullOrEmpty(percentFormat))
					percentFormat = "2";

				result.replaceCurrent(formatter.format(percentFormat, s.layerValue * 100.0 / total));
			} else if (format.equals("index") || format.equals("dataSet"))
			{
				// index and dataSet give the zero-based layer index; any other name goes to
				// expandDefaultToken with -1.
				result.replaceCurrent(formatter.format(result.getFormat(), layerIndex));
			} else
			{
				//
				// Is a generic expression
				//
				expandDefaultToken(result, formatter, -1, layerIndex, format);
			}
		}

		return result.substitute(formatter);
	}


	//
	// Get Image Map Entries
	//
	@Override
	String buildImageMap
	(
		String groupName, 
		String groupID, 
		String toolTip, 
		int offsetX, 
		int offsetY 
	)
	{
		// Produces nothing before drawLayers has built a scene, or when there is no data.
		if ((layers == null) || (layers.length == 0) || (null == scene) ||
			(0 == total))
			return null;

		// A group name of "{disable}" turns image-map output off.
		if ((null != groupName) && groupName.equals("{disable}"))
			return null;

		// Without a groupID, the default query template carries the index, label, value and
		// percent fields.
		String itemHRef = BarShapeUtil.appendQuery(groupName, 
			BarShapeUtil.withDefault(groupID, 
				"index={index}&label={label}&value={value}&percent={percent}"));

		//
		// calculate the first visible layer
		//
		int firstVisibleLayer = 0;
		while ((firstVisibleLayer < layers.length) && (isEmpty(layers[firstVisibleLayer])))
			firstVisibleLayer++;

		// When the top faces out, layers are listed top to bottom, the reverse of the drawing
		// order; otherwise bottom to top.
		boolean bIsTopShown = viewDirection.z >= 0;
		StringBuffer     buffer = new StringBuffer();

		for (int i = 0; i < layers.length; ++i)
		{
			int k = (bIsTopShown) ? (layers.length - i - 1) : (i);
			PyramidLayer s = layers[k];
			if (isEmpty(s))
				continue;
			String href = formatLabel(k, itemHRef, 2);
			String alt = formatLabel(k,  toolTip, 1);

			ArrayList layerItems = s.layerItems;

			//
			// Check the different possible cases of the layer faces
			//
			boolean bNeedDrawBottom = (k == firstVisibleLayer) && (null != s.bottomShape);
			boolean bNeedDrawTop = (null != s.topShape) && (findNextVisibleLayer(k) < 0);
			int sides = getSegments();
			// A split layer holds 2 * segments faces and gets two areas, one per band; the base
			// cap joins the first band and the top cap the second.
			if (layerItems.size() == sides * 2)
			{
				ArrayList     wall = new ArrayList(layerItems.subList(0, sides));
				if (bNeedDrawBottom) {
					wall.add(s.bottomShape);
                }

				appendArea(buffer, wall, offsetX, offsetY, href, alt);

				wall.clear();
				wall.addAll(layerItems.subList(sides, sides + sides));
				if (bNeedDrawTop) {
					wall.add(s.topShape);
                }

				appendArea(buffer, wall, offsetX, offsetY, href, alt);
			}
			else 
			{
				if ((bNeedDrawBottom) || (bNeedDrawTop)) {
					// Cloned before caps are added, so the layer's own item list stays unchanged.
					layerItems = (ArrayList) layerItems.clone();
				}
				if (bNeedDrawBottom) {
					layerItems.add(0, s.bottomShape);
				}
				if (bNeedDrawTop) {
					layerItems.add(s.topShape);
                }

				appendArea(buffer, layerItems, offsetX, offsetY, href, alt);
			}

			// Side labels with text get their own areas carrying the layer's link and tool tip.
			if (hasLabel(s.leftLabel)) 
			{
				BarShapeUtil.appendAreaElement(buffer, s.leftLabel.getCorners(), offsetX, offsetY, href, alt);
			}

			if (hasLabel(s.rightLabel)) 
			{
				BarShapeUtil.appendAreaElement(buffer, s.rightLabel.getCorners(), offsetX, offsetY, href, alt);
			}
		}
		return buffer.toString();
	}

	/**
	 * Turns a set of faces into one polygon area using the scene's outline of them; a null or
	 * empty outline adds nothing.
	 */
	private void appendArea(StringBuffer buffer, ArrayList layerItems, int offsetX, int offsetY, String href, String alt)
	{
		ArrayList     v = scene.getOutline(layerItems);
		if ((null == v) || (v.size() == 0))
			return;

		int []     coor = new int[v.size() * 2];
		for (int i = 0; i < v.size(); ++i)
		{
			//
			// Use the vertex shared with the previous edge of the outline
			//
			DrawLayer.Vector3     start = ((DrawLayer.Edge)(v.get(i))).commonVertex(((DrawLayer.Edge)(v.get((i == 0) ? (v.size() - 1) : (i - 1)))));
			// Each point is the vertex shared with the previous outline edge, rounded to screen
			// pixels; the first point pairs with the last edge.
			coor[i * 2] = (int)(MathUtil.round(scene.toScreenX(start.x)));
			coor[i * 2 + 1] = (int)(MathUtil.round(scene.toScreenY(start.y)));
		}

		BarShapeUtil.appendAreaElement(buffer, coor, offsetX, offsetY, href, alt);
	}
}
