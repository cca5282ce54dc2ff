// Stand-in for Google's wallet screens (play-services-tapandpay, not served) that createWallet, pushTokenize and
// requestSelectToken open for result: a plain screen that says what the step does, and on "Continue" (android:button1)
// does it in Wallet and returns RESULT_OK as Google's would (with extra_issuer_token_id for a pushed card); "Cancel"
// (android:button2) or back returns RESULT_CANCELED.
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WalletScreen extends Activity {
    static final String STEP = "step";
    static final String CREATE_WALLET = "createWallet";
    static final String PUSH_TOKENIZE = "pushTokenize";
    static final String SELECT_TOKEN = "selectToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        String step = in.getStringExtra(STEP);
        String card = in.getStringExtra("displayName") + " ••••" + in.getStringExtra("lastDigits");
        String message;
        if (PUSH_TOKENIZE.equals(step)) {
            message = "Add " + card + " to Google Pay?\n" + in.getStringExtra("address");
        } else if (SELECT_TOKEN.equals(step)) {
            message = "Make this card your default for contactless payments?";
        } else {
            message = "Set up Google Pay on this device?";
        }
        setResult(RESULT_CANCELED);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView text = new TextView(this);
        text.setId(android.R.id.message);
        text.setText(message);
        page.addView(text);
        Button ok = new Button(this);
        ok.setId(android.R.id.button1);
        ok.setText("Continue");
        ok.setOnClickListener(v -> finish(step, in));
        page.addView(ok);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText("Cancel");
        cancel.setOnClickListener(v -> finish());
        page.addView(cancel);
        setContentView(page);
    }

    private void finish(String step, Intent in) {
        Intent data = new Intent();
        if (PUSH_TOKENIZE.equals(step)) {
            data.putExtra(Wallet.EXTRA_ISSUER_TOKEN_ID, Wallet.addToken(this, in.getIntExtra("network", 0),
                    in.getIntExtra("tsp", 0), in.getStringExtra("lastDigits"), in.getStringExtra("displayName")));
        } else if (SELECT_TOKEN.equals(step)) {
            if (!Wallet.selectToken(this, in.getStringExtra("tokenRefId"), in.getIntExtra("tsp", 0))) {
                finish();
                return;
            }
        } else {
            Wallet.createWallet(this);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
