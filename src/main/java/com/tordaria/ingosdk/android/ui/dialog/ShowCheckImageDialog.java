/*
 * Shows a dialog with a check image that flips between front and back on each tap. Both Base64
 * strings are decoded and rotated up front into two static bitmaps, which the click listener reads
 * later. A second call therefore replaces the images that any earlier dialog's listener would
 * show. The dialog is shown only if the base class's foreground check passes.
 */
package com.tordaria.ingosdk.android.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.dynatrace.android.callback.Callback;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.util.Base64Utils;

public final class ShowCheckImageDialog extends ShowDialog
{
	/**
	 * Shared with CheckImageOnClickListener and overwritten on each call to showCheckImageDialog.
	 */
	private static Bitmap checkFrontBitmap;	
	private static Bitmap checkBackBitmap;	

	public static void showCheckImageDialog(Context context, Class<?> activityToVerifyIsInForeground, String checkFrontImageString, String checkBackImageString)
	{
		Dialog checkFrontImageDialog = createCustomDialog(context, true, false, R.layout.dialog_view_front_check);

		checkFrontBitmap = rotateBitmap(Base64Utils.stringToImage(checkFrontImageString));
		checkBackBitmap = rotateBitmap(Base64Utils.stringToImage(checkBackImageString));
		findCheckImageView(checkFrontImageDialog).setImageBitmap(checkFrontBitmap);
		findCheckImageView(checkFrontImageDialog).setOnClickListener(new CheckImageOnClickListener(findCheckImageView(checkFrontImageDialog)));

		showDialogIfRequiredActivityIsInForeground(checkFrontImageDialog, context, activityToVerifyIsInForeground);
	}

	private static Bitmap rotateBitmap(Bitmap sourceBitmap)
	{
		Matrix matrix = new Matrix();
		// A 90 degree turn swaps width and height, so a 1200x600 decoded image becomes a 600x1200
		// bitmap.
		matrix.postRotate(90);

		// Create a rotated copy and recycle the original.
		Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
		// The decoded source is recycled once copied, so only the returned rotated bitmap may be
		// used afterwards.
		sourceBitmap.recycle();

		return bitmap;
	}

	private static ImageView findCheckImageView(Dialog dialog)
	{
		return (ImageView) dialog.findViewById(R.id.check_imageview);
	}

	private static final class CheckImageOnClickListener implements View.OnClickListener
	{
		private final ImageView checkImageView;
		/**
		 * True while the front image is displayed; it starts true because the dialog opens on the
		 * front bitmap.
		 */
		private boolean isFrontSide;

		public CheckImageOnClickListener(ImageView checkImageView)
		{
			this.checkImageView = checkImageView;
			isFrontSide = true;
		}

		@Override
		public void onClick(View view)
		{
			Callback.onClick_enter(view);
			try
			{
				// Picks the side opposite the one showing, then flips the flag, so successive taps
				// show back, front, back.
				Bitmap bitmap = isFrontSide ? checkBackBitmap : checkFrontBitmap;
				checkImageView.setImageBitmap(bitmap);
				isFrontSide = !isFrontSide;
			}
			finally
			{
				Callback.onClick_exit();
			}
		}
	}
}
