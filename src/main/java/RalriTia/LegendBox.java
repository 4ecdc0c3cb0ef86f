package RalriTia;

import java.util.ArrayList;
import java.util.Collections;

/**
 *A legend box.
 */
public class LegendBox extends BarDataStyle
{
	// Keys that are sorted, laid out and drawn
	private ArrayList keys;
	// Entries without text or with position Integer.MAX_VALUE; only measured
	private ArrayList unplacedKeys;
	// Key icon width, -1 for automatic
	int keyWidth;
	// Key icon height, -1 for automatic
	int keyHeight;
	// Gap between the key icon and the key text, -1 for automatic
	int keyTextGap;
	// Horizontal spacing between keys, -1 for automatic
	private int keySpacingX;
	// Vertical spacing between keys, -1 for automatic
	private int keySpacingY;
	// Number of columns
	private int columnCount;
	// Whether the keys are shown in reverse order
	private boolean reversed;
	// Whether keys are drawn as lines instead of rectangles
	private boolean lineStyleKey;
	// Border color of the key rectangles
	int keyBorderColor;
	// Border width of the key rectangles
	int keyBorderWidth;
	// Whether the layout has already been done
	private boolean layoutDone;
	// Whether the keys are laid out in columns (setCols)
	private boolean columnMode;

	/**
	 *The constructor.
	 */
	public LegendBox()
	{
		keys = new ArrayList();
		unplacedKeys = new ArrayList();
		keyWidth = -1;
		keyHeight = -1;
		keyTextGap = -1;
		keySpacingX = -1;
		keySpacingY = -1;
		columnCount = 1;
		reversed = false;
		lineStyleKey = false;
		keyBorderColor = -65535;
		keyBorderWidth = 0;
		layoutDone = false;

		columnMode = true;
		fontSizeX = 10.0;
		alignment = 7;
	}

	// Whether the legend box has been given a position
	private boolean hasPosition()
	{
		// Both coordinates must exceed -1048575. At or below that, drawing, layout and image maps
		// are skipped.
		return ((leftX > -1048575) && (topY > -1048575));
	}

	/**
	 *The number of columns of the legend keys.
	 *<para>columns = 1 or more means that many columns.</para>
	 *<para>columns = -2 means as many columns as fit.</para>
	 *<para>Other values flow the keys in rows.</para>
	 *
	 *@param columns the number of columns of legend keys.
	 */
	public void setCols(int columns)
	{
		// columnMode is true only for a fixed positive column count or -2. Zero and other negative values
		// flow the keys in rows through layoutRows().
		columnMode = (columns > 0) || (columns == -2);
		columnCount = columns;
	}

	/**
	 *Sets whether the legend entries are shown in reverse order.
	 *
	 *@param rev true if the legend entries should be in reverse order.
	 */
	public void setReverse(boolean rev)
	{
		reversed = rev;
	}

	/**
	 *Shows the legend entries in reverse order.
	 */
	public void setReverse()
	{
		setReverse(true);
	}

	void addLayerKey(int pos, LabelProvider text, int lineColor, int lineWidth,
		Drawable icon)
	{
		// Entries in unplacedKeys still widen the key icon size and can switch on line style in computeLayout(),
		// but they are never sorted, placed, drawn or mapped.
		if ((pos == Integer.MAX_VALUE) || (text == null))
			unplacedKeys.add(new LegendEntry(this, pos, text, lineColor, lineWidth, icon));
		else
			keys.add(new LegendEntry(this, pos, text, lineColor, lineWidth, icon));
	}

	void addLayerKey(int pos, LabelProvider text, int lineColor, int lineWidth,
		DrawArea icon)
	{
		// A null DrawArea stays null, so the default key icon is drawn.
		addLayerKey(pos, text, lineColor, lineWidth, (icon == null) ? null :
			new AreaWrapper(icon));
	}

	void addLayerKey(int pos, LabelProvider text, int lineColor, int lineWidth)
	{
		addLayerKey(pos, text, lineColor, lineWidth, (Drawable)null);
	}

