/*
 * Application subclass that also offers a lookup of the device's first Google account name.
 */
package com.garralia.cooplist;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Context;

public class CoopApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	public static String getGoogleEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		// Returns null when no account of that type exists.
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
