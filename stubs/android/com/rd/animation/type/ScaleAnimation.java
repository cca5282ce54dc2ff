// Stand-in for PageIndicatorView's ScaleAnimation (com.rd, not served): the dot's radius grows from
// radius * scaleFactor back to radius; reverse shrinks it. ScaleDownAnimation overrides the holder.
package com.rd.animation.type;

import android.animation.IntEvaluator;
import android.animation.PropertyValuesHolder;

import androidx.annotation.NonNull;

import com.rd.animation.controller.ValueController;

public class ScaleAnimation {
    final ValueController.UpdateListener listener;
    /**
     * Stays 0 unless set; the library sets it in with().
     */
    int radius;
    float scaleFactor = 0.7f;

    public ScaleAnimation(@NonNull ValueController.UpdateListener listener) {
        this.listener = listener;
    }

    /** The int holder of the scaled radius, from the scaled size up to the radius (reverse: down). */
    protected PropertyValuesHolder createScalePropertyHolder(boolean isReverse) {
        int scaled = (int) (radius * scaleFactor);
        PropertyValuesHolder holder = isReverse
                ? PropertyValuesHolder.ofInt("ANIMATION_SCALE_REVERSE", radius, scaled)
                : PropertyValuesHolder.ofInt("ANIMATION_SCALE", scaled, radius);
        holder.setEvaluator(new IntEvaluator());
        return holder;
    }
}