	void addLayerKey(int pos, LabelProvider text, int lineColor)
	{
		addLayerKey(pos, text, lineColor, 0, (Drawable)null);
	}

	/**
	 *Adds a key.
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the key text.
	 *@param fillColor the color associated with the text.
	 */
	public void addKey(int pos, String text, int fillColor)
	{
		addKey(pos, text, fillColor, 0, (DrawArea)null);
	}

	/**
	 *Adds a key.
	 *
	 *@param text the key text.
	 *@param fillColor the color associated with the text.
	 */
	public void addKey(String text, int fillColor)
	{
		addKey(text, fillColor, 0, (DrawArea)null);
	}

	/**
	 *Adds a key.
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the key text.
	 *@param lineColor the color of the key.
	 *@param lineWidth the width of the key line; -999 shows the text only.
	 */
	public void addKey(int pos, String text, int lineColor, int lineWidth)
	{
		addKey(pos, text, lineColor, lineWidth, (DrawArea)null);
	}

	/**
	 *Adds a key.
	 *
	 *@param text the key text.
	 *@param lineColor the color of the key.
	 *@param lineWidth the width of the key line; -999 shows the text only.
	 */
	public void addKey(String text, int lineColor, int lineWidth)
	{
		addKey(text, lineColor, lineWidth, (DrawArea)null);
	}

	/**
	 *Adds a key.
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the key text.
	 *@param lineColor the color of the key.
	 *@param lineWidth the width of the key line; -999 shows the text only.
	 *@param keySymbol a DrawArea to be drawn on the key, or null for the
	 *default key icon.
	 */
	public void addKey(int pos, String text, int lineColor, int lineWidth,
		DrawArea keySymbol)
	{
		addLayerKey(pos, new TextKey(text), lineColor, lineWidth, keySymbol);
	}

	/**
	 *Adds a text label to the legend box, without any associated color.
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the text for the label.
	 */
	public void addText(int pos, String text)
	{
		addKey(pos, text, Chart.Transparent, -999, (DrawArea)null);
	}

	/**
	 *Adds a text label to the legend box, without any associated color.
	 *
	 *@param text the text for the label.
	 */
	public void addText(String text)
	{
		addKey(text, Chart.Transparent, -999, (DrawArea)null);
	}

	/**
	 *Same as addKey(int, String, int).
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the text of the key.
	 *@param textColor the color of the key.
	 */
	public void addKey2(int pos, String text, int textColor)
	{
		addKey(pos, text, textColor, 0, (DrawArea)null);
	}

	/**
	 *Same as addText(int, String).
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the text for the label.
	 */
	public void addText2(int pos, String text)
	{
		addKey(pos, text, Chart.Transparent, -999, (DrawArea)null);
	}

	/**
	 *Same as addKey(int, String, int, int, DrawArea).
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the text of the key.
	 *@param textColor the color of the key.
	 *@param lineWidth the width of the key line; -999 shows the text only.
	 *@param keySymbol a DrawArea to be drawn on the key, or null for the
	 *default key icon.
	 */
	public void addKey2(int pos, String text, int textColor, int lineWidth,
		DrawArea keySymbol)
	{
		addKey(pos, text, textColor, lineWidth, keySymbol);
	}

	/**
	 *Same as addKey(int, String, int, int).
	 *
	 *@param pos the position while sorting the legend entries.
	 *@param text the text of the key.
	 *@param textColor the color of the key.
	 *@param lineWidth the width of the key line; -999 shows the text only.
	 */
	public void addKey2(int pos, String text, int textColor, int lineWidth)
	{
		addKey(pos, text, textColor, lineWidth, (DrawArea)null);
	}

	/**
	 *Adds a key placed after the keys added so far.
	 *
	 *@param text the key text.
	 *@param lineColor the color of the key.
	 *@param lineWidth the width of the key line; -999 shows the text only.
	 *@param keySymbol a DrawArea to be drawn on the key, or null for the
	 *default key icon.
	 */
	public void addKey(String text, int lineColor, int lineWidth,
		DrawArea keySymbol)
	{
		// Only keys is counted, so text-only keys share this running position and unplacedKeys entries do not.
		// Collections.sort is stable, so keys that compare equal keep the order they were added
		// in.
		addKey(keys.size() + 1, text, lineColor, lineWidth, keySymbol);
	}

