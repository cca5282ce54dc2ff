package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.KeyValuePair;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * Reply to GetApplicationPropertiesRequest.
 */
public class StringListResponse extends MobileStatusResponse {

	/**
	 * The named values.
	 */
	public List<KeyValuePair> values;
}
