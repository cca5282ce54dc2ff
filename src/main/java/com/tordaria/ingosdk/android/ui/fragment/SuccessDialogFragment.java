/*
 * Shows a success dialog after a check transaction that the user can't cancel. Its text comes from
 * the review status, franked flag and transaction type that newInstance stores in the fragment
 * arguments. onCreateView inflates the layout, applies optional branding images, shrinks the thumb
 * icons once after the first layout pass and starts an asynchronous request for a survey URL.
 * onViewCreated then reads the arguments back, fills the text and wires the thumbs. A thumbs-down
 * records a negative score and offers the survey if one has already arrived; a thumbs-up records a
 * positive score and may ask for a store rating. Each way out of the dialog ends in
 * closeAndInvokeCallback.
 */
package com.tordaria.ingosdk.android.ui.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.Toast;

import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.CustomApiCallAsyncTask;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.CustomerExperienceRequest;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ReviewStatusResponse;
import com.tordaria.ingosdk.android.http.json.response.StringResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoTextView;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;
import com.tordaria.ingosdk.android.util.StringUtils;

public class SuccessDialogFragment extends BooleanDialogFragment {

    private final static Logger logger = new Logger(SuccessDialogFragment.class);

    /**
     * Argument key of the review status, which a dialog the system recreated reads again.
     */
    private static final String ARG_REVIEW_STATUS = "com.tordaria.ingosdk.android.extra.reviewStatus";
    /**
     * Argument key of whether the check has been franked.
     */
    private static final String ARG_FRANKED = "com.tordaria.ingosdk.android.extra.hasBeenFranked";
    /**
     * Argument key of the transaction type.
     */
    private static final String ARG_TRANSACTION_TYPE = "com.tordaria.ingosdk.android.extra.transactionType";

    IngoTextView yourCheckAmount;
    IngoTextView pleaseWriteVoid;
    ImageView thumbsDown;
    ImageView thumbsUp;

    boolean hasBeenFranked;
    /**
     * Filled by the survey request's success callback and read by showSurvey for the URL to open.
     */
    StringResponse surveyResponse;
    ReviewStatusResponse reviewStatusResponse;
    /**
     * Stays false until the asynchronous survey request succeeds with a non-empty value, so a
     * thumbs-down tapped before the reply arrives closes without offering a survey.
     */
    boolean isThereASurvey;
    /**
     * 100 for an immediate money transaction, 200 for an in-days money transaction.
     */
    int transactionType;

    /**
     * Android needs a public no-argument constructor to recreate the fragment, which is why every
     * value goes through newInstance and the arguments instead.
     */
    public SuccessDialogFragment() {
    }

