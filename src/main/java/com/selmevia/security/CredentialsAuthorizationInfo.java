/*
 * Extends Shiro's SimpleAuthorizationInfo with a credentials id that, unlike the roles passed to
 * the constructor, must be set separately and is 0 until then.
 */
package com.selmevia.security;

import java.util.Set;

import org.apache.shiro.authz.SimpleAuthorizationInfo;

/**
 * Authorization information that also carries the user's credentials id.
 */
public class CredentialsAuthorizationInfo extends SimpleAuthorizationInfo {

	private int credentialsId;

	public CredentialsAuthorizationInfo(Set<String> roles) {
		super(roles);
	}

	public int getCredentialsId() {
		return credentialsId;
	}

	public void setCredentialsId(int credentialsId) {
		this.credentialsId = credentialsId;
	}
}
