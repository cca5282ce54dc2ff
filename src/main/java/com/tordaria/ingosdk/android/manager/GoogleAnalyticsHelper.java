package com.tordaria.ingosdk.android.manager;

import android.app.Activity;
import android.content.Context;

/**
 * Supplied by the host app: receives the SDK's screen hits and user events.
 */
public interface GoogleAnalyticsHelper
{
	/**
	 * @param context the screen that started
	 */
	void trackActivityStart(Activity context);

	/**
	 * @param context the screen that stopped
	 */
	void trackActivityStop(Activity context);

	/**
	 * @param context the context of the event: the user switched the fee type
	 */
	void feeTypeSwitched(Context context);

	/**
	 * @param context the context of the event: the user had a bad experience
	 */
	void negativeExperience(Context context);

	/**
	 * @param context the context of the event: the user had a good experience
	 */
	void positiveExperience(Context context);

	/**
	 * @param context the context of the event: the user retook a check image
	 */
	void retakeCheckImage(Context context);

	/**
	 * @param context the context of the event: the user tried a promo code
	 */
	void attemptedPromo(Context context);

	/**
	 * @param context the context of the event: a promo code was accepted
	 */
	void promoSuccess(Context context);

	/**
	 * @param context the context of the event: a promo code was refused
	 */
	void promoFailure(Context context);

	/**
	 * @param context the context of the event: the user declined the privacy policy
	 */
	void declinedPrivacyPolicy(Context context);

	/**
	 * @param context the context of the event: the user declined the terms and conditions
	 */
	void declinedTermsAndConditions(Context context);
}
