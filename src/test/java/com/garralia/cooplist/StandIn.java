package com.garralia.cooplist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.ActionMode;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.services.DataModelChangeReceiver;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.CoopListServer;

/** Starts the server stand-in for a test and waits for the app's web calls. */
public class StandIn {
	public final CoopListServer server;

	public StandIn() throws Exception {
		// Port 0 lets the system pick a free port, so tests never clash over one; getUrl reports
		// the port picked.
		server = new CoopListServer(0);
		server.start();
		// The app's client reads its service address from this property, so web calls go to this
		// server.
		System.setProperty("cooplist.service.url", server.getUrl());
		// The static uuid outlives each test in the same JVM; clearing it makes every test start
		// logged out.
		WebServiceClient.UUID = null;
	}

	public void stop() {
		server.stop();
	}

	/** Creates an account on the server and returns what authenticate answers for it. */
	public JSONObject account(String email, String name, String password) throws Exception {
		server.call("create_account", new JSONObject().put("email", email).put("username", name).put("password", password));
		// authenticate is given the MD5 of the password, not the plain password that
		// create_account got.
		return server.call("authenticate", new JSONObject().put("email", email).put("password", com.garralia.util.Util.MD5(password)));
	}

	/** Creates an account and stores its login as LoginActivity does. */
	public JSONObject login(String email, String name) throws Exception {
		JSONObject user = account(email, name, "secret");
		ValueDataSource values = new ValueDataSource(RuntimeEnvironment.getApplication());
		values.put("uuid", user.getString("uuid"));
		values.put("user_id", user.getInt("id"));
		values.put("user_name", name);
		// The client sends the static uuid with its calls, so it is set as well as stored.
		WebServiceClient.UUID = user.getString("uuid");
		return user;
	}

	public JSONObject call(JSONObject user, String method, JSONObject params) throws Exception {
		// Adds the uuid to the caller's own params object.
		return server.call(method, params.put("uuid", user.getString("uuid")));
	}

	/** The dialog of the dialog fragment of that type that the activity shows, once it shows. */
	public static AlertDialog dialog(Activity activity, Class<? extends DialogFragment> type) throws Exception {
		// Fragments are tagged with their type's canonical name, and a shown fragment appears only
		// after the looper runs.
		await(() -> activity.getFragmentManager().findFragmentByTag(type.getCanonicalName()) != null);
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(type.getCanonicalName())).getDialog();
	}

	/** The message of the dialog fragment of that type that the activity shows; the dialog is then closed. */
	public static String message(Activity activity, Class<? extends DialogFragment> type) throws Exception {
		CharSequence message = shadowOf(dialog(activity, type)).getMessage();
		((DialogFragment) activity.getFragmentManager().findFragmentByTag(type.getCanonicalName())).dismiss();
		// Runs the dismissal now, so the next dialog looked up is not this one.
		shadowOf(Looper.getMainLooper()).idle();
		return message.toString();
	}

	/** Checks the row, as a long press does, and picks the action mode's menu item. */
	public static void actionItem(ListView list, int position, int itemId) {
		list.setItemChecked(position, true);
		// Both fields are set only once the row check starts the list's modal action mode;
		// otherwise mode is null and the next line throws.
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		AbsListView.MultiChoiceModeListener callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
		callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Broadcasts a data model change to the receivers registered for it. Android hands a receiver
	 * the activity that registered it, where Robolectric hands it the activity's ContextImpl, so
	 * this hands it the activity, as Android does.
	 */
	public static void dataModelChange(Activity activity) {
		Intent intent = new Intent(DataModelChangeReceiver.INTENT_NAME);
		for (BroadcastReceiver receiver : shadowOf(activity.getApplication()).getReceiversForIntent(intent))
			receiver.onReceive(activity, intent);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds; the 50 ms sleep lets other threads, such as HTTP calls,
		// make progress between polls.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			// Checked after the condition, so a condition that holds at the deadline still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
