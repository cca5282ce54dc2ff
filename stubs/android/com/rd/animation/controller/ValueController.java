// Stand-in for PageIndicatorView's ValueController (com.rd, not served): only its listener type is used.
package com.rd.animation.controller;

import androidx.annotation.Nullable;

import com.rd.animation.data.Value;

public class ValueController {

    /** Told each new animation value. */
    public interface UpdateListener {
        void onValueUpdated(@Nullable Value value);
    }
}
