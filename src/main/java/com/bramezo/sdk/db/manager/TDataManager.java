/*
 * Stores and reads rows of the t_data table, where each record has an integer type, an optional
 * guid, JSON-encoded attr and data columns, a text extra column and six long extra columns. A
 * lazily created singleton holds a DBManager built from AppContext.mMainContext, and every method
 * gets the SQLiteTemplate for that manager and passes it SQL or ContentValues. Writes serialize
 * attr and data with fastjson and skip optional fields left at their unset marker: -1 for the long
 * extras, null or empty for strings. Reads map each cursor row back into a TData and parse the
 * non-empty JSON columns. AppContext.mMainContext must be set before the first getInstance call,
 * because the constructor reads it.
 */
package com.bramezo.sdk.db.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.bramezo.sdk.app.AppContext;
import com.bramezo.sdk.db.DBManager;
import com.bramezo.sdk.db.SQLiteTemplate;
import com.bramezo.sdk.db.bean.TData;
import com.bramezo.sdk.net.data.DataLoader;
import com.bramezo.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TDataManager {


	private static TDataManager mInstance;
	/**
	 * Static, so it is shared by all instances; the constructor reassigns it whenever a new
	 * instance is built after destory.
	 */
	private static DBManager manager;
	private Uri CONTENT_URI;

	private TDataManager() {
		manager = DBManager.getInstance(AppContext.mMainContext, null);
		// The URI is made from the application package name as authority, with t_data as the path.
		CONTENT_URI = Uri.parse("content://" + AppContext.mMainContext.getPackageName() + "/t_data");
	}

	/**
	 * Drops the cached instance so the next getInstance builds a new one and fetches DBManager
	 * again. References obtained earlier keep working, because they read the static manager.
	 */
	public static void destory() {
		mInstance = null;
	}

	/**
	 * The first null check avoids locking once the instance exists. The second check, made inside
	 * the lock, stops two threads that both saw null from each building an instance. The lock is
	 * the DataLoader class object, so this contends with any other code that synchronizes on that
	 * class.
	 */
	public static TDataManager getInstance() {
		if (mInstance == null) {
			synchronized (DataLoader.class) {
				if (mInstance == null) {
					mInstance = new TDataManager();
				}
			}
		}
		return mInstance;
	}

	public DBManager getDBManager() {
		return manager;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, and a null value is returned as null. The
		// delByTypeGuid variants use this to put guid inside single quotes.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * type is always written. guid and extra are written only when non-empty, attr and data only
	 * when non-null, and each long extra only when it is not -1, so omitted columns keep the table
	 * default. For example, extra1 = -1 and extra2 = 5 put only extra2 into the values. Returns
	 * what SQLiteTemplate.insert returns.
	 */
	public long saveData(TData tData) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues cValue = new ContentValues();
		cValue.put("type", tData.type);
		if (StringUtil.isNotEmpty(tData.guid)) {
			cValue.put("guid", tData.guid);
		}
		if (tData.attr != null) {
			cValue.put("attr", JSON.toJSONString(tData.attr));
		}
		if (tData.data != null) {
			cValue.put("data", JSON.toJSONString(tData.data));
		}
		if (StringUtil.isNotEmpty(tData.extra)) {
			cValue.put("extra", tData.extra);
		}
		if (tData.extra1 != -1) {
			cValue.put("extra1", tData.extra1);
		}
		if (tData.extra2 != -1) {
			cValue.put("extra2", tData.extra2);
		}
		if (tData.extra3 != -1) {
			cValue.put("extra3", tData.extra3);
		}
		if (tData.extra4 != -1) {
			cValue.put("extra4", tData.extra4);
		}
		if (tData.extra5 != -1) {
			cValue.put("extra5", tData.extra5);
		}
		if (tData.extra6 != -1) {
			cValue.put("extra6", tData.extra6);
		}
		return st.insert("t_data", cValue);
	}


	/**
	 * type is concatenated into the SQL as a number. The query has no order by clause, so row
	 * order is whatever SQLite returns.
	 */
	public List<TData> getDataList(int type) {
		return SQLiteTemplate.getInstance(manager).queryForList(new SQLiteTemplate.RowMapper<TData>() {
			@Override
			public TData mapRow(Cursor cursor, int index) {
				TData tData = new TData();
				// Every mapper in this class reads all columns by name in the same way. attr and
				// data are parsed only when the stored text is non-empty, so null or empty columns
				// leave those TData fields unset.
				tData._id = cursor.getLong(cursor.getColumnIndex("_id"));
				tData.type = cursor.getInt(cursor.getColumnIndex("type"));
				tData.guid = cursor.getString(cursor.getColumnIndex("guid"));
				String attr = cursor.getString(cursor.getColumnIndex("attr"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				
				tData.extra = cursor.getString(cursor.getColumnIndex("extra"));
				tData.extra1 = cursor.getLong(cursor.getColumnIndex("extra1"));
				tData.extra2 = cursor.getLong(cursor.getColumnIndex("extra2"));
				tData.extra3 = cursor.getLong(cursor.getColumnIndex("extra3"));
				tData.extra4 = cursor.getLong(cursor.getColumnIndex("extra4"));
				tData.extra5 = cursor.getLong(cursor.getColumnIndex("extra5"));
				tData.extra6 = cursor.getLong(cursor.getColumnIndex("extra6"));
				if (StringUtil.isNotEmpty(attr)) {
					tData.attr = JSON.parseObject(attr);
				}
				if (StringUtil.isNotEmpty(data)) {
					tData.data = JSON.parseObject(data);
				}
				return tData;
			}

		}, "select * from t_data where type=" + type, null);
	}
	
	/**
	 * Returns the cursor for the same query that getDataList maps, for callers that read the
	 * columns themselves.
	 */
	public Cursor getCursorDataList(int type) {
		return SQLiteTemplate.getInstance(manager).queryForList("select * from t_data where type=" + type, null);
	}
	
	/**
	 * page is 1-based. The offset is (page - 1) * pageSize, so page 3 with pageSize 20 gives
	 * offset 40. Each filter is added only when guid is non-empty or the extra is not -1. Its
	 * value goes into sqlParams in the same order as its placeholder, which keeps the bound
	 * arguments aligned.
	 */
	public List<TData> getDataListByTypeAndPage(int type, String guid, long extra1, long extra2, long extra3, long extra4, long extra5, long extra6, String sqlAppend, int page, int pageSize) {
		int start = (page - 1) * pageSize;
		StringBuilder sb = new StringBuilder();
		List<String> sqlParams = new ArrayList<String>();
		sb.append("select * from t_data where type=? ");
		sqlParams.add(String.valueOf(type));
		if (StringUtil.isNotEmpty(guid)) {
			sb.append("and guid=? ");
			sqlParams.add(guid);
		}
		if (extra1 != -1) {
			sb.append("and extra1=? ");
			sqlParams.add(String.valueOf(extra1));
		}
		if (extra2 != -1) {
			sb.append("and extra2=? ");
			sqlParams.add(String.valueOf(extra2));
		}
		if (extra3 != -1) {
			sb.append("and extra3=? ");
			sqlParams.add(String.valueOf(extra3));
		}
		if (extra4 != -1) {
			sb.append("and extra4=? ");
			sqlParams.add(String.valueOf(extra4));
		}
		if (extra5 != -1) {
			sb.append("and extra5=? ");
			sqlParams.add(String.valueOf(extra5));
		}
		if (extra6 != -1) {
			sb.append("and extra6=? ");
			sqlParams.add(String.valueOf(extra6));
		}
		// sqlAppend is placed raw right after the last filter and before the limit clause, so it
		// has to be a complete clause such as an order by. When it is given, it replaces the
		// default newest-first order by _id.
		if (StringUtil.isNotEmpty(sqlAppend)) {
			sb.append(sqlAppend);
		} else {
			sb.append("order by _id desc");
		}
		// SQLite reads limit a, b as offset a, row count b, so start must be added before
		// pageSize.
		sb.append(" limit ? , ? ");
		sqlParams.add(String.valueOf(start));
		sqlParams.add(String.valueOf(pageSize));
		return SQLiteTemplate.getInstance(manager).queryForList(new SQLiteTemplate.RowMapper<TData>() {
			@Override
			public TData mapRow(Cursor cursor, int index) {
				TData tData = new TData();
				tData._id = cursor.getLong(cursor.getColumnIndex("_id"));
				tData.type = cursor.getInt(cursor.getColumnIndex("type"));
				tData.guid = cursor.getString(cursor.getColumnIndex("guid"));
				String attr = cursor.getString(cursor.getColumnIndex("attr"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				
				tData.extra = cursor.getString(cursor.getColumnIndex("extra"));
				tData.extra1 = cursor.getLong(cursor.getColumnIndex("extra1"));
				tData.extra2 = cursor.getLong(cursor.getColumnIndex("extra2"));
				tData.extra3 = cursor.getLong(cursor.getColumnIndex("extra3"));
				tData.extra4 = cursor.getLong(cursor.getColumnIndex("extra4"));
				tData.extra5 = cursor.getLong(cursor.getColumnIndex("extra5"));
				tData.extra6 = cursor.getLong(cursor.getColumnIndex("extra6"));
				if (StringUtil.isNotEmpty(attr)) {
					tData.attr = JSON.parseObject(attr);
				}
				if (StringUtil.isNotEmpty(data)) {
					tData.data = JSON.parseObject(data);
				}
				return tData;
			}

		}, sb.toString(), sqlParams.toArray(new String[sqlParams.size()]));
	}



	
	/**
	 * The id string is bound against the _id column. Only one row is mapped, through
	 * queryForObject.
	 */
	public TData getDataById(String id) {
		return SQLiteTemplate.getInstance(manager).queryForObject(new SQLiteTemplate.RowMapper<TData>() {
			@Override
			public TData mapRow(Cursor cursor, int index) {
				TData tData = new TData();
				tData._id = cursor.getLong(cursor.getColumnIndex("_id"));
				tData.type = cursor.getInt(cursor.getColumnIndex("type"));
				tData.guid = cursor.getString(cursor.getColumnIndex("guid"));
				String attr = cursor.getString(cursor.getColumnIndex("attr"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				tData.extra = cursor.getString(cursor.getColumnIndex("extra"));
				tData.extra1 = cursor.getLong(cursor.getColumnIndex("extra1"));
				tData.extra2 = cursor.getLong(cursor.getColumnIndex("extra2"));
				tData.extra3 = cursor.getLong(cursor.getColumnIndex("extra3"));
				tData.extra4 = cursor.getLong(cursor.getColumnIndex("extra4"));
				tData.extra5 = cursor.getLong(cursor.getColumnIndex("extra5"));
				tData.extra6 = cursor.getLong(cursor.getColumnIndex("extra6"));
				if (StringUtil.isNotEmpty(attr)) {
					tData.attr = JSON.parseObject(attr);
				}
				if (StringUtil.isNotEmpty(data)) {
					tData.data = JSON.parseObject(data);
				}
				return tData;
			}
		}, "select * from t_data where _id=?", new String[] { id });
	}

	/**
	 * Matches guid across every type. Use the overload below when the same guid can occur under
	 * more than one type.
	 */
	public TData getDataByGuid(String guid) {
		return SQLiteTemplate.getInstance(manager).queryForObject(new SQLiteTemplate.RowMapper<TData>() {
			@Override
			public TData mapRow(Cursor cursor, int index) {
				TData tData = new TData();
				tData._id = cursor.getLong(cursor.getColumnIndex("_id"));
				tData.type = cursor.getInt(cursor.getColumnIndex("type"));
				tData.guid = cursor.getString(cursor.getColumnIndex("guid"));
				String attr = cursor.getString(cursor.getColumnIndex("attr"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				tData.extra = cursor.getString(cursor.getColumnIndex("extra"));
				tData.extra1 = cursor.getLong(cursor.getColumnIndex("extra1"));
				tData.extra2 = cursor.getLong(cursor.getColumnIndex("extra2"));
				tData.extra3 = cursor.getLong(cursor.getColumnIndex("extra3"));
				tData.extra4 = cursor.getLong(cursor.getColumnIndex("extra4"));
				tData.extra5 = cursor.getLong(cursor.getColumnIndex("extra5"));
				tData.extra6 = cursor.getLong(cursor.getColumnIndex("extra6"));
				if (StringUtil.isNotEmpty(attr)) {
					tData.attr = JSON.parseObject(attr);
				}
				if (StringUtil.isNotEmpty(data)) {
					tData.data = JSON.parseObject(data);
				}
				return tData;
			}
		}, "select * from t_data where guid=?", new String[] { guid });
	}

	/**
	 * Narrows the guid lookup to a single type. The type is bound as its decimal string.
	 */
	public TData getDataByGuid(int type, String guid) {
		return SQLiteTemplate.getInstance(manager).queryForObject(new SQLiteTemplate.RowMapper<TData>() {
			@Override
			public TData mapRow(Cursor cursor, int index) {
				TData tData = new TData();
				tData._id = cursor.getLong(cursor.getColumnIndex("_id"));
				tData.type = cursor.getInt(cursor.getColumnIndex("type"));
				tData.guid = cursor.getString(cursor.getColumnIndex("guid"));
				String attr = cursor.getString(cursor.getColumnIndex("attr"));
				String data = cursor.getString(cursor.getColumnIndex("data"));
				tData.extra = cursor.getString(cursor.getColumnIndex("extra"));
				tData.extra1 = cursor.getLong(cursor.getColumnIndex("extra1"));
				tData.extra2 = cursor.getLong(cursor.getColumnIndex("extra2"));
				tData.extra3 = cursor.getLong(cursor.getColumnIndex("extra3"));
				tData.extra4 = cursor.getLong(cursor.getColumnIndex("extra4"));
				tData.extra5 = cursor.getLong(cursor.getColumnIndex("extra5"));
				tData.extra6 = cursor.getLong(cursor.getColumnIndex("extra6"));
				if (StringUtil.isNotEmpty(attr)) {
					tData.attr = JSON.parseObject(attr);
				}
				if (StringUtil.isNotEmpty(data)) {
					tData.data = JSON.parseObject(data);
				}
				return tData;
			}
		}, "select * from t_data where type=? and guid=?", new String[] { type + "", guid });
	}

	/**
	 * Counts the rows that the select _id query returns for the type. getDataCount below runs the
	 * same query.
	 */
	public int getDataCountByType(int type) {
		return SQLiteTemplate.getInstance(manager).getCount("select _id from t_data where type=?", new String[] { type + "" });
	}

	public int getDataCountByGuid(String guid) {
		return SQLiteTemplate.getInstance(manager).getCount("select _id from t_data where guid=?", new String[] { guid });
	}

	public int getDataCountByTypeGuid(int type, String guid) {
		return SQLiteTemplate.getInstance(manager).getCount("select _id from t_data where type=? and guid=?", new String[] { type + "", guid });
	}

	public int getDataCountByTypeGuid(int type, String guid, long extra4) {
		// The concatenation yields "guid=?  and extra4=?", so the three bound values follow that
		// placeholder order.
		return SQLiteTemplate.getInstance(manager).getCount("select _id from t_data where type=? and guid=? " + " and extra4=?", new String[] { type + "", guid, extra4 +"" });
	}


 	/**
 	 * Partial update: a null attr, data or extra, or an extra1..extra6 equal to -1, leaves that
 	 * column unchanged in the matched rows. For example, passing only extra4 = 7 updates extra4
 	 * alone. Returns the count from SQLiteTemplate.update.
 	 */
 	public int updateDataByTypeGuid(int type, String guid, Map<String, Object> attr, Object data, String extra, long extra1, long extra2, long extra3, long extra4, long extra5, long extra6) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues cValue = new ContentValues();
		if (attr != null) {
			cValue.put("attr", JSON.toJSONString(attr));
		}
		if (data != null) {
			cValue.put("data", JSON.toJSONString(data));
		}
		if (extra != null) {
			cValue.put("extra", extra);
		}
		if (extra1 != -1) {
			cValue.put("extra1", extra1);
		}
		if (extra2 != -1) {
			cValue.put("extra2", extra2);
		}
		if (extra3 != -1) {
			cValue.put("extra3", extra3);
		}
		if (extra4 != -1) {
			cValue.put("extra4", extra4);
		}
		if (extra5 != -1) {
			cValue.put("extra5", extra5);
		}
		if (extra6 != -1) {
			cValue.put("extra6", extra6);
		}
		return st.update("t_data", cValue, "type=? and guid=?", new String[] { type + "", guid });
	}

	/**
	 * Unlike the long overload, attr, data and extra are always written. A null value stores an
	 * empty string, which clears the column. The extra1..extra6 strings are written only when
	 * non-empty. The update result is not returned.
	 */
	public void updateDataByTypeGuid(int type, String guid, Map<String, Object> attr, Object data, String extra, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
		SQLiteTemplate st = SQLiteTemplate.getInstance(manager);
		ContentValues cValue = new ContentValues();

		cValue.put("attr", attr != null ? JSON.toJSONString(attr) : "");

		cValue.put("data", data != null ? JSON.toJSONString(data) : "");

		cValue.put("extra", extra != null ? extra : "");

		if (StringUtil.isNotEmpty(extra1)) {
			cValue.put("extra1", extra1);
		}
		if (StringUtil.isNotEmpty(extra2)) {
			cValue.put("extra2", extra2);
		}
		if (StringUtil.isNotEmpty(extra3)) {
			cValue.put("extra3", extra3);
		}
		if (StringUtil.isNotEmpty(extra4)) {
			cValue.put("extra4", extra4);
		}
		if (StringUtil.isNotEmpty(extra5)) {
			cValue.put("extra5", extra5);
		}
		if (StringUtil.isNotEmpty(extra6)) {
			cValue.put("extra6", extra6);
		}

		st.update("t_data", cValue, "type=? and guid=?", new String[] { type + "", guid });
	}


	/**
	 * Deletes by _id through SQLiteTemplate.deleteById.
	 */
	public void delById(String id) {
		SQLiteTemplate.getInstance(manager).deleteById("t_data", id);
	}

	/**
	 * Removes every row of t_data, whatever its type.
	 */
	public void delAll() {
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data");
	}

	/**
	 * Removes every row with the given type. The type is concatenated as a number.
	 */
	public void delAll(int type) {
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data where type=" + type);
	}

	public void delByTypeGuid(int type, String guid) {
		// type is concatenated as a number, and guid is passed through escapeSql and wrapped in
		// single quotes.
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data where type=" + type + " and guid='" + escapeSql(guid) + "'");
	}
	
	public void delByTypeGuid(int type, String guid, long extra4) {
		// Same as the two-argument form, but it also requires extra4 to equal the given value.
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data where type=" + type + " and guid='" + escapeSql(guid) + "' and extra4=" + extra4);
	}

	public void delByTypeExtra1(int type, long extra1) {
		// Uses a strict less-than. With extra1 = 1000, a row holding 999 is deleted and one
		// holding 1000 is kept. Rows with a NULL extra1 are never matched, because a comparison
		// with NULL is not true in SQL.
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data where type=" + type + " and extra1 < " + extra1);
	}

	public void delByTypeExtra2(int type, long extra2) {
		// Removes rows of the type whose extra2 equals the given value.
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data where type=" + type + " and extra2 = " + extra2);
	}


	/**
	 * Requires both extra2 and extra4 to match, in addition to the type.
	 */
	public void delByTypeExtra2(int type, long extra2, long extra4) {
		SQLiteTemplate.getInstance(manager).execSQL("delete from t_data where type=" + type + " and extra2 = " + extra2 + " and extra4 = " + extra4);
	}

	/**
	 * An empty guid returns 0 without touching the database, so rows with an empty guid are never
	 * deleted here. Otherwise it returns the count from deleteByCondition.
	 */
	public int delByGuid(String guid) {
		if (StringUtil.isEmpty(guid)) {
			return 0;
		}
		return SQLiteTemplate.getInstance(manager).deleteByCondition("t_data","guid=?",new String[] {guid});
	}

	/**
	 * Same early return on an empty guid. The type is bound as its decimal string together with
	 * guid.
	 */
	public int delByTypeAndGuid(int type, String guid) {
		if (StringUtil.isEmpty(guid)) {
			return 0;
		}
		return SQLiteTemplate.getInstance(manager).deleteByCondition("t_data","type=? and guid=?",new String[] {type+"", guid});
	}

	/**
	 * Runs the same query as getDataCountByType, so both return the same count.
	 */
	public int getDataCount(int type) {
		return SQLiteTemplate.getInstance(manager).getCount("select _id from t_data where type=?",new String[] {type+""});
	}


}
