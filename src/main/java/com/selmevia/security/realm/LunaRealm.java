package com.selmevia.security.realm;

import com.selmevia.insight.core.domain.User;

import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * A realm whose users, roles and permissions are held by the security service.
 */
public interface LunaRealm {

	/**
	 * Looks a user up
	 * 
	 * @param username the user's name
	 * @return the user, or null for an unknown user
	 */
	public User getUser(String username);

	/**
	 * @param principals the user's principals
	 * @return the user's roles and permissions
	 */
	public AuthorizationInfo getAuthorizationInfo(PrincipalCollection principals);

	/**
	 * Purges the security service's authorization cache for a token
	 */
	public void clearAuthorizationCache(AuthenticationToken token);

	/**
	 * Purges the security service's whole authorization cache
	 */
	public void clearAllAuthorizationCache();
}