    /**
     * The three display values go into the arguments, so onViewCreated reads them rather than
     * relying on fields set here; the request code is set on the field from the superclass, and
     * setCancelable(false) stops back presses and outside taps from closing the dialog.
     */
    public static SuccessDialogFragment newInstance(int requestCode, ReviewStatusResponse reviewStatusResponse,
            boolean hasBeenFranked, int transactionType) {
        SuccessDialogFragment fragment = new SuccessDialogFragment();
        fragment.requestCode = requestCode;
        fragment.setCancelable(false);
        Bundle args = new Bundle();
        args.putSerializable(ARG_REVIEW_STATUS, reviewStatusResponse);
        args.putBoolean(ARG_FRANKED, hasBeenFranked);
        args.putInt(ARG_TRANSACTION_TYPE, transactionType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the dialog framework adds it.
        final View view = inflater.inflate(R.layout.dialog_success, container, false);

        // customize image if they provided one
        String headerImageName = IngoBranding.getInstance().getSuccessDialogHeaderImage();
        // A null or empty branding name leaves the layout's own header image in place.
        if (headerImageName != null && !headerImageName.isEmpty()) {
            ImageView headerImage = (ImageView) view.findViewById(R.id.ingosdk_success_dialog_header_image);
            // The drawable is looked up by name at runtime in the host application's package, so
            // branding can refer to it as a string.
            int headerImageResId = getContext().getResources().getIdentifier(headerImageName, "drawable",
                    getContext().getPackageName());
            headerImage.setImageResource(headerImageResId);
        }

        // for scaling things after we've been measured
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // Runs once measurement has happened, so the measured sizes read below are real rather
            // than zero.
            @Override
            public void onGlobalLayout() {

                thumbsDown = (ImageView) view.findViewById(R.id.dialog_success_thumbs_down);
                thumbsUp = (ImageView) view.findViewById(R.id.dialog_success_thumbs_up);

                // get the current size of the images
                int thumbsDownHeight = thumbsDown.getMeasuredHeight();
                int thumbsDownWidth = thumbsDown.getMeasuredWidth();

                // scale it down
                double scale = 0.8;
                // Both sizes shrink to 80 percent, truncated to int: a measured 100 by 90
                // thumbsDown becomes 80 by 72.
                thumbsDown.getLayoutParams().height = (int) (thumbsDownHeight * scale);
                thumbsDown.getLayoutParams().width = (int) (thumbsDownWidth * scale);

                // thumbsUp takes both its height and its width from thumbsDown's measured height,
                // so with the same 100 by 90 example it becomes 80 by 80.
                thumbsUp.getLayoutParams().height = (int) (thumbsDownHeight * scale);
                thumbsUp.getLayoutParams().width = (int) (thumbsDownHeight * scale);

                // have to redraw and set the visibility
                thumbsDown.invalidate();
                thumbsDown.requestLayout();
                thumbsUp.requestLayout();

                thumbsDown.setVisibility(View.VISIBLE);
                thumbsUp.setVisibility(View.VISIBLE);

                // only scale once
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Customize close button
        ImageView closeButton = (ImageView) view.findViewById(R.id.ingosdk_success_dialog_close);
        // The close button ends the dialog the same way as the other paths and reports true to the
        // callback.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAndInvokeCallback();
            }
        });
        String closeButtonImageName = IngoBranding.getInstance().getSuccessDialogCloseImage();
        if (closeButtonImageName != null && !closeButtonImageName.isEmpty()) {
            Resources res = getResources();
            // Same runtime lookup by name as the header image, used only when branding supplies a
            // close image.
            int closeButtonImageResId = res.getIdentifier(closeButtonImageName, "drawable",
                    getContext().getPackageName());
            closeButton.setImageResource(closeButtonImageResId);
        }

        // check if there is a Survey
        checkForSurvey();

