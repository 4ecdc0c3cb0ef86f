package RalriTia;

import java.util.Collections;

/**
 * <p>Represents a pie or donut chart, optionally drawn in 3D, with exploded sectors and
 * sector labels.</p>
*/
public class PieChart extends BaseChart
{
    /**
     * <p>Compute the fraction of the total absolute value taken by each sector.</p>
     */
    private void computeSectorFractions()
    {
        // With no data set, fractions are left untouched and later layout and drawing return
        // early.
        if (sectors == null)
            return;

        //compute the sum of all sectors
        double totalValue = 0;

        // Chart.NoValue marks a missing value; it is left out of the total, and negative values count by
        // their magnitude.
        for (int i = 0; i < sectors.length; ++i)
            if (sectors[i].value != Chart.NoValue) totalValue += Math.abs(sectors[i].value);

        //convert data values to fractions
        for (int i = 0; i < sectors.length; ++i)
        {
            // A zero total would divide by zero, so each sector gets 1/n instead; for 4 sectors
            // each is 0.25, including sectors marked missing.
            if (0 == totalValue)
                sectors[i].fraction = 1.0 / sectors.length; //all values are zero, so every sector gets an equal share
            else if (sectors[i].value != Chart.NoValue)
                sectors[i].fraction = Math.abs(sectors[i].value) / totalValue;
            else
                sectors[i].fraction = 0;
        }
    }

    /**
     * <p>Compute the geometry of the sectors.</p>
     *
     * @param warpAngle start angle in radians; a negative value lays out the sectors in the
     * opposite direction.
     */
    private void drawSectors(double warpAngle)
    {
        //
        // 3D depth, 3D angle and ellipsoidal factor
        //
        double angle3DRad;
        int width;
        int height;
        int labelWidth;
        int labelHeight;
        // In fixed-rotation mode the ellipse stays circular and the 3D angle only sets the depth
        // direction; otherwise the depth points straight down and the ellipse is flattened by
        // cos(angle).
        if (isRotationFixed)
        {
            angle3DRad = Math.toRadians(angle3D);
            width = outerRadius;
            height = outerRadius;

            labelWidth = innerRadius;
            labelHeight = innerRadius;
        }
        else
        {
            angle3DRad = Math.PI;
            // Example: at angle3D 45 and outer radius 100, ratio is about 0.707, giving a height
            // of 70.
            double ratio = Math.abs(Math.cos(Math.toRadians(angle3D)));
            width = outerRadius;
            height = (int)(outerRadius * ratio);

            labelWidth = innerRadius;
            labelHeight = (int)(innerRadius * ratio);
        }

        double sinA = Math.sin(angle3DRad);
        double cosA = Math.cos(angle3DRad);

        // The depth is split into x and y parts along the 3D direction; with angle PI, sin is near
        // zero and cos is -1, so the depth falls fully along y.
        int xDepth = (int)Math.round(depth3D * sinA);
        int yDepth = (int)Math.round(depth3D * cosA);

        //
        // Start angle
        //
        double startAngle = 0;
        // A negative start angle encodes counter-clockwise drawing; the sign is kept here and the
        // magnitude is used as the offset.
        boolean clockWise = warpAngle >= 0;
        warpAngle = Math.abs(warpAngle);

        //
        // Compute each sector
        //
        if (sectors != null)
        {
            for(int i = 0 ; i < sectors.length; ++i)
            {
                // The sector span is clamped to just under a full turn and at least 1E-9 radians,
                // so a single 100% sector still has distinct start and end angles.
                double endAngle = startAngle + MathUtil.clamp(1E-9, 2 * Math.PI * sectors[i].fraction,
                    6.283185306179586);

                //
                // Position the sector
                //
                int xShift = 0;
                int yShift = 0;
                // Sectors past the end of explodeOffsets are not shifted along the 3D direction.
                if ((explodeOffsets != null) && (i < explodeOffsets.length))
                {
                    xShift = (int)Math.round(explodeOffsets[i] * sinA);
                    yShift = (int)Math.round(explodeOffsets[i] * cosA);
                }

                // Counter-clockwise sectors are placed by negating and swapping their start and
                // end angles, so each sector's start angle stays below its end angle.
                if (clockWise)
                    sectors[i].layout(centerX - xShift, centerY + yShift, width,
                        height, labelWidth, labelHeight, BarShapeUtil.normalizeAngle(startAngle + warpAngle),
                        BarShapeUtil.normalizeAngle(endAngle + warpAngle), xDepth + xShift, yDepth + yShift,
                        angle3DRad, ((explodeOffsets != null) && (explodeOffsets.length > 0)) );
                else
                    sectors[i].layout(centerX - xShift, centerY + yShift, width,
                        height, labelWidth, labelHeight, BarShapeUtil.normalizeAngle(-endAngle - warpAngle),
                        BarShapeUtil.normalizeAngle(-startAngle - warpAngle), xDepth + xShift, yDepth + yShift,
                        angle3DRad, ((explodeOffsets != null) && (explodeOffsets.length > 0)) );

                startAngle = endAngle;
            }

            //
            // apply explode group
            //
            if ((explodeGroups != null) && (sectors.length > 0))
            {
                for (int g = 0; g < explodeGroups.size(); ++g)
                {
                    ExplodeGroup entry = (ExplodeGroup)explodeGroups.get(g);

                    // -1 means the default distance of a quarter of the outer radius, e.g. 25 for
                    // radius 100; groups whose distance is zero or negative are skipped.
                    int offset = entry.distance;
                    if (offset == -1)
                        offset = outerRadius / 4;
                    if (offset <= 0)
                        continue;

                    // Scales vertical offsets to match the flattened ellipse; outerRadius is at
                    // least 1 after setDonutSize, so the zero check is only a guard.
                    double yRatio = (outerRadius == 0) ? 1 : (double)height / (double)(outerRadius);
                    // A group of (-1, -1) explodes every sector one by one, each along its own mid
                    // angle.
                    if ((entry.startSector == -1) && (entry.endSector == -1))
                    {
                        for (int s = 0; s < sectors.length; ++s)
                            offsetSectorGroup(s, s, offset, yRatio);
                    }
                    else
                    {
                        offsetSectorGroup(entry.startSector, entry.endSector, offset, yRatio);
                    }
                }
            }
        }
    }

