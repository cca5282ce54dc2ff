package com.tordaria.ingosdk.android.asynctask.model;

import java.io.Serializable;

/**
 * The outcome of a check-image validation, written to a file for the bound client to read.
 */
public class A2iAOutputWrapper implements Serializable
{
	/**
	 * Version of the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * What the validation found.
	 */
	public String message;
}
