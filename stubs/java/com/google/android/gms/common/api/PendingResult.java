// Stand-in for Google Play services (play-services-base, served only on Google's own repository):
// the answer of an API call, handed over by await().
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public R await(long time, TimeUnit unit) {
		return result;
	}
}
