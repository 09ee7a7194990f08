package com.lanridex.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

/**
 * Singleton that manages an SQLite database that stores information about
 * cached data: each cached URL is associated to its expiration date, for example:<br>
 * http://www.example.example/image1.png -> 123435555465<br>
 * http://www.example.example/image2.png -> 135222555467 <br>
 * This is used to get a list of expired data/files and remove it for example.<br>
 * This class is for example used by {@link CacheManager}.
 *
 */
public class CacheDatabase {

	protected static final String LOGTAG = "CacheDatabase";
	private static final String CACHE_DATABASE_FILE = "httpCache.db";
	private static final int CACHE_DATABASE_VERSION = 1;
	private static final String CACHE_URL_COL = "url";
	private static final String CACHE_EXPIRES_COL = "expires";
	private static final int DATABASE_VERSION = 1;

	private static SQLiteDatabase mCacheDatabase = null;
	private static DatabaseUtils.InsertHelper mCacheInserter;
	private static int mCacheUrlColIndex;
	private static int mCacheExpiresColIndex;

	private static CacheDatabase mInstance = null;

	/**
	 * The first call opens the database, and later calls ignore their context. The double null
	 * check makes concurrent first calls open it only once.
	 */
	public static CacheDatabase getInstance(Context context) {
		if (mInstance == null) {
			synchronized (CacheDatabase.class) {
				if (mInstance == null) {
					mInstance = new CacheDatabase();
					// open or create the cache database
					mCacheDatabase = context.openOrCreateDatabase(CACHE_DATABASE_FILE, Context.MODE_PRIVATE, null);
					// check database version
					if ((mCacheDatabase != null) && (mCacheDatabase.getVersion() != CACHE_DATABASE_VERSION)) {
						// A new database file reports version 0, so this branch also creates the
						// table on first run. The drop, version set and create commit together or
						// not at all.
						mCacheDatabase.beginTransaction();
						try {
							upgradeCacheDatabase();
							bootstrapCacheDatabase();
							mCacheDatabase.setTransactionSuccessful();
						} finally {
							mCacheDatabase.endTransaction();
						}
						// clear cache files since database has been reset
						CacheManager.removeAllCacheFiles();
					}
					// create insert helpers
					if (mCacheDatabase != null) {
						// Column indices are looked up once here and reused by addCache. They stay
						// unset if the database could not be opened.
						mCacheInserter = new DatabaseUtils.InsertHelper(mCacheDatabase, "cache");
						mCacheUrlColIndex = mCacheInserter.getColumnIndex(CACHE_URL_COL);
						mCacheExpiresColIndex = mCacheInserter.getColumnIndex(CACHE_EXPIRES_COL);
					}
				}
			}
		}
		return mInstance;
	}

	/**
	 * Checks the database version and upgrades it to the latest version if
	 * needed. Upgrading means that all the old data will be deleted.
	 */
	private static void upgradeCacheDatabase() {
		int oldVersion = mCacheDatabase.getVersion();
		// Version 0 means the file was just created, so there is no old data to report.
		if (oldVersion != 0) {
			Log.i(LOGTAG, "Upgrading cache database from version " + oldVersion + " to " + CACHE_DATABASE_VERSION + ", which will destroy all old data");
		}

		mCacheDatabase.execSQL("DROP TABLE IF EXISTS cache");
		mCacheDatabase.setVersion(CACHE_DATABASE_VERSION);
	}

	/**
	 * Creates the initial tables in the cache database. Must be called in a
	 * transaction.
	 */
	private static void bootstrapCacheDatabase() {
		if (mCacheDatabase != null) {
			// url is the primary key, so each URL has at most one expiry row.
			mCacheDatabase.execSQL(
					"CREATE TABLE cache ("
							+ CACHE_URL_COL + " TEXT "
							+ " PRIMARY KEY, " 
							+ CACHE_EXPIRES_COL + " INTEGER" +
							");");
		}
	}

	public void clearCache() {
		if (mCacheDatabase != null) {
			mCacheDatabase.execSQL("delete from cache");
		}
	}
	
	/**
	 * Only rows with expires strictly before now are returned, and the list is empty when none
	 * match. The bound value is compared numerically because the column has INTEGER affinity.
	 */
	public ArrayList<String> getExpiredUrls() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = mCacheDatabase.rawQuery("SELECT " + CACHE_URL_COL + " FROM cache WHERE " + CACHE_EXPIRES_COL + " < ?", new String[] {System.currentTimeMillis()+""});
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}
	
	public static void removeExpiredUrls() {
		mCacheDatabase.execSQL("delete from cache where expires<" + System.currentTimeMillis()); 
	}
	
	/**
	 * A null URL counts as not expired. An unknown URL counts as expired. An expired row is
	 * deleted as a side effect.
	 */
	public boolean isExpired(String url) { 
		boolean returnValue;
		if (url == null) {
			returnValue = false;
		} else {
			Cursor c = mCacheDatabase.rawQuery("SELECT " + CACHE_EXPIRES_COL + " FROM cache WHERE " + CACHE_URL_COL + " = ?", new String[] { url });
			boolean isInDb = c.moveToFirst(); 
			if (isInDb) {
				long expires = c.getLong(0);
				if (expires < System.currentTimeMillis()) {
					removeCache(url);
					returnValue = true;
				} else {
					returnValue = false;
				}
			} else {
				returnValue = true;
			}
			c.close();
		}
		return returnValue;
	}

	public void removeCache(String url) {
		if ((url != null) && (mCacheDatabase != null)) {
			Log.d(getClass().getSimpleName(), "removeCache(" + url + ")");
			mCacheDatabase.execSQL("DELETE FROM cache WHERE " + CACHE_URL_COL + " = ?", new String[] { url });
		}
	}

	/**
	 * expires is an absolute time in epoch milliseconds. The old row is deleted first so the
	 * primary key never rejects a re-add.
	 */
	public void addCache(String url, long expires) {
		if ((url != null) && (mCacheDatabase != null)) {
			Log.d(getClass().getSimpleName(), "addCache(" + url + "," + new Date(expires) + ")");
			removeCache(url);

			mCacheInserter.prepareForInsert();
			mCacheInserter.bind(mCacheUrlColIndex, url);
			mCacheInserter.bind(mCacheExpiresColIndex, expires);
			mCacheInserter.execute();
		}
	}

}