        return view;
    }

    public void showRatingScreen() {
        // Builds a store link for the host application's own package.
        Uri uri = Uri.parse("market://details?id=" + getActivity().getApplication().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            getActivity().startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // When no installed app can handle the market link, a toast is shown instead of
            // letting the exception end the activity.
            Toast.makeText(getActivity(), "Google Market Application Not Installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Get the Survey URL if there is one.
     */
    public void checkForSurvey() {
        String mobileRestURL = InstanceManager.getBuildConfigs().getRestURL();

        // The anonymous request only tells the task to parse the reply as a StringResponse.
        BaseRequest request = new BaseRequest() {
            @Override
            public Class<? extends MobileStatusResponse> getResponseClass() {
                return StringResponse.class;
            }
            @Override
            public String getMethodName() {
                return null;
            }
        };

        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(getActivity()) {

            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                surveyResponse = (StringResponse) mobileStatusResponse;
                logger.debug(surveyResponse.toString());
                // An empty or null value counts as no survey, so isThereASurvey is only ever
                // turned on here and never reset.
                if (!TextUtils.isEmpty(surveyResponse.value)) {
                    isThereASurvey = true;
                }
            }
        };

        // Posts to the REST base URL plus the survey path, and runs through the hosting
        // AbstractIngoActivity, which the cast requires the activity to be.
        CustomApiCallAsyncTask apiCall = new CustomApiCallAsyncTask(callback, request, mobileRestURL
                + "Partner/SurveyUrl", true, false);
        ((AbstractIngoActivity) getActivity()).executeAsyncTask(callback, apiCall);
    }

    /**
     * Reached only from the thumbs-down alert, which appears only when isThereASurvey is true, so
     * surveyResponse has been set by then; it opens the URL in a viewer and then closes this
     * dialog.
     */
    public void showSurvey() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(surveyResponse.value));
        startActivity(intent);

        closeAndInvokeCallback();
    }

    /**
     * Determine if we should perform a Positive Experience.
     */
    public void selectivelyShowRating() {
        // The rating prompt is skipped when the user has already rated or when running with the
        // IS_SDK flag set; then the dialog just closes.
        if (AppPrefs.getInstance().hasRatedApp()||IngoSdkManager.IS_SDK) {
            closeAndInvokeCallback();
        }
        else {
            ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
                    R.string.smile_selected_alert_title, R.string.smile_selected_alert_message,
                    R.string.smile_selected_alert_positive_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showRatingScreen();
                            // Only the positive button records the rating, so a user who declines
                            // is asked again after a later success.
                            AppPrefs.getInstance().setHasRatedApp(true);

                            closeAndInvokeCallback();
                        }

                    }, R.string.smile_selected_alert_negative_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            closeAndInvokeCallback();
                        }

                    });
        }
    }

    /**
     * Send the score to the server.
     * 
     * @param transactionId
     *            the transaction the score belongs to.
     * @param source
     *            where the score was given.
     * @param score
     *            1 if happy, 2 if not.
     */
    public void storeCustomerExperience(String transactionId, int source, int score) {
        // Fire-and-forget: the progress message is turned off and both callbacks are empty, so
        // neither success nor failure changes the dialog.
        String mobileRestURL = InstanceManager.getBuildConfigs().getRestURL();

        BaseRequest request = new CustomerExperienceRequest(transactionId, source, score);
        request.showProgressMessage = false;

        BaseApiCallAsyncTaskCallback callback = new BaseApiCallAsyncTaskCallback(getActivity()) {

            @Override
            protected void onSuccess(MobileStatusResponse mobileStatusResponse) {
                // do nothing
            }

            @Override
            protected void onFailure(MobileStatusResponse mobileStatusResponse) {
                // do nothing
            }
        };

        CustomApiCallAsyncTask apiCall = new CustomApiCallAsyncTask(callback, request, mobileRestURL
                + "/CustomerExperience", false, false, true);
        ((AbstractIngoActivity) getActivity()).executeAsyncTask(callback, apiCall);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reading the arguments here means the values are restored whenever the system recreates
        // the fragment, not only after newInstance.
        reviewStatusResponse = (ReviewStatusResponse) getArguments().getSerializable(ARG_REVIEW_STATUS);
        hasBeenFranked = getArguments().getBoolean(ARG_FRANKED);
        transactionType = getArguments().getInt(ARG_TRANSACTION_TYPE);
        yourCheckAmount = (IngoTextView) view.findViewById(R.id.dialog_success_your_check_approved);
        pleaseWriteVoid = (IngoTextView) view.findViewById(R.id.dialog_success_please_write_void);
        // The thumbs are found here as well so their click listeners exist before the first layout
        // pass; the layout listener later looks up the same views again.
        thumbsDown = (ImageView) view.findViewById(R.id.dialog_success_thumbs_down);
        thumbsUp = (ImageView) view.findViewById(R.id.dialog_success_thumbs_up);

        thumbsDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // send the negative user experience
                {
                    // Analytics are sent on every tap, even when there is no transaction data to
                    // store.
                    InstanceManager.getGoogleAnalyticsHelper().negativeExperience(getActivity());
                }

                // send the info to us
                if (reviewStatusResponse != null && reviewStatusResponse.transactionData != null) {
                    // source 2, score 2 (negative)
                    storeCustomerExperience(reviewStatusResponse.transactionData.transactionId,
                            2, 2);

                }

                // if there is a survey, open it, otherwise, just close.
                if (isThereASurvey) {
                    // The positive button opens the survey and the negative one closes; both end
                    // the dialog.
                    ShowAlertDialog.showAlertDialog(getActivity(), getActivity().getClass(),
                            R.string.frown_selected_alert_title, R.string.frown_selected_alert_message,
                            R.string.frown_selected_alert_positive_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showSurvey();
                                }

                            }, R.string.frown_selected_alert_negative_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    closeAndInvokeCallback();
                                }

                            });
                }
                else {
                    closeAndInvokeCallback();
                }
            }
        });

        thumbsUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // send the positive user experience
                {
                    InstanceManager.getGoogleAnalyticsHelper().positiveExperience(getActivity());
                }

                // send the info to us
                if (reviewStatusResponse != null && reviewStatusResponse.transactionData != null) {
                    // source 2, score 1 (positive)
                    storeCustomerExperience(reviewStatusResponse.transactionData.transactionId,
                            2, 1);
                }

                // Whether a rating prompt appears is left to selectivelyShowRating, which closes
                // the dialog on each of its paths.
                selectivelyShowRating();
            }
        });

        // colorize images
        Drawable upImg = thumbsUp.getDrawable().mutate();
        upImg.setColorFilter(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getAlertButtonColor()),
                PorterDuff.Mode.SRC_IN);
        Drawable downImg = thumbsDown.getDrawable().mutate();
        downImg.setColorFilter(ColorUtils.convertStringColorToInt(IngoBranding.getInstance().getAlertButtonColor()),
                PorterDuff.Mode.SRC_IN);

        // Once the check is franked, the write-void reminder is hidden.
        if (hasBeenFranked) {
            pleaseWriteVoid.setVisibility(View.GONE);
        }

        // Without transaction data, all text setting is skipped and the layout's default text
        // stays.
        if (reviewStatusResponse.transactionData != null) {
            String fundingDestination = InstanceManager.getBuildConfigs().getOverrideString("FUNDING_DESTINATION_NAME");
            // An override that is null or empty falls back to the bundled default destination
            // name.
            if (TextUtils.isEmpty(fundingDestination)) {
                fundingDestination = getString(R.string.default_funding_destination_name);
            }

            // Type 100 shows the approved amount, converted from pennies, and the write-void text;
            // type 200 shows the in-days wording and a hold-on message with the destination.
            if (transactionType == 100) {
                yourCheckAmount.setText(String.format(getString(R.string.dialog_success_your_check_approved),
                        StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                                reviewStatusResponse.transactionData.loadAmount),
                        fundingDestination));
                pleaseWriteVoid.setText(getString(R.string.dialog_success_please_write_void));
            }
            else if (transactionType == 200) {
                yourCheckAmount.setText(String.format(getString(R.string.dialog_success_your_check_approved_in_days),
                        StringUtils.getDollarAmountDisplayStringFromPennyAmount(getActivity(),
                                reviewStatusResponse.transactionData.loadAmount),
                        fundingDestination));
                pleaseWriteVoid.setText(String.format(getString(R.string.dialog_success_in_days_hold_on),
                        fundingDestination));
            }
            else {
                // Any other type is logged, the amount line is cleared and the in-days hold-on
                // text is shown.
                logger.error("Transaction Type Unknown");
                yourCheckAmount.setText("");
                pleaseWriteVoid.setText(String.format(getString(R.string.dialog_success_in_days_hold_on),
                        fundingDestination));
            }
        }
    }

    /**
     * The callback always gets true, whatever path led here, and it runs before dismiss.
     */
    public void closeAndInvokeCallback() {
        callback.onDismiss(requestCode, true);
        dismiss();
    }
}
