/*
 * Reads the SDK's settings from the raw ingo_config properties resource into this mutable holder,
 * and pushes branding values into the shared IngoBranding singleton. load must run before the
 * getters return configured values: until then strings are null, booleans are false
 * (cardViewEnabled starts true) and doubles are 0. A non-empty partnerId argument replaces the
 * file's partner id. Empty or missing user-facing texts fall back to the app's string resources.
 * The overrides map passed to load is only kept for getOverrideString lookups and does not change
 * any field.
 */
package com.tordaria.ingosdk.android.manager;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.PropertiesLoader;

import java.util.Enumeration;
import java.util.Map;

/**
 * Holds one loaded configuration; every value is readable through a getter and many can be
 * replaced afterwards through setters, which take effect without reloading.
 */
public final class IngoBuildConfigs {

	/**
	 * Shared by all instances and used only for the branding fallback messages inside load.
	 */
	private static Logger logger = new Logger(IngoBuildConfigs.class);

	// Build Config Keys
	private static final String LOGGING_LEVEL = "logging_level";
	/**
	 * The public keys can be referenced from other classes; the private ones are used only by load
	 * to read the file.
	 */
	public static final String ENVIRONMENT = "environment";
	public static final String SERVER_URL = "server_url";
	public static final String IS_SYSTEM_AVAILABLE_URL = "is_system_available_url";
	public static final String PARTNER_CONNECT_ID = "partner_connect_id";
	public static final String PARTNER_CONNECT_TOKEN = "partner_connect_token";
	private static final String IS_CONFIGURABLE = "is_configurable";
	public static final String MOCK_LATITUDE = "mock_latitude";
	public static final String MOCK_LONGITUDE = "mock_longitude";
	public static final String IS_DEMO_MODE = "is_demo_mode";
	public static final String IS_USING_MOCK_LOCATION = "is_using_mock_location";
	private static final String NETWORK_ISSUE_MESSAGE = "network_issue_message";
	private static final String NETWORK_DISABLED_MESSAGE = "network_disabled_message";
	private static final String LOCATION_ISSUE_MESSAGE = "location_issue_message";
	private static final String CARD_CRUD_ENABLED = "card_crud_enabled";
	private static final String FUNDS_TIMING_SELECTION = "funds_timing_selection";
	private static final String IS_INGO_CAMERA_REQUIRED = "is_ingo_camera_required";
	private static final String CARD_VIEW_ENABLED = "card_view_enabled";
	private static final String CARD_SELECTION_ENABLED = "card_selection_enabled";
	private static final String PROMOTION_CODE_INPUT_VISIBLE = "promotion_code_input_visible";
	private static final String REWARDS_ENABLED = "rewards_enabled";
	private static final String REFERRALS_ENABLED = "referrals_enabled";
	private static final String GENERIC_REFERRAL_MESSAGE = "generic_referral_message";
	private static final String CANCEL_QUESTIONS_ENABLED = "cancel_questions_enabled";
	private static final String CHECK_DEPOSIT_SCREEN_TITLE = "check_deposit_screen_title";
	private static final String CHECK_DEPOSIT_BUTTON_TITLE = "check_deposit_button_title";
	private static final String WELCOME_SCREEN_TITLE = "welcome_screen_title";
	private static final String SERVICE_INFO_URL = "ingo_service_info_url";
	private static final String CUSTOMER_SERVICE_ROW_ONE_DISABLED = "customer_service_row_one_disabled";
	private static final String CUSTOMER_SERVICE_ROW_ONE_HEADER = "customer_service_row_one_header";
	private static final String CUSTOMER_SERVICE_ROW_ONE_SUBHEADER = "customer_service_row_one_subheader";
	private static final String CUSTOMER_SERVICE_ROW_ONE_LINK = "customer_service_row_one_link";
	private static final String CUSTOMER_SERVICE_ROW_TWO_DISABLED = "customer_service_row_two_disabled";
	private static final String CUSTOMER_SERVICE_ROW_TWO_HEADER = "customer_service_row_two_header";
	private static final String CUSTOMER_SERVICE_ROW_TWO_SUBHEADER = "customer_service_row_two_subheader";
	private static final String CUSTOMER_SERVICE_ROW_TWO_LINK = "customer_service_row_two_link";
	private static final String SUPPRESS_ABOUT_POPUP_ON_FIRST_USE = "suppress_about_popup_on_first_use";
	private static final String CUSTOMER_SERVICE_ROW_ONE_LINK_TEXT = "customer_service_row_one_link_text";
	private static final String CUSTOMER_SERVICE_ROW_TWO_LINK_TEXT = "customer_service_row_two_link_text";
	private static final String CUSTOMER_SERVICE_ROW_ONE_LINK_TYPE = "customer_service_row_one_link_type";
	private static final String CUSTOMER_SERVICE_ROW_TWO_LINK_TYPE = "customer_service_row_two_link_type";
	private static final String INGO_PERMISSION_EXPLANATION_TITLE = "ingo_permission_explanation_title";
	private static final String INGO_DIALOG_TITLE_PERMISSION_DENIED_LOCATION = "ingo_dialog_title_permission_denied_location";
	private static final String INGO_DIALOG_TITLE_PERMISSION_DENIED_CAMERA = "ingo_dialog_title_permission_denied_camera";
	private static final String INGO_DIALOG_MESSAGE_PERMISSION_DENIED_LOCATION = "ingo_dialog_message_permission_denied_location";
	private static final String INGO_DIALOG_MESSAGE_PERMISSION_DENIED_CAMERA = "ingo_dialog_message_permission_denied_camera";
	private static final String INGO_PERMISSION_EXPLANATION_LOCATION = "ingo_permission_explanation_location";
	private static final String INGO_PERMISSION_EXPLANATION_CAMERA = "ingo_permission_explanation_camera";

