package com.tordaria.ingosdk.android.http.json.response;

import com.tordaria.ingosdk.android.http.json.response.base.MobileStatusResponse;

import java.util.List;

/**
 * The legal documents of the customer and whether each is accepted.
 */
public class CustomerLegalDocumentsResponse extends MobileStatusResponse {

	/**
	 * The documents.
	 */
	public List<LegalDocument> customerLegalDocumentSummaries;

	/**
	 * Summary of one legal document.
	 */
	public static class LegalDocument {

		/**
		 * Id of the document.
		 */
		public String legalDocumentId;

		/**
		 * Title of the document.
		 */
		public String title;

		/**
		 * Whether the customer has accepted it.
		 */
		public boolean isAccepted;
	}
}
