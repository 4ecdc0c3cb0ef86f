package RalriTia;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Builds a Delaunay triangulation of integer points in the constructor. interpolateGrid then fills
 * a value grid from it and may be called repeatedly with new values.
 */
class TriangleContourGrid
{
	//
	// Divide and conquer Delaunay triangulation over an edge-based mesh structure
	//

	// A vertex of a triangular mesh.
	private class Vertex implements Comparable
	{
		/**
		 * Equality and ordering use only x and y. index keeps the position in the caller's arrays,
		 * which survives sorting.
		 */
		final int x;    // the x-coordinate
		final int y;    // the y-coordinate
		final int index;

		double value;   // the value
		double gradientX;
		double gradientY;

		// one of the edges starting from this vertex
		QuadEdge incidentEdge;

		// constructs a new vertex with the specified coordinates
		Vertex(int px, int py, int pIndex)
		{
			x = px;
			y = py;
			index = pIndex;
			incidentEdge = null;
		}

		/**
		 * Gradients are reset so every interpolation starts smoothing from a zero estimate.
		 */
		public void setValue(double v)
		{
			value = v;
			gradientX = 0;
			gradientY = 0;
		}

		/**
		 * Orders by x, then y. triangulateRange depends on this order to split the points into
		 * left and right halves.
		 */
		public int compareCoords(Vertex that)
		{
			if (this.x > that.x) return 1;
			if (this.x < that.x) return -1;
			if (this.y > that.y) return 1;
			if (this.y < that.y) return -1;
			return 0;
		}

		// returns true if this and that have the same coordinates
		public boolean equals(Object o)
		{
			Vertex that = (Vertex) o;
			if (this.x == that.x && this.y == that.y)
				return true;
			return false;
		}

		// the coordinates
		public String toString()
		{
			return "(" + x + "," + y + ")";
		}

		public int compareTo(Object o)
		{
			return compareCoords((Vertex) o);
		}
	}

	/**
	 * Every live edge of the mesh. makeEdge adds to it, removeEdge takes from it, and ContourGrid
	 * walks it to find triangles.
	 */
	private HashSet edgeSet = new HashSet();

	//
	// An edge of the mesh. Each end keeps a circular list of the edges sharing
	// that vertex, linked through the next and previous pointers of that end.
	//
	private class QuadEdge
	{
		final Vertex origin;
		final Vertex destination;

		// The next edges around the origin and the destination.
		QuadEdge leftNext;
		QuadEdge rightNext;

		// The previous edges around the origin and the destination.
		QuadEdge leftPrev;
		QuadEdge rightPrev;

		// constructs a new edge between the two vertices
		QuadEdge(Vertex org, Vertex dst, QuadEdge leftRef, QuadEdge rightRef)
		{
			origin = org;
			destination = dst;

			if (leftRef == null)
			{
				// If the reference edge on the left is null, this edge is the only edge 
				// on the origin's list of incident edges, and becomes the reference edge
				// of the origin.
				org.incidentEdge = this;
				leftPrev = this;
				leftNext = this;
			}
			else
			{
				// Otherwise, the incident list is not empty. Insert ourselves into the
				// incident list at the position specified by the reference edge (leftRef).
				leftPrev = leftRef;
				// On the origin ring the new edge goes right after leftRef.
				leftNext = leftRef.nextFrom(org);
				leftNext.setPrev(org, this);
				leftPrev.setNext(org, this);
			}

			if (rightRef == null)
			{
				// If the reference edge on the right is null, this edge is the only edge 
				// on the destination's list of incident edges, and becomes the reference
				// edge of the destination.
				dst.incidentEdge = this;
				rightPrev = this;
				rightNext = this;
			}
			else
			{
				// Otherwise, the incident list is not empty. Insert ourselves into the
				// incident list at the position specified by the reference edge (rightRef).
				rightNext = rightRef;
				// On the destination ring the new edge goes right before rightRef, the reverse of
				// the origin side.
				rightPrev = rightRef.prevFrom(dst);
				rightNext.setPrev(dst, this);
				rightPrev.setNext(dst, this);
			}
		}

