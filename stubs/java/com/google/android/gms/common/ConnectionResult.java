// Stand-in for Google Play services (play-services-base, served only on Google's own repository):
// why a GoogleApiClient could not connect.
package com.google.android.gms.common;

public class ConnectionResult {
	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
