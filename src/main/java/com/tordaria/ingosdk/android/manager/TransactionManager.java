package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.model.Card;
import com.tordaria.ingosdk.android.http.json.response.PersistStatusResponse;

import java.util.LinkedList;
import java.util.List;

/**
 * The TransactionManager is a singleton that will contains meta data about individual transactions. This helps keep
 * track of information that needs to be persisted across the transaction processes
 */
public class TransactionManager {

	/**
	 * The type of transaction
	 */
	private int transactionType;

	/**
	 * The id used for transactions
	 */
	private String transactionId;

	/**
	 * The GUIDs for transaction attempts
	 */
	private List<String> attemptIds = new LinkedList<String>();

	/**
	 * The amount of the transaction
	 */
	private long amount = -1;

	/**
	 * The card being used in the transaction
	 */
	private Card card;

	/**
	 * Not cleared by anything shown here other than a reset, which drops the whole instance.
	 */
	private PersistStatusResponse persistStatusResponse;

	/**
	 * The singleton instance of this class
	 */
	private static TransactionManager instance = null;

	/**
	 * Private constructor
	 */
	private TransactionManager() {

	}

	/**
	 * Resets the singleton instance
	 */
	public static void reset() {
		// The next getInstance creates a fresh manager with amount -1 and an empty attempt list.
		instance = null;
	}

	/**
	 * Not synchronized, unlike the other singletons, so callers should stay on a single thread.
	 */
	public static TransactionManager getInstance() {
		if(instance == null) {
			instance = new TransactionManager();
		}

		return instance;
	}

	/**
	 * Replaces the singleton outright; passing null behaves like reset.
	 */
	public static void setInstance(TransactionManager instance) {
		TransactionManager.instance = instance;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/**
	 * The current attempt is the last id in the list; returns null when the list is null or empty.
	 */
	public String getCurrentTransactionAttemptId() {
		if(getAttemptIds() != null && getAttemptIds().size() > 0) {
			return getAttemptIds().get(getAttemptIds().size() - 1);
		}

		return null;
	}

	public List<String> getAttemptIds() {
		return attemptIds;
	}

	public void setAttemptIds(List<String> attemptIds) {
		this.attemptIds = attemptIds;
	}

	public long getAmount() {
		return amount;
	}

	/**
	 * The field starts at -1 before any amount is set.
	 */
	public void setAmount(long amount) {
		this.amount = amount;
	}

	public Card getCard() {
		return card;
	}

	public void setCard(Card card) {
		this.card = card;
	}

	public PersistStatusResponse getPersistStatusResponse() {
		return persistStatusResponse;
	}

	public void setPersistStatusResponse(PersistStatusResponse persistStatusResponse) {
		this.persistStatusResponse = persistStatusResponse;
	}
}