	/**
	 *Sets the width and height of the key icon in the legend box.
	 *
	 *@param w the width of the legend key icon.
	 *@param h the height of the legend key icon.
	 *@param gap the gap between the key icon and the text.
	 */
	public void setKeySize(int w, int h, int gap)
	{
		keyWidth = w;
		keyHeight = h;
		keyTextGap = gap;
	}

	/**
	 *Sets the width and height of the key icon in the legend box.
	 *
	 *@param w the width of the legend key icon.
	 *@param h the height of the legend key icon.
	 */
	public void setKeySize(int w, int h)
	{
		setKeySize(w, h, -1);
	}

	/**
	 *Sets the width of the key icon in the legend box.
	 *
	 *@param w the width of the legend key icon.
	 */
	public void setKeySize(int w)
	{
		setKeySize(w, -1, -1);
	}

	/**
	 *Sets the horizontal and vertical distance (gap) between the keys.
	 *
	 *@param x the horizontal gap between the keys.
	 *@param y the vertical gap between the keys.
	 */
	public void setKeySpacing(int x, int y)
	{
		keySpacingX = x;
		keySpacingY = y;
	}

	/**
	 *Sets the horizontal distance (gap) between the keys.
	 *
	 *@param x the horizontal gap between the keys.
	 */
	public void setKeySpacing(int x)
	{
		setKeySpacing(x, -1);
	}

	/**
	 *Set the color and line width of the border around the color key (if any).
	 *
	 *@param color the border color. If this method is not invoked, a default
	 *color of -65535 is used.
	 *@param lineWidth the width of the border in pixels
	 */
	public void setKeyBorder(int color, int lineWidth)
	{
		keyBorderColor = color;
		keyBorderWidth = lineWidth;
	}

	/**
	 *Set the color of the border around the color key (if any).
	 *
	 *@param color the border color. If this method is not invoked, a default
	 *color of -65535 is used.
	 */
	public void setKeyBorder(int color)
	{
		setKeyBorder(color, 0);
	}

	/**
	 *Obtains the image map coordinates of the given legend key, by its
	 *position.
	 *
	 *@param item the position of the legend key.
	 *@param offsetX the horizontal offset of the legend box.
	 *@param offsetY the vertical offset of the legend box.
	 *
	 *@return the coordinates, or null if there is no such key.
	 */
	public String getImageCoor(int item, int offsetX, int offsetY)
	{
		// item indexes keys after computeLayout() has sorted and possibly reversed it, not the pos given when
		// adding. Entries in unplacedKeys are never reachable here.
		if ((item < 0) || (item >= keys.size()))
			return null;
		LegendEntry entry = (LegendEntry)keys.get(item);
		// This uses the same origin that drawAt passes to the entries. The corners
		// are inclusive, hence the -1.
		int x1 = entry.getOffsetX() + leftX + marginLeft;
		int y1 = entry.getOffsetY() + this.topY + marginTop;

		return BarShapeUtil.getAreaCoords(new int[] {x1, y1, x1 + entry.getWidth() - 1, y1 + entry.getLineSpacing() - 1}, offsetX, offsetY);
	}

	/**
	 *Obtains the image map coordinates of the given legend key, by its
	 *position.
	 *
	 *@param item the position of the legend key.
	 *
	 *@return the coordinates, or null if there is no such key.
	 */
	public String getImageCoor(int item)
	{
		return getImageCoor(item, 0, 0);
	}

	/**
	 *Same as getImageCoor(int, int, int).
	 *
	 *@param item the position of the legend key.
	 *@param offsetX the horizontal offset of the legend box.
	 *@param offsetY the vertical offset of the legend box.
	 *
	 *@return the coordinates, or null if there is no such key.
	 */
	public String getImageCoor2(int item, int offsetX, int offsetY)
	{
		return getImageCoor(item, offsetX, offsetY);
	}

