/*
 * Stores POIs in one SQLite table and serves them to callers as cursors, with insert, update and
 * delete by row id. DatabaseHelper creates the table the first time the database file is opened.
 * Call open() before any query or change, because db stays null until then. close() releases the
 * helper's connection. Insert and update both build their row through values(), so both always
 * write the same seven columns. Every read projects COLUMNS, which keeps the cursor indexes fixed.
 */
package com.lorriren.rob;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The POIs, in the database "positions". Cursors give the columns in this order: 0 id, 1
 * latitude, 2 name, 3 longitude, 4 address, 5 date, 6 radius in metres, 7 expiration in ms (-1 =
 * never).
 */
public class DBAdapter {
	private static final String KEY_ROWID = "_id";
	private static final String KEY_LATITUDE = "latitude";
	private static final String KEY_NAME = "name";
	private static final String KEY_LONGITUDE = "longitude";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_DATE = "date";
	private static final String KEY_RADIUS = "radius";
	private static final String KEY_EXPIRATION = "expiration";

	private static final String DATABASE_NAME = "positions";
	private static final String DATABASE_TABLE = "pois";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The order of this array sets the cursor column indexes listed on the class. Reordering it
	 * shifts every index that callers read.
	 */
	private static final String[] COLUMNS = { KEY_ROWID, KEY_LATITUDE, KEY_NAME, KEY_LONGITUDE,
			KEY_ADDRESS, KEY_DATE, KEY_RADIUS, KEY_EXPIRATION };
	/**
	 * Latitude, name and longitude are NOT NULL, so a row with a null name is rejected.
	 * AUTOINCREMENT keeps SQLite from reusing the id of a deleted row for a new one.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " ("
			+ KEY_ROWID + " integer primary key autoincrement, " + KEY_LATITUDE + " real not null, "
			+ KEY_NAME + " text not null, " + KEY_LONGITUDE + " real not null, " + KEY_ADDRESS
			+ " text, " + KEY_DATE + " text, " + KEY_RADIUS + " integer, " + KEY_EXPIRATION
			+ " integer);";

	private final DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * SQLiteOpenHelper calls onCreate only when the database file does not exist yet. It calls
	 * onUpgrade only when the version passed to super rises above the stored one, which does not
	 * happen while DATABASE_VERSION stays 1.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * The first call creates the file and runs onCreate. Returning this lets a caller write new
	 * DBAdapter(context).open() in one expression.
	 */
	public DBAdapter open() {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/** Also safe on an adapter that was never opened. */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row, for example because name is null.
	 */
	public long insertTitle(float latitude, String name, float longitude, String address,
			String date, long radius, long expiration) {
		return db.insert(DATABASE_TABLE, null,
				values(latitude, name, longitude, address, date, radius, expiration));
	}

	public boolean deleteTitle(long rowId) {
		// The id is bound as a query argument rather than spliced into the SQL. The result is true
		// only when a row matched, so an unknown id gives false.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	public Cursor getAllTitles() {
		// Returns every row in no guaranteed order. The caller must close the cursor.
		return db.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
	}

	public Cursor getTitle(long rowId) {
		// Because _id is the primary key, the cursor holds zero or one row. The caller must move
		// to the first row before reading it.
		return db.query(DATABASE_TABLE, COLUMNS, KEY_ROWID + "=?",
				new String[] { String.valueOf(rowId) }, null, null, null);
	}

	public boolean updateTitle(long rowId, float latitude, String name, float longitude,
			String address, String date, long radius, long expiration) {
		// Overwrites all seven columns of the matched row, not only the changed ones. Returns true
		// only when a row with that id exists.
		return db.update(DATABASE_TABLE,
				values(latitude, name, longitude, address, date, radius, expiration),
				KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/**
	 * Shared by insert and update so both write the same keys. A null address or date is stored as
	 * SQL NULL.
	 */
	private static ContentValues values(float latitude, String name, float longitude,
			String address, String date, long radius, long expiration) {
		ContentValues values = new ContentValues();
		values.put(KEY_LATITUDE, latitude);
		values.put(KEY_NAME, name);
		values.put(KEY_LONGITUDE, longitude);
		values.put(KEY_ADDRESS, address);
		values.put(KEY_DATE, date);
		values.put(KEY_RADIUS, radius);
		values.put(KEY_EXPIRATION, expiration);
		return values;
	}
}
