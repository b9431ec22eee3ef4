/*
 * Stores text values under keys in the Value table, converting Integer and DateTime values to and
 * from text on the way in and out. Each read or write opens its own database from dbHelper and
 * closes it before returning.
 */
package com.garralia.SQLite.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.DateTime;

public class ValueDataSource extends DataSource {
	
	/**
	 * Removes the row by its key rather than by PK; a null key does nothing.
	 */
	public void delete(String key) {
		if (key != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String whereColumn = DBOpenHelper.CN_Value_key;
			String[] whereValue = new String[]{key};
			String where = whereColumn + " = ?";
			db.delete(DBOpenHelper.TN_Value, where, whereValue);
			db.close();
		}
	}

	public Integer getInteger(String key) {
		Integer ret = null;
		try {
			// parseInt throws on a missing or non-numeric value, and the exception is caught, so
			// the result is null.
			ret = Integer.parseInt(getValue(key)); 
		} catch (Exception e) { }
		return ret;
	}

	public String getString(String key) {
		return getValue(key);
	}

	public DateTime getDatetime(String key) {
		String value = getValue(key);
		// The value is read as epoch milliseconds, as put(String, DateTime) writes it; a
		// non-numeric stored value throws NumberFormatException.
		return  value != null ? new DateTime(Long.parseLong(value)) : null;
	}
	
	private String getValue(String key) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
        String SQL = "SELECT " + DBOpenHelper.CN_Value_Value
        		+ " FROM "  + DBOpenHelper.TN_Value
        		+ " WHERE " + DBOpenHelper.CN_Value_key + " = ?";
        Cursor cur = db.rawQuery(SQL, new String[] { key });    
        String ret = null;
        // Null is returned both for a missing key and for a row whose value is NULL.
        if (cur.moveToFirst() && !cur.isNull(0)) {
        	ret = cur.getString(0);
        }
        cur.close();
        db.close();
        
        return ret;
	}
	
	public void put(String key, Integer value) {
		if (value != null)
			putValue(key, value);
		else
			putValue(key, null);
	}

	public void put(String key, String value) {
		putValue(key, value);
	}

	public void put(String key, DateTime value) {
		putValue(key, value != null ? value.getMillis() : null);
	}
	
	private void putValue(String key, Object value) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
        String strValue = null;
        if (value != null)
        	strValue = value.toString();
		ContentValues cv = new ContentValues();
		cv.put(DBOpenHelper.CN_Value_key, key);
		cv.put(DBOpenHelper.CN_Value_Value, strValue);
		// Because of the unique key index, a second put for the same key deletes the old row and
		// inserts a new one, e.g. put("n", 5) then put("n", 7) leaves one row holding "7".
		db.insertWithOnConflict(DBOpenHelper.TN_Value, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		db.close();
	}

	@Override
	protected String getDeleteDateColumnName() {
		return null;
	}

	@Override
	protected String getDatabaseTableName() {
		return DBOpenHelper.TN_Value;
	}
}
