/*
 * When the device finishes booting, starts ExchangeService as a foreground service with the "flag"
 * extra set to true, but only if the key stored under "prefKey" passes AppUtils.isKeyValid against
 * this device's key.
 */
package com.gartedex.aclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.crashlytics.android.Crashlytics;

public class StartupServiceReceiver extends BroadcastReceiver {
	public StartupServiceReceiver() {
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if ((context == null) || (intent == null)) {
			return;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			if (AppUtils.isKeyValid(AppUtils.getDeviceKey(context), PreferenceManager.getDefaultSharedPreferences(context).getString("prefKey", ""))) {
				Crashlytics.log("StartupServiceReceiver, run ExchangeService");
				// From API 26 on, a service started this way must call startForeground soon after
				// it starts.
				ContextCompat.startForegroundService(context, new Intent(context, ExchangeService.class).putExtra("flag", true));
			}
		}
	}
}
