/*
 * Runs Robolectric checks that feed push messages to GCMIntentService.onMessage, as JSON in the
 * "message" extra, and look at three effects: rows in the item and list stores, the
 * DataModelChangeReceiver broadcast, and the notifications made. setUp stores ME as the current
 * user id and adds list 10, "Groceries", which the item payloads point to. push clears earlier
 * broadcasts, sends the message, collects its notifications and then cancels them all, so each
 * call returns only the notifications its own message made.
 */
package com.garralia.cooplist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.services.DataModelChangeReceiver;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/**
	 * ME matches the stored "user_id"; BOB stands for another user, whose changes are the ones
	 * that notify.
	 */
	private static final int ME = 1, BOB = 2;
	private Application app;
	private GCMIntentService service;
	private CoopList groceries;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		new ValueDataSource(app).put("user_id", ME);
		groceries = new CoopList("Groceries");
		groceries.setId(10);
		// Item payloads use listId 10, so they belong to this list.
		new ListDataSource(app).add(groceries);
		service = Robolectric.buildService(GCMIntentService.class).create().get();
	}

	/** Hands the service a push message as the host does, and returns the notifications it made. */
	private List<Notification> push(String action, int userId, String key, JSONObject value) throws Exception {
		shadowOf(app).clearBroadcastIntents();
		JSONObject message = new JSONObject().put("action", action).put("userId", userId).put("userName", "Bob");
		// Messages without a key carry only the action and the sender.
		if (key != null)
			message.put(key, value);
		service.onMessage(service, new Intent().putExtra("message", message.toString()));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> made = shadowOf(manager).getAllNotifications();
		manager.cancelAll();
		return made;
	}

	private static JSONObject item(int id, String name) throws Exception {
		return new JSONObject().put("id", id).put("name", name).put("listId", 10);
	}

	private static String text(List<Notification> notifications) {
		// Fails unless exactly one notification was made.
		assertEquals(1, notifications.size());
		return shadowOf(notifications.get(0)).getContentText().toString();
	}

	private boolean broadcast() {
		// True only when exactly one broadcast went out since the last clear and its action is
		// DataModelChangeReceiver.INTENT_NAME.
		return shadowOf(app).getBroadcastIntents().size() == 1
				&& DataModelChangeReceiver.INTENT_NAME.equals(shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	private Filter id(int id) {
		Filter filter = new Filter();
		filter.setId(id);
		return filter;
	}

	@Test
	public void itemMessagesUpdateSQLiteBroadcastAndNotify() throws Exception {
		ItemDataSource items = new ItemDataSource(app);
		// "new item" with an unknown id inserts the row, notifies "added", and broadcasts.
		assertEquals("Bob added item: Milk", text(push("new item", BOB, "item", item(5, "Milk"))));
		assertEquals("Milk", items.get(id(5)).get(0).getName());
		assertTrue(broadcast());

		// The same action with an existing id updates the row in place, so one row remains and the
		// notification says "changed".
		assertEquals("Bob changed item: Oat milk", text(push("new item", BOB, "item", item(5, "Oat milk"))));
		assertEquals(1, items.get(null).size());
		assertEquals("Oat milk", items.get(id(5)).get(0).getName());

		// A delete removes the row; the notification takes the name from the message.
		assertEquals("Bob removed item: Oat milk", text(push("delete item", BOB, "item", item(5, "Oat milk"))));
		assertTrue(items.get(null).isEmpty());
		assertTrue(broadcast());
	}

	@Test
	public void listMessagesEditDeleteAndShare() throws Exception {
		ListDataSource lists = new ListDataSource(app);
		JSONObject list = new JSONObject().put("id", 10).put("name", "Food");
		// "new list" for the existing list 10 renames it and notifies "changed list".
		List<Notification> food = push("new list", BOB, "list", list);
		assertEquals("Bob changed list: Food", text(food));
		assertEquals("Food", lists.get(id(10)).get(0).getName());

		// Deleting a list removes its row but makes neither a notification nor a broadcast.
		assertTrue(push("delete list", BOB, "list", list).isEmpty());
		assertTrue(lists.get(null).isEmpty());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		// Sharing the deleted list again brings back its row, without a second one.
		assertTrue(push("new share", BOB, "list", list).isEmpty());
		assertEquals(1, lists.get(null).size());
		assertEquals(1, lists.getCount().intValue());
		// Sharing a list not yet stored, id 11, adds it and notifies "shared list".
		assertEquals("Bob shared list: Hardware", text(push("new share", BOB, "list", new JSONObject().put("id", 11).put("name", "Hardware"))));
		assertEquals("Hardware", lists.get(id(11)).get(0).getName());
		assertTrue(broadcast());
		// The earlier notification still opens its own list.
		Intent[] opened = shadowOf(food.get(0).contentIntent).getSavedIntents();
		assertEquals(10, opened[opened.length - 1].getIntExtra("listId", 0));
	}

	@Test
	public void unknownActionNotifiesAndBadJsonDoesNothing() throws Exception {
		// An unknown action notifies even when ME sent it, and still broadcasts.
		assertTrue(text(push("dance", ME, null, null)).startsWith("Unrecognized message!"));
		assertTrue(broadcast());

		shadowOf(app).clearBroadcastIntents();
		// Malformed JSON sends no broadcast, and no exception reaches the caller.
		service.onMessage(service, new Intent().putExtra("message", "{not json"));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}

	@Test
	public void notifiesOnlyOfOtherUsersChangesWhoseSettingIsOn() throws Exception {
		// A change by ME updates data and broadcasts but makes no notification.
		assertTrue(push("new item", ME, "item", item(5, "Milk")).isEmpty());
		assertTrue(broadcast());

		// With only the item-delete key in the "notifications" set, Bob's item change updates the
		// row silently, while his delete still notifies.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putStringSet("notifications", Collections.singleton(app.getString(R.string.settings_notifications_key_item_delete))).commit();
		assertTrue(push("new item", BOB, "item", item(5, "Oat milk")).isEmpty());
		assertEquals("Oat milk", new ItemDataSource(app).get(id(5)).get(0).getName());
		assertEquals("Bob removed item: Oat milk", text(push("delete item", BOB, "item", item(5, "Oat milk"))));
	}
}
