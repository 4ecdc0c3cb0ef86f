package RalriTia;

//
// Helpers for the bidi reordering of RichText.
//
class BidiUtil
{
    // Reverses a[from, to) in place.
    static void reverse(char[] a, int from, int to)
    {
        // An empty or one-element range swaps nothing; j starts at the last element, to - 1.
        for (int i = from, j = to - 1; i < j; ++i, --j)
        {
            char c = a[i];
            a[i] = a[j];
            a[j] = c;
        }
    }
}
