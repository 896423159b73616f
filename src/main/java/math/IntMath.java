/*
 * Clamps an int into an inclusive range, e.g. clamp(12, 0, 10) returns 10; min above max throws.
 */
package math;

import com.google.common.base.Preconditions;

public final class IntMath extends MathBase {

    public static int clamp(int value, int min, int max) {
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }
}
