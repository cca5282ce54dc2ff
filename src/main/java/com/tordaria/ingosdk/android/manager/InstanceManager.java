package com.tordaria.ingosdk.android.manager;

import com.tordaria.ingosdk.android.http.json.response.IngoServiceInfoResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * The InstanceManager is a singleton that can be used to keep instances of class. Useful for Mock test to provide
 * instances at runtime.
 */
public final class InstanceManager {

	/**
	 * Singleton instance
	 */
	private static InstanceManager instance = null;

	/**
	 * Lock object
	 */
	private static final Object LOCK = new Object();

	/**
	 * The hash used to store internal instances
	 */
	private final Map<Class<?>, Object> manager = new HashMap<Class<?>, Object>();

	/**
	 * Gets the singleton instance of the InstanceManager
	 *
	 * @return the singleton instance of the InstanceManager
	 */
	public static InstanceManager getInstance() {
		// Creation and return happen under LOCK, so concurrent first callers all get the same
		// instance.
		synchronized(LOCK) {
			if (instance == null) {
				instance = new InstanceManager();
			}

			return instance;
		}
	}

	/**
	 * Stores the passed in instance
	 *
	 * @param klass    the Class type that identifies this instance
	 * @param instance the instance to store
	 */
	public <T> void storeInstance(Class<?> klass, T instance) {
		// Storing again under the same Class replaces the earlier instance; a null instance leaves
		// the key mapped to null.
		synchronized(LOCK) {
			manager.put(klass, instance);
		}
	}

	/**
	 * Returns the instance of the Class passed in
	 *
	 * @param klass the Class of the expected instance
	 * @return the instance returned. If nothing is stored null is returned
	 */
	public <T> T retrieveInstance(Class<?> klass) {
		// The cast is unchecked, so a wrong T surfaces as a ClassCastException at the caller's
		// assignment, not here. Reads skip LOCK.
		return (T) manager.get(klass);
	}

	/**
	 * Private constructor
	 */
	private InstanceManager() {

	}

	/**
	 * Returns null until an IngoBuildConfigs has been stored; the same holds for the accessors
	 * below.
	 */
	public static IngoBuildConfigs getBuildConfigs() {
		return getInstance().retrieveInstance(IngoBuildConfigs.class);
	}

	public static UserSession getUserSession() {
		return getInstance().retrieveInstance(UserSession.class);
	}

	public static GoogleAnalyticsHelper getGoogleAnalyticsHelper() {
		return getInstance().retrieveInstance(GoogleAnalyticsHelper.class);
	}

	public static IngoServiceInfoResponse getServiceInfoResponse() {
		return getInstance().retrieveInstance(IngoServiceInfoResponse.class);
	}
}