		// 
		// set the next link of a vertex
		// 
		private void setNext(Vertex v, QuadEdge next)
		{
			// v is matched by reference. Any vertex other than origin is treated as the
			// destination.
			if (v == origin)
				leftNext = next;
			else
				rightNext = next;
		}

		// 
		// set the previous link of a vertex
		// 
		private void setPrev(Vertex v, QuadEdge prev)
		{
			if (v == origin)
				leftPrev = prev;
			else
				rightPrev = prev;
		}

		// 
		// takes an endpoint (orig or dest) and returns the next Edge
		// from that end.
		// 
		QuadEdge nextFrom(Vertex v)
		{
			return (v == origin) ? leftNext : rightNext;
		}

		// 
		// takes an endpoint (orig or dest) and returns the previous Edge
		// from that end.
		// 
		QuadEdge prevFrom(Vertex v)
		{
			return (v == origin) ? leftPrev : rightPrev;
		}

		// gets the other endpoint of this Edge.
		Vertex otherEnd(Vertex v)
		{
			return (v == origin) ? destination : origin;
		}

		// 
		// Detaches this Edge from its origin and dest vertices. We detach the edge
		// by fixing the next/prev pointers on either side. If we are the reference
		// edges of the Vertex, we need to update them too.
		// 
		void splice()
		{
			if (origin.incidentEdge == this)
			{
				origin.incidentEdge = leftNext;
			}
			if (destination.incidentEdge == this)
			{
				destination.incidentEdge = rightNext;
			}

			// detach ourselves from the next and prev links on the origin and 
			// destination ends
			leftNext.setPrev(origin, leftPrev);
			leftPrev.setNext(origin, leftNext);
			rightNext.setPrev(destination, rightPrev);
			rightPrev.setNext(destination, rightNext);
		}

		// the coordinates
		public String toString()
		{
			return origin.toString() + "---" + destination.toString();
		}
	}

	private QuadEdge makeEdge(Vertex v1, Vertex v2, QuadEdge left, QuadEdge right)
	{
		QuadEdge e = new QuadEdge(v1, v2, left, right);
		edgeSet.add(e);
		return e;
	}

	private void removeEdge(QuadEdge e)
	{
		edgeSet.remove(e);
		e.splice();
	}

	//
	// Returns true if (x4, y4) lies within the circumcircle of (x1, y1), (x2, y2) and
	// (x3, y3).
	//
	private boolean inCircle(Vertex v1, Vertex v2, Vertex v3, Vertex v4)
	{
		// Widening to long keeps the squared distances from overflowing int. The six products are
		// then summed in double.
		long x1 = v1.x;
		long y1 = v1.y;
		long x2 = v2.x;
		long y2 = v2.y;
		long x3 = v3.x;
		long y3 = v3.y;
		long x4 = v4.x;
		long y4 = v4.y;

		long d14 = x1 * x1 + y1 * y1;
		long d24 = x2 * x2 + y2 * y2;
		long d34 = x3 * x3 + y3 * y3;
		long d44 = x4 * x4 + y4 * y4;

		if ((double) (x1 * y2 - y1 * x2) * (d34 - d44) +
			(double) (x1 * y3 - y1 * x3) * (d44 - d24) +
			(double) (x1 * y4 - y1 * x4) * (d24 - d34) +
			(double) (x2 * y3 - y2 * x3) * (d14 - d44) +
			(double) (x2 * y4 - y2 * x4) * (d34 - d14) +
			(double) (x3 * y4 - y3 * x4) * (d14 - d24) > 0)
			return true;
		return false;
	}

