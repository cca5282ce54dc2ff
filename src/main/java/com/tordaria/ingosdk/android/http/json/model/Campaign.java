package com.tordaria.ingosdk.android.http.json.model;

/**
 * A campaign the customer takes part in; the session keeps the active one.
 */
public class Campaign {
}
