package com.tordaria.ingosdk.android.exception;

/**
 * Thrown when a form field holds a value the form cannot take; the message tells the user why.
 */
public class FormInvalidException extends Exception
{
	/**
	 * @param message what is wrong with the form
	 */
	public FormInvalidException(String message)
	{
		// The message is shown to the user as is, so it must be readable text and not a code.
		super(message);
	}
}