	// Returns the sign of the orientation of v1, v2 and v3 (0 when collinear).
	private static int orientation(Vertex v1, Vertex v2, Vertex v3)
	{
		// Only y is widened, because each product pairs an int x with a long difference and is
		// therefore computed in long.
		long y1 = v1.y;
		long y2 = v2.y;
		long y3 = v3.y;

		// Exact integer arithmetic keeps the sign reliable.
		long orient = v1.x * (y2 - y3) + v2.x * (y3 - y1) + v3.x * (y1 - y2);
		if (orient > 0) return 1;
		if (orient < 0) return -1;
		return 0;
	}

	//
	// Divide and conquer triangulation of the vertices from lo to hi.
	//
	// Note that the algorithm assume no duplicate vertices (points.length must be >= 2).
	//
	private void triangulateRange(int lo, int hi)
	{
		QuadEdge s, t;

		// lo and hi are inclusive, so this range holds exactly two points. Each end's ring then
		// holds only this edge.
		if (lo == hi - 1)
		{
			// Triangulate 2 points - just draw the edge between them
			makeEdge(vertices[lo] , vertices[hi], null, null);
		}
		else if (lo == hi - 2)
		{
			// Triangulate 3 points - connect them into a triangle
			Vertex v1 = vertices[lo];
			Vertex v2 = vertices[lo + 1];
			Vertex v3 = vertices[hi];

			// t is made first so that s can use it as the reference edge at v2. Three collinear
			// points get no closing edge and stay a two-edge chain.
			t = makeEdge(v2, v3, null, null);
			s = makeEdge(v1, v2, null, t);

			int orient = orientation(v1, v2, v3);
			if (orient != 0)
				// Not collinear - close the triangle
				makeEdge(v3, v1, t, s);
		}
		else
		{
			// Triangulate more than 3 points - recursively divide the problem into 
			// two half-sized problems and merge the results together.
			int mid = (lo + hi) / 2;
			int mid1 = mid + 1;
			triangulateRange(lo, mid);
			triangulateRange(mid1, hi);

			// Find the starting hull edges at the inner ends of the two halves
			Vertex v1 = vertices[mid];
			QuadEdge ldo = v1.incidentEdge;
			QuadEdge ldoNext;
			while (true)
			{
				ldoNext = ldo.nextFrom(v1);
				int result = orientation(ldoNext.otherEnd(v1), v1, ldo.otherEnd(v1));
				if (result > 0 || (result == 0 && ldo.otherEnd(v1).y >= ldoNext.otherEnd(v1).y)) break;
				ldo = ldoNext;
			}

			Vertex v2 = vertices[mid1];
			QuadEdge hdi = v2.incidentEdge;
			QuadEdge hdiPrev;
			while (true)
			{
				hdiPrev = hdi.prevFrom(v2);
				long result = orientation(hdi.otherEnd(v2), v2, hdiPrev.otherEnd(v2));
				if (result > 0 || (result == 0 && hdi.otherEnd(v2).y >= hdiPrev.otherEnd(v2).y)) break;
				hdi = hdiPrev;
			}

			//
			// Find the common tangent of the two hulls by moving the left and
			// right vertices along their hulls until neither can move.
			// 
			boolean cont = true;
			while (cont)
			{
				cont = false;

				// Each side keeps moving while the next hull vertex lies on the wrong side of
				// v1-v2. The outer loop repeats until neither side moves.
				while (orientation(ldoNext.otherEnd(v1), v1, v2) < 0)
				{
					cont = true;
					v1 = ldoNext.otherEnd(v1);
					ldo = ldoNext;
					ldoNext = ldo.nextFrom(v1);
				}

				while (orientation(v1, v2, hdiPrev.otherEnd(v2)) < 0)
				{
					cont = true;
					v2 = hdiPrev.otherEnd(v2);
					hdi = hdiPrev;
					hdiPrev = hdi.prevFrom(v2);
				}
			}

			//
			// Create the base cross edge (v1, v2).
			//
			makeEdge(v1, v2, ldo, hdi);

			//
			// Merge the two halves by adding cross edges one by one.
			//
			QuadEdge prev = ldo;
			QuadEdge post = hdi;

			while (true)
			{
				Vertex lcand = prev.otherEnd(v1);
				Vertex rcand = post.otherEnd(v2);

				boolean checkSameSide = false;
				// lcand counts only if it lies strictly on the merge side of the base. Left edges
				// are deleted while the next neighbour falls inside the circle through v1, v2 and
				// lcand.
				if (orientation(v2, v1, lcand) < 0)
				{
					checkSameSide = true;
					while (true)
					{
						// Remove left edges that fail the Delaunay condition.
						QuadEdge spost = prev.prevFrom(v1);
						Vertex llow = spost.otherEnd(v1);

						if (orientation(v2, v1, llow) >= 0 || !inCircle(v1, v2, lcand, llow)) break;

						removeEdge(prev);
						prev = spost;
						lcand = llow;
					}
				}

				// Repeat now for right side
				boolean checkTheOtherSide = false;
				if (orientation(rcand, v2, v1) < 0)
				{
					checkTheOtherSide = true;
					while (true)
					{
						// Remove right edges that fail the Delaunay condition.
						QuadEdge sprev = post.nextFrom(v2);
						Vertex rlow = sprev.otherEnd(v2);

						if (orientation(rlow, v2, v1) >= 0 || !inCircle(v1, v2, rcand, rlow)) break;

						removeEdge(post);
						post = sprev;
						rcand = rlow;
					}
				}

				// Neither candidate is valid, so the base is the closing hull edge.
				if (!checkSameSide && !checkTheOtherSide)
				{
					// No valid candidates left - the hulls are merged.
					return;
				}

				// The right candidate wins when the left is invalid, or when it lies inside the
				// circle through the base and lcand.
				if (!checkSameSide ||
					(checkTheOtherSide && inCircle(v2, lcand, v1, rcand)))
				{
					// rcand becomes the new right end of the base
					post = post.nextFrom(rcand);
					v2 = rcand;
				}
				else
				{
					// lcand becomes the new left end of the base
					prev = prev.prevFrom(lcand);
					v1 = lcand;
				}

				// Create the new cross edge.
				makeEdge(v1, v2, prev, post);
			}
		}
	}