	// spyke Defaults
	private static final String SPYKE_MOBILE_SERVICES_URL = "/spykemobileservice2.svc/json";

	/**
	 * Raw values straight from ingo_config unless a comment in load says a default or a trim is
	 * applied.
	 */
	private String loggingLevel;
	private String environment;
	private String serverURL;
	private String isSystemAvailableURL;
	/**
	 * The ID may come from the load argument rather than the file; the token always comes from the
	 * file or its setter.
	 */
	private String partnerConnectID, partnerConnectToken;
	private boolean isConfigurable, isDemoMode, isUsingMockLocation;
	/**
	 * Read as doubles, so a missing or unparsable entry ends up as whatever readDoubleValue
	 * returns for it.
	 */
	private double mockLatitude, mockLongitude;
	private String networkIssueMessage, networkDisabledMessage, locationIssueMessage;
	/**
	 * Stored as a double although setFundsTimingSelection takes an int, so values set in code are
	 * always whole numbers.
	 */
	private double fundsTimingSelection;
	private boolean cardCrudEnabled;
	private boolean isIngoCameraRequired;
	/**
	 * This true default holds only until load runs, because load overwrites it with the file's
	 * boolean.
	 */
	private boolean cardViewEnabled = true;
	private boolean cardSelectionEnabled;
	private boolean promotionCodeInputVisible;
	private boolean rewardsEnabled;
	private boolean referralsEnabled;
	private boolean cancelQuestionsEnabled;
	private String genericReferralMessage;
	private String checkDepositScreenTitle;
	private String checkDepositButtonTitle;
	private String welcomeScreenTitle;
	private boolean customerServiceRowOneDisabled;
	private String customerServiceRowOneHeader;
	private String customerServiceRowOneSubheader;
	private String customerServiceRowOneLink;
	private boolean customerServiceRowTwoDisabled;
	private String customerServiceRowTwoHeader;
	private String customerServiceRowTwoSubheader;
	private String customerServiceRowTwoLink;
	private String serviceInfoUrl;
	/**
	 * Loaded from the suppress_about_popup_on_first_use key and exposed only through
	 * isAboutPopupSuppressed, with no setter.
	 */
	private boolean suppressAboutPopup;
	private String customerServiceRowOneLinkText;
	private String customerServiceRowTwoLinkText;
	private String customerServiceRowOneLinkType;
	private String customerServiceRowTwoLinkType;
	private String permissionExplanationTitle;
	private String dialogTitlePermissionDeniedLocation;
	private String dialogTitlePermissionDeniedCamera;
	private String dialogMessagePermissionDeniedLocation;
	private String dialogMessagePermissionDeniedCamera;
	private String permissionExplanationLocation;
	private String permissionExplanationCamera;

	/**
	 * The map reference from the last load call; only getOverrideString reads it, so replacing the
	 * map's contents from outside changes later lookups.
	 */
	private Map<String, String> overrides;

