/*
 * Shows a check image (front, back or void) in a bordered preview with a progress spinner, a
 * status icon and a caption. Images come from stored bytes, a Base64 string or a Bitmap. Byte
 * images are decoded in two passes: first only the bounds, then a subsampled bitmap sized to the
 * view, so a large photo is not held at full resolution. showProgress and hideProgress set the
 * public inProgress and valid flags that callers read, and they toggle the spinner and status icon
 * together. recycle frees the shown bitmap.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.util.Base64Utils;
import com.tordaria.ingosdk.android.util.FilesUtil;

public class CheckPreviewView extends RelativeLayout {
    /**
     * inProgress is true between showProgress and hideProgress; valid holds the last hideProgress
     * result and is set back to false by showProgress.
     */
    public boolean inProgress = false;
    public boolean valid = false;
    public boolean isIngoCamera;

    public CheckPreviewView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.check_preview_view, this);
    }

    public CheckPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.check_preview_view, this);
    }

    public CheckPreviewView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.check_preview_view, this);
    }

    public void loadFrontCheckImage() {
        loadCheckImage(IMAGE.FRONT);
    }

    public void loadBackCheckImage() {
        loadCheckImage(IMAGE.BACK);
    }

    public void loadVoidImage() {
        loadCheckImage(IMAGE.VOID);
    }

    public void showBitmap(Bitmap bitmap) {
        ImageView preview = (ImageView) this.findViewById(R.id.check_preview_image_view);
        preview.setImageBitmap(bitmap);
        preview.setVisibility(View.VISIBLE);
    }

    /**
     * The switch keeps the empty array for any case it does not list. The bounds pass fills only
     * options.outWidth and outHeight, and the full decode is posted so it runs after the current
     * layout pass, when the view may already be measured.
     */
    public void loadCheckImage(IMAGE image) {
        byte[] checkBytes = new byte[0];

        switch (image) {
            case FRONT:
                checkBytes = FilesUtil.getFrontCheckBytes(getContext());
                break;
            case BACK:
                checkBytes = FilesUtil.getBackCheckBytes(getContext());
                break;
            case VOID:
                checkBytes = FilesUtil.getVoidBytes(getContext());
                break;
            default:

                break;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(checkBytes, 0, checkBytes.length, options);

        this.post(new DecodeBytesRunnable(options, checkBytes));
    }

    public void setPreviewFromBase64(String base64CheckImage) {
        ImageView preview = (ImageView) this.findViewById(R.id.check_preview_image_view);
        preview.setImageBitmap(Base64Utils.stringToImage(base64CheckImage));
        preview.setVisibility(View.VISIBLE);
    }

    public void setPreviewFromBytes(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // First pass reads only the image size into options; no pixels are decoded.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        // Integer division before widening: a 1000 px image in a 300 px view gives 3, not 3.33; a
        // view not yet measured (height 0) keeps the full size.
        double scale = this.getMeasuredHeight() < 1 ? 1 : options.outHeight / this.getMeasuredHeight();

        options.inJustDecodeBounds = false;
        // BitmapFactory rounds inSampleSize down to a power of two and treats values below 1 as 1,
        // so a scale of 3 decodes at half size.
        options.inSampleSize = (int) scale;

        ImageView preview = (ImageView) this.findViewById(R.id.check_preview_image_view);
        preview.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options));
        preview.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the view busy and not valid and hides any earlier status icon; the layout and redraw
     * requests make the spinner show at once.
     */
    public void showProgress() {
        inProgress = true;
        this.findViewById(R.id.check_preview_progress).setVisibility(View.VISIBLE);
        valid = false;
        this.findViewById(R.id.check_preview_status).setVisibility(View.GONE);
        requestLayout();
        invalidate();
    }

    public void hideTextAndCamera() {
        this.findViewById(R.id.check_preview_text).setVisibility(View.GONE);
        this.findViewById(R.id.check_preview_camera_icon).setVisibility(View.GONE);
    }

    /**
     * A failed result shows the status icon: the branding's small failure image, looked up by name
     * among the app's drawables, or the built-in red icon when branding gives no name. A valid
     * result hides the icon.
     */
    public void hideProgress(boolean valid) {
        this.valid = valid;
        inProgress = false;
        this.findViewById(R.id.check_preview_progress).setVisibility(View.GONE);
        if (!this.valid) {
            this.findViewById(R.id.check_preview_status).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(IngoBranding.getInstance().getFailureIndicatorImageSmall())) {
                ((ImageView) this.findViewById(R.id.check_preview_status)).setImageResource(getResources().getIdentifier(IngoBranding.getInstance().getFailureIndicatorImageSmall(), "drawable", getContext().getPackageName()));
            } else {
                ((ImageView) this.findViewById(R.id.check_preview_status)).setImageDrawable(getResources().getDrawable(R.drawable.red_error_icon_sm));
            }
        } else {
            this.findViewById(R.id.check_preview_status).setVisibility(View.GONE);
        }
        requestLayout();
        invalidate();
    }

    public void hideRootBorder() {
        // Resource 0 removes the background, and the border drawable with it.
        this.findViewById(R.id.check_preview_root).setBackgroundResource(0);
    }

    public void showRootBorder() {
        this.findViewById(R.id.check_preview_root).setBackgroundResource(R.drawable.check_preview_border);
    }

    public void hideTranslucentView() {
        this.findViewById(R.id.check_preview_translucent_overlay).setVisibility(View.INVISIBLE);
    }

    public void showTranslucentView() {
        this.findViewById(R.id.check_preview_translucent_overlay).setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same status view as the failure icon, so it replaces whichever icon was there;
     * showProgress and hideProgress change it again.
     */
    public void showWarningIcon() {
        this.findViewById(R.id.check_preview_status).setVisibility(View.VISIBLE);
        ((ImageView) this.findViewById(R.id.check_preview_status)).setImageDrawable(getResources().getDrawable(R.drawable.yellow_error_icon_sm));
    }

    public void hideWarningIcon() {
        this.findViewById(R.id.check_preview_status).setVisibility(View.GONE);
    }

    public void setText(String text) {
        ((TextView) this.findViewById(R.id.check_preview_text)).setText(text);
        this.findViewById(R.id.check_preview_text).setVisibility(View.VISIBLE);
    }

    public enum IMAGE {
        FRONT, BACK, VOID
    }

    /**
     * Recycles the bitmap the image view shows, once only because of the isRecycled check. The
     * view must get a new image before it is drawn again, since drawing a recycled bitmap throws.
     */
    public void recycle() {
        ImageView imageView = (ImageView) this.findViewById(R.id.check_preview_image_view);

        if (imageView != null && imageView.getDrawable() != null && imageView.getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Holds the bounds already read by the first pass and decodes the full bitmap when the posted
     * task runs on the UI thread.
     */
    public class DecodeBytesRunnable implements Runnable {
        BitmapFactory.Options options;
        byte[] bytes;

        public DecodeBytesRunnable(BitmapFactory.Options options, byte[] bytes) {
            this.options = options;
            this.bytes = bytes;
        }

        @Override
        public void run() {
            double scale;

            // Until the view is measured, half the screen width is used as the target: a 2000 px
            // wide check on a 1080 px screen gives 2000 / 540 ≈ 3.7, cast to 3, which the decoder
            // rounds to 2.
            if (CheckPreviewView.this.getMeasuredWidth() < 1) {
                Point screenSize = new Point();
                ((WindowManager) CheckPreviewView.this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screenSize);
                scale = ((double) options.outWidth * 1.0) / (screenSize.x / 2);
            } else {
                // Measured case: a 2000 px wide image in a 600 px view gives 3.33, so inSampleSize
                // 3, decoded at sample size 2.
                scale = ((double) options.outWidth * 1.0) / ((double) CheckPreviewView.this.getMeasuredWidth());
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = (int) scale;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

            ImageView preview = (ImageView) CheckPreviewView.this.findViewById(R.id.check_preview_image_view);
            preview.setImageBitmap(bitmap);
            preview.setVisibility(View.VISIBLE);
        }
    }

}
