/*
 * Hosts the app's settings screen. It loads the preference tree from R.xml.preferences, attaches
 * click listeners for the action items (database recreate, move, export, backup, scanner connect
 * and so on), and keeps each preference's summary text in step with the stored values. onResume
 * fills every summary from SharedPreferences and then registers the activity as a change listener,
 * and onSharedPreferenceChanged updates only the summary of the key that changed. onPause undoes
 * what onResume set up: it unregisters that listener and detaches the Bluetooth scanner handler.
 * The handler is attached again on the next onResume.
 */
package com.gartedex.aclient;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.external.CustomClasses.BluetoothScanner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * Receives preference changes only between onResume and onPause, because registration and
 * unregistration are paired in those two callbacks.
 */
public class PreferencesActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener {
	/**
	 * The same handler instance is added to the application's bluetoothScanner in onResume and
	 * removed in onPause, so removal finds the object that was added.
	 */
	final Handler myHandler = new PreferenceStatusHandler(this);
	
	/**
	 * Set once in onCreate and read in onResume. They are cached so summaries can be rewritten
	 * without looking up each key again.
	 */
	Preference imeiPreference;
	EditTextPreference keyPreference;
	Preference lastExchangePreference, latitudePreference, longitudePreference, systemInfoPreference, moveDbPreference;
	Preference dbPathPreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any findPreference call below, because those lookups need the tree
		// loaded from this resource.
		addPreferencesFromResource(R.xml.preferences);
		
		imeiPreference = getPreferenceScreen().findPreference("prefImei");
		
		keyPreference = (EditTextPreference)getPreferenceScreen().findPreference("prefKey");
		lastExchangePreference = getPreferenceScreen().findPreference("prefLastExchange");
		// Action items carry no stored value, so they respond through click listeners rather than
		// through onSharedPreferenceChanged.
		getPreferenceScreen().findPreference("prefRecreateDB").setOnPreferenceClickListener(new RecreateDatabaseClickListener(this));
		
		latitudePreference = getPreferenceScreen().findPreference("prefLatitude");
		longitudePreference = getPreferenceScreen().findPreference("prefLongitude");
		systemInfoPreference = getPreferenceScreen().findPreference("prefSystemInfo");
		
		moveDbPreference = getPreferenceScreen().findPreference("prefMoveDB");
		dbPathPreference = getPreferenceScreen().findPreference("prefDbPath");
		moveDbPreference.setOnPreferenceClickListener(new MoveDatabaseClickListener(this));
		
		// Если не подключен SDCard, то перенос отключен
		if(!AppUtils.canMoveDatabase()){
			// The item is made both disabled and unselectable, so it shows greyed out and ignores
			// clicks.
			moveDbPreference.setEnabled(false);
			moveDbPreference.setSelectable(false);
		}
		
		// Each listener is given this activity, which lets it call back into methods here such as
		// showRecreateDatabaseDialog, showCurrencyDialog or clearDatabase.
		getPreferenceScreen().findPreference("prefExportDB").setOnPreferenceClickListener(new PreferenceExportListener(this));
		getPreferenceScreen().findPreference("prefCheckDB").setOnPreferenceClickListener(new DatabaseCheckListener(this));
		getPreferenceScreen().findPreference("prefExportParam").setOnPreferenceClickListener(new PreferencesExportClickListener(this));
		getPreferenceScreen().findPreference("prefExportSettings").setOnPreferenceClickListener(new SettingsInfoPreferenceClickListener(this));
		getPreferenceScreen().findPreference("prefImportSettings").setOnPreferenceClickListener(new ExportSettingsListener(this));
		getPreferenceScreen().findPreference("prefSendReport").setOnPreferenceClickListener(new PreferenceClickListener4(this));
		getPreferenceScreen().findPreference("pref_bluetooth_settings").setOnPreferenceClickListener(new BluetoothSettingsClickListener(this));
		
		// Подключение к сканеру
		getPreferenceScreen().findPreference("pref_scanner_connect").setOnPreferenceClickListener(new PreferenceClickListener(this));
		
