/*
 * Text view that fills itself during construction with the session's footer text, or with the
 * default footer string when there is no session or its footer text is empty.
 */
package com.tordaria.ingosdk.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.manager.InstanceManager;

public class FooterTextView extends IngoTextView {

    public FooterTextView(Context context) {
        super(context);
        setText();
    }

    public FooterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText();
    }

    public FooterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setText();
    }

    /**
     * No-argument overload, separate from TextView's setText. The session is read only when this
     * runs, so a later change needs another call.
     */
    public void setText() {
        if (InstanceManager.getUserSession() != null) {
            if (!TextUtils.isEmpty(InstanceManager.getUserSession().getFooterText())) {
                this.setText(InstanceManager.getUserSession().getFooterText());
            } else {
                this.setText(R.string.footer_service_of_default);
            }
        } else {
            this.setText(R.string.footer_service_of_default);
        }
    }
}
