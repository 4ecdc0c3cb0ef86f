/*
 * Evaluates the arithmetic expression in the characters of expression from offset up to length by
 * recursive descent. parseAddSub calls parseMulDiv, which calls parseUnary and then parseNumber,
 * and an opening bracket sends parseNumber back into parseAddSub. All of these share the cursor
 * fields. Each nextToken call moves the text before the next operator character into token and
 * that operator into current, so once a number is read, current already holds the operator that
 * follows it.
 */
package RalriTia;

//
//Simple expression parser
//
class ExpressionParser {
    private String expression;
    private int position;
    private int length;
    private String token;
    char current;

    ExpressionParser(String expr, int offset, int len) {
        expression = expr;
        position = offset;
        // length is an end index within expression, not a count from offset, because nextToken
        // compares position against it directly.
        length = len;
    }

    double evaluate() {
        return parseAddSub();
    }

    //
    //+ and -
    //
    private double parseAddSub() {
        double result = parseMulDiv();
        // current holds the operator after the last operand, so the loop stops on 0 at the end, on
        // ')' or on any lower-level character.
        while (current == '+' || current == '-') {
            if (current == '+')
                result += parseMulDiv();
            else
                result -= parseMulDiv();
        }

        return result;
    }

    //
    //*, /, ^ and %
    //
    private double parseMulDiv() {
        double result = parseUnary();
        // '^' has the same precedence as '*', '/' and '%' and groups from the left, so 2*3^2 gives
        // 36.
        while (current != 0 && "*/^%".indexOf(current) != -1) {
            switch (current) {
            case '*':
                result *= parseUnary();
                break;
            case '%':
                result %= parseUnary();
                break;
            case '^':
                result = Math.pow(result, parseUnary());
                break;
            // Division by zero gives 1 for 0/0 and ±1.79E308 otherwise, so 5/0 gives 1.79E308.
            default: {
                double x = parseUnary();
                if (x == 0) {
                    if (result == 0)
                        result = 1;
                    else if (result > 0)
                        result = 1.79E308;
                    else
                        result = -1.79E308;
                } else
                    result = result / x;
                break;
            }
            }
        }

        return result;
    }

    //
    //Unary +/-
    //
    private double parseUnary() {
        nextToken();

        //Handle +/- before numbers or brackets.
        boolean negate = false;
        // A sign is unary only when no text came before it: for "-3", nextToken yields an empty
        // token with current '-', and a second call reads "3".
        if (token.length() == 0 && ('-' == current || '+' == current)) {
            negate = (current == '-');
            nextToken();
        }

        double result = parseNumber();
        return negate ? -result : result;
    }

    private double parseNumber() {
        if (token.length() == 0) {
            // An empty token at the end or before a non-bracket operator counts as 0.
            if ('(' != current)
                return 0;
            else {
                double result = parseAddSub();
                // The inner parseAddSub returns with current set to ')', so this call reads the
                // operator after the bracket.
                nextToken();
                return result;
            }
        }

        else
            return MathUtil.parseDouble(token);
    }

    private void nextToken() {
        token = "";
        current = 0;

        if (position != -1)
            position = MathUtil.skipWhitespace(expression, position);

        if (position == -1 || position >= length)
            return;

        // For "2e-3*4" the first operator found is '-' at index 2. It follows 'e' after a leading
        // digit, so the search resumes and the token becomes "2e-3" with current '*'.
        int i = MathUtil.indexOfAny(expression, position, "+-*/%^()");
        if (i == position) {
            current = expression.charAt(position++);
            return;
        } else {
            //Next token should be a number. The sign after "E" or "e" in a number such as 1e-5
            //belongs to the number.
            if ((i > 0) && (i + 1 < length) && ((expression.charAt(i) == '+') || (expression.charAt(i) == '-'))
                    && (expression.charAt(position) >= '0') && (expression.charAt(position) <= '9')
                    && ((expression.charAt(i - 1) == 'E') || (expression.charAt(i - 1) == 'e')))
                i = MathUtil.indexOfAny(expression, i + 1, "+-*/%^()");
        }

        // When no operator is left, the rest of the text up to length is the token.
        if ((i == -1) || (i >= length))
            i = length;

        token = expression.substring(position, i).trim();
        current = (i < length) ? expression.charAt(i) : 0;
        // position moves past the operator only when one was found.
        position = i + ((i < length) ? 1 : 0);
    }
}
