package com.gartedex.aclient;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.reports.ExpiredDebtReportActivity;
import com.gartedex.aclient.reports.SalesPlanReportActivity;
import com.gartedex.aclient.reports.StatisticsActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen: a tab host over the app's main screens. The tabs are tagged "0".."8" after
 * DocumentLabels.menuTitles and are shown or hidden by the server parameters. Starts the
 * background services, registers the push token, and runs the manual exchange from its menu.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {

	static final int REQUEST_EXCHANGE = 1;

	TabHost tabHost;
	// Tags of the tabs in the order they were added; badges and currentTabIndex use the same
	// positions.
	List<String> tabTags = new ArrayList<String>();
	BadgeView[] badges;
	View selectedTabView;
	int currentTabIndex = 0;
	Menu menu;
	AClientApp sessionManager;
	ProgressDialog progressDialog;
	AlertDialog locationDialog;
	private ExchangeTask exchangeTask;
	private BroadcastReceiver eventReceiver;
	// Set when an exchange has updated the documents; shown on tab 5 until that tab is opened.
	private boolean documentsNotice = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		sessionManager = (AClientApp) getApplication();

		tabHost = getTabHost();
		buildTabs();
		MainTabChangeListener tabChangeListener = new MainTabChangeListener(this);
		tabHost.setOnTabChangedListener(tabChangeListener);
		// Tints the icon of the first tab, which is selected without a change event.
		tabChangeListener.onTabChanged(tabHost.getCurrentTabTag());

		eventReceiver = new MainEventReceiver(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(eventReceiver,
				new IntentFilter(ExchangeService.createEventIntent(0).getAction()));

		new Handler().post(new StartServicesRunnable(this));

		try {
			FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this, new InstanceIdListener(this));
		} catch (Exception e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		updateViews();
	}

	/**
	 * Adds the tabs the server parameters allow. Tasks and the visit plan exclude each other, as on
	 * the exchange screen.
	 */
	private void buildTabs() {
		boolean hideTasks = DatabaseHelper.getParam(this, "prefHideTasksTab", true, Boolean.class);
		boolean hideVisitplan = DatabaseHelper.getParam(this, "prefHideVisitplanTab", false, Boolean.class);
		boolean hideRests = DatabaseHelper.getParam(this, "prefHideRestsTab", false, Boolean.class);
		boolean hideStatuses = DatabaseHelper.getParam(this, "prefHideStatusesTab", true, Boolean.class);
		boolean showCalendar = DatabaseHelper.getParam(this, "prefShowCalendarTab", false, Boolean.class);
		boolean showRealizations = DatabaseHelper.getParam(this, "prefShowRealizationTab", false, Boolean.class);

		addTab(0, R.drawable.ic_tab_home, new Intent(this, TitleActivity.class));
		addTab(1, R.drawable.ic_tab_customers, new Intent(this, CustomersListAcivity.class));
		if (hideTasks && !hideVisitplan)
			addTab(2, R.drawable.ic_tab_visitplan, new Intent(this, VisitPlanActivity.class));
		if (!hideTasks)
			addTab(3, R.drawable.ic_tab_tasks, new Intent(this, TasksActivity.class));
		if (!hideRests)
			addTab(4, R.drawable.ic_tab_rests, new Intent(this, CatergoryTreeActivity.class).putExtra("mode", 0));
		addTab(5, R.drawable.ic_tab_requests, new Intent(this, RequestPageActivity.class));
		if (!hideStatuses)
			addTab(6, R.drawable.ic_custom_status, new Intent(this, StatusesActivity.class));
		if (showCalendar)
			addTab(7, R.drawable.ic_documents, new Intent(this, DocumentsCalendarActivity.class));
		if (showRealizations)
			addTab(8, R.drawable.ic_banknotes, new Intent(this, RealizationsActivity.class));

		badges = new BadgeView[tabTags.size()];
		for (int tag : new int[] {0, 3, 5}) {
			int position = tabTags.indexOf(String.valueOf(tag));
			if (position >= 0) {
				View icon = tabHost.getTabWidget().getChildTabViewAt(position).findViewById(R.id.tabIcon);
				badges[position] = new BadgeView(this, icon);
			}
		}
	}

	private void addTab(int index, int iconId, Intent content) {
		String tag = String.valueOf(index);
		View indicator = LayoutInflater.from(this).inflate(R.layout.tabs_bg, null);
		((TextView) indicator.findViewById(R.id.tabsText)).setText(DocumentLabels.menuTitles[index]);
		((ImageView) indicator.findViewById(R.id.tabIcon)).setImageResource(iconId);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(content));
		tabTags.add(tag);
	}

	/**
	 * Switches to the tab with the given tag (a tab number or a document type). A tag that has no
	 * tab leaves the current one.
	 */
	void setCurrentTab(Object tab) {
		String tag = String.valueOf(tab);
		if (tabTags.contains(tag))
			tabHost.setCurrentTabByTag(tag);
	}

	/**
	 * Drops the tab's screen so it is built again, with fresh data, the next time the tab is shown.
	 * The current tab is reloaded at once.
	 */
	public void updateTab(int index) {
		String tag = String.valueOf(index);
		if (!tabTags.contains(tag))
			return;
		if (tag.equals(tabHost.getCurrentTabTag())) {
			refreshContent();
		} else if (getLocalActivityManager().getActivity(tag) != null) {
			getLocalActivityManager().destroyActivity(tag, true);
		}
	}

	/**
	 * Reloads the screen of the current tab (its onPause/onResume) and the badges.
	 */
	void refreshContent() {
		getLocalActivityManager().dispatchPause(false);
		getLocalActivityManager().dispatchResume();
		updateViews();
	}

	/**
	 * Badges and the last exchange time in the action bar.
	 */
	void updateViews() {
		if (getActionBar() != null) {
			String lastExchange = AppPreferences.from(this).getString("prefLastExchange", "Неизвестно");
			getActionBar().setSubtitle("Последний обмен: " + lastExchange);
		}
		if (badges == null)
			return;
		// Badge 0: an update file is waiting in the data folder.
		String path = AppPreferences.from(this).getInt("prefMoveDB", 0) == 0 ? getFilesDir() + "/" : AppUtils.getStoragePath();
		setBadge(0, AppUtils.listApkFiles(path).length > 0 ? "1" : null);
		// Badge 3: tasks still to be done.
		int pending = countPendingItems();
		setBadge(3, pending > 0 ? String.valueOf(pending) : null);
		// Badge 5: documents updated by an exchange.
		setBadge(5, documentsNotice ? "!" : null);
	}

	private void setBadge(int tag, String text) {
		int position = tabTags.indexOf(String.valueOf(tag));
		if (position < 0 || badges[position] == null)
			return;
		if (text == null) {
			badges[position].a();
		} else {
			badges[position].setText(text);
			badges[position].show();
		}
	}

	/**
	 * Tasks dated up to today that are neither accepted nor completed (status 0 or 2, or no data
	 * yet).
	 */
	int countPendingItems() {
		int count = 0;
		BaseDatabase db = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				db.openDefault();
				if (db.tableExists("tasks") && db.tableExists("tasks_data")) {
					Cursor c = db.database.rawQuery("SELECT COUNT(*) FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task=tasks.id_task"
							+ " WHERE IFNULL(tasks.accept,0)=0 AND IFNULL(tasks_data.status,0) IN (0,2) AND tasks.date<date('now','localtime','+1 day')", null);
					if (c.moveToFirst())
						count = c.getInt(0);
					c.close();
				}
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
				AppUtils.logError("MainActivity.countPendingItems error: " + e.getMessage());
			} finally {
				db.close();
			}
		}
		return count;
	}

	void clearTabNotice() {
		documentsNotice = false;
	}

	/**
	 * Starts an exchange in this screen with the lists already in the session state. While a
	 * background exchange runs, only a wait dialog is shown (MainEventReceiver hides it).
	 */
	void sendSessionData(boolean background) {
		startExchange(background, true);
	}

	private void startExchange(boolean background, boolean returnToMain) {
		if (exchangeTask != null && exchangeTask.getStatus() != AsyncTask.Status.FINISHED)
			return;
		if (sessionManager.isBusy()) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("Выполняется фоновый обмен. Дождитесь его завершения...");
			}
			progressDialog.show();
			return;
		}
		exchangeTask = new ExchangeTask(this, background, returnToMain);
		exchangeTask.execute();
	}

	private void closeExchangeDialog() {
		if (exchangeTask != null && exchangeTask.dialog != null)
			exchangeTask.dialog.closeDialog();
		documentsNotice = true;
	}

	/** After an exchange: back to the home tab. */
	void showMainMenu() {
		closeExchangeDialog();
		setCurrentTab(0);
		refreshContent();
	}

	/** After an exchange: stay on the current tab and reload it. */
	void showCurrent() {
		closeExchangeDialog();
		refreshContent();
	}

	void returnToMain() {
		showMainMenu();
	}

	void continueExchange() {
		showCurrent();
	}

	/**
	 * Confirmation of the exchange with the saved choice of data.
	 */
	void onDialogConfirmed() {
		sessionManager.getSessionState().requests = ExchangeHelper.loadFilterList(this);
		sessionManager.getSessionState().responses = ExchangeHelper.loadFilterList(this);
		sendSessionData(false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean hideReports = DatabaseHelper.getParam(this, "prefHideReportsMenu", false, Boolean.class);
		menu.findItem(R.id.itReports).setVisible(!hideReports);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.itExchange: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Обмен данными");
				builder.setMessage("Выполнить обмен с сервером?");
				builder.setPositiveButton("Да", new MainDialogListener(this));
				builder.setNegativeButton("Отмена", null);
				builder.show();
				return true;
			}
			case R.id.itManual:
				// Choosing the data to exchange may be locked by the server behind the admin password.
				if (DatabaseHelper.getParam(this, "prefDisableExchangeSetup", false, Boolean.class)
						&& DatabaseHelper.getParam(this, "prefAdminPass", "", String.class).length() > 0) {
					AppUtils.showPasswordDialog(this, "Пароль", new MainPasswordCallback2(this));
				} else {
					menu.performIdentifierAction(R.id.itManualAlt, 0);
				}
				return true;
			case R.id.itManualAlt:
				startActivityForResult(new Intent(this, ExchangeActivity.class), REQUEST_EXCHANGE);
				return true;
			case R.id.itSendRequests:
				sessionManager.getSessionState().requests = new RequestList(this);
				sessionManager.getSessionState().responses = new RequestList(this);
				startExchange(false, false);
				return true;
			case R.id.itGps:
				startActivity(new Intent(this, GPSTrackerActivity.class));
				return true;
			case R.id.itSalesPlan:
				startActivity(new Intent(this, SalesPlanReportActivity.class));
				return true;
			case R.id.itStatistics:
				startActivity(new Intent(this, StatisticsActivity.class));
				return true;
			case R.id.itExpiredDebt:
				startActivity(new Intent(this, ExpiredDebtReportActivity.class));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EXCHANGE && resultCode == RESULT_OK && data != null) {
			sessionManager.getSessionState().requests = data.getStringArrayListExtra("exchangeMask");
			sessionManager.getSessionState().responses = data.getStringArrayListExtra("exchangeMaskDownload");
			sendSessionData(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The automatic exchange runs while the main screen is shown; other screens pause it.
		LocalBroadcastManager.getInstance(this).sendBroadcast(ExchangeService.createEventIntent(1));
		updateViews();
		checkLocation();
	}

	/**
	 * When the server requires GPS, the work cannot go on without the location permission and
	 * an enabled GPS: the dialog leads to the settings or closes the app.
	 */
	private void checkLocation() {
		if (!DatabaseHelper.getParam(this, "prefRequiredGps", false, Boolean.class) || locationDialog != null)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setNegativeButton("Выход", new ExitDialogClickListener(this));
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			builder.setTitle("Нет доступа к местоположению");
			builder.setMessage("Разрешите приложению доступ к местоположению в настройках приложений.");
			builder.setPositiveButton("Настройки", new ManageAppsClickListener(this));
			builder.show();
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm != null && !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			builder.setTitle("GPS отключен");
			builder.setMessage("Для работы программы необходимо включить GPS.");
			builder.setPositiveButton("Настройки", new LocationSettingsListener(this));
			locationDialog = builder.show();
		}
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Завершить работу с программой?");
		builder.setPositiveButton("Да", new ExitClickListener(this));
		builder.setNegativeButton("Нет", null);
		builder.show();
	}

	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Back in a tab's screen finishes that screen through its parent: ask before closing the app.
	 */
	@Override
	public void finishFromChild(Activity child) {
		showExitDialog();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(eventReceiver);
		LocalBroadcastManager.getInstance(this).sendBroadcast(ExchangeService.createEventIntent(2));
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}
}
