/*
 * JAXB fills these fields straight from a lunaAuthorizationInfo element, the root name taken by
 * default from the class. Each repeated permissions or roles child element adds one string to its
 * set, so duplicates collapse.
 */
package com.selmevia.security;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The security service's answer to an authorization request: a user's roles and permissions.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LunaAuthorizationInfo {

	private int credentialsId;
	private Set<String> permissions;
	private Set<String> roles;
	private boolean superAdmin;

	public int getCredentialsId() {
		return credentialsId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getRoles() {
		return roles;
	}

	public boolean isSuperAdmin() {
		return superAdmin;
	}
}
