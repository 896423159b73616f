package math;

import com.google.common.base.Preconditions;

public final class UnsignedLongs {

    /**
     * XOR with Long.MIN_VALUE maps unsigned order onto signed order. For example, 0 becomes
     * Long.MIN_VALUE and -1 (2^64-1) becomes Long.MAX_VALUE.
     */
    public static int compare(long a, long b) {
        return LongCompare.compare(flipSign(a), flipSign(b));
    }

    /**
     * Both operands are unsigned. A zero divisor throws ArithmeticException from the signed
     * division below.
     */
    public static long divide(long dividend, long divisor) {
        if (divisor < 0) { // i.e., divisor >= 2^63:
            if (compare(dividend, divisor) < 0) {
                return 0; // dividend < divisor
            } else {
                return 1; // dividend >= divisor
            }
        }

        // Optimization - use signed division if dividend < 2^63
        if (dividend >= 0) {
            return dividend / divisor;
        }

        /*
         * Otherwise, approximate the quotient, check, and correct if necessary.
         * Our approximation is guaranteed to be either exact or one less than
         * the correct value. This follows from fact that floor(floor(x)/i) ==
         * floor(x/i) for any real x and integer i != 0. The proof is not quite
         * trivial.
         */
        long quotient = ((dividend >>> 1) / divisor) << 1;
        // Example: dividend -1 (2^64-1), divisor 3. The approximation gives 6148914691236517204
        // and rem = 3. Since 3 >= 3, the result is 6148914691236517205.
        long rem = dividend - quotient * divisor;
        return quotient + (compare(rem, divisor) < 0 ? 0 : 1);
    }

    private static long flipSign(long value) {
        return value ^ Long.MIN_VALUE;
    }

    public static String toUnsignedString(long x) {
        return toUnsignedStringRadix(x, 10);
    }

    public static String toUnsignedStringRadix(long x, int radix) {
        Preconditions.checkArgument(radix >= Character.MIN_RADIX && radix <= Character.MAX_RADIX, "radix (%s) must be between Character.MIN_RADIX and Character.MAX_RADIX", radix);
        // Positive values print the same signed or unsigned, so the built-in conversion is used.
        if (x == 0) {
            return "0";
        } else if (x > 0) {
            return Long.toString(x, radix);
        } else {
            // 64 chars holds the longest output, which is radix 2 for a 64-bit value.
            char[] buf = new char[64];
            int i = buf.length;
            if ((radix & (radix - 1)) == 0) {
                // Radix is a power of two so we can avoid division.
                int shift = Integer.numberOfTrailingZeros(radix);
                int mask = radix - 1;
                do {
                    // The mask takes the low digit. The unsigned shift fills with zeros, so the
                    // loop ends after at most 64/shift digits.
                    buf[--i] = Character.forDigit(((int) x) & mask, radix);
                    x >>>= shift;
                } while (x != 0);
            } else {
                // Separate off the last digit using unsigned division. That will
                // leave
                // a number that is nonnegative as a signed integer.
                long quotient;
                // Halving both sides keeps floor(x/r) unchanged, because floor((x/2)/(r/2)) =
                // floor(x/r).
                if ((radix & 1) == 0) {
                    // Even radix: halve both operands so signed division is safe
                    quotient = (x >>> 1) / (radix >>> 1);
                } else {
                    quotient = divide(x, radix);
                }
                // rem is in [0, radix). After this first digit, x is below 2^63, so plain signed %
                // and / give correct digits.
                long rem = x - quotient * radix;
                buf[--i] = Character.forDigit((int) rem, radix);
                x = quotient;
                // Simple modulo/division approach
                while (x > 0) {
                    buf[--i] = Character.forDigit((int) (x % radix), radix);
                    x /= radix;
                }
            }
            return new String(buf, i, buf.length - i);
        }
    }
}