    /**
     * <p>Offset a group of sectors.</p>
     *
     * @param startSector Start sector number of sector group.
     * @param endSector End sector number of sector group.
     * @param offset Offset of group from centre of pie.
     * @param yRatio Vertical scaling of the offset.
     */
    private void offsetSectorGroup(int startSector, int endSector, int offset, double yRatio)
    {
        // Sector numbers out of range are clamped to the first or last sector instead of being
        // rejected.
        startSector = MathUtil.clamp(0, startSector, sectors.length - 1);
        endSector = MathUtil.clamp(0, endSector, sectors.length - 1);

        //
        // No offset is needed to be applied if the group covers the whole pie
        //
        if (((startSector == 0) && (endSector == sectors.length - 1)) || (startSector - endSector == 1))
            return;

        //
        // Compute midpoint of the sector group
        //
        double midAngle = 0;
        // For counter-clockwise pies the angles run the other way, so the end sector gives the
        // group's first edge.
        if (startAngle < 0)
            midAngle = BarShapeUtil.midAngle(sectors[endSector].startAngle, sectors[startSector].endAngle);
        else
            midAngle = BarShapeUtil.midAngle(sectors[startSector].startAngle, sectors[endSector].endAngle);

        int xShift = (int)Math.round(offset * Math.sin(midAngle));
        int yShift = (int)MathUtil.round(offset * Math.cos(midAngle) * yRatio);

        // A group whose end comes before its start wraps through the last sector; for 5 sectors,
        // group (3, 1) covers sectors 3, 4, 0 and 1.
        if (endSector < startSector)
            endSector += sectors.length;

        for (int x = startSector; x <= endSector; ++x)
        {
            sectors[x % sectors.length].centerX += xShift;
            sectors[x % sectors.length].centerY -= yShift;
        }
    }

    /**
     * <p>Format the label for a sector.</p>
     *
     * @param i the index of the sector
     * @param formatStr Format specification.
     * @param mode formatting mode
     * @return the formatted label.
     */
    String formatLabel(int i, String formatStr, int mode)
    {
        DrawContext context = new DrawContext(formatStr, mode);
        Sector s = sectors[i];
        String token;
        while (null != (token = context.nextName()))
        {
            // The aliases label/dataSetName and sector/dataSet give the same value; names not
            // matched here go to the shared base formatter.
            if (token.equals("label") || token.equals("dataSetName"))
                context.replaceCurrent(s.caption);
            else if (token.equals("value"))
                context.replaceCurrent(formatter.format(context.getFormat(), s.value));
            else if (token.equals("percent"))
            {
                String formatSpec = context.getFormat();
                // The percent defaults to 2 decimal places when no format is given; the fraction
                // is scaled by 100 first.
                if (MathUtil.isNullOrEmpty(formatSpec))
                    formatSpec = "2";
                context.replaceCurrent(formatter.format(formatSpec, s.fraction * 100));
            }
            else if (token.equals("sector") || token.equals("dataSet"))
                context.replaceCurrent(formatter.format(context.getFormat(), i));
            else
                expandDefaultToken(context, formatter, -1, i, token);
        }

        return context.substitute(formatter);
    }


    //
    // Sector data
    //
    private Sector[] sectors = null;
    /**
     * Groups are added in call order and all are applied, so shifts from groups that overlap add
     * up.
     */
    private java.util.ArrayList explodeGroups = new java.util.ArrayList();

    //
    // Center and radius of the sector
    //
    private int centerX;
    private int centerY;
    private int outerRadius;
    private int innerRadius;

    //
    // Start angle of sector
    //
    private double startAngle;

    //
    // 3D angle and 3D depth
    //
    private double angle3D;
    private double depth3D;

    //
    // Per-sector 3D offsets and 3D rotation fixed ellipse mode
    //
    private double[] explodeOffsets = null;
    private boolean isRotationFixed;

