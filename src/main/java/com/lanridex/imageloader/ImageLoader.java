/*
 * A class that cannot be instantiated and keeps no state; initialize only hands the given context
 * to CacheManager.init.
 */
package com.lanridex.imageloader;

import android.content.Context;

import com.lanridex.cache.CacheManager;

/**
 * Entry point that the screens call before loading images. It sets up the cache, which nothing
 * else starts.
 */
public class ImageLoader {

	private ImageLoader() {
	}

	public static void initialize(Context context) {
		CacheManager.init(context);
	}
}
