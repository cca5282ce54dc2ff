package com.tordaria.ingosdk.android.http.json.model;

import java.io.Serializable;

/**
 * A multiple-choice identity check question.
 */
public class KycQuestion implements Serializable {

	/**
	 * The question text.
	 */
	public String question;

	/**
	 * First answer, or empty.
	 */
	public String answer1;

	/**
	 * Second answer, or empty.
	 */
	public String answer2;

	/**
	 * Third answer, or empty.
	 */
	public String answer3;

	/**
	 * Fourth answer, or empty.
	 */
	public String answer4;

	/**
	 * Fifth answer, or empty.
	 */
	public String answer5;

	/**
	 * Kind of question, sent back with the chosen answer.
	 */
	public String questionType;
}
