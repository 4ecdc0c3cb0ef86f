package RalriTia;

import java.util.ArrayList;
import java.util.HashMap;

/*
 * Joins line segments into open and closed polylines. It is typically used in situations like creating contour
 * lines. In these situations, all the line segments actually represent a set of open or closed polygons. However,
 * it is not easy to predict which line segment should be joined to which.
 */
class PolylineJoiner
{
	//
	// A deque using long elements
	//
	static class PointDeque
	{
		long[] items;
		int head;
		int tail;

        PointDeque()
        {
			items = new long[100];
			// Starting in the middle leaves room for growth at both ends.
			head = 50;
			tail = 50;
		}

        void pushFront(long item)
        {
			if (head <= 0)
				grow();
			items[--head] = item;
		}

		void pushBack(long item)
        {
			if (tail >= items.length)
				grow();
			items[tail++] = item;
		}

		long peekFront()
        {
			return items[head];
		}

		long peekBack()
        {
			return items[tail - 1];
		}

		int size()
        {
			return tail - head;
		}

		private void grow()
        {
			long[] newList = new long[items.length * 2];
			// The live items are re-centred in the doubled array so that both ends gain spare
			// room.
			int base = (newList.length - size()) / 2;
			System.arraycopy(items, head, newList, base, size());
			tail = base + size();
			head = base;
			items = newList;
		}
	}

	PolylineJoiner()
    {
		chains = new ArrayList();
		endpointMapper = new HashMap();
	}

    ArrayList chains;
	private HashMap endpointMapper;

	//
	// Clear the list of line segments. Prepare the object to receive new line segments.
	//
	void clear()
    {
		chains.clear();
		endpointMapper.clear();
	}

	//
	// Add a line segment to the list of line segments to be joined.
	//
	// @param x0 - the x-coordinate of the starting point.
	// @param y0 - the y-coordinate of the starting point.
	// @param x1 - the x-coordinate of the ending point.
	// @param y1 - the y-coordinate of the ending point.
	//
	void addSegment(double x0, double y0, double x1, double y1)
    {
		// Points are stored in 1/16 units, with x in the high 32 bits and y in the low 32 bits.
		long start = (Math.round(x0 * 16.0) << 32) + Math.round(y0 * 16.0);
		long end = (Math.round(x1 * 16.0) << 32) + Math.round(y1 * 16.0);
		PointDeque startChar = (PointDeque)endpointMapper.get(start);
		PointDeque endChar = (PointDeque)endpointMapper.get(end);

		if (startChar != null)
        {
			// A matched endpoint stops being a free end, since the segment is about to attach
			// there.
			endpointMapper.remove(start);
        }
		if (endChar != null)
        {
			endpointMapper.remove(end);
			// When only the end matches, or the end's chain is longer, the two are swapped. After
			// this startChar is always non-null when any match exists, and the shorter chain is
			// the one copied.
			if ((startChar == null) || (startChar.size() < endChar.size()))
            {
				// Swap start and end
				long tmp = start;
				start = end;
				end = tmp;
				PointDeque tmp2 = startChar;
				startChar = endChar;
				endChar = tmp2;
			}
		}

		if (start == end)
        {
			// The segment is a single point
			if (startChar == null)
            {
				startChar = new PointDeque();
				startChar.pushBack(start);
				chains.add(startChar);
            }
			endpointMapper.put(start, startChar);
			return;
		}

		if (startChar == null)
        {
			// Add to new chain
			PointDeque newChain = new PointDeque();
			newChain.pushBack(start);
			newChain.pushBack(end);
			chains.add(newChain);

			endpointMapper.put(start, newChain);
			endpointMapper.put(end, newChain);
        }
		else if (endChar == null)
        {
			// Append to existing chain
			endpointMapper.put(end, startChar);
			if (startChar.peekFront() == start)
				startChar.pushFront(end);
            else
                startChar.pushBack(end);

			// If single element, map it to the chain
			if (startChar.size() == 2)
				endpointMapper.put(start, startChar);
        }
		else if (startChar == endChar)
        {
			// Close the chain
			if (startChar.peekFront() == start)
				startChar.pushFront(end);
            else
                startChar.pushBack(end);
        }
		else
		{
			// If single element, map it to the chain
			if (startChar.size() == 1)
				endpointMapper.put(start, startChar);

			if (startChar.peekFront() == start)
			{
				if (endChar.peekFront() == end)
				{
					// The whole end chain is copied, including the shared point. When the two
					// chains were disjoint before, the joined chain repeats that point once.
					for (int i = endChar.head; i < endChar.tail; ++i)
						startChar.pushFront(endChar.items[i]);
                }
				else
				{
					// Reverse order
					for (int i = endChar.tail - 1; i >= endChar.head; --i)
						startChar.pushFront(endChar.items[i]);
				}
				// Only the new outer end needs registering; the end chain's other free end maps
				// here only through this put.
				endpointMapper.put(startChar.peekFront(), startChar);
            }
			else
            {
				if (endChar.peekFront()== end)
				{
					for (int i = endChar.head; i < endChar.tail; ++i)
						startChar.pushBack(endChar.items[i]);
                }
				else
				{
					// Reverse order
					for (int i = endChar.tail - 1; i >= endChar.head; --i)
						startChar.pushBack(endChar.items[i]);
				}
				endpointMapper.put(startChar.peekBack(), startChar);
            }

			// Remove the end chain
			chains.remove(endChar);
		}
	}

