package com.lanridex.cache;

import android.content.Context;
import android.util.Log;

import com.lanridex.ItraficApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Class that manages storage and retrieval of cached objects, kept in memory
 * and as serialized files.
 * 
 */
public class CacheManager {

	private static final String LOGTAG = "CacheManager";
	/**
	 * Soft references let the collector reclaim cached objects under memory pressure. A cleared
	 * entry keeps its key but yields null.
	 */
	private static Map<String, SoftReference<Object>> mVolatileCache;
	/**
	 * mDataBase is an url&expiration_date association.
	 */
	private static CacheDatabase mDataBase;

	/**
	 * mBaseDir, all cache files will be in it.
	 */
	private static File mBaseDir;

	/**
	 * A single worker writes cache files one at a time, in submission order.
	 */
	private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, one hour.
	 */
	private static final long DEFAULT_TIME_TO_LIVE = 60 /* second */* 60 /* minute */* 1000 /* milliseconds */;
	/**
	 * Set when removeAllCacheFiles runs before init, because there is no directory yet to clear.
	 */
	private static boolean mClearCacheOnInit = false;

	private CacheManager() {
	}

	/**
	 * The database is opened before mBaseDir is set. A reset during getInstance therefore finds
	 * mBaseDir null and only sets mClearCacheOnInit.
	 */
	public static void init(Context context) {
		// The expiry thread removes entries while callers put and read them.
		mVolatileCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Object>>(10));
		// create the CacheDatabase instance
		mDataBase = CacheDatabase.getInstance(context);
		mBaseDir = new File(getCacheDir(context));
		if (createCacheDirectory() && mClearCacheOnInit) {
			removeAllCacheFiles();
			mClearCacheOnInit = false;
		}
	}

	public static String getCacheDir(Context context) {
		// This must name the same directory as mBaseDir, because reads and writes build paths here
		// while getFile uses mBaseDir.
		String cacheDir = context.getApplicationContext().getCacheDir() + "/storedFiles"; 
		File file = new File(cacheDir);
		file.mkdirs();
		return cacheDir;
	}

	/**
	 * Checks and deletes expired data in the cache. Cache is organized
	 * following a {@link CacheDatabase} containing data like
	 * http://www.example.example/file1.serial -> 123435555465 where
	 * http://www.example.example/file1.serial is the URL of the cached object and data is
	 * its expiring date.
	 */
	public static void checkAndRemoveExpiredUrls() {
		Log.d(LOGTAG, "checkAndRemoveExpiredUrls()");
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					// remove first from RAM, then from file system
					ArrayList<String> expiredUrls = mDataBase.getExpiredUrls();
					// Memory and files are cleared before the rows. If a SecurityException
					// interrupts, the rows remain and are retried next time.
					for (String url : expiredUrls) {
						Log.d(LOGTAG, "deleting" + url);
						mVolatileCache.remove(url);
						getFile(url).delete();
					}
					CacheDatabase.removeExpiredUrls();
				} catch (SecurityException e) {
					// this could occur if the cache directory is read-only
				}
			}
		};
		new Thread(runnable).start();
	}

	/**
	 * Checks if the URL is expired in the {@link CacheDatabase} then check if our object is in
	 * local serialized file, then retrieve the data from the file and return
	 * the corresponding {@link Object}.
	 * 
	 * @param context
	 * @param url
	 *            url of the cached object
	 * @return object obtained from the cache
	 */
	public static Object getCacheFile(Context context, String url) {
		Object object;
		if (url == null) {
			object = null;
		} else {
			// isExpired also reports expired for URLs with no row, so unknown URLs return null.
			if (!mDataBase.isExpired(url)) {
				// check if an object from this file is in the volatile memory
				object = getObjectFromVolatileCache(url);
				if (object == null) {
					File file = getFile(url);
					if (file.exists()) {
						Log.d(LOGTAG, url + " is from permanent cache, put it in RAM for next access");
						object = readFromFile(context, url);
						mVolatileCache.put(url, new SoftReference<Object>(object));
					} else {
						Log.d(LOGTAG, url + " : the file does not exist anymore, remove the URL from cache DB");
						// Dropping the row makes later lookups treat this URL as expired instead
						// of probing the file again.
						mDataBase.removeCache(url);
						object = null;
					}
				} else {
					Log.d(LOGTAG, url + " is from volatile cache");
				}
			} else {
				Log.d(LOGTAG, url + " is expired");
				object = null;
			}
		}
		return object;
	}

	public static Object readFromFile(Context context, String url) {
		Object object;
		if (url == null) {
			object = null;
		} else {
			try {
				try {
					// read back from file
					String fileName = url.hashCode() + ".serial";
					FileInputStream fis = new FileInputStream(getCacheDir(context) + "/" + fileName);
					try {
						ObjectInputStream ois = new ObjectInputStream(fis);
						try {
							// A stored class that no longer exists ends in the ClassNotFoundException
							// handler and yields null.
							object = ois.readObject();
						} finally {
							ois.close();
						}
					} finally {
						fis.close();
					}
				} catch (IOException e) {
					// cache file could not be read
					object = null;
				}
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
				object = null;
			}
		}
		return object;
	}

	private static File getFile(String path) {
		// file name is derived from the URL's hash code
		String name = path.hashCode() + ".serial";
		return new File(mBaseDir, name);
	}

	private static Object getObjectFromVolatileCache(String url) {
		SoftReference<Object> reference = mVolatileCache.get(url);
		if (reference == null) {
			return null;
		} else {
			return reference.get();
		}
	}

	/**
	 * Creates the cache path.
	 * 
	 * @return True if the directory did not exist and has been created
	 */
	private static boolean createCacheDirectory() {
		// Check to see if we have a cache directory
		if (!mBaseDir.exists()) {
			if (!mBaseDir.mkdirs()) {
				Log.w(LOGTAG, "Unable to create webviewCache directory");
				return false;
			}
			// A newly created directory holds no files, so any existing rows would point at
			// nothing.
			mDataBase.clearCache();
			return true;
		}
		return false;
	}

	/**
	 * Removes all the cache files.
	 */
	public static synchronized boolean removeAllCacheFiles() {
		if (mBaseDir == null) {
			// init() hasn't been called yet, remove on init
			mClearCacheOnInit = true;
		} else {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					try {
						String[] files = mBaseDir.list();
						if (files != null) {
							for (String fileName : files) {
								new File(mBaseDir, fileName).delete();
							}
						}
					} catch (SecurityException e) {
						// best effort, if we can't delete them - we can't
						// delete them
					}
					mDataBase.clearCache();
				}
			};
			new Thread(runnable).start();
		}
		return true;
	}

	/**
	 * Saves the cache file with a default delay of 60min.
	 * 
	 * @param context
	 * @param object
	 *            object to store (file)
	 * @param url
	 * 				url of the object. Will be its filename.
	 */
	public static void saveCacheFile(Context context, Object object, String url) {
		saveCacheFile(context, object, url, DEFAULT_TIME_TO_LIVE);
	}

	/**
	 * Saves the cache file.
	 * 
	 * @param context
	 * @param object
	 * @param url
	 * @param expirationDelay
	 */
	protected static void saveCacheFile(Context context, Object object, String url, long expirationDelay) {
		// The row and the memory entry exist before the file is written. If the soft reference is
		// cleared before the write lands, a lookup finds no file and drops the row.
		mDataBase.addCache(url, System.currentTimeMillis() + expirationDelay);
		mVolatileCache.put(url, new SoftReference<Object>(object));
		// Store to file in a background thread
		executor.execute(new FileStorer(object, url));
	}

	/**
	 * This runs later on the executor thread, so it takes the application context rather than the
	 * caller's.
	 */
	protected static class FileStorer implements Runnable {
		private Object mObject;
		private String mUrl;

		public FileStorer(Object object, String url) {
			mObject = object;
			mUrl = url;
		}

		@Override
		public void run() {
			storeToFile(ItraficApplication.getApplicationInstanceContext(), mObject, mUrl);
		}
	}

	/**
	 * Stores given param to file.
	 * 
	 * @param context
	 *            used to get the applicationContext's cache dir.
	 * @param object
	 *            object to be stored
	 * @param url
	 *            url of the object - used to create file name.
	 */
	public static void storeToFile(Context context, Object object, String url) {
		Log.d(CacheManager.class.getSimpleName(), "storeToFile(" + url + ")");
		try {
			// store to file
			String fileName = url.hashCode() + ".serial";
			FileOutputStream fos = new FileOutputStream(getCacheDir(context) + "/" + fileName);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				try {
					oos.writeObject(object);
					oos.flush();
				} finally {
					oos.close();
				}
			} finally {
				fos.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

}
