/*
 * Wraps one writable SQLite database holding four tables: a user profile, the user's logged
 * actions, a global list of actions and tips. The constructor opens the database through the
 * nested OpenHelper, which creates any missing tables. Insert and update methods all fill the one
 * shared ContentValues before writing. The select methods return either a raw Cursor or a list of
 * ActionModel or ProfileActionModel objects built row by row. Call close() once the helper is no
 * longer needed.
 */
package com.elrivel.anniverz.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper {

	/**
	 * Shared by the insert and update methods that use ContentValues. Each of them clears it
	 * first, so columns set by an earlier call are not carried into the next row.
	 */
	ContentValues mValue = new ContentValues();
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * database file.
	 */
	private static final int DATABASE_VERSION = 16;
	private static final String DATABASE_NAME = "anniverz.db";

	//Table for user profile
	private static final String TABLE_NAME_PROFILE = "profile";
	
	//Table for user actions
	private static final String TABLE_NAME_PROFILE_ACTION = "profile_action";
	
	//Table for global actions
	private static final String TABLE_NAME_ACTION = "action";
	
	//Table for tips
	private static final String TABLE_NAME_TIPS = "tips";

	//Columns for query
	public static final String ROW_ID = "id";
	public static final String ROW_TITLE = "title";
	public static final String ROW_BUZZ = "buzz";
	public static final String ROW_POINT = "point";
	
	private Context context;
	private SQLiteDatabase db;

	/**
	 * Opens or creates the database at once, so building this object does disk I/O.
	 */
	public DatabaseHelper(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		this.db = openHelper.getWritableDatabase();
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			// The null argument selects the default cursor factory.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dates are declared DATE but are written as whatever strings the callers pass in.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PROFILE
					+ " (id INTEGER PRIMARY KEY, token TEXT, emailaddress TEXT, name TEXT, "
					+ "partnername TEXT, eventdate DATE, picture TEXT, point INTEGER, "
					+ "reduceactiondate DATE, reduceregulardate DATE)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PROFILE_ACTION
					+ " (id INTEGER PRIMARY KEY, eventdate DATE, " +
					"remark TEXT, status TEXT, action_id INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ACTION
					+ " (id INTEGER PRIMARY KEY, title TEXT, " +
					"buzz TEXT, point INTEGER)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_TIPS
					+ " (message TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Reruns onCreate, whose CREATE TABLE IF NOT EXISTS statements add only tables that
			// are missing. Tables that already exist keep their old columns and data.
			onCreate(db);
		}
	}

	public void insertProfile(String token, 
			String emailaddress, String name, String partnername,
			String eventdate, String picture, int point, 
			String reduceactiondate, String reduceregulardate) {
		mValue.clear();
		mValue.put("token", token);
		mValue.put("emailaddress", emailaddress);
		mValue.put("name", name);
		mValue.put("partnername", partnername);
		mValue.put("eventdate", eventdate);
		mValue.put("picture", picture);
		mValue.put("point", point);
		mValue.put("reduceactiondate", reduceactiondate);
		mValue.put("reduceregulardate", reduceregulardate);
		db.insert(TABLE_NAME_PROFILE, null, mValue);
	}

	/**
	 * Sets id explicitly, so inserting an id that already exists fails on the primary key and
	 * db.insert returns -1 instead of throwing.
	 */
	public void insertAction(Integer id, String title, String buzz, int point) {
		mValue.clear();
		mValue.put("id", id);
		mValue.put("title", title);
		mValue.put("buzz", buzz);
		mValue.put("point", point);
		db.insert(TABLE_NAME_ACTION, null, mValue);
	}
	
	public void insertTips(String message) {
		mValue.clear();
		mValue.put("message", message);
		db.insert(TABLE_NAME_TIPS, null, mValue);
	}
	
	/**
	 * action_id is passed as a string, and SQLite stores it according to the column's INTEGER
	 * affinity.
	 */
	public void insertProfileAction(String eventdate, String remark,
			String status, String action_id) {
		mValue.clear();
		mValue.put("eventdate", eventdate);
		mValue.put("remark", remark);
		mValue.put("status", status);
		mValue.put("action_id", action_id);
		db.insert(TABLE_NAME_PROFILE_ACTION, null, mValue);
	}

	public void updateProfile(String emailaddress, String name, 
			String partnername, String eventdate, String picture, int id) {
		mValue.clear();
		mValue.put("emailaddress", emailaddress);
		mValue.put("name", name);
		mValue.put("partnername", partnername);
		mValue.put("eventdate", eventdate);
		mValue.put("picture", picture);
		// Only the row whose id matches is changed. Token, point and the two reduce dates are left
		// as they are.
		db.update(TABLE_NAME_PROFILE, mValue, "id=?", new String[]{ Long.toString(id) });
	}
	
	/**
	 * Builds one UPDATE statement with no WHERE clause, so it applies to every profile row.
	 * currentPoint is written straight into the SQL text, so 12.5f gives "SET point = 12.5". Each
	 * date is added as a bound argument only when it is non-empty. With both dates empty, args
	 * stays empty and only point changes.
	 */
	public void updatePoint(float currentPoint, String reduceactiondate, 
			String reduceregulardate) {
		ArrayList<Object> args = new ArrayList<Object>();
		String QUERY = "UPDATE " + TABLE_NAME_PROFILE + " SET point = " + currentPoint;
		if (reduceactiondate.length() > 0) {
			QUERY += ", reduceactiondate = ?";
			args.add(reduceactiondate);
		}
		if (reduceregulardate.length() > 0) {
			QUERY += ", reduceregulardate = ?";
			args.add(reduceregulardate);
		}
		db.execSQL(QUERY, args.toArray());
	}
	
	public void updateProfileActionStatus(int id, String status) {
		// The id is written into the SQL text and status is bound as the single argument.
		String QUERY = "UPDATE " + TABLE_NAME_PROFILE_ACTION + " SET status = ? "
				+ "WHERE id=" + id;

		db.execSQL(QUERY, new Object[] { status });
	}

	public void deleteAllProfile() {
		db.delete(TABLE_NAME_PROFILE, null, null);
	}
	
	public void deleteAllProfileAction() {
		db.delete(TABLE_NAME_PROFILE_ACTION, null, null);
	}
	
	public void deleteAllAction() {
		db.delete(TABLE_NAME_ACTION, null, null);
	}
	
	public void deleteAllTips() {
		db.delete(TABLE_NAME_TIPS, null, null);
	}

	/**
	 * The caller owns the returned cursor and must close it. The same holds for the two cursor
	 * selects below.
	 */
	public Cursor selectProfile() {
		Cursor mCursor = db.query(TABLE_NAME_PROFILE,
				new String[] { "token", "emailaddress", "name",
			"partnername", "eventdate", "picture", "point", "reduceactiondate", "reduceregulardate" }, null,
					null, null, null, null);

		return mCursor;
	}
	
	/**
	 * Newest rows come first, ordered by id descending.
	 */
	public Cursor selectProfileAction() {
		Cursor mCursor = db.query(TABLE_NAME_PROFILE_ACTION,
				new String[] { "eventdate", "remark", "status" }, null,
					null, null, null, "id desc");

		return mCursor;
	}
	
	public Cursor selectTips() {
		Cursor mCursor = db.query(TABLE_NAME_TIPS,
				new String[] { "message" }, null,
				null, null, null, null);
			
		return mCursor;
	}
	
	/**
	 * Returns the actions sorted by title, led by two placeholder entries. The first has an empty
	 * id, the second has id "0". For example, three stored actions give a list of five. With an
	 * empty table, the placeholders are never added and the list is empty.
	 */
	public ArrayList<ActionModel> selectActionList() {
		ArrayList<ActionModel> arrDataDb = new ArrayList<ActionModel>();

		Cursor cursor = db.query(TABLE_NAME_ACTION,
				new String[] { ROW_ID, ROW_TITLE, ROW_BUZZ, ROW_POINT }, 
				null, null, null, null, ROW_TITLE + " asc");

		if (cursor.moveToFirst()) {
			do {
				// True only on the first row, so the placeholders appear once, ahead of all real
				// rows.
				if (arrDataDb.size() == 0) {
					arrDataDb.add(new ActionModel("", "Choose action...", "", ""));
					arrDataDb.add(new ActionModel("0", "Write an action...", "", ""));
				}
				
				arrDataDb.add(new ActionModel(cursor.getString(cursor
						.getColumnIndex(ROW_ID)), cursor.getString(cursor
						.getColumnIndex(ROW_TITLE)), cursor.getString(cursor
						.getColumnIndex(ROW_BUZZ)), cursor.getString(cursor
						.getColumnIndex(ROW_POINT))));
			} while (cursor.moveToNext());			
		}

		// Closes the cursor before returning, since the list holds copies of the column values.
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		
		return arrDataDb;
	}
	
	public ArrayList<ProfileActionModel> selectProfileActionList() {
		ArrayList<ProfileActionModel> arrDataDb = new ArrayList<ProfileActionModel>();

		// Sorts on the eventdate text in descending order. With dates stored as yyyy-MM-dd, as
		// ProfileActionModel expects, this puts the latest dates first.
		Cursor cursor = db.query(TABLE_NAME_PROFILE_ACTION,
				new String[] { "id", "eventdate", "remark", "status", "action_id" },
					null, null, null, null, "eventdate desc");

		if (cursor.moveToFirst()) {
			do {
				arrDataDb.add(new ProfileActionModel(cursor.getString(cursor
						.getColumnIndex("id")), 
						cursor.getString(cursor
						.getColumnIndex("eventdate")),
						cursor.getString(cursor
						.getColumnIndex("remark")), 
						cursor.getString(cursor
						.getColumnIndex("status")),
						cursor.getString(cursor
						.getColumnIndex("action_id"))));
			} while (cursor.moveToNext());
		}

		if(cursor != null && !cursor.isClosed())
			cursor.close();
		
		return arrDataDb;
	}		
	
	public void runQuery(String query) {
		db.execSQL(query);
	}
	
	public boolean dbIsOpen() {
		return db.isOpen();
	}

	/**
	 * The isOpen check makes a second close() call do nothing.
	 */
	public void close() {
		if(db.isOpen())
			db.close();
	}
}
