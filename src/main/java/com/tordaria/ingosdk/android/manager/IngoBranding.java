/*
 * Holds one process-wide set of branding values, mostly color strings and image or drawable names,
 * that other code reads through getters. Values arrive in bulk through updateBranding or one at a
 * time through the setters. updateBranding walks a list of key/value pairs and routes each
 * recognized key to one field. The public String constants are the keys that list is expected to
 * carry. Apart from the home-as-up indicator color, which has a fallback, the getters return
 * whatever was stored, so an unset String reads as null, an unset alpha as 0.0 and an unset mode
 * as 0.
 */
package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;

import java.util.List;

/**
 * Class used to handle branding/theming from within the SDK.
 */
public class IngoBranding {
	
    /**
     * Integer code for the mode field; because an int field starts at 0, a fresh instance reports
     * this mode until updateBranding or setSdkMode stores something else.
     */
    public static final int SDK_MODE_D2C = 0;

	/**
	 * Key whose value updateBranding parses as a decimal integer into sdkMode; every other key it
	 * handles is stored as the raw string.
	 */
	public static final String SDK_MODE = "sdk_mode";
    public static final String PARTNER_LOGO = "partner_logo";

	/**
	 * Navigation-bar keys. updateBranding matches the background, title and background-drawable
	 * keys, but not the home-as-up indicator key, so that color changes only through its setter.
	 */
	public static final String NAVIGATION_BACKGROUND_COLOR = "navigation_background_color";
	public static final String NAVIGATION_TITLE_COLOR = "navigation_title_color";
    public static final String NAVIGATION_HOME_AS_UP_INDICATOR_COLOR = "navigation_home_as_up_indicator_color";
	/**
	 * The value for this key lands in navigationBackgroundDrawableName, so it is kept as a name
	 * string, not as a color.
	 */
	public static final String NAVIGATION_BACKGROUND_DRAWABLE = "navigation_background_drawable";

	/**
	 * All three content keys are matched by updateBranding and stored as given.
	 */
	public static final String CONTENT_BACKGROUND_COLOR = "content_background_color";
	public static final String CONTENT_BACKGROUND_IMAGE = "content_background_image";
	public static final String CONTENT_TEXT_COLOR = "content_text_color";
	
	/**
	 * Keys for text and button colors; the matching fields carry a "Color" suffix, e.g. the value
	 * for "header" is stored in headerColor and the value for "positive_button_pressed" in
	 * positiveButtonPressedColor.
	 */
	public static final String HEADER = "header";
	public static final String SUB_HEADER = "sub_header";
	public static final String ALERT_HEADER = "alert_header";
    public static final String ALERT_TEXT = "alert_text";
	public static final String ALERT_BUTTON = "alert_button";	
	public static final String POSITIVE_BUTTON = "positive_button";
	public static final String POSITIVE_BUTTON_PRESSED = "positive_button_pressed";
	public static final String POSITIVE_BUTTON_TEXT = "positive_button_text";
	public static final String NEGATIVE_BUTTON = "negative_button";
	public static final String NEGATIVE_BUTTON_PRESSED = "negative_button_pressed";
	public static final String NEGATIVE_BUTTON_TEXT = "negative_button_text";
	
	public static final String LIST_SECTION_TEXT = "list_section_text";
	public static final String LIST_ITEM_HEADER = "list_item_header";
	
	/**
	 * None of these image keys is matched by updateBranding, so their fields change only through
	 * their setters and stay null until then.
	 */
	public static final String TRANSACTION_HISTORY_SUCCESS_IMAGE = "transaction_history_success_image";
    public static final String SUCCESS_SELECTED_INDICATOR_IMAGE = "success_selected_indicator_image";
	public static final String SUCCESS_DIALOG_HEADER_IMAGE = "success_dialog_header_image";
    public static final String SUCCESS_DIALOG_CLOSE_IMAGE = "success_dialog_close_image";
	public static final String TRANSACTION_HISTORY_PENDING_IMAGE = "transaction_history_pending_image";
	public static final String FAILURE_INDICATOR_IMAGE_LARGE = "failure_indicator_image_large";
	public static final String FAILURE_INDICATOR_IMAGE_SMALL = "failure_indicator_image_small";	
			