	/**
	 * Returns at once on a null context and leaves every field unchanged, so the holder then keeps
	 * its prior values. Each call re-reads the file and overwrites the fields and the branding
	 * singleton, discarding values set through setters.
	 */
	public void load(Context context, String partnerId, Map<String, String> overrides) {
		if (context == null) {
			return;
		}
		// Every non-branding setting comes from this one resource; the branding section below may
		// reuse this same loader as a fallback.
		PropertiesLoader properties = PropertiesLoader.loadConfigurationProperties(context, R.raw.ingo_config);
		
		// Stored before any reading so lookups work even if a later read in this method throws.
		this.overrides = overrides;
		this.loggingLevel = properties.readStringValue(LOGGING_LEVEL);
		this.environment = properties.readStringValue(ENVIRONMENT);
		this.serverURL = properties.readStringValue(SERVER_URL);
		this.isSystemAvailableURL = properties.readStringValue(IS_SYSTEM_AVAILABLE_URL);
		// A non-empty argument wins: partnerId "abc" gives "abc", while null or "" falls through
		// to the file's partner_connect_id.
		this.partnerConnectID = partnerId != null && !TextUtils.isEmpty(partnerId) ? partnerId : properties.readStringValue(PARTNER_CONNECT_ID);
		this.partnerConnectToken = properties.readStringValue(PARTNER_CONNECT_TOKEN);
		this.isConfigurable = properties.readBooleanValue(IS_CONFIGURABLE);
		this.mockLatitude = properties.readDoubleValue(MOCK_LATITUDE);
		this.mockLongitude = properties.readDoubleValue(MOCK_LONGITUDE);
		this.isDemoMode = properties.readBooleanValue(IS_DEMO_MODE);
		this.isUsingMockLocation = properties.readBooleanValue(IS_USING_MOCK_LOCATION);
		this.cardCrudEnabled = properties.readBooleanValue(CARD_CRUD_ENABLED);
		this.fundsTimingSelection = properties.readDoubleValue(FUNDS_TIMING_SELECTION);
		this.networkIssueMessage = properties.readStringValue(NETWORK_ISSUE_MESSAGE);
		this.networkDisabledMessage = properties.readStringValue(NETWORK_DISABLED_MESSAGE);
		this.locationIssueMessage = properties.readStringValue(LOCATION_ISSUE_MESSAGE);
		this.isIngoCameraRequired = properties.readBooleanValue(IS_INGO_CAMERA_REQUIRED);
		this.cardViewEnabled = properties.readBooleanValue(CARD_VIEW_ENABLED);
		this.cardSelectionEnabled = properties.readBooleanValue(CARD_SELECTION_ENABLED);
		this.cancelQuestionsEnabled = properties.readBooleanValue(CANCEL_QUESTIONS_ENABLED);
		this.checkDepositButtonTitle = properties.readStringValue(CHECK_DEPOSIT_BUTTON_TITLE);
		this.checkDepositScreenTitle = properties.readStringValue(CHECK_DEPOSIT_SCREEN_TITLE);
		this.welcomeScreenTitle = properties.readStringValue(WELCOME_SCREEN_TITLE);
		this.serviceInfoUrl = properties.readStringValue(SERVICE_INFO_URL);
		this.customerServiceRowOneDisabled = properties.readBooleanValue(CUSTOMER_SERVICE_ROW_ONE_DISABLED);
		this.customerServiceRowOneHeader = properties.readStringValue(CUSTOMER_SERVICE_ROW_ONE_HEADER);
		this.customerServiceRowOneSubheader = properties.readStringValue(CUSTOMER_SERVICE_ROW_ONE_SUBHEADER);
		this.customerServiceRowOneLink = properties.readStringValue(CUSTOMER_SERVICE_ROW_ONE_LINK);
		this.customerServiceRowTwoDisabled = properties.readBooleanValue(CUSTOMER_SERVICE_ROW_TWO_DISABLED);
		this.customerServiceRowTwoHeader = properties.readStringValue(CUSTOMER_SERVICE_ROW_TWO_HEADER);
		this.customerServiceRowTwoSubheader = properties.readStringValue(CUSTOMER_SERVICE_ROW_TWO_SUBHEADER);
		this.customerServiceRowTwoLink = properties.readStringValue(CUSTOMER_SERVICE_ROW_TWO_LINK);
		this.suppressAboutPopup = properties.readBooleanValue(SUPPRESS_ABOUT_POPUP_ON_FIRST_USE);
		this.customerServiceRowOneLinkText = properties.readStringValue(CUSTOMER_SERVICE_ROW_ONE_LINK_TEXT);
		this.customerServiceRowTwoLinkText = properties.readStringValue(CUSTOMER_SERVICE_ROW_TWO_LINK_TEXT);
		// toLowerCase is applied straight to the read value, so both link-type keys need a value;
		// if readStringValue returns null for either, this line throws and load stops. Lowercasing
		// means "URL" and "url" read the same later.
		this.customerServiceRowOneLinkType = properties.readStringValue(CUSTOMER_SERVICE_ROW_ONE_LINK_TYPE).toLowerCase();
		this.customerServiceRowTwoLinkType = properties.readStringValue(CUSTOMER_SERVICE_ROW_TWO_LINK_TYPE).toLowerCase();
		this.permissionExplanationTitle = properties.readStringValue(INGO_PERMISSION_EXPLANATION_TITLE);
		this.dialogTitlePermissionDeniedLocation = properties.readStringValue(INGO_DIALOG_TITLE_PERMISSION_DENIED_LOCATION);
		this.dialogTitlePermissionDeniedCamera = properties.readStringValue(INGO_DIALOG_TITLE_PERMISSION_DENIED_CAMERA);
		this.dialogMessagePermissionDeniedLocation = properties.readStringValue(INGO_DIALOG_MESSAGE_PERMISSION_DENIED_LOCATION);
		this.dialogMessagePermissionDeniedCamera = properties.readStringValue(INGO_DIALOG_MESSAGE_PERMISSION_DENIED_CAMERA);
		this.permissionExplanationLocation = properties.readStringValue(INGO_PERMISSION_EXPLANATION_LOCATION);
		this.permissionExplanationCamera = properties.readStringValue(INGO_PERMISSION_EXPLANATION_CAMERA);
		// Defaults to visible; only an exact "false", in any letter case, hides the input. For
		// example "FALSE" gives false, while "no", "0" or a missing key all leave it true.
		this.promotionCodeInputVisible = true;
		if ("false".equalsIgnoreCase(properties.readStringValue(PROMOTION_CODE_INPUT_VISIBLE))) {
			this.promotionCodeInputVisible = false;
		}

		// Null or empty permission texts are replaced by the SDK's own string resources, so their
		// getters return a non-null text after load even when the file omits them.
		if (permissionExplanationTitle == null || TextUtils.isEmpty(permissionExplanationTitle)) {
			permissionExplanationTitle = context.getString(R.string.ingo_permission_explanation_title);
		}
		if (dialogTitlePermissionDeniedLocation == null || TextUtils.isEmpty(dialogTitlePermissionDeniedLocation)) {
			dialogTitlePermissionDeniedLocation = context.getString(R.string.ingo_dialog_title_permission_denied_location);
		}
		if (dialogTitlePermissionDeniedCamera == null || TextUtils.isEmpty(dialogTitlePermissionDeniedCamera)) {
			dialogTitlePermissionDeniedCamera = context.getString(R.string.ingo_dialog_title_permission_denied_camera);
		}
		if (dialogMessagePermissionDeniedLocation == null || TextUtils.isEmpty(dialogMessagePermissionDeniedLocation)) {
			// The resource names here differ from the config key names, so adding a new text means
			// matching both the key constant and the resource id by hand.
			dialogMessagePermissionDeniedLocation = context.getString(R.string.ingo_dialog_message_location_permission_denied);
		}
		if (dialogMessagePermissionDeniedCamera == null || TextUtils.isEmpty(dialogMessagePermissionDeniedCamera)) {
			dialogMessagePermissionDeniedCamera = context.getString(R.string.ingo_dialog_message_camera_denied);
		}
		if (permissionExplanationLocation == null || TextUtils.isEmpty(permissionExplanationLocation)) {
			permissionExplanationLocation = context.getString(R.string.ingo_permission_explanation_location);
		}
		if (permissionExplanationCamera == null || TextUtils.isEmpty(permissionExplanationCamera)) {
			permissionExplanationCamera = context.getString(R.string.ingo_permission_explanation_camera);
		}
		
		// Titles are trimmed only when present, so "  Deposit  " becomes "Deposit", an all-space
		// value becomes "" and null stays null. No resource default is applied to these three.
		if (checkDepositButtonTitle != null) {
			checkDepositButtonTitle = checkDepositButtonTitle.trim();
		}
		if (checkDepositScreenTitle != null) {
			checkDepositScreenTitle = checkDepositScreenTitle.trim();
		}
		if (welcomeScreenTitle != null) {
			welcomeScreenTitle = welcomeScreenTitle.trim();
		}

		// default values
		if (this.networkIssueMessage == null || TextUtils.isEmpty(networkIssueMessage)) {
			// The three network and location messages get string-resource defaults the same way as
			// the permission texts, so they are non-null after a successful load.
			this.networkIssueMessage = context.getString(R.string.default_dialog_network_issue_message);
		}
		if (this.networkDisabledMessage == null || TextUtils.isEmpty(networkDisabledMessage)) {
			this.networkDisabledMessage = context.getString(R.string.default_dialog_network_disabled_message);
		}
		if (this.locationIssueMessage == null || TextUtils.isEmpty(locationIssueMessage)) {
			this.locationIssueMessage = context.getString(R.string.default_dialog_location_issue_message);
		}
		
		// Read after the defaults block; the order does not matter because these reads touch no
		// earlier field.
		this.referralsEnabled = properties.readBooleanValue(REFERRALS_ENABLED);
		this.rewardsEnabled = properties.readBooleanValue(REWARDS_ENABLED);
		this.genericReferralMessage = properties.readStringValue(GENERIC_REFERRAL_MESSAGE);
		if (this.genericReferralMessage == null || TextUtils.isEmpty(genericReferralMessage)) {
			// Same empty-to-resource rule as the other messages, so the referral message is never
			// empty after load.
			this.genericReferralMessage = context.getString(R.string.generic_referral_message);
		}
		
		// branding
		
		IngoBranding ingoBranding = IngoBranding.getInstance();
		// falls back to ingo_config when no branding resource is available
		PropertiesLoader brandProperties = properties;
		
		// Context.getResources().getIdentifier returns 0 when the package has no raw
		// "ingo_branding" resource; this branch relies on loadConfigurationProperties throwing
		// Resources.NotFoundException in that case to reach the fallback.
		try {
			int resId = context.getResources().getIdentifier("ingo_branding", "raw", context.getPackageName());
			brandProperties = PropertiesLoader.loadConfigurationProperties(context, resId);
		} catch (Resources.NotFoundException rnfe) {
			logger.warn("Could not find ingo_branding_defaults xml, trying to default to ingo_config for styling");
			// Scans the property names of ingo_config, since brandProperties still points at that
			// loader when the exception is caught.
			Enumeration<?> props = brandProperties.getPropertyNames();
			boolean found = false;
			while(props.hasMoreElements()) {
				Object prop = props.nextElement();
				// content_background_color acts as the marker: if ingo_config has that key, all
				// branding is read from ingo_config, and any style keys it lacks are read from it
				// anyway.
				if (prop instanceof String && "content_background_color".equals(prop)) {
					logger.debug("Found style attrs in ingo_config.xml, using what is available");
					found = true;
					break;
				}
			}
			if (!found) {
				logger.debug("Could not find style attrs in ingo_config.xml, using SDK defaults");
				// Neither a branding resource nor the marker key exists, so the SDK's bundled
				// defaults supply every branding value.
				brandProperties = PropertiesLoader.loadConfigurationProperties(context, R.raw.ingo_branding_defaults);
			}
		}
		
		// sdk_mode must hold an integer string; Integer.parseInt throws NumberFormatException on
		// null or on text such as "1.0", and the rest of the branding is then not applied.
		ingoBranding.setSdkMode(Integer.parseInt(brandProperties.readStringValue("sdk_mode")));
		// Each setter below copies one value into the IngoBranding singleton, so later loads
		// overwrite the branding for every user of that instance.
		ingoBranding.setPartnerLogo(brandProperties.readStringValue("partner_logo"));
		ingoBranding.setNavigationBackgroundColor(brandProperties.readStringValue("navigation_background_color"));
		ingoBranding.setNavigationTitleColor(brandProperties.readStringValue("navigation_title_color"));
		ingoBranding.setNavigationBackgroundDrawableName(brandProperties.readStringValue("navigation_background_drawable"));
		ingoBranding.setContentBackgroundColor(brandProperties.readStringValue("content_background_color"));
		ingoBranding.setContentBackgroundImage(brandProperties.readStringValue("content_background_image"));
		ingoBranding.setContentTextColor(brandProperties.readStringValue("content_text_color"));
		ingoBranding.setHeaderColor(brandProperties.readStringValue("header"));
		ingoBranding.setSubHeaderColor(brandProperties.readStringValue("sub_header"));
		ingoBranding.setAlertHeaderColor(brandProperties.readStringValue("alert_header"));
		ingoBranding.setAlertTextColor(brandProperties.readStringValue("alert_text"));
		ingoBranding.setAlertButtonColor(brandProperties.readStringValue("alert_button"));
		ingoBranding.setPositiveButtonColor(brandProperties.readStringValue("positive_button"));
		ingoBranding.setPositiveButtonPressedColor(brandProperties.readStringValue("positive_button_pressed"));
		ingoBranding.setPositiveButtonTextColor(brandProperties.readStringValue("positive_button_text"));
		ingoBranding.setNegativeButtonColor(brandProperties.readStringValue("negative_button"));
		ingoBranding.setNegativeButtonPressedColor(brandProperties.readStringValue("negative_button_pressed"));
		ingoBranding.setNegativeButtonTextColor(brandProperties.readStringValue("negative_button_text"));
		ingoBranding.setListSectionTextColor(brandProperties.readStringValue("list_section_text"));
		ingoBranding.setListItemHeaderColor(brandProperties.readStringValue("list_item_header"));
		ingoBranding.setFooterTextColor(brandProperties.readStringValue("footer_text"));
		ingoBranding.setLandingImage(brandProperties.readStringValue("landing_image"));
		ingoBranding.setPrimaryLandingButtonDivider(brandProperties.readStringValue("primary_landing_button_divider"));
		// The two alpha values are read as doubles while the other landing-button values stay
		// strings.
		ingoBranding.setPrimaryLandingButtonAlpha(brandProperties.readDoubleValue("primary_landing_button_alpha"));
		ingoBranding.setPrimaryLandingButtonColor(brandProperties.readStringValue("primary_landing_button_color"));
		ingoBranding.setSubLandingButtonDivider(brandProperties.readStringValue("sub_landing_button_divider"));
		ingoBranding.setSubLandingButtonAlpha(brandProperties.readDoubleValue("sub_landing_button_alpha"));
		ingoBranding.setSubLandingButtonColor(brandProperties.readStringValue("sub_landing_button_color"));
		ingoBranding.setWebViewBackgroundColor(brandProperties.readStringValue("webview_background_color"));
		ingoBranding.setFooterBackgroundColor(brandProperties.readStringValue("footer_background_color"));
		// The camera screen colors come from camera_* keys even though the setters carry the
		// Misnap prefix, so config files must use the camera_ names.
		ingoBranding.setMisnapFlashButtonEnabledColor(brandProperties.readStringValue("camera_flash_button_enabled_color"));
		ingoBranding.setMisnapFlashButtonDisabledColor(brandProperties.readStringValue("camera_flash_button_disabled_color"));
		ingoBranding.setMisnapFlashTextEnabledColor(brandProperties.readStringValue("camera_flash_text_enabled_color"));
		ingoBranding.setMisnapFlashTextDisabledColor(brandProperties.readStringValue("camera_flash_text_disabled_color"));
		ingoBranding.setMisnapCancelButtonColor(brandProperties.readStringValue("camera_cancel_button_color"));
		ingoBranding.setMisnapCancelTextColor(brandProperties.readStringValue("camera_cancel_text_color"));
		ingoBranding.setMisnapNavTextColor(brandProperties.readStringValue("camera_nav_text_color"));
		ingoBranding.setMisnapHintTextColor(brandProperties.readStringValue("camera_hint_text_color"));
		ingoBranding.setMisnapTutorialInstructionTextColor(brandProperties.readStringValue("camera_tutorial_instruction_text_color"));
		ingoBranding.setMisnapTutorialButtonTextColor(brandProperties.readStringValue("camera_tutorial_button_text_color"));
		ingoBranding.setMisnapTutorialButtonBackgroundColor(brandProperties.readStringValue("camera_tutorial_button_background_color"));
		ingoBranding.setMisnapTutorialBackgroundColor(brandProperties.readStringValue("camera_tutorial_background_color"));
		ingoBranding.setMisnapDetectedCheckOutline(brandProperties.readStringValue("camera_detected_check_outline"));
		ingoBranding.setNavigationHomeAsUpIndicatorColor(brandProperties.readStringValue("navigation_home_as_up_indicator_color"));
		ingoBranding.setSuccessDialogHeaderImage(brandProperties.readStringValue("success_dialog_header_image"));
		ingoBranding.setSuccessSelectedIndicatorImage(brandProperties.readStringValue("success_selected_indicator_image"));
		ingoBranding.setSuccessDialogCloseImage(brandProperties.readStringValue("success_dialog_close_image"));
		ingoBranding.setTransactionHistorySuccessImage(brandProperties.readStringValue("transaction_history_success_image"));
		ingoBranding.setTransactionHistoryPendingImage(brandProperties.readStringValue("transaction_history_pending_image"));
		ingoBranding.setFailureIndicatorImageSmall(brandProperties.readStringValue("failure_indicator_image_small"));
		ingoBranding.setFailureIndicatorImageLarge(brandProperties.readStringValue("failure_indicator_image_large"));
	}
	
