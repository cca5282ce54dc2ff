/*
 * Runs an ApiCallAsyncTask request only after LocationService reports valid location data. The
 * latitude, longitude, state and country code are copied into the request, and the inherited
 * doInBackground does the call. If the data is not yet valid, it polls every 100 ms up to 80
 * times, about 8 seconds. If the data never becomes valid or the wait is interrupted, it returns a
 * location error without any network call.
 */
package com.tordaria.ingosdk.android.http.asynctask;

import com.tordaria.ingosdk.android.http.asynctask.callback.LocationRequiredApiCallAsyncTaskCallback;
import com.tordaria.ingosdk.android.http.json.model.LocationData;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.request.base.RequestContainingGeoLocation;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;
import com.tordaria.ingosdk.android.manager.InstanceManager;
import com.tordaria.ingosdk.android.service.LocationService;
import com.tordaria.ingosdk.android.util.Logger;

/**
 * <code>AsyncTask</code> for server API calls that require geo location data.
 * Location is retrieved asynchronously so it may not be available immediately when doInBackground is called.
 */
public final class LocationRequiredApiCallAsyncTask extends ApiCallAsyncTask {
    
    private static final Logger logger = new Logger(LocationRequiredApiCallAsyncTask.class);

    /**
     * Constructor that passes its arguments on to {@link ApiCallAsyncTask}.
     * @param callback
     * @param baseRequest
     */
    public LocationRequiredApiCallAsyncTask(LocationRequiredApiCallAsyncTaskCallback callback, final BaseRequest baseRequest) {
        // The callback must be the location-aware callback type, but the request is only checked
        // by the cast in setLocationDataOnRequestObject.
        super(callback, baseRequest);
    }
    
    @Override
    protected MobileStatusResponse doInBackground(Object... params) {
        MobileStatusResponse statusResponseToReturn = null;
        // Fast path: location is already valid, so there is no waiting.
        if (LocationService.isLocationDataValid()) {
            setLocationDataOnRequestObject();
            return super.doInBackground(params);
        } else {
            // Poll for valid location data every 100 ms, up to 80 times.
            for (int attempt = 0; attempt < 80; attempt++) {
                try {
                    // An interruption (the task cancelled) is logged and ends polling without the
                    // network call.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    logger.error("Encountered InterruptedException while trying to wait 8 seconds between location checks: " + e.toString(), e);
                    // Leaving the loop here falls through to the location-issue response.
                    break;
                }
                if (LocationService.isLocationDataValid()) {
                    setLocationDataOnRequestObject();
                    return super.doInBackground(params);
                }
            }
        }
        if (statusResponseToReturn == null) {
            statusResponseToReturn = generateLocationIssueResponse();
        }
        return statusResponseToReturn;
    }

    private void setLocationDataOnRequestObject() {
        LocationData locationData = LocationService.getLocationData();
        // The request must be a RequestContainingGeoLocation. Otherwise this cast throws
        // ClassCastException in doInBackground, and it is not caught here.
        RequestContainingGeoLocation requestContainingGeoLocation = (RequestContainingGeoLocation) baseRequest;
        requestContainingGeoLocation.geoLatitude = locationData.getLatitude();
        requestContainingGeoLocation.geoLongitude = locationData.getLongitude();
        requestContainingGeoLocation.geoState = locationData.getState();
        requestContainingGeoLocation.countryCode = locationData.getCountryCode();
    }

    /**
     * Code -1337 differs from the -1 used for network errors in the sibling tasks. It is paired
     * with the build config's location-issue message.
     */
    private MobileStatusResponse generateLocationIssueResponse() {
        MobileStatusResponse statusResponseToReturn = new MobileStatusResponse();
        statusResponseToReturn.errorCode = -1337;
        statusResponseToReturn.errorMessage = InstanceManager.getBuildConfigs().getLocationIssueMessage();
        return statusResponseToReturn;
    }

}