	/**
	 * The key strings in this group begin with "camera_" even though the constant names differ, so
	 * incoming pairs must use those strings, e.g. "camera_hint_text_color" for the hint text
	 * color. Every key in this group is matched by updateBranding.
	 */
	public static final String MISNAP_DETECTED_CHECK_OUTLINE = "camera_detected_check_outline";
	public static final String MISNAP_FLASH_BUTTON_ENABLED_COLOR = "camera_flash_button_enabled_color";
	public static final String MISNAP_FLASH_BUTTON_DISABLED_COLOR = "camera_flash_button_disabled_color";
	public static final String MISNAP_FLASH_TEXT_ENABLED_COLOR = "camera_flash_text_enabled_color";
	public static final String MISNAP_FLASH_TEXT_DISABLED_COLOR = "camera_flash_text_disabled_color";
	public static final String MISNAP_CANCEL_BUTTON_COLOR = "camera_cancel_button_color";
	public static final String MISNAP_CANCEL_TEXT_COLOR = "camera_cancel_text_color";
	public static final String MISNAP_HINT_TEXT_COLOR = "camera_hint_text_color";
	public static final String MISNAP_NAV_TEXT_COLOR = "camera_nav_text_color";
	public static final String MISNAP_TUTORIAL_INSTRUCTION_TEXT_COLOR = "camera_tutorial_instruction_text_color";
	public static final String MISNAP_TUTORIAL_BUTTON_TEXT_COLOR = "camera_tutorial_button_text_color";
	public static final String MISNAP_TUTORIAL_BUTTON_BACKGROUND_COLOR = "camera_tutorial_button_background_color";
	public static final String MISNAP_TUTORIAL_BACKGROUND_COLOR = "camera_tutorial_background_color";

	/**
	 * Landing-screen keys; updateBranding does not match them, so the landing fields are set only
	 * by their setters, and the two alpha fields hold doubles, not strings.
	 */
	public static final String LANDING_IMAGE = "landing_image";
	public static final String PRIMARY_LANDING_BUTTON_ALPHA = "primary_landing_button_alpha";
	public static final String PRIMARY_LANDING_BUTTON_COLOR = "primary_landing_button_color";
	public static final String PRIMARY_LANDING_BUTTON_DIVIDER = "primary_landing_button_divider";
	public static final String SUB_LANDING_BUTTON_ALPHA = "sub_landing_button_alpha";
	public static final String SUB_LANDING_BUTTON_COLOR = "sub_landing_button_color";
	public static final String SUB_LANDING_BUTTON_DIVIDER = "sub_landing_button_divider";

	/**
	 * Like the landing keys, the footer, about-image, web-view and landing-navigation keys below
	 * are not matched by updateBranding.
	 */
	public static final String FOOTER_TEXT = "footer_text";

	public static final String ABOUT_IMAGE = "about_image";
	
	public static final String WEBVIEW_BACKGROUND_COLOR = "webview_background_color";

	public static final String FOOTER_BACKGROUND_COLOR = "footer_background_color";
	
	public static final String LANDING_NAV_COLOR = "landing_navigation_color";
	
	// Branding Manager Variables
    private String landingImage;
    /**
     * Both alpha fields are double and start at 0.0, so reading them before any setter call
     * returns 0.0 rather than null.
     */
    private double primaryLandingButtonAlpha;
    private double subLandingButtonAlpha;
    private String primaryLandingButtonColor;
    private String primaryLandingButtonDivider;
    private String subLandingButtonColor;
    private String subLandingButtonDivider;
    private String webViewBackgroundColor;
    private String footerBackgroundColor;

    /**
     * Read by getSdkMode; compare against SDK_MODE_D2C (0), which is also the value held before
     * anything is stored.
     */
    private int sdkMode;

    private String partnerLogo;

	private String navigationBackgroundColor;
	private String navigationTitleColor;
	/**
	 * Filled from the NAVIGATION_BACKGROUND_DRAWABLE key, whose constant name differs from this
	 * field's name.
	 */
	private String navigationBackgroundDrawableName;

	private String contentBackgroundColor;
	private String contentBackgroundImage;
	private String contentTextColor;

	private String headerColor;
    private String subHeaderColor;
    private String alertHeaderColor;
	private String alertTextColor;
    private String alertButtonColor;

	private String positiveButtonColor;
    private String positiveButtonPressedColor;
    private String positiveButtonTextColor;
	private String negativeButtonColor;
    private String negativeButtonPressedColor;
    private String negativeButtonTextColor;

	private String listSectionTextColor;
    private String listItemHeaderColor;

