/*
 * Checks UnsignedLongs compare, divide and text conversion, which read each long's bits as an
 * unsigned 64-bit value, so -1 means 2^64 - 1. Several results are checked against the JDK's
 * unsigned Long methods.
 */
package math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnsignedLongsTest {

    @Test
    public void comparesAsUnsigned() {
        // -1 is the largest unsigned value and Long.MIN_VALUE is 2^63, so both rank above 1.
        assertTrue(UnsignedLongs.compare(-1, 1) > 0);
        assertTrue(UnsignedLongs.compare(1, Long.MIN_VALUE) < 0);
        assertEquals(0, UnsignedLongs.compare(-5, -5));
    }

    @Test
    public void dividesAsUnsigned() {
        // (2^64 - 1) / 3 = 6148914691236517205.
        assertEquals(6148914691236517205L, UnsignedLongs.divide(-1, 3));
        assertEquals(Long.divideUnsigned(-7, 10), UnsignedLongs.divide(-7, 10));
        assertEquals(3, UnsignedLongs.divide(10, 3));
        // (2^64 - 1) / (2^64 - 2) gives 1, while -3 over -2 gives 0 because that dividend is the
        // smaller of the two.
        assertEquals(1, UnsignedLongs.divide(-1, -2));
        assertEquals(0, UnsignedLongs.divide(-3, -2));
        assertThrows(ArithmeticException.class, () -> UnsignedLongs.divide(-1, 0));
    }

    @Test
    public void writesUnsignedTextInEachRadix() {
        assertEquals("18446744073709551615", UnsignedLongs.toUnsignedString(-1));
        assertEquals("ffffffffffffffff", UnsignedLongs.toUnsignedStringRadix(-1, 16));
        assertEquals(Long.toUnsignedString(Long.MIN_VALUE + 5, 3), UnsignedLongs.toUnsignedStringRadix(Long.MIN_VALUE + 5, 3));
        assertEquals(Long.toUnsignedString(-2, 36), UnsignedLongs.toUnsignedStringRadix(-2, 36));
        assertEquals("0", UnsignedLongs.toUnsignedStringRadix(0, 7));
        assertEquals("ff", UnsignedLongs.toUnsignedStringRadix(255, 16));
        // 37 is above Character.MAX_RADIX, which is 36, so the call is refused with this message.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> UnsignedLongs.toUnsignedStringRadix(1, 37));
        assertEquals("radix (37) must be between Character.MIN_RADIX and Character.MAX_RADIX", e.getMessage());
    }
}
