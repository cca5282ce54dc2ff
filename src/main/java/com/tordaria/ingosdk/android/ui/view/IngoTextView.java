package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.util.ColorUtils;

/**
 * Text view in the partner's content text colour, unless its layout gives it a colour of its own.
 */
public class IngoTextView extends TextView {

	/**
	 * The android namespace, in which a layout sets textColor.
	 */
	private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

	/**
	 * Creates the view from code.
	 *
	 * @param context the context the view runs in
	 */
	public IngoTextView(Context context) {
		super(context);
		style(null);
	}

	/**
	 * Creates the view from a layout.
	 *
	 * @param context the context the view runs in
	 * @param attrs the layout's attributes
	 */
	public IngoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		style(attrs);
	}

	/**
	 * Creates the view from a layout with a default style.
	 *
	 * @param context the context the view runs in
	 * @param attrs the layout's attributes
	 * @param defStyle the default style attribute
	 */
	public IngoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		style(attrs);
	}

	/**
	 * Applies the branded content text colour when one is set and the layout sets none.
	 *
	 * @param attrs the layout's attributes, or null from code
	 */
	private void style(AttributeSet attrs) {
		String contentTextColor = IngoBranding.getInstance().getContentTextColor();
		// The layout editor preview skips the branding.
		if (!isInEditMode() && !TextUtils.isEmpty(contentTextColor)
				&& (attrs == null || attrs.getAttributeValue(ANDROID_NAMESPACE, "textColor") == null)) {
			// A branding value that is not a colour yields transparent, which makes the text
			// invisible.
			setTextColor(ColorUtils.convertStringColorToInt(contentTextColor));
		}
	}
}
