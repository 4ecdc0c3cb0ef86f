package RalriTia;

import java.util.ArrayList;

public class Sector
{
	//
	//The sector's attributes.
	//
	double value = 0;
	double fraction = 0;
	String caption = null;
	double startAngle = 0;
	double endAngle = 0;
	int centerX = 0;
	int centerY = 0;
	//
	//The sector's layout.
	//
	private int radiusX = 0;
	private int radiusY = 0;
	private int innerRadiusX = 0;
	private int innerRadiusY = 0;
	private int depthX = 0;
	private int depthY = 0;
	private double rotation = Math.PI;
	private boolean clipped = false;
	//
	//The sector's exploded position.
	//
	private int explodeDistance = 0;
	//
	//User settings for sector's appearance
	//
	int fillColor = -65528;
	int borderColor = -1;
	int borderWidth = -1;
	int borderStyle = -1;
	//
	//User settings for the label
	//
	BarDataStyle label = new BarDataStyle();
	int labelDistance = -1;
	int labelLayout = -1;
	int joinLineColor = -1;
	int joinLineWidth = -1;
	//
	//Layout results for the label
	//
	int joinEndX = -1;
	int joinEndY = -1;
	//
	//Other properties
	//
	double midAngle = 0;
	int labelShift = 0;
	
	//
	//Creates a new sector whose fill color is offset by the given index
	//
	Sector(int fillColor)
	{
		// The constructor argument is an offset from -65528, so index 0 starts at -65528 and each
		// later sector moves one step along.
		this.fillColor = -65528 + fillColor;
		// A font size of -1 is the unset marker until setLabelStyle gives a real size.
		label.fontSizeX = -1.0;
	}
	
	//
	//Set the offset from the center of the sector. A sector 
	//will naturally be layout to the center of the pie, just like the
	//pieces of a tradition pie. By setting a non-zero offset, 
	//you can set the sector to be "exploded out", just as if it has
	//been moved out of the pie.
	//
	//<distance> is the offset distance in pixels. -1 means a quarter of
	//the horizontal radius.
	//
	public void setExplode(int distance)
	{
		explodeDistance = distance;
	}

	//
	//Set the sector to be exploded out with the default exploded distance.
	//
	public void setExplode()
	{
		setExplode(-1);
	}
	
	//
	//Set the text format for the label.
	//
	//<format> is the format string.
	//
	public void setLabelFormat(String format)
	{
		label.text = format;
	}
	
	//
	//Set the font for the label in this sector.
	//
	//<fontName> is the font name.
	//<fontSize> is the font size.
	//<fontColor> specifies the font color.
	//
	//<*return*> A TextBox object representing the style of the label.
	//
	public TextBox setLabelStyle(String fontName, double fontSize, int fontColor)
	{
		label.fontName = fontName;
		label.fontSizeX = fontSize;
		label.fontColor = fontColor;
		return label;
	}
	
	//
	//Set the font for the label in this sector.
	//See setLabelStyle for a description of the parameters and return
	//value.
	//
	public TextBox setLabelStyle(String fontName, double fontSize)
	{
		return setLabelStyle(fontName, fontSize, Chart.TextColor); 
	}
	
	//
	//Set the font for the label in this sector.
	//See setLabelStyle for a description of the parameters and return
	//value.
	//
	public TextBox setLabelStyle(String fontName)
	{
		return setLabelStyle(fontName, 8, Chart.TextColor); 
	}
	
	//
	//Set the font for the label in this sector.
	//See setLabelStyle for a description of the parameters and return
	//value.
	//
	public TextBox setLabelStyle()
	{
		return setLabelStyle(null, 8, Chart.TextColor); 
	}
	
	//
	//Set the position of the label.
	//
	//<distance> is from the outer circumference of the pie to the end of the
	//label line. A value above 32767 is reduced to its lower 15 bits and
	//switches the label layout to 0.
	//
	//<joinLineColor> is the color of the label line. -1 leaves it unchanged.
	//
	public void setLabelPos(int distance, int joinLineColor)
	{
		labelDistance = distance;
		if (labelDistance > 32767)
		{
			// Only the lower 15 bits are kept. For example, 32768 + 20 becomes 20, and the layout
			// is forced to 0, which later divides the distance by 10.
			labelDistance = labelDistance & 0x7fff;
			labelLayout = 0;
		}
		if (joinLineColor != -1)
			this.joinLineColor = joinLineColor;
	}
	public void setLabelPos(int distance)
	{
		setLabelPos(distance, -1);
	}
	
