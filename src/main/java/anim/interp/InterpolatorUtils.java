/*
 * Holds shared animation time interpolators and linear interpolation helpers for floats and ints,
 * including a clamped form that maps one input range onto an output range.
 */
package anim.interp;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class InterpolatorUtils {
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator easeOutInterpolator = new LinearOutSlowInInterpolator();
    public static final TimeInterpolator easeInInterpolator = new FastOutLinearInInterpolator();
    public static final TimeInterpolator easeInOutInterpolator = new FastOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * With f in 0..1 the result runs from a to b, so lerp(10, 20, 0.25) gives 12.5; an f outside
     * that range extrapolates past a or b.
     */
    public static float lerp(float a, float b, float f) {
        return a + f * (b - a);
    }

    /**
     * For v0=0, v1=100, x0=2, x1=6 and x=3, f is (3-2)/(6-2)=0.25 and the result is 25. When x0
     * equals x1, every x meets one of the two early returns, so the division is never reached.
     */
    public static float lerpClamped(float v0, float v1, float x0, float x1, float x) {
        if (x <= x0) {
            return v0;
        } else if (x >= x1) {
            return v1;
        }

        float f = (x - x0) / (x1 - x0);
        return lerp(v0, v1, f);
    }


    /**
     * Only the offset is rounded, with Math.round rounding halves up, so lerpInt(0, 5, 0.5) is 0 +
     * round(2.5) = 3.
     */
    public static int lerpInt(int a, int b, float f) {
        return a + Math.round(f * (b - a));
    }
}
