package com.tordaria.ingosdk.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.listener.DismissDialogOnClickListener;
import com.tordaria.ingosdk.android.manager.IngoBranding;

/**
 * Attention dialog built on the dialog_attention layout, with a required dismiss action and an
 * optional positive action. Both actions close the dialog before any follow-up listener runs.
 */
public final class ShowAttentionDialog extends ShowDialog
{
	/**
	 * Shows a dialog that has a dismiss action and an optional positive action
	 * 
	 * @param context The currently visible Activity
	 * @param activityToVerifyIsInForeground The Activity to verify is in the foreground for the dialog to show
	 * @param messageText The message to show to the user
	 * @param dismissActionText The dismiss action text
	 * @param dismissFollowUpActionListener An interface to act on when the dismiss action is clicked
	 * @param positiveActionText The positive action text, or null for no positive action
	 * @param positiveFollowUpActionListener An interface to act on when the positive action is clicked
	 * @return Dialog
	 */
	public static Dialog showAttentionDialog(Context context, Class<?> activityToVerifyIsInForeground, String messageText, String dismissActionText, DismissDialogOnClickListener.FollowUpActionListener dismissFollowUpActionListener, String positiveActionText, DismissDialogOnClickListener.FollowUpActionListener positiveFollowUpActionListener)
	{
		// Delegates with showAgain false. createCustomDialog takes the flag but does not read it.
		return showAttentionDialog(context, activityToVerifyIsInForeground, messageText, dismissActionText, dismissFollowUpActionListener, positiveActionText, positiveFollowUpActionListener, false);
	}	
	
	/**
	 * Same as the other #showAttentionDialog but passes a show again flag on to the dialog creation.
	 * 
	 * @param context
	 * @param activityToVerifyIsInForeground
	 * @param messageText
	 * @param dismissActionText
	 * @param dismissFollowUpActionListener
	 * @param positiveActionText
	 * @param positiveFollowUpActionListener
	 * @param showAgain
	 * @return Dialog
	 */
	public static Dialog showAttentionDialog(Context context, Class<?> activityToVerifyIsInForeground, String messageText, String dismissActionText, DismissDialogOnClickListener.FollowUpActionListener dismissFollowUpActionListener, String positiveActionText, DismissDialogOnClickListener.FollowUpActionListener positiveFollowUpActionListener, boolean showAgain)
	{
		//createCustomDialog
		Dialog attentionDialog = createCustomDialog(context, true, showAgain, R.layout.dialog_attention);
		// createCustomDialog as shown always returns a dialog, so this check never fails here. It
		// only guards against a future null return.
		if(attentionDialog != null)
		{

			//set the branded background image, if any
			String failureImage = IngoBranding.getInstance().getFailureIndicatorImageLarge();
			// With no branded image name, the layout's own background image is kept.
			if (!TextUtils.isEmpty(failureImage)) {
				// getIdentifier returns 0 when no drawable has that name. setImageResource(0) then
				// leaves the view with no image instead of throwing.
				int resId = context.getResources().getIdentifier(failureImage, "drawable", context.getPackageName());
				findBackgroundImageView(attentionDialog).setImageResource(resId);
			}
			findMessageTextView(attentionDialog).setText(messageText);
			
			findDismissActionTextView(attentionDialog).setText(dismissActionText);
			// The dismiss listener may be null. AddCardDialogFragment passes null when it only
			// needs the dialog closed.
			findDismissActionTextView(attentionDialog).setOnClickListener(new DismissDialogOnClickListener(attentionDialog, dismissFollowUpActionListener));
			
			// A null positive text leaves the positive view as the layout defines it, so the
			// layout must hide it by default for a single-button dialog.
			if(positiveActionText != null)
			{
				findPositiveActionTextView(attentionDialog).setVisibility(View.VISIBLE);
				findPositiveActionTextView(attentionDialog).setText(positiveActionText);
				findPositiveActionTextView(attentionDialog).setOnClickListener(new DismissDialogOnClickListener(attentionDialog, positiveFollowUpActionListener));			
			}
			
			// The dialog is created and returned even when it is not shown, so callers get a
			// non-null dialog either way.
			showDialogIfRequiredActivityIsInForeground(attentionDialog, context, activityToVerifyIsInForeground);
		}
		
		return attentionDialog;
	}
	
	/**
	 * Public so callers can change the message after the dialog is created.
	 */
	public static TextView findMessageTextView(Dialog dialog)
	{
		return (TextView) dialog.findViewById(R.id.dialog_attention_message_textview);
	}
	
	private static TextView findDismissActionTextView(Dialog dialog)
	{
		return (TextView) dialog.findViewById(R.id.dialog_attention_dismiss_action_textview);
	}

	private static TextView findPositiveActionTextView(Dialog dialog)
	{
		return (TextView) dialog.findViewById(R.id.dialog_attention_positive_action_textview);
	}

	private static ImageView findBackgroundImageView(Dialog dialog)
	{
		return (ImageView) dialog.findViewById(R.id.dialog_attention_background_image);
	}

}
