// Stand-in for Google's TapAndPay API (play-services-tapandpay, not served): the calls the Google Pay plugin makes,
// answered by Wallet, the device's wallet kept by this stand-in.
package com.google.android.gms.tapandpay;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

public interface TapAndPay {
    /** Added to a GoogleApiClient.Builder; its client connects to the device's wallet. */
    Api<Api.ApiOptions.NoOptions> TAP_AND_PAY_API = new Api<>("TapAndPay.API", new Wallet.ClientBuilder(), Wallet.KEY);

    /** The instance the plugin calls. */
    TapAndPay TapAndPay = new Wallet();

    /** Opens the screen that adds the card to the wallet; the result carries extra_issuer_token_id. */
    void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request, int requestCode);

    /** Opens the screen that makes the token the default one. */
    void requestSelectToken(GoogleApiClient client, Activity activity, String tokenRefId, int tokenServiceProvider,
            int requestCode);

    /** Opens the screen that creates the wallet. */
    void createWallet(GoogleApiClient client, Activity activity, int requestCode);

    PendingResult<GetActiveWalletIdResult> getActiveWalletId(GoogleApiClient client);

    PendingResult<GetStableHardwareIdResult> getStableHardwareId(GoogleApiClient client);

    PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider, String tokenRefId);

    interface GetActiveWalletIdResult extends Result {
        String getActiveWalletId();
    }

    interface GetStableHardwareIdResult extends Result {
        /** Empty while the device has no wallet. */
        String getStableHardwareId();
    }

    interface GetTokenStatusResult extends Result {
    }
}
