package com.gartedex.aclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.DataLoader;

/**
 * Home tab of the main screen: licence state, version, last exchange, the GPS and new-version
 * banners, messages, settings, the report to the developer and the contacts.
 */
public class TitleActivity extends Activity {

	AClientApp app;
	String imei;
	// False while the GPS warning is shown (ExchangeReceiver switches it on GPS events).
	boolean firstRun = true;
	View warningGpsText;
	TextView warningNewVersionText;
	private TextView licenseStateText;
	private TextView lastExchangeText;
	private Button messagesButton;
	private View installButton;
	private ExchangeReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title);
		app = (AClientApp) getApplication();
		imei = AppUtils.getImei(this);

		findViewById(R.id.tvTitle).setOnClickListener(new TitleClickListener(this));
		licenseStateText = (TextView) findViewById(R.id.tvLicenseState);
		licenseStateText.setOnClickListener(new TitleClickListener(this));
		try {
			((TextView) findViewById(R.id.tvVersion)).setText("Версия " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		lastExchangeText = (TextView) findViewById(R.id.tvLastExchange);
		warningGpsText = findViewById(R.id.tvWarningGps);
		warningGpsText.setOnClickListener(new TitleLocationClickListener(this));
		warningNewVersionText = (TextView) findViewById(R.id.tvWarningNewVersion);
		installButton = findViewById(R.id.btnInstallUpdate);
		installButton.setOnClickListener(new ApkInstallListener(this));
		messagesButton = (Button) findViewById(R.id.btnMessages);
		messagesButton.setOnClickListener(new TitleMessagesClickListener(this));
		findViewById(R.id.btnSettings).setOnClickListener(new TitleClickListener2(this));
		findViewById(R.id.btnSendReport).setOnClickListener(new TitleRefreshClickListener(this));
		findViewById(R.id.btnCall).setOnClickListener(new TitleCallClickListener(this));
		findViewById(R.id.btnWebsite).setOnClickListener(new WebsiteOpenListener(this));
		findViewById(R.id.btnEmail).setOnClickListener(new EmailClickListener(this));

		// GPS on/off events of the tracking service.
		receiver = new ExchangeReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.gartedex.aclient"));

		DataLoader.getInstance().loadInContext(this, new VersionCheckTask(this));
	}

	/**
	 * Dialog for the licence key of this device. A key that does not match leaves the program in
	 * the demo mode.
	 */
	void showLicenseDialog() {
		EditText keyField = new EditText(this);
		keyField.setSingleLine(true);
		keyField.setText(AppPreferences.from(this).getString("prefKey", ""));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Лицензионный ключ");
		builder.setMessage("IMEI: " + (imei == null ? "НЕ ОПРЕДЕЛЁН!" : imei));
		builder.setView(keyField);
		builder.setPositiveButton("ОК", new LicenseKeyDialogClickListener(this, keyField));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}

	private int countUnreadMessages() {
		int count = 0;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM messages WHERE IFNULL(is_read,0)=0", null);
				if (c.moveToFirst())
					count = c.getInt(0);
				c.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				AppUtils.logError("TitleActivity.countUnreadMessages error: " + e.getMessage());
			} finally {
				db.close();
			}
		}
		return count;
	}

	@Override
	protected void onResume() {
		super.onResume();
		String key = AppPreferences.from(this).getString("prefKey", "");
		licenseStateText.setText(AppUtils.checkLicenseKey(imei, key) ? "Лицензия активирована"
				: "ДЕМО-РЕЖИМ. Нажмите, чтобы ввести лицензионный ключ");
		lastExchangeText.setText("Последний обмен: " + AppPreferences.from(this).getString("prefLastExchange", "Неизвестно"));

		int unread = countUnreadMessages();
		messagesButton.setText(unread > 0 ? "Сообщения (" + unread + ")" : "Сообщения");

		String path = AppPreferences.from(this).getInt("prefMoveDB", 0) == 0 ? getFilesDir() + "/" : AppUtils.getSdCardDir();
		installButton.setVisibility(AppUtils.listApkFiles(path).length > 0 ? View.VISIBLE : View.GONE);

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		firstRun = lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		warningGpsText.setVisibility(firstRun ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}
