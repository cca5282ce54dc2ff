/*
 * Runs the Plaid Link flow for the plugin: the activity reads a link token from its launching
 * intent, opens Link with it, and turns each outcome into a JSON object sent with
 * PluginUtils.sendResultsBroadcast. Each object is built with an "eventType" of "success", "exit"
 * or "event" and a "resultData" string holding the Gson serialization of a metadata model. Link's
 * final result comes back through onActivityResult to the LinkResultHandler, which calls
 * showSuccess or showFailure, and both of these finish the activity after broadcasting.
 * Intermediate Link events reach a static listener that is set in onCreate before Link opens; they
 * are broadcast with true and leave the activity open.
 */
package com.teltevan.plugin.plaid.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.teltevan.plugin.plaid.utils.ErrorModel;
import com.teltevan.plugin.plaid.utils.EventMetaModel;
import com.teltevan.plugin.plaid.utils.EventModel;
import com.teltevan.plugin.plaid.utils.ExitMetaModel;
import com.teltevan.plugin.plaid.utils.ExitModel;
import com.teltevan.plugin.plaid.utils.PlaidInstitution;
import com.teltevan.plugin.plaid.utils.PluginUtils;
import com.teltevan.plugin.plaid.utils.SuccessMetaModel;
import com.plaid.link.Plaid;
import com.plaid.link.configuration.LinkTokenConfiguration;
import com.plaid.link.result.LinkExit;
import com.plaid.link.result.LinkResultHandler;
import com.plaid.link.result.LinkSuccess;

import kotlin.Unit;

import org.json.JSONObject;

public class PlaidActivityJava extends AppCompatActivity {

    private static final String TAG = PlaidActivityJava.class.getSimpleName();

    /**
     * Created in onCreate before the event listener is set and before Link is opened, so the
     * listener, the result handler and the error paths all find it non-null when they serialize.
     */
    private Gson gson;

    //Implementing the LinkResultHandler for Plaid Activity response
    private LinkResultHandler myPlaidResultHandler = new LinkResultHandler(
            success -> {
                showSuccess(success);
                // The handler takes Kotlin functions that return Unit, so each Java lambda hands
                // back Unit.INSTANCE explicitly.
                return Unit.INSTANCE;
            },
            exit -> {
                showFailure(exit);
                return Unit.INSTANCE;
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gson = new Gson();
        // Set before Link opens, so events from the very start of the session already reach the
        // plugin.
        setOptionalEventListener();
        final String token = getIntent().getStringExtra("token");
        // A recreated activity (after rotation, say) gets the result of the Link session it opened
        if (savedInstanceState == null) {
            openPlaidInActivity(token);
        }
    }

    /**
     * This function is used to start Plaid activity for linking accounts
     *
     * @param token - linkToken to start plaid flow
     */
    private void openPlaidInActivity(String token) {
        try {
            // open(this) starts Link with this activity as the caller, which is why Link's result
            // arrives in this class's onActivityResult.
            Plaid.create(
                    getApplication(),
                    new LinkTokenConfiguration.Builder()
                            .token(token)
                            .build()
            ).open(this);
        } catch (Throwable e) {
            // Link could not be created or opened, for example because of a bad token; a synthetic
            // exit result is sent so the caller is not left waiting. The SDK's LinkException is a
            // Throwable, not an Exception.
            e.printStackTrace();

            // Builds the same exit shape as getExceptionJsonObject, but inline, because that
            // method accepts only an Exception and this catch holds a Throwable.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("eventType", "exit");

                ExitModel exitModel = new ExitModel();
                exitModel.setRequest_id("101");
                exitModel.setLink_session_id("0000");

                ErrorModel error = new ErrorModel();
                error.setError_code("Invalid-Link-Token");
                error.setError_type("TOKEN-INVALID");
                error.setError_message(e.getLocalizedMessage());
                error.setDisplay_message(e.getMessage());
                exitModel.setError(error);

                ExitMetaModel exitMetaModel = new ExitMetaModel();
                exitMetaModel.setMetadata(exitModel);

                jsonObject.put("resultData", gson.toJson(exitMetaModel));
            } catch (Exception err) {
                err.printStackTrace();
            }
            // Passed false, as the other failure paths are, while success and event broadcasts
            // pass true.
            PluginUtils.sendResultsBroadcast(jsonObject, false, getApplicationContext());

            // No Link session is open to return a result, so the activity closes here.
            finish();
        }
    }

