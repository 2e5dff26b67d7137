/*
 * Shiro username and password token that also keeps, read-only, the client IP address given at
 * construction.
 */
package com.selmevia.security;

import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Username and password token that also carries the IP address the login comes from.
 */
public class IpAddressUsernamePasswordToken extends UsernamePasswordToken {

	private String ipAddress;

	public IpAddressUsernamePasswordToken(String username, String password, String ipAddress) {
		super(username, password);
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}
}
