/*
 * Collects an email, username and password, checks them when the create menu item is chosen, and
 * sends them to WebServiceClient.createAccount. A progress dialog covers the request, and every
 * listener outcome dismisses it. Both failure paths show the error text in a message dialog and
 * leave the form open. Success posts a toast, sets RESULT_OK with the email and password as
 * extras, and finishes, all through runOnUiThread.
 */
package com.garralia.cooplist.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.garralia.components.dialogs.MessageDialogFragment;
import com.garralia.components.dialogs.ProgressDialogFragment;
import com.garralia.cooplist.R;
import com.garralia.cooplist.WS.WebServiceClient;

/**
 * Account creation form, started by LoginActivity with the entered "email" and "password" as
 * extras; a created account returns them to LoginActivity with RESULT_OK.
 */
public class CreateAccountActivity extends Activity {
	private EditText emailTxt;
	private EditText usernameTxt;
	private EditText passwordTxt;
	private EditText password2Txt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_account);

		emailTxt = (EditText) findViewById(R.id.createAccount_email_txt);
		usernameTxt = (EditText) findViewById(R.id.createAccount_username_txt);
		passwordTxt = (EditText) findViewById(R.id.createAccount_password_txt);
		password2Txt = (EditText) findViewById(R.id.createAccount_password2_txt);

		// Only the email and password are prefilled from the extras; the username and the repeated
		// password start empty.
		emailTxt.setText(getIntent().getStringExtra("email"));
		passwordTxt.setText(getIntent().getStringExtra("password"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.create_account, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any other item is left unconsumed by returning false.
		if (item.getItemId() != R.id.menu_create_account_create)
			return false;

		// The email is trimmed but the password is kept as typed, so leading or trailing spaces
		// are part of it and must match the repeat exactly.
		final String email = emailTxt.getText().toString().trim();
		final String password = passwordTxt.getText().toString();

		// The checks stop at the first failure, in this order: empty email, empty password,
		// mismatch. For example, a blank email with mismatched passwords reports only the missing
		// email, and an email of only spaces counts as missing after trimming.
		Integer error = null;
		if (email.isEmpty())
			error = R.string.create_account_email_missing;
		else if (password.isEmpty())
			error = R.string.create_account_password_missing;
		else if (!password.equals(password2Txt.getText().toString()))
			error = R.string.create_account_password_missmatch;
		if (error != null) {
			// The request is not sent; returning true marks the item as handled.
			MessageDialogFragment.newInstance(null, error).show(getFragmentManager());
			return true;
		}

		final ProgressDialogFragment progressDialogFragment = ProgressDialogFragment.newInstance(null);
		progressDialogFragment.show(getFragmentManager());

		// The listener comes first, then the email, the trimmed username and the password.
		new WebServiceClient().createAccount(new WebServiceClient.OnCreateAccountListener() {
			@Override
			public void onError(Exception exception) {
				showMessage(progressDialogFragment, exception.getMessage());
			}

			@Override
			public void onAccountCreationFailed(String message, Boolean userExists) {
				showMessage(progressDialogFragment, message);
			}

			@Override
			public void onAccountCreated() {
				// The progress dialog is dismissed before the UI work is posted; the result extras
				// carry the same trimmed email and raw password that were sent.
				progressDialogFragment.dismiss();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CreateAccountActivity.this, R.string.create_account_created, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("email", email);
						intent.putExtra("password", password);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			}
		}, email, usernameTxt.getText().toString().trim(), password);
		return true;
	}

	/**
	 * Shared by both failure callbacks: the progress dialog goes first, so the message dialog is
	 * the only one left showing.
	 */
	private void showMessage(ProgressDialogFragment progressDialogFragment, String message) {
		progressDialogFragment.dismiss();
		MessageDialogFragment.newInstance(null, message).show(getFragmentManager());
	}
}
