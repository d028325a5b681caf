/*
 * Shows a splash screen that makes sure the app's runtime permissions are granted before starting
 * its background initialization. When the permissions are already held, or are granted after the
 * prompt, it submits an InitCallable to a lazily created cached thread pool, attaches a
 * SplashCompleteListener to the result, and builds a new Bluetooth scanner from saved preferences.
 * If any permission is refused, the activity finishes. Meanwhile it covers a FrameLayout with
 * randomly jittered ShapeView shapes that leave a circle in the middle clear, and it redraws them
 * only when the orientation changes. onCreate must set app and cubesLayout before onPostCreate or
 * onResume use them, and onDestroy shuts the pool down.
 */
package com.gartedex.aclient;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.FrameLayout;


import com.external.CustomClasses.BluetoothScanner;
import com.external.CustomClasses.ShapeView;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends AppCompatActivity {
	
	/**
	 * Set in onCreate; loadScannerSettings stores the new scanner on it.
	 */
	AClientApp app;
	/**
	 * Created on first use by getExecutor; shut down and set back to null in onDestroy.
	 */
	private ExecutorService executorService;
	/**
	 * Its tag holds the orientation last drawn, so drawCubes can skip redundant redraws.
	 */
	private FrameLayout cubesLayout;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		boolean permissionsGranted = false;
		Log.v("SplashActivity", "checkPermissions");
		String[] requiredPermissions = getRequiredPermissions();
		boolean allGranted = true;
		// Stops at the first permission that is not granted; one missing permission is enough to
		// trigger a request for the whole set.
		for (String permission : requiredPermissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				allGranted = false;
				break;
			}
		}
		if (!allGranted) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
			}
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
			Log.v("SplashActivity", "requestPermissions");
			// Request code 100 is the only one onRequestPermissionsResult handles, and that
			// callback repeats the init path.
			ActivityCompat.requestPermissions(this, getRequiredPermissions(), 100);
		} else {
			permissionsGranted = true;
		}
		
		if (permissionsGranted) {
			Log.v("SplashActivity", "checkPermissions done");
			// The init work runs off the main thread; the listener is registered with this
			// activity as its scope.
			Task load = Tasks.call(getExecutor(), new InitCallable(this));
			load.addOnCompleteListener(this, new SplashCompleteListener(this));
			loadScannerSettings();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		StringHelper.logValue("onRequestPermissionsResult requestCode ", requestCode, "SplashActivity");
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any other request code is passed to the superclass only.
		switch (requestCode) {
			case 100: {
				boolean permissionsGranted = true;
				// An empty grantResults array leaves the flag true, so the init path still runs.
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permissionsGranted = false;
						break;
					}
				}
				if (permissionsGranted) {
					Log.v("SplashActivity", "Permission granted.");
					loadScannerSettings();
					Task load = Tasks.call(getExecutor(), new InitCallable(this));
					load.addOnCompleteListener(this, new SplashCompleteListener(this));
				} else {
					// Any single denied permission closes the splash screen instead of continuing.
					finish();
				}
				return;
			}
		}
	}
	
	final void showInitError() {
		android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
		builder.setTitle("Ошибка инициализации приложения");
		builder.setMessage("Проверьте доступность и объем карты памяти на устройстве.\n\nПриложение будет закрыто");
		builder.setPositiveButton(R.string.okay, new FinishActivityListener(this));
		builder.create().show();
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
	 * one, such as the main thread; navigation happens 350 ms later.
	 */
	final void scheduleStart() {
		Handler handler = new Handler();
		handler.postDelayed(new SplashNavigateRunnable(this), 350L);
	}
	
	private void drawCubes(int orientation) {
		// -1 never matches a Configuration orientation constant, so the first call always draws.
		if (cubesLayout.getTag() == null) {
			cubesLayout.setTag(-1);
		}
		if ((int) cubesLayout.getTag() == orientation) {
			return;
		}
		cubesLayout.setTag(orientation);
		cubesLayout.removeAllViews();
		Random random = new Random();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Example 1080x1920: minorSize 1080, radius 540, centre (540, 960), ratio 1.8 capped to 1,
		// so shapes sit on a 100 px grid with ±10 px jitter; on 480x800 the ratio is 0.8, giving
		// an 80 px grid and ±8 px jitter.
		int minorSize = dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels;
		int radius = minorSize / 2;
		int w = dm.widthPixels / 2;
		int h = dm.heightPixels / 2;
		float ratio = (float) minorSize / 600F;
		if (ratio > 1) {
			ratio = 1;
		}
		float s = 100 * ratio;
		float v = 20 * ratio;
		int tag = 0;
		// Neither loop has a condition: the inner one ends when x passes the screen width, and the
		// outer one ends through the return once y passes the height.
		for (int i = 0; ; i++) {
			for (int j = 0; ; j++) {
				float x = s * j + random.nextFloat() * v - v / 2;
				float y = s * i + random.nextFloat() * v - v / 2;
				if (x > dm.widthPixels) {
					break;
				}
				// не выпадаем ли за круг
				if ((x - w) * (x - w) + (y - h) * (y - h) < radius * radius * 1.15F) {
					continue;
				}
				if (y > dm.heightPixels) {
					return;
				}
				// Each shape gets a tag that counts up from 1 in drawing order.
				ShapeView ball = new ShapeView(getBaseContext(), x, y, ratio, ++tag);
				cubesLayout.addView(ball);
			}
		}
	}
	
	private String[] getRequiredPermissions() {
		// Below API 31 four permissions are required; from API 31 on, the four Bluetooth
		// permissions are added, making eight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
			return new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
			};
		} else {
			return new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.BLUETOOTH,
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT,
					Manifest.permission.BLUETOOTH_ADMIN,
			};
		}
	}
	
	/**
	 * This replaces any earlier app.bluetoothScanner. The device is an empty string when none is saved.
	 */
	private void loadScannerSettings() {
		SharedPreferences pref = AppPreferences.from(this);
		boolean autoConnectScanner = pref.getBoolean("pref_scanner_autoconnect", false);
		String scannerDevice = pref.getString("pref_scanner_device", "");
		
		app.bluetoothScanner = new BluetoothScanner(getApplicationContext(), false);
		app.bluetoothScanner.autoConnect = autoConnectScanner;
		// The saved device name and the autoconnect flag must be set before connect is called.
		app.bluetoothScanner.connect(1, scannerDevice);
	}
	
	protected ExecutorService getExecutor() {
		if (executorService == null) {
			// If this is called after onDestroy has nulled the field, a fresh pool is created.
			executorService = Executors.newCachedThreadPool();
		}
		return executorService;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Android calls this only for configuration changes the activity declares it handles
		// itself; other changes recreate the activity, and onResume then draws.
		drawCubes(newConfig.orientation);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		app = (AClientApp) getApplication();
		cubesLayout = (FrameLayout) findViewById(R.id.cubesLayout);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (executorService != null) {
			// Disable new tasks from being submitted
			try {
				// shutdown lets tasks already submitted finish but rejects new ones.
				executorService.shutdown();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		executorService = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Configuration config = this.getResources().getConfiguration();
		// Because of the orientation tag, resuming with an unchanged orientation keeps the
		// existing shapes.
		drawCubes(config.orientation);
	}
}
