/*
 * Defines the SQLite schema: one table, t_data, with an autoincrement _id, an integer type, four
 * text columns (guid, attr, data, extra) and six numeric extra columns that default to 0.
 */
package com.bramezo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {		
		// 初始化数据表
		String f_data_tb_sql = "CREATE TABLE IF NOT EXISTS [t_data]  ("
				+ "[_id] INTEGER NOT NULL  PRIMARY KEY AUTOINCREMENT, "
				+ "[type] INTEGER DEFAULT 0, "
				+ "[guid] NVARCHAR, "
				+ "[attr] NVARCHAR, "
				+ "[data] NVARCHAR, "
				+ "[extra] NVARCHAR, "
				+ "[extra1] LONG DEFAULT 0, "
				+ "[extra2] LONG DEFAULT 0, "
				+ "[extra3] LONG DEFAULT 0, "
				+ "[extra4] LONG DEFAULT 0, "
				+ "[extra5] LONG DEFAULT 0, "
				+ "[extra6] LONG DEFAULT 0);";
		db.execSQL(f_data_tb_sql);
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 数据库日后升级的时候会用到
		if (newVersion > oldVersion) {
			if (newVersion < 1) {
				db.execSQL("DROP TABLE IF EXISTS t_data");
			} 
			// onCreate uses CREATE TABLE IF NOT EXISTS, so running it on upgrade keeps an existing
			// t_data and its rows.
			onCreate(db);
		}
	}
}