	/**
	 * Gives null both when load never received a map and when the key is absent. Since it returns
	 * the mapped value, a key mapped to null also gives null, so callers cannot tell these cases
	 * apart.
	 */
	public String getOverrideString(String key) {
		if (overrides == null) {
			return null;
		}
		if (!overrides.containsKey(key)) {
			return null;
		}
		return overrides.get(key);
	}

	@Override
	public String toString() {

		// Covers only the connection, demo and mock-location settings; the token, UI texts and
		// feature flags do not appear in the output.
		return "BuildConfigs{" + "loggingLevel='" + loggingLevel + '\''
				+ ", environment='" + environment + '\'' + ", serverURL='"
				+ serverURL + '\'' + ", isSystemAvailableURL='"
				+ isSystemAvailableURL + '\'' + ", partnerConnectID='"
				+ partnerConnectID + '\'' + ", isConfigurable="
				+ isConfigurable + ", mockLatitude=" + mockLatitude
				+ ", mockLongitude=" + mockLongitude + ", isDemoMode="
				+ isDemoMode + ", isUsingMockLocation=" + isUsingMockLocation
				+ '}';
	}

	/**
	 * The permission text getters return the config value or the resource default chosen in load;
	 * a setter can still put null or an empty string back.
	 */
	public String getDialogMessagePermissionDeniedCamera() {
		return dialogMessagePermissionDeniedCamera;
	}

