/*
 * Stores station records in one SQLite table whose ten columns are all text, except the
 * autoincrement _id. Callers construct it with a context, call open to create the helper and a
 * writable database, then insert, update, delete or query, and finally call close. The row methods
 * all use mDb, which stays null until open runs. Station ids are stored as text, but the delete
 * and update paths compare them with a number.
 */
package abe.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseUtil {
	 public static final String KEY_ID = "_id";//序号   
	 public static final String KEY_STATION_ID = "car_id";//站点id   
	 public static final String KEY_NAME = "name";//站点名称   
	 public static final String KEY_GPS = "gps";//gps   
	 public static final String KEY_OPERATIONAREAGROUPID = "operationAreaGroupID";//操作地区id   
	 public static final String KEY_OPERATIONAREAGROUPNAME = "operationAreaGroupName";//操作地区名称
	 public static final String KEY_DATAILADDRE = "datailaddre";//详细地址 
	 public static final String KEY_ISPUBLIC = "ispublic";//是否对外
	 public static final String KEY_MARKICONURL = "markiconurl";//标识url
	 public static final String KEY_USEATP = "useAtp";//是否使用atp
    
	 private static final String TAG = "DatabaseUtil";
	   
	 /**
	  * The version is 1 and onUpgrade only logs, so raising the version leaves the existing table
	  * as it is.
	  */
	 private static final String DATABASE_NAME = "stationupdata_database2";
	 private static final String DATABASE_TABLE = "tb_station2";
	 private static final int DATABASE_VERSION = 1; 
	   
	 private DatabaseHelper mDbHelper;
	 private SQLiteDatabase mDb;
	   
	// SQL Statement to create a new database.   
	private static final String CREATE_STATION_TABLE =   
		"CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ID + " integer primary key autoincrement, "
		+ KEY_STATION_ID + " text not null, "+ KEY_NAME + " text not null, " + KEY_GPS + " text not null, " + KEY_DATAILADDRE + " text not null,"
		+ KEY_ISPUBLIC + " text not null,"+ KEY_MARKICONURL + " text not null," +KEY_OPERATIONAREAGROUPID + " text not null, "
		+ KEY_OPERATIONAREAGROUPNAME + " text not null, "+ KEY_USEATP + " text not null );";
	
	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		public DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
	
		/**
		 * Runs only when the database file does not exist yet, so editing CREATE_STATION_TABLE has
		 * no effect on installs that already have the file.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			Log.e(TAG, "Creating DataBase: " + CREATE_STATION_TABLE);
			db.execSQL(CREATE_STATION_TABLE);
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion );
		}
	}
	
	public DatabaseUtil(Context ctx)
	{
		this.mCtx = ctx;
	}
	
	public DatabaseUtil open() throws SQLException 
	{
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() 
	{
		mDbHelper.close();
	}
	
	/**
	 * Arguments are matched to columns by key, not by position, so the order name, detailedAddre,
	 * gps need not follow the table's column order. Every column is NOT NULL, so a null argument
	 * makes insert fail and return -1 instead of a row id.
	 */
	public long createStation(String stationId, String name,String detailedAddre,String gps, String ispublic,String markiconurl,String operationAreaGroupID,String operationAreaGroupName,String useAtp) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_STATION_ID, stationId);
		initialValues.put(KEY_NAME, name); 
		initialValues.put(KEY_GPS, gps); 
		initialValues.put(KEY_DATAILADDRE, detailedAddre); 
		initialValues.put(KEY_ISPUBLIC, ispublic);
		initialValues.put(KEY_MARKICONURL, markiconurl);
		initialValues.put(KEY_OPERATIONAREAGROUPID, operationAreaGroupID);
		initialValues.put(KEY_OPERATIONAREAGROUPNAME, operationAreaGroupName);
		initialValues.put(KEY_USEATP, useAtp);
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}
	

	public boolean deleteStation(long stationId) 
	{   
		// car_id has TEXT affinity, so SQLite turns the numeric literal into text before
		// comparing. For example, deleteStation(12) removes a row stored as "12" but not one
		// stored as "012". Returns true when at least one row was deleted.
		return mDb.delete(DATABASE_TABLE, KEY_STATION_ID + "=" + stationId, null) > 0;
	};
	public void deleteAllStation(){
		// Removes every row but keeps the table. AUTOINCREMENT keeps counting from the highest _id
		// already used, so new rows do not restart at 1.
		mDb.execSQL("DELETE FROM "+DATABASE_TABLE);
	}
	
	public Cursor fetchAllStation() 
	{   
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ID,KEY_STATION_ID, KEY_NAME,KEY_GPS,KEY_DATAILADDRE,KEY_ISPUBLIC,KEY_MARKICONURL,KEY_OPERATIONAREAGROUPID,KEY_OPERATIONAREAGROUPNAME,KEY_USEATP}, null, null,null, null, null, null);   
	}
	
	public Cursor fetchStation(long id) throws SQLException 
	{   
		Cursor mCursor =   
		mDb.query(true, DATABASE_TABLE, new String[] { KEY_ID,KEY_STATION_ID, KEY_NAME,KEY_GPS,KEY_DATAILADDRE,KEY_ISPUBLIC,KEY_MARKICONURL,KEY_OPERATIONAREAGROUPID,KEY_OPERATIONAREAGROUPNAME,KEY_USEATP},KEY_ID + "=" + id, null,null, null, null, null);

		// Looks up the row by _id, not by car_id. For an unknown id the cursor has zero rows and
		// moveToFirst returns false, so callers must check getCount before reading columns.
		if (mCursor != null) 
		{     
			mCursor.moveToFirst();   
		}   
		return mCursor;
	}
	public boolean deleteDatabase(Context conx){
		return conx.deleteDatabase(DATABASE_NAME);
	}
	public boolean updateStation(String stationId, String name,String detailedAddre,String gps, String ispublic,String markiconurl,String operationAreaGroupID,String operationAreaGroupName,String useAtp) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_STATION_ID, stationId);
		args.put(KEY_NAME, name);
		args.put(KEY_GPS, gps);
		args.put(KEY_DATAILADDRE, detailedAddre);
		args.put(KEY_ISPUBLIC, ispublic);
		args.put(KEY_MARKICONURL, markiconurl);
		args.put(KEY_OPERATIONAREAGROUPID, operationAreaGroupID);
		args.put(KEY_OPERATIONAREAGROUPNAME, operationAreaGroupName);
		args.put(KEY_USEATP, useAtp);
		// Integer.valueOf throws NumberFormatException for a non-numeric id. A numeric id is
		// normalised, so "0042" becomes 42 and matches a stored "42" but not "0042". Every column,
		// car_id included, is overwritten with the given values.
		return mDb.update(DATABASE_TABLE, args, KEY_STATION_ID + "=" + Integer.valueOf(stationId), null) > 0;
	}
	
	private void deletaStation(String stationId, String name,String detailedAddre,String gps, String ispublic,String markiconurl,String operationAreaGroupID,String operationAreaGroupName,String useAtp)
	{
		
	}

}
