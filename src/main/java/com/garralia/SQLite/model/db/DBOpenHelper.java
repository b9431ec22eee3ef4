/*
 * Opens the SQLite database and creates its schema: onCreate runs the Value table script and the
 * unique key index script on a fresh database. The static helpers turn lists and arrays into SQL
 * fragments for IN clauses and index scripts. The upgrade and downgrade hooks do nothing, so a
 * version change leaves the existing schema as it is.
 */
package com.garralia.SQLite.model.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBOpenHelper extends SQLiteOpenHelper {

    // Value table
    public static final String TN_Value = "Value";
    public static final String CN_Value_PK = "valuePK";
    public static final String CN_Value_key = "valueKey";
    public static final String CN_Value_Value = "valueValue";
    public static final String CREATE_TABLE_Value = "CREATE TABLE " + TN_Value + " (" +
            CN_Value_PK + " INTEGER PRIMARY KEY, " +
            CN_Value_key + " TEXT, " +
            CN_Value_Value + " TEXT)";
    /**
     * The unique index lets each key hold at most one row, which is what makes a
     * replace-on-conflict insert overwrite the older value.
     */
    public static final String CREATE_UX_Value = "CREATE UNIQUE INDEX UX_Value_" + CN_Value_key + " ON " + TN_Value + " (" + CN_Value_key + ")";

    public static String ERROR_REFERENCED = "Data referenced by other data";

    public DBOpenHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version, DatabaseErrorHandler errorHandler) {
            super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_Value);
        db.execSQL(CREATE_UX_Value);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * An empty override keeps SQLiteOpenHelper's default downgrade handling, which throws, from
     * running.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    /**
     * Builds a parenthesized list for an IN clause, e.g. [3, null, 5] gives "(3,5)", while null or
     * empty input gives "(-1)". The passed list itself is changed: nulls are removed from it, and
     * -1 is added when it ends up empty.
     */
    public static String integerArrayToCSList(ArrayList<Integer> integers){
    	if (integers == null)
    		integers = new ArrayList<Integer>();
    	for (int i = 0; i < integers.size(); i++)
    		if (integers.get(i) == null)
    			integers.remove(i--);
    	if (integers.size() == 0)
    		integers.add(-1);
    	
    	String csList = "(";
    	for (Integer i: integers)
    		if (i != null)
    			csList = csList + i.toString() + ","; 
    	return csList.substring(0, csList.length() - 1) + ")";
    }
    
    public static String stringArrayToSeparatedList(String[] stringArray, String separator){
    	String stringResult = null;
    	
    	if(stringArray != null && stringArray.length != 0){
    		if(separator == null) {
    			separator = ",";
    		}
    		StringBuilder stringBuilder = new StringBuilder();
    		for ( String str : stringArray ) {
    			stringBuilder.append(str + separator);
    		}
    		// Tracing {"a","b"} with "_": the builder holds "a_b_", and dropping the last
    		// character gives "a_b".
    		stringBuilder.deleteCharAt( stringBuilder.length() - separator.length() ); // remove trailing separator
    		stringResult = stringBuilder.toString();
    	}   	
    	return stringResult;
    }
    
    protected String getCreateUniqueIndexScript(String tableName, String columnName){
    	String[] columnNames = { columnName };
    	return getCreateUniqueIndexScript(tableName, columnNames);
    }
    
    protected String getCreateUniqueIndexScript(String tableName, String[] columnNames){
    	// For table "Value" and columns {"a","b"} this yields "CREATE UNIQUE INDEX UX_Value_a_b ON
    	// Value (a,b)": the index name joins the columns with underscores, the column list with
    	// commas.
    	String createScript = "CREATE UNIQUE INDEX UX_" + tableName + "_" 
    			+ stringArrayToSeparatedList(columnNames,"_")+" ON "+tableName+" "
    			+ "(" + stringArrayToSeparatedList(columnNames, ",") + ")";
    	return createScript;
    }

}