	//
	//Sets the label layout method.
	//
	//<layout> is the layout method.
	//
	//<variation> is an extra parameter acting as a variant or tuning factor
	//for the specified layout method.
	//
	public void setLabelLayout(int layout, int variation)
	{
		labelLayout = layout;
		// The variation shares the labelDistance field, so calling this overwrites any distance
		// set by setLabelPos, and the reverse.
		labelDistance = variation;
	}
	public void setLabelLayout(int layout)
	{
		setLabelLayout(layout, -1);
	}
	
	//
	//Sets the style of the line joining the label to the the end of the
	//label line.
	//
	//<color> is the color of the join line.
	//
	//<width> is the width of the join line.
	//
	public void setJoinLine(int color, int width)
	{
		joinLineColor = color;
		joinLineWidth = width;
	}
	public void setJoinLine(int color)
	{
		setJoinLine(color, 1);
	}
	
	//
	//Set the colors used by the sector.
	//
	//<fillColor> is the filling color of the sector.
	//
	//<borderColor> is the color of the border.
	//
	//<joinLineColor> is the color of the label line.
	//
	//A value of -1 leaves the corresponding color unchanged.
	//
	public void setColor(int fillColor, int borderColor, int joinLineColor)
	{
		if (fillColor != -1)
			this.fillColor = fillColor;
		if (borderColor != -1)
			this.borderColor = borderColor;
		if (joinLineColor != -1)
			this.joinLineColor = joinLineColor;
	}
	public void setColor(int fillColor, int borderColor)
	{
		setColor(fillColor, borderColor, -1);
	}
	public void setColor(int fillColor)
	{
		setColor(fillColor, -1, -1);
	}

	//
	//Sets the style of the border line.
	//
	//<style> is the line style.
	//
	//<color> is the color of the border.
	//
	//<width> is the width of the border. A width below 1 disables the
	//border color when drawing.
	//
	//A value of -1 leaves the corresponding setting unchanged.
	//
	public void setStyle(int style, int color, int width)
	{
		if (style != -1)
			borderStyle = style;
		if (color != -1)
			borderColor = color;
		if (width != -1)
			borderWidth = width;
	}
	public void setStyle(int style, int color)
	{
		setStyle(style, color, -1);
	}
	public void setStyle(int style)
	{
		setStyle(style, -1, -1);
	}
	
	//
	//Get the coordinates of the sector for creating an image map.
	//
	//<xOffset> and <yOffset> are the x and y coordinate offsets of the PieChart.
	//
	//<returns> The coordinates of the sector, or null if the sector has no value.
	//
	public String getImageCoor(int xOffset, int yOffset)
	{
		// A value of exactly Chart.NoValue marks a sector with no data; it gets no image map area.
		if (Chart.NoValue == value)
			return null;
		return BarShapeUtil.getAreaCoords(BarShapeUtil.sectorPoints(radiusX, radiusY, 0, 0, startAngle,
			endAngle), centerX + xOffset, centerY + yOffset);
	}
	public String getImageCoor()
	{
		return getImageCoor(0, 0);
	}
	
	//
	//Get the coordinates of the label for creating an image map.
	//
	//<xOffset> and <yOffset> are the x and y coordinate offsets of the PieChart.
	//
	//<returns> The coordinates of the label, or null if the sector has no value
	//or the label is not shown.
	//
	public String getLabelCoor(int xOffset, int yOffset)
	{
		if (Chart.NoValue == value)
			return null;
		// No label area is produced when the format is empty or a single space, or when the font
		// color is Chart.Transparent.
		if ((0 == label.text.length()) || (Chart.Transparent == label.fontColor)
			|| (label.text.equals(" ")))
			return null;
		return label.getImageCoor(xOffset, yOffset);
	}
	public String getLabelCoor()
	{
		return getLabelCoor(0, 0);
	}

