package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Base of a partner's own decline view, whose class the SDK can be initialised with.
 */
public abstract class DeclineView extends LinearLayout {

	/**
	 * Creates the view.
	 *
	 * @param context the context the view runs in
	 */
	public DeclineView(Context context) {
		// Only the code constructor exists, so a subclass is built from code rather than inflated
		// from a layout.
		super(context);
	}
}
