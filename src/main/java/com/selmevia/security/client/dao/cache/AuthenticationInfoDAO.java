package com.selmevia.security.client.dao.cache;

/**
 * Store of authentication information that a realm can be given.
 */
public interface AuthenticationInfoDAO {
}