	//
	// Smooth the gradient estimates.
	//
	// For each vertex, a weighted least squares fit over its neighbouring vertices
	// gives a correction to its gradient estimate. This repeats until the largest
	// correction is no more than epsilon or maxIterations is reached. Returns the
	// largest correction of the last pass.
	//
	private double smoothGradients(Vertex[] vs, double epsilon, int maxIterations)
	{
		// delta starts above epsilon, so at least one pass runs when maxIterations > 0. With
		// epsilon 0 the loop runs all passes unless a pass changes nothing.
		double delta = epsilon + 1;
		while (delta > epsilon && maxIterations-- > 0)
		{
			delta = 0;

			// Gradients are updated in place, so later vertices in the same pass already see the
			// new values.
			for (int i = 0; i < vs.length; ++i)
			{
				Vertex v1 = vs[i];

				// The vertex's coordinates and values.
				double x1 = v1.x;
				double y1 = v1.y;
				double value1 = v1.value;

				double gradientX1 = v1.gradientX;
				double gradientY1 = v1.gradientY;
				double sxx = 0, sxy = 0, syy = 0, sx = 0, sy = 0;

				// Go through all edges around the vertex.
				QuadEdge e = v1.incidentEdge;
				do
				{
					Vertex v2 = e.otherEnd(v1);

					double dx = v2.x - x1;
					double dy = v2.y - y1;
					double dx2 = dx * dx;
					double dy2 = dy * dy;
					double distance2 = dx2 + dy2;
					// This is the cube of the edge length, so longer edges weigh less. For
					// example, a neighbour at (3, 4) gives 25 * 5 = 125.
					double distance = distance2 * Math.sqrt(distance2);

					// Form the least square equation
					sxx += dx2 / distance;
					sxy += dx * dy / distance;
					syy += dy2 / distance;

					// Compare the value difference to the one predicted by the gradients
					double sValue1 = (v2.gradientX / 2 + gradientX1) * dx
						+ (v2.gradientY / 2 + gradientY1) * dy;
					double sValue = (1.5 * (v2.value - value1) - sValue1) / distance;
					sx += sValue * dx;
					sy += sValue * dy;
				}
				while ((e = e.nextFrom(v1)) != v1.incidentEdge);

				// Use simple Cramer's rule to solve the least square equation             
				double e1 =(sxx * sy - sxy * sx) / (sxx * syy - sxy * sxy);
				double e2 =(sx - sxy * e1) / sxx;

				// Update the maximum delta, which is used to check convergence
				delta = Math.max(delta, Math.max(Math.abs(e2), Math.abs(e1)));
				v1.gradientX = gradientX1 + e2;
				v1.gradientY = gradientY1 + e1;
			}
		}
		return delta;
	}

