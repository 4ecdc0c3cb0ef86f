package RalriTia;

//
// A LabelBox that needs to calculate truncateWidth during getTruncateWidth. It is used for
// angled axis labels.
//
class AngledBoxWidth extends LabelBox
{
    int horizontalWidth; // The available width for horizontal labels
    int verticalWidth; // The available width for vertical labels
 
    //constructor
    AngledBoxWidth() { super(null); }

    /**
     * -2147483647 marks an unset width; a set truncateWidth is used only when positive.
     */
    @Override
    //
    // Get a truncateWidth. If a truncateWidth has been set, the truncateWidth is returned. if a 
    // givenWidth has been set, the givenWidth is returned. Otherwise, the horizontalWidth or 
    // verticalWidth is returned, depending on whether labels are horizontal or vertical, with
    // a tolerance of 15 degrees.
    //
    int getTruncateWidth() {
        // If a truncation width is specified, then use it
        if ((truncateWidth != -2147483647) && (truncateWidth > 0))
            return truncateWidth;

        // If a given width is specified, then use it
        if (givenWidth != -2147483647)
            return givenWidth;

        //
        // The max width depends on whether the labels are horizontal or vertical. We have a 
        // tolerance of about 15 degrees. Text between will have no width restrictions.
        //
        double angle = MathUtil.positiveMod(getFontAngle(), 180.0);
        // The angle is reduced mod 180, so 170 and -10 degrees count as horizontal. Angles such as
        // 30 degrees fall outside both bands and get the default.
        if ((angle <= 15) || (angle >= 165)) {
            if (horizontalWidth > 0)
                return horizontalWidth;
        } else if ((angle >= 75) && (angle <= 105)) {
            // A band whose width is not positive also falls through to the default.
            if (verticalWidth > 0)
                return verticalWidth;
        }

        // default value for no limit
        return defaults().getTruncateWidth();
    }
};
