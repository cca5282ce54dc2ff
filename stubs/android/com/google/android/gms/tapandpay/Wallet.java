// Stand-in for the wallet that Google Play services keeps on the device (play-services-tapandpay, not served): its
// wallet id once one is created, a stable hardware id, and the tokens pushed to it, each with its token service
// provider and whether it is the default. The state lives in the app's SharedPreferences file "tapandpay".
package com.google.android.gms.tapandpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.UserManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;
import com.google.android.gms.tapandpay.issuer.UserAddress;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Answers the Tap and Pay calls from the app's own process, where Play services would answer them
 * from its own service. pushTokenize, requestSelectToken and createWallet start the app's
 * WalletScreen activity for a result in place of Play services' screens. The static helpers write
 * the wallet's state. The query methods read that state and hand back a status through the
 * GoogleApiClient queue, which runs once Client.connect has posted its success.
 */
class Wallet implements TapAndPay {
    static final int NO_ACTIVE_WALLET = 15002;
    static final int TOKEN_NOT_FOUND = 15003;
    static final int ATTESTATION_ERROR = 15005;
    static final int UNAVAILABLE = 15009;
    static final String EXTRA_ISSUER_TOKEN_ID = "extra_issuer_token_id";

    static final Api.ClientKey<Client> KEY = new Api.ClientKey<>();

