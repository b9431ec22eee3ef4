/*
 * Stores and reads list items in the item table. add resolves the item's local key and its list's
 * local key from their ids, stamps the change time when logging is on, and writes the row with the
 * replace conflict policy. get builds a filtered query joined to the list table and turns each row
 * into an item. Both methods open the inherited database field themselves and close it before
 * returning, so no connection stays open between calls.
 */
package com.garralia.cooplist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralia.SQLite.model.db.DataSource;
import com.garralia.SQLite.model.db.SQLQuery;
import com.garralia.cooplist.model.CoopListItem;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ItemDataSource extends DataSource {

	public ItemDataSource(Context context) {
		// The helper uses the same database name as the other data sources, so all of them work on
		// one database file.
		dbHelper = new DBOpenHelper(context);
	}

	@Override
	protected String getDeleteDateColumnName() {
		return DBOpenHelper.COLUMN_Item_DatetimeDelete;
	}
	
	@Override
	protected String getDatabaseTableName() {
		return DBOpenHelper.TABLE_Item;
	}
	
	/**
	 * An item that already has a local key skips the lookup. One with only an id takes the key of
	 * the stored row with that id, if there is one, before the insert. One with neither is
	 * inserted as new.
	 */
	public CoopListItem add(CoopListItem item) {
		database = dbHelper.getWritableDatabase();

		if (item.getPK() == null && item.getId() != null) {
			Cursor c = database.query(getDatabaseTableName(), 
					new String[] {item.getPKColumnName()}, 
					DBOpenHelper.COLUMN_Item_Id + " = ?", new String[] { item.getId().toString() }, 
					null, null, null);
			if (c.moveToFirst()) {
				item.setPK(c.getInt(0));
			}
			c.close();
		}
		
		// When only the list's id is known, the list key is looked up from it, for example for an
		// item that arrives with a list id but no local list key.
		if (item.getListPK() == null && item.getListId() != null) { 
			Cursor c = database.query(DBOpenHelper.TABLE_List, 
					new String[] {DBOpenHelper.COLUMN_List_Pk}, 
					DBOpenHelper.COLUMN_List_Id + " = ?", new String[] { item.getListId().toString() }, 
					null, null, null);

			if (c.moveToFirst()) {
				item.setListPk(c.getInt(0));
			}			
			c.close();
		}
		
		// Items must belong to a stored list. If no list key was set and the list id matched no
		// row, the method throws and nothing is written.
		if (item.getListPK() == null) {
			throw new RuntimeException("Could'nt find listPK!");
		}
		
		if (loggingEnabled) {
			item.setDatetimeChange(new DateTime());
		}
		ContentValues values = item.getContentValues();
		// Under the replace policy, a conflict on an existing key deletes the old row and writes
		// this one instead of failing.
		database.insertWithOnConflict(getDatabaseTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		
		// Only new rows take their key from the last insert; rows that already had a key keep it.
		if (item.getPK() == null) {
			item.setPK( getLastInsertId() );
		}
		
		database.close();
		return item;
	}

	public ArrayList<CoopListItem> get(Filter f) {
		
		SQLQuery sql = new SQLQuery();
		sql.addSelect(DBOpenHelper.COLUMN_Item_PK);
		sql.addSelect(DBOpenHelper.COLUMN_Item_Id);
		// The list key and id come from the joined list table, so each item also carries its
		// list's id.
		sql.addSelect(DBOpenHelper.COLUMN_List_Pk);
		sql.addSelect(DBOpenHelper.COLUMN_List_Id);
		sql.addSelect(DBOpenHelper.COLUMN_Item_Name);
		sql.addSelect(DBOpenHelper.COLUMN_Item_DatetimeChange);
		
		sql.addFrom(getDatabaseTableName());
		sql.addFrom("JOIN " + DBOpenHelper.TABLE_List);
		sql.addFrom("ON " + DBOpenHelper.COLUMN_List_Pk + " = " + DBOpenHelper.COLUMN_Item_ListPK);
		
		// A missing filter becomes an empty one so that the getter calls below can run.
		if (f == null) {
		    f = new Filter();
		}

		sql.addWhereEquals(DBOpenHelper.COLUMN_Item_Id, f.getId());
		sql.addWhereNull(DBOpenHelper.COLUMN_Item_DatetimeDelete, !f.getDeleted());
		sql.addWhere(DBOpenHelper.COLUMN_Item_DatetimeChange + " > ?", f.getDatetimeChangeStart());
		sql.addWhere(DBOpenHelper.COLUMN_Item_DatetimeChange + " < ?", f.getDatetimeChangeEnd());
		sql.addWhere(DBOpenHelper.COLUMN_Item_DatetimeDelete + " > ?", f.getDatetimeDeleteStart());
		sql.addWhere(DBOpenHelper.COLUMN_Item_DatetimeDelete + " < ?", f.getDatetimeDeleteEnd());
		
		sql.addWhereEquals(DBOpenHelper.COLUMN_Item_ListPK, f.getListPK());
		
		sql.addOrderBy(DBOpenHelper.COLUMN_Item_Name);

		ArrayList<CoopListItem> list = new ArrayList<>();

		database = dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery(sql.buildSQL(), sql.buildArgs());

		int columnPK = cursor.getColumnIndex(DBOpenHelper.COLUMN_Item_PK);
		int columnId = cursor.getColumnIndex(DBOpenHelper.COLUMN_Item_Id);
		int columnListPK = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Pk);
		int columnListId = cursor.getColumnIndex(DBOpenHelper.COLUMN_List_Id);
		int columnName = cursor.getColumnIndex(DBOpenHelper.COLUMN_Item_Name);
		int columnChanged = cursor.getColumnIndex(DBOpenHelper.COLUMN_Item_DatetimeChange);
		
		// Nullable columns are checked before they are read, so a missing list id, id or change
		// time stays null on the item. Change times are stored as epoch milliseconds and are read
		// back into DateTime.
		while (cursor.moveToNext()) {
			CoopListItem li = new CoopListItem(cursor.getInt(columnListPK));
			li.setName(cursor.getString(columnName));
			li.setPK(cursor.getInt(columnPK));
			if (!cursor.isNull(columnListId)) {
				li.setListId(cursor.getInt(columnListId));
			}
			if (!cursor.isNull(columnId)) {
				li.setId(cursor.getInt(columnId));
			}
			if (!cursor.isNull(columnChanged)) {
				li.setDatetimeChange(new DateTime(cursor.getLong(columnChanged)));
			}
			list.add(li);
		}
		cursor.close();
		database.close();

		return list;
	}

}
