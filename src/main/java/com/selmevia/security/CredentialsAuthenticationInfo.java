/*
 * Extends Shiro's SimpleAuthenticationInfo with a credentials id fixed by the constructor and an
 * account set afterwards, so a realm can return both along with the principal and credentials.
 */
package com.selmevia.security;

import com.selmevia.insight.core.domain.Authenticable;

import org.apache.shiro.authc.SimpleAuthenticationInfo;

/**
 * Authentication information that also carries the user's credentials id and account.
 */
public class CredentialsAuthenticationInfo extends SimpleAuthenticationInfo {

	private int credentialsId;
	/**
	 * Null until setAuthenticable is called.
	 */
	private Authenticable authenticable;

	public CredentialsAuthenticationInfo(Object principal, Object credentials, String realmName, int credentialsId) {
		super(principal, credentials, realmName);
		this.credentialsId = credentialsId;
	}

	public int getCredentialsId() {
		return credentialsId;
	}

	public Authenticable getAuthenticable() {
		return authenticable;
	}

	public void setAuthenticable(Authenticable authenticable) {
		this.authenticable = authenticable;
	}
}
