package com.garralia.cooplist.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A CoopList user, as the server returns it from authentication and user search; the uuid is
 * only sent to the user who logged in.
 */
public class User {

	private Integer id;
	private String name;
	private String email;
	private String uuid;

	public User(JSONObject jsonObject) throws JSONException {
		// id and name are required, since getInt and getString throw JSONException when they are
		// missing; email and uuid fall back to null.
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.email = jsonObject.optString("email", null);
		this.uuid = jsonObject.optString("uuid", null);
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getUuid() {
		return uuid;
	}
}
