/*
 * Request that names no REST method and has its reply parsed as CampaignRewardsResponse; progress
 * message and showProgressMessage flag come unchanged from BaseRequest.
 */
package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;
import com.tordaria.ingosdk.android.http.json.response.CampaignRewardsResponse;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

public class CampaignRewardsRequest extends BaseRequest {
    
    @Override
    public String getMethodName() {
	// Returns null instead of a method name such as GetApplicationPropertiesRequest supplies.
	return null;
    }
    
    
    @Override
    public Class<? extends MobileStatusResponse> getResponseClass() {
	return CampaignRewardsResponse.class;
    }
}