    //
    // Style of the sector labels
    //
    private BarDataStyle labelStyle = new BarDataStyle();

    //
    // Placement of the sector labels
    //
    private int labelPos;
    private int labelPosMode;
    private int labelLayoutMin;
    private int labelLayoutMax;

    //
    // Join line color
    //
    private int labelLineColor;
    private int labelLineWidth;

    //
    // Default border color
    //
    private int sectorLineColor;
    private int sectorLineWidth;
    private int sectorStyle;


    /**
     * <p>Create a Pie Chart.</p>
     *
     * @param width
     *    Width of the chart image in pixels
     * @param height
     *    Height of the chart image in pixels
     * @param bgColor
     *    Background color of the chart
     * @param edgeColor
     *    Border edge color of the chart
     * @param rs
     *    Border style passed to setBackground
     */
    public PieChart(int width, int height, int bgColor, int edgeColor, int rs)
    {
        // Defaults are set before setSize, so set3D(0) here reads the chart height before it has
        // been set; a depth of 0 does not use it.
        setPieSize(150, 100, 70);
        set3D(0);
        startAngle = 0;

        labelPos = -1;
        labelPosMode = 1;
        labelLayoutMin = -1;
        labelLayoutMax = -1;

        // -1 values here mean "not chosen yet"; d() replaces them with defaults that depend on
        // labelPosMode.
        labelStyle.bgColor = -1;

        labelLineColor = -1;
        labelLineWidth = 1;

        sectorLineColor = Chart.SameAsMainColor;
        sectorLineWidth = 1;
        sectorStyle = 0;

        setSize(width, height);
        setBackground(bgColor, edgeColor, rs);
    }

    /**
     * <p>Create a Pie Chart.</p>
     *
     * @param width
     *    Width of the chart image in pixels
     * @param height
     *    Height of the chart image in pixels
     * @param bgColor
     *    Background color of the chart
     * @param edgeColor
     *    Border edge color of the chart
     */
    public PieChart(int width, int height, int bgColor, int edgeColor)
    { this(width, height, bgColor, edgeColor, 0); }

    /**
     * <p>Create a Pie Chart.</p>
     *
     * @param width
     *    Width of the chart image in pixels
     * @param height
     *    Height of the chart image in pixels
     * @param bgColor
     *    Background color of the chart
     */
    public PieChart(int width, int height, int bgColor)
    { this(width, height, bgColor, Chart.Transparent, 0); }

    /**
     * <p>Create a Pie Chart.</p>
     *
     * @param width
     *    Width of the chart image in pixels
     * @param height
     *    Height of the chart image in pixels
     */
    public PieChart(int width, int height)
    { this(width, height, 0xffff0000, Chart.Transparent, 0); }

    //
    // size
    //

    /**
     * <p>Set the center and radii of the donut. The larger radius is used as the outer radius.</p>
     *
     * @param centerX
     *    X coordinate of the center of the pie/donut
     * @param centerY
     *    Y coordinate of the center of the pie/donut
     * @param radiusX
     *    Outer radius of the pie/donut
     * @param innerRadius
     *    Inner radius of the donut. Set to 0 for pie charts.
     */
    public void setDonutSize(int centerX, int centerY, int radiusX, int innerRadius)
    {
        // Radii given in the wrong order are swapped; the outer radius is kept at least 1 so later
        // divisions by it are safe.
        if (innerRadius > radiusX)
        {
            int t = radiusX;
            radiusX = innerRadius;
            innerRadius = t;
        }

        this.centerX = centerX;
        this.centerY = centerY;
        this.outerRadius = Math.max(1, radiusX);
        this.innerRadius = Math.max(0, innerRadius);
    }

    /**
     * <p>Set the center and radius of the pie.</p>
     *
     * @param centerX X coordinate of the center of the pie
     * @param centerY Y coordinate of the center of the pie
     * @param radiusX radius of the pie
     */
    public void setPieSize(int centerX, int centerY, int radiusX)
    { setDonutSize(centerX, centerY, radiusX, 0); }

    //
    // 3D
    //

    /**
     * <p>Set the 3D depth of the pie/donut.</p>
     *
     * <p>If the 3D depth is -1, it is derived from the chart height. If the angle is -1, it is
     * 0 for a zero depth and 45 otherwise.</p>
     *
     * @param depth
     *    3D depth in pixels
     * @param angle
     *    Rotation angle
     * @param isRotationFixed
     *    whether the ellipse shape is kept independent of the angle
     */
    public void set3D(int depth, double angle, boolean isRotationFixed)
    {
        this.depth3D = depth;
        this.angle3D = angle;
        this.isRotationFixed = isRotationFixed;

        // An automatic depth is 1/20 of the chart height, at least 1; for a height of 300 that
        // gives 15.
        if (depth3D == -1)
            depth3D = Math.max(getHeight() / 20, 1);

        if (angle3D == -1)
        {
            // Tests the original argument rather than the automatic depth, so set3D() with depth
            // -1 gets an angle of 45.
            if (depth == 0)
                angle3D = 0;
            else
                angle3D = 45;
        }
    }

