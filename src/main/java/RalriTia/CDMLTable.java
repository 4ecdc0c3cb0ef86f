package RalriTia;

/**
 * Represents a table of text box cells.
 */
public class CDMLTable extends DrawObj {

	/**
	 * A cell in a CDML table.
	 */
	private class TableCell extends LabelBox {
		/// A reference to the table that the cell belongs to.
		private CDMLTable table;
		/// Horizontal grid location of the cell in the table, or -1.
		int col;
		/// Vertical grid location of the cell in the table, or -1.
		int row;
		/// Creation serial of a style. Between a row and a column style, the one with the lower value is used.
		int priority;

		/**
		 * Constructs a TableCell.
		 *
		 * @param c The drawing area of the cell.
		 * @param t The table that the cell belongs to.
		 * @param col The column (x) to place the cell in.
		 * @param row The row (y) to place the cell in.
		 * @param priority The priority of the cell over other cells.
		 */
		TableCell(DrawArea c, CDMLTable t, int col, int row, int priority) {
			super(c);
			table = t;
			this.col = col;
			this.row = row;
			this.priority = priority;
		}

		/**
		 * Sets the cell at a new position.
		 *
		 * @param col The column (x) to place the cell in.
		 * @param row The row (y) to place the cell in.
		 */
		void setPosition(int col, int row) {
			this.col = col;
			this.row = row;
		}

		/**
		 * Returns the parent style: for a cell, the matching row or column style or else the table's default style.
		 */
		@Override
		LabelBox defaults() {
			// The parent chain runs from a regular cell to the matching column or row style with
			// the lower priority value, then to the other one, then to the default style. The cell
			// sets the pending column and row. A style picked from them calls pickPendingStyle
			// again, which returns the remaining style or the default. The pending state is shared
			// by the table, so one lookup must finish before another starts.
			if (priority == Integer.MAX_VALUE) { // the table's default style
				return super.defaults();
			}
			if (priority == 0) { // a regular cell
				table.setPending(col, row);
			}
			return table.pickPendingStyle();
		}

		/**
		 * Sets the width while keeping truncateWidth and truncateHeight unchanged.
		 */
		@Override
		public void setWidth(int width) {
			int prevTruncateWidth = this.truncateWidth;
			int prevTruncateHeight = this.truncateHeight;
			super.setWidth(width);
			this.truncateWidth = prevTruncateWidth;
			this.truncateHeight = prevTruncateHeight;
		}

		/**
		 * Follows the parent styles up to the first one that has truncateWidth set.
		 */
		@Override
		int getTruncateWidth() {
			LabelBox baseTruncationEntity;
			// -2147483647 marks truncateWidth as unset, so the walk climbs the parent styles until one has it
			// set.
			for (baseTruncationEntity = this; baseTruncationEntity.truncateWidth == -2147483647;
					baseTruncationEntity = baseTruncationEntity.defaults()) {
			}
			if (baseTruncationEntity != baseTruncationEntity.defaults() &&
					baseTruncationEntity.truncateWidth != -2147483647) {
				return baseTruncationEntity.truncateWidth;
			}
			if (!MathUtil.isInRange(5.0, MathUtil.positiveMod(getFontAngle(), 180.0), 175.0)) {
				int givenWidth = getGivenWidth();
				if (givenWidth > 0) {
					return givenWidth;
				}
			}
			// Integer.MAX_VALUE is returned when neither a parent nor a positive given width gives a
			// value.
			return Integer.MAX_VALUE;
		}

		/**
		 * A column style only takes the width and a row style only the height.
		 */
		@Override
		public void setSize(int width, int height) {
			// A column style (col set, row -1) takes only the width, and a row style (row set, col
			// -1) takes only the height. A regular cell, or the default style with both at -1,
			// takes both.
			if (col == -1 || row != -1) {
				setHeight(height);
			}
			if (row == -1 || col != -1) {
				setWidth(width);
			}
		}
	}

