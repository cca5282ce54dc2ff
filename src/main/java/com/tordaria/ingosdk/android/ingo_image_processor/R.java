package com.tordaria.ingosdk.android.ingo_image_processor;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 2131099706;
        public static int colorPrimary = 2131099707;
        public static int colorPrimaryDark = 2131099708;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ing_image_processor_app_icon = 2131689474;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886219;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951628;

        private style() {
        }
    }
}