    /**
     * <p>Set the 3D depth of the pie/donut.</p>
     *
     * @param depth
     *    3D depth in pixels
     * @param angle
     *    Rotation angle
     */
    public void set3D(int depth, double angle)
    { set3D(depth, angle, false); }

    /**
     * <p>Set the 3D depth of the pie/donut.</p>
     *
     * @param depth
     *    3D depth in pixels
     */
    public void set3D(int depth)
    { set3D(depth, -1, false); }

    /**
     * <p>Set the 3D depth of the pie/donut to the automatic depth.</p>
     */
    public void set3D()
    { set3D(-1, -1, false); }

    /**
     * <p>Set a separate offset along the 3D direction for each sector.</p>
     *
     * @param explodeOffsets an array of offsets, one for each sector. Sectors beyond the end
     * of the array get no offset.
     * @param angle rotation angle; -1 means 45
     * @param isRotationFixed whether the ellipse shape is kept independent of the angle
     */
    public void set3D(double[] explodeOffsets, double angle, boolean isRotationFixed)
    {
        if (explodeOffsets == null || explodeOffsets.length == 0)
            this.explodeOffsets = null;
        else
        {
            // Copies the array so later changes to the caller's array do not affect the chart.
            this.explodeOffsets = new double[explodeOffsets.length];
            for (int i = 0; i < explodeOffsets.length; ++i)
                this.explodeOffsets[i] = explodeOffsets[i];
        }
        this.angle3D = (angle == -1) ? 45 : angle;
        this.isRotationFixed = isRotationFixed;
    }

    /**
     * <p>Set a separate offset along the 3D direction for each sector.</p>
     *
     * @param explodeOffsets an array of offsets, one for each sector.
     * @param angle rotation angle
     */
    public void set3D(double[] explodeOffsets, double angle)
    { set3D(explodeOffsets, angle, false); }

    /**
     * <p>Set a separate offset along the 3D direction for each sector.</p>
     *
     * @param explodeOffsets an array of offsets, one for each sector.
     */
    public void set3D(double[] explodeOffsets)
    { set3D(explodeOffsets, 45, false); }

    public void set3D2(double[] explodeOffsets, double angle, boolean isRotationFixed)
    { set3D(explodeOffsets, angle, isRotationFixed); }

    public void set3D2(double[] explodeOffsets, double angle)
    { set3D(explodeOffsets, angle); }

    public void set3D2(double[] explodeOffsets)
    { set3D(explodeOffsets); }

    /**
     * <p>Set the start angle of the first sector in degrees.</p>
     *
     * @param angle
     *    the angle of the first sector
     * @param clockwise
     *    the drawing direction of the pie
     */
    public void setStartAngle(double angle, boolean clockwise)
    {
        // Normalises to the range [0, 360); counter-clockwise is stored as a value in [-360, 0),
        // and that sign is read later as the drawing direction.
        angle %= 360;
        if (angle < 0)
            angle += 360;

        if (!clockwise)
            angle -= 360;

        startAngle = angle;
    }

    /**
     * <p>Set the start angle of the first sector in degrees, drawing clockwise.</p>
     *
     * @param angle
     *    the angle of the first sector
     */
    public void setStartAngle(double angle)
    { setStartAngle(angle, true); }

    //
    // explodes
    //

    /**
     * <p>Explode a sector from the pie.</p>
     *
     * @param sectorNo
     *    the sector to be exploded. -1 means all sectors.
     * @param distance
     *    the explosion distance. -1 means 1/4 of the pie radius.
     */
    public void setExplode(int sectorNo, int distance)
    { setExplodeGroup(sectorNo, sectorNo, distance); }

    /**
     * <p>Explode a sector from the pie by 1/4 of the pie radius.</p>
     *
     * @param sectorNo
     *    the sector to be exploded. -1 means all sectors.
     */
    public void setExplode(int sectorNo)
    { setExplode(sectorNo, -1); }

    /**
     * <p>Explode all sectors from the pie by 1/4 of the pie radius.</p>
     */
    public void setExplode()
    { setExplode(-1, -1); }

    /**
     * <p>Explode a group of sectors from the pie as one piece.</p>
     *
     * @param startSector
     *    the first sector of the group
     * @param endSector
     *    the last sector of the group
     * @param distance
     *    the explosion distance. -1 means 1/4 of the pie radius.
     */
    public void setExplodeGroup(int startSector, int endSector, int distance)
    { explodeGroups.add(new ExplodeGroup(startSector, endSector, distance)); }

    /**
     * <p>Explode a group of sectors from the pie as one piece by 1/4 of the pie radius.</p>
     *
     * @param startSector
     *    the first sector of the group
     * @param endSector
     *    the last sector of the group
     */
    public void setExplodeGroup(int startSector, int endSector)
    { setExplodeGroup(startSector, endSector, -1); }

    //
    // labels
    //

    /**
     * <p>Set the label format used for the sector labels.</p>
     *
     * <p>If no format is set, a format showing the label and the percentage is used.</p>
     *
     * @param formatStr
     *    the label format
     */
    public void setLabelFormat(String formatStr)
    { labelStyle.text = formatStr; }

