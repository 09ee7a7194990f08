/*
 * Keeps the running Application in a static field set in onCreate, so static code can reach the
 * application context; getApplicationInstanceContext needs onCreate to have run first.
 */
package com.lanridex;

import android.app.Application;
import android.content.Context;

/**
 * The application named in the manifest. It keeps its own instance so that the static services,
 * SettingsService and the cache's file writer, reach the application context without an Activity.
 */
public class ItraficApplication extends Application {

	private static ItraficApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static Context getApplicationInstanceContext() {
		return mInstance.getApplicationContext();
	}
}