	//
	//Layout the Sector.
	//
	void layout(int centerX, int centerY, int radiusX, int radiusY, int innerRadiusX,
		int innerRadiusY, double startAngle, double endAngle, int depthX, int depthY,
		double rotation, boolean clipped)
	{
		this.centerX = centerX;
		this.centerY = centerY;
		this.radiusX = radiusX;
		this.radiusY = radiusY;
		this.innerRadiusX = innerRadiusX;
		this.innerRadiusY = innerRadiusY;
		this.depthX = depthX;
		this.depthY = depthY;
		this.rotation = rotation;
		this.startAngle = startAngle;
		this.endAngle = endAngle;
		// midAngle is the angle between startAngle and endAngle; the explode shift and the label
		// placement both use it.
		midAngle = BarShapeUtil.midAngle(startAngle, endAngle);
		this.clipped = clipped;
		
		//
		//Compute the center of the sector's exploded position
		//
		int explodeDist = (explodeDistance == -1) ? radiusX / 4 : explodeDistance;
		if (explodeDist > 0)
		{
			this.centerX += (int)Math.round(explodeDist * Math.sin(midAngle));
			// The vertical shift is scaled by radiusY / radiusX so the sector moves along the
			// ellipse. For example, with a distance of 30 and radii 120 and 60, straight down
			// (midAngle PI) moves the center 15 pixels down. This divides by radiusX, which must
			// be non-zero here.
			this.centerY -= (int)Math.round(explodeDist * Math.cos(midAngle) * radiusY / radiusX);
		}
	}
	
	//
	//Draw the Sector
	//
	void drawSector(DrawArea d, ArrayList pendingShapes)
	{
		if (Chart.NoValue == value)
			return;
		
		boolean transparent = !d.isOpaque(fillColor);
		
		//
		//Add the sector pie wedges
		//
		addSectorLines(pendingShapes);
		// A flat pie with no depth needs only the top face, so the edges are skipped.
		if ((0 == depthX) && (0 == depthY))
			return;
		
		//
		//Add sector edges
		//
		addRadialLine(pendingShapes, rotation, startAngle, transparent);
		// The end edge is tested against the opposite center line, so the start and end radial
		// edges fall on opposite halves when their visibility is decided.
		addRadialLine(pendingShapes, rotation + Math.PI, endAngle, transparent);
		
		addArcEdges(d, pendingShapes, rotation, radiusX, radiusY, transparent);
		
		//
		//For donut shape, also need to add the edges on the inner edge of the sector.
		//
		if ((innerRadiusX > 0) || (innerRadiusY > 0))
			addArcEdges(d, pendingShapes, BarShapeUtil.normalizeAngle(rotation + Math.PI),
				innerRadiusX, innerRadiusY, transparent);
	}
	
	void collectShapes(DrawArea d, ArrayList shapes)
	{
		// A border width below 1 swaps the border color for Chart.SameAsMainColor on every shape this sector
		// emits.
		final int edgeColor = (borderWidth < 1) ? Chart.SameAsMainColor : borderColor;
		final boolean transparent = !d.isOpaque(fillColor);

		//
		//Add the sector pie wedges
		//
		shapes.add(new SectorSegment(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY, 0,
			2 * Math.PI, fillColor, edgeColor, borderWidth, borderStyle, 0, 0));
		if ((0 == depthX) && (0 == depthY))
			return;

		final double side1 = BarShapeUtil.normalizeAngle(rotation - Math.PI / 2);
		final double side2 = BarShapeUtil.normalizeAngle(rotation + Math.PI / 2);
		
		//
		//Add sector edges
		//
		shapes.add(new CylinderShape(centerX, centerY, radiusX, radiusY, side1, side2, depthX,
			depthY, fillColor, edgeColor, borderStyle, edgeAngle(side1, side2)));
			
		// A transparent fill would show the back of the side wall, so the rear side is added only
		// when the fill is opaque.
		if (!transparent)
		{
			//
			//Add another side of the outer circumference only when the sector outer 
			//color is not transparent.
			//
			shapes.add(new CylinderShape(centerX, centerY, radiusX, radiusY, side2, side1, depthX,
				depthY, fillColor, edgeColor, borderStyle, oppositeAngle()));				
		}
		
		//
		//For donut shape, also need to add the edges on the inner edge of the sector.
		//
		if ((innerRadiusX > 0) || (innerRadiusY > 0))
		{
			//
			//Add the inner circumference.
			//
			shapes.add(new CylinderShape(centerX, centerY, innerRadiusX, innerRadiusY, side2, side1, depthX,
				depthY, fillColor, edgeColor, borderStyle, edgeAngle(side1, side2)));
			
			if (!transparent)
			{
				//
				//Add another side of the inner circumference only when the sector inner 
				//color is not transparent.
				//
				shapes.add(new CylinderShape(centerX, centerY, innerRadiusX, innerRadiusY, side1, side2, depthX,
					depthY, fillColor, edgeColor, borderStyle, oppositeAngle()));				
			}
		}
	}

