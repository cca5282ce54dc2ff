/*
 * Button whose colors come from an XML buttonClass attribute. Positive and negative take colors
 * from IngoBranding, gray and red use fixed colors, and any other value uses a transparent
 * drawable resource. style runs from each constructor and builds rounded state drawables for
 * normal, disabled and pressed, optionally inside a one-pixel gray border. onTouchEvent also
 * ignores every touch for 1.5 seconds after each release.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;

public class IngoButton extends Button {

	private static final String GRAY_BACKGROUND_NORMAL = "#555555";
	private static final String GRAY_BACKGROUND_PRESSED = "#666666";
	private static final String GRAY_TEXT_COLOR = "#FFFFFF";
	
	private static final String RED_BACKGROUND_NORMAL = "#FE3B2F";
	private static final String RED_BACKGROUND_PRESSED = "#FC4A3F";
	private static final String RED_TEXT_COLOR = "#FFFFFF";
	
	private static final String TRANSPARENT_BACKGROUND_NORMAL = "#00555555";
	private static final String TRANSPARENT_BACKGROUND_PRESSED = "#80666666";
	private static final String TRANSPARENT_TEXT_COLOR = "#555555";
	
	/**
	 * Values of the buttonClass attribute; 0 (negative) is used when the attribute is absent.
	 */
	private static final int CLASS_NEGATIVE = 0;
	private static final int CLASS_POSITIVE = 1;
	private static final int CLASS_GRAY = 2;
	private static final int CLASS_TRANSPARENT = 3;
	private static final int CLASS_RED = 4;
		
	/**
	 * Own touch lock, separate from View.isEnabled: it blocks touches but leaves the view enabled,
	 * so the faded disabled background does not show.
	 */
	private boolean isEnabled = true;
	
	public IngoButton(Context context) {
		super(context);
		style(context, null, -1);
	}
	
	public IngoButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		style(context, attrs, -1);
	}

	public IngoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		style(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, every touch is consumed without reaching Button, so there is no press
		// state and no click.
		if (!isEnabled){
			return true;
		}
		// The lock is set in a posted task, so this release still reaches super.onTouchEvent
		// below. It is lifted 1500 ms later: a second tap 1 s after the first is dropped, but one
		// at 2 s works.
		if (event.getAction() == MotionEvent.ACTION_UP){
			Handler handler = new Handler();
			handler.post(new Runnable(){
				@Override
				public void run(){
					isEnabled = false;
					
					Handler handlerDelayed = new Handler();
					handlerDelayed.postDelayed(new Runnable(){

						@Override
						public void run() {
							isEnabled = true;
						}
						
					}, 1500);
				}
			});
		}
		return super.onTouchEvent(event);
	}
	
	private void style(Context context, AttributeSet attrs, int defStyle){
		
		// Padding is saved first because setting a background drawable can replace the view's
		// padding with the drawable's; it is restored at the end with zero left and right.
		int pBottom = getPaddingBottom();
		int pTop = getPaddingTop();

		
		
		// Skipped in a layout editor's edit mode. Outside it attrs is required, so the
		// Context-only constructor throws.
		if (!isInEditMode()){
			if (attrs == null){
				throw new RuntimeException("Cannot instantiate IngoButton without attributes");
			}
			
			IngoBranding branding = IngoBranding.getInstance();
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IngoButton);
			
			// getIndexCount covers only attributes actually set, so the defaults for class and
			// border hold when one is missing.
			final int N = a.getIndexCount();
			
			String toSetTextColor;
			String toSetBackgroundNormal;
			String toSetBackgroundPressed;
			
			int classIndex = CLASS_NEGATIVE;
			
			//determine button class
			for (int i = 0; i < N; i++)
			{
			    int attr = a.getIndex(i);

			    if (attr == R.styleable.IngoButton_buttonClass){
			    	classIndex = a.getInt(attr, 0);
			    }
			}
			
			boolean showBorder = true;
			
			//determine border
			for (int i = 0; i < N; i++)
			{
			    int attr = a.getIndex(i);

			    if (attr == R.styleable.IngoButton_showBorder){
			    	showBorder = a.getBoolean(attr, true);
			    }
			}
			a.recycle();
			
			// Color.parseColor throws IllegalArgumentException if a branding color string is not a
			// valid color.
			if (classIndex == CLASS_POSITIVE){
				toSetTextColor = branding.getPositiveButtonTextColor();
				toSetBackgroundNormal = branding.getPositiveButtonColor();
				toSetBackgroundPressed = branding.getPositiveButtonPressedColor();
			} else if (classIndex == CLASS_NEGATIVE){
				toSetTextColor = branding.getNegativeButtonTextColor();
				toSetBackgroundNormal = branding.getNegativeButtonColor();
				toSetBackgroundPressed = branding.getNegativeButtonPressedColor();
			} else if (classIndex == CLASS_GRAY) {
				toSetTextColor = GRAY_TEXT_COLOR;
				toSetBackgroundNormal = GRAY_BACKGROUND_NORMAL;
				toSetBackgroundPressed = GRAY_BACKGROUND_PRESSED;
			} else if (classIndex == CLASS_RED) {
				toSetTextColor = RED_TEXT_COLOR;
				toSetBackgroundNormal = RED_BACKGROUND_NORMAL;
				toSetBackgroundPressed = RED_BACKGROUND_PRESSED;
			} else {
				// Class 3 or any unknown value sets only the text color and a transparent
				// drawable, returning before the padding is restored.
				toSetTextColor = TRANSPARENT_TEXT_COLOR;
				setTextColor(Color.parseColor(toSetTextColor));
				setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent_gray_button));
				return;
			}
			
			StateListDrawable states = new StateListDrawable();
			// The eight radii are x and y pairs for the four corners, 10 px each; the pressed
			// shape uses 11.
			ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {10, 10, 10, 10, 10, 10, 10, 10}, null, null));
			rectShapeDrawable.getPaint().setColor(Color.parseColor(toSetBackgroundNormal));
			// StateListDrawable takes the first matching state, so the normal color is for an
			// enabled, unpressed button and a disabled one shows the faded color.
			states.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed}, rectShapeDrawable);
			
			ShapeDrawable rectShapeDrawableDisabled = new ShapeDrawable(new RoundRectShape(new float[] {10, 10, 10, 10, 10, 10, 10, 10}, null, null));
			rectShapeDrawableDisabled.getPaint().setColor(Color.parseColor(toSetBackgroundNormal));
			// Alpha 100 of 255 draws the disabled state at about 39% opacity.
			rectShapeDrawableDisabled.getPaint().setAlpha(100);
			states.addState(new int[]{-android.R.attr.state_enabled}, rectShapeDrawableDisabled);
			
			ShapeDrawable rectShapeDrawablePressed = new ShapeDrawable(new RoundRectShape(new float[] {11, 11, 11, 11, 11, 11, 11, 11}, null, null));
			rectShapeDrawablePressed.getPaint().setColor(Color.parseColor(toSetBackgroundPressed));
			states.addState(new int[]{android.R.attr.state_pressed}, rectShapeDrawablePressed);
			
			if (showBorder){
				
				ShapeDrawable borderShapeDrawable = new ShapeDrawable(new RoundRectShape(new float[] {10, 10, 10, 10, 10, 10, 10, 10}, null, null));
				borderShapeDrawable.getPaint().setColor(getResources().getColor(R.color.activity_gray_divider));
				
				// The border layer fills the whole background and the states layer is inset 1 px
				// on every side, so a 1 px ring of divider color shows around the button.
				LayerDrawable layers = new LayerDrawable(new Drawable[]{borderShapeDrawable, states});
				layers.setLayerInset(1, 1, 1, 1, 1);
				setBackgroundDrawable(layers);
			} else {
				setBackgroundDrawable(states);
			}
			
			setTextColor(Color.parseColor(toSetTextColor));
			setPadding(0, pTop, 0, pBottom);
		}
	}
}
