package RalriTia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

//
// Internal data structure to accelerate data access under different zoom levels
//
public class DataAccelerator
{
    //
    // Cache for a data series
    //
    private static class SeriesCache
    {
        //
        // A cache block containing the stored indices of a data series at a particular accuracy
        //
        private class IndexBlock
        {
            /**
             * Each block that build adds has twice the span of the block before it, so later
             * blocks are coarser.
             */
            double span = 0; // The accuracy represented by the block (width of an x pixel)
            private int[] indices = new int[0]; // The indices stored in the block
            private int capacity = 0; // The current allocated size of the indices array
            private int count = 0; // The write position in the indices array
    
            // Grow the capacity of indices, growing more slowly once it is large
            private void grow()
            {
                if (capacity == 0)
                {
                    // The first allocation reserves 1,000,000 slots at once. Later growth doubles
                    // the capacity up to 10,000,000 and then adds half, e.g. 8,000,000 ->
                    // 16,000,000 -> 24,000,000 -> 36,000,000.
                    capacity =  1000000;
                    indices = new int[capacity];
                }
                else
                {
                    capacity = (capacity > 10000000) ? (capacity * 3 / 2) : (capacity * 2);
                    indices = Arrays.copyOf(indices, capacity);
                }
            }
            
            /**
             * lastStart is the offset, among the points read by update, where the open group
             * began. The next update restarts there, so appended data only reprocesses the last
             * group. prevCapacity is the count before the last group's indices, which the next
             * update writes again.
             */
            private int lastStart = 0;
            private int prevCapacity = 0;

            int getCount()
            {
                return count;
            }
            
