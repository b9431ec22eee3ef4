/*
 * Runs SyncService under Robolectric against a StandIn account and checks both directions of a
 * sync. Local lists are uploaded, a list another user shared comes down with its items, and
 * changes whose upload fails are sent again by the next run. Each test starts the service by hand
 * with create and startCommand, then polls with StandIn.await until the local database or the
 * server shows the result. The times saved in ValueDataSource as datetime_sync_upload and
 * datetime_sync_download decide which local rows count as new and whether a download runs;
 * tearDown stops StandIn after each test.
 */
package com.garralia.cooplist.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	private StandIn standIn;

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Robolectric records broadcasts instead of delivering them, so the DataModelChangeReceiver
	 * action is searched for among the recorded intents.
	 */
	private boolean broadcastSent(Application app) {
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (DataModelChangeReceiver.INTENT_NAME.equals(intent.getAction()))
				return true;
		return false;
	}

	@Test
	public void uploadsLocalChangesAndDownloadsServerChanges() throws Exception {
		standIn = new StandIn();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject user = standIn.login("ann@example.org", "Ann");
		JSONObject other = standIn.account("bob@example.org", "Bob", "pw");

		// A list made on the server by another user and shared with this one.
		int listId = standIn.call(other, "add_list", new JSONObject().put("name", "Hardware")).getInt("listId");
		standIn.call(other, "add_item", new JSONObject().put("listId", listId).put("name", "Nails"));
		standIn.call(other, "share_list", new JSONObject().put("listId", listId).put("userId", user.getInt("id")).put("accesslevel", 3));

		// A local list made after the previous upload.
		new ValueDataSource(app).put("datetime_sync_upload", DateTime.now().minusMinutes(5));
		new ListDataSource(app).add(new CoopList("Groceries"));

		// The last argument of startCommand is the start id; the second run uses 2.
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		// The wait ends only when the change broadcast has been sent and the one shared item,
		// Nails, is stored locally.
		StandIn.await(() -> broadcastSent(app) && new ItemDataSource(app).get(null).size() == 1);

		JSONArray serverLists = standIn.call(user, "get_lists", new JSONObject()).getJSONArray("lists");
		// The server must show two lists for Ann: the shared Hardware and the uploaded Groceries.
		assertEquals(2, serverLists.length());
		assertTrue(serverLists.toString().contains("Groceries"));

		Filter filter = new Filter();
		filter.setId(listId);
		ArrayList<CoopList> hardware = new ListDataSource(app).get(filter);
		assertEquals("Hardware", hardware.get(0).getName());
		assertEquals("Nails", new ItemDataSource(app).get(null).get(0).getName());

		// A second start within the interval uploads but skips the download.
		standIn.call(other, "add_item", new JSONObject().put("listId", listId).put("name", "Screws"));
		shadowOf(app).clearBroadcastIntents();
		Robolectric.buildService(SyncService.class).create().startCommand(0, 2);
		// A skipped download leaves nothing to poll for, so a fixed sleep gives the second run
		// time to finish before the items are counted.
		Thread.sleep(1500);
		StandIn.await(() -> true);
		assertEquals(1, new ItemDataSource(app).get(null).size());
	}

	@Test
	public void changesThatFailToUploadAreSentAgainByTheNextSync() throws Exception {
		standIn = new StandIn();
		Application app = RuntimeEnvironment.getApplication();
		JSONObject user = standIn.login("ann@example.org", "Ann");
		// Both records are made on the server first, so the local copies can carry their server
		// ids.
		int listId = standIn.call(user, "add_list", new JSONObject().put("name", "Groceries")).getInt("listId");
		int itemId = standIn.call(user, "add_item", new JSONObject().put("listId", listId).put("name", "Milk")).getInt("itemId");

		// The list and its item, both on the server, are renamed here after the previous upload.
		ValueDataSource values = new ValueDataSource(app);
		values.put("datetime_sync_upload", DateTime.now().minusMinutes(5));
		// A download time of now means this run skips the download, as the second run in the test
		// above does, so only the upload of the renames is exercised.
		values.put("datetime_sync_download", DateTime.now());
		CoopList list = new CoopList("Food");
		list.setId(listId);
		new ListDataSource(app).add(list);
		// list.getPK() was set by the add above, which ties the item to the local list row.
		CoopListItem item = new CoopListItem(list.getPK());
		item.setId(itemId);
		item.setName("Oat milk");
		new ItemDataSource(app).add(item);

		// A UUID that belongs to no account makes this run's upload fail.
		WebServiceClient.UUID = "not-a-user";
		Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
		// The run must end with both local change times moved past the saved upload time, so the
		// renames still count as changes for the next upload.
		StandIn.await(() -> !(Boolean) ReflectionHelpers.getStaticField(SyncService.class, "isRunning")
				&& new ItemDataSource(app).get(null).get(0).getDatetimeChange().isAfter(values.getDatetime("datetime_sync_upload"))
				&& new ListDataSource(app).get(null).get(0).getDatetimeChange().isAfter(values.getDatetime("datetime_sync_upload")));

		// With the account's own uuid back in place, the second run must get Food and Oat milk
		// onto the server.
		WebServiceClient.UUID = user.getString("uuid");
		Robolectric.buildService(SyncService.class).create().startCommand(0, 2);
		StandIn.await(() -> standIn.call(user, "get_lists", new JSONObject()).toString().contains("Food")
				&& standIn.call(user, "get_items", new JSONObject().put("listId", listId)).toString().contains("Oat milk"));
	}
}
