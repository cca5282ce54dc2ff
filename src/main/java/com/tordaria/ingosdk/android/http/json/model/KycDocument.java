package com.tordaria.ingosdk.android.http.json.model;

/**
 * An identity document uploaded for the identity check.
 */
public class KycDocument {

	/**
	 * Kind of content; 0 for the images the camera takes.
	 */
	public int contentType;

	/**
	 * Which document: 1 selfie, 2 ID front, 3 ID back.
	 */
	public int documentType;

	/**
	 * Name of the file.
	 */
	public String fileName;

	/**
	 * The file content, Base64 encoded.
	 */
	public String documentContent;
}
