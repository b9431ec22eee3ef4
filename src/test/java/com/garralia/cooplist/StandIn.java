package com.garralia.cooplist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.db.ValueDataSource;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.CoopListServer;

/** Starts the server stand-in for a test and waits for the app's web calls. */
public class StandIn {
	public final CoopListServer server;

	public StandIn() throws Exception {
		server = new CoopListServer(0);
		server.start();
		System.setProperty("cooplist.service.url", server.getUrl());
		WebServiceClient.UUID = null;
	}

	public void stop() {
		server.stop();
	}

	/** Creates an account on the server and returns what authenticate answers for it. */
	public JSONObject account(String email, String name, String password) throws Exception {
		server.call("create_account", new JSONObject().put("email", email).put("username", name).put("password", password));
		return server.call("authenticate", new JSONObject().put("email", email).put("password", com.garralia.util.Util.MD5(password)));
	}

	/** Creates an account and stores its login as LoginActivity does. */
	public JSONObject login(String email, String name) throws Exception {
		JSONObject user = account(email, name, "secret");
		ValueDataSource values = new ValueDataSource(RuntimeEnvironment.getApplication());
		values.put("uuid", user.getString("uuid"));
		values.put("user_id", user.getInt("id"));
		values.put("user_name", name);
		WebServiceClient.UUID = user.getString("uuid");
		return user;
	}

	public JSONObject call(JSONObject user, String method, JSONObject params) throws Exception {
		return server.call(method, params.put("uuid", user.getString("uuid")));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
