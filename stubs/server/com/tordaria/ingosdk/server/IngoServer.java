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
 * is the errorMessage), 11201-11205 card refused, 11301-11304 transaction refused, 11401-11402 promo or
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
 * once (loadStatus 1011), in days it is loaded DELAY_TIME_IN_DAYS days later.</li>
 * <li>KYC: a customer with questions ({@link #addKycQuestion}) has kycStatus 100, and ProcessTransaction
 * answers requiresKyc with them. All right answers make it 200, any wrong one 400 (manual verification).
 * ID front, back and selfie uploads make it 500 (in review). {@link Customer#hardFailText} set gives 11108.</li>
 * </ul>
 * HTTP is served by hand (HTTP/1.1, one request per connection): com.sun.net.httpserver answers 400 to a
 * request path that begins with "//", which the SDK sends for its web-API calls.
 */
public class IngoServer {

	/** The partner connect id, partner id and the customer (id and SSO token) every new server holds. */
	public static final String DEFAULT_PARTNER_CONNECT_ID = "teltevan-biz", DEFAULT_PARTNER_ID = "100",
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
	/** Application properties sent to the SDK. */
	private final Map<String, String> properties = new TreeMap<>();
	/** Blocked BIN prefixes. */
	private final Set<String> blockedBins = new HashSet<>();
	/** Calls received, as "METHOD /path". */
	private final List<String> calls = new ArrayList<>();
	/** Whether /SystemStatus answers 200. */
	private volatile boolean systemAvailable = true;
	/** Next id of each kind. */
	private long nextId = 2001;
	/** Current terms and conditions and privacy policy. */
	public final Policy terms = new Policy(), privacyPolicy = new Policy();
	/** About text (HTML). */
	public volatile String aboutInfo = "<h3>About</h3><p>Deposit a check to your card: take a picture of each side,"
			+ " choose when you want the money, and we review it.</p>";

	/**
	 * A server for the port given, holding the default partner, one customer ({@link #DEFAULT_CUSTOMER_ID},
	 * {@link #DEFAULT_SSO_TOKEN}) with one Visa card and both legal documents accepted, and default
	 * application properties, terms and privacy policy.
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
		partner.sponsorBank = "Banking services for " + name + " cards are provided by Tordaria Bank, N.A., Member FDIC.";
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
			for (Map.Entry<String, String> e : properties.entrySet()) {
				JsonObject pair = new JsonObject();
				pair.addProperty("key", e.getKey());
				pair.addProperty("value", e.getValue());
				values.add(pair);
			}
			return with(ok(), "values", values);
		}
		Customer c = customers.get(session.customerId);
		if (c == null) return invalidSession();
		switch (m) {
			case "getregisteredcards":
				return cardList(c);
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

	// ---------------------------------------------------------------- REST and web API

	/** Answers a REST or web-API call on a live session. */
	private Reply rest(String method, List<String> seg, Map<String, String> query, Session session, byte[] body) {
		boolean post = method.equals("POST");
		if (is(seg, "Partners", "*", "SponsorBank")) {
			Partner partner = partnerById(seg.get(1));
			if (partner == null || !partner.partnerId.equals(session.partnerId)) return notFound("partner");
			return json(with(ok(), "description", partner.sponsorBank));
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
			return json(with(ok(), "customerLegalDocumentSummaries", list));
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
		if (is(seg, "Cards")) return json(cardList(c));
		if (is(seg, "Cards", "CardArt", "*")) {
			for (Card card : getCards(c.customerId)) if (card.hashId.equals(seg.get(2))) return new Reply(200, "image/png", cardArt(card));
			return notFound("card art");
		}
		return notFound("path");
	}

	/** The customer's cards. */
	private JsonObject cardList(Customer c) {
		return with(ok(), "cards", gson.toJsonTree(getCards(c.customerId)));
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
		return gson.toJsonTree(c);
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

	/** A success answer. */
	private static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", 0);
		return o;
	}

	/** An error answer. */
	private static JsonObject error(int code, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("errorCode", code);
		o.addProperty("errorMessage", message);
		return o;
	}

	/** The invalid-session answer. */
	private static JsonObject invalidSession() {
		return error(11103, "Your session is no longer valid. Please sign in again.");
	}

	/** The answer with one member more. */
	private static JsonObject with(JsonObject o, String key, Object value) {
		if (value instanceof JsonElement) o.add(key, (JsonElement) value);
		else if (value instanceof Number) o.addProperty(key, (Number) value);
		else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
		else o.addProperty(key, value == null ? null : value.toString());
		return o;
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
