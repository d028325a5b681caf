// Stand-in for Firebase instance id (firebase-iid, served only on Google's own repository). There is
// no Firebase backend here: the token is a random id made once per process, handed back through a
// Task like the real service's answer.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseInstanceId {
	private static FirebaseInstanceId instance;
	private final Executor executor = Executors.newSingleThreadExecutor();
	private String token;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return Tasks.call(executor, new Callable<InstanceIdResult>() {
			public InstanceIdResult call() {
				synchronized (FirebaseInstanceId.this) {
					if (token == null) {
						token = UUID.randomUUID().toString();
					}
				}
				final String value = token;
				return new InstanceIdResult() {
					public String getToken() {
						return value;
					}
				};
			}
		});
	}
}
