/*
 * All clients made by one factory use its single HttpClient, whose multithreaded connection
 * manager pools connections so the clients can be used from several threads. Separate factories
 * share nothing.
 */
package com.selmevia.security.client.realm;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * Creates the security clients. They all share the factory's HttpClient and its connection pool.
 */
public class LunaSecurityHttpClientFactory {

	protected final HttpClient httpClient = new HttpClient(new MultiThreadedHttpConnectionManager());

	/**
	 * @return a new LunaSecurityHttpClient on the shared HttpClient
	 */
	public LunaSecurityClient newInstance() {
		return new LunaSecurityHttpClient(httpClient);
	}
}