	/// Drawing area of the cells.
	private DrawArea area;
	/// Container position.
	private int posX = 0;
	private int posY = 0;
	/// Anchor position.
	private int anchor = 7;
	/// Extra offset of the table.
	private int offsetX = 0;
	private int offsetY = 0;
	/// Reverse X direction (horizontal mirror).
	private boolean reverseX = false;
	/// Reverse Y direction (vertical mirror).
	private boolean reverseY = false;
	/// Table dimensions.
	private int rowCount;
	private int colCount;
	private TableCell[] cells;
	private TableCell filler = null;
	/// Priority used for comparing column and row styles.
	private int styleSerial;
	/// Default table style.
	private TableCell defaultStyle;
	/// Column styles (null if none).
	private TableCell[] colStyles = null;
	/// Row styles (null if none).
	private TableCell[] rowStyles = null;
	/// Flag to indicate table layout needs recomputation.
	private boolean layoutDirty = true;
	/// Arrays of the table column widths.
	private int[] colWidths = null;
	/// Arrays of the table row heights.
	private int[] rowHeights = null;
	/// Column and row whose styles a cell is looking up.
	private int pendingCol;
	private int pendingRow;

	/**
	 * Constructs a CDMLTable
	 */
	CDMLTable(DrawArea c, int colCount, int rowCount) {
		area = c;
		this.colCount = colCount;
		this.rowCount = rowCount;
		cells = new TableCell[rowCount * colCount];
		// Each new row or column style takes the next lower serial, so the style created later
		// wins when a cell has both.
		styleSerial = 1342177279;
		defaultStyle = new TableCell(null, this, -1, -1, Integer.MAX_VALUE);
		defaultStyle.setBackground(Chart.Transparent, -65535);

		// No column or row is pending until a cell looks up its styles.
		setPending(-1, -1);
	}

	/**
	 * 2D cell lookup by column, row.
	 */
	private TableCell getCellAt(int col, int row) {
		// Cells are stored row by row. In a 4-column table, column 2 of row 1 is index 6.
		return cells[row * colCount + col];
	}

	/**
	 * 2D cell assignment by column, row.
	 */
	private void setCellAt(int col, int row, TableCell cell) {
		cells[row * colCount + col] = cell;
	}

	/**
	 * Sets the (x, y) position of the table and its reference point.
	 *
	 * @param x the x offset of the table.
	 * @param y the y offset of the table.
	 * @param anchor the reference point of the table.
	 */
	public void setPos(int x, int y, int anchor) {
		posX = x;
		posY = y;
		this.anchor = anchor;
	}

	/**
	 * Sets the (x, y) position of the table, using the default reference point 7.
	 *
	 * @param x the x offset of the table.
	 * @param y the y offset of the table.
	 */
	public void setPos(int x, int y) {
		setPos(x, y, 7);
	}

	/**
	 * Sets an extra offset added to the table position.
	 */
	void setOffset(int x, int y) {
		offsetX = x;
		offsetY = y;
	}

	/**
	 * Sets a cell, which may span several columns and rows. All cells in the span share the same text box.
	 *
	 * @param x Horizontal cell address (0, 1, 2, ...).
	 * @param y Vertical cell address (0, 1, 2, ...).
	 * @param spanX Number of columns in the span.
	 * @param spanY Number of rows in the span.
	 * @param text The text to put into the cell - may be null.
	 *
	 * @return the cell, or null if the cell is out of the table's range.
	 */
	public TextBox setCell(int x, int y, int spanX, int spanY, String text) {
		if (!MathUtil.isValidIndex(colCount, x) || !MathUtil.isValidIndex(rowCount, y)) {
			return null;
		}
		// Must fit within range
		spanX = MathUtil.clamp(1, spanX, colCount - x);
		spanY = MathUtil.clamp(1, spanY, rowCount - y);
		// Reuse the cell if it starts at this position
		TableCell cell = getOwnCell(x, y);
		if (cell == null) {
			// Create a new cell and set its text
			cell = new TableCell(area, this, x, y, 0);
		}
		cell.setText(text);
		// Clear the existing spans
		for (int sx = 0; sx < spanX; ++sx) {
			for (int sy = 0; sy < spanY; ++sy) {
				clearSpan(x + sx, y + sy);
			}
		}
		// Assign the new span
		for (int sx = 0; sx < spanX; ++sx) {
			for (int sy = 0; sy < spanY; ++sy) {
				setCellAt(x + sx, y + sy, cell);
			}
		}
		return cell;
	}

