package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scroll view that intercepts touches only for mostly vertical drags, leaving horizontal drags to
 * children such as pagers.
 */
public class IngoScrollView extends ScrollView {

	private GestureDetector mGestureDetector;
	
	public IngoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        this.setFadingEdgeLength(0);
    }
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Both must agree; the detector only reports true once a scroll is mainly vertical. The
		// non-short-circuit & lets the detector see every event, the down event too.
		return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
	}

	class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(Math.abs(distanceY) > Math.abs(distanceX)) {
            	return true;
            }
            return false;
        }
	}

}