    /**
     * <p>Set the font, font size and color of the sector labels.</p>
     *
     * @return TextBox object used to display the sector labels
     */
    public TextBox setLabelStyle(String font, double fontWidth, int fontColor)
    {
        labelStyle.fontName = font;
        labelStyle.fontSizeX = fontWidth;
        labelStyle.fontColor = fontColor;
        return labelStyle;
    }

    /**
     * <p>Set the font and font size of the sector labels.</p>
     *
     * @return TextBox object used to display the sector labels
     */
    public TextBox setLabelStyle(String font, double fontWidth)
    { return setLabelStyle(font, fontWidth, Chart.TextColor); }

    /**
     * <p>Set the font of the sector labels.</p>
     *
     * @return TextBox object used to display the sector labels
     */
    public TextBox setLabelStyle(String font)
    { return setLabelStyle(font, 8, Chart.TextColor); }

    /**
     * <p>Reset the style of the sector labels to the defaults.</p>
     *
     * @return TextBox object used to display the sector labels
     */
    public TextBox setLabelStyle()
    { return setLabelStyle(null, 8, Chart.TextColor); }

    /**
     * <p>Set the position of the sector labels.</p>
     *
     * <p>A distance above 0x7fff selects layout mode 0 and uses the lower 15 bits as the
     * distance; otherwise layout mode 1 is used.</p>
     *
     * @param distance
     *    the distance of the labels from the pie
     * @param lineColor
     *    the color of the join line
     */
    public void setLabelPos(int distance, int lineColor)
    {
        // Values above 0x7fff use the high bits as a flag: layout mode 0 is chosen and only the
        // low 15 bits are kept as the distance.
        if (distance <= 0x7fff)
        {
            labelPos = distance;
            labelPosMode = 1;
        }
        else
        {
            labelPos = distance & 0x7fff;
            labelPosMode = 0;
        }
        labelLineColor = lineColor;
    }

    /**
     * <p>Set the position of the sector labels.</p>
     *
     * @param distance
     *    the distance of the labels from the pie
     */
    public void setLabelPos(int distance)
    { setLabelPos(distance, -1); }

    /**
     * <p>Set the layout method of the sector labels.</p>
     *
     * @param posMode
     *    the mode of label layout
     * @param posX
     *    the distance of the labels from the pie
     * @param posY
     *    the lower limit of the label positions in layout mode 0; -1 means 0
     * @param width
     *    the upper limit of the label positions in layout mode 0; -1 means the chart height
     */
    public void setLabelLayout(int posMode, int posX, int posY, int width)
    {
        labelPosMode = posMode;
        labelPos = posX;

        labelLayoutMin = posY;
        labelLayoutMax = width;
    }

    /**
     * <p>Set the layout method of the sector labels.</p>
     *
     * @param posMode
     *    the mode of label layout
     * @param posX
     *    the distance of the labels from the pie
     * @param posY
     *    the lower limit of the label positions in layout mode 0
     */
    public void setLabelLayout(int posMode, int posX, int posY)
    { setLabelLayout(posMode, posX, posY, -1); }

    /**
     * <p>Set the layout method of the sector labels.</p>
     *
     * @param posMode
     *    the mode of label layout
     * @param posX
     *    the distance of the labels from the pie
     */
    public void setLabelLayout(int posMode, int posX)
    { setLabelLayout(posMode, posX, -1, -1); }

    /**
     * <p>Set the layout method of the sector labels.</p>
     *
     * @param posMode
     *    the mode of label layout
     */
    public void setLabelLayout(int posMode)
    { setLabelLayout(posMode, -1, -1, -1); }

    /**
     * <p>Set the color and width of the line joining the sectors and the labels.</p>
     *
     * @param joinLineColor the color of the join line.
     * @param joinLineWidth the width of the join line.
     */
    public void setJoinLine(int joinLineColor, int joinLineWidth)
    {
        labelLineColor = joinLineColor;
        labelLineWidth = joinLineWidth;
    }

    /**
     * <p>Set the color of the line joining the sectors and the labels, with a width of 1.</p>
     *
     * @param joinLineColor the color of the join line.
     */
    public void setJoinLine(int joinLineColor)
    { setJoinLine(joinLineColor, 1); }

    //
    // sector style
    //

    public void setLineColor(int sectorLineColor, int labelLineColor)
    {
        if (sectorLineColor != -1)
            this.sectorLineColor = sectorLineColor;
        if (labelLineColor != -1)
            this.labelLineColor = labelLineColor;
    }

    public void setLineColor(int sectorLineColor)
    { this.setLineColor(sectorLineColor, -1); }

    /**
     * <p>Set the style, border color and border width of the sectors. Arguments of -1 are
     * ignored.</p>
     */
    public void setSectorStyle(int shape, int sectorLineColor, int sectorLineWidth)
    {
        if (shape != -1)
            sectorStyle = shape;

        if (sectorLineColor != -1)
            this.sectorLineColor = sectorLineColor;

        if (sectorLineWidth != -1)
            this.sectorLineWidth = sectorLineWidth;
    }