	private String transactionHistorySuccessImage;
    private String successSelectedIndicatorImage;
	private String successDialogHeaderImage;
    private String successDialogCloseImage;
	private String transactionHistoryPendingImage;
	private String failureIndicatorImageLarge;
	private String failureIndicatorImageSmall;
    private String footerTextColor;
    /**
     * Read through getNavigationHomeAsUpIndicatorColor, which substitutes a fixed color while this
     * is null or empty.
     */
    private String navigationHomeAsUpIndicatorColor;

	/**
	 * Filled by updateBranding from the "camera_"-prefixed keys or by the matching setters; all
	 * start null.
	 */
	private String misnapDetectedCheckOutline;
	private String misnapFlashButtonEnabledColor;
	private String misnapFlashButtonDisabledColor;
	private String misnapFlashTextEnabledColor;
	private String misnapFlashTextDisabledColor;
	private String misnapCancelButtonColor;
	private String misnapCancelTextColor;
	private String misnapHintTextColor;
	private String misnapNavTextColor;
	private String misnapTutorialInstructionTextColor;
	private String misnapTutorialButtonTextColor;
	private String misnapTutorialButtonBackgroundColor;
	private String misnapTutorialBackgroundColor;

    /**
     * Shared instance created on demand by getInstance; every field lives on it, so values stored
     * by one caller are seen by every later caller.
     */
    private static IngoBranding instance = null;

    /**
     * Private, so code outside the class cannot construct its own object and must go through
     * getInstance, which keeps one shared set of values.
     */
    private IngoBranding() {
    }

    /**
     * On the first call instance is null and a new object with default field values is created;
     * each later call returns that same object with whatever values earlier calls stored.
     */
    public static IngoBranding getInstance() {
        if (instance == null) {
            instance = new IngoBranding();
        }

        return instance;
    }

