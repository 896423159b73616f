/*
 * Checks that LongCompare.compare returns -1, 0 or 1, even for Long.MIN_VALUE against
 * Long.MAX_VALUE, where subtracting would overflow.
 */
package math;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LongCompareTest {

    @Test
    public void comparesFarApartValuesWithoutOverflow() {
        assertEquals(-1, LongCompare.compare(Long.MIN_VALUE, Long.MAX_VALUE));
        assertEquals(1, LongCompare.compare(Long.MAX_VALUE, -1));
        assertEquals(0, LongCompare.compare(7, 7));
    }
}