	/**
	 * Clears the span that the cell is a part of.
	 */
	private void clearSpan(int x, int y) {
		if (!MathUtil.isValidIndex(colCount, x) || !MathUtil.isValidIndex(rowCount, y)) {
			return;
		}
		TableCell cell = getCellAt(x, y);
		if (cell == null) {
			return;
		}

		// Get the span's top left corner, and width, height
		while ((x > 0) && (cell == getCellAt(x - 1, y))) {
			--x;
		}
		while ((y > 0) && (cell == getCellAt(x, y - 1))) {
			--y;
		}
		int x2 = x + 1;
		while ((x2 < colCount) && (cell == getCellAt(x2, y))) {
			++x2;
		}
		int y2 = y + 1;
		while ((y2 < rowCount) && (cell == getCellAt(x, y2))) {
			++y2;
		}

		// Clear the cells in the span
		for (int sx = x; sx < x2; ++sx) {
			for (int sy = y; sy < y2; ++sy) {
				setCellAt(sx, sy, null);
			}
		}
	}

	/**
	 * Inserts a row to a specified position in the table.
	 *
	 * @param pos 0 to rowCount; larger values append the row after the last row.
	 *
	 * @return the style of the inserted row.
	 */
	public TextBox insertRow(int pos) {
		pos = MathUtil.clamp(0, pos, rowCount);
		// Inserting at 1 in a 3-row table moves old rows 1 and 2 to rows 2 and 3 and leaves row 1
		// empty.
		TableCell[] newCells = new TableCell[(rowCount + 1) * colCount];
		// Copy the cells, leaving an empty row at pos.
		System.arraycopy(cells, 0, newCells, 0, pos*colCount);
		System.arraycopy(cells, pos*colCount, newCells, (pos+1)*colCount, cells.length - pos*colCount);
		cells = newCells;
		if (rowStyles != null) {
			TableCell[] newRowStyles = new TableCell[rowCount + 1];
			copyWithGap(rowStyles, 0, newRowStyles, 0, rowCount, pos);
			rowStyles = newRowStyles;
		}
		++rowCount;
		// Update the row of the cells that are shifted, and extend spans crossing the new row
		for (int row = pos + 1; row < rowCount; ++row) {
			int rowbase = row * colCount;
			for (int col = 0; col < colCount; ++col) {
				TableCell cell = cells[col + rowbase];
				if (cell != null) {
					// A shifted cell's row is incremented only at its top-left entry, where no
					// same cell is to the left or above, so each span counts once.
					if (cell.row >= pos) {
						if ((col == 0 || cell != cells[col + rowbase - 1])
								&& cell != cells[col + rowbase - colCount]) {
							++cell.row;
						}
					} else if (row == pos + 1) {
						// This span started above pos and reached the old row pos, so it is
						// extended across the new row.
						newCells[col + rowbase - colCount] = cell;
					}
				}
			}
		}
		layout();
		return getRowStyle(pos);
	}

	/**
	 * Appends a row after the last existing row of the table.
	 *
	 * @return the style of the appended row.
	 */
	public TextBox appendRow() {
		return insertRow(Integer.MAX_VALUE);
	}

