/*
 * Calls the remote security services over HTTP with Spring's RestTemplate, creating a new template
 * through the inherited createRestTemplate on each call. Authorization and user lookups send a GET
 * that carries an Authc header built from the service credentials, with the username filling the
 * URL template variable. Authentication sends a POST whose body is an XML lunaToken document, and
 * every value in it passes through escapeXml first. Response bodies are bound to
 * LunaAuthorizationInfo, User or LunaAuthenticationInfo. The authorization result is then copied
 * into a CredentialsAuthorizationInfo, so callers get Shiro's AuthorizationInfo type.
 */
package com.selmevia.security.client.realm;

import com.selmevia.insight.core.domain.User;
import com.selmevia.publisher.common.http.PublisherHttpClient;
import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.LunaAuthenticationInfo;
import com.selmevia.security.LunaAuthorizationInfo;

import java.util.Set;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.permission.AllPermission;
import org.apache.shiro.codec.Base64;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LunaSecurityHttpClient extends PublisherHttpClient implements LunaSecurityClient {

	protected final Log logger = LogFactory.getLog(getClass());

	public LunaSecurityHttpClient(HttpClient hc) {
		super(hc);
	}
	
	/**
	 * Generate the auth headers
	 * 
	 * @return HttpHeader containing the auth headers
	 */
	protected HttpHeaders createSuperUserHeader(final String superUsername, final String password) {
		// The anonymous HttpHeaders subclass sets the header in its instance initializer, so the
		// header is already present when the object is returned. The value is Base64 of
		// "name:password": for superUsername "svc" and password "pw" it encodes the text "svc:pw".
		// getBytes uses the platform default charset, and a null name or password is concatenated
		// as the text "null".
		return new HttpHeaders() {
			{
				// authorization header
				String authc = superUsername + ":" + password;
				byte[] encodedAuth = Base64.encode(authc.getBytes());
				set( "Authc", new String( encodedAuth ) );
			}
		}; 
	}
	
	/**
	 * Escapes XML special characters so a value can be embedded in the token document.
	 * A null value stays null.
	 */
	static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder escaped = new StringBuilder(value.length());
		// Each character is replaced on its own, so an '&' produced by an earlier replacement is
		// never escaped a second time. For example, "a<&b" becomes "a&lt;&amp;b".
		for (char c : value.toCharArray()) {
			switch (c) {
			case '<':
				escaped.append("&lt;");
				break;
			case '>':
				escaped.append("&gt;");
				break;
			case '&':
				escaped.append("&amp;");
				break;
			case '"':
				escaped.append("&quot;");
				break;
			case '\'':
				escaped.append("&apos;");
				break;
			default:
				escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	/* (non-Javadoc)
	 * @see com.selmevia.security.client.realm.LunaSecurityClient#getLunaAuthorizationInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public AuthorizationInfo getLunaAuthorizationInfo(String authorizationWebServiceURL, String username, String authUsername, String authPassword) {
	
		// A missing credential is only logged. Execution continues, and the header is still built
		// with "null" in place of the missing part.
		if (authUsername == null || authPassword == null) {		
			logger.error("Set authUsername and authPassword.");
		}
		
		HttpHeaders headers = createSuperUserHeader(authUsername, authPassword);  
		
		RestTemplate restTemplate = createRestTemplate();
		ResponseEntity<LunaAuthorizationInfo> responseEntity = null;
	
		try {
			// The single element of the Object array fills the first URI template variable, so
			// ".../authz/{user}" with username "alice" becomes ".../authz/alice". Any exception is
			// logged and rethrown, so responseEntity is non-null after this block.
			responseEntity = restTemplate.exchange(authorizationWebServiceURL, HttpMethod.GET, new HttpEntity(headers), LunaAuthorizationInfo.class, new Object[] { username } );
			
				
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		LunaAuthorizationInfo lunaAuthz = responseEntity.getBody();
		logger.debug( "doGetAuthorizationInfo(..): trying to get authz for user = " + username );
		Set<String> roleNames=null;
		Set<String> permissions=null;
		boolean superAdmin = false;
		CredentialsAuthorizationInfo info = null;
		// When the body is null, roles and permissions stay null, no credentials id is set and no
		// AllPermission is added. An info object is still returned in that case.
		if (lunaAuthz!=null) {
			roleNames = lunaAuthz.getRoles();
			permissions = lunaAuthz.getPermissions();
			superAdmin = lunaAuthz.isSuperAdmin();
		}
		
		info = new CredentialsAuthorizationInfo(roleNames);
		info.setStringPermissions(permissions);
		if (lunaAuthz!=null) {
			info.setCredentialsId(lunaAuthz.getCredentialsId());
		}
		
		// Super administrators get Shiro's AllPermission, which implies every permission check, in
		// addition to their listed roles and permissions.
		if (superAdmin) info.addObjectPermission(new AllPermission());
		
		return info;

	}

	/* (non-Javadoc)
	 * @see com.selmevia.security.client.realm.LunaSecurityClient#getLunaAuthenticationInfo(java.lang.String, org.apache.shiro.authc.AuthenticationToken)
	 */
	public LunaAuthenticationInfo getLunaAuthenticationInfo(String authenticationWebServiceURL, AuthenticationToken token) throws AuthenticationException {
		// The cast requires an IpAddressUsernamePasswordToken, and any other token type throws
		// ClassCastException.
		IpAddressUsernamePasswordToken upToken = (IpAddressUsernamePasswordToken) token;

	    String ipAddress = upToken.getIpAddress();
	    String username = upToken.getUsername();
	    String password = new String(upToken.getPassword());
     
        // A null username is rejected before any request is sent. A null password or IP address is
        // not rejected, because escapeXml returns null and concatenation writes it into the XML as
        // the text "null".
        if( username == null ) {
            throw new AccountException("Null usernames are not allowed by this realm.");
        }
        
		HttpEntity<String> entity = new HttpEntity<String>( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
				"<lunaToken><password>" + escapeXml(password) + "</password><username>" + escapeXml(username) + "</username><ipAddress>" +
				escapeXml(ipAddress) + "</ipAddress></lunaToken>" );
		RestTemplate restTemplate = createRestTemplate();
		// Unlike the GET calls, this POST sends no Authc header, and exceptions propagate without
		// being logged. Whether the login succeeded is decided by the caller from isAuthenticated.
		ResponseEntity<LunaAuthenticationInfo> response = restTemplate.postForEntity( authenticationWebServiceURL, 
				entity, LunaAuthenticationInfo.class );
		LunaAuthenticationInfo lunaAuthc = response.getBody();
		logger.debug("lunaAuth = " + lunaAuthc.isAuthenticated() );
		return lunaAuthc;

	}

	public User getUserInfo(String userInfoWebServiceURL, String username, String authUsername, String authPassword) {

		if (authUsername == null || authPassword == null) {		
			logger.error("Set authUsername and authPassword.");
		}
		
		HttpHeaders headers = createSuperUserHeader(authUsername, authPassword);  
		
		RestTemplate restTemplate = createRestTemplate();
		ResponseEntity<User> responseEntity = null;
	
		try {
			responseEntity = restTemplate.exchange(userInfoWebServiceURL, HttpMethod.GET, new HttpEntity( headers), User.class, new Object[] { username } );
		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			throw e;
		}
		User user = responseEntity.getBody();
		
		return user;

	}
	
	/* (non-Javadoc)
	 * @see com.selmevia.security.client.realm.LunaSecurityClient#postLunaAuthenticationInfo(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public LunaAuthenticationInfo postLunaAuthenticationInfo(String authenticationWebServiceURL, String username, String password, String ipAddress) {

		// This builds the same token document as getLunaAuthenticationInfo, but takes the values
		// straight from the parameters, with no token cast and no null-username check.
		HttpEntity<String> entity = new HttpEntity<String>( "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>" +
				"<lunaToken><password>" + escapeXml(password) + "</password><username>" + escapeXml(username) + "</username><ipAddress>" +
				escapeXml(ipAddress) + "</ipAddress></lunaToken>" );
		
		RestTemplate restTemplate = createRestTemplate();
		ResponseEntity<LunaAuthenticationInfo> response = null;

		logger.debug("doGetAuthenticationInfo(..) login started. username = " + username );
		// Failures are printed and rethrown, and the response body is returned as it is, even when
		// it is null.
		try {
			response = restTemplate.postForEntity( authenticationWebServiceURL, entity, LunaAuthenticationInfo.class );
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
    
		LunaAuthenticationInfo lunaAuthc = response.getBody();

		return lunaAuthc;
	}
}