	// 
	// Fills a grid from the triangulation, interpolating values inside each triangle.
	// 
	private class ContourGrid
	{
		//
		// Constructor. Fill a grid using the triangulation grid previously generated.
		//
		// @param edgeSet the edges from the triangulation
		// @param gridValues the grid to be filled, stored row by row
		// @param gridWidth the number of columns of the grid
		// @param cellSize the distance between adjacent grid points in vertex coordinates
		// @param smoothInterpolation use the gradients for smooth interpolation
		//
		ContourGrid(HashSet edgeSet, double[] gridValues, int gridWidth, int cellSize, boolean smoothInterpolation)
		{
			// The initial capacity is sized by the edge count.
			pointSet = new HashSet(edgeSet.size());
			this.gridValues = gridValues;
			this.gridCols = gridWidth;
			// Integer division, so a partial last row is ignored.
			this.gridRows = this.gridValues.length / gridWidth;
			this.cellSize = cellSize;
			this.flatShading = !smoothInterpolation;

			Iterator iter = edgeSet.iterator();
			while (iter.hasNext())
				processEdge((QuadEdge)iter.next());
		}

		//
		// Process each edge in the triangulated data. Each edge is checked on both
		// sides, as it can belong to 2 triangles.
		//
		private void processEdge(QuadEdge edge)
		{
			// The triangle on this side is found by stepping once around triV0 to get triV2, then
			// once around triV2, which must lead back to triV1.
			triV0 = edge.origin;
			triV1 = edge.destination;
			QuadEdge nextEdge = edge.nextFrom(triV0);
			triV2 = nextEdge.otherEnd(triV0);
			if (triV2 != triV0 && triV2 != triV1)
			{
				// in the triangle, last segment must be triV2-triV1
				QuadEdge e = nextEdge.nextFrom(triV2);
				Vertex otherEnd = e.otherEnd(triV2);
				if (otherEnd == triV1)
				{
					// the coordinate sums are used as a key to skip triangles
					// that are already processed
					long key = ((long) (triV0.x + triV1.x + triV2.x) << 32) + (triV0.y + triV1.y + triV2.y); 
					// On this side only a negatively oriented face is filled; the other side below
					// requires a positive one.
					if (orientation(triV0, triV1, triV2) < 0 && pointSet.add(key))
						fillGrid();
				}
			}

			triV0 = edge.origin;
			triV1 = edge.destination;
			nextEdge = edge.prevFrom(triV0);
			triV2 = nextEdge.otherEnd(triV0);
			if (triV2 != triV0 && triV2 != triV1)
			{
				// in the triangle, last segment must be triV2-triV1
				QuadEdge e = nextEdge.prevFrom(triV2);
				Vertex otherEnd = e.otherEnd(triV2);
				if (otherEnd == triV1)
				{
					// the coordinate sums are used as a key to skip triangles
					// that are already processed
					long key = ((long) (triV0.x + triV1.x + triV2.x) << 32) + (triV0.y + triV1.y + triV2.y); 
					if (orientation(triV0, triV1, triV2) > 0 && pointSet.add(key))
						fillGrid();
				}
			}
		}

