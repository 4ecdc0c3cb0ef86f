package RalriTia;

//
//The base class to represent data for a line to be plotted.
//

public abstract class LineObj
{
	// Whether the value last returned by getValue() uses the alternate color
	boolean useAltColor;
	abstract double getValue(double index);

	static void drawLine(Layer.Renderer p, LineObj dataSet, int color, int lineWidth,
		int startX, int startY, int len, int stopX)
	{
		drawLine(p, dataSet, color, color, lineWidth, startX, startY, len,
			stopX);
	}

	//
	//Draws a line in the line graph with given start and end points. This
	//handles the line in runs so as to handle color changes within the line.
	//A run is a contiguous line run that is drawn with the same color.
	//

	private static void drawLine(Layer.Renderer p, LineObj dataSet, int normalColor,
		int altColor, int lineWidth, int startX, int startY, int len, int stopX)
	{
		// A negative width, or both colors Chart.Transparent, draws nothing.
		if ((lineWidth < 0) || ((normalColor == Chart.Transparent) && (altColor ==
			Chart.Transparent)))
			return;

		// The clip is restored at the end, so no return may come between here and there.
		int[] savedClip = p.setClipRect(startX, startY, len, stopX);

		double[] xLeft = new double [len];
		double[] yLeft = new double [len];

		int runLen = 0;
		int lastColor = Chart.Transparent;
		p.beginLineDrawing();
		for(int i = 0; i < len - 1; ++i) {
			double leftPt = dataSet.getValue(i);
			boolean leftPtAltColor = dataSet.useAltColor;
			double rightPt = dataSet.getValue(i + 1);

			int actualColor = leftPtAltColor ? altColor : normalColor;

			// Chart.NoValue marks a missing value, so segments touching it are skipped.
			if ((leftPt == Chart.NoValue) || (rightPt == Chart.NoValue) || (actualColor == Chart.Transparent))
				continue;

			// Segments lying wholly beyond 1 or stopX - 1 on the same side are skipped.
			if ((leftPt < 1) && (rightPt < 1))
				continue;

			if ((leftPt > stopX - 1) && (rightPt > stopX - 1))
				continue;

			if (runLen > 0) {
				// A run is flushed on a color change or a gap. p.beginLineDrawing() is called again
				// only for a gap.
				if ((actualColor != lastColor) || (xLeft[runLen - 1] != i + startX)) {
					drawSegments(p, xLeft, yLeft, runLen, lastColor, lineWidth);
					if (xLeft[runLen - 1] != i + startX)
						p.beginLineDrawing();
					runLen = 0;
				}
			}

			if (runLen == 0) {
				xLeft[0] = i + startX;
				yLeft[0] = leftPt + startY;
				runLen = 1;
				lastColor = actualColor;
			}

			// A run gains one point per index, so it never exceeds len points.
			xLeft[runLen] = i + startX + 1;
			yLeft[runLen] = rightPt + startY;
			++runLen;
		}

		if (runLen > 0)
			drawSegments(p, xLeft, yLeft, runLen, lastColor, lineWidth);

		p.restoreClipRect(savedClip);
	}

	//
	//Draw a series of line segments represented by (xLeft, yLeft) points.
	//

	private static void drawSegments(Layer.Renderer p, double[] xLeft, double[] yLeft,
		int len, int lineColor, int lineWidth)
	{
		// Get the number of points to draw, using a tolerance of 0.3
		len = BarShapeUtil.simplifyPath(xLeft, yLeft, 0, len - 1, 0.3);

		// Draw the path as individual line segments
		for(int i = 1; i < len; ++i) {
			p.drawLine(xLeft[i - 1], yLeft[i - 1], xLeft[i], yLeft[i], lineColor, lineWidth);
		}
	}

	//
	//Fills between two lines over len pixels from (startX, startY), clipped to
	//height; the colors are used whichever line is on top.
	//

	static void fillBetween(Layer.Renderer p, LineObj dataSet1, LineObj dataSet2, int color1,
		int altColor1, int startX, int startY, int len, int height)
	{
		fillBetween(p, dataSet1, dataSet2, color1, altColor1, color1, altColor1,
			startX, startY, len, height);
	}

	static void fillBetween(Layer.Renderer p, LineObj dataSet1, LineObj dataSet2, int
		color1, int altColor1, int color2, int altColor2, int startX, int startY,
		int len, int height)
	{
		p.fillBetween(dataSet1, dataSet2, color1, altColor1, color2, altColor2, startX,
			startY, len, height);
	}
}
