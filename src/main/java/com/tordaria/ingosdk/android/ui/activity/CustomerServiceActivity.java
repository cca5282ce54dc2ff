/*
 * Shows a branded customer service screen with two configurable contact rows, each with a header,
 * a subheader and a link. applyBranding paints the root background and the logo from drawable
 * names looked up at runtime. initOnCreate sets the layout, picks the action bar title and fills
 * both rows from the build configs. A row's link becomes tappable only when it has link text and a
 * recognised link type, and a tap builds a dial, email or view intent from the row's link value.
 * Rows disabled in the build configs are hidden but are still filled.
 */
package com.tordaria.ingosdk.android.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.IngoBranding;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.persistent.AppPrefs;
import com.tordaria.ingosdk.android.util.ColorUtils;

public class CustomerServiceActivity extends AbstractIngoActivity {
    
    /**
     * These are the three link type values that a row's configured link type is compared against,
     * and isValidLinkType accepts only these, case-sensitively.
     */
    private static final String PHONE = "phone";
    private static final String EMAIL = "email";
    private static final String LINK = "link";
    /**
     * These view references are filled by gatherViews, and each lookup returns null unless the
     * activity_customer_service layout set in initOnCreate is already the content view.
     */
    LinearLayout root;
    ImageView logo;
    View rowOne;
    View rowTwo;
    TextView rowOneHeader;
    TextView rowOneSubheader;
    TextView rowOneLink;
    TextView rowTwoHeader;
    TextView rowTwoSubheader;
    TextView rowTwoLink;
    
    @Override
    protected void gatherViews() {
        this.root = (LinearLayout) findViewById(R.id.activity_customer_service_root);
        this.logo = (ImageView) findViewById(R.id.activity_customer_service_logo);
        this.rowOne = findViewById(R.id.activity_customer_service_row_one);
        this.rowTwo = findViewById(R.id.activity_customer_service_row_two);
        this.rowOneHeader = (TextView) findViewById(R.id.activity_customer_service_row_one_header);
        this.rowOneSubheader = (TextView) findViewById(R.id.activity_customer_service_row_one_subheader);
        this.rowOneLink = (TextView) findViewById(R.id.activity_customer_service_row_one_link);
        this.rowTwoHeader = (TextView) findViewById(R.id.activity_customer_service_row_two_header);
        this.rowTwoSubheader = (TextView) findViewById(R.id.activity_customer_service_row_two_subheader);
        this.rowTwoLink = (TextView) findViewById(R.id.activity_customer_service_row_two_link);
    }
    