    // Called when the Plaid session completes with a success message
    private void showSuccess(LinkSuccess linkSuccess) {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("eventType", "success");

            SuccessMetaModel success = new SuccessMetaModel();
            // Success needs the metadata JSON text: if getMetadata() or its JSON is null, the else
            // branch broadcasts an exit built from "Meta json is null", finishes and returns, so
            // the finish at the end is not reached a second time.
            if (linkSuccess.getMetadata() != null && linkSuccess.getMetadata().getMetadataJson() != null) {
                success.setMetadata(linkSuccess.getMetadata().getMetadataJson());
            } else {
                // When metadata is missing, a failure is broadcast instead of the success.
                PluginUtils.sendResultsBroadcast(getExceptionJsonObject(new Exception("Meta json is null")), false, getApplicationContext());
                finish();
                return;
            }

            // resultData is itself JSON text, so a consumer parses the outer object and then
            // parses resultData again.
            jsonObject.put("resultData", gson.toJson(success));
            PluginUtils.sendResultsBroadcast(jsonObject, true, getApplicationContext());

        } catch (Exception e) {
            // A failure in put or in serialization is reported as an exit-shaped failure instead
            // of the success.
            PluginUtils.sendResultsBroadcast(getExceptionJsonObject(e), false, getApplicationContext());
        }

