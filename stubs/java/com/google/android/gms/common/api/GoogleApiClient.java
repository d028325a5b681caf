// Stand-in for Google Play services (play-services-base, served only on Google's own repository).
// There are no Play services on this host: connect() succeeds locally and tells the callbacks on the
// main Looper; the APIs added (Places) answer from their own stand-ins.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.places.GeoDataApi;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<GeoDataApi> apis = new ArrayList<GeoDataApi>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(GeoDataApi api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(callbacks, failedListeners, apis);
		}
	}

	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final List<GeoDataApi> apis;
	private volatile boolean connected;
	private volatile boolean connecting;

	GoogleApiClient(List<ConnectionCallbacks> callbacks, List<OnConnectionFailedListener> failedListeners, List<GeoDataApi> apis) {
		this.callbacks = callbacks;
		this.failedListeners = failedListeners;
		this.apis = apis;
	}

	/** Connects when an API was added, unless disconnect() comes first; with none, the failure listeners get error 17 (API unavailable). */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				if (apis.isEmpty()) {
					for (OnConnectionFailedListener l : failedListeners) {
						l.onConnectionFailed(new ConnectionResult(17));
					}
					return;
				}
				connected = true;
				for (ConnectionCallbacks c : callbacks) {
					c.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
