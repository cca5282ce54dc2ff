package com.tordaria.ingosdk.android.http.json.request;

import com.tordaria.ingosdk.android.http.json.model.KycDocument;
import com.tordaria.ingosdk.android.http.json.request.base.BaseRequest;

/**
 * Uploads an identity document for the identity check.
 */
public class UploadKYCDocumentRequest extends BaseRequest {

	/**
	 * The document.
	 */
	public KycDocument kycDocument;

	/**
	 * @return "UploadKYCDocument", the service method this request calls
	 */
	@Override
	public String getMethodName() {
		// Selects the service method that receives kycDocument; the name must match the service's
		// method exactly.
		return "UploadKYCDocument";
	}
}
