package com.garralia.SQLite.model.db;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Observable;

import org.joda.time.DateTime;

/**
 * An abstract class used to represent a database table.
 */
public abstract class DatabaseObject extends Observable implements Serializable {
    private static final long serialVersionUID = 6264127642628091400L;
    /**
     * Null until the object has a primary key.
     */
    protected Integer pk;
    protected DateTime datetimeChange;

    public Integer getPK(){
    	return pk;
    }

    public DatabaseObject setPK(Integer PK){
        this.pk = PK;
        return this;
    }
    
    public DateTime getDatetimeChange() {
        return datetimeChange;
    }
    
    /**
     * Returns this so setters can be chained.
     */
    public DatabaseObject setDatetimeChange(DateTime datetimeChange) {
        this.datetimeChange = datetimeChange;
        return this;
    }

    /**
     * A helper method used to get the content values for this database table.
     * 
     * @return A content values object containing a key-value set of the data
     * 			to be written to the database
     */
	public abstract ContentValues getContentValues();
	
	/**
	 * A helper method used to get the table name.
	 * 
	 * @return A string representing the table name
	 */
	public abstract String getTableName();
	
	/**
	 * A helper method used to get the PK column name.
	 * 
	 * @return A string representing the PK column name
	 */
	public abstract String getPKColumnName();

	/**
	 * A helper method used to get the delete date column name.
	 * Return null if the records should be deleted from the database.
	 * 
	 * @return A string representing the delete date column name
	 */
    public abstract String getDeleteDateColumnName();
}
