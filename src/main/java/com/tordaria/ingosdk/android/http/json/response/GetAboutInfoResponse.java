package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * Reply to GetAboutInfoRequest.
 */
public class GetAboutInfoResponse extends MobileStatusResponse {

	/**
	 * The about text, as HTML.
	 */
	public String aboutInfo;
}
