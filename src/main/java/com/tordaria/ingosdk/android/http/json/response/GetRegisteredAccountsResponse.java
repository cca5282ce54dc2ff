package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Holds information returned from the REST call
 */
public class GetRegisteredAccountsResponse extends MobileStatusResponse {}
