/*
 * Tests the lists screen against SQLite and the StandIn server. It covers what each row shows
 * (name, item count and the share marker). It covers creating, renaming and deleting lists through
 * dialogs and the action mode, and uploading through SyncService. It covers opening a list's items
 * by a tap or by a listId extra, push registration, and refreshing on a data model change
 * broadcast. setUp logs a user in, which stores the uuid, user id and name, and seeds a
 * last-upload time. It also opens the list data source that the tests use both to seed rows and to
 * read back what the screen wrote. tearDown stops the server.
 */
package com.garralia.cooplist.activities;

import static com.garralia.cooplist.StandIn.actionItem;
import static com.garralia.cooplist.StandIn.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ShareDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.dialogs.ListDialogFragment;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;
import com.garralia.cooplist.model.Share;
import com.garralia.cooplist.services.SyncService;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ListsActivityTest {
	private StandIn standIn;
	private JSONObject user;
	private Application app;
	private ListDataSource lists;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		user = standIn.login("ann@example.org", "Ann");
		app = RuntimeEnvironment.getApplication();
		new ValueDataSource(app).put("datetime_sync_upload", DateTime.now().minusMinutes(5));
		lists = new ListDataSource(app);
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Reads the text of one view inside a row built by the adapter.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Types the name into the given field and presses OK. Idling the main looper then applies the
	 * dialog's result before the caller checks.
	 */
	private static void enterName(AlertDialog dialog, int fieldId, String name) {
		((EditText) dialog.findViewById(fieldId)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsEachListsNameItemCountAndShare() {
		CoopList groceries = lists.add(new CoopList("Groceries"));
		lists.add(new CoopList("Hardware"));
		// setName runs on the item after add has returned it. Only the item count is asserted, so
		// the name plays no part in this test.
		new ItemDataSource(app).add(new CoopListItem(groceries.getPK())).setName("Milk");
		Share share = new Share();
		// Groceries is shared with user 7 at read level, and Hardware has no share. So Groceries
		// expects a visible marker and Hardware expects GONE.
		share.setListPk(groceries.getPK());
		share.setUserId(7);
		share.setAccesslevel(CoopList.ACCESSLEVEL_READ);
		new ShareDataSource(app).add(share);

		ListView list = Robolectric.buildActivity(ListsActivity.class).setup().get().findViewById(R.id.lists_lists_listview);
		// getView with a null convertView builds a fresh row for each position without laying out
		// the list.
		View first = list.getAdapter().getView(0, null, list), second = list.getAdapter().getView(1, null, list);
		assertEquals("Groceries", text(first, R.id.listitem_list_name));
		assertEquals("1", text(first, R.id.listitem_list_itemcount));
		assertEquals(View.VISIBLE, first.findViewById(R.id.listitem_list_shared).getVisibility());
		assertEquals("Hardware", text(second, R.id.listitem_list_name));
		assertEquals("0", text(second, R.id.listitem_list_itemcount));
		assertEquals(View.GONE, second.findViewById(R.id.listitem_list_shared).getVisibility());
	}

	@Test
	public void newRenameAndDeleteReachSQLiteAndTheServer() throws Exception {
		ActivityController<ListsActivity> controller = Robolectric.buildActivity(ListsActivity.class).setup();
		ListsActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.lists_lists_listview);

		shadowOf(activity).clickMenuItem(R.id.menu_lists_new_list);
		// The name is padded with spaces, and the check below expects it stored trimmed.
		enterName(dialog(activity, ListDialogFragment.class), R.id.dialog_list_input_name_txt, " Groceries ");
		assertEquals("Groceries", lists.get(null).get(0).getName());
		assertEquals(1, list.getAdapter().getCount());

		// Editing row 0 opens the same dialog, prefilled with the list's current name.
		actionItem(list, 0, R.id.actionmode_list_edit);
		AlertDialog rename = dialog(activity, ListDialogFragment.class);
		assertEquals("Groceries", ((EditText) rename.findViewById(R.id.dialog_list_input_name_txt)).getText().toString());
		enterName(rename, R.id.dialog_list_input_name_txt, "Food");
		// The size stays at 1 because the rename updates the row rather than adding one.
		assertEquals(1, lists.get(null).size());
		assertEquals("Food", lists.get(null).get(0).getName());

		// Leaving the screen starts the sync, which uploads the list.
		controller.pause().stop();
		// Stopping the screen queued one service start. The test checks that it targets
		// SyncService, then runs it with one start command, since Robolectric does not start it.
		Intent sync = shadowOf(app).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
		Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
		// The upload finishes later, so the server's get_lists answer is polled until the new name
		// appears.
		StandIn.await(() -> standIn.call(user, "get_lists", new JSONObject()).getJSONArray("lists").toString().contains("Food"));

		// Resumes the stopped screen before using it again.
		controller.start().resume();
		actionItem(list, 0, R.id.actionmode_list_delete);
		// The confirm dialog's positive button removes the list both from SQLite and from the
		// adapter.
		dialog(activity, ConfirmDialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lists.get(null).isEmpty());
		assertEquals(0, list.getAdapter().getCount());

		// A dialog given no list makes a new one.
		ListDialogFragment.newInstance(null, "New list", null).show(activity.getFragmentManager());
		// With no list given, the dialog creates one. The table is empty after the delete, so
		// Party becomes row 0.
		enterName(dialog(activity, ListDialogFragment.class), R.id.dialog_list_input_name_txt, "Party");
		assertEquals("Party", lists.get(null).get(0).getName());
	}

	@Test
	public void opensAListsItemsAndTheListNamedByItsExtra() {
		CoopList groceries = new CoopList("Groceries");
		// Server id 42 is what the second activity below is asked for through its listId extra.
		groceries.setId(42);
		lists.add(groceries);

		ListsActivity activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lists_lists_listview);
		// A tap starts ItemsActivity with the row's CoopList as the serializable extra "list".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Groceries", ((CoopList) intent.getSerializableExtra("list")).getName());

		// With a listId extra, the screen starts ItemsActivity for the list with that id as it
		// starts, without any tap.
		activity = Robolectric.buildActivity(ListsActivity.class, new Intent(app, ListsActivity.class).putExtra("listId", 42)).setup().get();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ItemsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Integer.valueOf(42), ((CoopList) intent.getSerializableExtra("list")).getId());
	}

	@Test
	public void registersForPushMessagesAndStoresTheServersRegistrationId() throws Exception {
		Robolectric.buildActivity(ListsActivity.class).setup();
		ValueDataSource values = new ValueDataSource(app);
		// Registration does not finish during setup, so the test waits for the stored id. It then
		// compares that id with what register answers for the same sender string.
		StandIn.await(() -> values.getString("gcm_reg_id") != null);
		assertEquals(GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID"), values.getString("gcm_reg_id"));
	}

	@Test
	public void dataModelChangeBroadcastRefreshesTheOpenScreen() {
		ListsActivity activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lists_lists_listview);
		assertEquals(0, list.getAdapter().getCount());

		// A list added after the screen is up only appears after the broadcast. dataModelChange
		// hands the receivers the activity, and the count is right at once, with no looper idle.
		lists.add(new CoopList("Groceries"));
		StandIn.dataModelChange(activity);
		assertEquals(1, list.getAdapter().getCount());
	}
}
