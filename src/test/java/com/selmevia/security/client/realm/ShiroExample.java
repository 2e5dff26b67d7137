/*
 * Uses Shiro's global SecurityUtils: the manager built from shiro.ini is installed before the
 * thread's Subject logs in. The realm, reached by casting the manager's first realm, is then
 * called directly for roles, the user lookup and the purge.
 */
package com.selmevia.security.client.realm;

import com.selmevia.insight.core.domain.User;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.realm.LunaRealm;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.env.BasicIniEnvironment;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.mgt.SecurityManager;
import org.apache.shiro.subject.Subject;

/**
 * Example: Shiro, set up from shiro.ini, logs in through the realm, checks roles and permissions,
 * looks the user up, purges the service's authorization cache and logs out.
 * Arguments: username password ipAddress [permission ...]
 */
public class ShiroExample {

	public static void main(String[] args) {
		SecurityManager securityManager = new BasicIniEnvironment("classpath:shiro.ini").getSecurityManager();
		SecurityUtils.setSecurityManager(securityManager);
		// Throws ClassCastException unless shiro.ini's first realm implements LunaRealm.
		LunaRealm realm = (LunaRealm) ((RealmSecurityManager) securityManager).getRealms().iterator().next();

		Subject subject = SecurityUtils.getSubject();
		// Needs at least three arguments, and args[2] becomes the token's IP address.
		IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(args[0], args[1], args[2]);
		try {
			subject.login(token);
		} catch (AuthenticationException e) {
			// Prints the failure with its cause's message and stops before the role, permission
			// and user calls.
			System.out.println(e.getMessage() + " " + e.getCause().getMessage());
			return;
		}
		System.out.println("Logged in as " + subject.getPrincipal() + ", roles "
				+ realm.getAuthorizationInfo(subject.getPrincipals()).getRoles());
		// Each argument from the fourth on is checked as a permission string, such as report:read.
		for (int i = 3; i < args.length; i++) {
			System.out.println("Permitted " + args[i] + ": " + subject.isPermitted(args[i]));
		}
		User user = realm.getUser(args[0]);
		System.out.println("User " + user.getUsername() + ", credentialsId " + user.getCredentialsId());
		realm.clearAuthorizationCache(token);
		System.out.println("Authorization cache purged");
		subject.logout();
	}
}
