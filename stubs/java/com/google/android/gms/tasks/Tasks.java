// Stand-in for Google Play services' tasks API (play-services-tasks, served only on Google's own
// repository): runs a Callable on the given Executor and completes the returned Task with its value
// or its exception.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class Tasks {
	private Tasks() {
	}

	public static <TResult> Task<TResult> call(Executor executor, final Callable<TResult> callable) {
		final Task<TResult> task = new Task<TResult>();
		executor.execute(new Runnable() {
			public void run() {
				try {
					task.complete(callable.call(), null);
				} catch (Exception e) {
					task.complete(null, e);
				}
			}
		});
		return task;
	}
}
