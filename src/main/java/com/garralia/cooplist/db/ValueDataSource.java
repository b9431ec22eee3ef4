/*
 * Names the keys of the app's key/value settings, stored in the same database as the lists through
 * this schema helper; clear removes each of them.
 */
package com.garralia.cooplist.db;

import android.content.Context;

public class ValueDataSource extends com.garralia.SQLite.model.db.ValueDataSource {
	
	public static final String KEY_USER_ID  = "user_id";
	public static final String KEY_USER_NAME  = "user_name";
	public static final String KEY_USER_EMAIL  = "user_email";
	public static final String KEY_USER_UUID = "uuid";
	public static final String KEY_GCM_REG_ID = "gcm_reg_id";
	public static final String KEY_DATETIME_SYNC_DOWNLOAD = "datetime_sync_download";
	public static final String KEY_DATETIME_SYNC_UPLOAD = "datetime_sync_upload";
	
	public ValueDataSource(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	/**
	 * clear deletes exactly these seven keys one by one, so a key added above must also be deleted
	 * here to be cleared.
	 */
	@Override
	public void clear() {
		delete(KEY_DATETIME_SYNC_DOWNLOAD);
		delete(KEY_DATETIME_SYNC_UPLOAD);
		delete(KEY_GCM_REG_ID);
		delete(KEY_USER_EMAIL);
		delete(KEY_USER_ID);
		delete(KEY_USER_NAME);
		delete(KEY_USER_UUID);
	}

}
