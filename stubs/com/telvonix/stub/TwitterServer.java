// Stand-in for Twitter's OAuth 1.0a sign-in and its REST API 1.1 (api.twitter.com), which can't
// be had. IListServer serves it beside the app's own server; twitter4j is pointed at it by its
// settings (twitter4j.properties). It issues and checks consumer-signed tokens, signs a user in at
// its authenticate page and keeps each user's tweets: a repeated status fails with Twitter's
// error 187 ("Status is a duplicate.", 403).
package com.telvonix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Serves /oauth/request_token, /oauth/authenticate (a sign-in page that redirects to the callback
 * with the verifier), /oauth/access_token, /1.1/statuses/update.json and
 * /1.1/statuses/update_with_media.json. Every call but the page must carry a valid HMAC-SHA1
 * signature of a known consumer (and of the token it names).
 */
public class TwitterServer {

	/** The registered apps: consumer key -> consumer secret (the app's twitter_consumer_* strings). */
	private static final Map<String, String> CONSUMERS = Map.of("stand-in-consumer-key", "stand-in-consumer-secret");

	/** A token: its secret and consumer, and for a request token the callback, user and verifier. */
	private static class Token {
		String secret, consumer, callback, verifier, screenName;
		boolean access;
	}

	/** Failure with an HTTP status and Twitter's error code. */
	private static class Failure extends Exception {
		final int status, code;