    /**
     * Marked deprecated, so compiling a call to it produces a deprecation warning; the setters
     * below write the same fields one at a time.
     */
    @Deprecated
    public void updateBranding(List<KeyValuePair> brandingMap) {
        // pair.key and pair.value are read directly as fields of KeyValuePair.
        for (KeyValuePair pair : brandingMap) {
            String key = pair.key;
            String value = pair.value;

            // The branches exclude each other because every constant is a distinct string, so each
            // pair sets at most one field.
            if (SDK_MODE.equals(key)) {
                // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric
                // value such as "d2c". The loop then stops: pairs processed before it stay applied
                // and later pairs are skipped. Example: "0" yields 0, which equals SDK_MODE_D2C.
                this.sdkMode = Integer.parseInt(value);
            } else if (PARTNER_LOGO.equals(key)) {
                // String values are stored as given, including null or empty strings, with no
                // format check; a value such as "#1a2b3c" reaches the getter unchanged.
                this.partnerLogo = value;
            } else if (NAVIGATION_BACKGROUND_COLOR.equals(key)) {
                this.navigationBackgroundColor = value;
            } else if (NAVIGATION_TITLE_COLOR.equals(key)) {
                this.navigationTitleColor = value;
            } else if (NAVIGATION_BACKGROUND_DRAWABLE.equals(key)) {
                this.navigationBackgroundDrawableName = value;
            } else if (CONTENT_BACKGROUND_COLOR.equals(key)) {
                this.contentBackgroundColor = value;
            } else if (CONTENT_BACKGROUND_IMAGE.equals(key)) {
                this.contentBackgroundImage = value;
            } else if (CONTENT_TEXT_COLOR.equals(key)) {
                this.contentTextColor = value;
            } else if (HEADER.equals(key)) {
                // The "header" key fills headerColor; the same key-to-field pattern holds for the
                // sub-header, alert, button and list keys that follow.
                this.headerColor = value;
            } else if (SUB_HEADER.equals(key)) {
                this.subHeaderColor = value;
            } else if (ALERT_HEADER.equals(key)) {
                this.alertHeaderColor = value;
            } else if (ALERT_TEXT.equals(key)) {
                this.alertTextColor = value;
            } else if (ALERT_BUTTON.equals(key)) {
                this.alertButtonColor = value;
            } else if (POSITIVE_BUTTON.equals(key)) {
                this.positiveButtonColor = value;
            } else if (POSITIVE_BUTTON_PRESSED.equals(key)) {
                this.positiveButtonPressedColor = value;
            } else if (POSITIVE_BUTTON_TEXT.equals(key)) {
                this.positiveButtonTextColor = value;
            } else if (NEGATIVE_BUTTON.equals(key)) {
                this.negativeButtonColor = value;
            } else if (NEGATIVE_BUTTON_PRESSED.equals(key)) {
                this.negativeButtonPressedColor = value;
            } else if (NEGATIVE_BUTTON_TEXT.equals(key)) {
                this.negativeButtonTextColor = value;
            } else if (LIST_SECTION_TEXT.equals(key)) {
                this.listSectionTextColor = value;
            } else if (LIST_ITEM_HEADER.equals(key)) {
                this.listItemHeaderColor = value;
            } else if (MISNAP_FLASH_BUTTON_ENABLED_COLOR.equals(key)) {
                this.misnapFlashButtonEnabledColor = value;
            } else if (MISNAP_FLASH_BUTTON_DISABLED_COLOR.equals(key)) {
                this.misnapFlashButtonDisabledColor = value;
            } else if (MISNAP_FLASH_TEXT_ENABLED_COLOR.equals(key)) {
                this.misnapFlashTextEnabledColor = value;
            } else if (MISNAP_FLASH_TEXT_DISABLED_COLOR.equals(key)) {
                this.misnapFlashTextDisabledColor = value;
            } else if (MISNAP_CANCEL_BUTTON_COLOR.equals(key)) {
                this.misnapCancelButtonColor = value;
            } else if (MISNAP_CANCEL_TEXT_COLOR.equals(key)) {
                this.misnapCancelTextColor = value;
            } else if (MISNAP_NAV_TEXT_COLOR.equals(key)) {
                this.misnapNavTextColor = value;
            } else if (MISNAP_HINT_TEXT_COLOR.equals(key)) {
                this.misnapHintTextColor = value;
            } else if (MISNAP_TUTORIAL_INSTRUCTION_TEXT_COLOR.equals(key)) {
                this.misnapTutorialInstructionTextColor = value;
            } else if (MISNAP_TUTORIAL_BUTTON_TEXT_COLOR.equals(key)) {
                this.misnapTutorialButtonTextColor = value;
            } else if (MISNAP_TUTORIAL_BUTTON_BACKGROUND_COLOR.equals(key)) {
                this.misnapTutorialButtonBackgroundColor = value;
            } else if (MISNAP_TUTORIAL_BACKGROUND_COLOR.equals(key)) {
                this.misnapTutorialBackgroundColor = value;
            } else if (MISNAP_DETECTED_CHECK_OUTLINE.equals(key)) {
                this.misnapDetectedCheckOutline = value;
            }
        }
    }

    /**
     * Example: with the field null or "", the result is "#ffffff"; with "#000000" stored, that
     * value is returned unchanged; a string of spaces is not empty, so it is returned as is.
     */
    public String getNavigationHomeAsUpIndicatorColor() {
        // Falls back to white when no color has been set
        if (this.navigationHomeAsUpIndicatorColor == null || this.navigationHomeAsUpIndicatorColor.isEmpty()) {
            return "#ffffff";
        }

        return this.navigationHomeAsUpIndicatorColor;
    }

    /**
     * Storing null or "" here makes the getter report "#ffffff" again, so clearing the color
     * restores the fallback.
     */
    public void setNavigationHomeAsUpIndicatorColor(String navigationHomeAsUpIndicatorColor) {
        this.navigationHomeAsUpIndicatorColor = navigationHomeAsUpIndicatorColor;
    }

    /**
     * Returns 0 (SDK_MODE_D2C) until a mode is stored through the setter or the SDK_MODE key.
     */
    public int getSdkMode() {
        return sdkMode;
    }

    /**
     * No range check; any int is kept, and updateBranding writes the same field when it sees the
     * SDK_MODE key.
     */
    public void setSdkMode(int sdkMode) {
        this.sdkMode = sdkMode;
    }

    /**
     * Returns null until a logo is stored through this setter or the PARTNER_LOGO key.
     */
    public String getPartnerLogo() {
        return partnerLogo;
    }

    public void setPartnerLogo(String partnerLogo) {
        this.partnerLogo = partnerLogo;
    }

    /**
     * Like most getters here, returns the stored string with no default, so callers must handle
     * null when no branding was supplied.
     */
    public String getNavigationBackgroundColor() {
        return navigationBackgroundColor;
    }

