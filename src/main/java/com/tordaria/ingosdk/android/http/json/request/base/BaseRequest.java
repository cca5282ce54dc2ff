package com.tordaria.ingosdk.android.http.json.request.base;

import android.content.Context;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * <p>
 * Represents a base.request object to be sent to the Ingo Connect API.
 * </p>
 */
public abstract class BaseRequest {
    
    /**
     * Transient keeps this UI flag out of the serialized request body.
     */
    public transient boolean showProgressMessage = true;
    
    
    /**
     * Exposes the name of the REST method being targeted.
     * 
     * @return String representing the method name
     */
    public abstract String getMethodName();
    
    
    /**
     * Exposes the name of the Response Class to be used.
     * 
     * @return Class representing the response class
     */
    public Class<? extends MobileStatusResponse> getResponseClass() {
	// Subclasses override this when the reply carries more than the status fields.
	return MobileStatusResponse.class;
    }
    
    
    /**
     * Allows child classes to specify the message displayed while the request is in progress.
     * 
     * @return String The message to show while the request is in progress.
     */
    public String getProgressMessage(Context context) {
	// Default text shown while a request runs; subclasses may override.
	return context.getString(R.string.json_request_default);
    }
    
}
