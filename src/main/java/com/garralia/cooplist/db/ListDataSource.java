/*
 * Stores and reads lists. add resolves the local key from the list's id through setListPK, clears
 * the delete date and writes the row with the replace policy. get returns lists with their access
 * level and counts of undeleted items and shares. setListPK can run inside add's open connection
 * or on its own, and it closes the connection only when it opened it itself.
 */
package com.garralia.cooplist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.SQLite.model.db.DataSource;
import com.garralia.SQLite.model.db.SQLQuery;
import com.garralia.cooplist.model.CoopList;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ListDataSource extends DataSource {

	public ListDataSource(Context context) {
		dbHelper = new DBOpenHelper(context);
	}
	
	@Override
	protected String getDeleteDateColumnName() {
		return DBOpenHelper.COLUMN_List_DatetimeDelete;
	}
	
	@Override
	protected String getDatabaseTableName() {
		return DBOpenHelper.TABLE_List;
	}

	/**
	 * Writing the delete column as null means that adding a list which was marked deleted brings
	 * it back as a live row.
	 */
	public CoopList add(CoopList list) {
		database = dbHelper.getWritableDatabase();

		if (list.getPK() == null && list.getId() != null) {
			// The connection opened above is still open here, so setListPK leaves it open for the
			// insert.
			setListPK(list);
		}
		if (loggingEnabled) {
			list.setDatetimeChange(new DateTime());
		}
		ContentValues values = list.getContentValues();
		values.putNull(getDeleteDateColumnName());
		
		database.insertWithOnConflict(getDatabaseTableName(), null, values,	SQLiteDatabase.CONFLICT_REPLACE);

		if (list.getPK() == null) {
			list.setPK(getLastInsertId());
		}

		database.close();
		return list;
	}

	/**
	 * Does nothing when the key is already known. If no stored row has the id, the key stays null
	 * and add inserts a new row.
	 */
	public void setListPK(CoopList list) {
		if (list.getPK() == null) {
			// Records whether the shared connection was already open: true when called from add,
			// false when called on its own. The close at the end then undoes only its own open.
			boolean dbOpenBolean = false;
			if (database != null) {
				dbOpenBolean = database.isOpen();
			}
			if (!dbOpenBolean) {
				database = dbHelper.getWritableDatabase();
			}

			if (list.getId() == null) {
				throw new RuntimeException("listId does'nt exist. Can't find PK!");
			}

			Cursor c = database.query(getDatabaseTableName(), 
					new String[] {list.getPKColumnName()}, 
					DBOpenHelper.COLUMN_List_Id + " = ?", new String[] { list.getId().toString() }, 
					null, null, null);

			if (c.moveToFirst()) {
				list.setPK(c.getInt(0));
			}
			c.close();

			if (!dbOpenBolean) {
				database.close();
			}
		}
	}

	public ArrayList<CoopList> get(Filter f) {

		// The two subqueries count item and share rows that have no delete date. Each also selects
		// the list key its rows refer to, so the counts can be joined back to their lists.
		SQLQuery sqlItemCount = new SQLQuery();
		SQLQuery sqlShareCount = new SQLQuery();

		sqlItemCount.addSelect(DBOpenHelper.COLUMN_Item_ListPK, true);
		sqlItemCount.addSelect("count(*) AS itemCount");
		sqlItemCount.addFrom(DBOpenHelper.TABLE_Item);
		sqlItemCount.addWhereNull(DBOpenHelper.COLUMN_Item_DatetimeDelete, true);

		sqlShareCount.addSelect(DBOpenHelper.COLUMN_Share_ListPk, true);
		sqlShareCount.addSelect("count(*) AS shareCount");
		sqlShareCount.addFrom(DBOpenHelper.TABLE_Share);
		sqlShareCount.addWhereNull(DBOpenHelper.COLUMN_Share_DatetimeDelete, true);

		SQLQuery sql = new SQLQuery();

		sql.addSelect(DBOpenHelper.COLUMN_List_Pk, true);
		sql.addSelect(DBOpenHelper.COLUMN_List_Id, true);
		sql.addSelect(DBOpenHelper.COLUMN_List_Name, true);
		sql.addSelect(DBOpenHelper.COLUMN_List_Accesslevel, true);
		sql.addSelect(DBOpenHelper.COLUMN_List_DatetimeChange, true);
		sql.addSelect("IC.itemCount");
		sql.addSelect("SC.shareCount");

		sql.addFrom(getDatabaseTableName());
		// Left joins keep lists that have no items or shares; for those lists the count columns
		// come back null.
		sql.addFrom("LEFT JOIN (" + sqlItemCount.buildSQL() + ") IC");
		sql.addFrom("ON IC." + DBOpenHelper.COLUMN_Item_ListPK + " = " + DBOpenHelper.COLUMN_List_Pk);
		sql.addFrom("LEFT JOIN (" + sqlShareCount.buildSQL() + ") SC");
		sql.addFrom("ON SC." + DBOpenHelper.COLUMN_Share_ListPk + " = " + DBOpenHelper.COLUMN_List_Pk);

		if (f == null) {
			f = new Filter();
		}

		sql.addWhereEquals(DBOpenHelper.COLUMN_List_Id, f.getId());
		// Deleted lists are excluded unless the filter asks for them; a null flag matches both.
		sql.addWhereNull(DBOpenHelper.COLUMN_List_DatetimeDelete, f.getDeleted() == null ? null : !f.getDeleted());
		sql.addWhere(DBOpenHelper.COLUMN_List_DatetimeChange + " > ?", f.getDatetimeChangeStart());
		sql.addWhere(DBOpenHelper.COLUMN_List_DatetimeChange + " < ?", f.getDatetimeChangeEnd());
		sql.addWhere(DBOpenHelper.COLUMN_List_DatetimeDelete + " > ?", f.getDatetimeDeleteStart());
		sql.addWhere(DBOpenHelper.COLUMN_List_DatetimeDelete + " < ?", f.getDatetimeDeleteEnd());
		sql.addOrderBy(DBOpenHelper.COLUMN_List_Name);

		ArrayList<CoopList> list = new ArrayList<CoopList>();

		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql.buildSQL(), sql.buildArgs());

		int columnPK = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Pk);
		int columnId = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Id);
		int columnName = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Name);
		int columnAccess = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Accesslevel);
		int columnChanged = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_DatetimeChange);
		// The count columns are looked up by the aliases given in the subqueries.
		int columnIC = cursor.getColumnIndex("itemCount");
		int columnSC = cursor.getColumnIndex("shareCount");
		while (cursor.moveToNext()) {
			String listName = cursor.getString(columnName);
			CoopList cl = new CoopList(listName);
			cl.setPK(cursor.getInt(columnPK));
			if (!cursor.isNull(columnId)) {
				cl.setId(cursor.getInt(columnId));
			}
			if (!cursor.isNull(columnChanged)) {
				cl.setDatetimeChange(new DateTime(cursor.getLong(columnChanged)));
			}
			// Access level is read without a null check; the version 3 upgrade fills it in for
			// every list that existed at that time.
			cl.setAccesslevel(cursor.getInt(columnAccess));
			cl.setItemCount(cursor.getInt(columnIC));
			cl.setShareCount(cursor.getInt(columnSC));
			list.add(cl);
		}
		cursor.close();
		database.close();

		return list;
	}

}