    /**
     * <p>Set the style and border color of the sectors. Arguments of -1 are ignored.</p>
     */
    public void setSectorStyle(int shape, int sectorLineColor)
    { setSectorStyle(shape, sectorLineColor, -1); }

    /**
     * <p>Set the style of the sectors. An argument of -1 is ignored.</p>
     */
    public void setSectorStyle(int shape)
    { setSectorStyle(shape, -1, -1); }

    //
    // data
    //

    /**
     * <p>Sets the data and labels of the pie chart</p>
     *
     * @param data
     *    the data set of values used to draw the pie (or donut) chart
     * @param labels
     *    the labels for the sectors
     */
    public void setData(double[] data, String[] labels)
    {
        // Earlier sectors are always dropped, so empty or null data leaves the chart with no
        // sectors.
        sectors = null;
        if ((data == null) || (data.length == 0))
            return;

        sectors = new Sector[data.length];
        for (int i = 0; i < data.length; ++i)
        {
            sectors[i] = new Sector(i);
            // Values the helper maps to Chart.NoValue become missing sectors: they get no share of the
            // pie and no label.
            sectors[i].value = MathUtil.fixNoValue(data[i], Chart.NoValue);

            if ((labels != null) && (i < labels.length))
                sectors[i].caption = labels[i];
        }
    }

    /**
     * <p>Sets the data of the pie chart</p>
     *
     * @param data
     *    the data set of values used to draw the pie (or donut) chart
     */
    public void setData(double[] data)
    { setData(data, null); }

    /**
     * <p>Same as getSector.</p>
     *
     * @param sectorNo the sector number.
     * @return the sector, or null if there is no such sector.
     */
    public Sector sector(int sectorNo)
    { return getSector(sectorNo); }

    /**
     * <p>Get the sector with the given number.</p>
     *
     * @param sectorNo the sector number.
     * @return the sector, or null if there is no such sector.
     */
    public Sector getSector(int sectorNo)
    {
        // A negative sectorNo passes this check and indexes the array directly.
        return ((sectors != null) && (sectors.length > sectorNo)) ?
            sectors[sectorNo] : null;
    }


    //
    // ImageMap handler
    //
    @Override
    String buildImageMap(String hrefFormat, String hotSpotTitleFormat,
		                      String tooltipFormat, int offsetX, int offsetY)
    {
        if ((sectors == null) || (sectors.length == 0))
            return null;

        if ((hrefFormat != null) && hrefFormat.equals("{disable}"))
            return null;

        // A null href format falls back to the title format, and if that is also null, to a query
        // string listing sector, label, value and percent.
        hrefFormat = BarShapeUtil.appendQuery(hrefFormat, BarShapeUtil.withDefault(
            hotSpotTitleFormat, "sector={sector}&label={label}&value={value}&percent={percent}"));

        StringBuffer imageMap = new StringBuffer();
        for (int i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[i];
            String s1 = s.getImageCoor(offsetX, offsetY);
            if (s1 != null)
            {
                String s2 = formatLabel(i, hrefFormat, 2);
                String s3 = formatLabel(i, tooltipFormat, 1);
                BarShapeUtil.appendAreaTag(imageMap, s1, s2, s3);

                // The label's own area, if it has one, gets the same link and tooltip as its
                // sector.
                String s4 = s.getLabelCoor(offsetX, offsetY);
                if (s4 != null)
                    BarShapeUtil.appendAreaTag(imageMap, s4, s2, s3);
            }
        }

        return imageMap.toString();
    }

    //
    // Register the sectors that have a value and a label
    //
    @Override
    void updateLegendIcons()
    {
        // Fractions are computed here, before the legend check, so they are set even when there is
        // no legend.
        computeSectorFractions();
        if (getLegend() == null)
            return;

        if (sectors != null)
        {
            for(int i = 0 ; i < sectors.length; ++i)
            {
                Sector s = sectors[i];
                if ((s.value == Chart.NoValue) || MathUtil.isNullOrEmpty(s.caption))
                    continue;

                // Legend keys are spaced 10000 apart in sector order, so keys added elsewhere can
                // fall between sectors.
                getLegend().addLayerKey(10000 * (i + 1), new PieChartTextFormatter(this, i), s.fillColor);
            }
        }
    }