	/**
	 * Gets the number of rows in the table.
	 *
	 * @return the number of rows in the table.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Inserts a column before the specified position.
	 *
	 * @param pos 0 to colCount; larger values append the column after the last column.
	 *
	 * @return the style of the inserted column.
	 */
	public TextBox insertCol(int pos) {
		pos = MathUtil.clamp(0, pos, colCount);
		TableCell[] newCells = new TableCell[(colCount + 1) * rowCount];
		// Copy each row, leaving an empty cell at pos.
		for(int row = 0; row < rowCount; ++row) {
			copyWithGap(cells, row*colCount, newCells, row*(colCount+1), colCount, pos);
		}
		cells = newCells;
		if (colStyles != null) {
			TableCell[] newColStyles = new TableCell[colCount + 1];
			copyWithGap(colStyles, 0, newColStyles, 0, colCount, pos);
			colStyles = newColStyles;
		}
		++colCount;
		// Update the column of the cells that are shifted, and extend spans crossing the new column
		for (int row = 0; row < rowCount; ++row) {
			int rowbase = row * colCount;
			for (int col = pos + 1; col < colCount; ++col) {
				TableCell cell = cells[col + rowbase];
				if (cell != null) {
					// As in insertRow, only the top-left entry of a shifted span increments its
					// column.
					if (cell.col >= pos) {
						if (cell != cells[col + rowbase - 1]
								&& (row == 0 || cell != cells[col + rowbase - colCount])) {
							++cell.col;
						}
					} else if (col == pos + 1) {
						// A span that started left of pos and reached the old column pos is
						// extended across the new column.
						newCells[pos + rowbase] = cell;
					}
				}
			}
		}
		layout();
		return getColStyle(pos);
	}

	/**
	 * Appends a column after the last existing column of the table.
	 *
	 * @return the style of the appended column.
	 */
	public TextBox appendCol() {
		return insertCol(Integer.MAX_VALUE);
	}

	/**
	 * Gets the number of columns in the table.
	 *
	 * @return the number of columns in the table.
	 */
	public int getColCount() {
		return colCount;
	}

	/**
	 * Copies len elements, leaving an empty element at position pos of the destination.
	 */
	private void copyWithGap(TableCell[] src, int srcPos, TableCell[] dst, int dstPos, int len, int pos) {
		// With len 3 and pos 1, [a, b, c] becomes [a, null, b, c]. pos must lie within 0 to len.
		System.arraycopy(src, srcPos, dst, dstPos, pos);
		System.arraycopy(src, srcPos+pos, dst, dstPos+pos+1, len-pos);
	}

	/**
	 * Gets the default style of the cells in the table.
	 *
	 * @return the table's default style.
	 */
	public TextBox getStyle() {
		return defaultStyle;
	}

	/**
	 * Gets the style of the specified row, creating it if needed.
	 *
	 * @param y the row number.
	 *
	 * @return the style of the specified row, or null if the row is out of range.
	 */
	public TextBox getRowStyle(int y) {
		if (!MathUtil.isValidIndex(rowCount, y)) {
			return null;
		}

		if (rowStyles == null) {
			rowStyles = new TableCell[rowCount];
		}

		if (rowStyles[y] == null) {
			// The order in which row and column styles are first requested fixes their serials,
			// and so decides which one a cell consults first.
			rowStyles[y] = new TableCell(null, this, -1, y, --styleSerial);
		}

		return rowStyles[y];
	}

	/**
	 * Gets the style of the specified column, creating it if needed.
	 *
	 * @param x the column number.
	 *
	 * @return the style of the specified column, or null if the column is out of range.
	 */
	public TextBox getColStyle(int x) {
		if (!MathUtil.isValidIndex(colCount, x)) {
			return null;
		}

		if (colStyles == null) {
			colStyles = new TableCell[colCount];
		}

		if (colStyles[x] == null) {
			colStyles[x] = new TableCell(null, this, x, -1, --styleSerial);
		}

		return colStyles[x];
	}

	/**
	 * Gets a cell in the table. If the cell does not yet exist, a cell of one column and one row is created.
	 *
	 * @param x Horizontal cell address (0, 1, 2, ...).
	 * @param y Vertical cell address (0, 1, 2, ...).
	 *
	 * @return the cell, or null if the cell is out of the table's range.
	 */
	public TextBox getCell(int x, int y) {
		if (MathUtil.isValidIndex(colCount, x) && MathUtil.isValidIndex(rowCount, y)) {
			TableCell cell = getCellAt(x, y);
			// Create the cell if it does not exist
			if (cell == null) {
				setCell(x, y, 1, 1, null);
				cell = getCellAt(x, y);
			}
			return cell;
		} else {
			return null;
		}
	}