	private void addSectorLines(ArrayList pendingShapes)
	{
		final int edgeColor = (borderWidth < 1) ? Chart.SameAsMainColor : borderColor;
		double rotation1 = BarShapeUtil.normalizeAngle(Math.PI + rotation);
		// The sector is split only when clipping is on and both the rotation and its opposite lie
		// inside the sector. One piece is tagged 2 and the other 1, and an unsplit sector is
		// tagged 0.
		if (clipped && BarShapeUtil.isCloserAngle(startAngle, rotation1, endAngle) && BarShapeUtil.isCloserAngle(startAngle, rotation, endAngle))
		{
			double rotation2 = rotation;
			// Swap so that rotation2 is the first of the two angles reached going from startAngle.
			if (!BarShapeUtil.isCloserAngle(startAngle, rotation2, rotation1))
			{
				double temp = rotation1;
				rotation1 = rotation2;
				rotation2 = temp;								
			}
			
			//
			//Split the sector at the vertical axis lying between the two rotation angles
			//
			double rotation3 = 0.5 * Math.PI;
			// The split is made at PI/2 when it lies between the two rotation angles, otherwise at
			// 3*PI/2.
			if (!BarShapeUtil.isCloserAngle(rotation2, rotation3, rotation1))
				rotation3 = Math.PI * 1.5;
			
			pendingShapes.add(new SectorSegment(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY, startAngle,
				rotation3, fillColor, edgeColor, borderWidth, borderStyle, edgeAngle(startAngle, rotation3), 2));
			pendingShapes.add(new SectorSegment(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY, rotation3, endAngle,
				fillColor, edgeColor, borderWidth, borderStyle, edgeAngle(rotation3, endAngle), 1));
		}
		else
		{
			pendingShapes.add(new SectorSegment(centerX, centerY, radiusX, radiusY, innerRadiusX, innerRadiusY, startAngle,
				endAngle, fillColor, edgeColor, borderWidth, borderStyle, edgeAngle(startAngle, endAngle), 0));
		}		
	}
	
	private void addRadialLine(ArrayList pendingShapes, double centerLine, double edge, boolean transparent)
	{
		final int edgeColor = (borderWidth < 1) ? Chart.SameAsMainColor : borderColor;
		// An edge less than PI past the center line faces the front.
		if (BarShapeUtil.normalizeAngle(edge - centerLine) < Math.PI)
		{
			//
			//The edge is on the front of the 3D sector. The edge is clearly
			//visible even if the sector's color is transparent.
			//
			double sinRadian = Math.sin(edge);
			double cosRadian = Math.cos(edge);
			pendingShapes.add(new SectorSideFace(centerX + innerRadiusX * sinRadian, centerY - innerRadiusY * cosRadian,
				centerX + radiusX * sinRadian, centerY - radiusY * cosRadian, depthX, depthY, fillColor,
				edgeColor, relativeAngle(edge)));
		}
		else if (!transparent)
		{
			//
			//The edge is on the rear of the 3D sector. As the sector's color is not
			//transparent, the depth of the sector is visible. So the edge should be 
			//drawn.
			//
			double sinRadian = Math.sin(edge);
			double cosRadian = Math.cos(edge);
			pendingShapes.add(new SectorSideFace(centerX + innerRadiusX * sinRadian, centerY - innerRadiusY * cosRadian,
				centerX + radiusX * sinRadian, centerY - radiusY * cosRadian, depthX, depthY, fillColor,
				edgeColor, oppositeAngle()));
		}		
	}
	
