package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

/**
 * A legal document with its full text.
 */
public class LegalDocumentResponse extends MobileStatusResponse {

	/**
	 * Id of the document.
	 */
	public String legalDocumentId;

	/**
	 * Title of the document.
	 */
	public String title;

	/**
	 * Text of the document, as HTML.
	 */
	public String staticContent;
}