            // Add/Update the indices from the previous block (or from the original data if there is no
            // previous block).
            void update(IndexBlock prevBlock, int requiredSize, double[] xData, double[] yData)
            {
                //
                // Provided by the previous block, or the original data
                //
                int[] prevIndices = (prevBlock == null) ? null : prevBlock.indices; 
                // With no previous block the raw data is read directly, and position i is data
                // index i. Otherwise the previous block's stored indices are read, count of them.
                int numOfPrevPoints = (prevBlock == null) ? requiredSize : prevBlock.count;
                if (numOfPrevPoints <= 0)
                {
                    return; // Nothing to add
                }

                //
                // Algorithm: 
                //   1. The data points are divided into groups, where each group contains points within a
                //      x-pixel block. The group is defined by having the same widthInPixels.
                //   2. Add the points at the start and end of the group.
                //   3. In addition, add the points that have min/max y-values in the group.
                //

                //
                // Points are grouped by widthInPixels.
                //
                double virtualXBlockWidth = 1.0 / span; // Inverse of width of a pixel (avoid expensive division)
                // For example, x near 1.7e9 with a span of 0.5 gives pixel numbers near 3.4e9,
                // past the int range, where the cast saturates. Measured from xData[0], the pixel
                // numbers start at 0.
                double xMin = xData[0]; // Subtract the initial x-offset to make virtualXBlock smaller and avoid losing precision
                int firstIndex = -1; // The first index in the group
                int lastIndex = -1; // The last index in the group
                int minIndex = -1; // The index of the min point in the group
                int maxIndex = -1; // The index of the max point in the group
                // Points whose x or y is NoValue get this pixel number. Runs of them form groups
                // that never write an index, and they break the adjacency test on both sides.
                final int ILLEGAL_X = -2147483647; // Illegal x should have an illegal widthInPixels too
                int prevWidthInPixels = ILLEGAL_X; // The pixelx for the active group

                //
                // Drop the indices of the last group written by the previous update.
                //
                if (prevCapacity < count) 
                {
                    count = prevCapacity;
                }

                //
                // Resume from the last group; take the pixel of the point before it as the previous group.
                //
                if (MathUtil.isInRange(1, lastStart, numOfPrevPoints))
                {
                    // Requiring lastStart to be at least 1 keeps lastStart - 1 a valid offset. The
                    // point before lastStart belongs to the group already written, so its pixel
                    // stands in for the previous group. The point at lastStart then opens a new
                    // group, and the adjacency test compares against that pixel.
                    int index = (prevIndices == null) ? (lastStart - 1) : prevIndices[lastStart - 1];
                    double x = xData[index];
                    double y = yData[index];
                    prevWidthInPixels = ((x == Chart.NoValue) || (y == Chart.NoValue)) ? ILLEGAL_X : 
                        (int)((x - xMin) * virtualXBlockWidth);
                }

                for (int i = lastStart; i < numOfPrevPoints; ++i)
                {
                    int index = (prevIndices == null) ? i : prevIndices[i]; 
                    double x = xData[index];
                    double y = yData[index];
                    int widthInPixels = ((x == Chart.NoValue) || (y == Chart.NoValue)) ? ILLEGAL_X : 
                        (int)((x - xMin) * virtualXBlockWidth);

                    // This branch handles the same pixel: it extends the open group, tracking its
                    // extremes and its latest point. maxIndex and minIndex are valid here because
                    // opening a group sets both to its first point.
                    if (widthInPixels == prevWidthInPixels)
                    {
                        if (prevWidthInPixels != ILLEGAL_X) // Discard all points at illegal x
                        {
                            if (y > yData[maxIndex])
                            {
                                maxIndex = index;
                            }

                            if (y < yData[minIndex])
                            {
                                minIndex = index;
                            }

                            lastIndex = index;
                        }                            
                    }
                    else
                    {
                        // The two groups are adjacent when both are legal and one pixel apart. In
                        // that case the closing group's last point and the new group's first point
                        // are dropped, because the stored extremes already join the two columns.
                        // With a gap, for example pixel 5 then pixel 9, both points are kept so
                        // the step across the gap keeps its true end points.
                        boolean pointsAreConsecutive = (widthInPixels != ILLEGAL_X) && 
                            (prevWidthInPixels != ILLEGAL_X) && (Math.abs(widthInPixels - prevWidthInPixels) <= 1);

                        //
                        // Add the index to the result. Note that the capacity is only maintained approximately
                        // for better speed.
                        //
                        if (count + 4 > capacity)
                        {
                            // A group writes at most four indices (first, max, min, last), so four
                            // free slots are always enough for it.
                            grow();
                        }

                        // firstIndex is -1 before the first group and after a switch to an
                        // adjacent pixel, and nothing is written for it then.
                        if (firstIndex >= 0)
                        {
                            indices[count++] = firstIndex;    
                        }

                        // lastIndex stays -1 until the first legal group opens, so the first
                        // switch writes no extremes.
                        if ((prevWidthInPixels != ILLEGAL_X) && (lastIndex >= 0)) 
                        {
                            //
                            // Only the non-ILLEGAL_X groups need to contribute point 
                            //
                            if (minIndex < maxIndex)
                            {
                                // min-max or max-min order according to which comes first in time
                                int swap = minIndex;
                                // After this swap, maxIndex holds whichever extreme comes first
                                // and minIndex the later one. Indices are therefore written in
                                // increasing order, and interpolateIndex needs that order for its
                                // binary search.
                                minIndex = maxIndex;
                                maxIndex = swap;
                            }
                            // These checks skip repeats. A one-point group writes its index only
                            // once, because first, max, min and last are all the same point.
                            if (firstIndex != maxIndex)
                            {
                                indices[count++] = maxIndex;
                            }
                            if (maxIndex != minIndex)
                            {
                                indices[count++] = minIndex;
                            }

                            if (!pointsAreConsecutive && (minIndex != lastIndex))
                            {
                                indices[count++] = lastIndex;
                            }
                        }

                        //
                        // Starting a new group
                        //
                        maxIndex = minIndex = lastIndex = firstIndex = index;
                        // The group now opening starts at offset i, and a later update resumes
                        // from here.
                        lastStart = i;
                        if (pointsAreConsecutive)
                        {
                            firstIndex = -1;
                        }
                        prevWidthInPixels = widthInPixels;
                    }
                }
                prevCapacity = count;

                //
                // Add indices of the last group at the end
                //
                if ((prevWidthInPixels != ILLEGAL_X) && (lastIndex >= 0))
                {
                    // The final group has no successor, so its last point is written whenever it
                    // differs from the later extreme, with no adjacency test.
                    if (minIndex < maxIndex)
                    {
                        int swap = minIndex;
                        minIndex = maxIndex;
                        maxIndex = swap;
                    }

                    if (count + 4 > capacity)
                    {
                        grow();
                    }

                    if (firstIndex >= 0)
                    {
                        indices[count++] = firstIndex;    
                    }
                    if (firstIndex != maxIndex)
                    {
                        indices[count++] = maxIndex;
                    }
                    if (maxIndex != minIndex)
                    {
                        indices[count++] = minIndex;
                    }
                    if (minIndex != lastIndex)
                    {
                        indices[count++] = lastIndex;
                    }
                }
            }

