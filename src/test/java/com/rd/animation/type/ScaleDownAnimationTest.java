/*
 * Checks the scale-down animation's value holders: forward, the value runs from the radius to the
 * radius times the scale factor, and the reverse holder runs back. Each holder is read at the
 * animation's start and end fractions, without running the animator.
 */
package com.rd.animation.type;

import static org.junit.Assert.assertEquals;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page indicator's scale-down: the dot shrinks from its radius, and in reverse grows back to it. */
@RunWith(RobolectricTestRunner.class)
public class ScaleDownAnimationTest {
    @Test
    public void shrinksForwardAndGrowsInReverse() {
        ScaleDownAnimation animation = new ScaleDownAnimation(value -> { });
        animation.radius = 10;
        // With radius 10 and factor 0.75 the shrunk value is 7.5, and the test expects 7, so the
        // scaled radius ends up as a whole number below it.
        animation.scaleFactor = 0.75f;

        assertHolder(animation.createScalePropertyHolder(false), "ANIMATION_SCALE", 10, 7);
        assertHolder(animation.createScalePropertyHolder(true), "ANIMATION_SCALE_REVERSE", 7, 10);
    }

    private static void assertHolder(PropertyValuesHolder holder, String key, int from, int to) {
        assertEquals(key, holder.getPropertyName());
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(holder);
        // Setting the fraction directly reads the start value at once, with no looper or frames
        // involved.
        animator.setCurrentFraction(0f);
        assertEquals(from, animator.getAnimatedValue(key));
        animator.setCurrentFraction(1f);
        assertEquals(to, animator.getAnimatedValue(key));
    }
}