		// Шаблоны интерфейса
		getPreferenceScreen().findPreference("pref_edit_templates").setOnPreferenceClickListener(new TemplatesPreferenceListener(this));
		
		// Редактирование наименования валюты
		getPreferenceScreen().findPreference("pref_currency").setOnPreferenceClickListener(new PreferenceClickListener3(this));
		
		// Выгрузка резервной копии БД
		getPreferenceScreen().findPreference("prefBackupDB").setOnPreferenceClickListener(new BackupDbClickListener(this));
		
		// Импорт резервной копии БД
		getPreferenceScreen().findPreference("prefRestoreBackupDB").setOnPreferenceClickListener(new RestoreBackupClickListener(this));
		
		// Политика конфиденциальности
		getPreferenceScreen().findPreference("prefPrivacyPolicy").setOnPreferenceClickListener(new PrivacyPolicyClickListener(this));
	}
	
	/**
	 * Диалоговое окно перезаписи базы данных
	 */
	final void showRecreateDatabaseDialog(){
		@SuppressLint("InflateParams")
		ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.recreate_database_dialog, null);
		// Both views come from the inflated layout and are handed to PasswordConfirmListener. The
		// listener reads the typed password and the partial flag only when the positive button is
		// pressed.
		final EditText edPassword = (EditText) layout.findViewById(R.id.edPassword);
		final CompoundButton cbPartial = (CompoundButton) layout.findViewById(R.id.cbPartial);
		// The expected admin password is read from the database parameters at the moment the
		// dialog opens. A value changed while the dialog is showing therefore does not affect this
		// check.
		String adminPass = DatabaseHelper.getParam(this, "prefAdminPass", "", String.class);
		// Пароль по умолчанию, если в настройках пароль не задан
		if(TextUtils.isEmpty(adminPass))
			adminPass = "<DEFAULT_ADMIN_PASSWORD>";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Внимание!");
		builder.setMessage("При очистки базы все данные будут уничтожены!\n\nДля продолжения введите пароль администратора");
		builder.setView(layout);
		// The destructive work happens only inside PasswordConfirmListener. The negative button
		// passes a null listener, so it just closes the dialog.
		builder.setPositiveButton("Подтверждаю", 
				new PasswordConfirmListener(this, edPassword, adminPass, cbPartial));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}
	
	void returnImei(final String imei){
		// Result code 1002 together with the "imei" extra is what the calling activity receives.
		// finish() comes right after, so the result is delivered as this screen closes.
		setResult(1002, new Intent().putExtra("imei", imei));
		finish();
	}

	/**
	 * Очистка БД после ввода пароля администратора
	 * @param partial true: only the tables are emptied (the service tables keep their rows),
	 * false: the database is created again
	 */
	void clearDatabase(boolean partial){
		// Runs on RecreateDbTask rather than in this method, so the click handler returns at once.
		new RecreateDbTask(this, partial).execute();
	}

	/**
	 * Shows the saved stack trace of the last crash.
	 * @param fileName the dump to show; null for the app's error.stacktrace
	 */
	void showCrasDumps(String fileName){
		// A null argument selects error.stacktrace in the app's private files directory. Any other
		// value is used as a full path.
		File file = new File(fileName == null ? getFilesDir() + "/error.stacktrace" : fileName);
		String text;
		try {
			if (file.exists()) {
				// The buffer is sized to the file length cast to int, and the whole file is loaded
				// into memory at once.
				byte[] data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				try {
					int read = 0;
					int n;
					// A single read may return fewer bytes than asked. The loop keeps reading
					// until the buffer is full or read returns 0 or -1, so a short file leaves the
					// remaining bytes zero.
					while (read < data.length && (n = in.read(data, read, data.length - read)) > 0)
						read += n;
				} finally {
					in.close();
				}
				// The bytes are decoded as UTF-8 whether or not the file is fully read.
				text = new String(data, "UTF-8");
			} else {
				text = "Сохранённых ошибок нет";
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including one in close, becomes the dialog text, so the dialog is shown
			// in every case.
			text = "Ошибка чтения файла: " + e.getMessage();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Ошибки приложения");
		builder.setMessage(text);
		builder.setPositiveButton("ОК", null);
		builder.show();
	}

	/**
	 * Перенос БД
	 * @param toSdCard Перенести БД на карту памяти
	 */
	void moveDatabase(boolean toSdCard){
		// The boolean chooses the direction. true moves the database to the SD card.
		RecreateDbTask task = new RecreateDbTask(this, toSdCard);
		task.execute();
	}
	
	/**
	 * Ограничивает значение 8 и добавляет описание
	 * @param decimalCount количество знаков вводимое в настройках
	 * @return описание количества знаков с примером
	 */
	private String formatDecimalSummary(String decimalCount){
		// An empty string counts as 0. Any other non-numeric text makes parseInt throw
		// NumberFormatException, which this method does not catch.
		int count = Integer.parseInt(decimalCount.length() == 0 ? "0" : decimalCount);
		if(count > 8)
			count = 8;
		String suffix = "";
		// Picks the Russian noun ending from the last digit. 1 gives "знак", 2 to 4 give "знака",
		// and everything else, including 0 and negative values, gives "знаков". Example: "12" is
		// capped to 8, and 8 % 10 = 8, so the result is "8 знаков".
		switch (count % 10) {
		case 1: 
			suffix = "";
			break;
		case 2:
		case 3:
		case 4:
			suffix = "а";
			break;
		default:
			suffix = "ов";
			break;
		}
		
		// Formats 1234.56789 with the pattern that AppUtils.getDecimalPattern builds for this
		// count. Locale.US keeps the decimal separator a dot whatever the device locale is.
		return count + " знак" + suffix + " (Пример: " + String.format(Locale.US, AppUtils.getDecimalPattern(count), 1234.56789) + ")";
	}
	
	/**
	 * Диалоговое окно редактирования наименования валюты
	 */
	final void showCurrencyDialog(){
		@SuppressLint("InflateParams")
		ViewGroup layout = (ViewGroup) View.inflate(this, R.layout.edit_currency_dialog, null);
		final EditText shortEditText = (EditText) layout.findViewById(R.id.edCurrencyShort);
		final EditText longEditText = (EditText) layout.findViewById(R.id.edCurrencyLong);
		// The dialog is pre-filled with the stored short and long currency names. When a key is
		// absent it falls back to "р." and "руб.", the same defaults onResume and
		// onSharedPreferenceChanged use.
		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		shortEditText.setText(pref.getString("prefCurrencyShort", "р."));
		longEditText.setText(pref.getString("prefCurrencyLong", "руб."));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Валюта");
		builder.setView(layout);
		// CurrencyDialogListener reads both fields when the button is pressed. Saving
		// prefCurrencyShort or prefCurrencyLong then triggers the currency branch of
		// onSharedPreferenceChanged, which refreshes the pref_currency summary.
		builder.setPositiveButton("Применить", 
				new CurrencyDialogListener(this, shortEditText, longEditText));
		builder.setNegativeButton("Отмена", null);
		builder.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// getActionBar() can return null when the theme has no action bar, so the title and Up
		// button are set only when one exists.
		if(getActionBar() != null){
			getActionBar().setTitle("Настройки приложения");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Up button finishes the activity. The call still falls through to super, which
		// returns the framework's default for the item.
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// TSD scanner
		((AClientApp)getApplication()).bluetoothScanner.removeListener(myHandler);
		// Runs on every pause, before the change listener is unregistered.
		AppPreferences.from(this).saveDefaults();
		// This must stay paired with the registration in onResume. Otherwise the listener would be
		// added twice or left attached while the screen is hidden.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// TSD scanner
		((AClientApp)getApplication()).bluetoothScanner.addListener(myHandler);
		
		// A null IMEI is shown as a visible warning instead of an empty summary.
		String imei = AppUtils.getImei(this);
		imeiPreference.setSummary(imei == null ? "НЕ ОПРЕДЕЛЁН!" : imei);
		
		String key = keyPreference.getText();
		keyPreference.setSummary(key);
		
		// Every summary below is rebuilt from the stored values on each resume. Edits made
		// elsewhere while this screen was in the background therefore show up here.
		SharedPreferences pref = getPreferenceManager().getSharedPreferences();
		getPreferenceScreen().findPreference("prefServIP").setSummary(pref.getString("prefServIP" , "127.0.0.1"));
		getPreferenceScreen().findPreference("prefServPort").setSummary(pref.getString("prefServPort", "1925"));

        getPreferenceScreen().findPreference("prefWaitTimeout").setSummary(pref.getString("prefWaitTimeout", "120"));
		getPreferenceScreen().findPreference("prefResponseTimeout").setSummary(pref.getString("prefResponseTimeout", "20"));
		getPreferenceScreen().findPreference("prefUsername").setSummary(pref.getString("prefUsername", "user"));
		getPreferenceScreen().findPreference("prefAutoExhchangePeriod").setSummary(pref.getString("prefAutoExhchangePeriod", "0") + " сек.");
		// All four precision keys share formatDecimalSummary, so a stored value above 8 is
		// displayed as 8 here even if it was not written back.
		getPreferenceScreen().findPreference("prefDecimalCount").setSummary(formatDecimalSummary(pref.getString("prefDecimalCount", "2")));
		getPreferenceScreen().findPreference("prefRestsPrecision").setSummary(formatDecimalSummary(pref.getString("prefRestsPrecision", "2")));
		getPreferenceScreen().findPreference("prefPackPrecision").setSummary(formatDecimalSummary(pref.getString("prefPackPrecision", "2")));
		getPreferenceScreen().findPreference("prefCountPrecision").setSummary(formatDecimalSummary(pref.getString("prefCountPrecision", "2")));
		getPreferenceScreen().findPreference("prefAddressLines").setSummary(pref.getString("prefAddressLines", "1"));
		
		String lastExch = pref.getString("prefLastExchange", "Неизвестно");
		lastExchangePreference.setSummary(lastExch);
		
		String latitude = pref.getString("prefLatitude", "0");
		String longitude = pref.getString("prefLongitude", "0");
		latitudePreference.setTitle(latitude + " СШ");
		longitudePreference.setTitle(longitude + " ВД");
		// Registration comes after the initial summaries are filled, so the setup above does not
		// trigger change callbacks.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		systemInfoPreference.setSummary(AppUtils.getSystemInfo(this));

		// Перенос БД на SD или в память устройства
		int moveDb = pref.getInt("prefMoveDB", 0);
		// The stored int prefMoveDB selects the direction: 0 means the database is on the device
		// and the item offers a move to SD. Any other value means the database is on the SD card.
		moveDbPreference.setTitle(moveDb == 0 ? "Перенести базу на SD" : "Перенести базу на устройство");
		moveDbPreference.setSummary(moveDb == 0 ? "База данных находится на устройстве" : "База данных находится на SD-карте");
		dbPathPreference.setSummary(AppUtils.getDatabaseLocation(this));
		
		// Скачивание изображений
		String value = pref.getString("prefDownloadPictures", "0");
		String[] titles = getResources().getStringArray(R.array.downloadTitle);
		// Stored values map to title indices in an order that is not the identity. "1" shows
		// titles[2], "2" shows titles[1], and anything else, including the default "0", shows
		// titles[0].
		getPreferenceScreen().findPreference("prefDownloadPictures").setSummary(value.equals("1") ? titles[2] : value.equals("2") ? titles[1] : titles[0]);
		
		// Выгрузка изображений в базу
		value = pref.getString("prefUploadPictures", "0");
		titles = getResources().getStringArray(R.array.uploadTitle);
		getPreferenceScreen().findPreference("prefUploadPictures").setSummary(value.equals("1") ? titles[2] : value.equals("2") ? titles[1] : titles[0]);
		
		// Кодировка
		value = pref.getString("prefEncoding", "encodingUnicode");
		titles = getResources().getStringArray(R.array.encodingTitle);
		getPreferenceScreen().findPreference("prefEncoding").setSummary(value.equals("encodingUnicode") ? titles[0] : titles[1]);

		// Размер шрифта
		value = pref.getString("prefTextSize", "textLarge");
		titles = getResources().getStringArray(R.array.textSizeTitle);
		// "textLarge" maps to index 0, "textMedium" to index 1, and any other value to index 2.
		getPreferenceScreen().findPreference("prefTextSize").setSummary(value.equals("textLarge") ? 
				titles[0] : value.equals("textMedium") ? 
				titles[1] :
				titles[2]);

		// Тип сервера
		String servType = pref.getString("prefServerType", "newServer");
		String[] servTypeTitles = getResources().getStringArray(R.array.serverTitle);
		getPreferenceScreen().findPreference("prefServerType").
		setSummary("oldServer".equals(servType) ? servTypeTitles[0] : servTypeTitles[1]);
		
		// The wait timeout can be edited only when the server type is "oldServer".
		// onSharedPreferenceChanged applies the same rule when the server type changes.
		getPreferenceScreen().findPreference("prefWaitTimeout").setEnabled("oldServer".equals(servType));
		
		// Наименование валюты
		String currencyShort = pref.getString("prefCurrencyShort", "р.");
		String currencyLong = pref.getString("prefCurrencyLong", "руб.");
		getPreferenceScreen().findPreference("pref_currency").setSummary(String.format("%s / %s", currencyShort, currencyLong));

		// Настройки расчета выручки за прошлый период
		getPreferenceScreen().findPreference("prefRecentSalesByDocuments").setSummary(
				pref.getBoolean("prefRecentSalesByDocuments", true) ?
						"Рассчитывать прошлые продажи за месяц по данным документов" :
						"Рассчитывать прошлые продажи за месяц по данным истории продаж"
		);
		
		// Местоположение окна просмотра изображений
		String placeOption = pref.getString("prefScaleImage", "0");
		titles = getResources().getStringArray(R.array.scaleImageTitle);
		// The stored value is used directly as an array index. A non-numeric or out-of-range value
		// is caught and logged, and the previous summary stays.
		try{
            int i = Integer.parseInt(placeOption);
            getPreferenceScreen().findPreference("prefScaleImage").setSummary(titles[i]);
        }catch (Exception e){e.printStackTrace();}
		
		// BT Scanner settings -----------------------------------------------------------------------------
		BluetoothScanner scanner = ((AClientApp)getApplication()).bluetoothScanner;
		
		ListPreference listPreference = (ListPreference) getPreferenceScreen().findPreference("pref_scanner_device");
		// Bluetooth отключен
		if(scanner.getState() == BluetoothAdapter.STATE_OFF){
			listPreference.setEnabled(false);
			getPreferenceScreen().findPreference("pref_scanner_connect").setEnabled(false);
			getPreferenceScreen().findPreference("pref_scanner_autoconnect").setEnabled(false);
			listPreference.setSummary("Bluetooth выключен");
			getPreferenceScreen().findPreference("pref_scanner_connect").setSummary("Bluetooth выключен");
			getPreferenceScreen().findPreference("pref_scanner_autoconnect").setSummary("Bluetooth выключен");
		}else{
			listPreference.setEnabled(true);
			getPreferenceScreen().findPreference("pref_scanner_autoconnect").setEnabled(true);
			getPreferenceScreen().findPreference("pref_scanner_autoconnect").setSummary("");
			
			// Список устройств
			Set<BluetoothDevice> devices = scanner.getBondedDevices();
			// Entries are built from bonded device names, and one extra "Не задано" item is added
			// at the end.
			ArrayList<String> li = new ArrayList<String>();
			for(BluetoothDevice d : devices)
				li.add(d.getName());
			
			// Доппункт
			li.add("Не задано");
			
			li.trimToSize();
			// Display entries and stored values begin as separate arrays with the same names, so
			// replacing the last value leaves the visible text unchanged. Example: bonded devices
			// A and B give entries [A, B, Не задано] and values [A, B, "0"].
			CharSequence[] entries = li.toArray(new CharSequence[li.size()]);
			CharSequence[] entryValues = li.toArray(new CharSequence[li.size()]);
			
			// Имена устройств не заданным
			entryValues[entryValues.length - 1] = "0";
			
			// A stored "0" means no device is chosen and is shown as "Не задано". Any other stored
			// value is shown as it stands.
			String ent = pref.getString("pref_scanner_device", "Не задано");			
			listPreference.setSummary(ent.equals("0") ? "Не задано" : ent);
			listPreference.setEntries(entries);
			listPreference.setEntryValues(entryValues);
			Preference pref1 = getPreferenceScreen().findPreference("pref_scanner_connect");
			// Without a device the connect item is disabled and titled "Подключить". With a device
			// the title becomes "Отключить" only when the scanner is already connected, and
			// otherwise it keeps its current title.
			if(ent.equals("0")){
				pref1.setEnabled(false);
				pref1.setSummary("Устройство не выбрано");
				pref1.setTitle("Подключить");
			}else{
				pref1.setEnabled(true);
				pref1.setSummary("");
				if(scanner.isConnected())
					pref1.setTitle("Отключить");
			}
		}
		
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Can be null for keys that are not on this screen. Each branch below handles only keys
		// that are on it, so pref is not dereferenced for other keys.
		Preference pref = getPreferenceScreen().findPreference(key);
		// Скачивание изображений
		if("prefDownloadPictures".equals(key)){
			// The fallback here is "1", while onResume uses "0". The fallback matters only when
			// the key has been removed.
			String value = prefs.getString(key, "1");
			String[] titles = getResources().getStringArray(R.array.downloadTitle);
			pref.setSummary(value.equals("1") ? titles[2] : value.equals("2") ? titles[1] : titles[0]);
		}
		
		// Выгрузка изображений
		if("prefUploadPictures".equals(key)){
			String value = prefs.getString(key, "1");
			String[] titles = getResources().getStringArray(R.array.uploadTitle);
			pref.setSummary(value.equals("1") ? titles[2] : value.equals("2") ? titles[1] : titles[0]);
		}
		
		// Размер окна просмотра изображений
		if("prefScaleImage".equals(key)){
			String value = prefs.getString(key, "0");
			String[] titles = getResources().getStringArray(R.array.scaleImageTitle);
			try{
                pref.setSummary(titles[Integer.parseInt(value)]);
            }catch (Exception e){e.printStackTrace();}
		}
		
		// Кодировка
		if("prefEncoding".equals(key)){
			String value = prefs.getString("prefEncoding", "encodingUnicode");
			String[] titles = getResources().getStringArray(R.array.encodingTitle);
			pref.setSummary(value.equals("encodingUnicode") ? titles[0] : titles[1]);
		}
		
		// Размер шрифтов 
		if("prefTextSize".equals(key)){
			String value = prefs.getString("prefTextSize", "textLarge");
			String[] titles = getResources().getStringArray(R.array.textSizeTitle);
			pref.setSummary(value.equals("textLarge") ? 
					titles[0] : value.equals("textMedium") ? 
					titles[1] :
					titles[2]);
		}
		
		// Тип сервера
		if("prefServerType".equals(key)){
			String value = prefs.getString("prefServerType", "newServer");
			String[] titles = getResources().getStringArray(R.array.serverTitle);
			pref.setSummary(value.equals("oldServer") ? titles[0] : titles[1]);
			getPreferenceScreen().findPreference("prefWaitTimeout").setEnabled("oldServer".equals(value));
		}
		
		if("prefServIP".equals(key)){
			pref.setSummary(prefs.getString(key, "127.0.0.1"));
		}
		if("prefServPort".equals(key)){
			pref.setSummary(prefs.getString(key, "1925"));
		}
		if("prefWaitTimeout".equals(key)){
			pref.setSummary(prefs.getString(key, "120"));
		}
		if("prefResponseTimeout".equals(key)){
			pref.setSummary(prefs.getString(key, "20"));
		}
		if("prefUsername".equals(key)){
			pref.setSummary(prefs.getString(key, "user"));
		}
		if("prefAddressLines".equals(key)){
			pref.setSummary(prefs.getString(key, "1"));
		}
		
		if("prefDecimalCount".equals(key) || "prefRestsPrecision".equals(key) || "prefPackPrecision".equals(key) || "prefCountPrecision".equals(key)){
			String value = prefs.getString(key, "2");
			// An empty entry is written back as "0". Calling apply from inside this listener
			// triggers it again for the same key, and the second call then takes the normal path.
			if(value.length() == 0){
				value = "0";
				prefs.edit().putString(key, value).apply();
			}
			
			// Values above 8 are written back as "8", which also fires this callback again.
			// Non-numeric text would make parseInt throw here.
			if(Integer.parseInt(value) > 8){
				prefs.edit().putString(key, "8").apply();
			}
			// Reads the key again instead of reusing value, because apply updates the in-memory
			// map at once. The summary therefore shows the corrected value.
			pref.setSummary(formatDecimalSummary(prefs.getString(key, "2")));
		}
		
		// Автоматическое подключение к устройству
		if("pref_scanner_autoconnect".equals(key)){
			// Copies the setting straight onto the application's scanner object, so the change
			// takes effect without waiting for a restart.
			AClientApp myApp = (AClientApp) getApplication();
			myApp.bluetoothScanner.autoConnect = prefs.getBoolean(key, false);
		}
		
		if("pref_scanner_device".equals(key)){
			// The stored value is passed to findAndConnect unchanged, including "0" when "Не
			// задано" was picked.
			String val = prefs.getString(key, "Не задано");
			((AClientApp)getApplication()).bluetoothScanner.findAndConnect(1, val);
			// The connect item follows the same rule as in onResume: it is disabled with a notice
			// when the value is "0", and enabled with an empty summary otherwise.
			pref.setSummary(val.equals("0") ? "Не задано" : val);
			if(val.equals("0")){
				getPreferenceScreen().findPreference("pref_scanner_connect").setEnabled(false);
				getPreferenceScreen().findPreference("pref_scanner_connect").setSummary("Устройство не выбрано");
			}else{
				getPreferenceScreen().findPreference("pref_scanner_connect").setEnabled(true);
				getPreferenceScreen().findPreference("pref_scanner_connect").setSummary("");
			}
		}
		
		if("prefAutoExhchangePeriod".equals(key)){
			pref.setSummary(prefs.getString(key, "0") + " сек.");
		}
		
		// The summary is read from the EditTextPreference itself, as onResume does.
		if("prefKey".equals(key)){
			keyPreference.setSummary(keyPreference.getText());
		}
		
		// Валюта
		if("prefCurrencyShort".equals(key) || "prefCurrencyLong".equals(key)){
			// Both names are read again whichever one changed, because the shared pref_currency
			// summary shows them together as "short / long".
			String currencyShort = prefs.getString("prefCurrencyShort", "р.");
			String currencyLong = prefs.getString("prefCurrencyLong", "руб.");
			getPreferenceScreen().findPreference("pref_currency").setSummary(String.format("%s / %s", currencyShort, currencyLong));
		}

		// Настройки расчета выручки за прошлый период
		if("prefRecentSalesByDocuments".equals(key)){
			getPreferenceScreen().findPreference(key).setSummary(
					prefs.getBoolean("prefRecentSalesByDocuments", true) ?
							"Рассчитывать прошлые продажи за месяц по данным документов" :
							"Рассчитывать прошлые продажи за месяц по данным истории продаж"
			);
		}
	}

	@Override
	protected void onStart() {
		// The event intent is broadcast before super.onStart() so that local receivers get it each
		// time the screen starts.
		LocalBroadcastManager.getInstance(this).sendBroadcast(ExchangeService.createEventIntent(0));
		super.onStart();
	}
}
