/*
 * Shows a grid of status buttons for one customer, read from the local database, and keeps that
 * customer's status records up to date. onCreate picks the customer, either the saved default or
 * the first one by name, and shows its name. onResume, unless the app is busy, starts a 60-second
 * StatusPollTask timer, records due status closures with updateStatusesData, and rebuilds the
 * buttons with refreshStatuses. Every database access opens a new DatabaseHelper and closes it
 * again inside a lock on DatabaseHelper.class. A different customer chosen through request 6000
 * reloads the name and the grid.
 */
package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;

public class StatusesActivity extends Activity {
	TextView clientView;
	TextView currentTime;
	LinearLayout statusesTable;
	String selectedClientId;
	/**
	 * Holds StatusBackground objects in button creation order, so a button's integer tag is its
	 * index in this list.
	 */
	List statusButtons = new ArrayList<>();
	Handler handler;
	Runnable refreshRunnable;
	/**
	 * Cleared by refreshStatuses and set by onPause.
	 */
	boolean paused = false;
	/**
	 * A cancelled Timer can't be reused, so onResume creates a new one each time.
	 */
	private Timer timer = null;
	View.OnClickListener statusClickListener = new StatusClickListener(this);

	/**
	 * Example: customers by name_lower are [A, B, C]; a saved id B gives index 1 and selects B,
	 * while an unknown id leaves index 0 and selects A. With no customers, the zero GUID is used.
	 */
	private void loadClientId() {
		List<String> clientIds = new ArrayList<>();
		int index = 0;
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				selectedClientId = DatabaseHelper.readParam(dbHelper, "prefDefaultObjectId", "00000000-0000-0000-0000-000000000000", String.class);
				Cursor cursor = dbHelper.database.query("customers", new String[] { "id_customer" },null,null,null,null,"name_lower");
				boolean found = false;
				int currentPosition = 0;
				while (cursor.moveToNext()) {
					String id = cursor.getString(cursor.getColumnIndex("id_customer"));
					clientIds.add(id);
					// Only the first match counts; its position in the name-ordered list becomes
					// the index.
					if (!found && id.equals(selectedClientId)) {
						index = currentPosition;
						found = true;
					}
					currentPosition++;
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
		selectedClientId = clientIds.size() > 0 ? clientIds.get(index) : "00000000-0000-0000-0000-000000000000";
	}

	/**
	 * Needs selectedClientId to be set already; if there is no matching row or the name is null,
	 * the placeholder text is shown.
	 */
	private void loadClientName() {
		String clientName = "Не задано";
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				Cursor cursor = dbHelper.database.query("customers", new String[]{"name"}, "id_customer=?", new String[]{selectedClientId},null,null,null);
				if (cursor.moveToFirst()) {
					if (!cursor.isNull(0)) {
						clientName = cursor.getString(0);
					}
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
		clientView.setText(clientName);
	}
	
	/**
	 * Finds status rows with status 1 whose time is at or before now and that have no status 0 row
	 * with the same guid. For each one it inserts a status 0 row with the same status, customer
	 * and guid, marked for sending. The new row then excludes its source from later runs, so each
	 * row is closed only once. Returns the number of rows inserted.
	 */
	final int updateStatusesData() {
		int updateCount = 0;
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				dbHelper.openDefault();
				dbHelper.beginTransaction();
				Cursor cursor = dbHelper.database.rawQuery("SELECT id_status, time AS date, id_customer, guid FROM statuses_data WHERE time<=? AND status=1 AND (SELECT t.guid FROM statuses_data t WHERE t.guid=statuses_data.guid AND status=0) ISNULL",
					new String[] {AppUtils.formatDate(Calendar.getInstance())});
				ContentValues newRow = new ContentValues();
				while (cursor.moveToNext()) {
					newRow.clear();
					newRow.put("id_status", cursor.getString(cursor.getColumnIndex("id_status")));
					// The value read from the time column is written to the new row's date column.
					newRow.put("date", cursor.getString(cursor.getColumnIndex("date")));
					newRow.put("to_send", 1);
					newRow.put("is_send", 0);
					newRow.put("status", 0);
					newRow.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					newRow.put("guid", cursor.getString(cursor.getColumnIndex("guid")));
					dbHelper.database.insert("statuses_data", null, newRow);
					updateCount++;
				}
				cursor.close();
				dbHelper.commitTransaction();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbHelper.endTransaction();
				dbHelper.close();
			}
		}
		StringHelper.logValue("updateStatusesData ", updateCount, "StatusesActivity");
		return updateCount;
	}
	
