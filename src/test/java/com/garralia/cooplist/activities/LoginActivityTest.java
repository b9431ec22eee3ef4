/*
 * Tests login, account creation and logout. The launcher resolves to LoginActivity. A successful
 * login stores the uuid, user id and name, then opens ListsActivity. A wrong password, an unknown
 * email or a stopped server each show a message and store nothing, and a stored uuid skips the
 * form. Account creation is checked for its field checks, the server's message and the result it
 * returns to the login form. Logout is checked for clearing local data and for the next user's
 * first sync downloading only that user's lists. Each test starts its own StandIn server and reads
 * stored values through one ValueDataSource.
 */
package com.garralia.cooplist.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.garralia.cooplist.StandIn.dialog;
import static com.garralia.cooplist.StandIn.message;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.garralia.components.dialogs.ConfirmDialogFragment;
import com.garralia.components.dialogs.MessageDialogFragment;
import com.garralia.components.dialogs.ProgressDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.StandIn;
import com.garralia.cooplist.db.ListDataSource;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.CoopList;
import com.garralia.cooplist.services.SyncService;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private StandIn standIn;
	private ValueDataSource values;

	@Before
	public void setUp() throws Exception {
		standIn = new StandIn();
		values = new ValueDataSource(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	/**
	 * Resolves the launcher activity through the package manager instead of naming the class, so
	 * the cast below also checks that the launcher entry is LoginActivity. The first match is
	 * taken.
	 */
	private LoginActivity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Intent intent = launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return (LoginActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
	}

	/**
	 * Fills in email and password and picks the login menu item. The answer comes later, so
	 * callers wait for its outcome.
	 */
	private LoginActivity logIn(String email, String password) throws Exception {
		LoginActivity activity = launch();
		((EditText) activity.findViewById(R.id.login_email_txt)).setText(email);
		((EditText) activity.findViewById(R.id.login_password_txt)).setText(password);
		shadowOf(activity).clickMenuItem(R.id.menu_login_login);
		return activity;
	}

	@Test
	public void startsFromTheLauncherIntentAndShowsItsFields() throws Exception {
		LoginActivity activity = launch();
		assertTrue(activity.findViewById(R.id.login_email_txt) instanceof EditText);
		assertTrue(activity.findViewById(R.id.login_password_txt) instanceof EditText);
	}

	@Test
	public void logInStoresTheUserAndOpensTheLists() throws Exception {
		JSONObject user = standIn.account("ann@example.org", "Ann", "secret");
		LoginActivity activity = logIn("ann@example.org", "secret");
		// A progress dialog shows while the request runs. message() reads its text and dismisses
		// it.
		assertEquals(activity.getString(R.string.progress_login_message), message(activity, ProgressDialogFragment.class));

		// Waits until the login answer has started the next screen.
		StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(ListsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The stored values must equal what authenticate gave for the same account.
		assertEquals(user.getString("uuid"), values.getString("uuid"));
		assertEquals(user.getInt("id"), (int) values.getInteger("user_id"));
		assertEquals("Ann", values.getString("user_name"));
	}

	@Test
	public void wrongPasswordAndUnknownEmailShowTheirMessages() throws Exception {
		standIn.account("ann@example.org", "Ann", "secret");
		LoginActivity activity = logIn("ann@example.org", "wrong");
		// A wrong password shows its own message, and the screen stays open for another try.
		assertEquals(activity.getString(R.string.login_wrong_password), message(activity, MessageDialogFragment.class));
		assertFalse(activity.isFinishing());

		// A fresh screen is launched for the second attempt; both attempts share the same stored
		// values.
		activity = logIn("nobody@example.org", "secret");
		assertEquals(activity.getString(R.string.login_user_not_exists), message(activity, MessageDialogFragment.class));
		// Neither failed attempt stored a uuid.
		assertNull(values.getString("uuid"));
	}

	@Test
	public void serverDownShowsTheErrorAndStoresNothing() throws Exception {
		// Stopping the server before the login leaves its port closed. The connection error, whose
		// text contains "refused", reaches the message dialog.
		standIn.stop();
		LoginActivity activity = logIn("ann@example.org", "secret");
		assertTrue(message(activity, MessageDialogFragment.class).contains("refused"));
		assertNull(values.getString("uuid"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void storedUuidLogsInAutomatically() throws Exception {
		// An already stored uuid makes the launched screen open the lists and finish without the
		// form being used.
		values.put("uuid", "stored-uuid");
		LoginActivity activity = launch();
		assertTrue(activity.isFinishing());
		assertEquals(ListsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createAccountReturnsTheLoginToTheForm() throws Exception {
		LoginActivity login = launch();
		((EditText) login.findViewById(R.id.login_email_txt)).setText("ann@example.org");
		shadowOf(login).clickMenuItem(R.id.menu_login_create);
		// The email typed on the form travels in this intent, and the new screen is prefilled with
		// it.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(CreateAccountActivity.class.getName(), intent.getComponent().getClassName());

		CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class, intent).setup().get();
		assertEquals("ann@example.org", ((EditText) activity.findViewById(R.id.createAccount_email_txt)).getText().toString());
		((EditText) activity.findViewById(R.id.createAccount_username_txt)).setText("Ann");
		shadowOf(activity).clickMenuItem(R.id.menu_create_account_create);
		// With the password fields empty, the password check fires before any request.
		assertEquals(activity.getString(R.string.create_account_password_missing), message(activity, MessageDialogFragment.class));

		((EditText) activity.findViewById(R.id.createAccount_password_txt)).setText("secret");
		((EditText) activity.findViewById(R.id.createAccount_password2_txt)).setText("other");
		shadowOf(activity).clickMenuItem(R.id.menu_create_account_create);
		// Two different passwords give the mismatch message, again without a request.
		assertEquals(activity.getString(R.string.create_account_password_missmatch), message(activity, MessageDialogFragment.class));

		((EditText) activity.findViewById(R.id.createAccount_password2_txt)).setText("secret");
		shadowOf(activity).clickMenuItem(R.id.menu_create_account_create);
		// Once the passwords match, the account is created on the server and the screen finishes
		// with RESULT_OK.
		StandIn.await(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// account() tries to create the account again and then authenticates. Success with
		// "secret" shows that the account exists with that password.
		assertEquals(true, standIn.account("ann@example.org", "Ann", "secret").getBoolean("success"));

		// Handing the result intent back to the login screen fills in both its email and its
		// password.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		assertEquals("ann@example.org", ((EditText) login.findViewById(R.id.login_email_txt)).getText().toString());
		assertEquals("secret", ((EditText) login.findViewById(R.id.login_password_txt)).getText().toString());
	}

	@Test
	public void createAccountChecksTheEmailAndShowsTheServersMessage() throws Exception {
		// The email is taken before this screen opens, so a complete form is refused by the
		// server.
		standIn.account("ann@example.org", "Ann", "secret");
		CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.createAccount_password_txt)).setText("pw");
		((EditText) activity.findViewById(R.id.createAccount_password2_txt)).setText("pw");
		shadowOf(activity).clickMenuItem(R.id.menu_create_account_create);
		// A missing email is reported before any request, even when both passwords match.
		assertEquals(activity.getString(R.string.create_account_email_missing), message(activity, MessageDialogFragment.class));

		((EditText) activity.findViewById(R.id.createAccount_email_txt)).setText("ann@example.org");
		shadowOf(activity).clickMenuItem(R.id.menu_create_account_create);
		// The server's refusal text reaches the message dialog, and the screen stays open.
		assertTrue(message(activity, MessageDialogFragment.class).contains("already in use"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void logOutClearsLocalDataAndReturnsToLogin() throws Exception {
		JSONObject ann = standIn.login("ann@example.org", "Ann");
		standIn.call(ann, "add_list", new JSONObject().put("name", "Tools"));
		// account() returns the authenticate answer, whose uuid is what call() needs to add Bob's
		// Hardware list. Ann has Tools on the server and Groceries locally.
		standIn.call(standIn.account("bob@example.org", "Bob", "pw"), "add_list", new JSONObject().put("name", "Hardware"));
		new ListDataSource(RuntimeEnvironment.getApplication()).add(new CoopList("Groceries"));
		ActivityController<ListsActivity> controller = Robolectric.buildActivity(ListsActivity.class).setup();
		ListsActivity lists = controller.get();
		shadowOf(lists).clickMenuItem(R.id.menu_lists_logout);
		// Logout goes through a confirm dialog. Only its positive button clears the data, and the
		// idle applies it.
		dialog(lists, ConfirmDialogFragment.class).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(values.getString("uuid"));
		assertTrue(new ListDataSource(RuntimeEnvironment.getApplication()).get(null).isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
		assertTrue(lists.isFinishing());

		// The finished screen stops: nothing is synced for the user who left, and the next
		// user's login sync downloads that user's own lists at once.
		controller.pause().stop().destroy();
		// Drains the service starts queued so far before Bob logs in, so any sync from Ann's
		// session has run to its end first.
		runStartedSyncs();
		LoginActivity login = logIn("bob@example.org", "pw");
		StandIn.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Runs the sync the login queued, so Bob's lists are in SQLite before the lists screen is
		// built from the started intent.
		runStartedSyncs();
		lists = Robolectric.buildActivity(ListsActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		ListView view = lists.findViewById(R.id.lists_lists_listview);
		// Exactly one row: Bob's Hardware, and none of Ann's Groceries or Tools.
		assertEquals(1, view.getAdapter().getCount());
		assertEquals("Hardware", ((CoopList) view.getAdapter().getItem(0)).getName());
	}

	/** Runs each sync that was started, one after another, to its end. */
	private void runStartedSyncs() throws Exception {
		// Reads SyncService's private static isRunning flag by reflection. The condition holds
		// while no sync is running.
		Callable<Boolean> idle = () -> !(Boolean) ReflectionHelpers.getStaticField(SyncService.class, "isRunning");
		// getNextStartedService removes each intent it returns. So the loop ends when none are
		// left, including starts queued by the syncs run inside the loop.
		for (Intent sync; (sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			// Waiting before and after each start runs the syncs one after another, never
			// overlapping.
			StandIn.await(idle);
			Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
			StandIn.await(idle);
		}
	}
}