	/**
	 * Sets the text of a cell, creating the cell if it does not already exist.
	 *
	 * @param x Horizontal cell address (0, 1, 2, ...).
	 * @param y Vertical cell address (0, 1, 2, ...).
	 * @param text The text to put into the cell.
	 *
	 * @return the cell, or null if the cell is out of the table's range.
	 */
	public TextBox setText(int x, int y, String text) {
		TextBox ret = getCell(x, y);
		if (ret != null) {
			ret.setText(text);
		}
		return ret;
	}

	/**
	 * Sets the column and row whose styles are looked up next.
	 *
	 * @param x the column, or -1 for none
	 * @param y the row, or -1 for none
	 */
	private void setPending(int x, int y) {
		pendingCol = x;
		pendingRow = y;
	}

	/**
	 * Returns the pending column or row style and clears the used entry. If both exist, the one with the lower
	 * priority value is returned; if none exists, the default style is returned.
	 */
	private LabelBox pickPendingStyle() {
		TableCell col = colStyles != null && MathUtil.isValidIndex(colStyles.length, pendingCol) ? colStyles[pendingCol] : null;
		TableCell row = rowStyles != null && MathUtil.isValidIndex(rowStyles.length, pendingRow) ? rowStyles[pendingRow] : null;
		// Only the winning entry is cleared, so the next call, made from that style's defaults(), returns
		// the other style and then the default. For example, if a row style gets 1342177278 and a
		// column style created later gets 1342177277, the column style is consulted first.
		if(col != null && row != null) {
			if( col.priority < row.priority) {
				pendingCol = -1;
				return col;
			} else {
				pendingRow = -1;
				return row;
			}
		}
		pendingRow = -1;
		pendingCol = -1;
		return col != null ? col : row != null ? row : defaultStyle;
	}

	/**
	 * Gets the cell that starts at this position, or null if there is none.
	 */
	private TableCell getOwnCell(int x, int y) {
		TableCell cell = getCellAt(x, y);
		// Inside a span this returns null except at the top-left, so callers handle each span
		// once.
		if ((cell != null) && (x == cell.col) && (y == cell.row)) {
			return cell;
		} else {
			return null;
		}
	}

	/**
	 * Marks the layout to be recomputed when it is needed next.
	 */
	public void layout() {
		layoutDirty = true;
	}

	/**
	 * Gets the width set in the style of the column.
	 *
	 * @param col The column address.
	 *
	 * @return the width from the column style, or -1 if the column has no style.
	 */
	private int colAutoWidth(int col) {
		if ((colStyles != null) && (colStyles[col] != null)) {
			// Clearing the pending column and row keeps a lookup started from this style from
			// picking up a column or row left pending by a cell.
			setPending(-1, -1);
			return colStyles[col].getGivenWidth();
		}
		return -1;
	}

	/**
	 * Gets the height set in the style of the row.
	 *
	 * @param row The row address.
	 *
	 * @return the height from the row style, or -1 if the row has no style.
	 */
	private int rowAutoHeight(int row) {
		if ((rowStyles != null) && (rowStyles[row] != null)) {
			setPending(-1, -1);
			return rowStyles[row].getGivenHeight();
		}
		return -1;
	}

	/**
	 * Gets the width of cells in the column.
	 *
	 * @param col The column address.
	 *
	 * @return the width of the column.
	 */
	public int getColWidth(int col) {
		if (!MathUtil.isValidIndex(colCount, col)) {
			return 0;
		}

		if (layoutDirty) {
			computeLayout();
		}

		return colWidths[col];
	}

	/**
	 * Gets the height of cells in the row.
	 *
	 * @param row The row address.
	 *
	 * @return the height of the row.
	 */
	public int getRowHeight(int row) {
		if (!MathUtil.isValidIndex(rowCount, row)) {
			return 0;
		}

		if (layoutDirty) {
			computeLayout();
		}

		return rowHeights[row];
	}

	/**
	 * Gets the width of the entire table.
	 *
	 * @return the table width in pixels.
	 */
	public int getWidth() {
		int w = 0;
		for (int x = 0; x < colCount; ++x) {
			w += getColWidth(x);
		}
		return w;
	}

