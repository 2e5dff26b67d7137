/*
 * Holds one commons-httpclient HttpClient for subclasses, and every RestTemplate made here sends
 * through it, so those templates share its connections and settings.
 */
package com.selmevia.publisher.common.http;

import com.selmevia.publisher.common.PublisherClient;

import org.apache.commons.httpclient.HttpClient;
import org.springframework.http.client.CommonsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Base of the HTTP clients: their requests go through the commons-httpclient HttpClient given.
 */
public class PublisherHttpClient implements PublisherClient {

	protected final HttpClient httpClient;

	public PublisherHttpClient(HttpClient hc) {
		this.httpClient = hc;
	}

	/**
	 * Creates a RestTemplate that sends its requests through this client's HttpClient
	 * 
	 * @return a new RestTemplate
	 */
	public RestTemplate createRestTemplate() {
		// Builds a new template and request factory on each call, all over the same HttpClient.
		return new RestTemplate(new CommonsClientHttpRequestFactory(httpClient));
	}
}