		// 
		// Fill a grid for the current triangle.
		// 
		private void fillGrid()
		{
			if (!computeCoefficients())
				return;

			// Limit bounds to inside the grid
			int rightBound = Math.min(gridCols - 1, Math.max(Math.max(triV0.x, triV1.x), triV2.x) / cellSize);
			int leftBound = Math.max(0, (Math.min(Math.min(triV0.x, triV1.x), triV2.x) + cellSize - 1) / cellSize);
			int bottomBound = Math.min(gridRows - 1, Math.max(Math.max(triV0.y, triV1.y), triV2.y) / cellSize);
			int topBound = Math.max(0, (Math.min(Math.min(triV0.y, triV1.y), triV2.y) + cellSize - 1) / cellSize);

			// Fill in values inside the triangle. As the triangle is convex, once
			// we are inside it, we can stay inside until the first point outside.
			for (int row = topBound; row <= bottomBound; ++row)
			{
				int baseOffset = row * gridCols;
				int worldY = row * cellSize;

				int colBound = rightBound;
				for (int col = leftBound; col <= colBound; ++col)
				{
					// -1E100 marks a point outside the triangle
					double v = evaluateAt(col * cellSize, worldY);
					if (v != -1E100)
					{
						gridValues[baseOffset + col] = v;
						while (++col <= colBound)
						{
							v = evaluateAt(col * cellSize, worldY);
							if (v == -1E100) break;
							gridValues[baseOffset + col] = v;
						}
						break;
					}
				}
			}
		}

		//
		// Compute the coefficients for the barycentric coordinates of the current
		// triangle. Returns false if the triangle is degenerate.
		//
		private boolean computeCoefficients()
		{
			edgeCoefK[0] = triV2.x - triV1.x;
			edgeCoefK[1] = triV0.x - triV2.x;
			edgeCoefK[2] = triV1.x - triV0.x;

			edgeCoefL[0] = triV2.y - triV1.y;
			edgeCoefL[1] = triV0.y - triV2.y;
			edgeCoefL[2] = triV1.y - triV0.y;

			// determinant
			double k = edgeCoefK[0] * edgeCoefL[1] - edgeCoefK[1] * edgeCoefL[0];
			if (k == 0)
				return false;

			areaTerm = edgeCoefK[1] / k;
			baryC = edgeCoefK[2] / k;
			baryD = edgeCoefL[1] / k;
			baryE = edgeCoefL[2] / k;

			// squared lengths of the 3 edges
			double e1 = edgeCoefK[0] * edgeCoefK[0] + edgeCoefL[0] * edgeCoefL[0];
			double e2 = edgeCoefK[1] * edgeCoefK[1] + edgeCoefL[1] * edgeCoefL[1];
			double e3 = edgeCoefK[2] * edgeCoefK[2] + edgeCoefL[2] * edgeCoefL[2];
			// k being nonzero guarantees three distinct vertices, so none of these squared lengths
			// is 0.
			edgeCoefM[0] = 3 * (e2 - e3) / e1;
			edgeCoefM[1] = 3 * (e3 - e1) / e2;
			edgeCoefM[2] = 3 * (e1 - e2) / e3;

			return true;
		}

		private double roundToPrecision(double v)
		{
			// Values are rounded to multiples of 2^-50. Math.round returns a long, so |v| must
			// stay below 2^13 = 8192 or the result saturates.
			double SMALL_NUMBER_INVERSE = 1.125899906842624E15;  // 2^50
			return Math.round(v * SMALL_NUMBER_INVERSE) / SMALL_NUMBER_INVERSE;
		}

