/*
 * JAXB fills these fields straight from a lunaAuthenticationInfo element, the root name taken by
 * default from the class. With no setters, callers can only read them.
 */
package com.selmevia.security;

import com.selmevia.insight.core.domain.User;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The security service's answer to an authentication or cache purge request.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class LunaAuthenticationInfo {

	private boolean authenticated;
	private String message;
	private User user;

	public boolean isAuthenticated() {
		return authenticated;
	}

	public String getMessage() {
		return message;
	}

	public User getUser() {
		return user;
	}
}
