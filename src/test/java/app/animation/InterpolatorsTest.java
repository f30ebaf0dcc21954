/*
 * Checks that Interpolators.lerp returns start + (end - start) * fraction for fractions inside and
 * outside 0 to 1, and also when end is below start.
 */
package app.animation;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpolatorsTest {

    @Test
    public void lerpBlendsLinearlyAndExtrapolatesOutsideZeroToOne() {
        assertEquals(10f, Interpolators.lerp(10f, 20f, 0f), 0f);
        assertEquals(12.5f, Interpolators.lerp(10f, 20f, 0.25f), 0f);
        assertEquals(20f, Interpolators.lerp(10f, 20f, 1f), 0f);
        // A fraction of 1.5 goes past the end: 10 + 10 * 1.5 = 25, with no clamping.
        assertEquals(25f, Interpolators.lerp(10f, 20f, 1.5f), 0f);
        assertEquals(5f, Interpolators.lerp(10f, 20f, -0.5f), 0f);
        // Reversed bounds: 20 + (10 - 20) * 0.25 = 17.5.
        assertEquals(17.5f, Interpolators.lerp(20f, 10f, 0.25f), 0f);
    }
}
