package RalriTia;

//
// Tick generator of a date/time axis. Values are chart times in seconds; steps of 30 days or
// more move in calendar months and years (MathUtil.roundTime), shorter ones in seconds.
//
class DateTickGenerator extends TickBuilder
{
    @Override
    double advance(double v, double step)
    {
        return MathUtil.roundTime(v, step);
    }

    @Override
    double alignDown(double axisMin, double axisMax, double base, double step)
    {
        // Fixed steps in seconds: with base 100, axisMin 35 and step 30 this gives 100 - 3 * 30 =
        // 10, at or below axisMin.
        if (step < 30 * 86400)
            return base - Math.ceil((base - axisMin) / step) * step;
        // Calendar steps: walk back from the base to at or below axisMin, then forward while the
        // next step still stays at or below it.
        while (base > axisMin)
            base = MathUtil.roundTime(base, -step);
        // next is computed again from the updated base on every pass.
        for (double next = MathUtil.roundTime(base, step); next <= axisMin; next = MathUtil.roundTime(base, step))
            base = next;
        return base;
    }
}