	private void addArcEdges(DrawArea d, ArrayList pendingShapes, double centerLine, int edgeRadiusX, int edgeRadiusY, boolean transparent)
	{
		final int edgeColor = (borderWidth < 1) ? Chart.SameAsMainColor : borderColor;
		// The sector is front-facing when its mid angle is less than PI past centerLine - PI/2.
		// Parts beyond the front half are cut off and emitted as rear pieces only when the fill is
		// opaque.
		if (BarShapeUtil.normalizeAngle(BarShapeUtil.midAngle(startAngle, endAngle) - BarShapeUtil.normalizeAngle(centerLine - Math.PI / 2)) < Math.PI)
		{
			//
			//The middle of the sector is on the front side; the parts beyond the
			//front side are on the rear.
			//
			double edge1 = startAngle;
			double edge2 = endAngle;
			if (BarShapeUtil.normalizeAngle(BarShapeUtil.normalizeAngle(centerLine + Math.PI / 2)
				- startAngle) > Math.PI)
			{
				//
				//The starting edge is on the rear of the sector. It is only added
				//if the sector's color is not transparent.
				//				
				edge1 = BarShapeUtil.normalizeAngle(centerLine - Math.PI / 2);
				if (!transparent)
					pendingShapes.add(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, startAngle, 
						edge1, depthX, depthY, fillColor, edgeColor, borderStyle, oppositeAngle()));
			}
			if (BarShapeUtil.normalizeAngle(endAngle - BarShapeUtil.normalizeAngle(centerLine -
				Math.PI / 2)) > Math.PI)
			{
				//
				//The terminating edge is on the rear of the sector. It is only added
				//if the sector's color is not transparent.
				//								
				edge2 = BarShapeUtil.normalizeAngle(centerLine + Math.PI / 2);
				if (!transparent)
					pendingShapes.add(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, edge2,
						endAngle, depthX, depthY, fillColor, edgeColor, borderStyle, oppositeAngle()));
			}
			
