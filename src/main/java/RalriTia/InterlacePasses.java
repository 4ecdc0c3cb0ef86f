/*
 * Holds only constant tables of per-pass start offsets and increments for an interlaced pixel
 * scan; the offset tables have seven entries and the step tables eight.
 */
package RalriTia;

class InterlacePasses {
    static final int[] firstPassStep = new int[]{0, 4, 0, 2, 0, 1, 0};
    static final int[] secondPassStep = new int[]{0, 0, 4, 0, 2, 0, 1};
    static final int[] passSteps = new int[]{8, 8, 4, 4, 2, 2, 1, 1};
    static final int[] passStrides = new int[]{8, 8, 8, 4, 4, 2, 2, 1};

    InterlacePasses() {
    }
}