	/**
	 * Gets the height of the entire table.
	 *
	 * @return the table height in pixels.
	 */
	public int getHeight() {
		int h = 0;
		for (int y = 0; y < rowCount; ++y) {
			h += getRowHeight(y);
		}
		return h;
	}

	/**
	 * Computes the column widths and then the row heights of the table.
	 */
	private void computeLayout() {
		// Every top-left cell drops its layout before any measuring.
		for (int y = 0; y < rowCount; ++y) {
			for (int x = 0; x < colCount; ++x) {
				TableCell cell = getOwnCell(x, y);
				if (cell != null) {
					cell.invalidate();
				}
			}
		}

		// Widths come first because row heights are measured at the column widths.
		computeColWidths();
		computeRowHeights();
		layoutDirty = false;
	}

	/**
	 * Helper method - compute widths of columns in table.
	 */
	private void computeColWidths() {
		if ((colWidths == null) || (colWidths.length != colCount)) {
			colWidths = new int[colCount];
		}

		boolean spanningColumnFound = false;

		// Check each column
		for (int x = 0; x < colCount; ++x) {
			// A positive width in the column style fixes the column, and its cells are then not
			// measured.
			int maxW = colAutoWidth(x);

			// Columns without a width in their style take the width of their cells.
			boolean autoColWidth = maxW <= 0;

			// Look for spanning columns in this column
			for (int y = 0; y < rowCount; ++y) {
				TableCell cell = getOwnCell(x, y);
				if (cell != null) {
					// Spanning cells are left for the second pass, so they do not force their
					// whole width onto their first column.
					if ((x < colCount - 1) && (cell == getCellAt(x + 1, y))) {
						// Found a spanning column
						spanningColumnFound = true;
					} else if (autoColWidth) {
						cell.setWidth(0);
						maxW = Math.max(maxW, cell.getWidth());
					}
				}
			}

			// This is the minimum required size for the column.
			colWidths[x] = Math.max(0, maxW);
		}

		// If there are spanning columns, we need to take them into consideration in adjusting the column widths.
		if (spanningColumnFound) {
			// Save a copy for possible adjustments
			int[] tmp = new int[colCount];
			// Adjustments go to tmp, so every span is compared against the first-pass widths and
			// each column keeps the largest demand.
			System.arraycopy(colWidths, 0, tmp, 0, colCount);

			// Check each column
			for (int x = 0; x < colCount - 1; ++x) {
				// Look for spanning cells starting in this column
				for (int y = 0; y < rowCount; ++y) {
					TableCell cell = getOwnCell(x, y);
					if ((cell == null) || (cell != getCellAt(x + 1, y))) {
						continue;
					}

					// The ending column that this cell spans to.
					int x2 = x + 2;
					while ((x2 < colCount) && (cell == getCellAt(x2, y))) {
						++x2;
					}

					// The width of the spanned columns
					int actualWidth = 0;

					int fixedW = 0; // width of columns with fixed width
					int variableColCount = 0; // number of columns without fixed width

					// Check each column in the spanning columns
					for (int x3 = x; x3 < x2; ++x3) {
						actualWidth += colWidths[x3];
						int maxW = colAutoWidth(x3);
						if (maxW > 0) {
							fixedW += maxW;
						} else {
							++variableColCount;
						}
					}

					// Only columns without fixed width can be widened.
					if (variableColCount == 0) {
						continue;
					}

					cell.setWidth(0);

					// The width of the cell
					int cellWidth = cell.getWidth();

					if (actualWidth < cellWidth)
					{
						// fixedW equal to actualWidth means the variable columns are all 0 wide.
						// The shortfall is then split evenly, rounding up: 50 over 3 columns gives
						// 17 each.
						if (fixedW == actualWidth) {
							// The variable width columns have no width yet, so share the extra width evenly
							int remainingWidth = (cellWidth - actualWidth + variableColCount - 1) / variableColCount;
							for (int x3 = x; x3 < x2; ++x3) {
								if (colAutoWidth(x3) <= 0)
									tmp[x3] = Math.max(tmp[x3], remainingWidth);

							}
						} else {
							// Widen the variable width columns in proportion to their current width
							double f = ((double) cellWidth - fixedW) / (actualWidth - fixedW);

							// With fixed width 40, actual width 100 and a 160-wide cell, f = (160
							// - 40) / (100 - 40) = 2, so a 20-wide variable column becomes 40.
							// Fixed columns keep their width, because the first pass set them to
							// their style width.
							for (int x3 = x; x3 < x2; ++x3) {
								if (colAutoWidth(x3) <= 0) {
									tmp[x3] = Math.max(tmp[x3], (int)Math.ceil(colWidths[x3] * f));
								}
							}
						}
					}
				}
			}
			// Use the newly adjusted column widths
			colWidths = tmp;
		}
	}

