/*
 * Shows a privacy policy fetched from the server in a WebView and reports the user's choice back
 * through IngoSdkManager under PRIVACY_POLICY_REQUEST. Each time the activity resumes, it requests
 * the policy and stores the response, whose id and version the accept path later sends back.
 * Accepting goes through a confirmation dialog and an acceptance call, and only a successful call
 * clears the session's showPrivacyPolicy flag and reports RESULT_OK. Declining or pressing back
 * reports RESULT_CANCELED at once, with no server call. Branding colours and an optional drawable
 * style the button bar and the web view.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.tordaria.ingosdk.android.IngoSdkManager;
import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.asynctask.callback.BaseApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.request.AcceptPrivacyPolicyRequest;
import com.tordaria.ingosdk.android.http.json.request.GetPrivacyPolicyRequest;
import com.tordaria.ingosdk.android.http.json.response.PrivacyPolicyResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.ui.dialog.ShowAlertDialog;
import com.tordaria.ingosdk.android.ui.view.IngoButton;
import com.tordaria.ingosdk.android.util.ColorUtils;
import com.tordaria.ingosdk.android.util.Logger;

public class PrivacyPolicyActivity extends AbstractIngoActivity
{
    /**
     * Request code passed to IngoSdkManager.ingoActivityResult with RESULT_OK on acceptance or
     * RESULT_CANCELED on decline or back.
     */
    public static final int PRIVACY_POLICY_REQUEST = 987;

    private static final Logger logger = new Logger(PrivacyPolicyActivity.class);

    WebView webView;
    IngoButton accept;
    IngoButton decline;
    LinearLayout buttons;
    View divider;

    /**
     * Null until the first fetch in onResume succeeds. Each later successful fetch replaces it, so
     * acceptance always sends the id and version of the most recently loaded policy.
     */
    PrivacyPolicyResponse privacyPolicyResponse;

    @Override
    protected void gatherViews()
    {
        // initOnCreate and onResume read these fields, so they must be set from the
        // activity_privacy_policy layout before either runs.
        webView = (WebView)findViewById(R.id.activity_privacy_policy_web);
        decline = (IngoButton)findViewById(R.id.activity_privacy_policy_decline);
        accept = (IngoButton)findViewById(R.id.activity_privacy_policy_accept);
        buttons = (LinearLayout)findViewById(R.id.activity_privacy_policy_buttons_layout);
        divider = findViewById(R.id.activity_privacy_policy_divider);
    }

    /*
     * (non-Javadoc)
     * @see com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity#applyBranding()
     */
    @Override
    protected void applyBranding()
    {
        super.applyBranding();

        IngoBranding branding = IngoBranding.getInstance();
        // The colour is set first so the bar still has a background when no drawable name is
        // configured or the lookup below fails.
        buttons.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getNavigationBackgroundColor()));

        if(!TextUtils.isEmpty(branding.getNavigationBackgroundDrawableName())) {
            try {
                // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws,
                // which the catch below logs. In that case the bar keeps the colour set above.
                Drawable background = this.getResources().getDrawable(
                        this.getResources().getIdentifier(branding.getNavigationBackgroundDrawableName(),
                                                          "drawable",
                                                          getApplicationContext().getPackageName()));
                if (background != null) {
                    // When the drawable resolves, it replaces the background colour set above.
                    buttons.setBackgroundDrawable(background);
                }
            }
            catch (Exception e) {
                logger.error("Couldn't set action bar background image", e);
            }
        }

        webView.setBackgroundColor(ColorUtils.convertStringColorToInt(branding.getWebViewBackgroundColor()));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1)
        {
            //turn off night mode
            overrideConfiguration.uiMode = overrideConfiguration.uiMode & (~Configuration.UI_MODE_NIGHT_NO) & (~Configuration.UI_MODE_NIGHT_YES);
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    /* (non-Javadoc)
     * @see com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity#initOnCreate(android.os.Bundle)
     */
    @Override
    protected void initOnCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_privacy_policy);

        setActionBarTitle(getString(R.string.activity_sdk_landing_privacy));
        
        // Accepting takes two steps: this click only opens a confirmation dialog, and the dialog's
        // positive button sends the acceptance.
        accept.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                ShowAlertDialog.showAlertDialog(PrivacyPolicyActivity.this,
                                                PrivacyPolicyActivity.class,
                                                R.string.activity_sdk_landing_privacy,
                                                R.string.privacy_policy_acceptance_text,
                                                R.string.terms_and_conditions_accept_button,
                                                new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which)
                                                    {
                                                        AcceptPrivacyPolicyRequest request = new AcceptPrivacyPolicyRequest();
                                                        // privacyPolicyResponse is only set once the fetch
                                                        // in onResume succeeds; until then there is no
                                                        // policy to accept.
                                                        if (privacyPolicyResponse == null) {
                                                            return;
                                                        }
                                                        request.privacyPolicyId = privacyPolicyResponse.privacyPolicyId;
                                                        request.version = privacyPolicyResponse.version;

                                                        // The activity is finished and RESULT_OK is reported
                                                        // only inside onSuccess. If the call fails, the user
                                                        // stays on the policy screen and can try again.
                                                        PrivacyPolicyActivity.this.executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(PrivacyPolicyActivity.this)
                                                        {
                                                            @Override
                                                            protected void onSuccess(MobileStatusResponse response)
                                                            {
                                                                // Clears the session flag so later checks of the
                                                                // auth response don't bring this screen back.
                                                                InstanceManager.getUserSession().getMobileAuthResponse().showPrivacyPolicy = false;

                                                                IngoSdkManager.getInstance().ingoActivityResult(PrivacyPolicyActivity.this,
                                                                                                                PrivacyPolicyActivity.PRIVACY_POLICY_REQUEST,
                                                                                                                Activity.RESULT_OK);
                                                                PrivacyPolicyActivity.this.finish();
                                                                logger.debug("Finishing Privacy Policy!");
                                                            }
                                                        }, request);
                                                    }
                                                }, R.string.cancel, new DialogInterface.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        // Cancelling only closes the dialog. No result is
                                                        // reported and the policy stays on screen.
                                                        dialog.dismiss();
                                                    }
                                                });
            }});

        decline.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // A failure while reporting the analytics event is logged and swallowed, so the
                // decline result and finish below still happen.
                try
                {
                    InstanceManager.getGoogleAnalyticsHelper().declinedPrivacyPolicy(PrivacyPolicyActivity.this);
                }
                catch(Exception e)
                {
                    logger.error("Error reporting event");
                }
                
                // The caller is told before finish runs, with the same request code the accept
                // path uses but with RESULT_CANCELED.
                IngoSdkManager.getInstance().ingoActivityResult(PrivacyPolicyActivity.this, PrivacyPolicyActivity.PRIVACY_POLICY_REQUEST, Activity.RESULT_CANCELED);
                PrivacyPolicyActivity.this.finish();
                logger.debug("Finishing Privacy Policy!");
            }});

        // The extra defaults to true, so the buttons show unless a caller passes false. Without
        // the bar, only onBackPressed can close the screen, and it reports RESULT_CANCELED.
        boolean showAcceptDeclineOptions = getIntent().getBooleanExtra("com.tordaria.ingosdk.android.extra.show.accept.decline.terms.options",
                                                                  true);
        if (!showAcceptDeclineOptions) {
            buttons.setVisibility(View.GONE);
            // The divider is hidden together with the button bar so no separator line is left
            // above empty space.
            divider.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // Going back counts as declining: it reports the same analytics event and RESULT_CANCELED
        // that the decline button does.
        super.onBackPressed();
        
        try
        {
            InstanceManager.getGoogleAnalyticsHelper().declinedPrivacyPolicy(this);
        }
        catch(Exception e)
        {
            logger.error("Error reporting event");
        }
        
        IngoSdkManager.getInstance().ingoActivityResult(this, PrivacyPolicyActivity.PRIVACY_POLICY_REQUEST, Activity.RESULT_CANCELED);
        this.finish();
        logger.debug("Finishing Privacy Policy!");
    }

    /* (non-Javadoc)
     * @see com.tordaria.ingosdk.android.ui.activity.AbstractIngoActivity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // The policy is fetched on every resume and not just once in onCreate. Coming back to the
        // screen reloads it and refreshes privacyPolicyResponse.
        GetPrivacyPolicyRequest request = new GetPrivacyPolicyRequest();

        this.executeApiCallAsyncTask(new BaseApiCallAsyncTaskCallback(this)
        {
            @Override
            protected void onSuccess(MobileStatusResponse response)
            {
                // The cast relies on the server returning a PrivacyPolicyResponse for a
                // GetPrivacyPolicyRequest. Setting the field here is what lets the accept dialog
                // go past its null check.
                privacyPolicyResponse = (PrivacyPolicyResponse) response;
                // The policy arrives as an HTML string and is rendered directly as text/html in
                // UTF-8, with no page URL to load.
                webView.loadDataWithBaseURL("", privacyPolicyResponse.privacyPolicy,
                                            "text/html", "utf-8", null);
            }
        }, request);        
    }
}
