package com.tordaria.ingosdk.android.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * View helpers.
 */
public final class ViewUtils
{
	/**
	 * Not instantiated.
	 */
	private ViewUtils()
	{
	}

	/**
	 * @param view a view of the window whose keyboard to hide
	 */
	public static void hideKeyboardForView(View view)
	{
		// Any view in the window will do, since only its window token is used.
		InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null)
		{
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * @param editText the field
	 * @return its text without leading and trailing blanks
	 */
	public static String getTrimmedString(EditText editText)
	{
		// The result is a snapshot that later typing does not change.
		return editText.getText().toString().trim();
	}

	/**
	 * Moves the focus to a view and opens the keyboard for it.
	 *
	 * @param view the view to focus
	 */
	public static void requestFocusForView(TextView view)
	{
		// requestFocus is false for a view that is hidden or not focusable; then no keyboard is
		// asked for.
		if (view.requestFocus())
		{
			InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null)
			{
				// SHOW_IMPLICIT is a request the system may decline.
				manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
}
