/*
 * A Shiro realm that hands authentication, authorization and user lookups to remote security web
 * services. Each call gets a new LunaSecurityHttpClient from httpClientFactory, so the factory
 * must be set before any lookup. Authentication posts the token's username, password and IP
 * address. When the service reports success, the returned user is wrapped in a
 * CredentialsAuthenticationInfo, and a failure becomes an AuthenticationException. Authorization
 * and user lookups fill the user path parameter of the configured URLs and authenticate with
 * authUsername and authPassword. The same two credentials form the token that is posted to purge
 * the service's authorization cache.
 */
package com.selmevia.security.client.realm;

import com.selmevia.insight.core.domain.Authenticable;
import com.selmevia.insight.core.domain.User;
import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.client.dao.cache.AuthenticationInfoDAO;
import com.selmevia.security.realm.LunaRealm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.credential.CredentialsMatcher;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.cache.CacheManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class WebServiceClientRealm extends AuthorizingRealm implements LunaRealm {

	protected final Log logger = LogFactory.getLog(getClass());

	protected RestTemplate restTemplate = null;
	protected String authenticationWebServiceURL = "http://localhost:8180/luna/security/service/authc";
	/**
	 * RestTemplate fills {user} from the username passed by the client, through URI template
	 * expansion.
	 */
	protected String authorizationWebServiceURL = "http://localhost:8180/luna/security/service/authz/{user}"; // user path parameter
	protected String authorizationCacheWebServiceURL = "http://localhost:8180/luna/security/service/cache/authz/purge";                                                     
	protected String userInfoWebServiceURL = "http://localhost:8180/luna/security/service/{user}"; // user path parameter				
	protected AuthenticationInfoDAO authenticationInfoDao;
	/**
	 * Every remote call casts this factory's newInstance result to LunaSecurityHttpClient, so the
	 * factory must produce that type.
	 */
	protected LunaSecurityHttpClientFactory httpClientFactory = null;
	
	/**
	 * Credentials used to authenticate the calls to the security web services
	 */
	protected String authUsername = null;
	protected String authPassword = null;
	
	public WebServiceClientRealm() {
		super();
	}
	
	public WebServiceClientRealm(CacheManager cacheManager) {
		super(cacheManager);
	}
	
	public WebServiceClientRealm(CredentialsMatcher matcher) {
		super(matcher);
	}
	
	public WebServiceClientRealm(CacheManager cacheManager, CredentialsMatcher matcher) {        
		super(cacheManager, matcher);
	}	
	
	public void setRestTemplate(RestTemplate template) {
		this.restTemplate = template;
	}

			
	/**
	 * The primary principal's toString is sent as the username, so the principal must render as
	 * the name the service expects.
	 */
	protected AuthorizationInfo doGetAuthorizationInfo(	PrincipalCollection principals) {

		LunaSecurityHttpClient securityClient = (LunaSecurityHttpClient) httpClientFactory.newInstance();
		Object principal = principals.getPrimaryPrincipal();
		String user = principal.toString();
		
		AuthorizationInfo info = securityClient.getLunaAuthorizationInfo(authorizationWebServiceURL, user, authUsername, authPassword);

		return info;

	}
	
	/**
	 * getLunaAuthenticationInfo casts the same token before the cast here, so a token of the wrong
	 * type fails inside that call. The credentials stored in the result are the token's own
	 * password, not a value returned by the service.
	 */
	protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {

		LunaSecurityHttpClient securityClient = (LunaSecurityHttpClient) httpClientFactory.newInstance();
		LunaAuthenticationInfo lunaAuthc = securityClient.getLunaAuthenticationInfo(authenticationWebServiceURL, token);
		IpAddressUsernamePasswordToken upToken = (IpAddressUsernamePasswordToken) token;
		
		return postAuthentication(lunaAuthc, upToken.getUsername(), upToken.getPassword());
	}		
			
	/**
	 * The credentials id defaults to 0 unless the authenticable is a User. For example, a User
	 * whose credentials id is 42 yields 42, while null or any other Authenticable yields 0.
	 */
	protected AuthenticationInfo buildAuthenticationInfo(String username, char[] password, Authenticable au ) {
		
		int lunaCredentialsId = 0;
		if (au!=null && au instanceof User) {
			User lunaUser = (User) au;
			lunaCredentialsId = lunaUser.getCredentialsId();
		}
		
	    CredentialsAuthenticationInfo authenticationInfo = new CredentialsAuthenticationInfo(username, password, getName(), lunaCredentialsId);
	    
	    authenticationInfo.setAuthenticable(au);
	    
	    return authenticationInfo;
	}
	
	
	/**
	 * This overrides AuthorizingRealm's version, which consults the realm's authorization cache.
	 * Every call here therefore goes to the web service.
	 */
	public AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals) {
		
		return doGetAuthorizationInfo(principals);
		
	}
	
	/**
	 * The request body uses the lunaToken layout with the service credentials and an empty
	 * ipAddress element. The response's authenticated flag is only logged, and the method returns
	 * null in every case.
	 */
	protected AuthenticationInfo doClearAuthorizationCache(AuthenticationToken token) throws AuthenticationException {
		
		HttpEntity<String> entity = new HttpEntity<String>( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
				"<lunaToken><password>" + LunaSecurityHttpClient.escapeXml(authPassword) + "</password><username>" + LunaSecurityHttpClient.escapeXml(authUsername) + "</username><ipAddress>" +
				"</ipAddress></lunaToken>" );
		// use *LunaSecurityHttpClient.createRestTemplate to create RestTemplate
		LunaSecurityHttpClient securityClient = (LunaSecurityHttpClient) httpClientFactory.newInstance();
		RestTemplate restTemplate = securityClient.createRestTemplate();
		
		ResponseEntity<LunaAuthenticationInfo> response = restTemplate.postForEntity( authorizationCacheWebServiceURL, 
				entity, LunaAuthenticationInfo.class );
		LunaAuthenticationInfo lunaAuthc = response.getBody();
		logger.debug("lunaAuth = " + lunaAuthc.isAuthenticated() );

		return null;
		
	}
	
	/**
	 * This posts the same document to the same purge URL as doClearAuthorizationCache, with no
	 * per-user data.
	 */
	protected AuthenticationInfo doClearAllAuthorizationCache() throws AuthenticationException {
		
		HttpEntity<String> entity = new HttpEntity<String>( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
				"<lunaToken><password>" + LunaSecurityHttpClient.escapeXml(authPassword) + "</password><username>" + LunaSecurityHttpClient.escapeXml(authUsername) + "</username><ipAddress>" +
				"</ipAddress></lunaToken>" );
		// use *LunaSecurityHttpClient.createRestTemplate to create RestTemplate
		LunaSecurityHttpClient securityClient = (LunaSecurityHttpClient) httpClientFactory.newInstance();
		RestTemplate restTemplate = securityClient.createRestTemplate();
		ResponseEntity<LunaAuthenticationInfo> response = restTemplate.postForEntity( authorizationCacheWebServiceURL, 
				entity, LunaAuthenticationInfo.class );
		LunaAuthenticationInfo lunaAuthc = response.getBody();
		logger.debug("lunaAuth = " + lunaAuthc.isAuthenticated() );

		return null;
		
	}

	/**
	 * Returns whatever User the service body binds to, which may be null. Exceptions from the
	 * client call are rethrown.
	 */
	public User getUser(String username) {

		LunaSecurityHttpClient securityClient = (LunaSecurityHttpClient) httpClientFactory.newInstance();
		User user = securityClient.getUserInfo(userInfoWebServiceURL, username, authUsername, authPassword);

		return user;
	}
	
	/**
	 * The AuthenticationInfo returned by the purge is discarded.
	 */
	public void clearAuthorizationCache(AuthenticationToken token) {
		doClearAuthorizationCache(token);
	}

	public void clearAllAuthorizationCache() {
		doClearAllAuthorizationCache();
	}
	
	/**
	 * lunaAuthc must be non-null, because isAuthenticated is called on it directly. On failure,
	 * the service's message becomes the message of the cause, so callers can read it through
	 * getCause().
	 */
	private AuthenticationInfo postAuthentication(LunaAuthenticationInfo lunaAuthc, String username, char[] password) throws AuthenticationException {
		
		AuthenticationInfo info = null;
		
		if (lunaAuthc.isAuthenticated()) {
			
			info = buildAuthenticationInfo(username, password, lunaAuthc.getUser()); 
			
		}
		else {			
			throw new AuthenticationException("Authentication failed.", new Exception(lunaAuthc.getMessage()));
		}
		
		
		return info;
	}
			
	public void setAuthenticationWebServiceURL(String authcURL) {
		this.authenticationWebServiceURL = authcURL;
	}
	
	public void setAuthorizationWebServiceURL(String authzURL) {
		this.authorizationWebServiceURL = authzURL;
	}
	
	public String getUserInfoWebServiceURL() {
		return userInfoWebServiceURL;
	}

	public void setUserInfoWebServiceURL(String userURL) {
		this.userInfoWebServiceURL = userURL;
	}

	public void setAuthorizationCacheWebServiceURL(String authzCacheURL) {
		this.authorizationCacheWebServiceURL = authzCacheURL;
	}
	
	public void setAuthenticationInfoDao(AuthenticationInfoDAO authenticationInfoDao) {
		this.authenticationInfoDao = authenticationInfoDao;
	}
	
	public String getAuthUsername() {
		return authUsername;
	}

	public void setAuthUsername(String username) {
		this.authUsername = username;
	}
	
	public String getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(String password) {
		this.authPassword = password;
	}

	public LunaSecurityHttpClientFactory getHttpClientFactory() {
		return httpClientFactory;
	}
	
	/**
	 * set httpClientFactory used to create the security clients
	 * @param   httpClientFactory  instance of *LunaSecurityHttpClientFactory
	 */
	public void setHttpClientFactory(LunaSecurityHttpClientFactory httpClientFactory) {
		this.httpClientFactory = httpClientFactory;
	}
}