        finish();
    }

    // Called when an exit event occurs
    private void showFailure(LinkExit linkExit) {

        JSONObject jsonObject = new JSONObject();

        // Both branches build the same exit object; they differ only in whether the ErrorModel
        // fields are filled from the SDK error.
        if (linkExit.getError() != null) {
            try {
                jsonObject.put("eventType", "exit");

                ExitModel exitModel = new ExitModel();
                exitModel.setRequest_id(linkExit.getMetadata().getRequestId());

                // The status JSON is parsed for its "jsonValue" field; text that does not parse,
                // or lacks that key, is stored as it stands, and a null value becomes an empty
                // string.
                if (linkExit.getMetadata().getStatus().getJsonValue() != null) {
                    exitModel.setStatus(extractNameFromJson(linkExit.getMetadata().getStatus().getJsonValue(), "jsonValue"));
                } else {
                    exitModel.setStatus("");
                }

                if (linkExit.getMetadata().getInstitution() != null) {
                    PlaidInstitution institution = new PlaidInstitution();
                    institution.setId(linkExit.getMetadata().getInstitution().getId());
                    institution.setName(linkExit.getMetadata().getInstitution().getName());
                    exitModel.setInstitution(institution);
                }

                exitModel.setLink_session_id(linkExit.getMetadata().getLinkSessionId());

                ErrorModel error = new ErrorModel();
                // The code comes from the "json" key of the error code's JSON, and the type from
                // the "error_type" key of the whole error JSON.
                error.setError_code(extractNameFromJson(linkExit.getError().getErrorCode().getJson(), "json"));
                error.setError_type(extractNameFromJson(linkExit.getError().getErrorJson(), "error_type"));
                error.setError_message(linkExit.getError().getErrorMessage());
                error.setDisplay_message(linkExit.getError().getDisplayMessage());
                exitModel.setError(error);

                ExitMetaModel exitMetaModel = new ExitMetaModel();
                exitMetaModel.setMetadata(exitModel);

                jsonObject.put("resultData", gson.toJson(exitMetaModel));
                PluginUtils.sendResultsBroadcast(jsonObject, false, getApplicationContext());

            } catch (Exception e) {
                // Any exception here, such as a NullPointerException from a null status or
                // metadata, still produces one failure broadcast before finish.
                PluginUtils.sendResultsBroadcast(getExceptionJsonObject(e), false, getApplicationContext());
            }

            finish();
        } else {
            // Without an SDK error the exit is still sent as a failure, carrying an ErrorModel
            // whose fields stay unset.
            try {
                jsonObject.put("eventType", "exit");

                ExitModel exitModel = new ExitModel();
                exitModel.setRequest_id(linkExit.getMetadata().getRequestId());

                if (linkExit.getMetadata().getStatus().getJsonValue() != null) {
                    exitModel.setStatus(extractNameFromJson(linkExit.getMetadata().getStatus().getJsonValue(), "jsonValue"));
                } else {
                    exitModel.setStatus("");
                }
                if (linkExit.getMetadata().getInstitution() != null) {
                    PlaidInstitution institution = new PlaidInstitution();
                    institution.setId(linkExit.getMetadata().getInstitution().getId());
                    institution.setName(linkExit.getMetadata().getInstitution().getName());
                    exitModel.setInstitution(institution);
                }
                exitModel.setLink_session_id(linkExit.getMetadata().getLinkSessionId());

                ErrorModel error = new ErrorModel();
                if (linkExit.getError() != null) {
                    error.setError_code(extractNameFromJson(linkExit.getError().getErrorCode().getJson(), "json"));
                    error.setError_type(extractNameFromJson(linkExit.getError().getErrorJson(), "error_type"));
                    error.setError_message(linkExit.getError().getErrorMessage());
                    error.setDisplay_message(linkExit.getError().getDisplayMessage());
                }
                exitModel.setError(error);

                ExitMetaModel exitMetaModel = new ExitMetaModel();
                exitMetaModel.setMetadata(exitModel);

                jsonObject.put("resultData", gson.toJson(exitMetaModel));
                PluginUtils.sendResultsBroadcast(jsonObject, false, getApplicationContext());

            } catch (Exception e) {
                PluginUtils.sendResultsBroadcast(getExceptionJsonObject(e), false, getApplicationContext());
            }

            finish();
        }
    }

    private void setOptionalEventListener() {
        //using this optional event listener you can observe events that occur while a user goes through the Link flow
        Plaid.setLinkEventListener(it -> {
            Log.i("Event", it.toString());

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("eventType", "event");

                EventModel eventModel = new EventModel();
                // The event name is the "json" field of the event name's JSON, or that JSON text
                // itself if it cannot be read.
                eventModel.setEventName(extractNameFromJson(it.getEventName().getJson(), "json"));
                eventModel.setError_code(it.getMetadata().getErrorCode());
                eventModel.setError_type(it.getMetadata().getErrorType());
                eventModel.setError_message(it.getMetadata().getErrorMessage());
                eventModel.setDisplay_message(it.getMetadata().getErrorMessage());

                EventMetaModel eventMetaModel = new EventMetaModel();
                eventMetaModel.setMetadata(eventModel);

                jsonObject.put("resultData", gson.toJson(eventMetaModel));
                PluginUtils.sendResultsBroadcast(jsonObject, true, getApplicationContext());

            } catch (Exception e) {
                PluginUtils.sendResultsBroadcast(getExceptionJsonObject(e), false, getApplicationContext());
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Always produces the same fixed exit: request id "101", session id "0000", code
     * "Invalid-Link-Token" and type "TOKEN-INVALID", whatever the exception; only the two message
     * fields come from it. If a put fails, the object is returned with whatever keys were added
     * before.
     */
    private JSONObject getExceptionJsonObject(Exception e) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("eventType", "exit");

            ExitModel exitModel = new ExitModel();
            exitModel.setRequest_id("101");
            exitModel.setLink_session_id("0000");

            ErrorModel error = new ErrorModel();
            error.setError_code("Invalid-Link-Token");
            error.setError_type("TOKEN-INVALID");
            error.setError_message(e.getLocalizedMessage());
            error.setDisplay_message(e.getMessage());
            exitModel.setError(error);

            ExitMetaModel exitMetaModel = new ExitMetaModel();
            exitMetaModel.setMetadata(exitModel);

            jsonObject.put("resultData", gson.toJson(exitMetaModel));
        } catch (Exception err) {
            err.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Returns the value at key type, or the input unchanged when it cannot be used:
     * "{\"json\":\"OPEN\"}" with "json" gives "OPEN", "abc" fails to parse and gives "abc", a
     * missing key also gives the whole string, and "" gives "" without parsing. A null input
     * throws at isEmpty, which every caller here catches and turns into a failure broadcast.
     */
    private String extractNameFromJson(String jsonString, String type) {
        if (!jsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                return jsonObject.getString(type);
            } catch (Exception exception) {
                exception.printStackTrace();
                return jsonString;
            }
        }
        return jsonString;
    }

    //Called when the Link activity closes; its result is handed to the LinkResultHandler.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //passing onActivityResult arguments to the LinkResultHandler
        if (!myPlaidResultHandler.onActivityResult(requestCode, resultCode, data)) {
            // The handler returns false for results that are not Link's; these are only logged and
            // otherwise ignored.
            Log.i(
                    PlaidActivityJava.class.getSimpleName(),
                    "Not handled"
            );
        }
    }

}