	/**
	 *Same as getImageCoor(int).
	 *
	 *@param item the position of the legend key.
	 *
	 *@return the coordinates, or null if there is no such key.
	 */
	public String getImageCoor2(int item)
	{
		return getImageCoor(item);
	}

	/**
	 *Obtains the HTML image map corresponding to the legend keys.
	 *
	 *@param url URL for the href in the &lt;area&gt; tag.
	 *@param queryFormat the query appended to the URL. If it is null or
	 *empty, "dataSet={dataSet}&amp;dataSetName={dataSetName}" is used.
	 *@param extraAttr additional text for the &lt;area&gt; tag.
	 *@param offsetX the horizontal offset of the legend box.
	 *@param offsetY the vertical offset of the legend box.
	 *
	 *@return the HTML image map, or null if the legend box has no position.
	 */
	public String getHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX,
		int offsetY)
	{
		if (!hasPosition())
			return null;

		// A null or empty query gets the default template.
		if (MathUtil.isNullOrEmpty(queryFormat))
			queryFormat = "dataSet={dataSet}&dataSetName={dataSetName}";

		String baseUrl = BarShapeUtil.appendQuery(url, queryFormat);
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < keys.size(); ++i) {
			String coor = getImageCoor(i, offsetX, offsetY);
			if (coor != null) {
				LegendEntry entry = (LegendEntry)(keys.get(i));
				BarShapeUtil.appendAreaTag(buffer, coor, entry.formatLabel(baseUrl, 2), entry.formatLabel(extraAttr, 1));
			}
		}

		return buffer.toString();
	}

	/**
	 *Obtains the HTML image map corresponding to the legend keys.
	 *
	 *@param url URL for the href in the &lt;area&gt; tag.
	 *@param queryFormat the query appended to the URL.
	 *@param extraAttr additional text for the &lt;area&gt; tag.
	 *
	 *@return the HTML image map, or null if the legend box has no position.
	 */
	public String getHTMLImageMap(String url, String queryFormat, String extraAttr)
	{
		return getHTMLImageMap(url, queryFormat, extraAttr, 0, 0);
	}

	/**
	 *Obtains the HTML image map corresponding to the legend keys.
	 *
	 *@param url URL for the href in the &lt;area&gt; tag.
	 *@param queryFormat the query appended to the URL.
	 *
	 *@return the HTML image map, or null if the legend box has no position.
	 */
	public String getHTMLImageMap(String url, String queryFormat)
	{
		return getHTMLImageMap(url, queryFormat, null, 0, 0);
	}

	/**
	 *Obtains the HTML image map corresponding to the legend keys.
	 *
	 *@param url URL for the href in the &lt;area&gt; tag.
	 *
	 *@return the HTML image map, or null if the legend box has no position.
	 */
	public String getHTMLImageMap(String url)
	{
		return getHTMLImageMap(url, null, null, 0, 0);
	}

	/**
	 *Sets whether the keys are drawn as lines instead of rectangles.
	 *
	 *@param lineStyle true if keys should be drawn as lines
	 */
	public void setLineStyleKey(boolean lineStyle)
	{
		lineStyleKey = lineStyle;
	}

	/**
	 *Draws the keys as lines instead of rectangles.
	 */
	public void setLineStyleKey()
	{
		setLineStyleKey(true);
	}

	int getKeyWidth()
	{
		return (keyWidth >= 0) ? keyWidth : (int)Math.round(getFontSizeX());
	}

	int getKeyHeight()
	{
		return (keyHeight >= 0) ? keyHeight : (int)Math.round(getFontSizeX());
	}

	// Sorts and measures the keys, fills in defaults and lays the keys out
	@Override
	void computeLayout(DrawArea area)
	{
		// Layout runs once. A second pass would reverse keys again and shift leftX and topY a second
		// time in fitToEntries(int, int). Keys added after the first pass are never laid out.
		if (layoutDone)
			return;
		layoutDone = true;

		// Reversal applies to the sorted order, so setReverse flips the pos order.
		Collections.sort(keys);
		if (reversed)
			Collections.reverse(keys);

		if (MathUtil.isNullOrEmpty(text))
			text = "{dataSetName}";
		if (bgColor2 == -1)
			bgColor2 = columnMode ? -65535 : Chart.Transparent;

		boolean hasLine = false;
		boolean hasKeyIcon = false;
		int maxKeyWidth = (int)(getFontSizeY());
		int maxKeyHeight = (int)(getFontSizeX());
		// Line-style keys start at twice the default width.
		int maxLineKeyWidth = maxKeyWidth * 2;

		// This loop must accumulate exactly like the loop over keys below.
		for(int i = 0; i < unplacedKeys.size(); ++i) {
			EntryInfo eInfo = ((LegendEntry)(unplacedKeys.get(i))).getEntryInfo(area);
			// Icons with zero width or height do not count toward the key size.
			if ((eInfo.width != 0) && (eInfo.height != 0))
			{
				hasKeyIcon = true;
				maxKeyWidth = Math.max(maxKeyWidth, eInfo.width);
				maxKeyHeight = Math.max(maxKeyHeight, eInfo.height);
				maxLineKeyWidth = Math.max(maxLineKeyWidth,
					eInfo.width * (eInfo.hasLine ?  2 : 1));
			}
			hasLine = hasLine || eInfo.hasLine;
			// lineStyleKey only ever turns on here. It becomes true once any icon has been seen and any entry
			// is a line, in either order.
			lineStyleKey = lineStyleKey || (hasKeyIcon && hasLine) || eInfo.hasTransparentColor;
		}

		for(int i = 0; i < keys.size(); ++i) {
			EntryInfo eInfo = ((LegendEntry)(keys.get(i))).getEntryInfo(area);
			if ((eInfo.width != 0) && (eInfo.height != 0))
			{
				hasKeyIcon = true;
				maxKeyWidth = Math.max(maxKeyWidth, eInfo.width);
				maxKeyHeight = Math.max(maxKeyHeight, eInfo.height);
				maxLineKeyWidth = Math.max(maxLineKeyWidth,
					eInfo.width * (eInfo.hasLine ?  2 : 1));
			}
			hasLine = hasLine || eInfo.hasLine;
			lineStyleKey = lineStyleKey || (hasKeyIcon && hasLine) || eInfo.hasTransparentColor;
		}

		if (lineStyleKey && hasLine)
			maxKeyWidth = maxLineKeyWidth;
		// Only -1 means automatic. After this, keyWidth and keyHeight hold real sizes, so their getters return
		// them.
		if (keyWidth == -1)
			keyWidth = maxKeyWidth;
		if (keyHeight == -1)
			keyHeight = maxKeyHeight;

		// With a font size of 10, the icon gap is 5 and key spacing is 20 in column mode or 30 in row mode.
		if (keyTextGap == -1)
			keyTextGap = (int)(getFontSizeY() / 2);
		if (keySpacingX == -1)
			keySpacingX = (int)(getFontSizeY() * (columnMode ? 2.0 : 3.0));
		if (keySpacingY == -1)
			keySpacingY = (int)(getFontSizeX() * 0.2);
		if (marginLeft == -1)
			marginLeft = (int)(getFontSizeY());
		if (marginRight == -1)
			marginRight = marginLeft;
		if (marginTop == -1)
			marginTop = (int)(getFontSizeX());
		if (marginBottom == -1)
			marginBottom = marginTop;

		// Margins and sizes are filled in even without a position. Only truncation and placement
		// are skipped.
		if (!hasPosition())
			return;

		int tmpTruncateLimit;
		// With 0 or 1 column and no truncateMode, the limit 0x3fffffff is effectively no truncation.
		if ((columnCount == 0) || (columnCount == 1))
			tmpTruncateLimit = (truncateMode <= 0) ? 0x3fffffff :
				truncateMode - marginLeft - marginRight;
		else {
			tmpTruncateLimit = getAvailableWidth(area.getWidth()) - marginLeft -
				marginRight;
			// Example: 400 wide, margins of 10, keySpacingX = 20, columnCount = 3 gives (380 - 40) / 3 = 113 per key.
			if (columnMode && (columnCount > 1) && (columnCount != -2))
				tmpTruncateLimit = (tmpTruncateLimit - ((columnCount - 1) *
				keySpacingX)) / columnCount;
		}

		for(int i = 0; i < keys.size(); ++i) {
			LegendEntry le = (LegendEntry)keys.get(i);
			// Keys must be truncated before layout, because layoutRows() and layoutColumns() use the widths they
			// report.
			le.layoutText(area, tmpTruncateLimit, truncateLimit);
		}

		if (columnMode)
			layoutColumns(area.getWidth());
		else
			layoutRows(area.getWidth());
	}

	// Draws the background and the keys
	@Override
	void drawAt(DrawArea area, int xOffs, int yOffs)
	{
		if (!hasPosition())
			return;

		// This runs before the keys, so the keys paint over anything it draws.
		drawBackground(area, xOffs, yOffs);
		for(int i = 0; i < keys.size(); ++i) {
			LegendEntry le = (LegendEntry)keys.get(i);
			le.draw(area, leftX + marginLeft + xOffs, this.topY + marginTop + yOffs, fontColor,
				lineStyleKey);
		}
	}

	// Draws a key icon followed by its text
	void drawKey(DrawArea area, int x, int y, int color, int lineWidth, Drawable
		keySymbol, TTFText text, int fontColor)
	{
		// -999 draws the text at x with no icon and no icon gap.
		if (lineWidth == -999) {
			if (text != null)
				text.draw(x, y, fontColor, 7);
			return;
		}

		int textHeight = (text != null) ? text.getLineHeight() : 0;
		// A custom symbol always takes the line path, and is centred on the line over the icon
		// width.
		if (((lineWidth > 0) && lineStyleKey) || (keySymbol != null)) {
			int yPos = y + Math.max(textHeight, keyHeight) / 2;
			area.line(x, yPos, x + keyWidth - 1, yPos, color, lineWidth);
			if (keySymbol != null)
				keySymbol.draw(area, x + (keyWidth - keySymbol.getWidth()) / 2, yPos -
					keySymbol.getHeight() / 2);
		}
		else {
			// Example: text height 16 and keyHeight = 10 put the rectangle 3 down and the text at y. If keyHeight
			// is taller, the text is centred instead.
			int yPos = y + Math.max(0, textHeight - keyHeight) / 2;
			area.rect(x, yPos, x + keyWidth - 1, yPos + keyHeight - 1, keyBorderColor,
				color, keyBorderWidth);
		}

		if (text != null)
			text.draw(x + keyWidth + keyTextGap, y + Math.max(0, keyHeight - textHeight) /
				2, fontColor, 7);
	}

	// Width available to the legend box for the given chart width
	private int getAvailableWidth(int width0)
	{
		// A positive truncateMode wins, then a positive width, then a width derived from the
		// alignment and leftX.
		if (truncateMode > 0)
			return truncateMode;

		if (width > 0) 
			return width;
		else
			switch (alignment)
			{
				case 8:
				case 5:
				case 2:
					// Width is symmetric about leftX. Example: width0 = 500 and leftX = 100 give 200.
					return Math.min(leftX, width0 - leftX) * 2;

				case 9:
				case 6:
				case 3:
					return leftX;

				case 7:
				case 4:
				case 1:
					return width0 - leftX;
			}
		return width0 - leftX;
	}

	// Lays out the keys in rows, wrapping when a row is full
	private void layoutRows(int width0)
	{
		int width = getAvailableWidth(width0) - marginLeft - marginRight;
		int x = 0;
		int y = 0;
		int lineSpacing = 0;
		int maxEntryWidth = 0;

		for(int i = 0; i < keys.size(); ++i) {
			LegendEntry le = (LegendEntry)keys.get(i);
			if (i != 0) {
				// The first key never wraps, so a key wider than the area is still placed at x =
				// 0.
				if ((x + keySpacingX + le.getWidth()) >= width) {
					x = 0;
					y += lineSpacing + keySpacingY;
					lineSpacing = 0;
				}
				else
					x += keySpacingX;
			}

			le.setOffset(x, y);
			x += le.getWidth();
			lineSpacing = Math.max(lineSpacing, le.getLineSpacing());
			// This tracks the furthest right edge across all rows.
			maxEntryWidth = Math.max(maxEntryWidth, x);
		}

		fitToEntries(maxEntryWidth, y + lineSpacing);
	}

	// Lays out the keys in a grid of columns
	private void layoutColumns(int width0)
	{
		int maxEntryWidth = 0;
		for(int i = 0; i < keys.size(); ++i) {
			LegendEntry le = (LegendEntry)keys.get(i);
			maxEntryWidth = Math.max(maxEntryWidth, le.getWidth());
		}

		int without0 = getAvailableWidth(width0) - marginLeft - marginRight;
		// Example: (380 + 20) / (100 + 20) = 3 columns. At least one column is always used.
		int columns0 = (columnCount > 0) && (columnCount != -2) ? columnCount :
			Math.max(1, (without0 + keySpacingX) / (maxEntryWidth + keySpacingX));

		// A fixed width is shared equally among the columns, with at least 1 per column.
		double colObjWidth = (width <= 0) ? maxEntryWidth :
			Math.max(1, (double)(width - marginLeft - marginRight - (columns0 -
			1) * keySpacingX) / columns0);

		int lineSpacing = 0;
		int y = 0;
		for(int i = 0; i < keys.size(); ++i) {
			int col = i % columns0;
			if ((col == 0) && (i != 0)) {
				y += lineSpacing + keySpacingY;
				lineSpacing = 0;
			}

			LegendEntry le = (LegendEntry)keys.get(i);
			lineSpacing = Math.max(lineSpacing, le.getLineSpacing());
			le.setOffset((int)Math.round(col * (colObjWidth + keySpacingX)), y);
		}

		// Example: 2 keys, 3 columns, column width 100 and keySpacingX = 20 give 2 * 120 - 20 = 220.
		fitToEntries((int)Math.round(Math.min(keys.size(), columns0) * (colObjWidth +
			keySpacingX) - keySpacingX), y + lineSpacing);
	}

	// Sets the box size and position from the laid out keys and aligns the keys inside
	private void fitToEntries(int entriesWidth, int entriesHeight)
	{
		int xOffs = 0;
		// Without a fixed width, the box takes the entries' width and leftX moves by the alignment.
		// With a fixed width, the entries are offset inside it instead.
		if (width <= 0) {
			width = entriesWidth + marginLeft + marginRight;
			switch (alignment)
			{
				case 8:
				case 5:
				case 2:
					leftX -= entriesWidth / 2 + marginLeft;
					break;
				case 9:
				case 6:
				case 3:
					leftX -= width - 1;
					break;
			}
		}
		else {
			leftX -= DrawArea.getAlignOffsetX(width, alignment);
			xOffs = DrawArea.getAlignOffsetX(width - entriesWidth - marginLeft - marginRight,
				alignment);
		}

		int yOffs = 0;
		// The height works the same way, shifting topY by the alignment.
		if (height <= 0) {
			height = entriesHeight + marginTop + marginBottom;
			switch (alignment)
			{
				case 1:
				case 2:
				case 3:
					this.topY -= height - 1;
					break;
				case 4:
				case 5:
				case 6:
					this.topY -= entriesHeight / 2 + marginTop;
					break;
			}
		}
		else {
			this.topY -= DrawArea.getAlignOffsetY(height, alignment);
			yOffs = DrawArea.getAlignOffsetY(height - entriesHeight - marginTop - marginBottom,
				alignment);
		}

		// The offsets are applied once to every entry, after the box size is known.
		for(int i = 0; i < keys.size(); ++i) {
			LegendEntry le = (LegendEntry)keys.get(i);
			le.shiftOffset(xOffs, yOffs);
		}
	}
}
