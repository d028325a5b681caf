// Stand-in for Google Play services' tasks API (play-services-tasks, served only on Google's own
// repository): the result of a background job. Listeners run on the main Looper once the job is
// complete; a listener bound to an Activity is dropped when that activity stops.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Runnable> pending = new ArrayList<Runnable>();
	private boolean complete;
	private TResult result;
	private Exception exception;

	void complete(TResult result, Exception exception) {
		List<Runnable> toRun;
		synchronized (this) {
			this.result = result;
			this.exception = exception;
			complete = true;
			toRun = new ArrayList<Runnable>(pending);
			pending.clear();
		}
		for (Runnable r : toRun) {
			mainHandler.post(r);
		}
	}

	public synchronized boolean isSuccessful() {
		return complete && exception == null;
	}

	public synchronized Exception getException() {
		return exception;
	}

	/** The callable's value; its failure is rethrown wrapped in a RuntimeException. */
	public synchronized TResult getResult() {
		if (!complete) {
			throw new IllegalStateException("Task is not yet complete");
		}
		if (exception != null) {
			throw new RuntimeException(exception);
		}
		return result;
	}

	public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
		final boolean[] stopped = new boolean[1];
		final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
			public void onActivityStopped(Activity a) {
				if (a == activity) {
					stopped[0] = true;
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}
			public void onActivityCreated(Activity a, Bundle b) {}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		};
		activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
		Runnable call = new Runnable() {
			public void run() {
				if (stopped[0]) {
					return;
				}
				activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
				listener.onComplete(Task.this);
			}
		};
		synchronized (this) {
			if (!complete) {
				pending.add(call);
				return this;
			}
		}
		mainHandler.post(call);
		return this;
	}
}
