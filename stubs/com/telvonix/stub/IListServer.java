// Stand-in for the app's own server, the web API under host_name (ilist/userApi,
// ilist/listApi, ilist/itemApi, ilist/productApi), which can't be had. A small working
// replacement on the JDK's HTTP server: it keeps users, their lists, items, attributes, images
// and shares in a JSON file in its data folder, answers each sync call with what changed since
// the lastSyncDate it is given (a global revision counter), searches a small product catalogue
// (stubs/catalogue.json) and serves that catalogue's images as generated PNGs. Twitter's
// stand-in (TwitterServer) is served beside it, under /oauth/ and /1.1/.
package com.telvonix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.1 and answers the app's requests: POST bodies of JSON, the session cookie in
 * the X-ILIST-COOKIE header, 200 with {"result":…} on success and another status with
 * {"error":"…"} on failure. Requests are handled one at a time on the server's own thread.
 */
public class IListServer {

	public static final int DEFAULT_PORT = 8765;

	/** The product catalogue, relative to the working folder (the project's root). */
	private static final String CATALOGUE = "stubs/catalogue.json";

	/** The date pattern of the app's StringUtil: no spaces or colons. */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH.mm.ss";

	/** userId of the rows every user gets: the seed categories, brands, lists… */
	private static final long DEFAULT_OWNER = 1;

	private static final int NONE = 0, NEW = 1, UPDATED = 2, DELETED = 3;

	private static final String[] GROUPS = { "lists", "categories", "brands", "packages", "units", "stores" };
	private static final String[] GROUP_NAMES = { "Lists", "Categories", "Brands", "Packages", "Units", "Stores" };
	private static final Map<String, String> ID_KEYS = Map.of("lists", "listId", "categories", "categoryId",
			"brands", "brandId", "packages", "packageId", "units", "unitId", "stores", "storeId",
			"items", "itemId", "images", "imageId");
	/** The fields each table keeps from a request, as text. */
	private static final Map<String, List<String>> TEXTS = Map.of("lists", List.of("listName", "listDesc"),
			"categories", List.of("categoryName"), "brands", List.of("brandName"),
			"packages", List.of("packageName"), "units", List.of("unitName"),
			"stores", List.of("storeName", "address", "storeLogoURL"),
			"items", List.of("itemName", "price", "priceSymbol", "remarks", "barcode", "affiliateId"),
			"images", List.of("imagePath", "imageCaption"));
	/** The fields each table keeps from a request, as numbers. */
	private static final Map<String, List<String>> NUMBERS = Map.of("lists", List.<String>of(),
			"categories", List.<String>of(), "brands", List.<String>of(), "packages", List.<String>of(),
			"units", List.<String>of(), "stores", List.of("latitude", "longitude", "checkvalue"),
			"items", List.of("quantity", "size", "tax1", "tax2", "listId", "brandId", "categoryId", "packageId",
					"unitId", "favorite", "purchaseStatus"),
			"images", List.of("itemId"));
	private static final String[] ITEM_ATTRIBUTES = { "brandId", "categoryId", "packageId", "unitId" };

	private final File dataFile;
	private final SecureRandom random = new SecureRandom();
	/**
	 * Everything the server keeps: counters, users, cookies, and one object per table with its
	 * rows by id. Rows carry their owner, revisions and deletion mark in "_" fields.
	 */
	private JSONObject db;
	private JSONArray catalogue;
	private HttpServer server;
	private int port;