	public void setDialogMessagePermissionDeniedCamera(String dialogMessagePermissionDeniedCamera) {
		this.dialogMessagePermissionDeniedCamera = dialogMessagePermissionDeniedCamera;
	}

	public String getPermissionExplanationCamera() {
		return permissionExplanationCamera;
	}

	public void setPermissionExplanationCamera(String permissionExplanationCamera) {
		this.permissionExplanationCamera = permissionExplanationCamera;
	}

	public String getDialogMessagePermissionDeniedLocation() {
		return dialogMessagePermissionDeniedLocation;
	}

	public void setDialogMessagePermissionDeniedLocation(String dialogMessagePermissionDeniedLocation) {
		this.dialogMessagePermissionDeniedLocation = dialogMessagePermissionDeniedLocation;
	}

	public String getDialogTitlePermissionDeniedCamera() {
		return dialogTitlePermissionDeniedCamera;
	}

	public void setDialogTitlePermissionDeniedCamera(String dialogTitlePermissionDeniedCamera) {
		this.dialogTitlePermissionDeniedCamera = dialogTitlePermissionDeniedCamera;
	}

	public String getPermissionExplanationTitle() {
		return permissionExplanationTitle;
	}

	public void setPermissionExplanationTitle(String permissionExplanationTitle) {
		this.permissionExplanationTitle = permissionExplanationTitle;
	}

