package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Information about the Ingo service, looked up through InstanceManager.
 */
public class IngoServiceInfoResponse extends MobileStatusResponse {
}
