/*
 * Defines the app's SQLite schema of lists, their items and their shares, and builds it through
 * one chain of versioned steps. The table and column names are public constants that the data
 * sources use in their queries, so renaming one here changes every query that uses it. onCreate
 * and onDowngrade both run onUpgrade from version 1, so the fall-through switch is the only place
 * the schema is built. Each step assumes the tables from the earlier steps exist.
 */
package com.garralia.cooplist.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBOpenHelper extends com.garralia.SQLite.model.db.DBOpenHelper {

	/**
	 * Raising this makes the platform call onUpgrade with the stored version. A new step has to go
	 * after the version 3 statements, with the break moved below it, so that every older database
	 * still runs all later steps.
	 */
	private static final int VERSION = 4;
	public static final String DB_NAME = "CoopList";

	public static final String TABLE_List = "CoopList";
	public static final String TABLE_Item = "CoopListItem";
	public static final String TABLE_Share = "Share";

	public static final String COLUMN_List_Pk = "coopListPK";
	public static final String COLUMN_List_Id = "coopListId";
	public static final String COLUMN_List_Name = "coopListName";
	public static final String COLUMN_List_Accesslevel = "coopListAccesslevel";
	public static final String COLUMN_List_DatetimeChange = "coopListChanged";
	public static final String COLUMN_List_DatetimeDelete = "coopListDelete";

	public static final String COLUMN_Item_PK = "coopListItemPK";
	public static final String COLUMN_Item_Id = "coopListItemId";
	public static final String COLUMN_Item_ListPK = "coopListItem_listPK";
	public static final String COLUMN_Item_Name = "coopListItemName";
	public static final String COLUMN_Item_DatetimeChange = "coopListItemChanged";
	public static final String COLUMN_Item_DatetimeDelete = "coopListItemDelete";

	public static final String COLUMN_Share_Pk = "share_pk";
	public static final String COLUMN_Share_ListPk = "share_listPk";
	public static final String COLUMN_Share_UserId = "share_userId";
	public static final String COLUMN_Share_UserName = "share_userName";
	public static final String COLUMN_Share_AccessLevel = "share_accesslevel";
	public static final String COLUMN_Share_DatetimeChange = "share_datetimeChange";
	public static final String COLUMN_Share_DatetimeDelete = "share_datetimeDelete";
	
	/**
	 * The list table has no access-level column here. It is added by the version 3 step, so fresh
	 * databases get it through the same path as upgraded ones.
	 */
	public static final String CREATE_TABLE_List = "CREATE TABLE "
			+ TABLE_List + " (" + COLUMN_List_Pk + " INTEGER PRIMARY KEY, "
			+ COLUMN_List_Id + " INTEGER, " + COLUMN_List_Name + " TEXT, "
			+ COLUMN_List_DatetimeChange + " INTEGER, "
			+ COLUMN_List_DatetimeDelete + " INTEGER)";

	/**
	 * Items point at their list by the list's local key, not its id. The data sources resolve ids
	 * to keys before they insert.
	 */
	public static final String CREATE_TABLE_Item = "CREATE TABLE "
			+ TABLE_Item + " (" + COLUMN_Item_PK + " INTEGER PRIMARY KEY, "
			+ COLUMN_Item_Id + " INTEGER, " + COLUMN_Item_ListPK
			+ " INTEGER, " + COLUMN_Item_Name + " TEXT, "
			+ COLUMN_Item_DatetimeChange + " INTEGER, "
			+ COLUMN_Item_DatetimeDelete + " INTEGER,"
			+ "FOREIGN KEY(" + COLUMN_Item_ListPK + ") REFERENCES "
			+ TABLE_List + "(" + COLUMN_List_Pk + ")" + ")";
	
	public static final String CREATE_TABLE_Share = "CREATE TABLE " + TABLE_Share 
			+ " (" + COLUMN_Share_Pk + " INTEGER PRIMARY KEY, " 
			+ COLUMN_Share_ListPk + " INTEGER, "
			+ COLUMN_Share_UserId + " INTEGER, "
			+ COLUMN_Share_UserName + " TEXT, " 
			+ COLUMN_Share_AccessLevel + " INTEGER,"
			+ COLUMN_Share_DatetimeChange + " INTEGER, " 
			+ COLUMN_Share_DatetimeDelete + " INTEGER,"
			+ "FOREIGN KEY(" + COLUMN_Share_ListPk + ") REFERENCES "
			+ TABLE_List + "(" + COLUMN_List_Pk + ")" + ")";


	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		super.onCreate(db);
		// Passing 1 as the old version makes the switch start at its first case and fall through
		// every step, so a new install runs the same statements as a full upgrade. The new-version
		// argument is never read by the switch.
		onUpgrade(db, 1, 0);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onUpgrade(db, oldVersion, newVersion);
		// cases fall through so every later upgrade step is applied as well
		switch (oldVersion) {
		// For example, a database at version 2 skips this case, creates the share table, then gets
		// the access-level column. One at version 3 only gets the column.
		case 1:
			db.execSQL(CREATE_TABLE_List);
			db.execSQL(getCreateUniqueIndexScript(TABLE_List,COLUMN_List_Id));
			db.execSQL(CREATE_TABLE_Item);
			db.execSQL(getCreateUniqueIndexScript(TABLE_Item,COLUMN_Item_Id));
		case 2:
			db.execSQL(CREATE_TABLE_Share);
			db.execSQL(getCreateUniqueIndexScript(TABLE_Share,new String[] {COLUMN_Share_ListPk, COLUMN_Share_UserId} ));
		case 3:
			db.execSQL("ALTER TABLE " 
					+ TABLE_List + " ADD COLUMN " + COLUMN_List_Accesslevel + " INTEGER");
			ContentValues values = new ContentValues();
			// Every list row existing at upgrade time gets access level 15, because update with a
			// null where clause touches all rows. On a fresh install the table is still empty, so
			// nothing is written.
			values.put(COLUMN_List_Accesslevel, 15);
			db.update(TABLE_List, values, null, null);
			break;
		}
	}	

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		super.onDowngrade(db, oldVersion, newVersion);
		// Items and shares are dropped before lists because their rows reference list rows through
		// a foreign key; all three are then created again in this version's schema.
		db.execSQL("DROP TABLE " + TABLE_Item);
		db.execSQL("DROP TABLE " + TABLE_Share);
		db.execSQL("DROP TABLE " + TABLE_List);
		// Because the switch starts at 1, the rebuild ignores the old schema entirely, and all
		// local list, item and share rows are lost on a downgrade.
		onUpgrade(db, 1, newVersion);
	}

}