            //
            // Extract a subset of the data from the cache, using the stored indices that cover
            // idStart .. idEnd.
            //
            double[] extract(int idStart, int idEnd, double[] yData)
            {
                //
                // Get the min/max range of indices
                //
                int idMin = (int)Math.floor(interpolateIndex(indices, count, idStart));
                // Flooring the start and ceiling the end widens the slice to include the stored
                // points just outside the range.
                int idMax = (int)Math.ceil(interpolateIndex(indices, count, idEnd));

                // interpolateIndex returns -1 when the block holds no points, and null tells the
                // caller there is nothing to extract.
                if ((idMin < 0) || (idMax < 0))
                {
                    return null;
                }

                //
                // Calculate the results
                //
                double[] result = new double[idMax - idMin + 1];
                for (int i = 0; i < result.length; ++i)
                {
                    result[i] = yData[indices[idMin++]];
                }
                return result;
            }
        }

        private double[] values; // The y-values of the series
        private int indexLength; // The length of the y-values 
        /**
         * Position 0 holds null for the raw data, and each later block is built from the one
         * before it.
         */
        private ArrayList blocks = new ArrayList(); // The cache blocks

        SeriesCache()
        {
            // The first block is for the original data series
            blocks.add(null);
        }

        //
        // Build the cache given new xData and yData. If yData is null, the current yData series is
        // used with the given xData.
        //
        void build(double[] xData, double[] yData, int requiredSize)
        {
            if (yData != null)
            {
                values = yData;
            }
            // The series is cut to the shorter of the requested size and the stored values.
            indexLength = Math.min(requiredSize, MathUtil.arrayLength(values));

            //
            // Update all cache blocks
            //
            for (int i = 1; i < blocks.size(); ++i)
            {
                ((IndexBlock)blocks.get(i)).update((IndexBlock)blocks.get(i - 1), indexLength, xData, values);
            }

            //
            // Add more blocks as needed until the last block is no more than 2000
            //
            IndexBlock lastBlock = (IndexBlock)blocks.get(blocks.size() - 1);
            // Blocks are added until the coarsest one holds no more than 2000 points. The first
            // cached span is four average x steps, and each later span doubles: 1,000,001 points
            // spread evenly over x 0 to 1,000,000 give spans 4, 8, 16 and so on. indexLength - 1
            // is never 0 here, because the loop only starts from the raw data when it has more
            // than 2000 points.
            while ((((lastBlock == null) ? indexLength : lastBlock.getCount()) > 2000))
            {
                IndexBlock currBlock = new IndexBlock();
                currBlock.span = (lastBlock == null) ? ((Math.abs(xData[indexLength - 1] - xData[0]) / (indexLength - 1)) * 4) : 
                    (lastBlock.span * 2);
                currBlock.update(lastBlock, indexLength, xData, values);
                lastBlock = currBlock;
                blocks.add(currBlock);
            }
        }

        //
        // Find the cache block at a required span
        //
        private IndexBlock findBlock(double span)
        {
            // Spans grow along the list, so this returns the coarsest block whose span does not
            // exceed the request. When even the first cached block is coarser, it returns position
            // 0, which is null and means the raw data.
            for (int i = 1; i < blocks.size(); ++i)
            {
                if ((((IndexBlock)blocks.get(i)).span > span))
                {
                    return (IndexBlock)blocks.get(i - 1);
                }
            }

            return (IndexBlock)blocks.get(blocks.size() - 1);
        }

