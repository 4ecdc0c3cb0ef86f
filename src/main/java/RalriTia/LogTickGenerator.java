/*
 * Steps tick positions on an axis whose values are base-10 exponents (1.301 stands for 20); two
 * sentinel step sizes select mantissa sequences instead of fixed spacing.
 */
package RalriTia;

class LogTickGenerator extends TickBuilder {
    static final double lowerMark = MathUtil.log10(2.0D);
    static final double upperMark = MathUtil.log10(5.0D);

    LogTickGenerator() {
    }

    // A step of 1.6E308 moves through 1, 2 and 5 in each decade; 1.5E308 moves through every integer mantissa.
    @Override
    double advance(double currentValue, double tickStep) {
        if(tickStep == 1.6E308D) {
            double frac = currentValue - Math.floor(currentValue);
            // The 1.0E-4 slack stops a value already on a mark from repeating it: from 1.301 the
            // next tick is 1.699 (50), then 2.0.
            return frac < lowerMark - 1.0E-4D?lowerMark + Math.floor(currentValue):(frac < upperMark - 1.0E-4D?upperMark + Math.floor(currentValue):Math.ceil(currentValue));
        } else if(tickStep == 1.5E308D) {
            // Rounds back to the current mantissa and takes the next integer, so log10(3) leads to
            // log10(4), and 9 leads to the next decade's start.
            int i = (int)Math.round(Math.pow(10.0D, currentValue - Math.floor(currentValue))) + 1;
            return i < 10?MathUtil.log10(i) + Math.floor(currentValue):Math.ceil(currentValue);
        } else {
            return currentValue + tickStep;
        }
    }

    @Override
    double alignDown(double tickPos, double limit, double min, double gridStep) {
        // For plain steps this yields the largest grid point min - k*gridStep not above tickPos
        // (min 0, step 1, tickPos 2.5 gives 2); sentinel steps snap to the decade start.
        return gridStep != 1.6E308D && gridStep != 1.5E308D?min - Math.ceil((min - tickPos) / gridStep) * gridStep:Math.floor(tickPos);
    }
}
