/*
 * Holds one process-wide manager that remembers a context and database name and hands out writable
 * SQLite databases through DBHelper at version 1. The context and name come from the first
 * getInstance call; later arguments are ignored until destory clears the instance. Every open call
 * builds a fresh helper, and callers close what they opened with closeDatabase.
 */
package com.bramezo.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBManager {
	private static DBManager dBManager; //保证只保存一个dbmanager

	private String databaseName;  //数据库名称
	
	private int version = 1; //数据库版本

	private Context mContext = null; 
	
	private DBManager(Context context,String dbName){
		mContext = context;
		databaseName = dbName;
	}
	
	
	/**
	 * 销毁manager实例
	 */
	public static void destory() {
		dBManager = null;
	}
	
	/**
	 * 获取manager实例
	 * 
	 * @return
	 */
	public static DBManager getInstance(Context context,String dbName) {
		if (dBManager == null){
			synchronized (DBManager.class) {
				if(dBManager == null){
					// A null, empty or whitespace-only name falls back to a database named
					// default.
					if(dbName == null || "".equals(dbName.trim())){
						dBManager = new DBManager(context,"default");
					}else{
						dBManager = new DBManager(context,dbName);
					}
					
				}
			}
		}
		return dBManager;
	}
	
	/**
	 * 关闭db以及cursor
	 * 
	 * @param db
	 * @param cursor
	 */
	public void closeDatabase(SQLiteDatabase db, Cursor cursor) {
		// Either argument may be null; each non-null one is closed, the database before the
		// cursor.
		if (db != null) {
			db.close();
		}

		if (cursor != null) {
			cursor.close();
		}
	}
	
	/**
	 * 打开数据库
	 * 
	 * @return
	 */
	public SQLiteDatabase openDatabase() {
		DBHelper helper = getDatabaseHelper();
		return helper.getWritableDatabase();
	}
	
	/**
	 * 获取SQLiteDatabase实例
	 * @return
	 */
	public SQLiteDatabase getWritableDatabase(){
		DBHelper helper = getDatabaseHelper();
		return helper.getWritableDatabase();
	}
	
	/**
	 * 获取DBHelper实例
	 * @return
	 */
	public DBHelper getDatabaseHelper() {
		return new DBHelper(mContext, databaseName, null, version);
	}
}
