package com.selmevia.security.client.realm;

import com.selmevia.insight.core.domain.User;
import com.selmevia.publisher.common.PublisherClient;
import com.selmevia.security.LunaAuthenticationInfo;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;

/**
 * Client for the remote security service covering authorization, authentication and user lookups.
 * Every call takes the full service URL, so one client can serve any configured endpoint. The get
 * calls identify the caller with service credentials, while the post call sends the end user's own
 * username, password and IP address.
 */
public interface LunaSecurityClient extends PublisherClient {

	/**
	 * Retrieves the authorization information from the specified security instance
	 * 
	 * @param authorizationWebServiceURL url used to fetch auth information
	 * @param username username associate with the transaction
	 * @param authUsername basic auth username for the web service call
	 * @param authPassword basic auth password for the web service call
	 * @return the authorization information
	 */
	public AuthorizationInfo getLunaAuthorizationInfo(String authorizationWebServiceURL, String username, String authUsername, String authPassword);
	
	/**
	 * Retrieves the authentication information from the specified security instance
	 * 
	 * @param authenticationWebServiceURL url used to fetch auth information
	 * @param token username password ip address information
	 * @return the authentication information
	 */
	public LunaAuthenticationInfo getLunaAuthenticationInfo(String authenticationWebServiceURL, AuthenticationToken token) throws AuthenticationException;

	/**
	 * Retrieves the user information from the specified security instance
	 * 
	 * @param userWebServiceURL url used to fetch user information
	 * @param username username associate with the transaction
	 * @param authUsername basic auth username for the web service call
	 * @param authPassword basic auth password for the web service call
	 * @return the user information
	 */
	public User getUserInfo(String userWebServiceURL, String username, String authUsername, String authPassword);
	
	/**
	 * Retrieves the authentication information from the specified security instance
	 * 
	 * @param authenticationWebServiceURL url used to fetch auth information
	 * @param username username to authenticate
	 * @param password password to authenticate
	 * @param ipAddress ip address of the client
	 * @return the authentication information
	 */
	public LunaAuthenticationInfo postLunaAuthenticationInfo(String authenticationWebServiceURL, String username, String password, String ipAddress);
}