    @Override
    public void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request, int requestCode) {
        Intent screen = new Intent(activity, WalletScreen.class).putExtra(WalletScreen.STEP, WalletScreen.PUSH_TOKENIZE)
                .putExtra("network", request.network)
                .putExtra("tsp", request.tokenServiceProvider)
                .putExtra("displayName", request.displayName)
                .putExtra("lastDigits", request.lastDigits);
        UserAddress a = request.userAddress;
        if (a != null) {
            screen.putExtra("address", Stream.of(a.name, a.address1, a.address2, a.locality, a.administrativeArea,
                    a.postalCode, a.countryCode, a.phoneNumber).filter(p -> p != null && !p.isEmpty())
                    .collect(Collectors.joining(", ")));
        }
        activity.startActivityForResult(screen, requestCode);
    }

    @Override
    public void requestSelectToken(GoogleApiClient client, Activity activity, String tokenRefId, int tokenServiceProvider,
            int requestCode) {
        activity.startActivityForResult(new Intent(activity, WalletScreen.class)
                .putExtra(WalletScreen.STEP, WalletScreen.SELECT_TOKEN)
                .putExtra("tokenRefId", tokenRefId)
                .putExtra("tsp", tokenServiceProvider), requestCode);
    }

    @Override
    public void createWallet(GoogleApiClient client, Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WalletScreen.class)
                .putExtra(WalletScreen.STEP, WalletScreen.CREATE_WALLET), requestCode);
    }

    @Override
    public PendingResult<GetActiveWalletIdResult> getActiveWalletId(GoogleApiClient client) {
        SharedPreferences wallet = state(client);
        String walletId = wallet.getString("walletId", null);
        int code = availability(client.getClient(KEY).context);
        return whenConnected(client, new Status(code != 0 ? code : walletId == null ? NO_ACTIVE_WALLET : 0),
                status -> new GetActiveWalletIdResult() {
                    @Override
                    public String getActiveWalletId() {
                        return status.isSuccess() ? walletId : null;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                });
    }

    @Override
    public PendingResult<GetStableHardwareIdResult> getStableHardwareId(GoogleApiClient client) {
        SharedPreferences wallet = state(client);
        String hardwareId = wallet.contains("walletId") ? wallet.getString("hardwareId", "") : "";
        return whenConnected(client, new Status(availability(client.getClient(KEY).context)),
                status -> new GetStableHardwareIdResult() {
                    @Override
                    public String getStableHardwareId() {
                        return hardwareId;
                    }

                    @Override
                    public Status getStatus() {
                        return status;
                    }
                });
    }

    @Override
    public PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider,
            String tokenRefId) {
        JSONObject token = tokens(state(client)).optJSONObject(String.valueOf(tokenRefId));
        boolean found = token != null && token.optInt("tsp") == tokenServiceProvider;
        int code = availability(client.getClient(KEY).context);
        // The result holds only its status; unlike the library's GetTokenStatusResult, it has no
        // token state to read.
        return whenConnected(client, new Status(code != 0 ? code : found ? 0 : TOKEN_NOT_FOUND), status -> () -> status);
    }

    /** As in Play services, a call made while its client is still connecting is answered once it has connected. */
    private static <R extends Result> PendingResult<R> whenConnected(GoogleApiClient client, Status status,
            Function<Status, R> result) {
        return client.enqueue(new BaseImplementation.ApiMethodImpl<R, Client>(TAP_AND_PAY_API, client) {
            @Override
            protected void doExecute(Client connected) {
                setResult(result.apply(status));
            }

            @Override
            protected R createFailedResult(Status failure) {
                return result.apply(failure);
            }
        });
    }

    /** 0 where Tap and Pay can run; not for a secondary user or work profile, nor on a build that fails attestation. */
    static int availability(Context context) {
        if (!((UserManager) context.getSystemService(Context.USER_SERVICE)).isSystemUser()) {
            return UNAVAILABLE;
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys") ? ATTESTATION_ERROR : 0;
    }

    static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences("tapandpay", Context.MODE_PRIVATE);
    }

    private static SharedPreferences state(GoogleApiClient client) {
        return state(client.getClient(KEY).context);
    }

    static JSONObject tokens(SharedPreferences wallet) {
        try {
            return new JSONObject(wallet.getString("tokens", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** Creates the wallet, with the device's stable hardware id, unless there is one; returns its id. */
    static String createWallet(Context context) {
        SharedPreferences wallet = state(context);
        if (!wallet.contains("walletId")) {
            wallet.edit().putString("walletId", UUID.randomUUID().toString())
                    .putString("hardwareId", wallet.getString("hardwareId", UUID.randomUUID().toString().replace("-", "")))
                    .commit();
        }
        return wallet.getString("walletId", null);
    }

    /** Adds a token for the card to the wallet (created first if needed); the first token becomes the default. */
    static String addToken(Context context, int network, int tokenServiceProvider, String lastDigits, String displayName) {
        createWallet(context);
        SharedPreferences wallet = state(context);
        JSONObject tokens = tokens(wallet);
        String tokenRefId = UUID.randomUUID().toString();
        try {
            tokens.put(tokenRefId, new JSONObject().put("network", network).put("tsp", tokenServiceProvider)
                    .put("lastDigits", lastDigits).put("displayName", displayName).put("default", tokens.length() == 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        wallet.edit().putString("tokens", tokens.toString()).commit();
        return tokenRefId;
    }

    /** Makes the token the default one; false when the wallet has no such token for that provider. */
    static boolean selectToken(Context context, String tokenRefId, int tokenServiceProvider) {
        SharedPreferences wallet = state(context);
        JSONObject tokens = tokens(wallet);
        JSONObject chosen = tokens.optJSONObject(String.valueOf(tokenRefId));
        if (chosen == null || chosen.optInt("tsp") != tokenServiceProvider) {
            return false;
        }
        try {
            for (Iterator<String> ids = tokens.keys(); ids.hasNext(); ) {
                tokens.getJSONObject(ids.next()).put("default", false);
            }
            chosen.put("default", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        wallet.edit().putString("tokens", tokens.toString()).commit();
        return true;
    }

    /** Builds the connection to the wallet for a GoogleApiClient. */
    static class ClientBuilder extends Api.AbstractClientBuilder<Client, Api.ApiOptions.NoOptions> {
        @Override
        public Client buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            return new Client(context, looper, callbacks);
        }
    }

    /** The connection to the device's wallet: it binds at once, on the GoogleApiClient's looper. */
    static class Client implements Api.Client {
        final Context context;
        private final Handler handler;
        private final ConnectionCallbacks callbacks;
        private volatile boolean connected;

        Client(Context context, Looper looper, ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.callbacks = callbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            // Reports the binding as successful and calls onConnected without binding to any
            // service, unlike a Play services client, which first binds to the Play services
            // process.
            handler.post(() -> {
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                connected = true;
                callbacks.onConnected(new Bundle());
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public void disconnect(String reason) {
            disconnect();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            // Always false here, even between connect and the posted callback, where a library
            // client would report that it is still connecting.
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public String getLastDisconnectMessage() {
            return null;
        }

        @Override
        public Set<Scope> getScopesForConnectionlessNonSignIn() {
            return Collections.emptySet();
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }
    }
}
