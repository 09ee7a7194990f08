/*
 * Exercises CacheManager through the app's own start-up path under Robolectric. Each test clears
 * the cache's statics and launches HelpActivity, which initializes the cache. It then checks three
 * things: what getCacheFile returns, the serialized file kept per URL, and the expiry rows in
 * httpCache.db. Files are written and deleted off the calling thread, so those checks poll with
 * waitFor. Lookups and rows are checked right away.
 */
package com.lanridex.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanridex.imageloader.ImageLoader;
import com.lanridex.ui.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	private static final String URL = "http://www.example.com/carte.gif";
	private static final String OLD_URL = "http://www.example.com/ancienne.gif";

	/**
	 * The HelpActivity built in setUp, used as the Context for every cache call.
	 */
	private Context mContext;

	@Before
	public void setUp() throws ReflectiveOperationException {
		// Each test is a new start of the app, whose cache opens its database in this test's
		// files, as a new process would; the statics of an earlier test in this JVM are dropped.
		resetStatic(CacheDatabase.class, "mInstance");
		resetStatic(CacheManager.class, "mBaseDir");
		// The cache is set up as the app does it: a screen initializes the ImageLoader.
		mContext = Robolectric.buildActivity(HelpActivity.class).setup().get();
	}

	/**
	 * Static fields are read and written with a null instance, so field.set(null, null) clears the
	 * value for the whole JVM.
	 */
	private static void resetStatic(Class<?> type, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Rebuilds the name the cache is expected to use: the URL's hashCode plus ".serial" in
	 * CacheManager's cache directory. The delete and exists checks depend on this matching.
	 */
	private File file(String url) {
		return new File(CacheManager.getCacheDir(mContext), url.hashCode() + ".serial");
	}

	/** The expiry stored for the URL in httpCache.db, or null without a row. */
	private Long expires(String url) {
		// Opens the cache's database file by name, in private mode 0, so the test sees the same
		// rows that CacheManager writes.
		SQLiteDatabase database = mContext.openOrCreateDatabase("httpCache.db", 0, null);
		Cursor cursor = database.rawQuery("SELECT expires FROM cache WHERE url = ?", new String[] { url });
		try {
			// With no row for the URL the cursor has no first row and the method returns null,
			// which the tests read as "not stored".
			return cursor.moveToFirst() ? cursor.getLong(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** The files are written and removed on background threads. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop stops at most after 500 tries of 10 ms each, about five seconds.
		for (int tries = 0; tries < 500 && !condition.getAsBoolean(); tries++) {
			Thread.sleep(10);
		}
		// Asserting again makes a timeout fail the test instead of falling through.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void keepsAnObjectInMemoryAndInAFileForAnHour() throws InterruptedException {
		// Taken before the save, so the stored expiry must fall between now plus one hour (3600000
		// ms) and the time after the save plus one hour.
		long now = System.currentTimeMillis();
		CacheManager.saveCacheFile(mContext, "carte", URL);
		assertEquals("carte", CacheManager.getCacheFile(mContext, URL));
		long expires = expires(URL);
		assertTrue(expires >= now + 3600000 && expires <= System.currentTimeMillis() + 3600000);
		// The file must exist before the re-initialization below, because that is the only place
		// the object can then come back from.
		waitFor(() -> CacheManager.readFromFile(mContext, URL) != null);

		// Set up again, the memory is empty: the object comes back from its file.
		ImageLoader.initialize(mContext);
		assertEquals("carte", CacheManager.getCacheFile(mContext, URL));
		// A URL never saved gives null rather than an error.
		assertNull(CacheManager.getCacheFile(mContext, "http://www.example.com/inconnue.gif"));

		// A lifetime of -1000 ms has already run out: the entry is neither returned nor given a
		// row.
		CacheManager.saveCacheFile(mContext, "ancienne", OLD_URL, -1000);
		assertNull(CacheManager.getCacheFile(mContext, OLD_URL));
		assertNull(expires(OLD_URL));
	}

	@Test
	public void expiredAndRemovedEntriesLeaveTheCache() throws InterruptedException {
		CacheManager.saveCacheFile(mContext, "carte", URL);
		CacheManager.saveCacheFile(mContext, "ancienne", OLD_URL, -1000);
		// One worker writes the files in order: the second one read back means both are written.
		waitFor(() -> CacheManager.readFromFile(mContext, OLD_URL) != null);
		// Both files are written by now. Only OLD_URL is past its expiry, so only its file and row
		// should go.
		CacheManager.checkAndRemoveExpiredUrls();
		waitFor(() -> !file(OLD_URL).exists() && expires(OLD_URL) == null);
		assertTrue(file(URL).exists());

		// A row whose file is gone is dropped on the next lookup.
		ImageLoader.initialize(mContext);
		// Deleting the file behind the cache's back right after a fresh initialize leaves a row
		// with no file and nothing in memory.
		assertTrue(file(URL).delete());
		assertNull(CacheManager.getCacheFile(mContext, URL));
		assertNull(expires(URL));

		CacheManager.saveCacheFile(mContext, "carte", URL);
		waitFor(() -> CacheManager.readFromFile(mContext, URL) != null);
		// Removes every entry, so both the cache directory and the table must end up empty.
		CacheManager.removeAllCacheFiles();
		waitFor(() -> file(URL).getParentFile().list().length == 0 && expires(URL) == null);
		assertFalse(file(URL).exists());
	}
}
