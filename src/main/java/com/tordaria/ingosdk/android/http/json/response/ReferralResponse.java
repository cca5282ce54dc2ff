package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to ReferralRequest.
 */
public class ReferralResponse extends MobileStatusResponse {
}