	/**
	 * Helper method - compute heights of rows in table.
	 */
	private void computeRowHeights() {
		if ((rowHeights == null) || (rowHeights.length != rowCount)) {
			rowHeights = new int[rowCount];
		}

		boolean spanningRowFound = false;

		// Check each row
		for (int y = 0; y < rowCount; ++y) {
			// Rows follow the same rules as columns: a positive style height fixes the row, and
			// spanning cells wait for the second pass.
			int maxH = rowAutoHeight(y);
			// Rows without a height in their style take the height of their cells.
			boolean autoRowHeight = maxH <= 0;

			// Look for spanning rows in this row
			for (int x = 0; x < colCount; ++x) {
				TableCell cell = getOwnCell(x, y);
				if (cell != null) {
					if ((y < rowCount - 1) && (cell == getCellAt(x, y + 1))) {
						// Found a spanning row
						spanningRowFound = true;
					} else if (autoRowHeight) {
						// The height is measured at the width of the spanned columns.
						int cx2 = x + 1;
						while ((cx2 < colCount) && (cell == getCellAt(cx2, y))) {
							++cx2;
						}

						int cellWidth = 0;
						for (int cellX = x; cellX < cx2; ++cellX) {
							cellWidth += colWidths[cellX];
						}

						if (cellWidth > 0) {
							// The +1 matches the w + 1 used in paintCell, so the height is
							// measured at the width the cell is painted with. Cells whose columns
							// are 0 wide are not measured.
							cell.setWidth(cellWidth + 1);
							cell.setHeight(0);
							maxH = Math.max(maxH, cell.getHeight());
						}
					}
				}
			}

			// This is the minimum required size for the row.
			rowHeights[y] = Math.max(0, maxH);
		}
		// If there are spanning rows, we need to take them into consideration in adjusting the row heights.
		if (spanningRowFound) {
			// Save a copy for possible adjustments
			int[] tmp = new int[rowCount];
			// As with columns, tmp lets every span see the first-pass heights, and each row keeps
			// the largest demand.
			System.arraycopy(rowHeights, 0, tmp, 0, rowCount);

			// Check each row
			for (int y = 0; y < rowCount - 1; ++y) {
				// Look for spanning cells starting in this row
				for (int x = 0; x < colCount; ++x) {
					TableCell cell = getOwnCell(x, y);
					if ((cell == null) || (cell != getCellAt(x, y + 1))) {
						continue;
					}

					// The ending row that this cell spans to.
					int y2 = y + 2;
					while ((y2 < rowCount) && (cell == getCellAt(x, y2))) {
						++y2;
					}

					// The height of the spanned rows
					int actualHeight = 0;

					int fixedH = 0; // height of rows with fixed height
					int variableRowCount = 0; // number of rows without fixed height

					// Check each row in the spanning rows
					for (int y3 = y; y3 < y2; ++y3) {
						actualHeight += rowHeights[y3];
						int maxH = rowAutoHeight(y3);
						if (maxH > 0) {
							fixedH += maxH;
						} else {
							++variableRowCount;
						}
					}

					// Only rows without fixed height can be heightened.
					if (variableRowCount != 0) {
						// The height is measured at the width of the spanned columns.
						int rx2 = x + 1;
						while ((rx2 < colCount) && (cell == getCellAt(rx2, y))) {
							++rx2;
						}

						int cellWidth = 0;
						for (int cellX = x; cellX < rx2; ++cellX) {
							cellWidth += colWidths[cellX];
						}
						if (cellWidth <= 0) {
							continue;
						}
						cell.setWidth(cellWidth + 1);
						cell.setHeight(0);

						// The height of the cell
						int cellHeight = cell.getHeight();

						if (actualHeight < cellHeight) {
							if (fixedH == actualHeight) {
								// The variable height rows have no height yet, so share the extra height evenly
								int remainingHeight =
										(cellHeight - actualHeight + variableRowCount - 1) / variableRowCount;
								for (int y3 = y; y3 < y2; ++y3) {
									if (rowAutoHeight(y3) <= 0) {
										tmp[y3] = Math.max(tmp[y3], remainingHeight);
									}
								}
							} else {
								// Heighten the variable height rows in proportion to their current height
								double f = ((double) cellHeight - fixedH) / (actualHeight - fixedH);

								for (int y3 = y; y3 < y2; ++y3) {
									if (rowAutoHeight(y3) <= 0) {
										tmp[y3] = Math.max(tmp[y3], (int)Math.ceil(rowHeights[y3] * f));
									}
								}
							}
						}
					}
				}
			}
			// Use the newly adjusted row heights
			rowHeights = tmp;
		}
	}

