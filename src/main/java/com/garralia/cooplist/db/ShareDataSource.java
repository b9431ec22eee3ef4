/*
 * Stores and reads share rows, each linking a list to a user with an access level. add fills in
 * the list key from the list's id when needed, stamps the change time when logging is on, and
 * writes with the replace policy. get joins shares to the list table and maps each row to a Share.
 * Each method opens the inherited database field and closes it before returning.
 */
package com.garralia.cooplist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.SQLite.model.db.DataSource;
import com.garralia.SQLite.model.db.SQLQuery;
import com.garralia.cooplist.model.Share;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ShareDataSource extends DataSource {

	public ShareDataSource(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	@Override
	protected String getDeleteDateColumnName() {
		return DBOpenHelper.COLUMN_Share_DatetimeDelete;
	}
	
	@Override
	protected String getDatabaseTableName() {
		return DBOpenHelper.TABLE_Share;
	}
	
	public Share add(Share share) {
		database = dbHelper.getWritableDatabase();

		// Unlike item insertion, a list id that matches no stored list leaves the list key null,
		// and the share is still written.
		if (share.getListPk() == null && share.getListId() != null) {
			Cursor c = database.query(DBOpenHelper.TABLE_List, 
					new String[] {DBOpenHelper.COLUMN_List_Pk}, 
					DBOpenHelper.COLUMN_List_Id + " = ?", new String[] { share.getListId().toString() }, 
					null, null, null);
			
			if (c.moveToFirst()) {
				share.setListPk(c.getInt(0));
			}
			c.close();
		}
		
		if (loggingEnabled) {
			share.setDatetimeChange(new DateTime());
		}
		ContentValues values = share.getContentValues();
		// The replace policy turns a write that conflicts with an existing share row into an
		// overwrite instead of an error.
		database.insertWithOnConflict(getDatabaseTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		if (share.getPK() == null) {
			share.setPK( getLastInsertId() );
		}
		database.close();
		return share;
	}

	public ArrayList<Share> get(Filter f) {
		SQLQuery sql = new SQLQuery();
		sql.addSelect(DBOpenHelper.COLUMN_Share_Pk);
		// List key and id are read from the joined list table, so shares whose list key matches no
		// list row are not returned.
		sql.addSelect(DBOpenHelper.COLUMN_List_Pk);
		sql.addSelect(DBOpenHelper.COLUMN_List_Id);
		sql.addSelect(DBOpenHelper.COLUMN_Share_UserId);
		sql.addSelect(DBOpenHelper.COLUMN_Share_UserName);
		sql.addSelect(DBOpenHelper.COLUMN_Share_AccessLevel);
		
		sql.addFrom(getDatabaseTableName());
		sql.addFrom("JOIN " + DBOpenHelper.TABLE_List);
		sql.addFrom("ON " + DBOpenHelper.COLUMN_List_Pk + " = " + DBOpenHelper.COLUMN_Share_ListPk);

		if (f == null) {
		    f = new Filter();
		}
		
		sql.addWhereNull(DBOpenHelper.COLUMN_Share_DatetimeDelete, !f.getDeleted());
		sql.addWhere(DBOpenHelper.COLUMN_Share_DatetimeChange + " > ?", f.getDatetimeChangeStart());
		sql.addWhere(DBOpenHelper.COLUMN_Share_DatetimeChange + " < ?", f.getDatetimeChangeEnd());
		sql.addWhere(DBOpenHelper.COLUMN_Share_DatetimeDelete + " > ?", f.getDatetimeDeleteStart());
		sql.addWhere(DBOpenHelper.COLUMN_Share_DatetimeDelete + " < ?", f.getDatetimeDeleteEnd());

		// Narrows the result by the filter's list key, as set through Filter.setListPK.
		sql.addWhereEquals(DBOpenHelper.COLUMN_Share_ListPk, f.getListPK());
		
		sql.addOrderBy(DBOpenHelper.COLUMN_Share_UserName);
		
		ArrayList<Share> list = new ArrayList<>();
		
		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql.buildSQL(), sql.buildArgs());
		
		int columnPk = cursor.getColumnIndex(DBOpenHelper.COLUMN_Share_Pk);
		int columnListPk = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Pk);
		int columnListId = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Id);
		int columnUserId = cursor.getColumnIndex(DBOpenHelper.COLUMN_Share_UserId);
		int columnUserName = cursor.getColumnIndex(DBOpenHelper.COLUMN_Share_UserName);
		int columnAccesslevel = cursor.getColumnIndex(DBOpenHelper.COLUMN_Share_AccessLevel);
		
		// User id, list id and access level are read without null checks, unlike in the item and
		// list readers.
		while (cursor.moveToNext()) {
			Share share = new Share();
			share.setPK(cursor.getInt(columnPk));
			share.setListPk(cursor.getInt(columnListPk));
			share.setListId(cursor.getInt(columnListId));
			share.setUserId(cursor.getInt(columnUserId));
			share.setUsername(cursor.getString(columnUserName));
			share.setAccesslevel(cursor.getInt(columnAccesslevel));
			
			list.add(share);
		}
		cursor.close();
		database.close();
		
		return list;
	}

}