	/**
	 * Runs refreshRunnable once on the calling thread, then rebuilds the whole grid in two passes.
	 * The first pass loads every status with its latest state for the customer. The second turns
	 * each statuses_place row into one horizontal row of buttons.
	 */
	public void refreshStatuses() {
		Log.v("StatusesActivity", "refresh");
		paused = false;
		refreshRunnable.run();
		statusesTable.removeAllViews();
		statusButtons.clear();

		// Converts dp to pixels; at density 2.0 the padding is 20 px and the margins are 10 px.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		int margins = (int) (5 * getResources().getDisplayMetrics().density);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;

		DatabaseHelper dbHelper = new DatabaseHelper(this);
		synchronized (DatabaseHelper.class) {
			try {
				// Button ids are pre-incremented, so the first button gets 6001.
				int id = 6000;
				dbHelper.openDefault();
				// load from db
				List fullStatuses = new ArrayList();
				Cursor cursor = dbHelper.database.rawQuery("SELECT " +
						"statuses.id_status AS id_status, " +
						"statuses.name AS name, " +
						"statuses.color AS color, " +
						"statuses.lock_ids AS lock_ids, " +
						"statuses.time AS time, " +
						"(SELECT statuses_data.status FROM statuses_data WHERE statuses_data.id_status = statuses.id_status AND statuses_data.id_customer=? ORDER BY statuses_data._id DESC LIMIT 1) AS status " +
						"FROM statuses ",
						new String[] {selectedClientId });
				while (cursor.moveToNext()) {
					StatusBackground background = new StatusBackground(this, null);
					// StatusBackground fields are reused here: text holds the status id and height
					// holds the time value.
					background.text = cursor.getString(cursor.getColumnIndex("id_status"));
					background.label = cursor.getString(cursor.getColumnIndex("name"));
					// Forcing the alpha byte makes the colour opaque, so parsed 0x00FF0000 becomes
					// 0xFFFF0000.
					background.color = AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color"))) | 0xFF000000;
					cursor.getString(cursor.getColumnIndex("lock_ids"));
					background.height = cursor.getInt(cursor.getColumnIndex("time"));
					background.rightAligned = !cursor.isNull(cursor.getColumnIndex("status")) && cursor.getInt(cursor.getColumnIndex("status")) == 1;
					fullStatuses.add(background);
				}
				cursor.close();
				// setup ui
				cursor = dbHelper.database.query("statuses_place", new String[] { "*" }, null, null,null,null, null);
				int position = 0;

				while (cursor.moveToNext()) {
					String label = cursor.getString(cursor.getColumnIndex("label"));
					Log.v("StatusesActivity", "row " + label);
					// Ids are compared exactly as split, without trimming; an id that matches no
					// loaded status gets no button.
					String[] ids = label.split(",");
					LinearLayout row = new LinearLayout(this);
					LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
					row.setLayoutParams(rowParams);
					row.setOrientation(LinearLayout.HORIZONTAL);
					row.setPadding(padding, padding, padding, padding);
					row.setGravity(Gravity.CENTER_VERTICAL);
					for (int i = 0; i < ids.length; i++) {
						StatusBackground bna = null;
						// выбрать из исходного списка статусов
						for (Object o : fullStatuses) {
							if (((StatusBackground) o).text.equals(ids[i])) {
								bna = (StatusBackground) o;
								break;
							}
						}
						if (bna == null) {
							continue;
						}
						// Example: a 1080x1920 screen, 3 ids in a row and 4 place rows give
						// 360x480 buttons. Inside this loop the cursor count is at least 1, and
						// split always returns at least one element.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(screenWidth / ids.length, screenHeight / cursor.getCount(), 1);
						param.leftMargin = margins;
						param.rightMargin = margins;
						Button statusButton = new Button(this);
						statusButton.setId(++id);
						// position counts only buttons actually created, so it stays in step with
						// statusButtons.
						statusButton.setTag(position++);
						statusButton.setLayoutParams(param);
						statusButton.setText(bna.label);
						statusButton.setOnClickListener(statusClickListener);
						row.addView(statusButton);
						bna.width = statusButton.getId(); // изпользовать для хранения id кнопки
						bna.applyBackground(statusButton);
						statusButtons.add(bna);
					}
					statusesTable.addView(row);
				}
				cursor.close();
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 6000 returns the chosen customer in the id_customer extra.
		if (requestCode == 6000) {
			if (resultCode == RESULT_OK && data != null) {
				String result = data.getStringExtra("id_customer");
				// The name and the grid reload only when the customer actually changes.
				if (!result.equals(selectedClientId)) {
					selectedClientId = result;
					loadClientName();
					refreshStatuses();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statuses_page);
		
		TextView labelClient = (TextView) findViewById(R.id.tvLabelClient);
		currentTime = (TextView) findViewById(R.id.tvCurrentTime);
		clientView = (TextView) findViewById(R.id.edClient);
		statusesTable = (LinearLayout) findViewById(R.id.statusesTable);
		labelClient.setText(AppUtils.getLocaleString(this, R.array.clientLocale) + ":");

		clientView.setOnClickListener(new CustomerSelectClickListener(this));

		handler = new Handler();
		refreshRunnable = new ClockTicker(this);
		// Must run before loadClientName, which queries by selectedClientId.
		loadClientId();
		loadClientName();
	}
	
	@Override
	protected void onPause() {
		paused = true;
		if (timer != null) {
			timer.cancel();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AClientApp app = (AClientApp) getApplication();
		// While the app is busy, no timer is started and the screen is neither updated nor
		// rebuilt.
		if (!app.isBusy()) {
			timer = new Timer();
			// The first poll runs after 60 s and then every 60 s, on the Timer's own background
			// thread.
			timer.schedule(new StatusPollTask(this), 60000L, 60000L);
			// Runs before refreshStatuses so that newly inserted status 0 rows already appear in
			// each status's latest state.
			updateStatusesData();
			refreshStatuses();
		}
	}

}
