/*
 * Wraps an SQLite database whose name the caller supplies. execSQLStatement runs a statement that
 * returns no rows and reports success as a boolean. getRow runs a raw query, turns each cursor row
 * into a column-to-value map through getMap and serializes the list through convertToJsonString
 * into a JSON array string. onCreate only logs and onUpgrade does nothing, so every table comes
 * from statements the caller runs. Failures are printed and surface as false or null rather than
 * thrown.
 */
package com.veldatro.plugins.utilities.sqlite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.veldatro.plugins.utilities.RGPluginsLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;

	/**
	 * No cursor factory is passed and the version is fixed at 1.
	 */
	public DatabaseHelper(Context context, String databaseName) {
		super(context, databaseName, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		RGPluginsLog.d("Database Created, " + db);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Builds one JSON object per map at the same index, e.g. [{id=1L, name="a"}] becomes
	 * [{"id":1,"name":"a"}]; returns null if building fails.
	 */
	private String convertToJsonString(List<HashMap<String, Object>> response) {
		try {
			JSONArray arr = new JSONArray();
			Set<String> keys;
			Object obj;
			for (int i = 0, count = response.size(); i < count; i++) {
				JSONObject jsonObj = new JSONObject();
				HashMap<String, Object> tempMap = response.get(i);
				keys = tempMap.keySet();
				for (String key : keys) {
					obj = tempMap.get(key);
					// getMap never stores null values, so obj is non-null here for its maps.
					RGPluginsLog.d("instanceOf: " + obj.getClass() + ", Obj: " + obj);
					try {
						if (obj instanceof String){
							jsonObj.put(key, obj + "");
						} else if (obj instanceof Integer) {
							jsonObj.put(key, obj);
						} else if (obj instanceof Boolean) {
							jsonObj.put(key, obj);
						} else {
							jsonObj.put(key, tempMap.get(key));
						}
					} catch (Exception e) {
						e.printStackTrace();
						jsonObj.put(key, obj);
					}
				}
				arr.put(i, jsonObj);
			}
			return arr.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads every row from the first onward. Each value's Java type follows its SQLite storage
	 * type: integers become Long, floats Double, text String, blobs Base64 strings.
	 */
	@SuppressLint("NewApi")
	private List<HashMap<String, Object>> getMap(Cursor c) {

		RGPluginsLog.d("Cursor count: " + c.getCount());
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map;
		Object o;
		int cursorType;
		int columnCount;
		// An empty result skips the loop and yields an empty list, which serializes as "[]".
		if (c.moveToFirst())
		do {
			map = new HashMap<String, Object>();
			columnCount = c.getColumnCount();
			for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
				cursorType = c.getType(columnIndex);
				o = null;
				switch (cursorType) {
				case Cursor.FIELD_TYPE_INTEGER:
					o = c.getLong(columnIndex);
					break;
				case Cursor.FIELD_TYPE_FLOAT:
					o = c.getDouble(columnIndex);
					break;
				case Cursor.FIELD_TYPE_STRING:
					o = c.getString(columnIndex);
					break;
				case Cursor.FIELD_TYPE_BLOB:
					// NO_WRAP keeps the encoded blob free of line breaks inside the JSON string.
					o = Base64.encodeToString(c.getBlob(columnIndex), Base64.NO_WRAP);
					break;
				case Cursor.FIELD_TYPE_NULL:
					o = null;
					break;
				}
				// NULL columns are left out, so the JSON object lacks that key instead of holding
				// null.
				if (o != null) {
					map.put(c.getColumnName(columnIndex), o);
				}
			}
			list.add(map);
		} while (c.moveToNext());
		return list;
	}

	public boolean execSQLStatement(String sqlStatement, boolean writeable) {
		boolean isSuccess = true;
		try {
			RGPluginsLog.d("SQLStatement: " + sqlStatement);
			SQLiteDatabase db = null;
			if (writeable)
				db = this.getWritableDatabase();
			else
				db = this.getReadableDatabase();
			// Any SQL error lands in the catch and turns the result into false.
			db.execSQL(sqlStatement);
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	public String getRow(String rawQuery) {
		String result = null;
		try {
			RGPluginsLog.d("SQLStatement: " + rawQuery);
			SQLiteDatabase db = null;
			db = this.getReadableDatabase();
			// No selection arguments are bound, so the query string must be complete.
			Cursor c = db.rawQuery(rawQuery, null);
			if (c != null) {
				try {
					// Still null here if serialization failed inside convertToJsonString.
					result = convertToJsonString(getMap(c));
				} finally {
					// Closing in finally releases the cursor even when conversion throws.
					c.close();
				}
			} else {
				RGPluginsLog.d("Cursor is null, No result found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

}
