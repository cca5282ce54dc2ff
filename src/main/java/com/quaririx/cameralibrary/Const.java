package com.quaririx.cameralibrary;

import android.graphics.Bitmap;

import com.norrilin.acuantimagepreparation.model.NorrilinImage;

/**
 * The scan's state, one per process: the side being captured, the captured images and the Base64 strings that go
 * to the caller, and the settings: where the capture service (token) and the capture libraries' services are
 * (demo_: those of a demo subscription).
 */
public class Const {
    public enum IdSide { front, back, selfie }

    public enum IdType { passport, driverLicense }

    /**
     * Created lazily. getInstance is synchronized so two threads never get different instances.
     */
    private static Const instance;

    public static synchronized Const getInstance() {
        if (instance == null) {
            instance = new Const();
        }
        return instance;
    }

    /**
     * The fields are plain and unsynchronized. Every screen and thread shares and may change them.
     */
    public ActivitySpinner spinner;
    public IdSide scanType;
    /**
     * The demo_ endpoints below pair with the plain ones of the same name.
     */
    public boolean demoMode;
    public boolean livelinessEnabled;
    public boolean livelinessDetected;
    public String username;
    public String password;
    public String barcodeString;
    public String selfieString;
    public String frontString;
    public String backString;
    public IdType scannedIdType;
    public NorrilinImage frontImage;
    public NorrilinImage backImage;
    public NorrilinImage passportImage;
    public Bitmap selfieImage;

    public String token_endpoint = "https://token.quaririx.example";
    public String frm_endpoint = "https://frm.vendor.example";
    public String assureid_endpoint = "https://id-service.example";
    public String med_endpoint = "https://insurance-service.example";
    public String passive_liveness_endpoint = "https://passive-liveness.vendor.example";
    public String acas_endpoint = "https://auth.vendor.example";
    public String ozone_endpoint = "https://liveness.vendor.example";
    public String demo_frm_endpoint = "https://frm.vendor-dev.example";
    public String demo_assureid_endpoint = "https://id-service-dev.example";
    public String demo_med_endpoint = "https://insurance-service-dev.example";
    public String demo_passive_liveness_endpoint = "https://passive-liveness.vendor-dev.example";
    public String demo_acas_endpoint = "https://auth.vendor-dev.example";
    public String demo_ozone_endpoint = "https://liveness.vendor-dev.example";
}
