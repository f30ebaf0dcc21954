/*
 * Holds shared, stateless time interpolators as constants so animations can reuse one instance
 * each, plus a linear blend helper.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

/**
 * Contains shared interpolators.
 */
public class Interpolators {

    public static final TimeInterpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();
    public static final TimeInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    public static final TimeInterpolator BOUNCE_INTERPOLATOR = new BounceInterpolator();
    public static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();

    /**
     * Blends linearly by amount: start 10, stop 20 and amount 0.25 give 10 + 10 × 0.25 = 12.5.
     * Amounts outside 0 to 1 extrapolate past the endpoints.
     */
    public static float lerp(float start, float stop, float amount) {
        return start + (stop - start) * amount;
    }
}