    //
    // Layout the sectors and their labels
    //
    @Override
    void updateLayout()
    {
        if (sectors == null)
            return;

        //
        // Default label text
        //
        if ((labelStyle.text == null) || (labelStyle.text.length() == 0))
            labelStyle.text = (labelPosMode == 1) ? "&label&\n&percent&%" : "{label} ({percent}%)";

        //
        // Default label offset
        //
        if (labelPos == -1)
            labelPos = (int)((labelPosMode == 1) ? (outerRadius / 10) : (outerRadius * 0.35));

        //
        // Default label line color
        //
        if (labelLineColor == -1)
            labelLineColor = (labelPosMode == 1) ? Chart.Transparent : 0xffff0001;

        if (labelStyle.bgColor == -1)
            labelStyle.bgColor = (labelPosMode == 1) ? Chart.Transparent : Chart.SameAsMainColor;

        //
        // Compute the sectors
        //
        drawSectors(Math.toRadians(startAngle));

        //
        // Set up the sector labels
        //
        for (int i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[i];
            if (s.value == Chart.NoValue)
                continue;

            //
            // Fill in the sector defaults
            //
            drawArea.setPaletteColor(s.fillColor, Chart.SameAsMainColor);
            if (s.joinLineColor == -1)
                s.joinLineColor = labelLineColor;

            if (s.joinLineWidth == -1)
                s.joinLineWidth = labelLineWidth;

            if (s.borderColor == -1)
                s.borderColor = sectorLineColor;

            if (s.borderWidth == -1)
                s.borderWidth = sectorLineWidth;

            if (s.borderStyle == -1)
                s.borderStyle = sectorStyle;

            if (s.labelDistance == -1)
                s.labelDistance = labelPos;

            if (s.labelLayout == -1)
                s.labelLayout = labelPosMode;

            // A negative font size marks a sector style that was never set; the chart-wide style
            // is copied in but the sector's own label text is kept.
            if (s.label.fontSizeX < 0)
            {
                String oldlabel = s.label.text;
                s.label = (BarDataStyle)labelStyle.clone();
                s.label.text = oldlabel;
            }

            if (MathUtil.isNullOrEmpty(s.label.text))
                s.label.text = labelStyle.text;

            //
            // format the label
            //
            s.label.text = formatLabel(i, s.label.text, 4);

            //
            // Layout the sector Label
            //
            s.drawLabel(drawArea);
        }

        if (labelLayoutMin == -1)
            labelLayoutMin = 0;
        if (labelLayoutMax == -1)
            labelLayoutMax = getHeight();

        //
        // Find the first sector whose mid angle is not above PI
        //
        int rightSector;
        // Finds where the right half of the pie begins in sector order, counting angles of PI and
        // below as the right side.
        if (sectors[0].midAngle <= Math.PI)
        {
            // Every sector with mid angle at or below PI wraps this loop to -1, so the start
            // becomes sector 0.
            for (rightSector = sectors.length - 1; (rightSector >= 0) &&
                (sectors[rightSector].midAngle <= Math.PI); --rightSector)
                ;

            rightSector = (rightSector + 1) % sectors.length;
        }
        else
        {
            for (rightSector = 1; (rightSector < sectors.length) &&
                (sectors[rightSector].midAngle > Math.PI); ++rightSector)
                ;
        }

        //
        // Obtain the right side list of sectors to be laid out
        //
        java.util.ArrayList sectorToLayout = new java.util.ArrayList();
        int i;
        for (i = 0; i < sectors.length; ++i)
        {
            Sector s = sectors[(rightSector + i) % sectors.length];
            if (s.midAngle > Math.PI)
                break;

            // Only sectors with a value, layout mode 0 and a join line (joinEndX set) join overlap
            // resolution.
            if ((s.value != Chart.NoValue) && (s.labelLayout == 0) &&
                (s.joinEndX >= 0))
            {
                // Right-side labels start past the outer radius plus the sector's label distance;
                // left-side labels also subtract the label width.
                s.label.leftX = centerX + outerRadius + s.labelDistance;
                sectorToLayout.add(s);
            }
        }

        //
        // Layout the sectors
        //
        if (startAngle < 0)
            Collections.reverse(sectorToLayout);

        resolveLabelOverlaps(sectorToLayout);

        //
        // Obtain the left side list of sectors to lay out
        //
        sectorToLayout.clear();
        // Continues from where the right-side loop stopped, so each sector is looked at only once
        // across both sides.
        for (; i < sectors.length; ++i)
        {
            Sector s = sectors[(rightSector + i) % sectors.length];
            if ((s.value != Chart.NoValue) && (s.labelLayout == 0) &&
                (s.joinEndX >= 0))
            {
                s.label.leftX = centerX - outerRadius - s.labelDistance - s.label.width;
                sectorToLayout.add(s);
            }
        }

        //
        // Layout the sectors
        //
        if (startAngle >= 0)
            Collections.reverse(sectorToLayout);

        resolveLabelOverlaps(sectorToLayout);
    }

    /**
     * <p>Draw the sectors and their labels.</p>
     */
    @Override
    void drawLayers()
    {
        if (sectors == null)
            return;

        java.util.ArrayList layers = new java.util.ArrayList(sectors.length * 5);

        int activeSectors = 0;
        for (int i = 0; i < sectors.length; ++i)
            activeSectors += (sectors[i].value == Chart.NoValue) ? 0 : 1;

        // A pie with a single non-missing value is drawn as a whole using a separate drawing path.
        if (activeSectors == 1)
        {
            for (int n = 0; n < sectors.length; ++n)
                if (sectors[n].value != Chart.NoValue)
                    sectors[n].collectShapes(drawArea, layers);
        }
        else
        {
            for (int n = 0; n < sectors.length; ++n)
                sectors[n].drawSector(drawArea, layers);
        }

        // Layers are sorted and then drawn from last to first, so the order of the sort decides
        // which 3D faces appear in front.
        Collections.sort(layers);
        for (int n = layers.size() - 1; n >= 0; --n)
            ((Shape)layers.get(n)).draw(drawArea);

        // Labels are drawn after every sector so no sector covers them.
        for (int n = 0; n < sectors.length; ++n)
            sectors[n].drawLabelLine(drawArea);
    }

