package com.tordaria.ingosdk.android.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing, for subclasses that need one of its methods.
 */
public class DefaultTextWatcher implements TextWatcher
{
	/**
	 * Does nothing.
	 *
	 * @param s the text
	 * @param start where the change starts
	 * @param count how many characters go
	 * @param after how many characters come
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	/**
	 * Does nothing.
	 *
	 * @param s the text
	 * @param start where the change starts
	 * @param before how many characters went
	 * @param count how many characters came
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	/**
	 * Does nothing.
	 *
	 * @param s the changed text
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
	}
}
