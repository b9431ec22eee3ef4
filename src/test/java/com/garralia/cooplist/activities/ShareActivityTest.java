/*
 * Drives ShareActivity for one list through a whole share: searching a user and sharing with them,
 * editing that share's permissions, deleting it, and finally a search that fails after StandIn is
 * stopped. After each change the sync helper leaves the screen, runs the SyncService the activity
 * started, and waits until StandIn's get_shares answer matches the expected JSON. Each change is
 * therefore checked both in ShareDataSource and on the server side. The test sets the fields
 * standIn, user and app before sync reads them.
 */
package com.garralia.cooplist.activities;

import static com.garralia.cooplist.StandIn.actionItem;
import static com.garralia.cooplist.StandIn.dialog;
import static com.garralia.cooplist.StandIn.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.components.dialogs.InputDialogFragment;
import com.garralia.components.dialogs.MessageDialogFragment;
import com.garralia.components.dialogs.ProgressDialogFragment;
import com.garralia.components.dialogs.SelectListDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ShareDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.model.Share;
import com.garralia.cooplist.services.SyncService;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	private StandIn standIn;
	private JSONObject user;
	private Application app;

	/** Leaves the screen, which starts the sync, and runs that sync until the server holds the shares. */
	private void sync(ActivityController<ShareActivity> controller, String shares) throws Exception {
		// Robolectric records the service start instead of running it, so SyncService is built
		// from the recorded intent and started by hand.
		controller.pause().stop();
		Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The wait needs both SyncService's private static isRunning flag to be false and the
		// share list to equal the expected text exactly. Because of that text match, the expected
		// array must be built with the same fields in the same order as the answer.
		StandIn.await(() -> !(Boolean) ReflectionHelpers.getStaticField(SyncService.class, "isRunning")
				&& standIn.call(user, "get_shares", new JSONObject()).getJSONArray("shares").toString().equals(shares));
		// Returns the activity to resumed so that its list and menu can be driven again.
		controller.start().resume();
	}

	@Test
	public void sharesAListSetsPermissionsAndEndsTheShare() throws Exception {
		standIn = new StandIn();
		user = standIn.login("ann@example.org", "Ann");
		int bobId = standIn.account("bob@example.org", "Bob", "pw").getInt("id");
		app = RuntimeEnvironment.getApplication();
		// Setting the last upload time five minutes back makes the share added afterwards count as
		// a change for the next sync's upload.
		new ValueDataSource(app).put("datetime_sync_upload", DateTime.now().minusMinutes(5));
		CoopList groceries = new CoopList("Groceries");
		// The list is first made through StandIn, so the local copy carries the server's listId
		// and the uploaded share refers to a list that exists there.
		groceries.setId(standIn.call(user, "add_list", new JSONObject().put("name", "Groceries")).getInt("listId"));
		new ListDataSource(app).add(groceries);

		// setup takes the activity through create, start and resume, with the list passed in the
		// extra named list.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class).putExtra("list", groceries)).setup();
		ShareActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.shares_listview);

		// With no shares, the user search opens by itself.
		AlertDialog search = dialog(activity, InputDialogFragment.class);
		((EditText) shadowOf(search).getView()).setText("bob");
		// The positive button runs the search, and the matches are expected in a
		// SelectListDialogFragment with Bob first.
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog users = dialog(activity, SelectListDialogFragment.class);
		assertEquals("Bob", users.getListView().getAdapter().getItem(0).toString());
		shadowOf(users).clickOnItem(0);
		// Idling the main looper runs the posted work, so the new share reaches the list adapter
		// before the row is read.
		shadowOf(Looper.getMainLooper()).idle();

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bob", ((TextView) row.findViewById(R.id.listitem_share_txt_name)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_share_view_header).getVisibility());
		// A new share starts at level 1, read only. Checking write below raises it to 3, since the
		// server's WRITE bit is 2.
		assertEquals(1, (int) new ShareDataSource(app).get(null).get(0).getAccesslevel());

		// A tap edits the permissions: read is checked, write is added.
		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The permissions dialog is found by the fragment's canonical class name, which is the tag
		// it is shown under.
		AlertDialog permissions = (AlertDialog) ((SelectListDialogFragment) activity.getFragmentManager()
				.findFragmentByTag(SelectListDialogFragment.class.getCanonicalName())).getDialog();
		assertEquals(activity.getString(R.string.permission_write), permissions.getListView().getAdapter().getItem(1).toString());
		assertTrue(permissions.getListView().isItemChecked(0));
		// Row 0 is read and row 1 is write; clicking row 1 checks write next to the read that is
		// already checked.
		shadowOf(permissions).clickOnItem(1);
		permissions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Share share = new ShareDataSource(app).get(null).get(0);
		assertEquals(3, (int) share.getAccesslevel());

		// The server must then hold exactly one share: Bob on this list at level 3.
		sync(controller, new JSONArray().put(new JSONObject().put("listId", groceries.getId()).put("userId", bobId)
				.put("userName", "Bob").put("accesslevel", 3)).toString());

		// Deleting runs the action item for row 0 and must then be confirmed in a
		// ConfirmDialogFragment.
		actionItem(list, 0, R.id.actionmode_share_delete);
		dialog(activity, ConfirmDialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The local deletion hides the share from get(null) at once, and the sync that follows
		// must empty the server's list as well.
		assertTrue(new ShareDataSource(app).get(null).isEmpty());
		sync(controller, "[]");

		// With the server gone, the search ends its progress dialog and says why.
		standIn.stop();
		shadowOf(activity).clickMenuItem(R.id.menu_shares_new_share);
		search = dialog(activity, InputDialogFragment.class);
		((EditText) shadowOf(search).getView()).setText("bob");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The failed search must leave a message dialog with text and no ProgressDialogFragment
		// still shown.
		assertFalse(message(activity, MessageDialogFragment.class).isEmpty());
		assertNull(activity.getFragmentManager().findFragmentByTag(ProgressDialogFragment.class.getCanonicalName()));
	}
}
