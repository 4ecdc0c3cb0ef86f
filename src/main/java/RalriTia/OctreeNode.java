/*
 * One node of a colour octree: channel sums and a pixel count accumulate colours, interior nodes
 * own eight child slots, nextNode links nodes of one depth, and leaves receive a paletteIndex.
 */
package RalriTia;

final class OctreeNode {
    int redSum;
    int greenSum;
    int blueSum;
    int pixelCount;
    OctreeNode[] children;
    OctreeNode nextNode;
    int paletteIndex;

    OctreeNode(boolean isLeaf) {
        if(!isLeaf) {
            this.children = new OctreeNode[8];
        }
    }

    int averageColor() {
        // Rounded mean: a sum of 5 over 2 pixels gives (5+1)/2 = 3; pixelCount must be positive or
        // the division throws.
        int red = (this.redSum + this.pixelCount / 2) / this.pixelCount & 255;
        int green = (this.greenSum + this.pixelCount / 2) / this.pixelCount & 255;
        int blue = (this.blueSum + this.pixelCount / 2) / this.pixelCount & 255;
        return red << 16 | green << 8 | blue;
    }

    /**
     * Turns this node into a leaf holding its children's totals and returns the net drop in leaf
     * count: 3 children give 2, since the node itself becomes one leaf.
     */
    int mergeChildren() {
        int childCount = 0;

        for(int i = 0; i < 8; ++i) {
            OctreeNode child = this.children[i];
            if(child != null) {
                ++childCount;
                this.redSum += child.redSum;
                this.greenSum += child.greenSum;
                this.blueSum += child.blueSum;
                this.pixelCount += child.pixelCount;
            }
        }

        this.children = null;
        return childCount - 1;
    }
}
