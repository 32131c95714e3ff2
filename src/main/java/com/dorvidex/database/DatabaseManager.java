/*
 * Holds one process-wide SQLiteDatabase behind a lazily created singleton and forwards queries,
 * writes and transaction calls to it. init must run with a path before any call that reaches db,
 * since db stays null until then. The package-private methods serve DBHelper; init, isOpen and
 * databaseExist are public.
 */
package com.dorvidex.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class DatabaseManager {

    private final static String TAG = DatabaseManager.class.getSimpleName();

    private static DatabaseManager instance = null;

    private SQLiteDatabase db = null;

    protected DatabaseManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DatabaseManager getInstance() {
        if (instance == null) {
        	instance = new DatabaseManager();	
        }
        return instance;
    }
    
    public boolean isOpen(){
    	// Also false before init, when db is still null.
    	return db != null ? db.isOpen() : false;
    }

	public void init(String databasePath) {
        Log.d(TAG, "Database Path: "+ databasePath);
        // Creates the file if it does not exist yet.
        db = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
    }
    
    Cursor getRecords(String tableName, String[] columnsName, String selection, String[] selectionArgs){
    	return db.query(tableName, columnsName, selection, selectionArgs, null, null, null);
    }
    
    Cursor getRecords(boolean isDistinct, String tableName, String[] columnsName, String selection, String[] selectionArgs, String limit){
    	// The limit string is passed unchanged as SQLite's LIMIT clause.
    	return db.query(isDistinct, tableName, columnsName, selection, selectionArgs, null, null, null, limit);
    }
    
    Cursor getColumnNames(String TableName) {
		return db.rawQuery("PRAGMA table_info(" + TableName + ")", null);
	}

    void beginTransaction() {
        db.beginTransaction();
        Log.d(TAG, "begin transaction");
    }

    void endTransaction(){
        db.endTransaction();
        Log.d(TAG, "end transaction");
    }

    void setTransactionSuccessful(){
        db.setTransactionSuccessful();
        Log.d(TAG, "transaction successful");
    }

    int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(tableName, values, whereClause, whereArgs);
    }

    long insert(String tableName, ContentValues values) {
        // Returns the new row id, or -1 on error.
        return db.insert(tableName, null, values);
    }

    int delete(String tableName, String whereClause, String[] whereArgs) {
        return db.delete(tableName, whereClause, whereArgs);
    }


    Cursor executeRawQuery(String query, String[] selectionArgs) {
        return db.rawQuery(query, selectionArgs);
    }

    public boolean databaseExist(String databasePath) {
    	boolean isDatabaseExist = false;
    	try{
    		// Opens without the create flag, so a missing or unreadable file throws
    		// SQLiteException and gives false; a successful open is closed at once.
    		SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE).close();
    		isDatabaseExist = true;
    	} catch(SQLiteException e){
    		e.printStackTrace();
    	}
		return isDatabaseExist;
    }
}
