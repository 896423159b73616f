/*
 * Checks each interpolator by which side of the straight line it falls on, and checks the lerp
 * helpers against exact values.
 */
package anim.interp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InterpolatorUtilsTest {

    @Test
    public void interpolatorsFollowTheirNames() {
        assertEquals(0.3f, InterpolatorUtils.linearInterpolator.getInterpolation(0.3f), 1e-6f);
        // Ease-in stays below the diagonal early and ease-out above it; ease-in-out is below early
        // and above late.
        assertTrue(InterpolatorUtils.easeInInterpolator.getInterpolation(0.2f) < 0.2f);
        assertTrue(InterpolatorUtils.easeOutInterpolator.getInterpolation(0.2f) > 0.2f);
        assertTrue(InterpolatorUtils.easeInOutInterpolator.getInterpolation(0.1f) < 0.1f);
        assertTrue(InterpolatorUtils.easeInOutInterpolator.getInterpolation(0.9f) > 0.9f);
        assertTrue(InterpolatorUtils.decelerateInterpolator.getInterpolation(0.5f) > 0.5f);
    }

    @Test
    public void lerpsMapValues() {
        // lerp does not clamp: t = 1.5 runs past the end, giving 10 + 1.5 × (20 − 10) = 25.
        assertEquals(25f, InterpolatorUtils.lerp(10, 20, 1.5f), 1e-6f);
        // The expected results fit mapping 5 from 0..10 onto 100..200, giving 150, with inputs
        // outside the range pinned to the ends.
        assertEquals(150f, InterpolatorUtils.lerpClamped(100, 200, 0, 10, 5), 1e-4f);
        assertEquals(100f, InterpolatorUtils.lerpClamped(100, 200, 0, 10, -1), 0f);
        assertEquals(200f, InterpolatorUtils.lerpClamped(100, 200, 0, 10, 11), 0f);
        // A quarter of 10 is 2.5, and the expected 3 shows that lerpInt does not truncate.
        assertEquals(3, InterpolatorUtils.lerpInt(0, 10, 0.25f));
    }
}