	/**
	 * Draws the table at its position relative to the anchor point.
	 */
	@Override
	void draw(DrawArea c) {
		int xpos = posX + offsetX - DrawArea.getAlignOffsetX(getWidth(), anchor);
		int ypos = posY + offsetY - DrawArea.getAlignOffsetY(getHeight(), anchor);
		paintCells(c, xpos, ypos);
	}

	/**
	 * Helper method - paint all cells.
	 */
	private void paintCells(DrawArea c, int x, int y) {
		int totalHeight = getHeight();
		int totalWidth = getWidth();

		// Paint from top to bottom.
		int cy2 = reverseY ? -totalHeight : 0;
		for (int row = 0; row < rowCount; ++row) {
			int cx2 = reverseX ? -totalWidth : 0;
			if (row > 0) {
				cy2 += getRowHeight(row - 1);
			}

			// Paint from left to right.
			for (int col = 0; col < colCount; ++col) {
				if (col > 0) {
					cx2 += getColWidth(col - 1);
				}

				// Do not paint a cell that is already painted.
				TableCell ownCell = getOwnCell(col, row);
				TableCell cell3 = ownCell;
				if (cell3 == null) {
					if (getCellAt(col, row) != null) {
						continue; // part of a span
					}
					// An empty cell is painted using a shared filler cell.
					if (filler == null) {
						// Empty positions are painted with one shared filler cell of priority 0.
						// setPosition makes it pick up that position's row and column styles.
						filler = new TableCell(area, this, -1, -1, 0);
					}
					filler.setPosition(col, row);
					cell3 = filler;
				}

				// The cell width/height.
				int w = getColWidth(col);
				int h = getRowHeight(row);

				// A span is painted once, from its top-left, with the sizes of all its columns and
				// rows summed.
				if (ownCell != null) {
					// If the cell is a span, expands its width/height to include the spanned cells.
					for (int cx3 = col + 1; (cx3 < colCount) && (ownCell == getCellAt(cx3, row)); ++cx3) {
						w += getColWidth(cx3);
					}

					for (int cy3 = row + 1; (cy3 < rowCount) && (ownCell == getCellAt(col, cy3)); ++cy3) {
						h += getRowHeight(cy3);
					}
				}

				// Paint the cell
				if ((w > 0) && (h > 0)) {
					// With reverseX and column widths 30 and 20, column 0 goes to x + 20 and
					// column 1 to x, so the first column ends at the right edge.
					paintCell(c, cell3, x + (reverseX ? (-w - cx2) : cx2), y + (reverseY ? (-h - cy2) : cy2), w, h);
				}
			}
		}
	}

	/**
	 * Helper method - paint the text box here.
	 */
	private void paintCell(DrawArea c, TextBox t, int x, int y, int w, int h) {
		t.setWidth(w + 1);
		t.setHeight(h + 1);
		t.setPos(x, y);
		t.draw(c);
	}
}