    public void setNavigationBackgroundColor(String navigationBackgroundColor) {
        this.navigationBackgroundColor = navigationBackgroundColor;
    }

    public String getNavigationTitleColor() {
        return navigationTitleColor;
    }

    public void setNavigationTitleColor(String navigationTitleColor) {
        this.navigationTitleColor = navigationTitleColor;
    }

    /**
     * Returns null unless the setter below was called, since updateBranding does not handle this
     * key.
     */
    public String getSuccessSelectedIndicatorImage() {
        return successSelectedIndicatorImage;
    }

    public void setSuccessSelectedIndicatorImage(String successSelectedIndicatorImage) {
        this.successSelectedIndicatorImage = successSelectedIndicatorImage;
    }

    public String getContentBackgroundColor() {
        return contentBackgroundColor;
    }

    public void setContentBackgroundColor(String contentBackgroundColor) {
        this.contentBackgroundColor = contentBackgroundColor;
    }

    public String getContentBackgroundImage() {
        return contentBackgroundImage;
    }

    public void setContentBackgroundImage(String contentBackgroundImage) {
        this.contentBackgroundImage = contentBackgroundImage;
    }

    public String getContentTextColor() {
        return contentTextColor;
    }

    public void setContentTextColor(String contentTextColor) {
        this.contentTextColor = contentTextColor;
    }

    /**
     * Returns null unless setTransactionHistorySuccessImage was called; the
     * TRANSACTION_HISTORY_SUCCESS_IMAGE key is not matched by updateBranding.
     */
    public String getTransactionHistorySuccessImage() {
        return transactionHistorySuccessImage;
    }

    public void setTransactionHistorySuccessImage(String transactionHistorySuccessImage) {
        this.transactionHistorySuccessImage = transactionHistorySuccessImage;
    }

    public String getSuccessDialogHeaderImage() {
        return successDialogHeaderImage;
    }

    public void setSuccessDialogHeaderImage(String successDialogHeaderImage) {
        this.successDialogHeaderImage = successDialogHeaderImage;
    }

    public String getTransactionHistoryPendingImage() {
        return transactionHistoryPendingImage;
    }

    public void setTransactionHistoryPendingImage(String transactionHistoryPendingImage) {
        this.transactionHistoryPendingImage = transactionHistoryPendingImage;
    }

    public String getFailureIndicatorImageLarge() {
        return failureIndicatorImageLarge;
    }

    public void setFailureIndicatorImageLarge(String failureIndicatorImageLarge) {
        this.failureIndicatorImageLarge = failureIndicatorImageLarge;
    }

    public String getFailureIndicatorImageSmall() {
        return failureIndicatorImageSmall;
    }

    public void setFailureIndicatorImageSmall(String failureIndicatorImageSmall) {
        this.failureIndicatorImageSmall = failureIndicatorImageSmall;
    }

    /**
     * Backed by the "header" key in updateBranding as well as by the setter below.
     */
    public String getHeaderColor() {
        return headerColor;
    }

    public void setHeaderColor(String headerColor) {
        this.headerColor = headerColor;
    }

    public String getSubHeaderColor() {
        return subHeaderColor;
    }

    public void setSubHeaderColor(String subHeaderColor) {
        this.subHeaderColor = subHeaderColor;
    }

    public String getAlertHeaderColor() {
        return alertHeaderColor;
    }

    public void setAlertHeaderColor(String alertHeaderColor) {
        this.alertHeaderColor = alertHeaderColor;
    }

    public String getAlertTextColor() {
        return alertTextColor;
    }

    public void setAlertTextColor(String alertTextColor) {
        this.alertTextColor = alertTextColor;
    }

    public String getPositiveButtonColor() {
        return positiveButtonColor;
    }

    public void setPositiveButtonColor(String positiveButtonColor) {
        this.positiveButtonColor = positiveButtonColor;
    }

    public String getPositiveButtonPressedColor() {
        return positiveButtonPressedColor;
    }

    public void setPositiveButtonPressedColor(String positiveButtonPressedColor) {
        this.positiveButtonPressedColor = positiveButtonPressedColor;
    }

    public String getPositiveButtonTextColor() {
        return positiveButtonTextColor;
    }

    public void setPositiveButtonTextColor(String positiveButtonTextColor) {
        this.positiveButtonTextColor = positiveButtonTextColor;
    }

    public String getNegativeButtonColor() {
        return negativeButtonColor;
    }

