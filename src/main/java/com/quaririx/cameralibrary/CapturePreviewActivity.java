package com.quaririx.cameralibrary;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the captured document; "use" keeps it as the side being scanned (its Base64 for the caller) and answers 5,
 * "retake" answers 6.
 */
public class CapturePreviewActivity extends AppCompatActivity {
    /**
     * The image and its side, set before the activity starts.
     */
    public static Bitmap imageBitmap;
    /**
     * Static, so both must be set before each start. They are empty again in a new process.
     */
    public static Const.IdSide scanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_preview);
        ((ImageView) findViewById(R.id.capture_preview_image)).setImageBitmap(imageBitmap);

        findViewById(R.id.capture_preview_accept).setOnClickListener(v -> {
            Const constants = Const.getInstance();
            // Any side but back, including selfie or null, is stored as the front.
            if (scanType == Const.IdSide.back) {
                constants.backString = ImageHelper.convertToBase64(imageBitmap, 80);
            } else {
                constants.frontString = ImageHelper.convertToBase64(imageBitmap, 80);
            }
            // Callers tell the choice apart by 5 and 6.
            setResult(5);
            finish();
        });
        findViewById(R.id.capture_preview_retake).setOnClickListener(v -> {
            setResult(6);
            finish();
        });
    }
}
