package com.ixvario.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvario.TGApplication;

/**
 * Holder of the app's local database (chat-module data); the chat model closes it on logout.
 */
public class TGDBManager {

	private static final String DB_NAME = "ixvario.db";
	private static final int DB_VERSION = 1;

	private static TGDBManager instance;

	private final DbOpenHelper dbHelper;

	private TGDBManager(Context context) {
		// The application context is kept so the singleton never holds an Activity.
		dbHelper = new DbOpenHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	/**
	 * Synchronized, so threads share one instance. It is built from TGApplication, so callers need
	 * no context.
	 */
	public static synchronized TGDBManager getInstance() {
		if (instance == null) {
			instance = new TGDBManager(TGApplication.getInstance());
		}
		return instance;
	}

	/** Closes the database; it is opened again on the next use. */
	public synchronized void closeDB() {
		dbHelper.close();
	}

	/**
	 * This helper creates no tables. Raising DB_VERSION runs onUpgrade, which changes nothing
	 * here.
	 */
	private static class DbOpenHelper extends SQLiteOpenHelper {

		DbOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
