// Stand-in, test code only: the check-deposit service that the SDK calls (see the class comment).
package com.tordaria.ingosdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * STAND-IN for the remote check-deposit service that the SDK (com.tordaria.ingosdk.android) talks to. It is
 * not the real service: a small in-memory server for tests and the Launch runner, listening on 127.0.0.1 at
 * the port given, answering the calls the SDK makes, in the shapes the SDK reads.
 * <p>
 * With server_url = {@code http://127.0.0.1:PORT/SpykeMobileService2.svc/json/} the SDK calls:
 * <ul>
 * <li>RPC: POST {@code /SpykeMobileService2.svc/json/<Method>}, a JSON body, a JSON answer (method names are
 * matched without regard to case);</li>
 * <li>REST: {@code /MobileServices.svc/...} (IngoBuildConfigs.getRestURL) and web API {@code /...}
 * (getWebApiURL); both are routed alike, empty path segments ("//") are ignored;</li>
 * <li>{@code GET /SystemStatus}: 200 while up, 503 after {@link #setSystemAvailable(boolean)} false.</li>
 * </ul>
 * Every call but the partner sign-in needs the {@code SessionId} header of a live session; the partner
 * sign-in needs the {@code IovationBlackBox} header. Answers carry errorCode 0 on success, otherwise:
 * 11101 unknown partner, 11102 SSO token not valid, 11103 session not valid, 11104 no device blackbox,
 * 11105 not found, 11106 not allowed now, 11107 manual verification required, 11108 KYC hard fail (the text
 * is the errorMessage), 11201-11205 card refused, 11301-11305 transaction refused, 11401-11402 promo or
 * reward refused, 11501 terms or policy not current.
 * <p>
 * Rules it applies:
 * <ul>
 * <li>BIN: a BIN is allowed when it is a Visa (starts with 4) or a Mastercard (51-55, 2221-2720) and no
 * blocked prefix ({@link #blockBin(String)}) matches. A card number must also pass the Luhn check; an
 * expiry (MMYY) must not be past.</li>
 * <li>Images: an attempt's images are valid when its front and back are both uploaded and both are JPEG
 * (begin with FF D8); otherwise ValidateImages answers isImageValid false with a new attempt id.</li>
 * <li>Fees: in minutes (type 100) 3% of the amount, at least $2.00; in days (type 200) no fee. Promo codes
 * and applied rewards pay back the fee, up to the fee.</li>
 * <li>Review: each GetReviewStatus of a processed check moves the review one step (3 steps). At the last
 * step the check is declined (processingStatus 1009, declineReasonCode 2001) when its amount is over
 * {@link #declineOver} ($1,000.00 unless changed), otherwise approved (1101): in minutes it is loaded at
 * once (loadStatus 1011), in days DELAY_TIME_IN_DAYS days after it was made.</li>
 * <li>KYC: a customer with questions ({@link #addKycQuestion}) has kycStatus 100, and ProcessTransaction
 * answers requiresKyc with them. All right answers make it 200, any wrong one 400 (manual verification).
 * ID front, back and selfie uploads make it 500 (in review). {@link Customer#hardFailText} set gives 11108.</li>
 * </ul>
 * HTTP is served by hand (HTTP/1.1, one request per connection): com.sun.net.httpserver answers 400 to a
 * request path that begins with "//", which the SDK sends for its web-API calls.
 */
public class IngoServer {

	/** The partner connect id, partner id and the customer (id and SSO token) every new server holds. */
	public static final String DEFAULT_PARTNER_CONNECT_ID = "teltevan", DEFAULT_PARTNER_ID = "100",
			DEFAULT_CUSTOMER_ID = "1001", DEFAULT_SSO_TOKEN = "sso-1001";

	/** A partner, found by its connect id at sign-in. */
	public static class Partner {
		/** Sign-in id, id, name, sponsor bank text (the landing footer) and survey URL (none when null). */
		public String connectId, partnerId, partnerName, sponsorBank, surveyUrl;
	}

	/** A customer; the fields not transient are the customer as the SDK reads it. */
	public static class Customer {
		/** Identity and address. */
		public String customerId, firstName, lastName, addressLine1, addressLine2, city, state, zip;
		/** Account flags the SDK reads. */
		public boolean isEmailVerified = true, passwordChangeRequired, hasTransactionsThatRequireFranking;
		/** 0 none needed, 100 questions pending, 200 verified, 300 cannot verify, 400 manual, 500 in review. */
		public int kycStatus;
		/** Business verification: 2 and 3 stop deposits. */
		public int businessCipStatus;
		/** Partner and SSO token the customer signs in with. */
		public transient String partnerId, ssoToken;
		/** When set, KYC hard-fails with this text. */
		public transient String hardFailText;
		/** Versions of the terms and the privacy policy the customer accepted. */
		public transient String acceptedTermsVersion, acceptedPrivacyVersion;
		/** Ids of the legal documents the customer accepted. */
		public transient Set<String> acceptedLegalDocuments = new HashSet<>();
		/** KYC questions, with their right answers. */
		public transient List<KycQuestion> kycQuestions = new ArrayList<>();
		/** KYC documents uploaded. */
		public transient List<KycDocument> kycDocuments = new ArrayList<>();
	}

	/** A registered card; the fields not transient are the card as the SDK reads it. */
	public static class Card {
		/** Card fields the SDK reads; the expiry is MMYY. */
		public String cardId, hashId, cardNickname, lastFourDigits, expirationMonthYear;
		/** 0 other, 1 Visa, 2 Mastercard. */
		public int issuerType;
		/** Largest check, in pennies. */
		public long currentCardMax = 250000;
		/** Owner and the data given at registration. */
		public transient String customerId, cardNumber, nameOnCard, zip;
		/** Billing address sent at registration. */
		public transient String addressLine1, addressLine2, city, state;
	}

	/** A legal document every customer must accept. */
	public static class LegalDocument {
		/** Id, title and HTML text. */
		public String legalDocumentId, title, staticContent;
	}

	/** Terms and conditions or privacy policy: id, version and HTML text. */
	public static class Policy {
		/** Id, version and HTML text. */
		public String id, version, content;
	}

	/** A KYC question, with up to five answers. */
	public static class KycQuestion {
		/** Question, answers and its type. */
		public String question, answer1, answer2, answer3, answer4, answer5, questionType;
		/** The right answer. */
		public transient String rightAnswer;
	}

	/** An uploaded KYC document. */
	public static class KycDocument {
		/** 1 selfie, 2 ID front, 3 ID back; and the content type. */
		public int documentType, contentType;
		/** File name sent. */
		public String fileName;
		/** Decoded content. */
		public byte[] bytes;
	}

	/** A campaign reward a customer can apply to a deposit; it pays back the fee up to its amount. */
	public static class Reward {
		/** Id, name and description. */
		public String campaignRewardId, name, description;
		/** Amount, in pennies. */
		public long rewardAmount;
		/** 0 available, 1 redeemed. */
		public int campaignRewardState;
		/** Owner. */
		public transient String customerId;
		/** Whether the customer has seen it in the rewards list. */
		public transient boolean viewed;
	}

	/** A check deposit; the fields not transient are the transaction as the SDK reads it. */
	public static class Transaction {
		/** Id and ISO dates (yyyy-MM-ddTHH:mm:ss). */
		public String transactionId, createdOn, expectedLoadDate, actualLoadDate;
		/** 1000 open, 1003 in review, 1009 declined, 1012 cancelled, 1014 franking required, 1101 approved. */
		public int processingStatus = 1000;
		/** 1 created, 2 amount and fees set, 3 processed, 4 finished (loaded or declined), 5 cancelled. */
		public int state = 1;
		/** 1001 load pending, 1011 loaded. */
		public int loadStatus;
		/** 100 in minutes, 200 in days (0 until processed). */
		public int mobileTransactionTypeId;
		/** Check amount, amount loaded and fee, in pennies; the fee is -1 until processed. */
		public long amount, loadAmount, fee = -1;
		/** Decline reason. */
		public String declineReasonMessage;
		/** Decline reason code (0 when not declined). */
		public int declineReasonCode;
		/** The card it loads. */
		public String cardNickname, lastFourDigitsOfCard;
		/** Owner, card, promo code applied, cancel place and reason. */
		public transient String customerId, cardId, promoCode, cancelLocation, cancelReason;
		/** Credit from the promo code, in pennies. */
		public transient long promoCredit;
		/** Rewards applied. */
		public transient List<String> rewardIds = new ArrayList<>();
		/** Review polls so far. */
		public transient int polls;
		/** When it was made and when the money is loaded, in milliseconds. */
		public transient long created, loadTime;
		/** Image attempts, oldest first. */
		public transient List<Attempt> attempts = new ArrayList<>();
		/** The franked (void) picture, when sent. */
		public transient byte[] voidImage;
		/** Customer-experience answers sent. */
		public transient List<String> experiences = new ArrayList<>();
	}

	/** One attempt at the check images of a transaction. */
	public static class Attempt {
		/** Attempt id and its transaction. */
		public String id, transactionId;
		/** Images by "side:type" (side 0 front, 1 back; type 0 check). */
		public Map<String, byte[]> images = new HashMap<>();
		/** Whether ValidateImages found them valid. */
		public boolean valid;
	}

	/** A signed-in session. */
	private static class Session {
		/** Session id, partner, customer (after customer sign-in) and device blackbox. */
		String id, partnerId, customerId, blackBox;
	}

	/** An HTTP answer. */
	private static class Reply {
		/** HTTP status. */
		final int status;
		/** Content type. */
		final String type;
		/** Body. */
		final byte[] body;

		/** An answer of the status, type and body given. */
		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** Port to listen on. */
	private final int port;
	/** JSON of holders and answers. */
	private final Gson gson = new Gson();
	/** Serves the connections. */
	private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "IngoServer");
		t.setDaemon(true);
		return t;
	});
	/** The listening socket while started. */
	private ServerSocket socket;
	/** Partners by connect id. */
	private final Map<String, Partner> partners = new LinkedHashMap<>();
	/** Customers by id. */
	private final Map<String, Customer> customers = new LinkedHashMap<>();
	/** Cards by id. */
	private final Map<String, Card> cards = new LinkedHashMap<>();
	/** Sessions by id. */
	private final Map<String, Session> sessions = new HashMap<>();
	/** Legal documents by id. */
	private final Map<String, LegalDocument> legalDocuments = new LinkedHashMap<>();
	/** Transactions by id. */
	private final Map<String, Transaction> transactions = new LinkedHashMap<>();
	/** Image attempts by id. */
	private final Map<String, Attempt> attempts = new HashMap<>();
	/** Campaign rewards by id. */
	private final Map<String, Reward> rewards = new LinkedHashMap<>();
	/** Promo codes and their credit, in pennies. */
	private final Map<String, Long> promoCodes = new HashMap<>();
	/** Application properties sent to the SDK. */
	private final Map<String, String> properties = new TreeMap<>();
	/** Blocked BIN prefixes. */
	private final Set<String> blockedBins = new HashSet<>();
	/** Calls received, as "METHOD /path". */
	private final List<String> calls = new ArrayList<>();
	/** Whether /SystemStatus answers 200. */
	private volatile boolean systemAvailable = true;
	/** Next id of each kind. */
	private long nextId = 2001, nextTransactionId = 100000000001L;
	/** Dates as the SDK reads them. */
	private final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	/** A check over this amount (pennies) is declined in review. */
	public volatile long declineOver = 100000;
	/** Current terms and conditions and privacy policy. */
	public final Policy terms = new Policy(), privacyPolicy = new Policy();
	/** About text (HTML). */
	public volatile String aboutInfo = "<h3>About</h3><p>Deposit a check to your card: take a picture of each side,"
			+ " choose when you want the money, and we review it.</p>";

	/**
	 * A server for the port given, holding the default partner, one customer ({@link #DEFAULT_CUSTOMER_ID},
	 * {@link #DEFAULT_SSO_TOKEN}) with one Visa card and both legal documents accepted, the promo code NOFEE,
	 * and default application properties, terms and privacy policy.
	 */
	public IngoServer(int port) {
		this.port = port;
		addPartner(DEFAULT_PARTNER_CONNECT_ID, DEFAULT_PARTNER_ID, "Teltevan");
		setPolicy(terms, "1", "1", "<h3>Terms and Conditions</h3><p>Checks are reviewed before the money is loaded.</p>");
		setPolicy(privacyPolicy, "1", "1", "<h3>Privacy Policy</h3><p>Check images are kept to review the deposit.</p>");
		addLegalDocument("1", "Terms of Use", "<h3>Terms of Use</h3><p>Deposit only checks made out to you.</p>");
		addLegalDocument("2", "E-Sign Consent", "<h3>E-Sign Consent</h3><p>You agree to get notices electronically.</p>");
		properties.put("DELAY_TIME_IN_DAYS", "10");
		properties.put("CLAIM_ALL_REWARDS_ENABLED", "false");
		properties.put("IS_MITEK_ENABLED", "false");
		properties.put("MIN_CHECK_AMOUNT_IN_MINUTES_VALUE", "500");
		properties.put("MIN_CHECK_AMOUNT_IN_DAYS_VALUE", "100");
		properties.put("MIN_CHECK_AMOUNT_MESSAGE", "The smallest check you can deposit is %s.");
		properties.put("MIN_CHECK_AMOUNT_IN_MINUTES_MESSAGE", "A check for money in minutes must be at least %s.");
		properties.put("MIN_CHECK_AMOUNT_IN_DAYS_MESSAGE", "A check for money in days must be at least %s.");
		addPromoCode("NOFEE", 100000);
		Customer customer = addCustomer(DEFAULT_CUSTOMER_ID, DEFAULT_SSO_TOKEN);
		customer.acceptedLegalDocuments.addAll(legalDocuments.keySet());
		addCard(DEFAULT_CUSTOMER_ID, "4111111111111111", "Everyday Visa", "1230");
	}

	/** Starts listening on 127.0.0.1. */
	public synchronized void start() throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		final ServerSocket listening = socket;
		Thread acceptor = new Thread(() -> {
			while (!listening.isClosed()) {
				try {
					Socket connection = listening.accept();
					pool.execute(() -> serve(connection));
				} catch (IOException closed) {
					// stop() closed the socket
				}
			}
		}, "IngoServer-" + port);
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** Stops listening. */
	public synchronized void stop() {
		try {
			if (socket != null) socket.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	// ---------------------------------------------------------------- seeding and inspection (tests)

	/** Makes /SystemStatus answer 200 (true) or 503 (false). */
	public void setSystemAvailable(boolean available) {
		systemAvailable = available;
	}

	/** Adds a partner that signs in with the connect id given. */
	public synchronized Partner addPartner(String connectId, String partnerId, String name) {
		Partner partner = new Partner();
		partner.connectId = connectId;
		partner.partnerId = partnerId;
		partner.partnerName = name;
		partner.sponsorBank = "Banking services provided by Tordaria Bank, N.A.";
		partners.put(connectId, partner);
		return partner;
	}

	/** Adds a customer of the default partner, signing in with the SSO token given, with an address. */
	public synchronized Customer addCustomer(String customerId, String ssoToken) {
		Customer customer = new Customer();
		customer.customerId = customerId;
		customer.ssoToken = ssoToken;
		customer.partnerId = DEFAULT_PARTNER_ID;
		customer.firstName = "Alex";
		customer.lastName = "Rivera";
		customer.addressLine1 = "100 Main Street";
		customer.city = "Austin";
		customer.state = "TX";
		customer.zip = "78701";
		customers.put(customerId, customer);
		return customer;
	}

	/** Adds a card to a customer (number as digits, expiry MMYY) with the card rules skipped. */
	public synchronized Card addCard(String customerId, String cardNumber, String nickname, String expirationMonthYear) {
		Card card = new Card();
		card.cardId = String.valueOf(nextId++);
		card.customerId = customerId;
		card.cardNumber = cardNumber;
		card.cardNickname = nickname;
		card.expirationMonthYear = expirationMonthYear;
		card.lastFourDigits = cardNumber.substring(cardNumber.length() - 4);
		card.issuerType = issuer(cardNumber);
		card.hashId = sha256(cardNumber).substring(0, 32);
		cards.put(card.cardId, card);
		return card;
	}

	/** Adds (or replaces) a legal document; no customer has accepted it. */
	public synchronized LegalDocument addLegalDocument(String id, String title, String html) {
		LegalDocument document = new LegalDocument();
		document.legalDocumentId = id;
		document.title = title;
		document.staticContent = html;
		legalDocuments.put(id, document);
		for (Customer customer : customers.values()) customer.acceptedLegalDocuments.remove(id);
		return document;
	}

	/** Sets the id, version and text of the terms or the privacy policy. */
	public synchronized void setPolicy(Policy policy, String id, String version, String html) {
		policy.id = id;
		policy.version = version;
		policy.content = html;
	}

	/** Sets an application property (null removes it). */
	public synchronized void setApplicationProperty(String key, String value) {
		if (value == null) properties.remove(key);
		else properties.put(key, value);
	}

	/** Refuses the BINs that begin with the prefix given. */
	public synchronized void blockBin(String prefix) {
		blockedBins.add(prefix);
	}

	/** Adds a KYC question (with its right answer among the answers) to a customer, whose kycStatus becomes 100. */
	public synchronized KycQuestion addKycQuestion(String customerId, String questionType, String question, String rightAnswer, String... answers) {
		KycQuestion q = new KycQuestion();
		q.questionType = questionType;
		q.question = question;
		q.rightAnswer = rightAnswer;
		q.answer1 = answers.length > 0 ? answers[0] : null;
		q.answer2 = answers.length > 1 ? answers[1] : null;
		q.answer3 = answers.length > 2 ? answers[2] : null;
		q.answer4 = answers.length > 3 ? answers[3] : null;
		q.answer5 = answers.length > 4 ? answers[4] : null;
		Customer customer = customers.get(customerId);
		customer.kycQuestions.add(q);
		customer.kycStatus = 100;
		return q;
	}

	/** Adds an available campaign reward of the amount given (pennies) to a customer. */
	public synchronized Reward addReward(String customerId, String name, long amount) {
		Reward reward = new Reward();
		reward.campaignRewardId = String.valueOf(nextId++);
		reward.customerId = customerId;
		reward.name = name;
		reward.description = name + ": " + dollars(amount) + " back on your fee";
		reward.rewardAmount = amount;
		rewards.put(reward.campaignRewardId, reward);
		return reward;
	}

	/** Adds a promo code that pays back the fee up to the credit given (pennies). */
	public synchronized void addPromoCode(String code, long credit) {
		promoCodes.put(code.toUpperCase(Locale.US), credit);
	}

	/**
	 * Adds a processed deposit of a customer's card (type 100 in minutes, 200 in days) made at the time given,
	 * in review; {@link #completeReview(String)} finishes its review.
	 */
	public synchronized Transaction addTransaction(String customerId, String cardId, long amount, int type, Date createdOn) {
		Transaction tx = newTransaction(customerId);
		tx.created = createdOn.getTime();
		tx.createdOn = iso.format(createdOn);
		tx.amount = amount;
		submit(tx, cards.get(cardId), type);
		return tx;
	}

	/** Finishes the review of a processed deposit by the review rule (approved, or declined over {@link #declineOver}). */
	public synchronized Transaction completeReview(String transactionId) {
		Transaction tx = transactions.get(transactionId);
		tx.polls = 3;
		finishReview(tx);
		return tx;
	}

	/** Makes a processed deposit wait for its franked (void) picture (processingStatus 1014). */
	public synchronized void requireFranking(String transactionId) {
		transactions.get(transactionId).processingStatus = 1014;
	}

	/** Stores a check image (side 0 front, 1 back) in the latest attempt of a transaction. */
	public synchronized void putImage(String transactionId, int side, byte[] bytes) {
		Transaction tx = transactions.get(transactionId);
		tx.attempts.get(tx.attempts.size() - 1).images.put(side + ":0", bytes);
	}

	/** The check image of a side (0 front, 1 back) of a transaction, from its valid attempt or else its latest, or null. */
	public synchronized byte[] getImage(String transactionId, int side) {
		return image(transactions.get(transactionId), side + ":0");
	}

	/** The transaction of the id given, or null. */
	public synchronized Transaction getTransaction(String transactionId) {
		return transactions.get(transactionId);
	}

	/** The transactions of a customer, oldest first. */
	public synchronized List<Transaction> getTransactions(String customerId) {
		List<Transaction> list = new ArrayList<>();
		for (Transaction tx : transactions.values()) if (tx.customerId.equals(customerId)) list.add(tx);
		return list;
	}

	/** The customer of the id given, or null. */
	public synchronized Customer getCustomer(String customerId) {
		return customers.get(customerId);
	}

	/** The card of the id given, or null. */
	public synchronized Card getCard(String cardId) {
		return cards.get(cardId);
	}

	/** The cards of a customer, oldest first. */
	public synchronized List<Card> getCards(String customerId) {
		List<Card> list = new ArrayList<>();
		for (Card card : cards.values()) if (card.customerId.equals(customerId)) list.add(card);
		return list;
	}

	/** Whether the customer has a live session. */
	public synchronized boolean isSignedIn(String customerId) {
		for (Session session : sessions.values()) if (customerId.equals(session.customerId)) return true;
		return false;
	}

	/** Ends every session, so the next call answers 11103. */
	public synchronized void expireSessions() {
		sessions.clear();
	}

	/** The calls received so far, as "METHOD /path" (path without the query, empty segments dropped). */
	public synchronized List<String> getCalls() {
		return new ArrayList<>(calls);
	}

	// ---------------------------------------------------------------- HTTP

	/** Reads one request from the connection, answers it and closes the connection. */
	private void serve(Socket connection) {
		try (Socket c = connection) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] requestLine = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<>();
			for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
				int colon = header.indexOf(':');
				if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(Locale.US), header.substring(colon + 1).trim());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// the SDK sends no body with a GET, though some of its GETs set chunked streaming
			boolean get = requestLine[0].equals("GET");
			if (!get && "chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
			} else if (!get) {
				body.write(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))));
			}
			Reply reply;
			try {
				synchronized (this) {
					reply = handle(requestLine[0], requestLine[1], headers, body.toByteArray());
				}
			} catch (RuntimeException e) {
				reply = new Reply(400, "application/json; charset=utf-8", error(11106, "The request could not be read: " + e).toString().getBytes(StandardCharsets.UTF_8));
			}
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + reply.type
					+ "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(reply.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away or sent no request line: nothing to answer
		}
	}

	/** One header line, without its line end ("" at the end of the stream). */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) if (b != '\r') line.write(b);
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	/** Routes one request: system status, RPC, then REST and web API. */
	private Reply handle(String method, String target, Map<String, String> headers, byte[] body) {
		int q = target.indexOf('?');
		List<String> seg = new ArrayList<>();
		for (String s : (q < 0 ? target : target.substring(0, q)).split("/")) if (!s.isEmpty()) seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
		Map<String, String> query = new HashMap<>();
		if (q >= 0) for (String pair : target.substring(q + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) query.put(pair.substring(0, eq).toLowerCase(Locale.US), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		calls.add(method + " /" + String.join("/", seg));
		if (is(seg, "SystemStatus")) return systemAvailable ? text(200, "OK") : text(503, "The system is down.");
		Session session = sessions.get(headers.get("sessionid"));
		if (is(seg, "SpykeMobileService2.svc", "json", "*")) return json(rpc(seg.get(2), session, headers.get("iovationblackbox"), parse(body)));
		if (!seg.isEmpty() && seg.get(0).equalsIgnoreCase("MobileServices.svc")) seg.remove(0);
		if (session == null) return json(invalidSession());
		return rest(method, seg, query, session, body);
	}

	// ---------------------------------------------------------------- RPC

	/** Answers an RPC method. */
	private JsonObject rpc(String name, Session session, String blackBox, JsonObject req) {
		String m = name.toLowerCase(Locale.US);
		if (m.equals("authenticatepartner") || m.equals("authenticatepartnersso")) return authenticatePartner(req, blackBox);
		if (session == null) return invalidSession();
		if (m.equals("authenticatecustomersso")) return authenticateCustomer(req, session);
		if (m.equals("getapplicationproperties")) {
			JsonArray values = new JsonArray();
			for (Map.Entry<String, String> e : properties.entrySet()) values.add(obj("key", e.getKey(), "value", e.getValue()));
			return ok("values", values);
		}
		Customer c = customers.get(session.customerId);
		if (c == null) return invalidSession();
		Card card = cards.get(str(req, "cardId"));
		if (card != null && !card.customerId.equals(c.customerId)) card = null;
		switch (m) {
			case "signout":
				sessions.remove(session.id);
				return ok();
			case "getaboutinfo":
				return ok("aboutInfo", aboutInfo);
			case "gettermsandconditions":
				return ok("termsAndConditions", terms.content, "termsAndConditionsId", terms.id, "version", terms.version);
			case "accepttermsandconditions":
				if (!terms.id.equals(str(req, "termsAndConditionsId")) || !terms.version.equals(str(req, "version"))) return error(11501, "These terms are no longer current.");
				c.acceptedTermsVersion = terms.version;
				return ok();
			case "getprivacypolicy":
				return ok("privacyPolicy", privacyPolicy.content, "privacyPolicyId", privacyPolicy.id, "version", privacyPolicy.version);
			case "acceptprivacypolicy":
				if (!privacyPolicy.id.equals(str(req, "privacyPolicyId")) || !privacyPolicy.version.equals(str(req, "version"))) return error(11501, "This privacy policy is no longer current.");
				c.acceptedPrivacyVersion = privacyPolicy.version;
				return ok();
			case "getcustomerprofile":
				return ok("customer", customerJson(c));
			case "getregisteredcards":
				return cardList(c);
			case "isbinallowed":
			case "iscardallowed":
				return cardAllowed(req);
			case "registercard":
				return registerCard(c, req);
			case "updatecardnickname":
				if (card == null) return error(11105, "The card was not found.");
				if (str(req, "cardNickname") == null || str(req, "cardNickname").trim().isEmpty()) return error(11205, "Please give the card a nickname.");
				card.cardNickname = str(req, "cardNickname").trim();
				return ok();
			case "updatecardexpiration":
				if (card == null) return error(11105, "The card was not found.");
				if (expiryRefusal(str(req, "expirationMonthYear")) != null) return error(11203, expiryRefusal(str(req, "expirationMonthYear")));
				card.expirationMonthYear = str(req, "expirationMonthYear");
				return ok();
			case "deletecard":
				if (card == null) return error(11105, "The card was not found.");
				cards.remove(card.cardId);
				return ok();
			case "createtransaction":
				Transaction created = newTransaction(c.customerId);
				return ok("transactionId", created.transactionId, "transactionAttemptId", created.attempts.get(0).id);
			case "getreviewstatus":
			case "canceltransaction":
			case "createtransactionattempt":
			case "persisttransactionandgetfees":
			case "persisttransactionandgetfee":
			case "addpromo":
			case "persistpromotransaction":
			case "processtransaction":
				Transaction tx = transactions.get(str(req, "transactionId"));
				if (tx == null || !tx.customerId.equals(c.customerId)) return error(11105, "The transaction was not found.");
				return transactionCall(m, c, tx, card, req);
			case "validateimages":
				Attempt attempt = attempts.get(str(req, "transactionAttemptId"));
				Transaction checked = attempt == null ? null : transactions.get(attempt.transactionId);
				if (checked == null || !checked.customerId.equals(c.customerId)) return error(11105, "The transaction was not found.");
				if (checked.state > 2) return notOpen();
				attempt.valid = jpeg(attempt.images.get("0:0")) && jpeg(attempt.images.get("1:0"));
				if (attempt.valid) return ok("isImageValid", true, "transactionAttemptId", attempt.id);
				return ok("isImageValid", false, "transactionAttemptId", newAttempt(checked).id, "errorMessage", "Please take the pictures of the front and back of the check again.");
			case "gettransactionhistory":
				return history(c, req);
			case "validatecustomerkycquestions":
				return validateKyc(c, req);
			case "uploadkycdocument":
				return uploadKycDocument(c, req);
			default:
				return error(11105, "The service has no method " + name + ".");
		}
	}

	/** Partner sign-in: a known partner, a device blackbox and the SSO token of one of its customers. */
	private JsonObject authenticatePartner(JsonObject req, String blackBox) {
		Partner partner = partners.get(str(req, "partnerConnectId"));
		if (partner == null) return error(11101, "This partner is not known.");
		if (blackBox == null || blackBox.isEmpty()) return error(11104, "This device could not be verified.");
		Customer customer = null;
		for (Customer each : customers.values()) {
			if (each.partnerId.equals(partner.partnerId) && each.ssoToken != null && each.ssoToken.equals(str(req, "ssoToken"))) customer = each;
		}
		if (customer == null) return error(11102, "Your sign-in could not be verified. Please sign in again.");
		Session session = new Session();
		session.id = UUID.randomUUID().toString();
		session.partnerId = partner.partnerId;
		session.blackBox = blackBox;
		sessions.put(session.id, session);
		JsonObject o = ok();
		o.addProperty("sessionId", session.id);
		o.addProperty("partnerName", partner.partnerName);
		o.addProperty("partnerId", partner.partnerId);
		return o;
	}

	/** Customer sign-in on a partner session: the customer's id and SSO token. */
	private JsonObject authenticateCustomer(JsonObject req, Session session) {
		Customer c = customers.get(str(req, "customerId"));
		if (c == null || !c.partnerId.equals(session.partnerId) || !c.ssoToken.equals(str(req, "ssoToken"))) {
			return error(11102, "Your sign-in could not be verified. Please sign in again.");
		}
		session.customerId = c.customerId;
		Partner partner = partnerById(session.partnerId);
		JsonObject o = ok();
		o.addProperty("sessionId", session.id);
		o.addProperty("partnerName", partner.partnerName);
		o.addProperty("partnerId", partner.partnerId);
		o.add("customerInfo", customerJson(c));
		o.addProperty("showTermsAndConditions", !terms.version.equals(c.acceptedTermsVersion));
		o.addProperty("showPrivacyPolicy", !privacyPolicy.version.equals(c.acceptedPrivacyVersion));
		o.addProperty("hasTransactionsInFrankingPendingState", c.hasTransactionsThatRequireFranking);
		return o;
	}

	/** BIN or card check: value false, with the reason as errorMessage, when refused. */
	private JsonObject cardAllowed(JsonObject req) {
		String number = str(req, "cardNumber");
		String refusal = number != null && !luhn(digits(number)) ? "The card number is not valid." : binRefusal(number != null ? number : str(req, "binNumber"));
		return refusal == null ? ok("value", true) : ok("value", false, "errorMessage", refusal);
	}

	/** Registers a card: nickname, Luhn check, BIN rule, expiry, not registered already. */
	private JsonObject registerCard(Customer c, JsonObject req) {
		String number = digits(str(req, "cardNumber")), nickname = str(req, "cardNickname"), expiry = str(req, "expirationMonthYear");
		if (nickname == null || nickname.trim().isEmpty()) return error(11205, "Please give the card a nickname.");
		if (!luhn(number)) return error(11202, "The card number is not valid.");
		if (binRefusal(number) != null) return error(11201, binRefusal(number));
		if (expiryRefusal(expiry) != null) return error(11203, expiryRefusal(expiry));
		for (Card card : getCards(c.customerId)) if (card.cardNumber.equals(number)) return error(11204, "This card is already registered.");
		Card card = addCard(c.customerId, number, nickname.trim(), expiry);
		card.nameOnCard = str(req, "nameOnCard");
		card.zip = str(req, "zip");
		card.addressLine1 = str(req, "addressLine1");
		card.addressLine2 = str(req, "addressLine2");
		card.city = str(req, "city");
		card.state = str(req, "state");
		return cardList(c);
	}

	/** The calls on one of the customer's transactions. */
	private JsonObject transactionCall(String m, Customer c, Transaction tx, Card card, JsonObject req) {
		if (m.equals("getreviewstatus")) {
			if (tx.processingStatus == 1003 && ++tx.polls >= 3) finishReview(tx);
			loadIfDue(tx);
			int completed = tx.processingStatus == 1101 || tx.processingStatus == 1009 ? 3 : tx.processingStatus == 1003 ? tx.polls : tx.processingStatus == 1014 ? 1 : 0;
			JsonArray steps = new JsonArray();
			for (int id = 1; id <= 3; id++) steps.add(obj("id", String.valueOf(id), "chunkCount", 1, "chunksCompleted", id <= completed ? 1 : 0));
			return ok("reviewSteps", steps, "transactionData", gson.toJsonTree(tx));
		}
		if (m.equals("canceltransaction")) {
			if (tx.state >= 4 || tx.processingStatus == 1101) return error(11305, "This transaction can no longer be cancelled.");
			tx.state = 5;
			tx.processingStatus = 1012;
			tx.cancelLocation = str(req, "cancelLocation");
			tx.cancelReason = str(req, "cancelReason");
			for (String id : tx.rewardIds) rewards.get(id).campaignRewardState = 0;
			return ok();
		}
		if (tx.state > 2) return notOpen();
		if (m.equals("createtransactionattempt")) return ok("value", newAttempt(tx).id);
		if (m.startsWith("persisttransaction")) {
			boolean validated = false;
			for (Attempt attempt : tx.attempts) validated |= attempt.valid;
			if (!validated) return error(11303, "The check images have not been validated.");
			long amount = num(req, "amount"), min = Math.min(prop("MIN_CHECK_AMOUNT_IN_MINUTES_VALUE"), prop("MIN_CHECK_AMOUNT_IN_DAYS_VALUE"));
			if (amount <= 0 || amount < min) return error(11301, String.format(properties.getOrDefault("MIN_CHECK_AMOUNT_MESSAGE", "%s at least."), dollars(min)));
			tx.amount = amount;
			tx.state = 2;
			return fees(tx);
		}
		if (tx.state < 2) return error(11106, "Enter the amount of the check first.");
		if (card == null) return error(11105, "The card was not found.");
		if (!m.equals("processtransaction")) {
			Long credit = promoCodes.get(String.valueOf(str(req, "promoCode")).trim().toUpperCase(Locale.US));
			if (credit == null) return error(11401, "This promo code is not valid.");
			tx.promoCode = str(req, "promoCode").trim();
			tx.promoCredit = credit;
			return fees(tx);
		}
		int type = (int) num(req, "transactionType");
		if (type != 100 && type != 200) return error(11106, "Choose when you want the money.");
		if (expiryRefusal(card.expirationMonthYear) != null) return error(11203, expiryRefusal(card.expirationMonthYear));
		String timing = type == 100 ? "MINUTES" : "DAYS";
		long min = prop("MIN_CHECK_AMOUNT_IN_" + timing + "_VALUE");
		if (tx.amount < min) return error(11301, String.format(properties.getOrDefault("MIN_CHECK_AMOUNT_IN_" + timing + "_MESSAGE", "%s at least."), dollars(min)));
		if (tx.amount > card.currentCardMax) return error(11302, "The check is over this card's limit of " + dollars(card.currentCardMax) + ".");
		if (c.hardFailText != null) return error(11108, c.hardFailText);
		if (c.kycStatus == 100) return ok("requiresKyc", true, "processingStatus", tx.processingStatus, "kycQuestions", gson.toJsonTree(c.kycQuestions));
		if (c.kycStatus >= 300 || c.businessCipStatus == 2 || c.businessCipStatus == 3) return error(11107, "We need to verify who you are before this deposit.");
		submit(tx, card, type);
		return ok("requiresKyc", false, "declinedReasonCode", 0, "processingStatus", tx.processingStatus, "isReviewRequired", true);
	}

	/** The fees of a transaction for each timing (100 in minutes, 200 in days), with its promo and rewards. */
	private JsonObject fees(Transaction tx) {
		JsonArray list = new JsonArray();
		for (int type : new int[] {100, 200}) {
			long fee = fee(tx.amount, type), promo = Math.min(fee, credit(tx));
			JsonArray fees = new JsonArray();
			fees.add(obj("fee", fee, "promoAmount", promo, "netLoadAmount", tx.amount - fee + promo, "feeType", 1));
			list.add(obj("transactionType", type, "fees", fees));
		}
		return ok("amount", tx.amount, "processingFees", list);
	}

	/** The fee rule: in minutes 3% of the amount, at least $2.00; in days none. */
	private static long fee(long amount, int type) {
		return type == 100 ? Math.max(200, (amount * 3 + 50) / 100) : 0;
	}

	/** Credit of the promo code and the rewards applied, in pennies. */
	private long credit(Transaction tx) {
		long credit = tx.promoCredit;
		for (String id : tx.rewardIds) credit += rewards.get(id).rewardAmount;
		return credit;
	}

	/** Processes a deposit: card, timing, fee and amount loaded fixed, rewards redeemed, review started. */
	private void submit(Transaction tx, Card card, int type) {
		tx.cardId = card.cardId;
		tx.cardNickname = card.cardNickname;
		tx.lastFourDigitsOfCard = card.lastFourDigits;
		tx.mobileTransactionTypeId = type;
		tx.fee = fee(tx.amount, type);
		tx.loadAmount = tx.amount - tx.fee + Math.min(tx.fee, credit(tx));
		tx.state = 3;
		tx.processingStatus = 1003;
		tx.polls = 0;
		for (String id : tx.rewardIds) rewards.get(id).campaignRewardState = 1;
	}

	/** The last review step: declined over {@link #declineOver}, otherwise approved and loaded now or in days. */
	private void finishReview(Transaction tx) {
		if (tx.amount > declineOver) {
			tx.processingStatus = 1009;
			tx.declineReasonCode = 2001;
			tx.declineReasonMessage = "The check is over the amount we can review (" + dollars(declineOver) + ").";
			tx.loadAmount = 0;
			tx.state = 4;
			for (String id : tx.rewardIds) rewards.get(id).campaignRewardState = 0;
			return;
		}
		tx.processingStatus = 1101;
		tx.loadStatus = 1001;
		tx.loadTime = tx.created + (tx.mobileTransactionTypeId == 100 ? 0 : prop("DELAY_TIME_IN_DAYS") * 86400000L);
		tx.expectedLoadDate = iso.format(new Date(tx.loadTime));
		loadIfDue(tx);
	}

	/** Loads an approved deposit once its load time has come. */
	private void loadIfDue(Transaction tx) {
		if (tx.processingStatus == 1101 && tx.loadStatus == 1001 && System.currentTimeMillis() >= tx.loadTime) {
			tx.loadStatus = 1011;
			tx.state = 4;
			tx.actualLoadDate = tx.expectedLoadDate;
		}
	}

	/** A page of the customer's deposits, newest first, after the transaction id given. */
	private JsonObject history(Customer c, JsonObject req) {
		List<Transaction> list = getTransactions(c.customerId);
		list.sort((a, b) -> a.createdOn.equals(b.createdOn) ? b.transactionId.compareTo(a.transactionId) : b.createdOn.compareTo(a.createdOn));
		int start = 0, size = num(req, "pageSize") > 0 ? (int) num(req, "pageSize") : 20;
		for (int i = 0; i < list.size(); i++) if (list.get(i).transactionId.equals(str(req, "pagingTransactionReferenceNumber"))) start = i + 1;
		JsonArray results = new JsonArray();
		for (Transaction tx : list.subList(start, Math.min(list.size(), start + size))) {
			loadIfDue(tx);
			results.add(gson.toJsonTree(tx));
		}
		return ok("searchResults", results);
	}

	/** Checks the KYC answers in order (the SDK sends up to four): all right makes kycStatus 200, else 400. */
	private JsonObject validateKyc(Customer c, JsonObject req) {
		if (!c.customerId.equals(str(req, "customerId"))) return error(11106, "That customer is not the one signed in.");
		if (c.hardFailText != null) return error(11108, c.hardFailText);
		if (c.kycStatus != 100) return error(11106, "There are no questions to answer.");
		boolean right = true;
		for (int i = 0; i < Math.min(4, c.kycQuestions.size()); i++) {
			KycQuestion q = c.kycQuestions.get(i);
			right &= q.questionType.equals(str(req, "question" + (i + 1) + "Type")) && q.rightAnswer.equals(str(req, "question" + (i + 1) + "Answer"));
		}
		c.kycStatus = right ? 200 : 400;
		return ok("value", right);
	}

	/** Keeps a KYC document; with the ID front, back and a selfie the customer is in review (500). */
	private JsonObject uploadKycDocument(Customer c, JsonObject req) {
		JsonObject doc = req.get("kycDocument") instanceof JsonObject ? req.getAsJsonObject("kycDocument") : new JsonObject();
		KycDocument document = new KycDocument();
		try {
			document.bytes = Base64.getMimeDecoder().decode(String.valueOf(str(doc, "documentContent")));
		} catch (IllegalArgumentException e) {
			document.bytes = new byte[0];
		}
		if (str(doc, "documentContent") == null || document.bytes.length == 0) return error(11106, "The document is empty.");
		document.documentType = (int) num(doc, "documentType");
		document.contentType = (int) num(doc, "contentType");
		document.fileName = str(doc, "fileName");
		c.kycDocuments.add(document);
		Set<Integer> types = new HashSet<>();
		for (KycDocument each : c.kycDocuments) types.add(each.documentType);
		if (types.containsAll(List.of(1, 2, 3))) c.kycStatus = 500;
		return ok();
	}

	// ---------------------------------------------------------------- REST and web API

	/** Answers a REST or web-API call on a live session. */
	private Reply rest(String method, List<String> seg, Map<String, String> query, Session session, byte[] body) {
		boolean post = method.equals("POST");
		if (is(seg, "Partners", "*", "SponsorBank")) {
			Partner partner = partnerById(seg.get(1));
			if (partner == null || !partner.partnerId.equals(session.partnerId)) return notFound("partner");
			return json(ok("description", partner.sponsorBank));
		}
		Customer c = customers.get(session.customerId);
		if (c == null) return json(invalidSession());
		if (seg.size() >= 2 && seg.get(0).equalsIgnoreCase("Customers") && !seg.get(1).equals(c.customerId)) {
			return json(error(11106, "That customer is not the one signed in."));
		}
		if (is(seg, "Customers", "*", "LegalDocumentSummary")) {
			JsonArray list = new JsonArray();
			for (LegalDocument document : legalDocuments.values()) {
				JsonObject summary = new JsonObject();
				summary.addProperty("legalDocumentId", document.legalDocumentId);
				summary.addProperty("title", document.title);
				summary.addProperty("isAccepted", c.acceptedLegalDocuments.contains(document.legalDocumentId));
				list.add(summary);
			}
			return json(ok("customerLegalDocumentSummaries", list));
		}
		if (is(seg, "LegalDocuments", "*")) {
			LegalDocument document = legalDocuments.get(seg.get(1));
			return document == null ? notFound("legal document") : json(merge(ok(), document));
		}
		if (post && is(seg, "Customers", "*", "LegalDocuments", "*", "Accept")) {
			if (!legalDocuments.containsKey(seg.get(3))) return notFound("legal document");
			c.acceptedLegalDocuments.add(seg.get(3));
			return json(ok());
		}
		if (is(seg, "Customers", "*")) return json(ok("customer", customerJson(c)));
		if (is(seg, "Customers", "*", "CampaignRewards")) {
			JsonArray list = new JsonArray();
			for (Reward reward : rewards.values()) {
				String state = query.get("campaignrewardstate");
				if (reward.customerId.equals(c.customerId) && (state == null || state.equals(String.valueOf(reward.campaignRewardState)))) list.add(gson.toJsonTree(reward));
			}
			return json(ok("campaignRewards", list));
		}
		if (post && is(seg, "Customers", "*", "CampaignRewards", "Viewed")) {
			JsonObject req = parse(body);
			if (req.get("campaignRewardIds") instanceof JsonArray) for (JsonElement id : req.getAsJsonArray("campaignRewardIds")) {
				Reward reward = rewards.get(id.getAsString());
				if (reward != null && reward.customerId.equals(c.customerId)) reward.viewed = true;
			}
			return json(ok());
		}
		if (is(seg, "Partner", "SurveyUrl")) return json(ok("value", partnerById(session.partnerId).surveyUrl));
		if (is(seg, "Cards")) return json(cardList(c));
		if (post && is(seg, "Cards", "IsCardAllowed")) return json(cardAllowed(parse(body)));
		if (post && is(seg, "CustomerExperience")) {
			JsonObject req = parse(body);
			Transaction tx = transactions.get(str(req, "transactionId"));
			if (tx == null || !tx.customerId.equals(c.customerId)) return notFound("transaction");
			tx.experiences.add(req.toString());
			return json(ok());
		}
		Transaction tx = seg.size() >= 2 ? transactions.get(seg.get(1)) : null;
		if (tx != null && !tx.customerId.equals(c.customerId)) tx = null;
		if (is(seg, "Transaction", "*", "Image")) {
			if (tx == null) return notFound("transaction");
			String key = query.getOrDefault("imageside", "0") + ":" + query.getOrDefault("imagetype", "0");
			if (!post) return image(tx, key) == null ? notFound("image") : new Reply(200, "image/jpeg", image(tx, key));
			if (tx.state > 2) return json(notOpen());
			if (body.length == 0) return json(error(11304, "The picture is empty."));
			Attempt attempt = attempts.get(query.get("transactionattemptid"));
			if (attempt == null || !attempt.transactionId.equals(tx.transactionId)) attempt = tx.attempts.get(tx.attempts.size() - 1);
			attempt.images.put(key, body);
			attempt.valid = false;
			return json(ok());
		}
		if (post && is(seg, "Transaction", "*", "FrankedImage")) {
			if (tx == null) return notFound("transaction");
			if (body.length == 0) return json(error(11304, "The picture is empty."));
			tx.voidImage = body;
			if (tx.processingStatus == 1014 || tx.processingStatus == 1016) {
				tx.processingStatus = 1003;
				tx.polls = 1;
			}
			return json(ok());
		}
		if (post && is(seg, "Transactions", "*", "CampaignRewards", "Apply")) {
			if (tx == null) return notFound("transaction");
			JsonObject req = parse(body);
			if (tx.state != 2) return json(tx.state < 2 ? error(11106, "Enter the amount of the check first.") : notOpen());
			Card card = cards.get(str(req, "cardId"));
			if (card == null || !card.customerId.equals(c.customerId)) return json(error(11105, "The card was not found."));
			List<String> ids = new ArrayList<>();
			if (req.get("campaignRewardIds") instanceof JsonArray) for (JsonElement id : req.getAsJsonArray("campaignRewardIds")) {
				Reward reward = rewards.get(id.getAsString());
				if (reward == null || !reward.customerId.equals(c.customerId) || reward.campaignRewardState != 0) return json(error(11402, "This reward can't be applied."));
				ids.add(reward.campaignRewardId);
			}
			tx.rewardIds = ids;
			return json(fees(tx));
		}
		if (is(seg, "Cards", "CardArt", "*")) {
			for (Card card : getCards(c.customerId)) if (card.hashId.equals(seg.get(2))) return new Reply(200, "image/png", cardArt(card));
			return notFound("card art");
		}
		return notFound("path");
	}

	/** The customer's cards. */
	private JsonObject cardList(Customer c) {
		return ok("cards", gson.toJsonTree(getCards(c.customerId)));
	}

	/** A plain card picture (PNG) in the issuer's colour: Visa blue, Mastercard orange, others grey. */
	private static byte[] cardArt(Card card) {
		BufferedImage image = new BufferedImage(344, 216, BufferedImage.TYPE_INT_RGB);
		int colour = card.issuerType == 1 ? 0x1A1F71 : card.issuerType == 2 ? 0xEB6F00 : 0x607D8B;
		for (int y = 0; y < 216; y++) for (int x = 0; x < 344; x++) image.setRGB(x, y, colour);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	/** The partner of the id given, or null. */
	private Partner partnerById(String partnerId) {
		for (Partner partner : partners.values()) if (partner.partnerId.equals(partnerId)) return partner;
		return null;
	}

	/** The customer as the SDK reads it, with the franking flag brought up to date. */
	private JsonElement customerJson(Customer c) {
		c.hasTransactionsThatRequireFranking = false;
		for (Transaction tx : getTransactions(c.customerId)) c.hasTransactionsThatRequireFranking |= tx.processingStatus == 1014 || tx.processingStatus == 1016;
		return gson.toJsonTree(c);
	}

	/** A new open transaction of a customer, with its first image attempt. */
	private Transaction newTransaction(String customerId) {
		Transaction tx = new Transaction();
		tx.transactionId = String.valueOf(nextTransactionId++);
		tx.customerId = customerId;
		tx.created = System.currentTimeMillis();
		tx.createdOn = iso.format(new Date(tx.created));
		transactions.put(tx.transactionId, tx);
		newAttempt(tx);
		return tx;
	}

	/** A new image attempt of a transaction. */
	private Attempt newAttempt(Transaction tx) {
		Attempt attempt = new Attempt();
		attempt.id = String.valueOf(nextId++);
		attempt.transactionId = tx.transactionId;
		tx.attempts.add(attempt);
		attempts.put(attempt.id, attempt);
		return attempt;
	}

	/** An image of a transaction ("side:type"): from its valid attempt, else its latest having one, else null. */
	private static byte[] image(Transaction tx, String key) {
		byte[] latest = null;
		for (Attempt attempt : tx.attempts) {
			if (attempt.valid && attempt.images.containsKey(key)) return attempt.images.get(key);
			if (attempt.images.containsKey(key)) latest = attempt.images.get(key);
		}
		return latest;
	}

	/** Whether the bytes are a JPEG (begin with FF D8). */
	private static boolean jpeg(byte[] bytes) {
		return bytes != null && bytes.length > 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8;
	}

	/** The BIN rule: why a BIN (or card number) is refused, or null when allowed. */
	private String binRefusal(String bin) {
		String digits = digits(bin);
		if (digits.length() < 6 || issuer(digits) == 0) return "Only Visa and Mastercard cards can be added.";
		for (String prefix : blockedBins) if (digits.startsWith(prefix)) return "Cards from this bank can't be added.";
		return null;
	}

	/** Why an expiry (MMYY) is refused, or null when it is valid and not past. */
	private static String expiryRefusal(String mmyy) {
		if (mmyy == null || !mmyy.matches("(0[1-9]|1[0-2])\\d\\d")) return "The expiration date is not valid.";
		Calendar now = Calendar.getInstance();
		int month = Integer.parseInt(mmyy.substring(0, 2)), year = 2000 + Integer.parseInt(mmyy.substring(2));
		return year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 ? "The card has expired." : null;
	}

	/** Whether a card number (13 to 19 digits) passes the Luhn check. */
	private static boolean luhn(String number) {
		if (number.length() < 13 || number.length() > 19) return false;
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
		}
		return sum % 10 == 0;
	}

	/** The digits of a text ("" for null). */
	private static String digits(String text) {
		return text == null ? "" : text.replaceAll("\\D", "");
	}

	/** A numeric application property (0 when absent). */
	private long prop(String key) {
		return Long.parseLong(properties.getOrDefault(key, "0"));
	}

	/** Pennies as dollars, e.g. $1,234.50. */
	private static String dollars(long pennies) {
		return String.format(Locale.US, "$%,d.%02d", pennies / 100, pennies % 100);
	}

	/** 0 other, 1 Visa, 2 Mastercard, by the number's first digits. */
	private static int issuer(String number) {
		if (number.startsWith("4")) return 1;
		int two = number.length() >= 2 ? Integer.parseInt(number.substring(0, 2)) : 0;
		int four = number.length() >= 4 ? Integer.parseInt(number.substring(0, 4)) : 0;
		return (two >= 51 && two <= 55) || (four >= 2221 && four <= 2720) ? 2 : 0;
	}

	/** Hex SHA-256 of a text. */
	private static String sha256(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether the path segments match the pattern ("*" matches any one segment; names ignore case). */
	private static boolean is(List<String> seg, String... pattern) {
		if (seg.size() != pattern.length) return false;
		for (int i = 0; i < pattern.length; i++) if (!pattern[i].equals("*") && !pattern[i].equalsIgnoreCase(seg.get(i))) return false;
		return true;
	}

	/** The JSON body (an empty object when there is none). */
	private static JsonObject parse(byte[] body) {
		String text = new String(body, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
	}

	/** A member as text, or null. */
	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	/** A member as a whole number (0 when absent or empty). */
	private static long num(JsonObject o, String key) {
		String s = str(o, key);
		return s == null || s.isEmpty() ? 0 : new BigDecimal(s).longValue();
	}

	/** A success answer with the members given as name, value, name, value... */
	private static JsonObject ok(Object... members) {
		JsonObject o = obj(members);
		o.addProperty("errorCode", 0);
		return o;
	}

	/** A JSON object of the members given as name, value, name, value... */
	private static JsonObject obj(Object... members) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < members.length; i += 2) {
			Object value = members[i + 1];
			if (value instanceof JsonElement) o.add((String) members[i], (JsonElement) value);
			else if (value instanceof Number) o.addProperty((String) members[i], (Number) value);
			else if (value instanceof Boolean) o.addProperty((String) members[i], (Boolean) value);
			else o.addProperty((String) members[i], value == null ? null : value.toString());
		}
		return o;
	}

	/** An error answer. */
	private static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("errorMessage", message);
		return o;
	}

	/** The answer for a transaction already processed, finished or cancelled. */
	private static JsonObject notOpen() {
		return error(11106, "This transaction can no longer be changed.");
	}

	/** The invalid-session answer. */
	private static JsonObject invalidSession() {
		return error(11103, "Your session is no longer valid. Please sign in again.");
	}

	/** The answer with the holder's fields added. */
	private JsonObject merge(JsonObject o, Object holder) {
		for (Map.Entry<String, JsonElement> e : gson.toJsonTree(holder).getAsJsonObject().entrySet()) o.add(e.getKey(), e.getValue());
		return o;
	}

	/** A JSON reply, HTTP 200. */
	private static Reply json(JsonObject o) {
		return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A not-found reply, HTTP 404 with a JSON error. */
	private static Reply notFound(String what) {
		return new Reply(404, "application/json; charset=utf-8", error(11105, "The " + what + " was not found.").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A plain-text reply. */
	private static Reply text(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