        //
        // Get the data values. If baseY is not null, baseY instead of the internal values is used
        //
        double[] getRange(int idStart, int idEnd, double span, double[] baseY)
        {
            double[] yData = (baseY == null) ? values : baseY;
            
            //
            // Find the optimal cache block to get the data
            //
            IndexBlock block = findBlock(span);
            if (block == null)
            {
                return (double[])Chart.arraySlice(yData, idStart, idEnd - idStart);
            }

            return block.extract(idStart, idEnd, yData);
        }

        //
        // Get the value at an index
        //
        double valueAt(int i)
        {
            return MathUtil.isValidIndex(indexLength, i) ? values[i] : Chart.NoValue;
        }
    }

    // The xData
    private double[] data = null;
    private int count = 0;

    // The cache for each named series
    HashMap caches = new HashMap();

    //
    // Constructor.
    //
    public DataAccelerator(double[] dataSeries, int count)
    {
        data = dataSeries;
        // A negative count, or one past the array length, means the whole array.
        this.count = clampLength(count, dataSeries);
    }

    //
    // Constructor.
    //
    public DataAccelerator(double[] dataSeries)
    {
        this(dataSeries, -1);
    }

    public void setDataSeries(String name, double[] yData, int count)
    {
        int numPtr = clampLength(count, yData);

        // Each named series is built against the x data current at that moment, so the x data has
        // to be set before the series.
        if (MathUtil.isNullOrEmpty(name))
        {
            // Normal case - set the x-axis data
            data = yData;
            this.count = numPtr;
        }
        else 
        {
            // Set the y-axis data for a series of the name. Reuse existing cache if any.
            SeriesCache cache = findCache(name);

            if (cache == null)
            {
                synchronized(this)
                {
                    caches.put(name, cache = new SeriesCache());
                }
            }

            // Build the cache
            cache.build(data, yData, Math.min(this.count, numPtr));
        }
    }

    public void setDataSeries(String name, double[] yData)
    {
        setDataSeries(name, yData, -1);
    }

    //
    // Extend the length of the x data series and rebuild all caches to the same length.
    //
    public void extendLength(int count)
    {
        // Extend the xData
        setDataSeries(null, data, count);

        // Extend all the cache to the same length
        synchronized(this)
        {
            // With null yData, each cache rebuilds from the y values it already holds, up to the
            // new count.
            for (SeriesCache cache : (Collection<SeriesCache>)caches.values())
            {
                cache.build(data, null, this.count);
            }
        }
    }

    //
    // Clamp the count such that it is not more than the actual length of the dataSeries
    //
    private int clampLength(int count, double[] dataSeries)
    {
        // With 300 values, a count of -1 or 500 gives 300, and a count of 200 stays 200.
        return ((count < 0) || (count > MathUtil.arrayLength(dataSeries))) ? MathUtil.arrayLength(dataSeries) : count;
    }

    //
    // Get the data series of a specified name
    //
    private SeriesCache findCache(String name)
    {
        synchronized(this)
        {
            return (SeriesCache)caches.get(name);
        }
    }

    //
    // Convert an x-value to a fractional index in the xData.
    //
    private double toIndex(double d)
    {
        return Chart.bSearch(data, 0, count, d);
    }

    //
    // Helper function to interpolate a sorted indices array to get a floating point result
    //
    private static double interpolateIndex(int[] indices, int length, int idx)
    {
        // When no points are stored, -1 signals extract to return null.
        if (length <= 0)
        {
            return -1;
        }

        // binarySearch needs the indices sorted, which update maintains. On a miss it returns
        // -(insertion point) - 1, which the ~ undoes.
        int nearestOfs = Arrays.binarySearch(indices, 0, length, idx);    
        if (nearestOfs >= 0)
        {
            return nearestOfs;
        }
        else
        {
            // For example, stored indices 0, 40, 90, 130 and idx 50 give insertion point 2, so the
            // result is 2 - (90 - 50) / (90 - 40) = 1.2. idx 100 gives 3 - 30 / 40 = 2.25, so
            // extract takes positions 1 to 3.
            nearestOfs = ~nearestOfs;
            // Outside the stored range the result clamps to the first or last position.
            if (nearestOfs >= length)
            {
                return length - 1;
            }
            if (nearestOfs <= 0)
            {
                return 0;
            }

            //
            // The result is interpolated from the 2 nearest indices in indices that are before/after the
            // desired idx. The distance of idx from the after index is used as the interpolation 
            // ratio.
            //
            return (double)nearestOfs - (double)(indices[nearestOfs] - idx) / 
                (indices[nearestOfs] - indices[nearestOfs - 1]);
        }
    }

