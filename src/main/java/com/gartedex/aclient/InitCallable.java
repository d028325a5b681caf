package com.gartedex.aclient;

import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Application start-up run off the main thread by SplashActivity: opens and upgrades the client and
 * GPS databases and loads the price caches. The result is true when the app can start.
 */
class InitCallable implements Callable<Boolean> {
	final SplashActivity activity;

	InitCallable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public Boolean call() {
		Log.v("SplashActivity", "InitCallable started");
		AClientApp app = (AClientApp) activity.getApplication();
		return Boolean.valueOf(app.initDatabase());
	}
}
