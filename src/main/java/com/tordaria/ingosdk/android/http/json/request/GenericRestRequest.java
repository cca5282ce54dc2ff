package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Request whose response class and progress message are chosen by the caller at construction
 * instead of fixed per subclass, so one type can serve any MobileStatusResponse; it names no REST
 * method.
 */
public class GenericRestRequest extends BaseRequest {
    
    /**
     * String resource id passed to Context.getString; transient keeps it out of Java
     * serialization, like BaseRequest.showProgressMessage.
     */
    transient int progressMessage;
    transient Class responseClass;
    
    
    public GenericRestRequest(
	    Class<? extends MobileStatusResponse> responseClass) {
	// Falls back to R.string.json_request_default, the same text BaseRequest shows.
	this(responseClass, R.string.json_request_default);
    }
    
    
    public GenericRestRequest(
	    Class<? extends MobileStatusResponse> responseClass,
	    int progressMessage) {
	this.responseClass = responseClass;
	this.progressMessage = progressMessage;
    }
    
    
    @Override
    public String getProgressMessage(Context context) {
	// The stored id must be a valid string resource, or getString throws
	// Resources.NotFoundException.
	return context.getString(progressMessage);
    }
    
    
    @Override
    public String getMethodName() {
	return null;
    }
    
    
    @Override
    public Class<? extends MobileStatusResponse> getResponseClass() {
	return this.responseClass;
    }
    
}
