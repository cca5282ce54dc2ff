package com.tordaria.ingosdk.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

/**
 * Alert dialog with a title, a message and up to 3 action buttons; a button whose resource id is
 * -1 is left out. Each method returns the dialog it created, already shown.
 */
public final class ShowAlertDialog extends ShowDialog
{
	/**
	 * Shows an alert dialog whose title and message are string resources.
	 *
	 * @param context The currently visible Activity
	 * @param activityToVerifyIsInForeground The Activity to verify is in the foreground for the dialog to show
	 * @param titleResourceId The title
	 * @param messageResourceId The message
	 * @param positiveActionResourceId The positive button text, or -1 for none
	 * @param positiveActionOnClickListener Acts on the positive button, or null to just close
	 * @param negativeActionResourceId The negative button text, or -1 for none
	 * @param negativeActionOnClickListener Acts on the negative button, or null to just close
	 * @return Dialog
	 */
	public static Dialog showAlertDialog(Context context, Class<?> activityToVerifyIsInForeground, int titleResourceId, int messageResourceId, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener)
	{
		// -1 with null leaves out the neutral button; this overload offers only positive and
		// negative.
		Dialog alertDialog = createAlertDialog(context, titleResourceId, messageResourceId, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, -1, null);
		// Whether it appears is decided by ShowDialog, which is given the activity class to check
		// against the current context.
		showDialogIfRequiredActivityIsInForeground(alertDialog, context, activityToVerifyIsInForeground);
		// The dialog is returned in every case, so the caller can keep it and dismiss it later.
		return alertDialog;
	}

	/**
	 * Same as the other #showAlertDialog but takes the message as text.
	 *
	 * @param context
	 * @param activityToVerifyIsInForeground
	 * @param titleResourceId
	 * @param messageText
	 * @param positiveActionResourceId
	 * @param positiveActionOnClickListener
	 * @param negativeActionResourceId
	 * @param negativeActionOnClickListener
	 * @return Dialog
	 */
	public static Dialog showAlertDialog(Context context, Class<?> activityToVerifyIsInForeground, int titleResourceId, String messageText, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener)
	{
		// Same as above, with the message passed as text instead of a resource id.
		Dialog alertDialog = createAlertDialog(context, titleResourceId, messageText, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, -1, null);
		showDialogIfRequiredActivityIsInForeground(alertDialog, context, activityToVerifyIsInForeground);
		return alertDialog;
	}

	/**
	 * Same as the other #showAlertDialog but takes the title as text and the message as HTML.
	 *
	 * @param context
	 * @param activityToVerifyIsInForeground
	 * @param titleText
	 * @param messageText
	 * @param positiveActionResourceId
	 * @param positiveActionOnClickListener
	 * @param negativeActionResourceId
	 * @param negativeActionOnClickListener
	 * @return AlertDialog
	 */
	public static AlertDialog showAlertDialog(Context context, Class<?> activityToVerifyIsInForeground, String titleText, String messageText, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener)
	{
		// Delegates with no neutral button (-1, null), so both text-title variants build their
		// dialog in one place.
		return showAlertDialog(context, activityToVerifyIsInForeground, titleText, messageText, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, -1, null);
	}

	/**
	 * Same as the other #showAlertDialog with text title and HTML message, plus a neutral button.
	 * The dialog is shown before it is returned, so callers can reach its buttons.
	 *
	 * @param context
	 * @param activityToVerifyIsInForeground
	 * @param titleText
	 * @param messageText
	 * @param positiveActionResourceId
	 * @param positiveActionOnClickListener
	 * @param negativeActionResourceId
	 * @param negativeActionOnClickListener
	 * @param neutralActionResourceId The neutral button text, or -1 for none
	 * @param neutralActionOnClickListener Acts on the neutral button, or null to just close
	 * @return AlertDialog
	 */
	public static AlertDialog showAlertDialog(Context context, Class<?> activityToVerifyIsInForeground, String titleText, String messageText, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener, int neutralActionResourceId, OnClickListener neutralActionOnClickListener)
	{
		// The return type is AlertDialog rather than Dialog, so callers can reach its buttons once
		// it is shown.
		AlertDialog alertDialog = createAlertDialog(context, titleText, messageText, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, neutralActionResourceId, neutralActionOnClickListener);
		showDialogIfRequiredActivityIsInForeground(alertDialog, context, activityToVerifyIsInForeground);
		return alertDialog;
	}
}
