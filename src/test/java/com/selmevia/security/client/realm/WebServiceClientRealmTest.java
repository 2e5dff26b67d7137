/*
 * Integration test: one HTTP server process on localhost port 8180 serves the whole class, and
 * Shiro is built from shiro.ini. Tests reach that process through Subjects of the shared security
 * manager, through the realm directly, or through a bare client. They expect accounts such as
 * alice, with credentials id 7, to exist in the data that process loads.
 */
package com.selmevia.security.client.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selmevia.insight.core.domain.User;
import com.selmevia.security.CredentialsAuthenticationInfo;
import com.selmevia.security.CredentialsAuthorizationInfo;
import com.selmevia.security.IpAddressUsernamePasswordToken;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.shiro.authc.AccountException;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.env.BasicIniEnvironment;
import org.apache.shiro.mgt.RealmSecurityManager;
import org.apache.shiro.subject.SimplePrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Runs the realm in Shiro, set up from shiro.ini, against the stand-in service of stubs/.
 */
public class WebServiceClientRealmTest {

	static Process service;
	static File serviceLog;
	static RealmSecurityManager securityManager;
	static WebServiceClientRealm realm;

	@BeforeClass
	public static void startService() throws Exception {
		serviceLog = File.createTempFile("security-service", ".log");
		// Runs the current JVM's java launcher on a source file path relative to the working
		// directory, so the tests must run from the project root. Output and errors go, merged, to
		// the log file.
		service = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/SecurityService.java")
				.redirectErrorStream(true).redirectOutput(serviceLog).start();
		// Polls until port 8180 accepts a connection, and rethrows the last error after 300 sleeps
		// of 100 ms, about 30 seconds.
		for (int tries = 0; ; tries++) {
			try (Socket socket = new Socket("localhost", 8180)) {
				break;
			} catch (Exception e) {
				if (tries == 300) throw e;
				Thread.sleep(100);
			}
		}
		// Throws ClassCastException unless shiro.ini's first realm is a WebServiceClientRealm.
		securityManager = (RealmSecurityManager) new BasicIniEnvironment("classpath:shiro.ini").getSecurityManager();
		realm = (WebServiceClientRealm) securityManager.getRealms().iterator().next();
	}

	@AfterClass
	public static void stopService() {
		service.destroy();
	}

	static IpAddressUsernamePasswordToken token(String username, String password) {
		return new IpAddressUsernamePasswordToken(username, password, "127.0.0.1");
	}

	static Subject login(String username, String password) {
		// Builds a fresh Subject on the shared manager for each call, so no global SecurityUtils
		// setup is needed and logins don't share state.
		Subject subject = new Subject.Builder(securityManager).buildSubject();
		subject.login(token(username, password));
		return subject;
	}

	@Test
	public void loginIsDecidedByTheService() {
		assertEquals("alice", login("alice", "wonderland").getPrincipal());
		// Only the info object shows the credentials id and the account, so the realm is asked
		// directly.
		CredentialsAuthenticationInfo info = (CredentialsAuthenticationInfo) realm.getAuthenticationInfo(token("alice", "wonderland"));
		assertEquals(7, info.getCredentialsId());
		assertEquals("alice", ((User) info.getAuthenticable()).getUsername());
		try {
			login("alice", "wrong");
			fail();
		} catch (AuthenticationException e) {
			// The service's refusal text is expected as the cause's message.
			assertEquals("Wrong username or password.", e.getCause().getMessage());
		}
	}

	@Test(expected = AccountException.class)
	public void nullUsernameIsRefused() {
		login(null, "wonderland");
	}

	@Test
	public void rolesAndPermissionsComeFromTheService() {
		Subject alice = login("alice", "wonderland");
		assertTrue(alice.hasRole("admin") && alice.hasRole("user"));
		assertFalse(alice.hasRole("root"));
		assertTrue(alice.isPermitted("report:read"));
		assertFalse(alice.isPermitted("report:delete"));
		assertEquals(7, ((CredentialsAuthorizationInfo) realm.getAuthorizationInfo(alice.getPrincipals())).getCredentialsId());
		// root is expected to pass any permission string, even an arbitrary one.
		assertTrue(login("root", "t0p-secret").isPermitted("anything:at:all"));
		// An unknown principal is expected to give info with null roles, not an exception.
		assertNull(realm.getAuthorizationInfo(new SimplePrincipalCollection("nobody", realm.getName())).getRoles());
	}

	@Test
	public void getUserLooksTheUserUp() {
		User user = realm.getUser("alice");
		assertEquals("alice", user.getUsername());
		assertEquals(7, user.getCredentialsId());
		assertNull(realm.getUser("nobody"));
	}

	@Test
	public void purgesReachTheServiceWithTheServiceCredentials() throws Exception {
		realm.clearAuthorizationCache(token("alice", "wonderland"));
		realm.clearAllAuthorizationCache();
		// The process and its log last for the whole class, so this exact count of 2, one per
		// purge, holds only while no other test purges.
		assertEquals(2, Files.readAllLines(serviceLog.toPath()).stream().filter("Authorization cache purged"::equals).count());
	}

	@Test
	public void clientAloneAuthenticatesWithEscapedPasswords() {
		LunaSecurityClient client = new LunaSecurityHttpClientFactory().newInstance();
		String url = "http://localhost:8180/luna/security/service/authc";
		assertTrue(client.postLunaAuthenticationInfo(url, "alice", "wonderland", "127.0.0.1").isAuthenticated());
		// A password containing every XML special character must still authenticate, and a shorter
		// prefix of it must not, so the client has to deliver the password to the service
		// unaltered.
		assertTrue(client.postLunaAuthenticationInfo(url, "mallory", "a<b&c>\"d'", "127.0.0.1").isAuthenticated());
		assertFalse(client.postLunaAuthenticationInfo(url, "mallory", "a<b", "127.0.0.1").isAuthenticated());
	}

	@Test
	public void serviceErrorsReachTheCaller() {
		LunaSecurityClient client = new LunaSecurityHttpClientFactory().newInstance();
		String base = "http://localhost:8180/luna/security/service/";
		try {
			// Errors are expected as Spring's HttpClientErrorException rather than as return
			// values: 401 for a wrong last argument, and 404 for an unknown path.
			client.getLunaAuthorizationInfo(base + "authz/{user}", "alice", "realm", "wrong");
			fail();
		} catch (HttpClientErrorException e) {
			assertEquals(401, e.getStatusCode().value());
		}
		try {
			client.getUserInfo(base + "{user}", "alice", "realm", "wrong");
			fail();
		} catch (HttpClientErrorException e) {
			assertEquals(401, e.getStatusCode().value());
		}
		try {
			client.postLunaAuthenticationInfo(base + "unknown", "alice", "wonderland", "127.0.0.1");
			fail();
		} catch (HttpClientErrorException e) {
			assertEquals(404, e.getStatusCode().value());
		}
	}
}
