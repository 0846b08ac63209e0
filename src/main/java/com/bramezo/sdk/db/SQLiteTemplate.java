/*
 * Wraps a DBManager so that each insert, update, delete, exec or mapped query opens the database,
 * runs one statement, and hands the database and any cursor to closeDatabase in a finally block,
 * even when the statement throws. Mapped queries turn rows into objects through a caller's
 * RowMapper. The Cursor-returning queryForList is the exception, because it leaves both the
 * database and the cursor open.
 */
package com.bramezo.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板：每次调用通过 DBManager 打开数据库，用完即关闭（返回 Cursor 的 queryForList 除外）。
 */
public class SQLiteTemplate {
	private final DBManager mDBManager;

	private SQLiteTemplate(DBManager dbManager) {
		mDBManager = dbManager;
	}

	/**
	 * Each call builds a new template, and all state lives in the DBManager passed in.
	 */
	public static SQLiteTemplate getInstance(DBManager dbManager) {
		return new SQLiteTemplate(dbManager);
	}

	/**
	 * @return 新行的 id，失败为 -1
	 */
	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = mDBManager.openDatabase();
		try {
			return db.insert(table, null, values);
		} finally {
			mDBManager.closeDatabase(db, null);
		}
	}

	/**
	 * @return 修改的行数
	 */
	public int update(String table, ContentValues values, String where, String[] args) {
		SQLiteDatabase db = mDBManager.openDatabase();
		try {
			return db.update(table, values, where, args);
		} finally {
			mDBManager.closeDatabase(db, null);
		}
	}

	public int deleteById(String table, String id) {
		// Matches the _id column, with the id bound as an argument instead of spliced into the
		// SQL.
		return deleteByCondition(table, "_id=?", new String[]{id});
	}

	/**
	 * @return 删除的行数
	 */
	public int deleteByCondition(String table, String where, String[] args) {
		SQLiteDatabase db = mDBManager.openDatabase();
		try {
			return db.delete(table, where, args);
		} finally {
			mDBManager.closeDatabase(db, null);
		}
	}

	public void execSQL(String sql) {
		SQLiteDatabase db = mDBManager.openDatabase();
		try {
			db.execSQL(sql);
		} finally {
			mDBManager.closeDatabase(db, null);
		}
	}

	/**
	 * @return 查询结果的行数
	 */
	public int getCount(String sql, String[] args) {
		SQLiteDatabase db = mDBManager.openDatabase();
		// The cursor starts as null, so closeDatabase gets null if rawQuery throws before a cursor
		// exists.
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			return cursor.getCount();
		} finally {
			mDBManager.closeDatabase(db, cursor);
		}
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		SQLiteDatabase db = mDBManager.openDatabase();
		Cursor cursor = null;
		List<T> list = new ArrayList<T>();
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				// The mapper gets the cursor's 0-based position and must read only the current
				// row, because the cursor is closed once the loop ends.
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
			return list;
		} finally {
			mDBManager.closeDatabase(db, cursor);
		}
	}

	/**
	 * 返回打开的 Cursor，由调用者关闭。
	 */
	public Cursor queryForList(String sql, String[] args) {
		// Nothing here hands the database or the cursor back to closeDatabase, so the caller owns
		// both.
		return mDBManager.openDatabase().rawQuery(sql, args);
	}

	/**
	 * @return 第一行，没有时返回 null
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		SQLiteDatabase db = mDBManager.openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			// Only the first row is mapped, with index 0, and any further rows are ignored.
			return cursor.moveToFirst() ? rowMapper.mapRow(cursor, 0) : null;
		} finally {
			mDBManager.closeDatabase(db, cursor);
		}
	}

	/**
	 * Turns the cursor's current row into one object; index is that row's 0-based position.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}
}