    public void setNegativeButtonColor(String negativeButtonColor) {
        this.negativeButtonColor = negativeButtonColor;
    }

    public String getNegativeButtonPressedColor() {
        return negativeButtonPressedColor;
    }

    public void setNegativeButtonPressedColor(String negativeButtonPressedColor) {
        this.negativeButtonPressedColor = negativeButtonPressedColor;
    }

    public String getNegativeButtonTextColor() {
        return negativeButtonTextColor;
    }

    public void setNegativeButtonTextColor(String negativeButtonTextColor) {
        this.negativeButtonTextColor = negativeButtonTextColor;
    }

    public String getListSectionTextColor() {
        return listSectionTextColor;
    }

    public void setListSectionTextColor(String listSectionTextColor) {
        this.listSectionTextColor = listSectionTextColor;
    }

    public String getListItemHeaderColor() {
        return listItemHeaderColor;
    }

    public void setListItemHeaderColor(String listItemHeaderColor) {
        this.listItemHeaderColor = listItemHeaderColor;
    }

    /**
     * This field's only source is its setter; the FOOTER_TEXT key is not matched by
     * updateBranding.
     */
    public String getFooterTextColor() {
        return footerTextColor;
    }

    public void setFooterTextColor(String footerTextColor) {
        this.footerTextColor = footerTextColor;
    }

    public String getAlertButtonColor() {
        return alertButtonColor;
    }

    public void setAlertButtonColor(String alertButtonColor) {
        this.alertButtonColor = alertButtonColor;
    }

    /**
     * Returns the name stored from the NAVIGATION_BACKGROUND_DRAWABLE key or this class's setter,
     * or null.
     */
    public String getNavigationBackgroundDrawableName() {
        return navigationBackgroundDrawableName;
    }

    public void setNavigationBackgroundDrawableName(String navigationBackgroundDrawableName) {
        this.navigationBackgroundDrawableName = navigationBackgroundDrawableName;
    }

    public String getLandingImage() {
        return landingImage;
    }

    public void setLandingImage(String landingImage) {
        this.landingImage = landingImage;
    }

    /**
     * Returns 0.0 until set, the default for a double field.
     */
    public double getSubLandingButtonAlpha() {
        return subLandingButtonAlpha;
    }

    public void setSubLandingButtonAlpha(double subLandingButtonAlpha) {
        this.subLandingButtonAlpha = subLandingButtonAlpha;
    }

    public String getSubLandingButtonColor() {
        return subLandingButtonColor;
    }

    public void setSubLandingButtonColor(String subLandingButtonColor) {
        this.subLandingButtonColor = subLandingButtonColor;
    }

    /**
     * Same 0.0 default as the sub-landing alpha.
     */
    public double getPrimaryLandingButtonAlpha() {
        return primaryLandingButtonAlpha;
    }

    /**
     * No range check is applied, so any double, including a negative one, is kept as given.
     */
    public void setPrimaryLandingButtonAlpha(double primaryLandingButtonAlpha) {
        this.primaryLandingButtonAlpha = primaryLandingButtonAlpha;
    }

    public String getPrimaryLandingButtonColor() {
        return primaryLandingButtonColor;
    }

    public void setPrimaryLandingButtonColor(String primaryLandingButtonColor) {
        this.primaryLandingButtonColor = primaryLandingButtonColor;
    }

    public String getSubLandingButtonDivider() {
        return subLandingButtonDivider;
    }

    public void setSubLandingButtonDivider(String subLandingButtonDivider) {
        this.subLandingButtonDivider = subLandingButtonDivider;
    }

    public String getPrimaryLandingButtonDivider() {
        return primaryLandingButtonDivider;
    }

    public void setPrimaryLandingButtonDivider(String primaryLandingButtonDivider) {
        this.primaryLandingButtonDivider = primaryLandingButtonDivider;
    }

    /**
     * Returns null unless set here; WEBVIEW_BACKGROUND_COLOR is not matched by updateBranding.
     */
    public String getWebViewBackgroundColor() {
        return webViewBackgroundColor;
    }

    public void setWebViewBackgroundColor(String webViewBackgroundColor) {
        this.webViewBackgroundColor = webViewBackgroundColor;
    }

    public String getFooterBackgroundColor() {
        return footerBackgroundColor;
    }

    public void setFooterBackgroundColor(String footerBackgroundColor) {
        this.footerBackgroundColor = footerBackgroundColor;
    }