	public String getDialogTitlePermissionDeniedLocation() {
		return dialogTitlePermissionDeniedLocation;
	}

	public void setDialogTitlePermissionDeniedLocation(String dialogTitlePermissionDeniedLocation) {
		this.dialogTitlePermissionDeniedLocation = dialogTitlePermissionDeniedLocation;
	}

	public String getPermissionExplanationLocation() {
		return permissionExplanationLocation;
	}

	public void setPermissionExplanationLocation(String permissionExplanationLocation) {
		this.permissionExplanationLocation = permissionExplanationLocation;
	}

	public String getWebApiURL() {
		String restURL = serverURL;
		restURL = restURL.toLowerCase();
		restURL = restURL.replace(SPYKE_MOBILE_SERVICES_URL, "");
		return restURL;
	}

	/**
	 * Plain boolean from card_crud_enabled; there is no setter, so only a reload changes it.
	 */
	public boolean isCardCrudEnabled() {
		return cardCrudEnabled;
	}

	public String getLoggingLevel() {
		return loggingLevel;
	}

	/**
	 * Changes only this holder's stored value; load itself does not apply the level to the logger.
	 */
	public void setLoggingLevel(String loggingLevel) {
		this.loggingLevel = loggingLevel;
	}

	public String getEnvironment() {
		return environment;
	}

