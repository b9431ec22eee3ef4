/*
 * Stand-in for CoopList's JSON-RPC 2.0 server, which is not here: a small working server on
 * 127.0.0.1 that keeps its users, lists, items and shares in memory while it runs and answers
 * every method WebServiceClient calls. Start it with
 *   mvn -q compile exec:java -Dexec.mainClass=standin.CoopListServer -Dexec.classpathScope=compile -Dexec.args=PORT
 * and point the app at it with -Dcooplist.service.url=http://127.0.0.1:PORT/
 */
package standin;

import com.garralia.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoopListServer {
	// CoopList's access level bits.
	static final int WRITE = 2, ALTER = 4, OWNER = 8, ALL = 15;

	static class RpcError extends Exception {
		final int code;

		RpcError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	static class User {
		int id;
		String name, email, password, uuid, registrationId;
	}

	static class Record {
		int id, listId;
		String name;
	}

	private final HttpServer server;
	private int nextId = 1;
	private final List<User> users = new ArrayList<>();
	private final Map<Integer, Record> lists = new LinkedHashMap<>();
	private final Map<Integer, Record> items = new LinkedHashMap<>();
	/** List id to user id to access level; the owner holds every bit. */
	private final Map<Integer, Map<Integer, Integer>> shares = new HashMap<>();

	public CoopListServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		CoopListServer server = new CoopListServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("CoopList stand-in server at " + server.getUrl());
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		String answer;
		try {
			if (body.startsWith("[")) {
				JSONArray requests = new JSONArray(body), responses = new JSONArray();
				// Every request in a batch gets a response here, even one without an id. JSON-RPC
				// 2.0 answers no notifications and gives an empty batch an Invalid Request error,
				// not [].
				for (int i = 0; i < requests.length(); i++)
					responses.put(answer(requests.getJSONObject(i)));
				answer = responses.toString();
			} else {
				answer = answer(new JSONObject(body)).toString();
			}
		} catch (JSONException e) {
			answer = "{\"jsonrpc\":\"2.0\",\"id\":null,\"error\":{\"code\":-32700,\"message\":\"Parse error\"}}";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject answer(JSONObject request) throws JSONException {
		JSONObject response = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
		try {
			JSONObject params = request.optJSONObject("params");
			response.put("result", call(request.getString("method"), params != null ? params : new JSONObject()));
		} catch (RpcError e) {
			response.put("error", new JSONObject().put("code", e.code).put("message", e.getMessage()));
		} catch (JSONException e) {
			// A request without a method also gets -32602 here, where JSON-RPC 2.0 gives -32600,
			// Invalid Request.
			response.put("error", new JSONObject().put("code", -32602).put("message", "Invalid params: " + e.getMessage()));
		}
		return response;
	}

	/** Runs one method for its params, as a request to the server does. */
	public synchronized JSONObject call(String method, JSONObject params) throws RpcError, JSONException {
		switch (method) {
		case "create_account":
			return createAccount(params);
		case "authenticate":
			return authenticate(params);
		}
		User user = null;
		for (User u : users)
			if (u.uuid.equals(params.optString("uuid")))
				user = u;
		if (user == null)
			throw new RpcError(-32000, "Unknown uuid");

		switch (method) {
		case "add_list": {
			Record list;
			if (params.has("listId")) {
				list = visibleList(user, params.getInt("listId"), ALTER | OWNER);
			} else {
				list = new Record();
				list.id = nextId++;
				lists.put(list.id, list);
				shares.put(list.id, new HashMap<>(Map.of(user.id, ALL)));
			}
			list.name = params.getString("name");
			return new JSONObject().put("listId", list.id);
		}
		case "get_lists": {
			JSONArray result = new JSONArray();
			for (Record list : lists.values()) {
				int level = level(user, list.id);
				if (level == 0)
					continue;
				int count = 0;
				for (Record item : items.values())
					if (item.listId == list.id)
						count++;
				result.put(new JSONObject().put("id", list.id).put("name", list.name).put("accesslevel", level).put("items", count));
			}
			return new JSONObject().put("lists", result);
		}
		case "delete_list": {
			int listId = params.getInt("listId");
			boolean deleted = (level(user, listId) & OWNER) != 0;
			if (deleted) {
				lists.remove(listId);
				shares.remove(listId);
				items.values().removeIf(item -> item.listId == listId);
			}
			return new JSONObject().put("deleted", deleted);
		}
		case "add_item": {
			Record list = visibleList(user, params.getInt("listId"), WRITE);
			Record item;
			if (params.has("itemId")) {
				item = items.get(params.getInt("itemId"));
				if (item == null || item.listId != list.id)
					throw new RpcError(-32002, "Unknown item");
			} else {
				item = new Record();
				item.id = nextId++;
				item.listId = list.id;
				items.put(item.id, item);
			}
			item.name = params.optString("name", item.name);
			return new JSONObject().put("itemId", item.id);
		}
		case "get_items": {
			JSONArray result = new JSONArray();
			for (Record item : items.values())
				if (level(user, item.listId) != 0 && (!params.has("listId") || item.listId == params.getInt("listId")))
					result.put(new JSONObject().put("id", item.id).put("name", item.name).put("listId", item.listId));
			return new JSONObject().put("items", result);
		}
		case "delete_item": {
			Record item = items.get(params.getInt("itemId"));
			boolean deleted = item != null && (level(user, item.listId) & WRITE) != 0;
			if (deleted)
				items.remove(item.id);
			return new JSONObject().put("deleted", deleted);
		}
		case "get_shares": {
			JSONArray result = new JSONArray();
			for (Map.Entry<Integer, Map<Integer, Integer>> list : shares.entrySet()) {
				if (level(user, list.getKey()) == 0 || (params.has("listId") && list.getKey() != params.getInt("listId")))
					continue;
				for (User other : users)
					if (other != user && list.getValue().containsKey(other.id))
						result.put(new JSONObject().put("listId", list.getKey()).put("userId", other.id)
								.put("userName", other.name).put("accesslevel", list.getValue().get(other.id)));
			}
			return new JSONObject().put("shares", result);
		}
		case "share_list": {
			int listId = params.getInt("listId"), userId = params.getInt("userId"), level = params.getInt("accesslevel");
			boolean success = (level(user, listId) & (ALTER | OWNER)) != 0 && userId != user.id;
			if (success && level == 0)
				shares.get(listId).remove(userId);
			else if (success)
				shares.get(listId).put(userId, level);
			return new JSONObject().put("success", success);
		}
		case "search_user": {
			String text = params.getString("name").toLowerCase();
			JSONArray result = new JSONArray();
			for (User other : users)
				if (other != user && (other.name.toLowerCase().contains(text) || other.email.toLowerCase().contains(text)))
					result.put(new JSONObject().put("id", other.id).put("name", other.name).put("email", other.email));
			return new JSONObject().put("users", result);
		}
		case "register_gcm":
			user.registrationId = params.getString("registrationId");
			return new JSONObject().put("registrationId", user.registrationId);
		default:
			throw new RpcError(-32601, "Method not found");
		}
	}

	private JSONObject createAccount(JSONObject params) throws JSONException {
		String email = params.getString("email");
		for (User u : users)
			if (u.email.equalsIgnoreCase(email))
				return new JSONObject().put("success", false).put("message", "The email " + email + " is already in use").put("userExists", true);
		User user = new User();
		user.id = nextId++;
		user.email = email;
		user.name = params.optString("username", email);
		user.password = Util.MD5(params.getString("password"));
		user.uuid = UUID.randomUUID().toString();
		users.add(user);
		return new JSONObject().put("success", true);
	}

	private JSONObject authenticate(JSONObject params) throws JSONException {
		for (User u : users) {
			if (!u.email.equalsIgnoreCase(params.getString("email")))
				continue;
			if (!u.password.equals(params.getString("password")))
				return new JSONObject().put("success", false).put("userExists", true).put("userHasPassword", true);
			return new JSONObject().put("success", true).put("id", u.id).put("name", u.name).put("email", u.email).put("uuid", u.uuid);
		}
		return new JSONObject().put("success", false).put("userExists", false).put("userHasPassword", false);
	}

	private int level(User user, int listId) {
		Map<Integer, Integer> listShares = shares.get(listId);
		Integer level = listShares != null ? listShares.get(user.id) : null;
		return level != null ? level : 0;
	}

	private Record visibleList(User user, int listId, int needed) throws RpcError {
		if ((level(user, listId) & needed) == 0)
			throw new RpcError(-32003, "No access to list " + listId);
		return lists.get(listId);
	}
}
