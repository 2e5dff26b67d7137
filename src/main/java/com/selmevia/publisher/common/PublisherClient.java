package com.selmevia.publisher.common;

/**
 * A client of a remote web service.
 */
public interface PublisherClient {
}