    // 
    // The *active* x-range
    //
    private int subsetStart = -1;
    private int subsetEnd = -1;
    private double subsetSpan;
    private int subsetResolution;

    //
    // Set the active x-range. If xStart > xEnd, the two ends are swapped.
    //
    public void setSubsetRange(double xStart, double xEnd, int resolution)
    {
        //
        // Convert xStart and xEnd to offsets
        //
        double startIdF = toIndex(xStart);
        double endIdF = toIndex(xEnd);

        //
        // Make startId <= endId
        //
        if (endIdF < startIdF)
        {
            double swap = endIdF;
            endIdF = startIdF;
            startIdF = swap;
        }

        //
        // Use a conservative range as input as some of the data may just be outside the range
        //
        subsetStart = (int)Math.floor(startIdF);
        subsetEnd = (int)Math.ceil(endIdF);
        // This span, in x units, sets the cache tolerance through getTolerance.
        subsetSpan = Math.abs(xEnd - xStart);
        subsetResolution = resolution;
    }

    public void setSubsetRange(double xStart, double xEnd)
    {
        setSubsetRange(xStart, xEnd, 0);
    }

    private int getSubsetStart()
    {
        // Before any range is set, start and end are both -1, which covers the whole x series from
        // 0 to count.
        return Math.max(0, subsetStart);
    }

    private int getSubsetEnd()
    {
        return (subsetEnd < 0) ? count : subsetEnd;
    }

    //
    // Calculate the cache block tolerance to use for the current active x-range
    //
    private double getTolerance(int resolution)
    {
        if (subsetResolution > 0)
        {
            // A resolution given with the range overrides the caller's resolution.
            resolution = subsetResolution;
        }

        // This is twice the x width of one pixel. A span of 1000 at resolution 500 gives 4, and
        // with no resolution 1000 pixels are assumed, giving 2.
        return (subsetSpan / ((resolution > 0) ? resolution : 1000)) * 2;
    }

    private double[] extractSubset(String name, int resolution, double[] data)
    {
        SeriesCache cache = findCache(name);
        if (cache != null)
        {
            return cache.getRange(getSubsetStart(), getSubsetEnd(), getTolerance(resolution), data);
        }
        else
        {
            return null;
        }
    }

    //
    // Get the x-values for the active x range, sampled by the cache of a specified series
    // 
    double[] getSubset(String name, int resolution)
    {
        // Passing the x data as baseY reads x at the same cached positions as the series, so x and
        // y samples line up.
        return extractSubset(name, resolution, data);
    }

    //
    // Get the values of the cached series of a specified name for the active x range
    // 
    double[] getSubsetOfCache(String name, int resolution)
    {
        // Passing null makes getRange read the series' own values.
        return extractSubset(name, resolution, null);
    }

    //
    // Convert an x-value to an array index, using the active x-range.
    //
    double getIndexInRange(double xValue)
    {
        return MathUtil.clamp(getSubsetStart(), toIndex(xValue), getSubsetEnd());
    }

    //
    // Get the value at an index
    //
    double getValue(int i)
    {
        return MathUtil.isValidIndex(count, i) ? data[i] : Chart.NoValue;
    }

    //
    // Get the value of a series at an index
    //
    double getSeriesValue(String name, int i)
    {
        SeriesCache cache = findCache(name);
        return (cache == null) ? Chart.NoValue : cache.valueAt(i);
    }
}