    @Override
    protected void applyBranding() {
        super.applyBranding();
        
        IngoBranding ingoBranding = IngoBranding.getInstance();
        
        // The color is set first as a fallback: if the image lookup below succeeds,
        // setBackgroundDrawable replaces it, so the color shows only when no image is found.
        this.root.setBackgroundColor(ColorUtils.convertStringColorToInt(ingoBranding.getContentBackgroundColor()));        
        try {
            // getIdentifier returns 0 for a name with no matching drawable, and getDrawable(0)
            // then throws Resources.NotFoundException; this block catches any Exception, so the
            // failure is logged and the color stays.
            Drawable backgroundImage = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getContentBackgroundImage(), "drawable",
                    getApplicationContext().getPackageName()));
            this.root.setBackgroundDrawable(backgroundImage);
        } catch(Exception e) {
            logger.error("Could not find partner background", e);
        }
        
        try {
            // This is the same name-to-drawable lookup for the logo, but only
            // Resources.NotFoundException is caught here, so a missing logo leaves the logo view
            // unchanged.
            Drawable logoImage = getResources().getDrawable(getResources().getIdentifier(ingoBranding.getPartnerLogo(), "drawable",
                    getApplicationContext().getPackageName()));
            this.logo.setImageDrawable(logoImage);
        } catch(Resources.NotFoundException e) {
            logger.error("Could not find partner logo", e);
        }
    }
    
    @Override
    protected void initOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_customer_service);
        
        // A non-empty SCREEN_TITLE_CUSTOMER_SERVICE override wins, then the screen title from
        // AppPrefs, and if both are empty the activity_customer_service_title string is used.
        String providedTitle = InstanceManager.getBuildConfigs().getOverrideString("SCREEN_TITLE_CUSTOMER_SERVICE");
        if(providedTitle == null || TextUtils.isEmpty(providedTitle)) {
            providedTitle = AppPrefs.getInstance().getScreenTitle(this);
        }
        
        setActionBarTitle(TextUtils.isEmpty(providedTitle) ? getString(R.string.activity_customer_service_title) : providedTitle);
        
        // Disabling a row only hides it with GONE, and the text and click handling below are still
        // applied to hidden rows.
        if(InstanceManager.getBuildConfigs().isCustomerServiceRowOneDisabled()) {
            this.rowOne.setVisibility(View.GONE);
        }
        if(InstanceManager.getBuildConfigs().isCustomerServiceRowTwoDisabled()) {
            this.rowTwo.setVisibility(View.GONE);
        }
        
        // Header and subheader are replaced only by non-empty config values, so a null or empty
        // value keeps the text the layout already holds.
        if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowOneHeader())) {
            this.rowOneHeader.setText(InstanceManager.getBuildConfigs().getCustomerServiceRowOneHeader());
        }
        if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowOneSubheader())) {
            this.rowOneSubheader.setText(InstanceManager.getBuildConfigs().getCustomerServiceRowOneSubheader());
        }
        
        // Link text and a recognised link type are both needed to make the link tappable.
        // Otherwise a non-empty raw link value is shown as plain text with no click listener, and
        // with neither the existing text is kept.
        if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLinkText()) &&
                isValidLinkType(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLinkType())) {
            // The link text is wrapped in <u> tags and parsed as HTML so that it renders
            // underlined.
            this.rowOneLink.setText(Html.fromHtml("<u>" + InstanceManager.getBuildConfigs().getCustomerServiceRowOneLinkText() + "</u>"));
            this.rowOneLink.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent openApp = null;

                    // The link type is read again at tap time rather than captured here. For
                    // example, type phone with link 12345 dials tel:12345, while email prefixes
                    // mailto:, and any other type hands the link value unchanged to Uri.parse for
                    // ACTION_VIEW.
                    if(PHONE.equals(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLinkType())) {
                        openApp = new Intent(Intent.ACTION_DIAL);
                        openApp.setData(Uri.parse("tel:" + InstanceManager.getBuildConfigs().getCustomerServiceRowOneLink()));
                    } else if(EMAIL.equals(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLinkType())) {
                        openApp = new Intent(Intent.ACTION_SENDTO);
                        openApp.setData(Uri.parse("mailto:" + InstanceManager.getBuildConfigs().getCustomerServiceRowOneLink()));
                    } else {
                        openApp = new Intent(Intent.ACTION_VIEW);
                        openApp.setData(Uri.parse(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLink()));
                    }

                    // startActivity throws ActivityNotFoundException when no installed app handles
                    // the intent, and catching it logs the failure instead of crashing the screen.
                    try {
                        startActivity(openApp);
                    } catch(Exception e) {
                        logger.error("No Activity To Handle Intent", e);
                    }
                }
            });
        } else if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLink())) {
            this.rowOneLink.setText(InstanceManager.getBuildConfigs().getCustomerServiceRowOneLink());
        }
        
        if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoHeader())) {
            this.rowTwoHeader.setText(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoHeader());
        }
        if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoSubheader())) {
            this.rowTwoSubheader.setText(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoSubheader());
        }
        
        // Row two repeats row one's rules, using the row-two config getters at both setup and tap
        // time.
        if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLinkText()) &&
                isValidLinkType(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLinkType())) {
            this.rowTwoLink.setText(Html.fromHtml("<u>" + InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLinkText() + "</u>"));
            this.rowTwoLink.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    Intent openApp = null;

                    if(PHONE.equals(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLinkType())) {
                        openApp = new Intent(Intent.ACTION_DIAL);
                        openApp.setData(Uri.parse("tel:" + InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLink()));
                    } else if(EMAIL.equals(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLinkType())) {
                        openApp = new Intent(Intent.ACTION_SENDTO);
                        openApp.setData(Uri.parse("mailto:" + InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLink()));
                    } else {
                        openApp = new Intent(Intent.ACTION_VIEW);
                        openApp.setData(Uri.parse(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLink()));
                    }

                    try {
                        startActivity(openApp);
                    } catch(Exception e) {
                        logger.error("No Activity To Handle Intent", e);
                    }
                }
            });
        } else if(!TextUtils.isEmpty(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLink())) {
            this.rowTwoLink.setText(InstanceManager.getBuildConfigs().getCustomerServiceRowTwoLink());
        }
    }

    /**
     * The type must match one of the three constants exactly: null, or a different case such as
     * Phone, returns false because equals is called on the constant.
     */
    public boolean isValidLinkType(String linkType) {
        return PHONE.equals(linkType) ||
                EMAIL.equals(linkType) ||
                LINK.equals(linkType);
    }

}