	/**
	 * Returns the URL exactly as configured, unlike getWebApiURL and getRestURL, which derive
	 * lowercased forms from it.
	 */
	public String getServerURL() {
		return serverURL;
	}

	public String getRestURL() {
		String restURL = serverURL;
		restURL = restURL.toLowerCase();
		restURL = restURL.replace(SPYKE_MOBILE_SERVICES_URL, "");
		restURL += "MobileServices.svc/";
		return restURL;
	}

	/**
	 * Read from the ingo_service_info_url key; no default or trim is applied, so it can be null.
	 */
	public String getServiceInfoUrl() {
		return serviceInfoUrl;
	}


	/**
	 * Affects getServerURL, getWebApiURL and getRestURL at once, since both derived URLs are
	 * computed on every call.
	 */
	public void setServerURL(String serverURL) {
		this.serverURL = serverURL;
	}

	public String getIsSystemAvailableURL() {
		return isSystemAvailableURL;
	}

	public void setIsSystemAvailableURL(String isSystemAvailableURL) {
		this.isSystemAvailableURL = isSystemAvailableURL;
	}

	public String getPartnerConnectID() {
		return partnerConnectID;
	}

	/**
	 * Replaces the value load chose, whether it came from the partnerId argument or from the file.
	 */
	public void setPartnerConnectID(String partnerConnectID) {
		this.partnerConnectID = partnerConnectID;
	}

	public String getPartnerConnectToken() {
		return partnerConnectToken;
	}

	public void setPartnerConnectToken(String partnerConnectToken) {
		this.partnerConnectToken = partnerConnectToken;
	}

	/**
	 * The configurable, demo-mode and mock-location flags come straight from readBooleanValue, so
	 * their values for a missing key depend on that loader.
	 */
	public boolean isConfigurable() {
		return isConfigurable;
	}

	public void setConfigurable(boolean configurable) {
		isConfigurable = configurable;
	}

	public boolean isDemoMode() {
		return isDemoMode;
	}

	public void setDemoMode(boolean demoMode) {
		isDemoMode = demoMode;
	}

	public boolean isUsingMockLocation() {
		return isUsingMockLocation;
	}

	public void setUsingMockLocation(boolean usingMockLocation) {
		isUsingMockLocation = usingMockLocation;
	}

	/**
	 * Meaningful together with isUsingMockLocation; a missing key leaves whatever readDoubleValue
	 * gives, such as 0.
	 */
	public double getMockLatitude() {
		return mockLatitude;
	}

	public void setMockLatitude(double mockLatitude) {
		this.mockLatitude = mockLatitude;
	}

	public double getMockLongitude() {
		return mockLongitude;
	}

	public void setMockLongitude(double mockLongitude) {
		this.mockLongitude = mockLongitude;
	}

	/**
	 * Returns the double read by load, or a whole-number value stored through
	 * setFundsTimingSelection.
	 */
	public double getFundsTimingSelection() {
		return fundsTimingSelection;
	}
	
	/**
	 * The int is widened to double, so a selection of 2 is stored and read back as 2.0.
	 */
	public void setFundsTimingSelection(int selection) {
		this.fundsTimingSelection = selection;
	}

	/**
	 * Non-null after a successful load because of the resource default, unless this setter later
	 * stores null.
	 */
	public String getNetworkIssueMessage() {
		return networkIssueMessage;
	}

	public void setNetworkIssueMessage(String networkIssueMessage) {
		this.networkIssueMessage = networkIssueMessage;
	}

	public String getNetworkDisabledMessage() {
		return networkDisabledMessage;
	}
	
	public void setNetworkDisabledMessage(String networkDisabledMessage) {
		this.networkDisabledMessage = networkDisabledMessage;
	}

	public String getLocationIssueMessage() {
		return locationIssueMessage;
	}
	
	public void setLocationIssueMessage(String locationIssueMessage) {
		this.locationIssueMessage = locationIssueMessage;
	}