		Failure(int status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Token> tokens = new HashMap<String, Token>();
	private final Map<String, Long> userIds = new HashMap<String, Long>();
	/** Every tweet stored: id, user's screen name, text, media size. */
	private final List<JSONObject> tweets = new ArrayList<JSONObject>();
	private long nextId = 1000;

	public void register(HttpServer server) {
		server.createContext("/oauth/", this::handle);
		server.createContext("/1.1/", this::handle);
	}

	private synchronized void handle(HttpExchange exchange) {
		int status = 200;
		String type = "application/json";
		String answer;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			if (path.equals("/oauth/authenticate") || path.equals("/oauth/authorize")) {
				authenticate(exchange, query);
				return;
			}
			byte[] body = exchange.getRequestBody().readAllBytes();
			String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> fields = contentType.startsWith("multipart/form-data")
					? multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9))
					: form(new String(body, StandardCharsets.ISO_8859_1));
			Map<String, String> oauth = header(exchange.getRequestHeaders().getFirst("Authorization"));
			Map<String, String> signed = new HashMap<String, String>(query);
			if (!contentType.startsWith("multipart/form-data")) {
				signed.putAll(fields);
			}
			Token token = check(exchange, oauth, signed);
			if (path.equals("/oauth/request_token")) {
				type = "text/plain";
				answer = requestToken(oauth, fields);
			} else if (path.equals("/oauth/access_token")) {
				type = "text/plain";
				answer = accessToken(oauth.get("oauth_token"), token, fields.get("oauth_verifier"));
			} else if (path.equals("/1.1/statuses/update.json") || path.equals("/1.1/statuses/update_with_media.json")) {
				answer = update(token, fields).toString();
			} else {
				throw new Failure(404, 34, "Sorry, that page does not exist.");
			}
		} catch (Failure e) {
			status = e.status;
			answer = "{\"errors\":[{\"code\":" + e.code + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}]}";
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = "{\"errors\":[{\"code\":131,\"message\":\"Internal error\"}]}";
		}
		try {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks the consumer, the token (when one is named) and the signature; returns the token or
	 * null.
	 */
	private Token check(HttpExchange exchange, Map<String, String> oauth, Map<String, String> params) throws Exception {
		String consumerSecret = CONSUMERS.get(oauth.get("oauth_consumer_key"));
		if (consumerSecret == null) {
			throw new Failure(401, 32, "Could not authenticate you.");
		}
		Token token = null;
		if (oauth.containsKey("oauth_token")) {
			token = tokens.get(oauth.get("oauth_token"));
			if (token == null || !token.consumer.equals(oauth.get("oauth_consumer_key"))) {
				throw new Failure(401, 89, "Invalid or expired token.");
			}
		}
		List<String> pairs = new ArrayList<String>();
		Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(oauth);
		all.remove("oauth_signature");
		all.remove("realm");
		for (Map.Entry<String, String> entry : all.entrySet()) {
			pairs.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
		}
		Collections.sort(pairs);
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase(Locale.ROOT)
				+ exchange.getRequestURI().getPath();
		String base = exchange.getRequestMethod() + "&" + encode(url) + "&" + encode(String.join("&", pairs));
		Mac mac = Mac.getInstance("HmacSHA1");
		String key = encode(consumerSecret) + "&" + (token == null ? "" : encode(token.secret));
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String signature = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		if (!signature.equals(oauth.get("oauth_signature"))) {
			throw new Failure(401, 32, "Could not authenticate you.");
		}
		// Any oauth_timestamp and oauth_nonce pass here, and a request may be replayed, whereas
		// Twitter rejects a stale timestamp or a reused nonce; only the consumer, the token and
		// the HMAC-SHA1 signature are checked.
		return token;
	}

	private String requestToken(Map<String, String> oauth, Map<String, String> fields) throws Failure {
		String callback = fields.containsKey("oauth_callback") ? fields.get("oauth_callback") : oauth.get("oauth_callback");
		if (callback == null) {
			throw new Failure(401, 32, "Callback URL not approved for this client application.");
		}
		Token token = new Token();
		token.secret = secret();
		token.consumer = oauth.get("oauth_consumer_key");
		token.callback = callback;
		String name = secret();
		tokens.put(name, token);
		return "oauth_token=" + name + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true";
	}

	/**
	 * The browser's part: without screen_name a sign-in form; with it the user is signed in and
	 * the browser is sent to the app's callback with the token and a verifier.
	 */
	private void authenticate(HttpExchange exchange, Map<String, String> query) throws Exception {
		String name = query.get("oauth_token");
		Token token = name == null ? null : tokens.get(name);
		String page;
		if (token == null || token.access || token.verifier != null) {
			exchange.sendResponseHeaders(403, -1);
			exchange.close();
			return;
		}
		String screenName = query.get("screen_name");
		if (screenName == null || screenName.trim().isEmpty()) {
			page = "<html><body><h3>Sign in to Twitter</h3><form method=\"get\" action=\"/oauth/authenticate\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + name + "\"/>"
					+ "<input name=\"screen_name\"/><input type=\"password\" name=\"password\"/>"
					+ "<input type=\"submit\" value=\"Sign In\"/></form></body></html>";
			byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			return;
		}
		// The password field of the form is never read, so any non-blank screen name signs in,
		// while Twitter checks the user's credentials before it issues a verifier.
		token.screenName = screenName.trim();
		token.verifier = secret();
		if (!userIds.containsKey(token.screenName)) {
			userIds.put(token.screenName, (long) (userIds.size() + 1));
		}
		exchange.getResponseHeaders().set("Location", token.callback + (token.callback.contains("?") ? "&" : "?")
				+ "oauth_token=" + name + "&oauth_verifier=" + token.verifier);
		exchange.sendResponseHeaders(302, -1);
		exchange.close();
	}

	private String accessToken(String name, Token request, String verifier) throws Failure {
		if (request == null || request.access || request.verifier == null || !request.verifier.equals(verifier)) {
			throw new Failure(401, 89, "Invalid or expired token.");
		}
		tokens.remove(name);
		Token token = new Token();
		token.secret = secret();
		token.consumer = request.consumer;
		token.screenName = request.screenName;
		token.access = true;
		String access = userIds.get(token.screenName) + "-" + secret();
		tokens.put(access, token);
		return "oauth_token=" + access + "&oauth_token_secret=" + token.secret + "&user_id=" + userIds.get(token.screenName)
				+ "&screen_name=" + token.screenName;
	}

	/** Stores the tweet (with the size of its media, if any) unless the user already posted the same text. */
	private JSONObject update(Token token, Map<String, String> fields) throws Exception {
		if (token == null || !token.access) {
			throw new Failure(401, 89, "Invalid or expired token.");
		}
		// A request without status stores and returns a tweet with empty text, and text of any
		// length is accepted, whereas Twitter refuses a missing status and an over-long one; only
		// a repeat of the same user's text fails.
		String text = fields.containsKey("status") ? fields.get("status") : "";
		for (JSONObject tweet : tweets) {
			if (tweet.getString("screen_name").equals(token.screenName) && tweet.getString("text").equals(text)) {
				throw new Failure(403, 187, "Status is a duplicate.");
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		JSONObject user = new JSONObject();
		user.put("id", userIds.get(token.screenName));
		user.put("name", token.screenName);
		user.put("screen_name", token.screenName);
		user.put("created_at", format.format(new Date()));
		JSONObject tweet = new JSONObject();
		tweet.put("id", nextId++);
		tweet.put("text", text);
		tweet.put("created_at", format.format(new Date()));
		tweet.put("user", user);
		// The returned tweet also carries top-level screen_name and media_size fields, which
		// Twitter's tweet objects do not have; for update_with_media it returns no media entities,
		// only this size.
		tweet.put("screen_name", token.screenName);
		tweet.put("media_size", fields.containsKey("media[]") ? fields.get("media[]").length() : 0);
		tweets.add(tweet);
		return tweet;
	}

	/** The tweets stored so far, oldest first. */
	public synchronized List<JSONObject> tweets() {
		return new ArrayList<JSONObject>(tweets);
	}

	private String secret() {
		byte[] bytes = new byte[18];
		random.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	/** RFC 3986 percent-encoding, as OAuth signs. */
	private static String encode(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	/** The fields of an OAuth Authorization header. */
	private static Map<String, String> header(String header) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		if (header == null || !header.startsWith("OAuth ")) {
			return fields;
		}
		for (String pair : header.substring(6).split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq).trim(),
						URLDecoder.decode(pair.substring(eq + 1).trim().replace("\"", ""), "UTF-8"));
			}
		}
		return fields;
	}

	/** The parts of a multipart body by name; a file's bytes are kept as ISO-8859-1 text. */
	private static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> fields = new HashMap<String, String>();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0 || name > split) {
				continue;
			}
			String value = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			boolean file = part.substring(0, split).contains("filename=");
			fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return fields;
	}
}
