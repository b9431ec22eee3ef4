/*
 * Signs the user in and hands over to ListsActivity. A uuid already held in ValueDataSource skips
 * the form; otherwise the email field is prefilled and the login menu action sends email and
 * password to WebServiceClient.authenticate. Its listener dismisses the progress dialog and then
 * either shows a message or stores the user's fields. Successful paths end in onLogin, which sets
 * the static UUID, starts the lists screen and SyncService, and finishes this activity. Account
 * creation runs as a sub-activity whose result refills the form.
 */
package com.garralia.cooplist.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.garralia.components.dialogs.MessageDialogFragment;
import com.garralia.components.dialogs.ProgressDialogFragment;
import com.garralia.cooplist.CoopApp;
import com.garralia.cooplist.R;
import com.garralia.cooplist.WS.WebServiceClient;
import com.garralia.cooplist.db.ValueDataSource;
import com.garralia.cooplist.model.User;
import com.garralia.cooplist.services.SyncService;

public class LoginActivity extends Activity {
	private EditText emailTxt;
	private EditText passwordTxt;
	private ValueDataSource valueDataSource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.valueDataSource = new ValueDataSource(this);

		String uuid = this.valueDataSource.getString("uuid");
		// For a returning user, onLogin finishes this activity, so no layout is set and the form
		// fields stay null.
		if (uuid != null) {
			this.onLogin(uuid);
		} else {
			setContentView(R.layout.activity_login);

			this.emailTxt = (EditText) findViewById(R.id.login_email_txt);
			this.passwordTxt = (EditText) findViewById(R.id.login_password_txt);

			this.emailTxt.setText(CoopApp.getGoogleEmail(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_login_login:
			final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(null, R.string.progress_login_message);
			progressDialogFragment.show(getFragmentManager());

			String email = emailTxt.getText().toString();
			String password = passwordTxt.getText().toString();

			WebServiceClient webServiceClient = new WebServiceClient();
			WebServiceClient.OnAuthenticationListener authenticationListener = new WebServiceClient.OnAuthenticationListener() {

				@Override
				public void onError(Exception exception) {
					progressDialogFragment.dismiss();
					MessageDialogFragment.newInstance(null, exception.getMessage()).show(LoginActivity.this.getFragmentManager());
				}

				@Override
				public void onAuthenticationFailed(Boolean userExists, Boolean userHasPassword) {
					progressDialogFragment.dismiss();
					if (userExists && userHasPassword) {
						if (userHasPassword) {
							MessageDialogFragment.newInstance(null, R.string.login_wrong_password).show(LoginActivity.this.getFragmentManager());
						}
					} else {
						MessageDialogFragment.newInstance(null, R.string.login_user_not_exists).show(LoginActivity.this.getFragmentManager());
					}
				}

				@Override
				public void onAuthentication(final User user) {
					progressDialogFragment.dismiss();
					// The user's fields are written before onLogin, so the uuid is present for
					// ListsActivity's sync check and for the next launch of this screen.
					LoginActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ValueDataSource valueDataSource = new ValueDataSource(LoginActivity.this);
							valueDataSource.put("user_email", user.getEmail());
							valueDataSource.put("user_name", user.getName());
							valueDataSource.put("uuid", user.getUuid());
							valueDataSource.put("user_id", user.getId());

							LoginActivity.this.onLogin(user.getUuid());
						}
					});
				}

			};
			webServiceClient.authenticate(authenticationListener, email, password);

			return true;
		case R.id.menu_login_create:
			Intent intent = new Intent(this, CreateAccountActivity.class);
			// Prefill the account creation form with the entered login data.
			intent.putExtra("email", emailTxt.getText().toString().trim());
			intent.putExtra("password", passwordTxt.getText().toString().trim());
			// Request code 0 is not examined later; onActivityResult checks only resultCode.
			startActivityForResult(intent, 0);

			break;
		default:
			return false;
		}

		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Login data sent back from account creation activity.
		if (resultCode == RESULT_OK) {
			this.emailTxt.setText(intent.getStringExtra("email"));
			this.passwordTxt.setText(intent.getStringExtra("password"));
		}
	}

	private void onLogin(String uuid) {
		// Set before the lists screen and the sync service start.
		WebServiceClient.UUID = uuid;

		Intent intent = new Intent(this, ListsActivity.class);
		startActivity(intent);

		Intent syncIntent = new Intent(this, SyncService.class);
		startService(syncIntent);

		// Finishing keeps Back on the lists screen from returning here.
		this.finish();
	}

}
