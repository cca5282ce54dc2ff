package com.teltevan.biz.android;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int cdv_splashscreen_background = 0x7f060038;
    public static int kc_hint_color = 0x7f0600a5;
    public static int kc_success_color = 0x7f0600a6;
    public static int kc_warning_color = 0x7f0600a7;
  }

  public static final class drawable {
    private drawable() {}

    public static int android_robot = 0x7f080058;
    public static int back_arrow = 0x7f08005b;
    public static int ic_cdv_splashscreen = 0x7f0800b7;
    public static int ic_fingerprint_error = 0x7f0800ba;
    public static int ic_fingerprint_success = 0x7f0800bb;
    public static int ic_fp_40px = 0x7f0800bf;
  }

  public static final class id {
    private id() {}

    public static int buttonPanel = 0x7f0a0141;
    public static int cancel_button = 0x7f0a0151;
    public static int fingerprint_container = 0x7f0a0256;
    public static int fingerprint_description = 0x7f0a0257;
    public static int fingerprint_icon = 0x7f0a0258;
    public static int fingerprint_status = 0x7f0a0259;
    public static int spacer = 0x7f0a03bb;
  }

  public static final class layout {
    private layout() {}

    public static int fingerprint_dialog_container = 0x7f0d0079;
    public static int fingerprint_dialog_content = 0x7f0d007a;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {}

    public static int ingo_branding = 0x7f110000;
    public static int ingo_config = 0x7f110002;
  }

  public static final class string {
    private string() {}

    public static int activity_name = 0x7f12006c;
    public static int app_name = 0x7f12008b;
    public static int cancel = 0x7f120097;
    public static int fingerprint_auth_dialog_title = 0x7f120117;
    public static int fingerprint_description = 0x7f120118;
    public static int fingerprint_hint = 0x7f120119;
    public static int fingerprint_not_recognized = 0x7f12011a;
    public static int fingerprint_success = 0x7f12011b;
    public static int launcher_name = 0x7f1201a9;
    public static int new_fingerprint_enrolled_description = 0x7f120253;
    public static int ok = 0x7f120256;
    public static int use_backup = 0x7f1202a7;
  }

  public static final class style {
    private style() {}

    public static int Theme_App_SplashScreen = 0x7f130291;
  }

  public static final class xml {
    private xml() {}

    public static int camera_provider_paths = 0x7f150001;
    public static int cdv_core_file_provider_paths = 0x7f150002;
    public static int config = 0x7f150003;
    public static int opener_paths = 0x7f150005;
  }
}