		//
		// Return the value at the coordinate (x, y). Returns -1E100 if outside the           
		// triangle.
		//
		private double evaluateAt(int x, int y)
		{
			//
			// Round off the barycentric coordinates, so that points on shared edges
			// are evaluated consistently for adjacent triangles.
			//
			double factor1 = roundToPrecision(areaTerm * (y - triV0.y) - baryD * (x - triV0.x));
			// The small tolerance keeps points on a shared edge inside both triangles; whichever
			// triangle is filled later overwrites the value.
			if (factor1 < -1E-6)
				return -1E100;

			double factor2 = roundToPrecision(baryC * (y - triV0.y) - baryE * (x - triV0.x));
			if (factor2 < -1E-6)
				return -1E100;

			// Derive factor0 from factor1 and factor2 so that the sum is 1.
			double factor0 = 1.0 - factor1 - factor2;
			if (factor0 < -1E-6)
				return -1E100;

			// Return the linearly interpolated plane using barycentric coordinates.
			if (flatShading)
			{
				// If all values are the same, return that value.
				if (triV0.value == triV1.value && triV1.value == triV2.value) 
					return triV0.value;
				return factor0 * triV0.value + factor1 * triV1.value + factor2 * triV2.value;
			}

			double factor012 = factor1 * factor2;
			double factor120 = factor2 * factor0;
			double factor201 = factor0 * factor1;

			// The smallest barycentric coordinate
			double baryCenterX = Math.min(factor0, Math.min(factor1, factor2));
			double baryCenterXReduced = baryCenterX * baryCenterX / 2;
			double baryCenterXReciprocal = baryCenterX / 3;

			double correction1;
			double correction2;
			double correction0;

			// The branch chosen depends on which coordinate is smallest, with ties going to
			// factor0 and then factor1.
			if (baryCenterX == factor0)
			{
				correction1 = (factor012 + 5 * baryCenterXReduced / 3) * factor0 - baryCenterXReduced;
				correction2 = baryCenterXReduced * (factor2 - baryCenterXReciprocal);
				correction0 = baryCenterXReduced * (factor1 - baryCenterXReciprocal);
			}
			else if (baryCenterX == factor1)
			{
				correction2 = (factor120 + 5 * baryCenterXReduced / 3) * factor1 - baryCenterXReduced;
				correction0 = baryCenterXReduced * (factor0 - baryCenterXReciprocal);
				correction1 = baryCenterXReduced * (factor2 - baryCenterXReciprocal);
			}
			else
			{
				correction0 = (factor201 + 5 * baryCenterXReduced / 3) * factor2 - baryCenterXReduced;
				correction1 = baryCenterXReduced * (factor1 - baryCenterXReciprocal);
				correction2 = baryCenterXReduced * (factor0 - baryCenterXReciprocal);
			}

			//
			// Rounding
			//
			double weight1 = roundToPrecision((factor1 - factor2) * factor012 + edgeCoefM[0] * correction1 - correction2 + correction0);
			double weight2 = roundToPrecision((factor2 - factor0) * factor120 + edgeCoefM[1] * correction2 - correction0 + correction1);
			double weight0 = roundToPrecision((factor0 - factor1) * factor201 + edgeCoefM[2] * correction0 - correction1 + correction2);
			double correction012 = weight1 + factor012;
			double correction012Diff = weight1 - factor012;
			double correction120 = weight2 + factor120;
			double correction120Diff = weight2 - factor120;
			double correction201 = weight0 + factor201;
			double correction201Diff = weight0 - factor201;

			// weights of the vertex values
			double valueWeight0 = factor0 + weight0 - weight2;
			double valueWeight1 = factor1 + weight1 - weight0;
			double valueWeight2 = factor2 + weight2 - weight1;

			// weights of the vertex gradients
			double correctionX0 = edgeCoefK[2] * correction201 + edgeCoefK[1] * correction120Diff;
			double correctionX1 = edgeCoefK[0] * correction012 + edgeCoefK[2] * correction201Diff;
			double correctionX2 = edgeCoefK[1] * correction120 + edgeCoefK[0] * correction012Diff;

			double correctionY0 = edgeCoefL[2] * correction201 + edgeCoefL[1] * correction120Diff;
			double correctionY1 = edgeCoefL[0] * correction012 + edgeCoefL[2] * correction201Diff;
			double correctionY2 = edgeCoefL[1] * correction120 + edgeCoefL[0] * correction012Diff;

			double correction = (correctionX0 * triV0.gradientX + correctionX1 * triV1.gradientX + correctionX2 * triV2.gradientX +
				correctionY0 * triV0.gradientY + correctionY1 * triV1.gradientY + correctionY2 * triV2.gradientY) / 2;
			// Equal vertex values with no gradient correction return that value exactly, with no
			// rounding drift.
			if (0 == correction && triV0.value == triV1.value && triV1.value == triV2.value)
				return triV0.value;

			return valueWeight0 * triV0.value + valueWeight1 * triV1.value + valueWeight2 * triV2.value + correction;
		}