	/**
	 * @param dataDir where the data file is kept; an existing one is loaded, so users, cookies and
	 *            lists survive a restart
	 */
	public IListServer(File dataDir) throws Exception {
		dataDir.mkdirs();
		dataFile = new File(dataDir, "ilist-server.json");
		if (dataFile.exists()) {
			db = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		} else {
			seed();
			save();
		}
		catalogue = new JSONArray(new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8));
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.port = server.getAddress().getPort();
		server.createContext("/", this::handle);
		new TwitterServer().register(server);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the server alone: [port [data folder]]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File dir = new File(args.length > 1 ? args[1] : "target/ilist-server");
		new IListServer(dir).start(port);
		System.out.println("Server stand-in on http://127.0.0.1:" + port + "/, data in " + dir);
	}

	/** A request that fails with an HTTP status and the message sent as "error". */
	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	// Transport ------------------------------------------------------------------------------

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		JSONObject answer = new JSONObject();
		try {
			if (path.equals("/")) {
				send(exchange, 200, "text/plain", "Server stand-in\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.startsWith("/images/")) {
				serveImage(exchange, path.substring("/images/".length()));
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (body.trim().isEmpty()) {
				throw new Failure(400, "The request has no body");
			}
			JSONObject req;
			try {
				req = new JSONObject(body);
			} catch (JSONException e) {
				throw new Failure(400, "The request body is not JSON");
			}
			long user = userOf(exchange.getRequestHeaders().getFirst("X-ILIST-COOKIE"));
			String op = path.startsWith("/ilist/") ? path.substring("/ilist/".length()) : path;
			answer.put("result", dispatch(op, req, user));
			save();
		} catch (Failure e) {
			status = e.status;
			put(answer, "error", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			put(answer, "error", String.valueOf(e));
		}
		send(exchange, status, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object dispatch(String op, JSONObject req, long user) throws Exception {
		switch (op) {
		case "userApi/login":
			return login(req);
		case "userApi/registration":
			return register(req);
		case "userApi/forgetPassword":
			return forgetPassword(req);
		case "userApi/updateProfile":
			return updateProfile(req, user);
		case "listApi/getAttributes":
			return attributes(req, user, false);
		case "listApi/getSharedList":
			return attributes(req, user, true);
		case "listApi/addAttributes":
			return addAttributes(req, need(user));
		case "listApi/updateAttributes":
			return updateAttributes(req, need(user));
		case "listApi/deleteAttributes":
			return deleteAttributes(req, need(user));
		case "listApi/shareList":
			return shareList(req, need(user));
		case "itemApi/getItems":
			return items(req, user, false);
		case "itemApi/getSharedItems":
			return items(req, user, true);
		case "itemApi/getSharedItemAndImages":
			return sharedItemsAndImages(req, user);
		case "itemApi/addNewItems":
			return addItems(req, need(user));
		case "itemApi/updateItems":
			return updateItems(req, need(user));
		case "itemApi/deleteItems":
			return deleteItems(req, need(user));
		case "itemApi/updateItemStore":
			return updateItemStore(req, need(user));
		case "itemApi/getItemImages":
			return images(req, user, false);
		case "itemApi/getSharedItemImages":
			return images(req, user, true);
		case "itemApi/addImages":
			return addImages(req, need(user));
		case "itemApi/deleteItemImages":
			return deleteImages(req, need(user));
		case "productApi/searchProduct":
			return search(req);
		case "productApi/searchByBarcode":
			return barcode(req, user);
		default:
			throw new Failure(404, "Unknown operation " + op);
		}
	}

	// Users ------------------------------------------------------------------------------------

	private JSONObject login(JSONObject req) throws Exception {
		String name = text(req.opt("userName")).trim();
		JSONObject user = findUser(name);
		if (user == null || !user.optString("password").equalsIgnoreCase(text(req.opt("password")))) {
			throw new Failure(401, "Invalid user name or password");
		}
		copyProfile(req, user, "deviceId", "device");
		return session(user);
	}

	private JSONObject register(JSONObject req) throws Exception {
		String name = text(req.opt("userName")).trim();
		String email = text(req.opt("email")).trim();
		if (name.isEmpty() || email.isEmpty() || text(req.opt("password")).isEmpty()) {
			throw new Failure(400, "User name, email and password are required");
		}
		checkFree(name, email, 0);
		long id = db.getLong("nextUserId");
		db.put("nextUserId", id + 1);
		JSONObject user = new JSONObject();
		user.put("userId", id);
		user.put("userName", name);
		user.put("email", email);
		copyProfile(req, user, "password", "firstName", "lastName", "phone", "deviceId", "device");
		user.put("scanCounter", 0);
		user.put("isPurchased", false);
		user.put("noOfPurchase", 0);
		user.put("status", 1);
		user.put("isSubscribed", 0);
		user.put("createdDate", now());
		user.put("updatedDate", now());
		db.getJSONObject("users").put("" + id, user);
		return session(user);
	}

	private String forgetPassword(JSONObject req) throws Exception {
		String email = text(req.opt("email")).trim();
		for (JSONObject user : values(db.getJSONObject("users"))) {
			if (user.optString("email").equalsIgnoreCase(email)) {
				return "Instructions to reset the password of " + user.optString("userName") + " have been sent to " + email;
			}
		}
		throw new Failure(404, email + " is not registered");
	}

	/** Keeps every profile field the request carries; the cookie stays the same. */
	private JSONObject updateProfile(JSONObject req, long userId) throws Exception {
		JSONObject user = db.getJSONObject("users").getJSONObject("" + need(userId));
		String name = req.has("userName") ? text(req.opt("userName")).trim() : user.optString("userName");
		String email = req.has("email") ? text(req.opt("email")).trim() : user.optString("email");
		checkFree(name, email, userId);
		user.put("userName", name);
		user.put("email", email);
		copyProfile(req, user, "password", "firstName", "lastName", "phone", "deviceId", "device");
		if (req.has("isPurchased")) {
			user.put("isPurchased", text(req.opt("isPurchased")).equalsIgnoreCase("true"));
		}
		if (req.has("noOfPurchase")) {
			user.put("noOfPurchase", whole(req.opt("noOfPurchase"), 0));
		}
		user.put("updatedDate", now());
		JSONObject result = new JSONObject();
		result.put("cookie", cookieOf(userId));
		result.put("profile", profile(user));
		return result;
	}

	private void copyProfile(JSONObject req, JSONObject user, String... keys) throws JSONException {
		for (String key : keys) {
			if (req.has(key) && !req.isNull(key)) {
				user.put(key, text(req.opt(key)));
			}
		}
	}

	/** Fails with 409 when another user than except has this name or email. */
	private void checkFree(String name, String email, long except) throws Exception {
		for (JSONObject user : values(db.getJSONObject("users"))) {
			if (user.getLong("userId") == except) {
				continue;
			}
			if (user.optString("userName").equalsIgnoreCase(name)) {
				throw new Failure(409, "The user name " + name + " is already taken");
			}
			if (user.optString("email").equalsIgnoreCase(email)) {
				throw new Failure(409, email + " is already registered");
			}
		}
	}

	/** The user whose user name or email is this, ignoring case, or null. */
	private JSONObject findUser(String nameOrEmail) throws JSONException {
		for (JSONObject user : values(db.getJSONObject("users"))) {
			if (user.optString("userName").equalsIgnoreCase(nameOrEmail) || user.optString("email").equalsIgnoreCase(nameOrEmail)) {
				return user;
			}
		}
		return null;
	}

	/** A new cookie for the user, with the profile. */
	private JSONObject session(JSONObject user) throws JSONException {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder cookie = new StringBuilder();
		for (byte b : bytes) {
			cookie.append(String.format("%02x", b));
		}
		db.getJSONObject("cookies").put(cookie.toString(), user.getLong("userId"));
		JSONObject result = new JSONObject();
		result.put("cookie", cookie.toString());
		result.put("profile", profile(user));
		return result;
	}

	private JSONObject profile(JSONObject user) throws JSONException {
		JSONObject profile = new JSONObject(user.toString());
		profile.remove("password");
		return profile;
	}

	/** The user id of a cookie, or 0 for none or an unknown one. */
	private long userOf(String cookie) throws JSONException {
		return cookie == null ? 0 : db.getJSONObject("cookies").optLong(cookie.trim(), 0);
	}

	/** Any cookie of the user (the one updateProfile sends back). */
	private String cookieOf(long userId) throws JSONException {
		JSONObject cookies = db.getJSONObject("cookies");
		String found = null;
		for (Iterator<String> it = cookies.keys(); it.hasNext();) {
			String cookie = it.next();
			if (cookies.getLong(cookie) == userId) {
				found = cookie;
			}
		}
		return found;
	}

	private static long need(long user) throws Failure {
		if (user == 0) {
			throw new Failure(401, "Please log in");
		}
		return user;
	}

	// Lists and attributes ---------------------------------------------------------------------

	/**
	 * getAttributes: the user's own rows and the default ones. getSharedList: the lists shared to
	 * the user (with the share's permission and the owner as shredFrom) and the attributes of the
	 * users who share them, so that the shared items' names can be looked up.
	 */
	private JSONObject attributes(JSONObject req, long user, boolean shared) throws Exception {
		long since = since(req);
		JSONObject result = new JSONObject();
		result.put("lastSyncDate", "" + db.getLong("rev"));
		// Owner -> revision from which they share a list with this user.
		Map<Long, Long> sharers = new HashMap<Long, Long>();
		for (JSONObject share : values(table("shares"))) {
			if (share.getLong("userId") == user && !share.optBoolean("_deleted")) {
				long owner = table("lists").getJSONObject("" + share.getLong("listId")).getLong("_owner");
				Long from = sharers.get(owner);
				sharers.put(owner, from == null ? share.getLong("_created") : Math.min(from, share.getLong("_created")));
			}
		}
		for (int g = 0; g < GROUPS.length; g++) {
			String group = GROUPS[g];
			JSONArray[] found = { new JSONArray(), new JSONArray(), new JSONArray() };
			for (JSONObject row : values(table(group))) {
				long owner = row.getLong("_owner");
				JSONObject out = null;
				int change;
				if (shared && group.equals("lists")) {
					JSONObject share = table("shares").optJSONObject(row.get("listId") + "_" + user);
					if (share == null) {
						continue;
					}
					change = change(row, since, share);
					out = out(group, row);
					out.put("permission", share.getLong("permission"));
					out.put("shredFrom", db.getJSONObject("users").getJSONObject("" + owner).getString("userName"));
				} else if (shared) {
					if (!sharers.containsKey(owner)) {
						continue;
					}
					change = change(row, since, sharers.get(owner), Long.MAX_VALUE, 0);
				} else {
					if (owner != DEFAULT_OWNER && owner != user) {
						continue;
					}
					change = change(row, since, 0, Long.MAX_VALUE, 0);
					if (group.equals("lists")) {
						out = out(group, row);
						out.put("permission", 2);
					}
				}
				if (change == NONE) {
					continue;
				}
				if (change == DELETED) {
					out = gone(group, row);
				} else if (out == null) {
					out = out(group, row);
				}
				found[change - 1].put(out);
			}
			JSONObject lists = new JSONObject();
			lists.put("new" + GROUP_NAMES[g], found[0]);
			lists.put("updated" + GROUP_NAMES[g], found[1]);
			lists.put("deleted" + GROUP_NAMES[g], found[2]);
			result.put(group, lists);
		}
		return result;
	}

	/** Maps each temporary id received to the id of the row made from it. */
	private JSONObject addAttributes(JSONObject req, long user) throws Exception {
		JSONObject result = new JSONObject();
		for (String group : GROUPS) {
			JSONObject ids = new JSONObject();
			for (JSONObject received : objects(req.optJSONArray(group))) {
				JSONObject row = create(group, user);
				fill(group, row, received);
				ids.put(text(received.opt(ID_KEYS.get(group))), "" + row.getLong(ID_KEYS.get(group)));
			}
			result.put(group, ids);
		}
		return result;
	}

	/** Unknown, deleted or others' rows are left as they are. */
	private String updateAttributes(JSONObject req, long user) throws Exception {
		for (String group : GROUPS) {
			for (JSONObject received : objects(req.optJSONArray(group))) {
				JSONObject row = row(group, received.opt(ID_KEYS.get(group)));
				if (row != null && (row.getLong("_owner") == user || group.equals("lists") && permission(row, user) >= 1)) {
					fill(group, row, received);
					touch(row);
				}
			}
		}
		return "ok";
	}

	/** Deleting a list deletes its items, images and shares; for a recipient it ends the share. */
	private String deleteAttributes(JSONObject req, long user) throws Exception {
		for (String group : GROUPS) {
			JSONArray ids = req.optJSONArray(group);
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject row = row(group, ids.opt(i));
				if (row == null) {
					continue;
				}
				if (row.getLong("_owner") == user) {
					delete(group, row);
				} else if (group.equals("lists") && permission(row, user) >= 0) {
					delete("shares", table("shares").getJSONObject(row.get("listId") + "_" + user));
				}
			}
		}
		return "ok";
	}

	/** Only the owner shares; each recipient is found by email (or user name), ignoring case. */
	private String shareList(JSONObject req, long user) throws Exception {
		JSONObject list = row("lists", req.opt("listId"));
		if (list == null) {
			throw new Failure(404, "The list is not on the server");
		}
		if (list.getLong("_owner") != user) {
			throw new Failure(403, "Only the owner of a list can share it");
		}
		List<JSONObject> to = objects(req.optJSONArray("sharedTo"));
		if (to.isEmpty()) {
			throw new Failure(400, "No one to share the list with");
		}
		List<JSONObject> recipients = new ArrayList<JSONObject>();
		for (JSONObject person : to) {
			String email = text(person.opt("email")).trim();
			JSONObject recipient = findUser(email);
			if (recipient == null) {
				throw new Failure(404, email + " is not registered");
			}
			if (recipient.getLong("userId") == user) {
				throw new Failure(400, email + " is your own account");
			}
			recipients.add(recipient);
		}
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < to.size(); i++) {
			long recipient = recipients.get(i).getLong("userId");
			String key = list.get("listId") + "_" + recipient;
			JSONObject share = table("shares").optJSONObject(key);
			if (share == null || share.optBoolean("_deleted")) {
				share = new JSONObject();
				share.put("listId", list.getLong("listId"));
				share.put("userId", recipient);
				share.put("_owner", user);
				share.put("_created", bump());
				table("shares").put(key, share);
			}
			share.put("permission", whole(to.get(i).opt("permission"), 0));
			touch(share);
			names.append(i == 0 ? "" : ", ").append(recipients.get(i).getString("email"));
		}
		return "The list " + list.optString("listName") + " is now shared with " + names;
	}

	/** The permission of the user's share of a list, or -1 when it is not shared to them. */
	private int permission(JSONObject list, long user) throws JSONException {
		JSONObject share = table("shares").optJSONObject(list.get("listId") + "_" + user);
		return share == null || share.optBoolean("_deleted") ? -1 : share.getInt("permission");
	}

	// Items and images -------------------------------------------------------------------------

	/**
	 * getItems: items of the user's lists, and the user's items in default lists. getSharedItems:
	 * items of the lists shared to the user. itemStores holds the store links of the items sent.
	 */
	private JSONObject items(JSONObject req, long user, boolean shared) throws Exception {
		long since = since(req);
		JSONArray[] found = { new JSONArray(), new JSONArray(), new JSONArray() };
		JSONObject stores = new JSONObject();
		for (JSONObject item : values(table("items"))) {
			int change = itemChange(item, user, shared, since);
			if (change == DELETED) {
				found[2].put(gone("items", item));
			} else if (change != NONE) {
				found[change - 1].put(out("items", item));
				JSONArray links = item.optJSONArray("_stores");
				if (links != null && links.length() > 0) {
					stores.put("" + item.getLong("itemId"), links);
				}
			}
		}
		JSONObject result = new JSONObject();
		result.put("lastSyncDate", "" + db.getLong("rev"));
		result.put("newItems", found[0]);
		result.put("updatedItems", found[1]);
		result.put("deletedItems", found[2]);
		result.put("itemStores", stores);
		return result;
	}

	/** The images of the items getItems (or getSharedItems) covers. */
	private JSONObject images(JSONObject req, long user, boolean shared) throws Exception {
		long since = since(req);
		JSONArray added = new JSONArray();
		JSONArray deleted = new JSONArray();
		for (JSONObject image : values(table("images"))) {
			JSONObject item = row("items", image.opt("itemId"), true);
			long[] window = item == null ? null : window(item, user, shared);
			int change = window == null ? NONE : change(image, since, window[0], window[1], 0);
			if (change == DELETED) {
				deleted.put(gone("images", image));
			} else if (change != NONE) {
				added.put(out("images", image));
			}
		}
		JSONObject result = new JSONObject();
		result.put("lastSyncDate", "" + db.getLong("rev"));
		result.put("newImages", added);
		result.put("deletedImages", deleted);
		return result;
	}

	/** Every item and image of the lists named in addedList that the user may see. */
	private JSONObject sharedItemsAndImages(JSONObject req, long user) throws Exception {
		List<Long> lists = new ArrayList<Long>();
		JSONArray ids = req.optJSONArray("addedList");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject list = row("lists", ids.opt(i));
			if (list != null && (list.getLong("_owner") == user || permission(list, user) >= 0)) {
				lists.add(list.getLong("listId"));
			}
		}
		JSONArray items = new JSONArray();
		JSONArray images = new JSONArray();
		for (JSONObject item : values(table("items"))) {
			if (!item.optBoolean("_deleted") && lists.contains(item.optLong("listId"))) {
				items.put(out("items", item));
				for (JSONObject image : values(table("images"))) {
					if (!image.optBoolean("_deleted") && image.optLong("itemId") == item.getLong("itemId")) {
						images.put(out("images", image));
					}
				}
			}
		}
		JSONObject result = new JSONObject();
		result.put("newItems", items);
		result.put("newImages", images);
		return result;
	}

	/** Maps every temporary item id received to the id of the new item. */
	private JSONObject addItems(JSONObject req, long user) throws Exception {
		JSONObject ids = new JSONObject();
		for (JSONObject received : objects(req.optJSONArray("items"))) {
			JSONObject item = create("items", user);
			fill("items", item, received);
			ids.put(text(received.opt("itemId")), "" + item.getLong("itemId"));
		}
		return ids;
	}

	private String updateItems(JSONObject req, long user) throws Exception {
		for (JSONObject received : objects(req.optJSONArray("items"))) {
			JSONObject item = row("items", received.opt("itemId"));
			if (item != null && mayEdit(item, user)) {
				fill("items", item, received);
				touch(item);
			}
		}
		return "ok";
	}

	private String deleteItems(JSONObject req, long user) throws Exception {
		JSONArray ids = req.optJSONArray("items");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject item = row("items", ids.opt(i));
			if (item != null && mayEdit(item, user)) {
				delete("items", item);
			}
		}
		return "ok";
	}

	/** Replaces the store links of each item named. */
	private String updateItemStore(JSONObject req, long user) throws Exception {
		JSONObject links = req.optJSONObject("itemStores");
		for (Iterator<String> it = links == null ? new ArrayList<String>().iterator() : links.keys(); it.hasNext();) {
			String id = it.next();
			JSONObject item = row("items", id);
			JSONArray received = links.optJSONArray(id);
			if (item != null && received != null && mayEdit(item, user)) {
				JSONArray stores = new JSONArray();
				for (int i = 0; i < received.length(); i++) {
					if (number(received.opt(i)) != null) {
						stores.put(number(received.opt(i)));
					}
				}
				item.put("_stores", stores);
				touch(item);
			}
		}
		return "ok";
	}

	/** Maps each temporary image id to the new image's id and path. */
	private JSONObject addImages(JSONObject req, long user) throws Exception {
		JSONObject result = new JSONObject();
		for (JSONObject received : objects(req.optJSONArray("images"))) {
			JSONObject image = create("images", user);
			fill("images", image, received);
			JSONObject added = new JSONObject();
			added.put("imageId", image.getLong("imageId"));
			added.put("imagePath", image.optString("imagePath"));
			result.put(text(received.opt("imageId")), added);
		}
		return result;
	}

	private String deleteImages(JSONObject req, long user) throws Exception {
		JSONArray ids = req.optJSONArray("images");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject image = row("images", ids.opt(i));
			JSONObject item = image == null ? null : row("items", image.opt("itemId"), true);
			if (image != null && (image.getLong("_owner") == user || item != null && mayEdit(item, user))) {
				delete("images", image);
			}
		}
		return "ok";
	}

	/** The owner of an item or of its list may change it, and so may a share with permission 1 or 2. */
	private boolean mayEdit(JSONObject item, long user) throws JSONException {
		JSONObject list = row("lists", item.opt("listId"));
		return item.getLong("_owner") == user || list != null && (list.getLong("_owner") == user || permission(list, user) >= 1);
	}

	private int itemChange(JSONObject item, long user, boolean shared, long since) throws JSONException {
		long[] window = window(item, user, shared);
		return window == null ? NONE : change(item, since, window[0], window[1], 0);
	}

	/**
	 * From which revision to which the item belongs to the user's own items (or shared items):
	 * null when never.
	 */
	private long[] window(JSONObject item, long user, boolean shared) throws JSONException {
		if (user == 0) {
			return null;
		}
		JSONObject list = row("lists", item.opt("listId"), true);
		long listOwner = list == null ? 0 : list.getLong("_owner");
		if (shared) {
			JSONObject share = list == null ? null : table("shares").optJSONObject(list.get("listId") + "_" + user);
			if (share == null) {
				return null;
			}
			return new long[] { share.getLong("_created"), share.optBoolean("_deleted") ? share.getLong("_rev") : Long.MAX_VALUE };
		}
		if (listOwner == user || item.getLong("_owner") == user && (listOwner == DEFAULT_OWNER || listOwner == 0)) {
			return new long[] { 0, Long.MAX_VALUE };
		}
		return null;
	}

	// Products ---------------------------------------------------------------------------------

	/** Names containing the keyword, ignoring case: count is the total, products the slice asked for. */
	private JSONObject search(JSONObject req) throws Exception {
		String keyword = text(req.opt("keyword")).trim();
		long offset = whole(req.opt("offset"), 0);
		long limit = whole(req.opt("limit"), 10);
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject product : objects(catalogue)) {
			if (product.getString("productName").toLowerCase().contains(keyword.toLowerCase())) {
				found.add(product);
			}
		}
		if (offset >= found.size()) {
			throw new Failure(404, "No products found for " + keyword);
		}
		JSONArray products = new JSONArray();
		for (long i = offset; i < found.size() && i < offset + limit; i++) {
			products.put(product(found.get((int) i)));
		}
		JSONObject result = new JSONObject();
		result.put("count", found.size());
		result.put("products", products);
		return result;
	}

	/** The product with exactly this barcode; each hit counts one scan for the user. */
	private JSONObject barcode(JSONObject req, long user) throws Exception {
		String code = text(req.opt("barcode")).trim();
		for (JSONObject product : objects(catalogue)) {
			if (product.getString("barcode").equals(code)) {
				int scans = 0;
				if (user != 0) {
					JSONObject profile = db.getJSONObject("users").getJSONObject("" + user);
					scans = profile.getInt("scanCounter") + 1;
					profile.put("scanCounter", scans);
				}
				JSONObject result = new JSONObject();
				result.put("product", product(product));
				result.put("scanCounter", scans);
				return result;
			}
		}
		throw new Failure(404, "No product found for the barcode " + code);
	}

	/** A catalogue entry with its image names turned into this server's image URLs. */
	private JSONObject product(JSONObject entry) throws JSONException {
		JSONObject product = new JSONObject(entry.toString());
		JSONArray urls = new JSONArray();
		JSONArray names = entry.getJSONArray("images");
		for (int i = 0; i < names.length(); i++) {
			urls.put("http://127.0.0.1:" + port + "/images/" + names.getString(i) + ".png");
		}
		product.put("images", urls);
		return product;
	}

	/** A small PNG of one colour, picked by the name, for each image name of the catalogue. */
	private void serveImage(HttpExchange exchange, String file) throws Exception {
		String name = file.endsWith(".png") ? file.substring(0, file.length() - 4) : "";
		boolean known = false;
		for (JSONObject product : objects(catalogue)) {
			JSONArray names = product.getJSONArray("images");
			for (int i = 0; i < names.length(); i++) {
				known |= names.getString(i).equals(name);
			}
		}
		if (!known) {
			send(exchange, 404, "text/plain", ("No image " + file + "\n").getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.9f);
		for (int x = 0; x < 96; x++) {
			for (int y = 0; y < 96; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	// Rows and revisions -----------------------------------------------------------------------

	/**
	 * What a client that synced up to since must hear about a row it may see from revision from
	 * until revision to; touched is a later change that also counts as an update (a share's).
	 * since -1 means the client has nothing yet.
	 */
	private static int change(JSONObject row, long since, long from, long to, long touched) throws JSONException {
		long appear = Math.max(row.getLong("_created"), from);
		long gone = row.optBoolean("_deleted") ? Math.min(row.getLong("_rev"), to) : to;
		if (gone != Long.MAX_VALUE) {
			return since >= 0 && appear <= since && gone > since ? DELETED : NONE;
		}
		if (appear > since) {
			return NEW;
		}
		return Math.max(row.getLong("_rev"), touched) > since ? UPDATED : NONE;
	}

	/** The same for a list seen through a share (whose permission may change). */
	private static int change(JSONObject list, long since, JSONObject share) throws JSONException {
		long to = share.optBoolean("_deleted") ? share.getLong("_rev") : Long.MAX_VALUE;
		return change(list, since, share.getLong("_created"), to, share.getLong("_rev"));
	}

	/** The lastSyncDate a request gives (a revision), or -1 for none. */
	private static long since(JSONObject req) {
		try {
			return Long.parseLong(text(req.opt("lastSyncDate")).trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private JSONObject table(String name) throws JSONException {
		return db.getJSONObject(name);
	}

	/** A row that is not deleted, by an id given as number or text, or null. */
	private JSONObject row(String table, Object id) throws JSONException {
		return row(table, id, false);
	}

	private JSONObject row(String table, Object id, boolean deletedToo) throws JSONException {
		Number number = number(id);
		JSONObject row = number == null ? null : table(table).optJSONObject("" + number.longValue());
		return row == null || !deletedToo && row.optBoolean("_deleted") ? null : row;
	}

	private JSONObject create(String table, long owner) throws JSONException {
		long id = db.getLong("nextId");
		db.put("nextId", id + 1);
		JSONObject row = new JSONObject();
		row.put(ID_KEYS.get(table), id);
		row.put("_owner", owner);
		row.put("_created", bump());
		touch(row);
		table(table).put("" + id, row);
		return row;
	}

	private void touch(JSONObject row) throws JSONException {
		row.put("_rev", bump());
		row.put("updatedDate", now());
	}

	/** Marks the row deleted (kept so that syncs can tell), with what belongs to it. */
	private void delete(String table, JSONObject row) throws JSONException {
		row.put("_deleted", true);
		touch(row);
		if (table.equals("lists")) {
			for (JSONObject item : values(table("items"))) {
				if (!item.optBoolean("_deleted") && item.optLong("listId") == row.getLong("listId")) {
					delete("items", item);
				}
			}
			for (JSONObject share : values(table("shares"))) {
				if (!share.optBoolean("_deleted") && share.getLong("listId") == row.getLong("listId")) {
					delete("shares", share);
				}
			}
		} else if (table.equals("items")) {
			for (JSONObject image : values(table("images"))) {
				if (!image.optBoolean("_deleted") && image.optLong("itemId") == row.getLong("itemId")) {
					delete("images", image);
				}
			}
		}
	}

	private long bump() throws JSONException {
		long rev = db.getLong("rev") + 1;
		db.put("rev", rev);
		return rev;
	}

	/** Copies the table's fields from a request row; null clears a field. */
	private static void fill(String table, JSONObject row, JSONObject received) throws JSONException {
		for (Iterator<String> it = received.keys(); it.hasNext();) {
			String key = it.next();
			Object value = received.opt(key);
			String field = key.equals("storeAddress") ? "address" : key;
			if (!TEXTS.get(table).contains(field) && !NUMBERS.get(table).contains(field)) {
				continue;
			}
			if (value == null || value == JSONObject.NULL) {
				row.remove(field);
			} else if (TEXTS.get(table).contains(field)) {
				row.put(field, text(value));
			} else if (number(value) != null) {
				row.put(field, number(value));
			}
		}
	}

	/** A row as the app reads it: its fields, elementId, and for attributes userId and isDefault. */
	private JSONObject out(String table, JSONObject row) throws JSONException {
		JSONObject out = new JSONObject();
		for (Iterator<String> it = row.keys(); it.hasNext();) {
			String key = it.next();
			if (!key.startsWith("_")) {
				out.put(key, row.get(key));
			}
		}
		out.put("elementId", row.get(ID_KEYS.get(table)));
		if (table.equals("items")) {
			for (String key : ITEM_ATTRIBUTES) {
				if (!out.has(key)) {
					out.put(key, -998);
				}
			}
		} else if (!table.equals("images")) {
			out.put("userId", row.getLong("_owner"));
			out.put("isDefault", row.getLong("_owner") == DEFAULT_OWNER ? 1 : 0);
		}
		return out;
	}

	/** A deleted row as the app reads it: just its id. */
	private static JSONObject gone(String table, JSONObject row) throws JSONException {
		JSONObject out = new JSONObject();
		out.put("elementId", row.get(ID_KEYS.get(table)));
		out.put(ID_KEYS.get(table), row.get(ID_KEYS.get(table)));
		return out;
	}

	// Values -------------------------------------------------------------------------------------

	/**
	 * A value as text. The app sends many bodies through a reparse that turns "15" into 15 and
	 * "2.0" into 2.0, so whole numbers are written without a fraction.
	 */
	private static String text(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return "";
		}
		if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
			return "" + ((Double) value).longValue();
		}
		return value.toString();
	}

	/** A value given as number or text as a Long (whole) or Double, or null when not a number. */
	private static Number number(Object value) {
		double d;
		if (value instanceof Number) {
			d = ((Number) value).doubleValue();
		} else {
			try {
				d = Double.parseDouble(text(value).trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return d == Math.rint(d) && !Double.isInfinite(d) ? (Number) Long.valueOf((long) d) : (Number) Double.valueOf(d);
	}

	/** A whole number given as number or text, or otherwise. */
	private static long whole(Object value, long otherwise) {
		Number number = number(value);
		return number == null ? otherwise : number.longValue();
	}

	private static String now() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	private static void put(JSONObject object, String key, Object value) {
		try {
			object.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> values(JSONObject object) throws JSONException {
		List<JSONObject> values = new ArrayList<JSONObject>();
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			values.add(object.getJSONObject(it.next()));
		}
		return values;
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> objects = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.opt(i) instanceof JSONObject) {
				objects.add(array.getJSONObject(i));
			}
		}
		return objects;
	}

	// Storage ------------------------------------------------------------------------------------

	private void save() throws IOException {
		Files.write(dataFile.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The rows every user starts with, owned by the default user 1, at revision 0. */
	private void seed() throws JSONException {
		db = new JSONObject();
		db.put("rev", 0);
		db.put("nextId", 1001);
		db.put("nextUserId", 2);
		for (String table : new String[] { "users", "cookies", "lists", "categories", "brands", "packages", "units",
				"stores", "items", "images", "shares" }) {
			db.put(table, new JSONObject());
		}
		seed("categories", "categoryName", "Produce", "Dairy", "Bakery", "Beverages", "Household");
		seed("brands", "brandName", "Generic", "Fresh Farms", "Sunny Day");
		seed("packages", "packageName", "Box", "Bottle", "Bag", "Can");
		seed("units", "unitName", "kg", "g", "litre", "ml", "piece");
		seed("stores", "storeName", "Corner Market", "City Supermarket");
		seedFields("stores", 1, "address", "12 Main Street", "latitude", 40.7128, "longitude", -74.0060, "checkvalue", 0);
		seedFields("stores", 2, "address", "40 Park Avenue", "latitude", 40.7306, "longitude", -73.9866, "checkvalue", 0);
		seed("lists", "listName", "Groceries", "Party");
		seedFields("lists", 1, "listDesc", "Weekly shopping");
		seedFields("lists", 2, "listDesc", "Things for the party");
	}

	private void seed(String table, String nameKey, String... names) throws JSONException {
		for (int i = 0; i < names.length; i++) {
			JSONObject row = new JSONObject();
			row.put(ID_KEYS.get(table), i + 1);
			row.put(nameKey, names[i]);
			row.put("_owner", DEFAULT_OWNER);
			row.put("_created", 0);
			row.put("_rev", 0);
			row.put("updatedDate", now());
			table(table).put("" + (i + 1), row);
		}
	}

	private void seedFields(String table, int id, Object... keysAndValues) throws JSONException {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			table(table).getJSONObject("" + id).put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
	}
}
