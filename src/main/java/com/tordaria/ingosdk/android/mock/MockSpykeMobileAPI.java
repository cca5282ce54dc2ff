package com.tordaria.ingosdk.android.mock;

import com.tordaria.ingosdk.android.util.RegexUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;

/**
 * Mock implementation that will run test data for web services
 */
public final class MockSpykeMobileAPI {
	/**
	 * Guards lazy creation of the singleton only; execute itself is not serialized.
	 */
	private final static Object lock = new Object();

	private static MockSpykeMobileAPI instance;

	/**
	 * The regex pattern used to pull the method name from the URL
	 */
	private static final String methodNameRegexPattern = "^.*?/json/(.*?)$";

	/**
	 * REST calls name no method in their URL: each row holds a pattern, matched case-insensitively against the HTTP
	 * method and the URL ("GET http://..."), and the mock method that answers the calls it matches
	 */
	private static final String[][] restMethods = {
			{"/partners/[^/]+/sponsorbank$", "GetSponsorBank"},
			{"/customers/[^/]+/legaldocumentsummary$", "GetLegalDocumentSummary"},
			{"/customers/[^/]+/legaldocuments/[^/]+/accept$", "AcceptTermsAndConditions"},
			{"/legaldocuments/[^/]+$", "GetLegalDocument"},
			{"/customers/[^/]+/?$", "GetCustomerProfile"},
			{"/customers/[^/]+/campaignrewards\\?", "GetCampaignRewards"},
			{"/campaignrewards/(apply|viewed)$", "PersistPromoTransaction"},
			{"/cards$", "GetRegisteredCards"},
			{"/cards/iscardallowed$", "IsBinAllowed"},
			{"^GET .*/(cards/cardart|transaction/[^/]+/image)", "GetImageBytes"},
			{"^POST .*/transaction/[^/]+/image", "StoreImage"},
			{"/transaction/[^/]+/frankedimage$", "SubmitFrankedCheck"},
			{"/partner/surveyurl$", "GetStaticContent"},
			{"/customerexperience$", "StoreCustomerExperience"}
	};

	/**
	 * Get the singleton instance
	 *
	 * @return the singleton instance of this class
	 */
	public static MockSpykeMobileAPI getInstance() {
		synchronized (lock) {
			if(instance == null) {
				instance = new MockSpykeMobileAPI();
			}

			return instance;
		}
	}

	/**
	 * Private constructor so this class can't be instantiated
	 */
	private MockSpykeMobileAPI() {

	}

	/**
	 * Executes the logic necessary to talk to the service using the passed in HTTP post
	 *
	 * @param urlConnection the URLConnection that contains the HTTP post
	 * @param request the request object to be passed in to the mock web service
	 * @return the response from the server
	 */
	public String execute(URLConnection urlConnection, Object request) {
		// find the name of the method being invoked
		String methodName = getMethodNameFromHttpPost(urlConnection);

		// simulate latency
		try {
			// Every mock call blocks its calling thread for one second, so it must not run on the
			// UI thread.
			Thread.sleep(1000L);

			return invokeWebServiceMethod(methodName, request);
		} catch (Exception e) {
			// Wraps the interrupt, reflection failures and the unknown-method error; the message
			// gives the exception class and the method name.
			throw new RuntimeException(e.getClass() + " occurred while invoking " + methodName, e);
		}
	}

	/**
	 * Finds the method name from the HTTP Post
	 *
	 * @param urlConnection the URLConnection where the method name will be found
	 * @return the method name found. null if one is not found
	 */
	private String getMethodNameFromHttpPost(URLConnection urlConnection) {
		// Returns null when neither the "/json/" segment nor a REST path names a method; the
		// lookup then fails with "null is not valid!".
		String methodName = RegexUtil.findValue(urlConnection.getURL().toString(), methodNameRegexPattern, 1);
		String call = ((HttpURLConnection) urlConnection).getRequestMethod() + " " + urlConnection.getURL();
		for (int i = 0; methodName == null && i < restMethods.length; i++) {
			if (RegexUtil.findValue(call, "(?i)" + restMethods[i][0], 0) != null) {
				methodName = restMethods[i][1];
			}
		}
		return methodName;
	}

	/**
	 * Uses reflection to find web service method from passed in String, invokes it and returns the response
	 *
	 * @param methodName the name of the webservice to invoke
	 * @param request the request object to be passed in to the mock web service
	 * @return the String representation of the JSON returned from the mock web service.
	 *
	 * @throws IllegalAccessException if a problem occurred invoking the method
	 * @throws InvocationTargetException if a problem occurred invoking the method
	 */
	private String invokeWebServiceMethod(String methodName, Object request) throws IllegalAccessException, InvocationTargetException {
		// The first declared method whose name matches, case-insensitively, is used, so each mock
		// name must be unique ignoring case, private helpers included.
		for (Method method : MockWebServices.class.getDeclaredMethods()) {
			if (method.getName().equalsIgnoreCase(methodName)) {
				// Invoked on MockWebServices.getInstance(), which is null until setInstance has
				// run; the request must be assignable to the method's parameter.
				return (String) method.invoke(MockWebServices.getInstance(), request);
			}
		}

		throw new IllegalArgumentException(methodName + " is not valid!");
	}
}
