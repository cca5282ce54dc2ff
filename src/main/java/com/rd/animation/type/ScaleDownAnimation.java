/*
 * Builds the integer property holder that drives a scale animation, moving a radius between its
 * full value and radius times scaleFactor; reverse swaps the two ends and uses its own property
 * key.
 */
package com.rd.animation.type;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;

import androidx.annotation.NonNull;

import com.rd.animation.controller.ValueController;

public class ScaleDownAnimation extends ScaleAnimation {

    public ScaleDownAnimation(@NonNull ValueController.UpdateListener listener) {
        super(listener);
    }

    @Override
    protected PropertyValuesHolder createScalePropertyHolder(boolean reverse) {
        int from;
        int to;
        String key;

        if (reverse) {
            // The int cast truncates, so radius 10 with scaleFactor 0.75 gives 7, not 7.5.
            from = (int) (radius * scaleFactor);
            to = radius;
            key = "ANIMATION_SCALE_REVERSE";
        } else {
            from = radius;
            to = (int) (radius * scaleFactor);
            key = "ANIMATION_SCALE";
        }

        PropertyValuesHolder holder = PropertyValuesHolder.ofInt(key, from, to);
        holder.setEvaluator(new IntEvaluator());
        return holder;
    }
}