	//
	// Draw the polylines on the given DrawArea.
	//
	// @param d - the DrawArea that the polylines should be drawn on.
	// @param x - the x-offset of the plot region.
	// @param y - the y-offset of the plot region.
	// @param borderColor - the border color.
	// @param lineWidth - the line width.
	// @param threshold - the threshold for polygon simplification. Set it to 0 to
	// disable polygon simplification.
	// @param swapXY - if true, swap the x and y coordinates.
	// @param reversePoints - if true, reverse the order of the points.
	//
	void draw(DrawArea d, double x, double y, int borderColor, int lineWidth, double threshold, boolean swapXY, boolean reversePoints)
    {
		for (int i = 0; i < chains.size(); ++i)
        {
			PointDeque chain = (PointDeque)chains.get(i);
			// Lone points, and chains that never received a segment, are not drawn.
			if (chain.size() < 2) continue;

			// Build the arrays of coordinates
			double[] xValues = new double[chain.size()];
			double[] yValues = new double[xValues.length];
			for (int j = chain.size() - 1; j >= 0; --j)
            {
				long p = chain.items[j + chain.head];
				// Casting to int sign-extends the low 32 bits, so negative coordinates come back
				// correctly.
				xValues[j] = x + ((int)((p >> 32) & 0xffffffffL) / 16.0);
				yValues[j] = y + ((int)(p & 0xffffffffL) / 16.0);
			}

			if (swapXY)
            {
				double[] tmp = xValues;
				xValues = yValues;
				yValues = tmp;
			}

			if (reversePoints)
            {
				MathUtil.reverse(xValues);
				MathUtil.reverse(yValues);
			}

			// Simplify the polygon array if necessary
			int len = yValues.length;
			if (threshold > 0)
				len = BarShapeUtil.simplifyPath(xValues, yValues, 0, xValues.length - 1, threshold);

			// Draw the polygon
			if ((len > 2) && (xValues[0] == xValues[len - 1]) && (yValues[0] == yValues[len - 1]))
            {
				// The polyline is closed
				d.setPreviousSegment(xValues[len - 2], yValues[len - 2], xValues[0], yValues[0], lineWidth);
            }
			else
            {
				d.beginLineDrawing();
			}

			for (int k = 1; k < len; ++k)
				d.drawLine(xValues[k - 1], yValues[k - 1], xValues[k], yValues[k], borderColor, lineWidth);
		}
	}
}
