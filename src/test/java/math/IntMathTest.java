/*
 * Checks IntMath.clamp: a value above max gives max, one below min gives min, and one inside
 * passes through. A min greater than max throws IllegalArgumentException with a message naming
 * both bounds.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class IntMathTest {

    @Test
    public void clampsIntoRange() {
        assertEquals(10, IntMath.clamp(15, 0, 10));
        assertEquals(0, IntMath.clamp(-3, 0, 10));
        assertEquals(4, IntMath.clamp(4, 0, 10));
    }

    @Test
    public void clampRefusesMinAboveMax() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> IntMath.clamp(1, 5, 2));
        assertEquals("min (5) must be less than or equal to max (2)", e.getMessage());
    }
}
