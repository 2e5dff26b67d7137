/*
 * STAND-IN for the remote security web service, which can't be had here. A plain HTTP server on the
 * JDK alone, at the paths of WebServiceClientRealm's default URLs, answering in the XML that the
 * library's JAXB classes read. Its accounts come from a text file (stubs/users.txt by default).
 *
 * Run: java stubs/SecurityService.java [port (8180)] [users file]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class SecurityService {

	static final String BASE = "/luna/security/service/";
	/** username to its fields: password, credentialsId, superAdmin, roles, permissions */
	static final Map<String, String[]> users = new LinkedHashMap<>();
	static String serviceUser;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8180;
		for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/users.txt"))) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			users.put(f[0], new String[] { f[1], f[2], f[3], f[4], f[5] });
			if (serviceUser == null) {
				serviceUser = f[0];
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(BASE, SecurityService::handle);
		server.start();
		System.out.println("Security service stand-in on http://localhost:" + port + BASE);
	}

	static void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring(BASE.length());
		String answer;
		int status = 200;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				Document token = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
				String username = text(token, "username");
				boolean valid = passwordMatches(username, text(token, "password"));
				if (path.equals("authc")) {
					answer = authentication(valid, valid ? user(username) : "Wrong username or password.");
				} else if (path.equals("cache/authz/purge")) {
					valid &= serviceUser.equals(username);
					// This stub keeps no authorization cache, so a granted purge only prints a
					// line and clears nothing, whereas LunaRealm documents this call as purging
					// the security service's authorization cache.
					System.out.println(valid ? "Authorization cache purged" : "Purge refused to " + username);
					answer = authentication(valid, valid ? "" : "Not the service account.");
				} else {
					status = 404;
					answer = "";
				}
			} else if (!authcHeaderValid(ex.getRequestHeaders().getFirst("Authc"))) {
				status = 401;
				answer = "";
			} else if (path.startsWith("authz/")) {
				String[] u = users.get(path.substring("authz/".length()));
				answer = u == null ? "" : "<lunaAuthorizationInfo><credentialsId>" + u[1] + "</credentialsId>"
						+ elements("permissions", u[4]) + elements("roles", u[3])
						+ "<superAdmin>" + u[2] + "</superAdmin></lunaAuthorizationInfo>";
			} else {
				answer = user(path);
			}
		} catch (Exception e) {
			status = 400;
			answer = "";
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/xml");
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static boolean passwordMatches(String username, String password) {
		String[] u = users.get(username);
		return u != null && u[0].equals(password);
	}

	static boolean authcHeaderValid(String header) {
		String expected = serviceUser + ":" + users.get(serviceUser)[0];
		return header != null && Base64.getEncoder().encodeToString(expected.getBytes()).equals(header);
	}

	static String authentication(boolean authenticated, String content) {
		return "<lunaAuthenticationInfo><authenticated>" + authenticated + "</authenticated>"
				+ (authenticated ? content : "<message>" + escape(content) + "</message>") + "</lunaAuthenticationInfo>";
	}

	/** The user's &lt;user&gt; element, or an empty text for an unknown user */
	static String user(String username) {
		String[] u = users.get(username);
		return u == null ? "" : "<user><credentialsId>" + u[1] + "</credentialsId><username>" + escape(username) + "</username></user>";
	}

	static String elements(String name, String commaSeparated) {
		StringBuilder xml = new StringBuilder();
		for (String value : commaSeparated.split(",")) {
			if (!value.isEmpty()) {
				xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
			}
		}
		return xml.toString();
	}

	static String text(Document doc, String tag) {
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