		// keys of the triangles already processed
		private HashSet pointSet;

		// the result of the contouring algorithm will be placed in this grid
		private double[] gridValues;
		private int gridCols;
		private int gridRows;
		private int cellSize;
		private boolean flatShading;

		// the current triangle
		private Vertex triV0;
		private Vertex triV1;
		private Vertex triV2;

		// the coefficients for calculating the barycentric coordinates 
		private double[] edgeCoefK = new double[3];
		private double[] edgeCoefL = new double[3];
		private double[] edgeCoefM = new double[3];
		private double areaTerm;    // edgeCoefK[1] / k
		private double baryC;       // edgeCoefK[2] / k
		private double baryD;       // edgeCoefL[1] / k
		private double baryE;       // edgeCoefL[2] / k
	}

	// list of the Vertexes constructed from the data points.
	private Vertex[] vertices;

	// 
	// Constructor
	// 
	TriangleContourGrid(int[] xData, int[] yData, int dataLength)
	{
		// dataLength must not exceed the lengths of xData and yData. With fewer than two points
		// there is nothing to triangulate and vertices stays null.
		if (dataLength < 2)
			return;

		vertices = new Vertex[dataLength];
		for (int i = 0; i < dataLength; ++i)
			vertices[i] = new Vertex(xData[i], yData[i], i);

		// Sorting makes duplicate points adjacent and gives the order triangulateRange needs.
		Arrays.sort(vertices);
		for (int i = 1; i < vertices.length; ++i)
		{
			// On the first duplicate, the rest is compacted, keeping the first point of each run.
			// For example, A A B C C D becomes A B C D with j = 4.
			if (vertices[i - 1].equals(vertices[i]))
			{
				int j = i;
				for (int k = i + 1; k < vertices.length; ++k)
					if (!vertices[k - 1].equals(vertices[k]))
						vertices[j++] = vertices[k];

				// Fewer than two distinct points cannot be triangulated.
				if (j < 2)
				{
					vertices = null;
					return;
				} 

				vertices = MathUtil.resize(vertices, j);
				break;
			}
		}

		// build the triangulation
		triangulateRange(0, vertices.length - 1);
	}

	// Fill a grid by contouring the triangulated data.
	double[] interpolateGrid(double[] allValues, double[] gridValues, int gridWidth, int zoomFactor, boolean interpolateGradient)
	{
		if (MathUtil.arrayLength(vertices) <= 0)
			return gridValues;

		// allValues is indexed by the original data position, because sorting reordered vertices.
		for (int i = 0; i < vertices.length; ++i)
		{
			Vertex v = vertices[i];
			v.setValue(allValues[v.index]);
		}

		// With epsilon 0 and a limit of 4, this runs up to four smoothing passes.
		if (interpolateGradient)
			smoothGradients(vertices, 0, 4);

		// The constructor fills gridValues in place. Cells outside every triangle keep whatever
		// they held before.
		new ContourGrid(edgeSet, gridValues, gridWidth, zoomFactor, interpolateGradient);
		return gridValues;
	}
}
