/*
 * Lets the user pick a full or selective data exchange and hands the choice back to the caller as
 * two string lists. onCreate reads saved filter tokens and required methods from the database
 * through loadSavedFilters, then rebuildForm builds a radio group and two groups of checkboxes,
 * one for documents to unload and one for data categories to download, restoring their checks from
 * those tokens. onResume fills the server spinner and the port and last-exchange labels from
 * shared preferences. submitExchange reads the widgets that rebuildForm created, stores the filter
 * tokens for the next visit and finishes with RESULT_OK, so the form must be built before it runs.
 */
package com.gartedex.aclient;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeActivity extends AbstractActivity{


	LinearLayout filterLayout;
	Spinner serverSpinner;
	TextView portText, lastExchangeText;
	ImageButton settingsButton;
	Button startButton, cancelButton;
	RadioButton fullExchangeRadio;
	RadioButton selectiveExchangeRadio;
	
	CompoundButton unloadFullCheck;
	CompoundButton downloadFullCheck;
	
	/**
	 * Starts true; rebuildForm resets it from the full-exchange radio after restoring the mode,
	 * and submitExchange reads it to decide whether to send a single "full" token.
	 */
	boolean fullExchange = true;
	boolean showEditButton = false;
	
	/**
	 * One checkbox per document type (tag = document code) and one per download category (tag =
	 * category code); both lists are raw and are cast to ArrayList<CompoundButton> wherever they
	 * are iterated.
	 */
	ArrayList unloadCheckBoxes = new ArrayList(), downloadCheckBoxes = new ArrayList();
	/**
	 * Tokens such as "prices=1", "unload_full=1" or "full=0", filled by loadSavedFilters and
	 * matched by exact string in rebuildForm.
	 */
	ArrayList savedFilters = new ArrayList();
	/**
	 * Codes from prefExchangeMethods that submitExchange adds to the download part even when
	 * unchecked; the code "full" forces the whole download.
	 */
	ArrayList requiredMethods = new ArrayList();
	
	/**
	 * Builds mask (everything to exchange) and maskDownload (download part only). Example in
	 * selective mode: document "order" checked, "prices" checked and requiredMethods = [customers]
	 * gives mask [order, customers, prices] and maskDownload [customers, prices], following the
	 * order of downloadCheckBoxes.
	 */
	final void submitExchange() {

		ArrayList mask = new ArrayList();
		ArrayList maskDownload = new ArrayList();
		ArrayList filterData = new ArrayList();

		// Full mode, or both "all" boxes checked, collapses to one "full" token in each list, and
		// requiredMethods is not consulted.
		if (fullExchange || (unloadFullCheck.isChecked() && downloadFullCheck.isChecked())) {
			mask.add("full");
			maskDownload.add("full");
		} else {
			
			if (unloadFullCheck.isChecked()) {
				mask.add("unload_full");
			}
			else {
				for (CompoundButton button:(ArrayList<CompoundButton>)unloadCheckBoxes) {
					if (button.isChecked()) {
						mask.add(button.getTag().toString());
					}
				}
			}
			// A required "full" method forces the whole download even when the "all data" box is
			// unchecked.
			if (downloadFullCheck.isChecked() || requiredMethods.contains("full")) {
				mask.add("download_full");
				maskDownload.add("full");
			}
			else {
				for (CompoundButton button:(ArrayList<CompoundButton>)downloadCheckBoxes) {
					if (button.isChecked() || requiredMethods.contains(button.getTag().toString())) {
						mask.add(button.getTag().toString());
						maskDownload.add(button.getTag().toString());
					}
				}
			}
		}
		
		// filterData records only what the user checked, regardless of mode, so a selective choice
		// survives switching to full and back; required methods are not stored here.
		if (unloadFullCheck.isChecked()) {
			filterData.add("unload_full=1");
		}
		if (downloadFullCheck.isChecked()) {
			filterData.add("download_full=1");
		}
		for (CompoundButton button:(ArrayList<CompoundButton>)unloadCheckBoxes) {
			if (button.isChecked()) {
				filterData.add(button.getTag().toString() + "=1");
			}
		}
		for (CompoundButton button:(ArrayList<CompoundButton>)downloadCheckBoxes) {
			if (button.isChecked()) {
				filterData.add(button.getTag().toString() + "=1");
			}
		}
		// rebuildForm looks for "full=1" to choose which radio to check next time.
		filterData.add(fullExchangeRadio.isChecked() ? "full=1" : "full=0");		
		
		// The mask can only be empty in selective mode with nothing checked and no required method
		// matching a category; then nothing is saved and the activity stays open with a toast.
		if (mask.size() > 0) {
			// loadSavedFilters splits this stored value on commas to rebuild savedFilters.
			DatabaseHelper.putParam(this, "ex_filterData", AppUtils.join(filterData), String.class);
			Log.v(ExchangeActivity.class.getSimpleName(), "saveCheckedButtons " + filterData.toString());			
			Log.v(ExchangeActivity.class.getSimpleName(), "masklist " + mask.toString());
			// The lists are put on the activity's own launching intent, which setResult then
			// returns to the caller.
			getIntent().putStringArrayListExtra("exchangeMask", mask);
			getIntent().putStringArrayListExtra("exchangeMaskDownload", maskDownload);
			setResult(RESULT_OK, getIntent());
			this.finish();
		}
		else {
			Toast.makeText(this, "Не выбрано ни одной категории", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Refills the server spinner on every resume so that changed preferences show up.
	 */
	@Override
	protected void onResume() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);		

		String server = prefs.getString("prefServIP", "10.0.2.2");
		String port = prefs.getString("prefServPort", "1925");
		String lastEx = prefs.getString("prefLastExchange", "Неизвестно");
		// Dropping the alpha byte keeps the colour to six hex digits for the %06X font colour.
		int orangeColor = getResources().getColor(R.color.ab_orange) & 0x00FFFFFF;
		
		// The server preference may hold several entries separated by semicolons or newlines; each
		// entry becomes one spinner item.
		String[] servers = server.split("[;\n]+");
		String selectedServer = prefs.getString("prefSelectedServer", "");
		List dataList = new ArrayList();
		int selectedIndex = 0;
		Pattern p = Pattern.compile("\\[(.*?)\\]");
		for (String item:servers) {
			// Substring match against the saved server, so when several entries contain it the
			// last one is selected; index 0 is used when nothing matches or nothing is saved.
			if (!TextUtils.isEmpty(selectedServer) && item.contains(selectedServer)) {
				selectedIndex = dataList.size();
			}
			Matcher m = p.matcher(item);
			// Text inside the first pair of square brackets is passed to HighlightedText as its
			// second argument; for "a [x]" that is "x".
			if (m.find()) {
				dataList.add(new HighlightedText(item, m.group(1)));
			} else {
				dataList.add(new HighlightedText(item));
			}
		}

		ArrayAdapter spinnerAdapter = new HtmlSpinnerAdapter(this, this, android.R.layout.simple_spinner_item, android.R.id.text1, dataList);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		serverSpinner.setAdapter(spinnerAdapter);
		serverSpinner.setSelection(selectedIndex);
		portText.setText(Html.fromHtml(String.format("<font color='#%06X'>Порт:</font> <font color='#%06X'>%s</font>", 0, orangeColor, port)));
		lastExchangeText.setText(Html.fromHtml(String.format("<font color='#%06X'>Последний обмен:</font> <font color='#%06X'>%s</font>", 0, orangeColor, lastEx)));
		
		super.onResume();	
	}
		
	// Check if category hidden or not
	private boolean isDocumentVisible(String category) {
		// A document counts as hidden only when its row exists with a non-NULL visibility of 0 or
		// less; a missing row, a NULL value or a database exception all leave it visible.
		BaseDatabase database = new DatabaseHelper(this);
		boolean visible = true;
		// Like the other database blocks here, the open, query and close are serialised on the
		// DatabaseHelper class.
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				Cursor cursor = database.database.query("documents", new String[] {"visibility"}, "idDocument=?", new String[] {category}, null, null, null);
				if (cursor.moveToFirst()) {
					if (!cursor.isNull(0) && cursor.getInt(cursor.getColumnIndex("visibility")) <= 0) {
						visible = false;
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		return visible;
	}
	
	/**
	 * Discards and recreates the whole form, so every widget field and both checkbox lists are
	 * replaced on each call.
	 */
	final void rebuildForm() {
		filterLayout.removeAllViews();
		//Initiate views that are represented as checkboxes
		unloadCheckBoxes.clear();
		downloadCheckBoxes.clear();
		
		// The two "all" boxes use a 30-pixel left indent and the per-category boxes 60 pixels, so
		// categories appear nested under their "all" box.
		LinearLayout.LayoutParams paramsExLin = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsExLin.setMargins(30, 5, 0 ,0);
		LinearLayout.LayoutParams paramsExLin2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		paramsExLin2.setMargins(60, 5, 0 ,0);
		
		RadioGroup group = new RadioGroup(this);
		group.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		fullExchangeRadio = new RadioButton(this);
		fullExchangeRadio.setText("Полный обмен");
		fullExchangeRadio.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		fullExchangeRadio.setPadding(8,8,8,8);
		group.addView(fullExchangeRadio);
	
		selectiveExchangeRadio = new RadioButton(this);
		selectiveExchangeRadio.setText("Выборочный обмен");
		selectiveExchangeRadio.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		selectiveExchangeRadio.setPadding(8,8,8,8);
		group.addView(selectiveExchangeRadio);
		
		// The edit button sits inside the radio group between the mode radios and the scroll view,
		// and only when showEditButton is true.
		if (showEditButton) {
			Button editButton = new Button(this);
			editButton.setText("Изменить");
			LayoutParams paramsPwdEdtBtn = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			paramsPwdEdtBtn.setMargins(30, 0, 0, 0);
			editButton.setLayoutParams(paramsPwdEdtBtn);
			editButton.setOnClickListener(new PasswordClickListener2(this));
			
			group.addView(editButton);
		}
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setScrollbarFadingEnabled(false);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout scrollLayout = new LinearLayout(this);
		scrollLayout.setOrientation(LinearLayout.VERTICAL);

		
		// Get the full list of document names and document ID-s
		String documentNames[] = DocumentLabels.getDocumentNames(this, false);
		// Names and codes are paired by index; the loop below walks documentNames and indexes
		// documentCodes with the same position.
		String documentCodes[] = DocumentLabels.documentTypeKeys;
		
		// Construct here the list of available data categories
		ArrayList menuLabels = new ArrayList();
		ArrayList menuCodes = new ArrayList();
		
		// The order of these additions fixes the order of downloadCheckBoxes and therefore the
		// order of categories in the submitted mask.
		menuLabels.add("Обновление по контрагентам");
		menuCodes.add("customers");
		menuLabels.add("Номенклатура");
		menuCodes.add("products");
		menuLabels.add("Цены");
		menuCodes.add("prices");
		menuLabels.add("Остатки");
        menuCodes.add("d_remains");
		
		// Tasks appear unless prefHideTasksTab is false-overridden (it defaults to true, i.e.
		// hidden); the visit plan is considered only when tasks are hidden, so at most one of the
		// two is offered.
		if (!DatabaseHelper.getParam(this, "prefHideTasksTab", true, Boolean.class)) {
			menuLabels.add("Задачи");
			menuCodes.add("tasks");			
		}
		else if (!DatabaseHelper.getParam(this, "prefHideVisitplanTab", false, Boolean.class)) {
			menuLabels.add("План посещений");
			menuCodes.add("visitplan");
		}
		
		menuLabels.add("Сообщения");
		menuCodes.add("messages");
		
		if (isDocumentVisible("passon_eqip") || isDocumentVisible("inventory_eqip")) {
			menuLabels.add("Оборудование");
			menuCodes.add("equipment");
		}
		
		// Works is offered when the statuses tab is not hidden or the "works" document is visible;
		// its code is "statuses".
		if (!DatabaseHelper.getParam(this, "prefHideStatusesTab", true, Boolean.class) || isDocumentVisible("works")) {		
			menuLabels.add("Работы");
			menuCodes.add("statuses");
		}
		
		if (isDocumentVisible("u_vehicle")) {
			menuLabels.add("Техника");
			menuCodes.add("vehicle");
		}
		
		if (isDocumentVisible("dt_sheet")) {
			menuLabels.add("Сотрудники");
			menuCodes.add("employees");
		}
		
		menuLabels.add("Отчеты");
		menuCodes.add("reports");
		
		menuLabels.add("Настройки");
		menuCodes.add("settings");
				
		final String[] items = (String[])menuLabels.toArray(new String[menuLabels.size()]);
		final String[] itemCodes = (String[])menuCodes.toArray(new String[menuCodes.size()]);
		
		unloadFullCheck = new CheckBox(this);
		unloadFullCheck.setText(Html.fromHtml("Выгрузка:<br><font size='12' color='grey'>Все документы</font>"));
		unloadFullCheck.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		unloadFullCheck.setLayoutParams(paramsExLin);
		unloadFullCheck.setPadding(8,8,8,8);
		unloadFullCheck.setEnabled(false);
		unloadFullCheck.setChecked(savedFilters.contains("unload_full=1"));
		unloadFullCheck.setMaxLines(2);
		scrollLayout.addView(unloadFullCheck);
		
		//Get all document categories in the correct order and add a checkbox for each
		//Hide the "unload by category" checkboxes if prefHideAllDocuments is set
		DatabaseHelper database = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				ArrayList<String> visibleDocs = new ArrayList<String> ();
				ArrayList<String> hiddenDocs = new ArrayList<String> ();
				// Read through the already open database, unlike getParam above.
				boolean hideAll = DatabaseHelper.readParam(database, "prefHideAllDocuments", false, Boolean.class);
				Cursor cursor = database.database.query("documents", new String[] {"*"}, null, null, null, null, null);				
				while (cursor.moveToNext()) {					
					if (cursor.getInt(cursor.getColumnIndex("visibility")) > 0) {
						visibleDocs.add(cursor.getString(cursor.getColumnIndex("idDocument")));
					} else {
						hiddenDocs.add(cursor.getString(cursor.getColumnIndex("idDocument")));					
					}
				}				
				cursor.close();
				
				for (int i = 0; i < documentNames.length; i++) {
					CheckBox checkBox = new CheckBox(this);
					checkBox.setText(documentNames[i]);
					checkBox.setTextAppearance(this, android.R.style.TextAppearance_Medium);
					checkBox.setTag(documentCodes[i]);				
					checkBox.setLayoutParams(paramsExLin2);
					checkBox.setEnabled(false);
					checkBox.setPadding(8,8,8,8);
					
					//Restore the saved check state
					if (savedFilters.contains(documentCodes[i] + "=1")) {
						checkBox.setChecked(true);
					} 					
					// hideAll hides every document box. Otherwise a hidden document's box is
					// hidden, except that "request" stays shown when request_approve or
					// request_previously is visible.
					if (hideAll || (hiddenDocs.contains(documentCodes[i]) && (!"request".equals(documentCodes[i]) || (!visibleDocs.contains("request_approve") && !visibleDocs.contains("request_previously"))))) {
						checkBox.setVisibility(View.GONE);						
					}
					scrollLayout.addView(checkBox);
					// Hidden boxes still go into unloadCheckBoxes, so a saved check on one still
					// reaches the mask in submitExchange.
					unloadCheckBoxes.add(checkBox);
					// The listener is attached after the saved check is restored, so restoring
					// does not trigger it.
					checkBox.setOnCheckedChangeListener(new ProductCheckedListener(this));
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}
		

		downloadFullCheck = new CheckBox(this);
		downloadFullCheck.setPadding(8,8,8,8);
		downloadFullCheck.setText(Html.fromHtml("Загрузка:<br><font size='12' color='grey'>Все данные</font>"));
		downloadFullCheck.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		downloadFullCheck.setLayoutParams(paramsExLin);
		downloadFullCheck.setEnabled(false);
		downloadFullCheck.setChecked(savedFilters.contains("download_full=1"));
		downloadFullCheck.setMaxLines(2);
		scrollLayout.addView(downloadFullCheck);
		

		for (int i = 0; i < items.length; i++) {				
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(items[i]);
			checkBox.setTextAppearance(this, android.R.style.TextAppearance_Medium);
			checkBox.setTag(itemCodes[i]);
			checkBox.setPadding(8,8,8,8);
			checkBox.setLayoutParams(paramsExLin2);
			checkBox.setEnabled(false);
			if (savedFilters.contains(itemCodes[i] + "=1")) {
				checkBox.setChecked(true);
			}
			scrollLayout.addView(checkBox);			
			downloadCheckBoxes.add(checkBox);
			checkBox.setOnCheckedChangeListener(new ExchangeCheckedListener(this));
		}
		
		scrollView.addView(scrollLayout);
		group.addView(scrollView);
		
		filterLayout.addView(group);
		
		// List the selected categories under the "full" checkboxes
		if (!unloadFullCheck.isChecked()) {
			ArrayList selectedCategories = new ArrayList();
			for (CompoundButton button:(ArrayList<CompoundButton>)unloadCheckBoxes) {
				if (button.isChecked() && button.getVisibility() == View.VISIBLE) {					
					selectedCategories.add(button.getText().toString());
				}
			}
			unloadFullCheck.setText(Html.fromHtml("Выгрузка:<br><font size='12' color='grey'>"+selectedCategories.toString()+"</font>"));
		}
		if (!downloadFullCheck.isChecked()) {
			ArrayList selectedCategories = new ArrayList();
			for (CompoundButton button:(ArrayList<CompoundButton>)downloadCheckBoxes) {
				if (button.isChecked()) {
					selectedCategories.add(button.getText().toString());
				}
			}
			downloadFullCheck.setText(Html.fromHtml("Загрузка:<br><font size='12' color='grey'>"+selectedCategories.toString()+"</font>"));
		}
		
		// Listeners for the exchange mode radio buttons and the "full" checkboxes
		fullExchangeRadio.setOnCheckedChangeListener(new ExchangeModeListener(this));
		selectiveExchangeRadio.setOnCheckedChangeListener(new ExchangeCheckListener(this));
		unloadFullCheck.setOnCheckedChangeListener(new DownloadCheckListener(this));
		downloadFullCheck.setOnCheckedChangeListener(new DownloadFullCheckListener(this));
		
		// With no saved filters, loadSavedFilters has already supplied "full=1", so full mode is
		// chosen by default.
		group.check((savedFilters.contains("full=1") ? fullExchangeRadio : selectiveExchangeRadio).getId());
		// Keeps fullExchange in step with the restored radio state.
		fullExchange = fullExchangeRadio.isChecked();
	}

	/**
	 * Empty pieces are skipped because splitting an empty stored string yields one empty element.
	 * The three full-exchange defaults are added whenever no token is found, including after a
	 * failed read.
	 */
	private void loadSavedFilters() {
		savedFilters.clear();
		requiredMethods.clear();
		
		DatabaseHelper database = new DatabaseHelper(this);
		synchronized(DatabaseHelper.class) {
			try {
				database.openDefault();
				// Saved filters are comma-separated, while required methods below are
				// semicolon-separated.
				String previousCheckedItems[] = DatabaseHelper.readParam(database, "ex_filterData", "", String.class).split(",");
				for (int i = 0; i < previousCheckedItems.length; i++) {
					if (previousCheckedItems[i].length() > 0) {
						savedFilters.add(previousCheckedItems[i]);
					}
				}
				// Mind also the mandatory exchange methods and add them to the list
				String requiredMethodsList[] = DatabaseHelper.readParam(database, "prefExchangeMethods", "", String.class).split(";");
				for (int j = 0; j < requiredMethodsList.length; j++) {
					if (requiredMethodsList[j].length() > 0) {
						requiredMethods.add(requiredMethodsList[j]);
					}
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				database.close();
			}
		}

		//Without saved filters, default to a full exchange
		Log.v(ExchangeActivity.class.getSimpleName(), "loadCheckedButtons " + savedFilters.toString());
		Log.v(ExchangeActivity.class.getSimpleName(), "requiredMethods " + requiredMethods.toString());
		if (savedFilters.size() == 0) {
			savedFilters.add("full=1");
			savedFilters.add("unload_full=1");
			savedFilters.add("download_full=1");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		setContentView(R.layout.exchange_view);
		
		filterLayout = (LinearLayout)findViewById(R.id.exLayout);
		
		serverSpinner = (Spinner)findViewById(R.id.serverSelector);
		portText = (TextView)findViewById(R.id.tvServerPort);
		lastExchangeText = (TextView)findViewById(R.id.tvLastEx);

		
		settingsButton = (ImageButton)findViewById(R.id.ibExSettings);
		startButton = (Button)findViewById(R.id.btnStart);
		cancelButton = (Button)findViewById(R.id.btnCancel);
		
		settingsButton.setOnClickListener(new PasswordClickListener(this));
		startButton.setOnClickListener(new ExchangeButtonClickListener(this));
		cancelButton.setOnClickListener(new CloseActivityListener2(this));
		serverSpinner.setOnItemSelectedListener(new ExchangeServerSelectedListener(this));

		// The filters must be loaded first, because rebuildForm restores its check states from
		// savedFilters.
		loadSavedFilters();
		rebuildForm();
	}
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// The action bar may be absent, so it is only configured when present.
		if (getActionBar() != null) {
			getActionBar().setTitle("Обмен данными");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Going home finishes without setResult, so the caller receives RESULT_CANCELED and no
		// masks.
		if (item.getItemId() == android.R.id.home) {finish();}
		return super.onOptionsItemSelected(item);
	}
}
