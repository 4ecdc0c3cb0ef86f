/*
 * Reduces colours to at most maxColors (capped at 256) using an octree. addColor routes each
 * colour by one bit per channel per depth, and whenever leaves exceed the limit it merges the
 * deepest interior nodes. getPalette then numbers the leaves from paletteBase, and lookupIndex
 * maps a colour to its leaf's number. Lookups made before getPalette see index 0.
 */
package RalriTia;

class OctreeQuantizer implements ImageEncoder.Quantizer {
    /**
     * Nodes created deeper than maxDepth are leaves; starting at 7 puts leaves at depth 8, and the
     * value shrinks as levels run out of interior nodes to merge.
     */
    private int maxDepth = 7;
    private int leafCount;
    private int maxColors;
    /**
     * levelHeads[d] heads the nextNode-linked list of interior nodes at depth d; levelHeads[0] is
     * the root.
     */
    private OctreeNode[] levelHeads = new OctreeNode[8];
    private int[] palette;
    private int paletteBase;

    OctreeQuantizer(int colorLimit, int paletteBase) {
        this.maxColors = Math.min(colorLimit, 256);
        this.paletteBase = paletteBase;
        this.createNode(0);
    }

    private OctreeNode createNode(int depth) {
        boolean isLeaf = depth > this.maxDepth;
        OctreeNode node = new OctreeNode(isLeaf);
        if(isLeaf) {
            ++this.leafCount;
        } else {
            node.nextNode = this.levelHeads[depth];
            this.levelHeads[depth] = node;
        }

        return node;
    }

    /**
     * Caches the leaf that last received a colour so that runs of one colour skip the descent;
     * lastNode is null whenever the cache is invalid.
     */
    private int lastColor = -1;
    private OctreeNode lastNode = null;

    void addColor(int color) {
        if(color == this.lastColor && this.lastNode != null) {
            this.lastNode.redSum += color >> 16 & 255;
            this.lastNode.greenSum += color >> 8 & 255;
            this.lastNode.blueSum += color & 255;
            ++this.lastNode.pixelCount;
        } else {
            int depth = 0;

            int childIndex;
            OctreeNode node;
            OctreeNode child;
            OctreeNode[] children;
            int merged;
            // Descent stops at the first childless node, which after merges can be shallower than
            // depth 8.
            for(node = this.levelHeads[0]; (children = node.children) != null; node = child) {
                // One bit each of red, green and blue at this depth forms the child index
                childIndex = color >> 7 - depth & 65793;
                childIndex |= childIndex >> 7;
                childIndex |= childIndex >> 14;
                childIndex &= 7;
                child = children[childIndex];
                if(child == null) {
                    child = this.createNode(depth + 1);
                    children[childIndex] = child;
                }

                ++depth;
            }

            node.redSum += color >> 16 & 255;
            node.greenSum += color >> 8 & 255;
            node.blueSum += color & 255;
            ++node.pixelCount;
            if(this.leafCount > this.maxColors) {
                while(this.leafCount > this.maxColors) {
                    // Exhausted levels are skipped by lowering maxDepth, which also makes later
                    // nodes deeper than the new value leaves.
                    while((node = this.levelHeads[this.maxDepth]) == null) {
                        --this.maxDepth;
                    }

                    merged = node.mergeChildren();
                    this.leafCount -= merged;
                    this.levelHeads[this.maxDepth] = node.nextNode;
                }

                // A merge may have folded the cached leaf into its parent, so the cache is
                // dropped.
                this.lastNode = null;
            } else {
                this.lastColor = color;
                this.lastNode = node;
            }
        }

    }

    private int lastQueryColor = -1;
    private int lastIndex = 0;
    private int bestDistance;

    @Override
    public int lookupIndex(int color) {
        if(color == this.lastQueryColor) {
            return this.lastIndex;
        } else {
            int depth = 0;
            OctreeNode node = this.levelHeads[0];

            OctreeNode[] children;
            while((children = node.children) != null) {
                int bits = color >> 7 - depth & 65793;
                bits |= bits >> 7;
                OctreeNode child = children[(bits | bits >> 14) & 7];
                if(child == null) {
                    // Larger than any squared RGB distance
                    this.bestDistance = 262144;
                    // A missing branch means no added colour followed this path, so the leaf below
                    // the current node with the smallest squared RGB distance is used.
                    node = this.findNearestLeaf(node, color >> 16 & 255, color >> 8 & 255, color & 255, node);
                    break;
                }

                node = child;
                ++depth;
            }

            this.lastQueryColor = color;
            this.lastIndex = node.paletteIndex;
            return this.lastIndex;
        }
    }

    @Override
    public int lookupRgb(int red, int green, int blue) {
        return this.lookupIndex(red << 16 | green << 8 | blue);
    }

    /**
     * Depth-first over slots 0 to 7; bestDistance is shared state set by the caller, and the
     * strict < keeps the earlier leaf on ties.
     */
    private OctreeNode findNearestLeaf(OctreeNode parent, int red, int green, int blue, OctreeNode best) {
        for(int i = 0; i < 8; ++i) {
            OctreeNode child = parent.children[i];
            if(child != null) {
                if(child.children != null) {
                    best = this.findNearestLeaf(child, red, green, blue, best);
                } else {
                    int average = child.averageColor();
                    int dr = red - (average >> 16);
                    int dg = green - (average >> 8 & 255);
                    int db = blue - (average & 255);
                    int distance = dr * dr + dg * dg + db * db;
                    if(distance < this.bestDistance) {
                        this.bestDistance = distance;
                        best = child;
                    }
                }
            }
        }

        return best;
    }

    @Override
    public int[] getPalette() {
        if(this.palette == null) {
            // Built on the first call and cached; slots below paletteBase and past the last leaf
            // stay 0.
            this.palette = new int[256];
            this.assignPalette(this.levelHeads[0], this.paletteBase);
        }

        return this.palette;
    }

    @Override
    public int getColorCount() {
        return this.paletteBase + this.leafCount;
    }

    /**
     * Numbers leaves depth-first in slot order and returns the next free index: with paletteBase 2
     * and three leaves, they get 2, 3 and 4, and 5 is returned.
     */
    private int assignPalette(OctreeNode node, int nextIndex) {
        if(node.children != null) {
            for(int i = 0; i < 8; ++i) {
                OctreeNode child = node.children[i];
                if(child != null) {
                    nextIndex = this.assignPalette(child, nextIndex);
                }
            }
        } else {
            this.palette[nextIndex] = node.averageColor();
            node.paletteIndex = nextIndex++;
        }

        return nextIndex;
    }
}
