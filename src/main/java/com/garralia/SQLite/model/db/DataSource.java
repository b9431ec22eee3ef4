package com.garralia.SQLite.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Used to database queries.
 */
public abstract class DataSource {
    protected SQLiteOpenHelper dbHelper;
    protected SQLiteDatabase database;
	protected boolean loggingEnabled = true;
	
	/**
	 * A helper method used to get the last inserted PK.
	 * 
	 * @return An integer representing the last inserted PK
	 */
	protected int getLastInsertId() {
		// last_insert_rowid() is per connection, so this reads the field database and must run on
		// the same connection that did the insert.
		Cursor cur = database.rawQuery("SELECT last_insert_rowid()", null);
		cur.moveToFirst();
		int id = cur.getInt(0);
		cur.close();
		return id;
	}
	
	/**
	 * Is logging enabled for this data source. When logging is enabled the
	 * current time is stored as delete date of deleted objects, otherwise
	 * the delete date is set to 0.
	 * 
	 * @return A boolean representing if logging is enabled
	 */
	public boolean isLoggingEnabled() {
		return loggingEnabled;
	}
	
	/**
	 * Set if logging is enabled for this data source. When logging is enabled
	 * the current time is stored as delete date of deleted objects, otherwise
	 * the delete date is set to 0.
	 * 
	 * @param loggingEnabled Set if logging is enabled
	 */
	public void setLoggingEnabled(boolean loggingEnabled) {
		this.loggingEnabled = loggingEnabled;
	}
	
	/**
	 * Get the number of records in the database.
	 * 
	 * @return An integer representing the count
	 */
	public Integer getCount() {
		// Every call opens the database and closes it again before returning. The cursor is closed
		// first, because it reads through that connection.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "SELECT count(*) FROM " + getDatabaseTableName();
		Cursor cur = db.rawQuery(sql, null);
		cur.moveToFirst();
		int count = cur.getInt(0);
		cur.close();
		db.close();
		return count;
	}
	
	/**
	 * Delete all records
	 */
	public void clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(getDatabaseTableName(), null, null);
		db.close();
	}
	
	/**
	 * Delete an object. If the object has a delete date column, the delete
	 * date is set instead of removing the record.
	 * 
	 * @param object The database object we want to delete
	 */
	public void delete(DatabaseObject object) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereColumn = object.getPKColumnName();
		// getPK() must not be null here, or toString throws. Objects that were never saved cannot
		// be deleted.
		String[] whereValue = new String[]{object.getPK().toString()};
		String where = whereColumn + " = ?";
		// A non-null delete date column means a soft delete: the row stays and only that column is
		// written. A null column removes the row.
		String deleteDateColumn = object.getDeleteDateColumnName();
		if(deleteDateColumn != null){
			ContentValues cv = new ContentValues();
			// With logging off the column is set to 0 rather than NULL.
			if (loggingEnabled)
				cv.put(deleteDateColumn, System.currentTimeMillis());
			else
				cv.put(deleteDateColumn, 0);
			db.update(object.getTableName(), cv, where, whereValue);
		} else {
			db.delete(object.getTableName(), where, whereValue);
		}
		db.close();
	}

	/**
	 * A helper method used to get the delete date column name for this data
	 * source.
	 * Return null if the records have no delete date column.
	 * 
	 * @return A strings representing the column name
	 */
	protected abstract String getDeleteDateColumnName();

	/**
	 * A helper method used to get the database table name for this data source.
	 * 
	 * @return A strings representing the table name
	 */
	protected abstract String getDatabaseTableName();
}