    /**
     * Also written by updateBranding for the "camera_flash_button_enabled_color" key.
     */
    public String getMisnapFlashButtonEnabledColor() {
        return misnapFlashButtonEnabledColor;
    }

    public void setMisnapFlashButtonEnabledColor(String misnapFlashButtonEnabledColor) {
        this.misnapFlashButtonEnabledColor = misnapFlashButtonEnabledColor;
    }

    public String getMisnapFlashButtonDisabledColor() {
        return misnapFlashButtonDisabledColor;
    }

    public void setMisnapFlashButtonDisabledColor(String misnapFlashButtonDisabledColor) {
        this.misnapFlashButtonDisabledColor = misnapFlashButtonDisabledColor;
    }

    public String getMisnapFlashTextEnabledColor() {
        return misnapFlashTextEnabledColor;
    }

    public void setMisnapFlashTextEnabledColor(String misnapFlashTextEnabledColor) {
        this.misnapFlashTextEnabledColor = misnapFlashTextEnabledColor;
    }

    public String getMisnapFlashTextDisabledColor() {
        return misnapFlashTextDisabledColor;
    }

    public void setMisnapFlashTextDisabledColor(String misnapFlashTextDisabledColor) {
        this.misnapFlashTextDisabledColor = misnapFlashTextDisabledColor;
    }

    public String getMisnapCancelButtonColor() {
        return misnapCancelButtonColor;
    }

    public void setMisnapCancelButtonColor(String misnapCancelButtonColor) {
        this.misnapCancelButtonColor = misnapCancelButtonColor;
    }

    public String getMisnapCancelTextColor() {
        return misnapCancelTextColor;
    }

    public void setMisnapCancelTextColor(String misnapCancelTextColor) {
        this.misnapCancelTextColor = misnapCancelTextColor;
    }

    public String getMisnapNavTextColor() {
        return misnapNavTextColor;
    }

    public void setMisnapNavTextColor(String misnapNavTextColor) {
        this.misnapNavTextColor = misnapNavTextColor;
    }

    public String getMisnapHintTextColor() {
        return misnapHintTextColor;
    }

    public void setMisnapHintTextColor(String misnapHintTextColor) {
        this.misnapHintTextColor = misnapHintTextColor;
    }

    public String getMisnapTutorialInstructionTextColor() {
        return misnapTutorialInstructionTextColor;
    }

    public void setMisnapTutorialInstructionTextColor(String misnapTutorialInstructionTextColor) {
        this.misnapTutorialInstructionTextColor = misnapTutorialInstructionTextColor;
    }

    public String getMisnapTutorialButtonTextColor() {
        return misnapTutorialButtonTextColor;
    }

    public void setMisnapTutorialButtonTextColor(String misnapTutorialButtonTextColor) {
        this.misnapTutorialButtonTextColor = misnapTutorialButtonTextColor;
    }

    public String getMisnapTutorialButtonBackgroundColor() {
        return misnapTutorialButtonBackgroundColor;
    }

    public void setMisnapTutorialButtonBackgroundColor(String misnapTutorialButtonBackgroundColor) {
        this.misnapTutorialButtonBackgroundColor = misnapTutorialButtonBackgroundColor;
    }

    public String getMisnapTutorialBackgroundColor() {
        return misnapTutorialBackgroundColor;
    }

    public void setMisnapTutorialBackgroundColor(String misnapTutorialBackgroundColor) {
        this.misnapTutorialBackgroundColor = misnapTutorialBackgroundColor;
    }

    /**
     * Filled from the MISNAP_DETECTED_CHECK_OUTLINE key, whose string is
     * "camera_detected_check_outline", or by the setter below.
     */
    public String getMisnapDetectedCheckOutline() {
        return misnapDetectedCheckOutline;
    }

    public void setMisnapDetectedCheckOutline(String misnapDetectedCheckOutline) {
        this.misnapDetectedCheckOutline = misnapDetectedCheckOutline;
    }

    /**
     * Returns null unless setSuccessDialogCloseImage was called; like the other success and
     * failure images, this field has no path through updateBranding.
     */
    public String getSuccessDialogCloseImage() {
        return successDialogCloseImage;
    }

    /**
     * Replaces any earlier value; passing null makes the getter return null again, since this
     * field has no fallback.
     */
    public void setSuccessDialogCloseImage(String successDialogCloseImage) {
        this.successDialogCloseImage = successDialogCloseImage;
    }
}
