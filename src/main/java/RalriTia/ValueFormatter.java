package RalriTia;

import java.math.BigDecimal;
import java.math.MathContext;

//
// The chart's number and date formatter: formats a value by the pattern after '|' in a label
// template field. A digit count ("2") gives that many decimals; other patterns are dates of a
// chart time (yyyy/yy year, mmmm/mmm/mm/m month, dd/d day, hh/h hour, nn/n minute, ss/s second,
// anything else literal); an empty pattern (or "@") gives the default, by the precision.
//
class ValueFormatter
{
    private static final String[] monthNames = {"January", "February", "March", "April", "May",
        "June", "July", "August", "September", "October", "November", "December"};

    // Decimals of the default format; -1 shows up to 15 significant digits, trailing zeros cut.
    private int precision = -1;

    // Sets the precision of the default format, returning the old one.
    int setPrecision(int p)
    {
        int old = precision;
        precision = p;
        return old;
    }

    String format(String fmt, double v)
    {
        // The missing-value marker formats as empty text, before any other check.
        if (v == Chart.NoValue)
            return "";
        if (Double.isNaN(v) || Double.isInfinite(v))
            return String.valueOf(v);
        if (fmt == null || fmt.isEmpty() || fmt.equals("@"))
            return (precision < 0) ? BigDecimal.valueOf(v).round(new MathContext(15))
                .stripTrailingZeros().toPlainString() : fixed(v, precision);
        // Digits only means a decimal count, so "2" applied to 3.14159 gives "3.14".
        if (fmt.chars().allMatch(Character::isDigit))
            return fixed(v, Integer.parseInt(fmt));
        return formatDate(fmt, v);
    }

    private static String fixed(double v, int decimals)
    {
        // Rounding is HALF_UP on the decimal text of the double: 2.345 with 2 decimals gives
        // "2.35".
        return BigDecimal.valueOf(v).setScale(decimals, java.math.RoundingMode.HALF_UP).toPlainString();
    }

    private static String formatDate(String fmt, double v)
    {
        // Flooring drops the fraction toward the earlier second: -0.5 becomes -1, not 0.
        DateTimeValue d = new DateTimeValue((long)Math.floor(v));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < fmt.length();)
        {
            char c = fmt.charAt(i);
            // n counts the run of the same letter, so "mmm" is one field of three letters.
            int n = 1;
            while (i + n < fmt.length() && fmt.charAt(i + n) == c)
                ++n;
            i += n;
            switch (c)
            {
                case 'y':
                    // One or two y's give the year modulo 100, padded to two digits.
                    out.append((n > 2) ? String.valueOf(d.getYear()) : two(d.getYear() % 100));
                    break;
                case 'm':
                    if (n > 2)
                    {
                        // getMonth is used as 1 to 12; a field of three letters cuts the name to
                        // its first three.
                        String name = monthNames[d.getMonth() - 1];
                        out.append((n > 3) ? name : name.substring(0, 3));
                    }
                    else
                        out.append(num(d.getMonth(), n));
                    break;
                case 'd':
                    out.append(num(d.getDay(), n));
                    break;
                case 'h':
                    out.append(num(d.getHour(), n));
                    break;
                case 'n':
                    out.append(num(d.getMinute(), n));
                    break;
                case 's':
                    out.append(num(d.getSecond(), n));
                    break;
                default:
                    // Any other run is copied as it stands, including letters that are not field
                    // codes.
                    out.append(fmt, i - n, i);
            }
        }
        return out.toString();
    }

    // A field of one letter shows the number as it is, of two letters with two digits.
    private static String num(int v, int letters)
    {
        return (letters > 1) ? two(v) : String.valueOf(v);
    }

    private static String two(int v)
    {
        // Only single digits are padded; a negative value is left as it is.
        return (v < 10) ? "0" + v : String.valueOf(v);
    }
}
