package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * The cards registered to the customer.
 */
public class MobileCardResponse extends MobileStatusResponse {

	/**
	 * The cards.
	 */
	public List<Card> cards;
}