			//
			//The edge sector is on the front side of the pie, so the edge is clearly
			//visible.
			//						
			pendingShapes.add(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, edge1, edge2,
				depthX, depthY, fillColor, edgeColor, borderStyle, edgeAngle(edge1, edge2)));
		}
		else
		{
			//
			//The middle of the sector is on the rear side.
			//
			double edge1 = startAngle;
			double edge2 = endAngle;
			// Only an edge strictly inside the front half gives a front piece: an empty arc would
			// draw as a full turn.
			if (BarShapeUtil.normalizeAngle(startAngle - BarShapeUtil.normalizeAngle(centerLine + Math.PI / 2))
				> Math.PI)
			{
				//
				//The starting edge is on the front of the sector. The edge is clearly visible.
				//								
				edge1 = centerLine + Math.PI / 2;
				pendingShapes.add(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, startAngle,
					edge1, depthX, depthY, fillColor, edgeColor, borderStyle, edgeAngle(startAngle, edge1)));
			}
			if (BarShapeUtil.normalizeAngle(BarShapeUtil.normalizeAngle(centerLine - Math.PI / 2) - endAngle) > Math.PI)
			{
				//
				//The terminating edge is on the front of the sector. The edge is clearly 
				//visible.
				//								
				edge2 = centerLine - Math.PI / 2;
				pendingShapes.add(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, edge2, endAngle,
					depthX, depthY, fillColor, edgeColor, borderStyle, edgeAngle(edge2, endAngle)));
			}
			
			if (!transparent)
				pendingShapes.add(new CylinderShape(centerX, centerY, edgeRadiusX, edgeRadiusY, edge1, edge2,
					depthX, depthY, fillColor, edgeColor, borderStyle, oppositeAngle()));
		}		
	}
	
	//
	//Draw the Sector's label
	//
	void drawLabel(DrawArea d)
	{
		if (Chart.NoValue == value)
			return;
		if ((0 == label.text.length()) || (Chart.Transparent == label.fontColor)
			|| (label.text.equals(" ")))
			return;
		
		//
		//We need to layout the label now as we need the box size for doing a better
		//layout of the label connector line.
		//
		double sinRadian = Math.sin(midAngle);
		double cosRadian = Math.cos(midAngle);
		int textCenterX = centerX;
		int textCenterY = centerY;
		// The depth offset is added only for labels on the top half, and only when a label line is
		// in use, i.e. labelDistance >= 0.
		if (BarShapeUtil.normalizeAngle(midAngle - BarShapeUtil.normalizeAngle(rotation
			- Math.PI / 2)) < Math.PI)
		{
			//
			//The label is on the top of the pie. Need to add the depth portion to
			//it.
			//
			if (labelDistance >= 0)
			{
				textCenterX += depthX;
				textCenterY -= depthY;
			}
		}
		
		// With layout 0 the stored distance is ten times the pixel gap, e.g. 200 gives 20 pixels.
		// Other layouts use the distance as is.
		int d2 = (labelLayout == 0) ? (labelDistance / 10) :
			labelDistance;
		
		label.leftX = textCenterX + (int)Math.round((radiusX + d2) * sinRadian);
		// The radial gap is scaled by radiusY / radiusX to follow the ellipse. This relies on
		// integer division, so radiusX must not be zero.
		label.topY = textCenterY - (int)Math.round((radiusY + d2 * radiusY / radiusX) * cosRadian);
		label.fixedSize = true;

		// A negative labelDistance means no label line is drawn and the label uses alignment 5.
		if (labelDistance < 0)
		{
			//
			//If labelDistance is set to negative, no label line will be drawn, and the
			//label will always align to the center.
			//
			label.alignment = 5;
		}
		else
		{
			//
			//Compute the end point of the label line on the sector's border
			//
			joinEndX = textCenterX + (int)Math.round(radiusX * sinRadian);
			joinEndY = textCenterY - (int)Math.round(radiusY * cosRadian);
			
			//
			//Compute a good alignment for the label
			//
			if (labelLayout == 0)
			{
				//
				//Align the label by the side of the pie it is on.
				//
				label.alignment = (midAngle > Math.PI) ? 6 : 4;
			}
			else
			{
				//
				//The label is drawn around the pie circumference
				//
				if (midAngle < Math.PI / 4)
				{
					//
					//Label is on the top of the pie
					//
					
					label.alignment = 1;
				}
				else if ((midAngle >= Math.PI / 4) && (midAngle <= Math.PI * 3 / 4))
				{
					//
					//Label is on the right of the pie
					//
					label.alignment = 4;
				}
				else if ((midAngle > Math.PI * 3 / 4) && (midAngle <= Math.PI))
				{
					//
					//Label is on the bottom of the pie
					//
					label.alignment = 7;
				}
				else if ((midAngle > Math.PI) && (midAngle < 5 * Math.PI / 4))
				{
					//
					//Label is on the bottom of the pie
					//
					label.alignment = 9;
				}
				else if ((midAngle >= 5 * Math.PI / 4) && (midAngle <= 7 * Math.PI / 4))
				{
					//
					//Label is on the left of the pie
					//
					label.alignment = 6;
				}
				else
				{
					//
					//Label is on the top of the pie
					//
					label.alignment = 3;
				}
			}
		}
		
		label.computeLayout(d);
	}
	
	//
	//Draws the line joining the label to the sector
	//
	void drawLabelLine(DrawArea d)
	{
		if (Chart.NoValue == value)
			return;
		if ((0 == label.text.length()) || (Chart.Transparent == label.fontColor)
			|| (label.text.equals(" ")))
			return;
		
		d.setPaletteColor(fillColor, Chart.SameAsMainColor);
		
		//
		//The sector's label is bound to its attach point
		//
		if ((labelDistance >= 0) && (Chart.Transparent != joinLineColor))
		{
			//
			//Need to draw the join line
			//
			int labelAttachX = label.leftX + DrawArea.getAlignOffsetX(label.width,
				label.alignment);
			int labelAttachY = label.topY + DrawArea.getAlignOffsetY(label.height,
				label.alignment);
			
			if (labelLayout == 1)
			{
				//
				//Just need a straight line from the attach point to the end of
				//the label line.
				//
				d.line(labelAttachX, labelAttachY, joinEndX, joinEndY, joinLineColor, joinLineWidth);
			}
			else
			{
				//
				//The label is drawn around the pie circumference
				//
				double sinRadian = Math.sin(midAngle);
				double cosRadian = Math.cos(midAngle);
				
				int textCenterX = centerX;
				int textCenterY = centerY;
				if (BarShapeUtil.normalizeAngle(midAngle - BarShapeUtil.normalizeAngle(rotation
					- Math.PI / 2)) < Math.PI)
				{
					//
					//The label is on the top of the pie. Need to add the depth
					//portion to it.
					//
					textCenterX += depthX;
					textCenterY -= depthY;
				}

				// This always divides by 10 here, matching drawLabel only when the layout is 0.
				// For other non-1 layouts the two computations disagree.
				int d2 = labelDistance / 10;
				int x2 = textCenterX + (int)Math.round((radiusX + d2) * sinRadian);
				int y2 = textCenterY - (int)Math.round((radiusY + d2 * radiusY / radiusX) * cosRadian);
				// The line steps toward the pie by d2 from the attach point: rightward for labels
				// on the left half, leftward for the right half.
				int x3 = labelAttachX + ((midAngle > Math.PI) ? d2 : -d2);
				int y3 = labelAttachY;

				if ((midAngle > Math.PI) && (x3 > x2))
				{
					//
					//Need to change x3 to make it a nice escalating leader line
					//
					x3 = Math.max(labelAttachX, x2);
				}
				else if ((midAngle <= Math.PI) && (x3 < x2))
				{
					//
					//Need to change x3 to make it a nice escalating leader line
					//
					x3 = Math.min(labelAttachX, x2);
				}
				
				int verticalDist = Math.abs(y3 - y2);
				// If the vertical gap is within a quarter of the label height, the rest of the
				// line is flattened to horizontal.
				if (verticalDist <= label.height / 4)
				{
					//
					//Avoid having the join line too narrow if the label is close to the
					//horizontal level to the end of the label line. Just make the rest
					//of the line horizontal.
					//
					y3 = y2;
					verticalDist = 0;
					labelAttachY = y2;
				}
				
				int x1 = x2;
				int y1 = y2;
				// The horizontal run is limited to the vertical distance, so the bend before the
				// final segment is roughly at 45 degrees.
				if ((midAngle > Math.PI) && (x2 - x3 > verticalDist))
				{
					//
					//The horizontal part of the line is too long. Try to make
					//a shorter line.
					//
					x1 = x3 + verticalDist;
					y1 = y2;
				}
				else if ((midAngle <= Math.PI) && (x3 - x2 > verticalDist))
				{
					//
					//The horizontal part of the line is too long. Try to make
					//a shorter line.
					//
					x1 = x3 - verticalDist;
					y1 = y2;
				}
				
				//
				//Draw the escalating leader lines
				//
				d.line(joinEndX, joinEndY, x2, y2, joinLineColor,
					joinLineWidth);
				// Zero-length segments are skipped.
				if (x1 != x2)
					d.line(x2, y2, x1, y1, joinLineColor, joinLineWidth);
				if (x1 != x3)
					d.line(x1, y1, x3, y3, joinLineColor, joinLineWidth);
				if (x3 != labelAttachX)
					d.line(x3, y3, labelAttachX, labelAttachY, joinLineColor, joinLineWidth);
			}
		}
		// The label is drawn after its join line, so the text sits on top of the line.
		label.draw(d);
	}
	
	private double relativeAngle(double radian)
	{
		// The result is the unsigned angular distance to the rotation, folded into the range 0 to
		// PI. This is used as a depth key for ordering shapes.
		double dist = BarShapeUtil.normalizeAngle(rotation - radian);
		if (dist > Math.PI)
			dist = Math.PI * 2 - dist;
		return dist;
	}
	
	private double edgeAngle(double startAngle, double endAngle)
	{
		double angle = BarShapeUtil.normalizeAngle(rotation + Math.PI);
		// When clipping, the opposite of the rotation counts only if it lies strictly inside the
		// span, more than 1E-4 from either end. Otherwise the closest point to the rotation is
		// used.
		if (clipped && BarShapeUtil.isCloserAngle(startAngle, angle, endAngle) 
			&& (Math.abs(startAngle - angle) > 1E-4) && (Math.abs(angle - endAngle) > 1E-4))
			return relativeAngle(angle);
		else if (BarShapeUtil.isCloserAngle(startAngle, rotation, endAngle))
			return relativeAngle(rotation);
		else
			return Math.min(relativeAngle(startAngle), relativeAngle(endAngle));
	}
	
	/**
	 * This is the farthest depth value, used for rear-facing pieces.
	 */
	private double oppositeAngle()
	{
		return relativeAngle(rotation + Math.PI);
	}
}
