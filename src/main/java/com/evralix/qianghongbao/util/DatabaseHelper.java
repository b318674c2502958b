package com.evralix.qianghongbao.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The grabbed red packets ("records": who, money in yuan, timestamp and tsOpen in epoch ms,
 * statusQiang and statusOpen as 0/1). The rows are written by the auto-grab service.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// Schema version 1 with an empty onUpgrade.
		super(context, "lucky_money.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, who TEXT, money REAL,"
				+ " timestamp INTEGER, statusQiang INTEGER, statusOpen INTEGER, tsOpen INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * where and orderBy are SQL fragments from the caller (either may be null).
	 */
	public ArrayList<Record> getAllRecordsAsArray(String where, String orderBy) {
		ArrayList<Record> records = new ArrayList<Record>();
		// selectionArgs is null, so the where fragment can have no ? placeholders. Only four
		// columns are loaded into Record.
		Cursor c = getReadableDatabase().query("records",
				new String[] {"who", "money", "timestamp", "statusQiang"}, where, null, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				Record r = new Record();
				r.who = c.getString(0);
				// money is stored as REAL but read as float.
				r.money = c.getFloat(1);
				r.timestamp = c.getLong(2);
				// Any value other than 1 is false, including NULL, which getInt reads as 0.
				r.statusQiang = c.getInt(3) == 1;
				records.add(r);
			}
		} finally {
			c.close();
		}
		return records;
	}
}