	/**
	 * Returns true whatever the is_ingo_camera_required key or setIsIngoCameraRequired stored; the
	 * field itself is never read.
	 */
	public boolean isIngoCameraRequired() {
		return true;
	}

	public void setIsIngoCameraRequired(boolean isIngoCameraRequired) {
		this.isIngoCameraRequired = isIngoCameraRequired;
	}

	/**
	 * Starts true, but after load it holds only the file's card_view_enabled value.
	 */
	public boolean isCardViewEnabled() {
		return cardViewEnabled;
	}

	public void setCardViewEnabled(boolean cardViewEnabled) {
		this.cardViewEnabled = cardViewEnabled;
	}

	/**
	 * Read from card_selection_enabled and independent of the card view flag; callers combine them
	 * as needed.
	 */
	public boolean isCardSelectionEnabled() {
		return cardSelectionEnabled;
	}

	public void setCardSelectionEnabled(boolean cardSelectionEnabled) {
		this.cardSelectionEnabled = cardSelectionEnabled;
	}

	public boolean isRewardsEnabled() {
		return rewardsEnabled;
	}

	public void setRewardsEnabled(boolean rewardsEnabled) {
		this.rewardsEnabled = rewardsEnabled;
	}

	/**
	 * The referral and reward flags come straight from the file with no default beyond what
	 * readBooleanValue returns.
	 */
	public boolean isReferralsEnabled() {
		return referralsEnabled;
	}

	public void setReferralsEnabled(boolean referralsEnabled) {
		this.referralsEnabled = referralsEnabled;
	}

	/**
	 * Falls back to the SDK's generic_referral_message resource when the file value is null or
	 * empty.
	 */
	public String getGenericReferralMessage() {
		return genericReferralMessage;
	}

	public void setGenericReferralMessage(String genericReferralMessage) {
		this.genericReferralMessage = genericReferralMessage;
	}

	public boolean isCancelQuestionsEnabled() {
		return cancelQuestionsEnabled;
	}
	
	public void setCancelQuestionsEnabled(boolean cancelQuestionsEnabled) {
		this.cancelQuestionsEnabled = cancelQuestionsEnabled;
	}

	/**
	 * Holds the trimmed config value, so it may be an empty string or null; no resource default
	 * exists for it.
	 */
	public String getCheckDepositScreenTitle() {
		return checkDepositScreenTitle;
	}
	
	public void setCheckDepositScreenTitle(String checkDepositScreenTitle) {
		this.checkDepositScreenTitle = checkDepositScreenTitle;
	}

	public String getCheckDepositButtonTitle() {
		return checkDepositButtonTitle;
	}
	
	public void setCheckDepositButtonTitle(String checkDepositButtonTitle) {
		this.checkDepositButtonTitle = checkDepositButtonTitle;
	}

	public String getWelcomeScreenTitle() {
		return welcomeScreenTitle;
	}
	
	public void setWelcomeScreenTitle(String welcomeScreenTitle) {
		this.welcomeScreenTitle = welcomeScreenTitle;
	}

	/**
	 * The two customer-service rows are loaded the same way and have getters only, with no
	 * setters.
	 */
	public boolean isCustomerServiceRowOneDisabled() {
		return customerServiceRowOneDisabled;
	}

	public String getCustomerServiceRowOneHeader() {
		return customerServiceRowOneHeader;
	}

	public String getCustomerServiceRowOneSubheader() {
		return customerServiceRowOneSubheader;
	}

	public String getCustomerServiceRowOneLink() {
		return customerServiceRowOneLink;
	}
	
	public String getCustomerServiceRowOneLinkText() {
		return customerServiceRowOneLinkText;
	}

	public boolean isCustomerServiceRowTwoDisabled() {
		return customerServiceRowTwoDisabled;
	}

	public String getCustomerServiceRowTwoHeader() {
		return customerServiceRowTwoHeader;
	}

	public String getCustomerServiceRowTwoSubheader() {
		return customerServiceRowTwoSubheader;
	}

	public String getCustomerServiceRowTwoLink() {
		return customerServiceRowTwoLink;
	}

	public String getCustomerServiceRowTwoLinkText() {
		return customerServiceRowTwoLinkText;
	}
	
	/**
	 * Always lowercase when set by load, since load lowercases both link types on reading.
	 */
	public String getCustomerServiceRowOneLinkType() {
		return customerServiceRowOneLinkType;
	}
	
	public String getCustomerServiceRowTwoLinkType() {
		return customerServiceRowTwoLinkType;
	}

	/**
	 * Backed by the suppress_about_popup_on_first_use key, read by load with readBooleanValue.
	 */
	public boolean isAboutPopupSuppressed() {
		return suppressAboutPopup;
	}
	
	/**
	 * True unless the file says "false" or the setter below changes it.
	 */
	public boolean isPromotionCodeInputVisible() {
		return promotionCodeInputVisible;
	}
	
	/**
	 * Overrides the value load derived, until the next load recomputes it from the file.
	 */
	public void setPromotionCodeInputVisible(boolean promotionCodeInputVisible) {
		this.promotionCodeInputVisible = promotionCodeInputVisible;
	}
}
