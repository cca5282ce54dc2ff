package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to CampaignsRequest.
 */
public class CampaignsResponse extends MobileStatusResponse {
}
