/*
 * Drives the items screen through a whole session in SQLite and on the StandIn server. One list is
 * known to the server and a second list exists only locally, and each holds one item. The test
 * opens the screen for the first list and adds an item. It edits one item by a tap and another
 * through the action mode, then deletes one through the confirm dialog. It then checks that SQLite
 * and the adapter agree, and that the other list's item is untouched. Finally, stopping the screen
 * starts SyncService, which uploads the remaining item to the server.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.db.Filter;
import com.garralia.cooplist.db.ItemDataSource;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.dialogs.ItemDialogFragment;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.CoopListItem;
import com.garralia.cooplist.services.SyncService;

import org.joda.time.DateTime;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ItemsActivityTest {

	/**
	 * Waits for the item dialog, types the name and presses OK. Idling the main looper lets the
	 * result reach the activity and refresh the list before the caller asserts.
	 */
	private static void enterName(ItemsActivity activity, String name) throws Exception {
		AlertDialog dialog = dialog(activity, ItemDialogFragment.class);
		((EditText) dialog.findViewById(R.id.dialog_item_input_name_txt)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsAddsEditsAndDeletesAListsItems() throws Exception {
		StandIn standIn = new StandIn();
		JSONObject user = standIn.login("ann@example.org", "Ann");
		Application app = RuntimeEnvironment.getApplication();
		new ValueDataSource(app).put("datetime_sync_upload", DateTime.now().minusMinutes(5));
		CoopList groceries = new CoopList("Groceries");
		// Groceries takes the list id the server assigned. Other is stored only locally and gets
		// no id.
		groceries.setId(standIn.call(user, "add_list", new JSONObject().put("name", "Groceries")).getInt("listId"));
		new ListDataSource(app).add(groceries);
		CoopList other = new ListDataSource(app).add(new CoopList("Other"));
		ItemDataSource items = new ItemDataSource(app);
		CoopListItem milk = new CoopListItem(groceries.getPK());
		milk.setName("Milk");
		items.add(milk);
		CoopListItem elsewhere = new CoopListItem(other.getPK());
		elsewhere.setName("Nails");
		items.add(elsewhere);

		// The list travels as the serializable extra "list". The screen takes its title from it
		// and shows only that list's items, so Nails is not counted.
		ActivityController<ItemsActivity> controller = Robolectric.buildActivity(ItemsActivity.class, new Intent(app, ItemsActivity.class).putExtra("list", groceries)).setup();
		ItemsActivity activity = controller.get();
		assertEquals("Groceries", activity.getTitle().toString());
		ListView list = activity.findViewById(R.id.lists_lists_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Milk", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listitem_item_name)).getText().toString());

		shadowOf(activity).clickMenuItem(R.id.menu_items_new_item);
		enterName(activity, "Bread");
		assertEquals(2, list.getAdapter().getCount());
		// The new item takes position 0, ahead of Milk, so the tap below edits Bread.
		assertEquals("Bread", ((CoopListItem) list.getAdapter().getItem(0)).getName());

		// A tap edits the item, as the action mode's edit does.
		list.performItemClick(null, 0, 0);
		enterName(activity, "Rye bread");
		// The last assertions expect Rye bread to remain. So this edit, and the delete below, at
		// position 0 act on the row that was Milk; the row at 0 changes after each rename.
		actionItem(list, 0, R.id.actionmode_item_edit);
		enterName(activity, "Oat milk");
		actionItem(list, 0, R.id.actionmode_item_delete);
		// Delete only asks for confirmation. The positive button removes the item, and the idle
		// applies it.
		dialog(activity, ConfirmDialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The filter is narrowed to the Groceries key, so only that list's items are counted.
		// get(null) below reads the items of every list.
		Filter filter = new Filter().setListPK(groceries.getPK());
		assertEquals(1, items.get(filter).size());
		assertEquals("Rye bread", items.get(filter).get(0).getName());
		assertEquals(1, list.getAdapter().getCount());
		// Nails, in the other list, survives, so the delete stayed within the opened list.
		assertTrue(items.get(null).toString().contains("Nails"));

		// Leaving the screen starts the sync, which uploads the item.
		controller.pause().stop();
		// Stopping the activity queued a start of SyncService, which Robolectric does not run
		// itself. The test builds the service from that queued intent and delivers one start
		// command.
		Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The upload does not finish within startCommand, so the server's items are polled until
		// Rye bread appears.
		StandIn.await(() -> standIn.call(user, "get_items", new JSONObject()).toString().contains("Rye bread"));
		// There is no @After here, so the server is stopped at the end of the test.
		standIn.stop();
	}
}
