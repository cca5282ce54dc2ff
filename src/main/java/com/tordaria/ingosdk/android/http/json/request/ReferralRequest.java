package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.ReferralResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Request with no REST method name whose reply is parsed as ReferralResponse; progress text and
 * flag are inherited from BaseRequest.
 */
public class ReferralRequest extends BaseRequest {
    
    @Override
    public String getMethodName() {
	return null;
    }
    
    
    @Override
    public Class<? extends MobileStatusResponse> getResponseClass() {
	return ReferralResponse.class;
    }
}
