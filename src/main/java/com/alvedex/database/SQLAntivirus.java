/*
 * Stores scan dates in a single SQLite table whose rows pair an autoincrement id with a text date.
 * onCreate builds the table on first open. onUpgrade drops and rebuilds it, so every stored row is
 * lost when DATABASE_VERSION rises. The other methods open the database on each call and insert,
 * update, delete, list or count rows, with DBAntivirus objects carrying the id and date in and
 * out.
 */
package com.alvedex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLAntivirus extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "antivirusDG";
	private static final String TABLE_SCANS = "antivirusLastscan";
	private static final String KEY_ID = "id";
	private static final String KEY_DATE = "date";

	public SQLAntivirus(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_SCANS_TABLE = "CREATE TABLE "
				+ TABLE_SCANS
				+ "("
				+ KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ KEY_DATE + " TEXT" + ")";
		db.execSQL(CREATE_SCANS_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SCANS);
		// Create tables again
		onCreate(db);
	}

	public List<String> getAllno() {// get all ids
		List<String> idList = new ArrayList<String>();
		String selectQuery = "SELECT " + KEY_ID + " FROM " + TABLE_SCANS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				// Column 0 is the id read as text, so each entry is the id's decimal string form.
				idList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return idList;
	}

	public void addItem(DBAntivirus item) {// add new scan date
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, item.getDate());
		db.insert(TABLE_SCANS, null, values);
		db.close();
	}

	public int updateDate(DBAntivirus item, String updatedDate) {// update
																		// Data
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_DATE, updatedDate);
		// Rows are matched by their current date, not by id, so every row holding the item's date
		// gets updatedDate; the return value is the number of rows changed, 0 if none matched.
		return db.update(TABLE_SCANS, values, KEY_DATE + " = ?",
				new String[] { String.valueOf(item.getDate()) });
	}

	public void deleteitem(int id) {// delete data according to id
		SQLiteDatabase db = this.getWritableDatabase();
		// id is an int, so the clause becomes for example id=5; since id is the primary key, at
		// most that one row is deleted.
		db.delete(TABLE_SCANS, KEY_ID + "=" + id, null);
		db.close();
	}

	public List<DBAntivirus> getAllitems() {// get all data
		List<DBAntivirus> allitemdata = new ArrayList<DBAntivirus>();
		String selectQuery = "SELECT * FROM " + TABLE_SCANS;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		if (cursor.moveToFirst()) {

			do {
				DBAntivirus item = new DBAntivirus();
				// SELECT * returns columns in table order, so index 0 is the id and index 1 is the
				// date; the id text is parsed back to an int.
				item.setId(Integer.parseInt(cursor.getString(0)));
				item.setDate(cursor.getString(1));
				allitemdata.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return allitemdata;
	}

	public List<DBAntivirus> getselectedDate(String date) {// get selected
															// date data
		List<DBAntivirus> allitemdata = new ArrayList<DBAntivirus>();
		String selectQuery = "SELECT * FROM " + TABLE_SCANS
				+ " WHERE " + KEY_DATE + " = ?";
		SQLiteDatabase db = this.getWritableDatabase();
		// The date is bound as a parameter and compared with =, so it must match the stored text
		// exactly.
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(date) });

		if (cursor.moveToFirst()) {
			do {
				DBAntivirus item = new DBAntivirus();
				item.setId(Integer.parseInt(cursor.getString(0)));
				item.setDate(cursor.getString(1));
				allitemdata.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return allitemdata;
	}

	public int number() {// number of counts data
		String countQuery = "SELECT * FROM " + TABLE_SCANS;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count is the number of rows in the cursor; an empty table gives 0.
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}

}
