/*
 * A user's credentials id and name, which JAXB fills straight into the fields from a user element.
 * No setters exist.
 */
package com.selmevia.insight.core.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user of the security service, read from its &lt;user&gt; answers.
 */
@XmlRootElement(name = "user")
@XmlAccessorType(XmlAccessType.FIELD)
public class User implements Authenticable {

	/**
	 * Stays 0 when the element lacks it.
	 */
	private int credentialsId;
	private String username;

	public int getCredentialsId() {
		return credentialsId;
	}

	public String getUsername() {
		return username;
	}
}