    /**
     * <p>Move one label up, moving the labels before it as needed.</p>
     * @return Amount moved
     */
    private int moveLabelUp(java.util.ArrayList sectorToLayout, int startSect, int removeSpace,
        int duplicatedSpace, int max)
    {
        //
        // Reduce amount to remove if it results in more than half duplicated space
        //
        BarDataStyle s = ((Sector)sectorToLayout.get(startSect)).label;
        int gap = duplicatedSpace + ((Sector)sectorToLayout.get(startSect)).labelShift + 1;
        // Caps the upward move at about half of the gap plus the request; the rest is moved to the
        // downward share, which may not exceed max.
        int removeSpaceLimit = (gap + removeSpace) / 2;
        if (removeSpace > removeSpaceLimit)
        {
            int diff = removeSpace - removeSpaceLimit;
            duplicatedSpace += diff;
            removeSpace = removeSpaceLimit;

            //
            // entire duplicated space may not exceed max
            //
            if (duplicatedSpace > max)
            {
                removeSpace += duplicatedSpace - max;
                duplicatedSpace = max;
            }
        }

        //
        // The room available above the label limits the movement
        //
        int maxRemove = s.topY - labelLayoutMin;
        // The label can rise only into the space above it; if that is too small, the labels above
        // are pushed up first, recursively.
        if (startSect > 0)
        {
            BarDataStyle preS = ((Sector)sectorToLayout.get(startSect - 1)).label;
            maxRemove = s.topY - preS.topY - preS.height;
            if (maxRemove < removeSpace)
                maxRemove += moveLabelUp(sectorToLayout, startSect - 1, removeSpace - maxRemove,
                    duplicatedSpace, max);
        }

        removeSpace = (maxRemove > removeSpace) ? removeSpace : maxRemove;

        //
        // Move the label up by the removeSpace
        //
        if (removeSpace <= 0)
            return 0;

        s.topY -= removeSpace;
        ((Sector)sectorToLayout.get(startSect)).labelShift -= removeSpace;
        return removeSpace;
    }

    /**
     * <p>Resolves overlapping labels.</p>
     *
     * @param sectorToLayout List of sectors to be laid out (joined sectors only)
     */
    private void resolveLabelOverlaps(java.util.ArrayList sectorToLayout)
    {
        int delta = 0;
        for (int s = 0; s < sectorToLayout.size(); ++s)
        {
            BarDataStyle label = ((Sector)sectorToLayout.get(s)).label;

            if (s == 0)
            {
                //
                // first label: keep it within the layout limits
                //
                if (label.topY < labelLayoutMin)
                    delta = labelLayoutMin - label.topY;
                else if ((label.topY + label.height) > labelLayoutMax)
                    delta = Math.max(labelLayoutMax - label.topY - label.height, labelLayoutMin - label.topY);
                else
                    delta = 0;
            }
            else
            {
                //
                // other
                //
                BarDataStyle preS = ((Sector)sectorToLayout.get(s - 1)).label;
                delta = preS.topY + preS.height - label.topY;

                // Example: an overlap of 10 moves this label down by 5 and asks the earlier labels
                // to move up by 5, with any shortfall moved down instead.
                if (delta > 0)
                {
                    //
                    // Previous label overlapping with this label. Half of the overlap is resolved
                    // by moving this label down and the rest by moving the previous labels up.
                    //
                    int duplicatedSpace = delta / 2;

                    //
                    // Limit down movement.
                    //
                    if (label.topY + label.height + duplicatedSpace > labelLayoutMax)
                        duplicatedSpace = labelLayoutMax - label.topY - label.height;

                    //
                    // Move the previous label up
                    //
                    delta -= moveLabelUp(sectorToLayout, s - 1, delta - duplicatedSpace, duplicatedSpace,
                        labelLayoutMax - label.topY - label.height);
                }
                else
                {
                    //
                    // Limit down movement. Add any excess up movement to remove again.
                    //
                    if (label.topY + label.height > labelLayoutMax)
                    {
                        // Here duplicatedSpace is negative and is the amount by which this label
                        // must move up to stay inside the lower limit.
                        int duplicatedSpace = labelLayoutMax - label.topY - label.height;
                        if (delta > duplicatedSpace)
                            delta -= moveLabelUp(sectorToLayout, s - 1, delta - duplicatedSpace,
                                duplicatedSpace, duplicatedSpace);
                        else
                            delta = duplicatedSpace;
                    }
                    else
                        delta = 0;
                }
            }

            //
            // Move the label down (or up, if delta is negative)
            //
            label.topY += delta;
            ((Sector)sectorToLayout.get(s)).labelShift += delta;
        }
    }
}
