package com.tordaria.ingosdk.android.ui.dialog;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.core.text.HtmlCompat;

import com.tordaria.ingosdk.android.listener.DefaultActionOnClickListener;

/**
 * Shared factory for custom and alert dialogs, and for the foreground check used before showing
 * them.
 */
public class ShowDialog
{
	protected static Dialog createCustomDialog(Context context, boolean cancelable, boolean showAgain, int layoutId)
	{
		// Defaults to the translucent theme, so the layout supplies all visible chrome.
		return createCustomDialog(context, cancelable, showAgain, layoutId, android.R.style.Theme_Translucent);
	}

	/**
	 * Creates a custom dialog with the given layout
	 * 
	 * @param context		   The context for the current activity
	 * @param cancelable	   Flag noting whether the dialog can be cancelled
	 * @param showAgain        Not used
	 * @param layoutResourceId The layout for the dialog
	 * @param style			   The styling for the dialog
	 * @return Dialog
	 */
	protected static Dialog createCustomDialog(Context context, boolean cancelable, boolean showAgain, int layoutResourceId, int style)
	{
		//create custom dialog, set background transparency, and build
		Dialog dialog = new Dialog(context, style);			
		// The no-title feature must be requested before setContentView, or the window raises an
		// exception.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//Set the dim of the background - not completely black
		LayoutParams params = dialog.getWindow().getAttributes();
		// A value of 0.5 dims the content behind to half, instead of fully black at 1.0.
		params.dimAmount = (float) 0.5;
		dialog.getWindow().setAttributes(params);
		// dimAmount takes effect only when FLAG_DIM_BEHIND is set.
		dialog.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);

		dialog.setCancelable(cancelable);
		dialog.setContentView(layoutResourceId);		
		return dialog;
	}

	/**
	 * Returns an alert dialog for a title, message, and up to 3 action
	 * buttons. A button whose resource id is -1 is not created.
	 *
	 * @param context
	 * @param titleResourceId
	 * @param messageResourceId
	 * @param positiveActionResourceId
	 * @param positiveActionOnClickListener
	 * @param negativeActionResourceId
	 * @param negativeActionOnClickListener
	 * @param neutralActionResourceId
	 * @param neutralActionOnClickListener
	 * @return AlertDialog
	 */
	protected static Dialog createAlertDialog(Context context, int titleResourceId, int messageResourceId, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener, int neutralActionResourceId, OnClickListener neutralActionOnClickListener)
	{
		// The builder adds only the buttons whose resource id is not -1. Title and message are
		// applied afterwards.
		Builder alertDialogBuilder = createAlertDialogBuilder(context, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, neutralActionResourceId, neutralActionOnClickListener);
		alertDialogBuilder.setTitle(titleResourceId);
		alertDialogBuilder.setMessage(messageResourceId);	

		return createAlertDialogFromBuilder(alertDialogBuilder);
	}

	/**
	 * Same as generic #createAlertDialog but takes text for message instead of a resource id
	 * 
	 * @param context
	 * @param titleResourceId
	 * @param messageText
	 * @param positiveActionResourceId
	 * @param positiveActionOnClickListener
	 * @param negativeActionResourceId
	 * @param negativeActionOnClickListener
	 * @param neutralActionResourceId
	 * @param neutralActionOnClickListener
	 * @return Dialog
	 */
	protected static Dialog createAlertDialog(Context context, int titleResourceId, String messageText, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener, int neutralActionResourceId, OnClickListener neutralActionOnClickListener)
	{
		Builder alertDialogBuilder = createAlertDialogBuilder(context, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, neutralActionResourceId, neutralActionOnClickListener);
		alertDialogBuilder.setTitle(titleResourceId);
		alertDialogBuilder.setMessage(messageText);	

		return createAlertDialogFromBuilder(alertDialogBuilder);
	}

	/**
	 * Same as generic #createAlertDialog but takes text for title and HTML message instead of resource ids
	 * 
	 * @param context
	 * @param titleText
	 * @param messageText
	 * @param positiveActionResourceId
	 * @param positiveActionOnClickListener
	 * @param negativeActionResourceId
	 * @param negativeActionOnClickListener
	 * @param neutralActionResourceId
	 * @param neutralActionOnClickListener
	 * @return AlertDialog
	 */
	protected static AlertDialog createAlertDialog(Context context, String titleText, String messageText, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener, int neutralActionResourceId, OnClickListener neutralActionOnClickListener)
	{
		Builder alertDialogBuilder = createAlertDialogBuilder(context, positiveActionResourceId, positiveActionOnClickListener, negativeActionResourceId, negativeActionOnClickListener, neutralActionResourceId, neutralActionOnClickListener);
		alertDialogBuilder.setTitle(titleText);
		// The message is parsed as HTML in legacy mode, so tags like <b> render and a literal '<'
		// in plain text may be swallowed.
		alertDialogBuilder.setMessage(HtmlCompat.fromHtml(messageText, HtmlCompat.FROM_HTML_MODE_LEGACY));

		return createAlertDialogFromBuilder(alertDialogBuilder);
	} 

	/**
	 * Shows the dialog if the given activity is visible.
	 * 
	 * @param dialog
	 * @param context
	 * @param activityToVerifyIsInForeground
	 */
	protected static void showDialogIfRequiredActivityIsInForeground(Dialog dialog, Context context, Class activityToVerifyIsInForeground)
	{
		// isActivityVisible always returns true, so the dialog is always shown.
		if (isActivityVisible(context, activityToVerifyIsInForeground))
			dialog.show();
	}	

	private static Builder createAlertDialogBuilder(Context context, int positiveActionResourceId, OnClickListener positiveActionOnClickListener, int negativeActionResourceId, OnClickListener negativeActionOnClickListener, int neutralActionResourceId, OnClickListener neutralActionOnClickListener)
	{
		Builder alertDialogBuilder = new AlertDialog.Builder(context);
		// Alert dialogs ignore back-press and outside touches. The user must press one of the
		// buttons.
		alertDialogBuilder.setCancelable(false);

		// -1 is the sentinel for "no button". A null listener is replaced with
		// DefaultActionOnClickListener, so each shown button still gets a handler.
		if(positiveActionResourceId != -1)
			alertDialogBuilder.setPositiveButton(positiveActionResourceId, positiveActionOnClickListener == null ? new DefaultActionOnClickListener() : positiveActionOnClickListener);

		if(negativeActionResourceId != -1)
			alertDialogBuilder.setNegativeButton(negativeActionResourceId, negativeActionOnClickListener == null ? new DefaultActionOnClickListener() : negativeActionOnClickListener);

		if(neutralActionResourceId != -1)
			alertDialogBuilder.setNeutralButton(neutralActionResourceId, neutralActionOnClickListener == null ? new DefaultActionOnClickListener() : neutralActionOnClickListener);
		
		return alertDialogBuilder;
	}
	
	private static AlertDialog createAlertDialogFromBuilder(Builder alertDialogBuilder)
	{
		AlertDialog finalAlertDialog = alertDialogBuilder.create();
		// The window is created by create(), so the fullscreen flag can be added before show().
		finalAlertDialog.getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
		return finalAlertDialog;		
	}
	
	protected static boolean isActivityVisible(Context context, Class activityToVerifyIsInForeground) {
		return true;
	}
}
