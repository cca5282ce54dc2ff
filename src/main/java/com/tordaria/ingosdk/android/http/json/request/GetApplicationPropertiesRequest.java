/*
 * Request for the GetApplicationProperties REST method, whose reply is parsed as a
 * StringListResponse. It replaces the default progress text with the json_request_connecting
 * string, so the user sees a connecting message while it runs.
 */
package com.tordaria.ingosdk.android.http.json.request;

import android.content.Context;

import com.tordaria.ingosdk.android.R;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.StringListResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * This request is used to retrieve the application properties from the Ingo
 * connect API
 * 
 */
public final class GetApplicationPropertiesRequest extends BaseRequest {
    
    @Override
    public String getMethodName() {
        // Fixed method name, unlike the sibling request classes, which return null here.
        return "GetApplicationProperties";
    }
    
    
    @Override
    public Class<? extends MobileStatusResponse> getResponseClass() {
        return StringListResponse.class;
    }
    
    
    @Override
    public String getProgressMessage(Context c) {
        return c.getString(R.string.json_request_connecting);
    }
}
