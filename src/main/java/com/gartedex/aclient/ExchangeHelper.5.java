package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Copies tables from an exchange database into the app database and applies the settings it
 * carries.
 */
public class ExchangeHelper {

	/**
	 * Copies an exchange database (sourceDbHelper) into the app database (targetDbHelper), one
	 * section for each name in dataSections. "full" or "download_full" selects every section. Each
	 * table gets its own transaction. When markerState turns active, the method returns false, and
	 * everything committed before that point stays in the target. It returns true only after every
	 * step has run. markerState is cast to FlagReader at each check, so any other MarkerInterface
	 * implementation throws ClassCastException at the first check.
	 */
	public static boolean exchangeData(
			Context context,
			DatabaseHelper sourceDbHelper,
			DatabaseHelper targetDbHelper,
			List<String> dataSections,
			boolean reduceData,
			MarkerInterface markerState
	) {

		NetworkEvents.SessionState sessionState = ((AClientApp) context.getApplicationContext()).getSessionState();
		// retries starts at zero on every call. It ends as the sum of what updateTableRows returns
		// for the tables near the end. A call that stops early leaves only a partial sum.
		sessionState.retries = 0;
		// Either full variant selects every section below.
		boolean fullUpdate = dataSections.contains("full") || dataSections.contains("download_full");

		// ------------------------------------------------------------------
		// settings
		if (fullUpdate || dataSections.contains("settings")) {
			// A missing settings table skips only the preference import. The other tables of this
			// section below are still copied.
			boolean settingsNeeded = sourceDbHelper.tableExists("settings");

			Log.v("ExchangeHelper", "SETTINGS_TABLE " + settingsNeeded);
			if (settingsNeeded) {
				Log.v("ExchangeHelper", "Processing settings started...");
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// Snapshot of the current preference values, taken before the editor changes
				// anything. It chooses the type each setting is stored as.
				final Map<String, ?> defaultValues = preferences.getAll();
				final SharedPreferences.Editor editor = preferences.edit();

				final Cursor cursorSettings = sourceDbHelper.database.query(
						"settings",
						new String[]{"skey", "svalue"},
						null, null, null, null, null);

				boolean gpsChanged = false;
				while (cursorSettings.moveToNext()) {
					final String sKey = cursorSettings.getString(0);
					if (DocumentLabels.preferenceKeys.contains(sKey)) {
						// Keys in DocumentLabels.preferenceKeys go to the target database as text,
						// each in its own short transaction. The runtime GPS and session values
						// are then updated from the same text. All other keys go through
						// SharedPreferences in the else branch below.
						targetDbHelper.beginTransaction();
						try {
							String sValue = cursorSettings.getString(1);
							DatabaseHelper.writeParam(targetDbHelper, sKey, sValue, String.class);
							targetDbHelper.commitTransaction();
						} finally {
							targetDbHelper.endTransaction();
						}
						if ("prefGpsMinTimeMillis".equals(sKey) || "prefGpsMinDistanceMeters".equals(sKey) || "prefExchangeSessionTime".equals(sKey)) {
							// -1 marks a value that did not parse. The check below also drops
							// every negative number, so "0" is applied but "-5" and "abc" are
							// ignored. The raw text has already been stored by writeParam either
							// way.
							long value = -1;
							try {
								value = Long.parseLong(cursorSettings.getString(1));
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (value > -1) {
								// gpsChanged is set only when the value actually differs, so
								// resending the current settings does not cause the broadcast.
								if ("prefGpsMinTimeMillis".equals(sKey) && GPSTracker.getMinTimeMillis() != value) {
									GPSTracker.setMinTimeMillis(value);
									gpsChanged = true;
								}
								if ("prefGpsMinDistanceMeters".equals(sKey) && GPSTracker.getMinDistanceMeters() != value) {
									GPSTracker.setMinDistanceMeters(value);
									gpsChanged = true;
								}
								// The session time is applied whenever it parses, and it never
								// sets gpsChanged.
								if ("prefExchangeSessionTime".equals(sKey)) {
									AClientApp.setSessionTime(value);
								}
							}
						} else if ("prefGpsWorkTimes".equals(sKey)) {
							String value = cursorSettings.getString(1);
							if (!value.equals(GPSTracker.getWorkTimes())) {
								GPSTracker.setWorkTimes(value);
								gpsChanged = true;
							}
						} else if ("prefGpsRecordType".equals(sKey)) {
							String value = cursorSettings.getString(1);
							if (!value.equals(GPSTracker.getRecordType())) {
								// A new record type is applied without setting gpsChanged, so on
								// its own it sends no broadcast.
								GPSTracker.setRecordType(value);
							}
						}
					} else {
						// Expected value type of a known preference, e.g. "int", "float", "bool".
						String type = (String) AppPreferences.DEFAULTS.get(sKey);
						// Keys that are neither in DocumentLabels.preferenceKeys nor in
						// AppPreferences.DEFAULTS are ignored.
						if (type != null) {

							String sValue = cursorSettings.getString(1);

							com.crashlytics.android.a.a("SETTING CONVERT: " + sKey + " " + type + " " + sValue);

							// The value is test-parsed against its declared type. A failure is
							// logged, and the row is skipped with the current preference
							// untouched. type.contains matches any type name containing "int" or
							// "bool", while "float" must match exactly. Boolean.valueOf never
							// throws, so boolean values always pass, and any text other than
							// "true" (in any letter case) becomes false.
							try {
								if (type.contains("int")) {
									Integer.valueOf(sValue);
								} else if (type.equals("float")) {
									Float.valueOf(sValue);
								} else if (type.contains("bool")) {
									Boolean.valueOf(sValue);
								}
							} catch (Exception e) {
								com.crashlytics.android.a.a(e);
								Log.v("ExchangeHelper", "невозможно преобразовать значение к заданному типу: " + sKey + " " + type + " " + sValue);
								AppUtils.logError("ExchangeHelper error convert SETTING_VALUE:(" + sKey + " " + type + " " + sValue + ")");
								continue;
							}
							com.crashlytics.android.a.a("SETTING PUT: " + sKey + " " + type + " " + sValue);

							try {
								// The stored type follows the class of the value currently in
								// SharedPreferences, taken before any edit, and not the DEFAULTS
								// type string. A key with no current value yields null here. The
								// resulting exception is caught below and the setting is not
								// written.
								String className = defaultValues.get(sKey).getClass().getName();
								if (className.contains("Integer")) {
									editor.putInt(sKey, Integer.valueOf(sValue));
								} else if (className.contains("Float")) {
									editor.putFloat(sKey, Float.valueOf(sValue));
								} else if (className.contains("Boolean")) {
									editor.putBoolean(sKey, Boolean.valueOf(sValue));
								} else {
									editor.putString(sKey, sValue);
								}
								Log.v("ExchangeHelper", "Setting " + sKey + " Value " + sValue);
							} catch (Exception e) {
								com.crashlytics.android.a.a(e);
								e.printStackTrace();
								Log.v("ExchangeHelper", "ошибка при установки значения параматрам " + e.getMessage());
								AppUtils.logError("ExchangeHelper error put SETTING:(" + sKey + " " + type + " " + sValue + ")");
							}
						}
					}
				}
				// All SharedPreferences changes from the loop are written together, synchronously,
				// by commit.
				editor.commit();

				AppPreferences.from(context).saveDefaults();
				cursorSettings.close();

				// Local broadcast with event 7. It is sent once after the loop, and only if the
				// GPS time, distance or work times changed.
				if (gpsChanged) {
					Intent intent = new Intent("com.gartedex.aclient");
					intent.putExtra("event", 7);
					LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
				}
			}

			// The first stop check comes after the settings were applied, so they are kept even
			// when the exchange is stopped. Each later check returns false in the same way before
			// the next table starts.
			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// documents
			if (sourceDbHelper.tableExists("documents")) {
				Log.v("ExchangeHelper", "Update documents visibility started...");
				// Each table is copied in its own transaction. If anything throws before
				// commitTransaction, the finally block ends the transaction without the commit
				// call and the exception leaves this method.
				targetDbHelper.beginTransaction();
				try {
					// Some source schemas have no name column, and name2 is read only when name
					// exists. Without them only visibility is written, so an existing document
					// keeps its names.
					boolean hasName = sourceDbHelper.hasColumn("documents", "name");
					Cursor cursor = sourceDbHelper.database.query(
							"documents",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						// One ContentValues is reused for every row. Clearing it first keeps a
						// column of one row from leaking into the next, which matters where
						// optional columns are put only sometimes.
						values.clear();
						if (hasName) {
							values.put("name", cursor.getString(cursor.getColumnIndex("name")));
							values.put("name2", cursor.getString(cursor.getColumnIndex("name2")));
						}
						values.put("visibility", cursor.getInt(cursor.getColumnIndex("visibility")));

						String idDocument = cursor.getString(cursor.getColumnIndex("idDocument"));
						// The aggregate query always yields exactly one row. _id is the largest
						// uid in the target. uid is the uid of the document with this idDocument,
						// or NULL when there is none. The query runs inside the open transaction,
						// so it sees documents inserted earlier in this loop. A repeated
						// idDocument in the source therefore updates the row just inserted instead
						// of adding a second one.
						Cursor cursorDocument = targetDbHelper.database.rawQuery(
								"SELECT MAX(uid) AS _id, (SELECT t.uid FROM documents t WHERE t.idDocument=?) AS uid FROM documents",
								new String[] {idDocument});
						if (cursorDocument.moveToFirst()) {
							if (!cursorDocument.isNull(cursorDocument.getColumnIndex("uid"))) {
								targetDbHelper.database.update("documents", values, "idDocument=?", new String[]{idDocument});
							} else {
								// A new document takes the next uid after the current maximum. For
								// example, existing uids 1 to 5 give the new row uid 6. On an
								// empty table MAX is NULL, which getInt reads as 0 on SQLite
								// cursors, so the first document gets uid 1.
								values.put("uid", cursorDocument.getInt(cursorDocument.getColumnIndex("_id")) + 1);
								values.put("idDocument", idDocument);
								targetDbHelper.database.insert("documents", null, values);
							}
						}
						cursorDocument.close();
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Update documents visibility finished.");
				}
			} else {
				Log.v("ExchangeHelper", "documents does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// columns
			if (sourceDbHelper.tableExists("column_settings")) {
				Log.v("ExchangeHelper", "Update columns started...");
				targetDbHelper.beginTransaction();
				try {
					boolean hasSortFlag = sourceDbHelper.hasColumn("column_settings", "sort_flag");
					Cursor cursor = sourceDbHelper.database.query(
							"column_settings",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					// Only fields with a usable value are written: a non-empty label, a positive
					// width or order, a non-null visibility and a non-empty sort_flag. Zero, empty
					// or NULL leaves the target value as it is, so a width of 0 cannot clear a
					// stored width.
					while (cursor.moveToNext()) {
						values.clear();
						String colField = cursor.getString(cursor.getColumnIndex("col_field"));
						if (!cursor.isNull(cursor.getColumnIndex("col_label"))) {
							String colLabel = cursor.getString(cursor.getColumnIndex("col_label"));
							if (colLabel.length() > 0) {
								values.put("col_label", colLabel);
							}
						}
						if (!cursor.isNull(cursor.getColumnIndex("col_width"))) {
							int colWidth = cursor.getInt(cursor.getColumnIndex("col_width"));
							if (colWidth > 0) {
								values.put("col_width", colWidth);
							}
						}
						if (!cursor.isNull(cursor.getColumnIndex("col_order"))) {
							int colOrder = cursor.getInt(cursor.getColumnIndex("col_order"));
							if (colOrder > 0) {
								values.put("col_order", colOrder);
							}
						}
						if (!cursor.isNull(cursor.getColumnIndex("col_visibility"))) {
							values.put("col_visibility", cursor.getInt(cursor.getColumnIndex("col_visibility")));
						}
						// sort_flag is checked as text first, so an empty string is not stored as
						// 0.
						if (hasSortFlag && !cursor.isNull(cursor.getColumnIndex("sort_flag")) && !TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("sort_flag")))) {
							values.put("sort_flag", cursor.getInt(cursor.getColumnIndex("sort_flag")));
						}
						// Update only. A col_field with no row in the target columns table is not
						// created.
						targetDbHelper.database.update(
								"columns",
								values,
								"col_field=?",
								new String[]{colField});
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Update columns finished.");
				}
			} else {
				Log.v("ExchangeHelper", "column_settings does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// custom_params
			copyTable(sourceDbHelper, targetDbHelper, "custom_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "required_param", "visibility"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// refund_type
			copyTable(sourceDbHelper, targetDbHelper, "refund_type", new String[]{"id_record", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// unit_type
			copyTable(sourceDbHelper, targetDbHelper, "unit_type", new String[]{"id_record", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// worksheet_params
			copyTable(sourceDbHelper, targetDbHelper, "worksheet_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "id_type"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// worksheet_types
			copyTable(sourceDbHelper, targetDbHelper, "worksheet_types", new String[]{"id_type", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// document_tabs
			copyTable(sourceDbHelper, targetDbHelper, "document_tabs", new String[]{"_id", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// remains_params
			copyTable(sourceDbHelper, targetDbHelper, "remains_params", new String[]{"id_param", "label", "type", "default_value", "control_params"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// writeoff_params
			copyTable(sourceDbHelper, targetDbHelper, "writeoff_params", new String[]{"id_param", "label", "type", "default_value", "control_params"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// custom_params_list
			copyTable(sourceDbHelper, targetDbHelper, "custom_params_list", new String[]{"_id", "id_param", "value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// photoreport_types
			copyTable(sourceDbHelper, targetDbHelper, "photoreport_types", new String[]{"_id", "name"});
		}

		// ------------------------------------------------------------------
		// customers
		if (fullUpdate || dataSections.contains("customers")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			Log.v("ExchangeHelper", "Copy customers start...");
			targetDbHelper.beginTransaction();
			try {
				// Optional columns are looked up once, before the loop. A column missing from the
				// source is left out of ContentValues, and the target column keeps its table
				// default on insert.
				boolean hasIdPriceType = sourceDbHelper.hasColumn("customers", "id_pt");
				boolean hasStatus = sourceDbHelper.hasColumn("customers", "status");
				boolean hasBlocked = sourceDbHelper.hasColumn("customers", "blocked");
				boolean hasDebtDays = sourceDbHelper.hasColumn("customers", "debt_days");
				boolean hasIdStorage = sourceDbHelper.hasColumn("customers", "id_storage");
				boolean hasReqParams = sourceDbHelper.hasColumn("customers", "req_params");
				boolean hasProfit = sourceDbHelper.hasColumn("customers", "profit");
				boolean hasMinAmount = sourceDbHelper.hasColumn("customers", "minAmount");
				boolean hasSource = sourceDbHelper.hasColumn("customers", "source");
				boolean hasRebate = sourceDbHelper.hasColumn("customers", "rebate");
				boolean hasIdCategory = sourceDbHelper.hasColumn("customers", "id_category");
				Cursor cursor = sourceDbHelper.database.query(
						"customers",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				int i = 0;
				while (cursor.moveToNext()) {
					// With reduceData only the first two customers are inserted. The loop still
					// walks the rest of the cursor without writing them. Products follow the same
					// scheme with a limit of ten.
					if (reduceData) {
						if (i >= 2) {
							continue;
						}
						i++;
					}
					values.clear();
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					String value = cursor.getString(cursor.getColumnIndex("name"));
					values.put("name", value);
					// name_lower holds the name lower-cased with the device's default locale.
					values.put("name_lower", value.toLowerCase(Locale.getDefault()));
					values.put("code1c", cursor.getString(cursor.getColumnIndex("code1c")));
					values.put("balance", cursor.getFloat(cursor.getColumnIndex("balance")));
					if (hasIdPriceType) {
						values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					}
					if (hasStatus) {
						values.put("status", cursor.getString(cursor.getColumnIndex("status")));
						// color is read only when the status column exists. It is stored as the
						// decimal text of the parsed color, while products and matrix_data store
						// the parsed value itself.
						values.put("color", String.valueOf(AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color")))));
					}
					if (hasBlocked) {
						values.put("blocked", cursor.getInt(cursor.getColumnIndex("blocked")));
					}
					if (hasDebtDays) {
						values.put("debt_days", cursor.getFloat(cursor.getColumnIndex("debt_days")));
					}
					if (hasIdStorage) {
						values.put("id_storage", cursor.getString(cursor.getColumnIndex("id_storage")));
					}
					if (hasReqParams) {
						values.put("req_params", cursor.getString(cursor.getColumnIndex("req_params")));
					}
					if (hasProfit) {
						values.put("profit", cursor.getFloat(cursor.getColumnIndex("profit")));
					}
					if (hasMinAmount) {
						values.put("minAmount", cursor.getFloat(cursor.getColumnIndex("minAmount")));
					}
					if (hasSource) {
						values.put("source", cursor.getString(cursor.getColumnIndex("source")));
					}
					if (hasRebate) {
						values.put("rebate", cursor.getFloat(cursor.getColumnIndex("rebate")));
					}
					if (hasIdCategory) {
						values.put("id_category", cursor.getString(cursor.getColumnIndex("id_category")));
					}
					// Customers are only inserted here and are never matched against rows already
					// in the target.
					targetDbHelper.database.insert("customers", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy customers finish.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// address
			copyTable(sourceDbHelper, targetDbHelper, "address", new String[]{"id_address", "id_customer", "address", "id_pt", "gps_longitude", "gps_latitude", "status", "color", "blocked"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// urlico
			copyTable(sourceDbHelper, targetDbHelper, "urlico", new String[]{"id_urlico", "id_address", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// debt
			if (sourceDbHelper.tableExists("debt")) {
				Log.v("ExchangeHelper", "Copy debt started...");
				targetDbHelper.beginTransaction();
				try {
					boolean hasDate = sourceDbHelper.hasColumn("debt", "date");
					boolean hasIdContract = sourceDbHelper.hasColumn("debt", "id_contract");
					Cursor cursor = sourceDbHelper.database.query(
							"debt",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						String recordDate = cursor.getString(cursor.getColumnIndex("record_datetime"));
						// A date without '-' is parsed with AppUtils.parseDate and rewritten with
						// formatCalendar. A date that already contains '-' is stored unchanged.
						// The same rule applies to the other date columns handled this way below.
						if (!recordDate.contains("-")) {
							recordDate = AppUtils.formatCalendar(AppUtils.parseDate(recordDate, null));
						}
						values.put("record_datetime", recordDate);
						values.put("dsum", cursor.getDouble(cursor.getColumnIndex("dsum")));
						if (hasDate) {
							values.put("date", cursor.getString(cursor.getColumnIndex("date")));
						}
						if (hasIdContract) {
							values.put("id_contract", cursor.getString(cursor.getColumnIndex("id_contract")));
						}
						targetDbHelper.database.insert("debt", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy debt finished.");
				}
			} else {
				Log.v("ExchangeHelper", "debt does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// debt_unpaid
			if (sourceDbHelper.tableExists("debt_unpaid")) {
				Log.v("ExchangeHelper", "Copy debt_unpaid started...");
				targetDbHelper.beginTransaction();
				try {
					// _id is copied only when the source has that column.
					boolean hasIdDoc = sourceDbHelper.hasColumn("debt_unpaid", "_id");
					Cursor cursor = sourceDbHelper.database.query(
							"debt_unpaid",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						String recordDate = cursor.getString(cursor.getColumnIndex("record_datetime"));
						if (!recordDate.contains("-")) {
							recordDate = AppUtils.formatCalendar(AppUtils.parseDate(recordDate, null));
						}
						values.put("record_datetime", recordDate);
						values.put("dsum", cursor.getDouble(cursor.getColumnIndex("dsum")));
						if (hasIdDoc) {
							values.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
						}
						targetDbHelper.database.insert("debt_unpaid", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy debt_unpaid finished.");
				}
			} else {
				Log.v("ExchangeHelper", "debt_unpaid does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customers_params
			copyTable(sourceDbHelper, targetDbHelper, "customers_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "edited", "debt_field", "new_doc_field", "flag"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customers_params_data
			copyTable(sourceDbHelper, targetDbHelper, "customers_params_data", new String[]{"id_customer", "id_param", "value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// cash_collectors
			if (sourceDbHelper.tableExists("cash_collectors")) {
				Log.v("ExchangeHelper", "Copy cash_collectors started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"cash_collectors",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_collector", cursor.getString(cursor.getColumnIndex("id_collector")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						// name_lower is the collector name lower-cased with the device's default
						// locale.
						values.put("name_lower", cursor.getString(cursor.getColumnIndex("name")).toLowerCase(Locale.getDefault()));
						targetDbHelper.database.insert("cash_collectors", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy cash_collectors finished.");
				}
			} else {
				Log.v("ExchangeHelper", "cash_collectors does not exist");
			}

			// ------------------------------------------------------------------
			// client_contracts
			copyTable(sourceDbHelper, targetDbHelper, "client_contracts", new String[]{"id_contract", "id_customer", "id_address", "name", "id_pt", "req_sum", "sum_notify", "sum_max", "blocked"});

			// ------------------------------------------------------------------
			// client_categories
			copyTable(sourceDbHelper, targetDbHelper, "client_categories", new String[]{"id_category", "id_parent", "name", "minAmount"});

			// ------------------------------------------------------------------
			// delivery_address
			copyTable(sourceDbHelper, targetDbHelper, "delivery_address", new String[]{"id_customer", "id_address", "position", "name", "address", "sector"});

			// ------------------------------------------------------------------
			// other_documents
			copyTable(sourceDbHelper, targetDbHelper, "other_documents", new String[]{"id_customer", "name", "record_datetime", "dsum", "_id"});

			// ------------------------------------------------------------------
			// competitors
			copyTable(sourceDbHelper, targetDbHelper, "competitors", new String[]{"_id", "name"});

			// ------------------------------------------------------------------
			// firms
			copyTable(sourceDbHelper, targetDbHelper, "firms", new String[]{"_id", "name", "address_l", "address_f", "bank_name", "bank_bik", "calc_r", "corr_r", "innkpp1", "code1c", "boss_name", "entrepreneur_name", "bookkeeper_name", "economic_entity"});
		}

		// ------------------------------------------------------------------
		// products
		if (fullUpdate || dataSections.contains("products")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// categories
			copyTable(sourceDbHelper, targetDbHelper, "categories", new String[]{"id_category", "id_parent", "name", "minAmount"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// products
			Log.v("ExchangeHelper", "Copy products start...");
			// This table and sellspeed are queried without a tableExists check. The source must
			// contain them whenever products are requested. The same holds for customers, for
			// price_on_customer, price_type, product_pt and product_pt_customer in prices, for
			// visitplan and for messages.
			targetDbHelper.beginTransaction();
			try {
				boolean hasPictureName = sourceDbHelper.hasColumn("products", "picture_name");
				boolean hasColor = sourceDbHelper.hasColumn("products", "color");
				boolean hasProductType = sourceDbHelper.hasColumn("products", "product_type");
				boolean hasMinCount = sourceDbHelper.hasColumn("products", "min_count");
				boolean hasMinCount2 = sourceDbHelper.hasColumn("products", "min_count2");
				boolean hasIdPtCost = sourceDbHelper.hasColumn("products", "id_pt_Cost");
				boolean hasProfit = sourceDbHelper.hasColumn("products", "profit");
				boolean hasBarcode = sourceDbHelper.hasColumn("products", "barcode");
				boolean hasMeasure = sourceDbHelper.hasColumn("products", "measure");
				boolean hasLockDiscount = sourceDbHelper.hasColumn("products", "lock_discount");
				boolean hasDescription = sourceDbHelper.hasColumn("products", "description");
				boolean hasMinPrice = sourceDbHelper.hasColumn("products", "min_price");
				boolean hasTaxLevel = sourceDbHelper.hasColumn("products", "tax_level");
				boolean hasIdPtMin = sourceDbHelper.hasColumn("products", "id_pt_min");
				Cursor cursor = sourceDbHelper.database.query(
						"products",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				int i = 0;
				while (cursor.moveToNext()) {
					if (reduceData) {
						if (i >= 10) {
							continue;
						}
						i++;
					}
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					String value = cursor.getString(cursor.getColumnIndex("name"));
					values.put("name", value);
					values.put("name_lower", value.toLowerCase(Locale.getDefault()));
					values.put("id_category", cursor.getString(cursor.getColumnIndex("id_category")));
					values.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
					values.put("weight", cursor.getFloat(cursor.getColumnIndex("weight")));
					values.put("in_pack", cursor.getFloat(cursor.getColumnIndex("in_pack")));
					if (hasPictureName) {
						values.put("picture_name", cursor.getString(cursor.getColumnIndex("picture_name")));
						String pictureDateTime = cursor.getString(cursor.getColumnIndex("picture_datetime"));
						// picture_datetime is read only together with picture_name and follows the
						// same date rule as the other dates.
						if (!pictureDateTime.contains("-")) {
							pictureDateTime = AppUtils.formatCalendar(AppUtils.parseDate(pictureDateTime, null));
						}
						values.put("picture_datetime", pictureDateTime);
					}
					if (hasColor) {
						values.put("color", AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color"))));
					}
					if (hasProductType) {
						values.put("product_type", cursor.getInt(cursor.getColumnIndex("product_type")));
					}
					if (hasMinCount) {
						values.put("min_count", cursor.getFloat(cursor.getColumnIndex("min_count")));
					}
					if (hasIdPtCost) {
						values.put("id_pt_Cost", cursor.getString(cursor.getColumnIndex("id_pt_Cost")));
					}
					if (hasProfit) {
						values.put("profit", cursor.getFloat(cursor.getColumnIndex("profit")));
					}
					if (hasBarcode) {
						values.put("barcode", cursor.getString(cursor.getColumnIndex("barcode")));
					}
					if (hasMeasure) {
						values.put("measure", cursor.getString(cursor.getColumnIndex("measure")));
					}
					if (hasLockDiscount) {
						values.put("lock_discount", cursor.getInt(cursor.getColumnIndex("lock_discount")));
					}
					if (hasDescription) {
						values.put("description", cursor.getString(cursor.getColumnIndex("description")));
					}
					if (hasMinPrice) {
						values.put("min_price", cursor.getFloat(cursor.getColumnIndex("min_price")));
					}
					if (hasMinCount2) {
						values.put("min_count2", cursor.getFloat(cursor.getColumnIndex("min_count2")));
					}
					if (hasTaxLevel) {
						values.put("tax_level", cursor.getDouble(cursor.getColumnIndex("tax_level")));
					}
					if (hasIdPtMin) {
						values.put("id_pt_min", cursor.getString(cursor.getColumnIndex("id_pt_min")));
					}
					targetDbHelper.database.insert("products", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy products finish.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// sellspeed
			Log.v("ExchangeHelper", "Copy sellspeed start...");
			targetDbHelper.beginTransaction();
			try {
				boolean hasShipPrice = sourceDbHelper.hasColumn("sellspeed", "ship_price");
				boolean hasShippingDate = sourceDbHelper.hasColumn("sellspeed", "shipping_date");
				Cursor cursor = sourceDbHelper.database.query(
						"sellspeed",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("rest_on_date", cursor.getDouble(cursor.getColumnIndex("rest_on_date")));
					String value = cursor.getString(cursor.getColumnIndex("in_date"));
					if (!value.contains("-")) {
						// In-dates without '-' are rewritten to yyyy-MM-dd HH:mm by reformatDate.
						value = AppUtils.reformatDate(value, null, "yyyy-MM-dd HH:mm");
					}
					values.put("in_date", value);
					values.put("ship", cursor.getDouble(cursor.getColumnIndex("ship")));
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					if (hasShipPrice) {
						values.put("ship_price", cursor.getFloat(cursor.getColumnIndex("ship_price")));
					}
					if (hasShippingDate) {
						String shippingDate = cursor.getString(cursor.getColumnIndex("shipping_date"));
						// A null or empty shipping_date is stored as it is, without reformatting.
						if (!TextUtils.isEmpty(shippingDate) && !shippingDate.contains("-")) {
							shippingDate = AppUtils.reformatDate(shippingDate, null, "yyyy-MM-dd HH:mm");
						}
						values.put("shipping_date", shippingDate);
					}
					targetDbHelper.database.insert("sellspeed", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy sellspeed finished.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// discounts
			if (sourceDbHelper.tableExists("discounts")) {
				Log.v("ExchangeHelper", "Copy discounts started...");
				targetDbHelper.beginTransaction();
				try {
					// Fixed column list read by position. The indices below follow this projection
					// order.
					Cursor cursor = sourceDbHelper.database.query(
							"discounts",
							new String[]{"id_discount", "discount_info", "discount_date"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_discount", cursor.getString(0));
						values.put("discount_info", cursor.getString(1));
						String date = cursor.getString(2);
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("discount_date", date);
						targetDbHelper.database.insert("discounts", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy discounts finished.");
				}
			} else {
				Log.v("ExchangeHelper", "discounts does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// matrix
			copyTable(sourceDbHelper, targetDbHelper, "matrix", new String[]{"id_record", "name", "id_customer", "id_address", "main"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// matrix_data
			if (sourceDbHelper.tableExists("matrix_data")) {
				Log.v("ExchangeHelper", "Copy matrix_data started...");
				targetDbHelper.beginTransaction();
				try {
					boolean hasPrice = sourceDbHelper.hasColumn("matrix_data", "price");
					Cursor cursor = sourceDbHelper.database.query(
							"matrix_data",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_record", cursor.getString(cursor.getColumnIndex("id_record")));
						values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
						values.put("color", AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("color"))));
						if (hasPrice) {
							values.put("price", cursor.getFloat(cursor.getColumnIndex("price")));
						}
						targetDbHelper.database.insert("matrix_data", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy matrix_data finished.");
				}
			} else {
				Log.v("ExchangeHelper", "matrix_data does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// serial_numbers
			copyTable(sourceDbHelper, targetDbHelper, "serial_numbers", new String[]{"id_serial", "id_storage", "id_product", "sold_date", "activate_date", "mobile_number", "id_customer", "code1c"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// discounts_product
			if (sourceDbHelper.tableExists("discounts_product")) {
				Log.v("ExchangeHelper", "Copy discounts_product started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"discounts_product",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_discount", cursor.getString(cursor.getColumnIndex("id_discount")));
						String date = cursor.getString(cursor.getColumnIndex("begin_date"));
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("begin_date", date);
						date = cursor.getString(cursor.getColumnIndex("end_date"));
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("end_date", date);
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("description", cursor.getString(cursor.getColumnIndex("description")));
						targetDbHelper.database.insert("discounts_product", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy discounts_product finished.");
				}
			} else {
				Log.v("ExchangeHelper", "discounts_product does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// discounts_product_data
			copyTable(sourceDbHelper, targetDbHelper, "discounts_product_data", new String[]{"id_customer", "id_product", "id_discount"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// similar_product
			copyTable(sourceDbHelper, targetDbHelper, "similar_product", new String[]{"id_product", "id_similar"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// base_product
			copyTable(sourceDbHelper, targetDbHelper, "base_product", new String[]{"id_customer", "id_address", "id_product"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// contracts
			copyTable(sourceDbHelper, targetDbHelper, "contracts", new String[]{"id_contract", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// contracts_product
			copyTable(sourceDbHelper, targetDbHelper, "contracts_product", new String[]{"id_contract", "id_product"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// attributes
			copyTable(sourceDbHelper, targetDbHelper, "attributes", new String[]{"id_attribute", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_attributes
			copyTable(sourceDbHelper, targetDbHelper, "product_attributes", new String[]{"id_product", "id_attribute", "value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// nomen_units
			copyTable(sourceDbHelper, targetDbHelper, "nomen_units", new String[]{"id_record", "name", "id_product", "count", "weight"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_groups
			copyTable(sourceDbHelper, targetDbHelper, "product_groups", new String[]{"_id", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_types
			copyTable(sourceDbHelper, targetDbHelper, "product_types", new String[]{"_id", "name"});
		}

		// ------------------------------------------------------------------
		// prices
		if (fullUpdate || dataSections.contains("prices")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// price_on_customer
			Log.v("ExchangeHelper", "Copy price_on_customer started...");
			targetDbHelper.beginTransaction();
			try {
				boolean hasDiscount = sourceDbHelper.hasColumn("price_on_customer", "discount");
				Cursor cursor = sourceDbHelper.database.query(
						"price_on_customer",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("custom_price", cursor.getFloat(cursor.getColumnIndex("custom_price")));
					if (hasDiscount) {
						values.put("discount", cursor.getFloat(cursor.getColumnIndex("discount")));
					}
					targetDbHelper.database.insert("price_on_customer", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy price_on_customer finished.");

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// price_type
			Log.v("ExchangeHelper", "Copy price_type started...");
			targetDbHelper.beginTransaction();
			try {
				// Fixed column list read by position. The indices below follow this projection
				// order.
				Cursor cursor = sourceDbHelper.database.query(
						"price_type",
						new String[]{"id_pt", "pt_name", "id_base", "coeff", "round_side"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_pt", cursor.getString(0));
					values.put("pt_name", cursor.getString(1));
					values.put("id_base", cursor.getString(2));
					values.put("coeff", cursor.getDouble(3));
					values.put("round_side", cursor.getInt(4));
					targetDbHelper.database.insert("price_type", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy price_type finished.");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_pt
			Log.v("ExchangeHelper", "Copy product_pt started...");
			targetDbHelper.beginTransaction();
			try {
				boolean hasIdStorage = sourceDbHelper.hasColumn("product_pt", "id_storage");
				Cursor cursor = sourceDbHelper.database.query(
						"product_pt",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					values.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
					if (hasIdStorage) {
						values.put("id_storage", cursor.getString(cursor.getColumnIndex("id_storage")));
					}
					targetDbHelper.database.insert("product_pt", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy product_pt finished.");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_pt_customer
			Log.v("ExchangeHelper", "Copy product_pt_customer started...");
			targetDbHelper.beginTransaction();
			try {
				boolean hasIdAddress = sourceDbHelper.hasColumn("product_pt_customer", "id_address");
				Cursor cursor = sourceDbHelper.database.query(
						"product_pt_customer",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					if (hasIdAddress) {
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					}
					targetDbHelper.database.insert("product_pt_customer", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy product_pt_customer finished.");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// product_pt_category
			if (sourceDbHelper.tableExists("product_pt_category")) {
				Log.v("ExchangeHelper", "Copy product_pt_category started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"product_pt_category",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("id_category", cursor.getString(cursor.getColumnIndex("id_category")));
						values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
						targetDbHelper.database.insert("product_pt_category", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy product_pt_category finished.");
				}
			} else {
				Log.v("ExchangeHelper", "product_pt_category does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customer_discounts
			copyTable(sourceDbHelper, targetDbHelper, "customer_discounts", new String[]{"id_customer", "id_address", "id_product", "price", "discount"});
		}

		// ------------------------------------------------------------------
		// remains
		if (fullUpdate || dataSections.contains("d_remains")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// series
			copyTable(sourceDbHelper, targetDbHelper, "series", new String[]{"id_series", "id_product", "name", "quality", "count", "price", "id_storage"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// storage
			copyTable(sourceDbHelper, targetDbHelper, "storage", new String[]{"id_storage", "name", "master", "visibility"});
		}

		// ------------------------------------------------------------------
		// visitplan
		if (fullUpdate || dataSections.contains("visitplan")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			Log.v("ExchangeHelper", "Copy visitplan started...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"visitplan",
						new String[]{"id_visitplan", "id_customer", "id_address", "visit_date"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_visitplan", cursor.getString(cursor.getColumnIndex("id_visitplan")));
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					String visitDate = cursor.getString(cursor.getColumnIndex("visit_date"));
					if (!visitDate.contains("-")) {
						visitDate = AppUtils.formatCalendar(AppUtils.parseDate(visitDate, null));
					}
					values.put("visit_date", visitDate);
					targetDbHelper.database.insert("visitplan", null, values);
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
			}
			Log.v("ExchangeHelper", "Copy visitplan finish.");
		}

		// ------------------------------------------------------------------
		// tasks
		if (fullUpdate || dataSections.contains("tasks")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// tasks
			if (sourceDbHelper.tableExists("tasks")) {
				// Read from the target database, not from SharedPreferences, once for the whole
				// tasks pass.
				boolean doNotUpdate = (boolean) DatabaseHelper.readParam(targetDbHelper, "prefDoNotUpdateTask", false, Boolean.class);
				Log.v("ExchangeHelper", "Copy tasks started...");
				targetDbHelper.beginTransaction();
				try {
					boolean hasStatus = sourceDbHelper.hasColumn("tasks", "status");
					boolean hasTaskType = sourceDbHelper.hasColumn("tasks", "task_type");
					boolean hasFilename = sourceDbHelper.hasColumn("tasks", "filename");
					boolean hasEndDate = sourceDbHelper.hasColumn("tasks", "end_date");
					boolean hasIdEmployee = sourceDbHelper.hasColumn("tasks", "id_employee");
					boolean hasTaskFlag = sourceDbHelper.hasColumn("tasks", "task_flag");
					boolean hasDocumentTypes = sourceDbHelper.hasColumn("tasks", "document_types");
					boolean hasIdDeliveryAddress = sourceDbHelper.hasColumn("tasks", "id_delivery_address");
					Cursor cursor = sourceDbHelper.database.query(
							"tasks",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						String idTask = cursor.getString(cursor.getColumnIndex("id_task"));
						values.clear();
						values.put("id_task", idTask);
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
						if (hasTaskType) {
							values.put("task_type", cursor.getString(cursor.getColumnIndex("task_type")));
						}
						if (hasFilename) {
							values.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
						}
						String date = cursor.getString(cursor.getColumnIndex("date"));
						if (!date.contains("-")) {
							date = AppUtils.formatCalendar(AppUtils.parseDate(date, null));
						}
						values.put("date", date);
						values.put("subject", cursor.getString(cursor.getColumnIndex("subject")));
						values.put("document_type", cursor.getString(cursor.getColumnIndex("document_type")));
						if (hasEndDate) {
							String endDate = cursor.getString(cursor.getColumnIndex("end_date"));
							if (!endDate.contains("-") && !TextUtils.isEmpty(endDate)) {
								endDate = AppUtils.formatCalendar(AppUtils.parseDate(endDate, null));
							}
							values.put("end_date", endDate);
						}
						if (hasIdEmployee) {
							values.put("id_employee", cursor.getString(cursor.getColumnIndex("id_employee")));
						}
						if (hasTaskFlag) {
							values.put("task_flag", cursor.getInt(cursor.getColumnIndex("task_flag")));
						}
						if (hasDocumentTypes) {
							values.put("document_types", cursor.getString(cursor.getColumnIndex("document_types")));
						}
						if (hasIdDeliveryAddress) {
							values.put("id_delivery_address", cursor.getString(cursor.getColumnIndex("id_delivery_address")));
						}
						values.put("updated", 1);

						if (!targetDbHelper.hasRow("tasks", "id_task", idTask)) {
							targetDbHelper.database.insert("tasks", null, values);
						} else if (doNotUpdate) {
							// With prefDoNotUpdateTask set, an existing task is overwritten only
							// while its updated column is 1. A task whose updated value is
							// anything else keeps its local content. Every row written by this
							// loop carries updated=1.
							targetDbHelper.database.update("tasks", values, "id_task=? AND updated=1", new String[]{idTask});
						} else {
							targetDbHelper.database.update("tasks", values, "id_task=?", new String[]{idTask});
						}

						if (hasStatus) {
							// values is cleared so none of the tasks columns are carried into
							// tasks_data.
							values.clear();
							values.put("id_task", idTask);
							values.put("comment", cursor.getString(cursor.getColumnIndex("comment")).replaceAll("<br>", "\n"));
							String status = cursor.getString(cursor.getColumnIndex("status"));
							// An empty status is not written, so an existing tasks_data row keeps
							// the status it had.
							if (!TextUtils.isEmpty(status)) {
								values.put("status", status);
							}

							// Keyed by id_task. The row is updated when one exists and inserted
							// otherwise.
							if (targetDbHelper.hasRow("tasks_data", "id_task", idTask)) {
								targetDbHelper.database.update("tasks_data", values, "id_task=?", new String[]{idTask});
							} else {
								targetDbHelper.database.insert("tasks_data", null, values);
							}
						}
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy tasks finished.");
				}
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// tasks_params
			copyTable(sourceDbHelper, targetDbHelper, "tasks_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "func", "edited"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// tasks_params_data
			if (sourceDbHelper.tableExists("tasks_params_data")) {
				Log.v("ExchangeHelper", "Copy tasks_params_data started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"tasks_params_data",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						String idTask = cursor.getString(cursor.getColumnIndex("id_task"));
						String idParam = cursor.getString(cursor.getColumnIndex("id_param"));
						values.clear();
						values.put("value", cursor.getString(cursor.getColumnIndex("value")));
						values.put("is_send", 1);
						// Keyed by id_task and id_param. is_send is set to 1 on both the insert
						// and the update path.
						if (!targetDbHelper.hasRows("tasks_params_data", "id_task=? AND id_param=?", new String[]{idTask, idParam})) {
							values.put("id_task", idTask);
							values.put("id_param", idParam);
							targetDbHelper.database.insert("tasks_params_data", null, values);
						} else {
							targetDbHelper.database.update("tasks_params_data", values, "id_task=? AND id_param=?", new String[]{idTask, idParam});
						}
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy tasks_params_data finished.");
				}
			}
		}

		// ------------------------------------------------------------------
		// messages
		if (fullUpdate || dataSections.contains("messages")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			Log.v("ExchangeHelper", "Copy messages started...");
			targetDbHelper.beginTransaction();
			try {
				boolean hasFilename = sourceDbHelper.hasColumn("messages", "filename");
				Cursor cursor = sourceDbHelper.database.query(
						"messages",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					Cursor cursor1 = targetDbHelper.database.query(
							"messages",
							new String[]{"id_message"},
							"id_message=?",
							new String[]{cursor.getString(cursor.getColumnIndex("id_message"))},
							null, null, null);
					// Messages already in the target are left untouched. Only new id_message
					// values are inserted.
					if (!cursor1.moveToFirst()) {
						values.put("id_message", cursor.getString(cursor.getColumnIndex("id_message")));
						values.put("message_datetime", cursor.getString(cursor.getColumnIndex("message_datetime")));
						values.put("message_text", cursor.getString(cursor.getColumnIndex("message_text")));
						if (hasFilename) {
							values.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
						}
						targetDbHelper.database.insert("messages", null, values);
					}
					cursor1.close();
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy messages finished.");
			}
		}

		// ------------------------------------------------------------------
		// equipment
		if (fullUpdate || dataSections.contains("equipment")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// equipment
			copyTable(sourceDbHelper, targetDbHelper, "equipment", new String[]{"id_equipment", "name", "id_equip_type"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// customers_equipment
			copyTable(sourceDbHelper, targetDbHelper, "customers_equipment", new String[]{"id_customer", "id_address", "id_equipment"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// equipment_params
			copyTable(sourceDbHelper, targetDbHelper, "equipment_params", new String[]{"id_equip_type", "id_param", "label", "type", "default_value", "control_params", "visibility"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// equipment_data_params
			copyTable(sourceDbHelper, targetDbHelper, "equipment_data_params", new String[]{"id_param", "label", "type", "default_value", "control_params", "visibility", "flag"});
		}

		// ------------------------------------------------------------------
		// statuses
		if (fullUpdate || dataSections.contains("statuses")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// statuses
			copyTable(sourceDbHelper, targetDbHelper, "statuses", new String[]{"id_status", "name", "color", "lock_ids", "time"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// statuses_place
			copyTable(sourceDbHelper, targetDbHelper, "statuses_place", new String[]{"label"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// statuses_data
			if (sourceDbHelper.tableExists("statuses_data")) {
				Log.v("ExchangeHelper", "Copy statuses_data started...");
				targetDbHelper.beginTransaction();
				try {
					boolean hasTime = sourceDbHelper.hasColumn("statuses_data", "time");
					Cursor cursor = sourceDbHelper.database.query(
							"statuses_data",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						values.put("to_send", 1);
						values.put("is_send", 0);
						String data = cursor.getString(cursor.getColumnIndex("date"));
						if (!data.contains("-")) {
							data = AppUtils.formatCalendar(AppUtils.parseDate(data, null));
						}
						values.put("date", data);
						values.put("status", cursor.getInt(cursor.getColumnIndex("status")));
						values.put("id_status", cursor.getString(cursor.getColumnIndex("id_status")));
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						String guid = cursor.getString(cursor.getColumnIndex("guid"));
						// A row arriving without a guid gets a random one, so every inserted row
						// has a guid.
						if (TextUtils.isEmpty(guid)) {
							guid = UUID.randomUUID().toString();
						}
						values.put("guid", guid);
						if (hasTime) {
							int time = cursor.getInt(cursor.getColumnIndex("time"));
							if (time > 0) {
								// The end time is the normalized date plus time minutes. For
								// example, 10:30 with time 45 gives 11:15, and 23:50 with 20 rolls
								// over to 00:10 of the next day. The date must parse as yyyy-MM-dd
								// HH:mm here. A time of 0 or less leaves the column unset.
								Calendar calendar = AppUtils.parseDate(data, "yyyy-MM-dd HH:mm");
								calendar.add(Calendar.MINUTE, time);
								values.put("time", AppUtils.formatCalendar(calendar));
							}
						}
						targetDbHelper.database.insert("statuses_data", null, values);
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy statuses_data finished.");
				}
			} else {
				Log.v("ExchangeHelper", "statuses_data does not exist");
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// work_types
			copyTable(sourceDbHelper, targetDbHelper, "work_types", new String[]{"id_view", "label", "measure"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// work_clients
			copyTable(sourceDbHelper, targetDbHelper, "work_clients", new String[]{"id_customer", "id_view", "count"});
		}

		// ------------------------------------------------------------------
		// vehicle
		if (fullUpdate || dataSections.contains("vehicle")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// vehicle_types
			copyTable(sourceDbHelper, targetDbHelper, "vehicle_types", new String[]{"id_type", "name"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// vehicle_views
			copyTable(sourceDbHelper, targetDbHelper, "vehicle_views", new String[]{"id_type", "id_view", "name"});
		}

		// ------------------------------------------------------------------
		// employees
		if (fullUpdate || dataSections.contains("employees")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// employees
			copyTable(sourceDbHelper, targetDbHelper, "employees", new String[]{"_id", "label", "flag"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// client_employees
			copyTable(sourceDbHelper, targetDbHelper, "client_employees", new String[]{"id_customer", "id_employee"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// calculation_types
			copyTable(sourceDbHelper, targetDbHelper, "calculation_types", new String[]{"_id", "label", "default_value"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// shift_types
			copyTable(sourceDbHelper, targetDbHelper, "shift_types", new String[]{"_id", "label", "default_value"});
		}

		// ------------------------------------------------------------------
		// reports
		if (fullUpdate || dataSections.contains("reports")) {

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// sales_plan
			copyTable(sourceDbHelper, targetDbHelper, "sales_plan", new String[]{"title", "id_category", "plan", "plan_day", "fact_day", "fact", "failure", "forecast"});

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// sales_history
			copyTableFiltered(sourceDbHelper, targetDbHelper, "sales_history", new String[]{"id_customer", "id_address", "id_product", "req_sum", "weight", "date", "count"}, new DateColumnHandler());

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// realization
			if (sourceDbHelper.tableExists("realization")) {
				Log.v("ExchangeHelper", "Copy realization started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query(
							"realization",
							new String[]{"*"},
							null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						String date = cursor.getString(cursor.getColumnIndex("date"));
						if (!date.contains("-")) {
							date = AppUtils.reformatDate(date, null, "yyyy-MM-dd HH:mm");
						}
						values.put("date", date);
						values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
						values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("address", cursor.getString(cursor.getColumnIndex("address")));
						values.put("req_sum", cursor.getDouble(cursor.getColumnIndex("req_sum")));
						values.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
						Cursor cursor1 = targetDbHelper.database.query(
								"realization",
								new String[]{"_id"},
								"_id=?",
								new String[]{cursor.getString(cursor.getColumnIndex("_id"))},
								null, null, null);
						// Keyed by _id. On update, _id is not in values, so it stays as it is.
						if (!cursor1.moveToFirst()) {
							values.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
							targetDbHelper.database.insert("realization", null, values);
						} else {
							targetDbHelper.database.update("realization",
									values,
									"_id=?",
									new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
						}
						cursor1.close();
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy realization finished.");
				}
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// realization_data
			if (sourceDbHelper.tableExists("realization_data")) {
				Log.v("ExchangeHelper", "Copy realization_data started...");
				targetDbHelper.beginTransaction();
				try {
					Cursor cursor = sourceDbHelper.database.query("realization_data", new String[]{"*"}, null, null, null, null, null);
					ContentValues values = new ContentValues();
					while (cursor.moveToNext()) {
						values.clear();
						String idRecord = cursor.getString(cursor.getColumnIndex("id_record"));
						String _id = cursor.getString(cursor.getColumnIndex("_id"));
						String idProduct = cursor.getString(cursor.getColumnIndex("id_product"));
						values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
						values.put("name", cursor.getString(cursor.getColumnIndex("name")));
						values.put("place_measure", cursor.getString(cursor.getColumnIndex("place_measure")));
						values.put("place_count", cursor.getDouble(cursor.getColumnIndex("place_count")));
						values.put("measure", cursor.getString(cursor.getColumnIndex("measure")));
						values.put("count", cursor.getDouble(cursor.getColumnIndex("count")));
						values.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
						values.put("discount", cursor.getDouble(cursor.getColumnIndex("discount")));
						values.put("req_sum", cursor.getDouble(cursor.getColumnIndex("req_sum")));
						// Rows are matched on id_record, _id and id_product together. id_record
						// and _id are put into values only for an insert.
						Cursor cursor1 = targetDbHelper.database.query(
								"realization_data",
								new String[]{"_id"},
								"id_record=? AND _id=? AND id_product=?", new String[]{idRecord, _id, idProduct},
								null, null, null);
						if (!cursor1.moveToFirst()) {
							values.put("id_record", idRecord);
							values.put("_id", _id);
							targetDbHelper.database.insert("realization_data", null, values);
						} else {
							targetDbHelper.database.update("realization_data",
									values,
									"id_record=? AND _id=? AND id_product=?",
									new String[]{idRecord, _id, idProduct});
						}
						cursor1.close();
					}
					cursor.close();
					targetDbHelper.commitTransaction();
				} finally {
					targetDbHelper.endTransaction();
					Log.v("ExchangeHelper", "Copy realization_data finished.");
				}
			}

			if (((FlagReader) markerState).isActive()) {
				return false;
			}

			// ------------------------------------------------------------------
			// expired_debt
			copyTableFiltered(sourceDbHelper, targetDbHelper, "expired_debt", new String[]{"id_customer", "req_sum", "date", "debt_days"}, new ExpiredDebtHandler());
		}

		// From here on, the steps are not gated by dataSections. requests_list, requests_data,
		// ignore_send_documents, the updateTableRows tables and the status updates run on every
		// call, whichever sections were asked for.
		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests_list
		if (sourceDbHelper.tableExists("requests_list")) {
			Log.v("ExchangeHelper", "Copy requests_list started...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"requests_list",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// The source date column goes into req_datetime. Dates without '-' are
					// rewritten to yyyy-MM-dd HH:mm.
					String date = cursor.getString(cursor.getColumnIndex("date"));
					if (!date.contains("-")) {
						date = AppUtils.reformatDate(date, null, "yyyy-MM-dd HH:mm");
					}
					values.put("req_datetime", date);
					values.put("id_customer", cursor.getString(cursor.getColumnIndex("id_customer")));
					values.put("id_address", cursor.getString(cursor.getColumnIndex("id_address")));
					values.put("name", cursor.getString(cursor.getColumnIndex("name")));
					values.put("address", cursor.getString(cursor.getColumnIndex("address")));
					values.put("req_sum", cursor.getDouble(cursor.getColumnIndex("req_sum")));
					values.put("req_weight", cursor.getDouble(cursor.getColumnIndex("weight")));
					values.put("req_count", cursor.getDouble(cursor.getColumnIndex("count")));
					values.put("req_positions", cursor.getInt(cursor.getColumnIndex("req_positions")));
					values.put("status", cursor.getString(cursor.getColumnIndex("status")));
					values.put("to_send", 2);
					values.put("payment", 0);
					values.put("product_type", 0);
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					// A null or empty id_storage is stored as "0".
					values.put("id_storage", (TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("id_storage"))))
							? "0" : cursor.getString(cursor.getColumnIndex("id_storage")));
					// Every request imported here is marked with source "1C".
					values.put("source", "1C");
					Cursor cursor1 = targetDbHelper.database.query(
							"requests",
							new String[]{"id_request"},
							"id_request=?",
							new String[]{cursor.getString(cursor.getColumnIndex("id_request"))},
							null, null, null);
					// Keyed by id_request. A request already in the target is overwritten with the
					// incoming values, including status and to_send.
					if (!cursor1.moveToFirst()) {
						values.put("id_request", cursor.getString(cursor.getColumnIndex("id_request")));
						targetDbHelper.database.insert("requests", null, values);
					} else {
						targetDbHelper.database.update("requests",
								values,
								"id_request=?",
								new String[]{cursor.getString(cursor.getColumnIndex("id_request"))});
					}
					cursor1.close();
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy requests_list finished.");
			}
		}

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests_data
		if (sourceDbHelper.tableExists("requests_data")) {
			Log.v("ExchangeHelper", "Copy requests_data started...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"requests_data", new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					values.put("id_request_data", UUID.randomUUID().toString());
					values.put("id_request", cursor.getString(cursor.getColumnIndex("id_request")));
					values.put("id_urlico", "00000000-0000-0000-0000-000000000000");
					values.put("id_product", cursor.getString(cursor.getColumnIndex("id_product")));
					values.put("count", cursor.getDouble(cursor.getColumnIndex("count")));
					values.put("price", cursor.getDouble(cursor.getColumnIndex("price")));
					// price_discount starts equal to the source price, with discount and
					// price_edited at 0.
					values.put("price_discount", cursor.getDouble(cursor.getColumnIndex("price")));
					values.put("prod_rest", 0);
					values.put("id_pt", cursor.getString(cursor.getColumnIndex("id_pt")));
					values.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
					values.put("price_edited", 0);
					values.put("discount", 0);
					values.put("price_client", 0);
					values.put("of_base", 1);
					values.put("id_discount", "");
					values.put("id_measure", "");
					// Lines are matched on id_request and id_product. Two source rows for the same
					// pair end up as one target row holding the later values.
					Cursor cursor1 = targetDbHelper.database.query(
							"request_data",
							new String[]{"id_request"},
							"id_request=? AND id_product=?", new String[]{
									cursor.getString(cursor.getColumnIndex("id_request")),
									cursor.getString(cursor.getColumnIndex("id_product"))
							},
							null, null, null
					);
					if (!cursor1.moveToFirst()) {
						targetDbHelper.database.insert("request_data", null, values);
					} else {
						targetDbHelper.database.update("request_data",
								values,
								"id_request=? AND id_product=?",
								new String[]{
										cursor.getString(cursor.getColumnIndex("id_request")),
										cursor.getString(cursor.getColumnIndex("id_product"))
								});
					}
					cursor1.close();
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Copy requests_data finished.");
			}
		}

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// ignore_send_documents
		copyTable(sourceDbHelper, targetDbHelper, "ignore_send_documents", new String[]{"_id", "document_type"});

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "requests", "id_request");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// remains
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "remains", "id_remain");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// photoreports
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "photoreports", "id_report");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// writeoff
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "writeoff", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// encashment
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "encashment", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// refunds
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "refunds", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// passon_equip
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "passon_equip", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// inventory_equip
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "inventory_equip", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// edited_customers
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "edited_customers", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// supply
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "supply", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// reg_form
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "reg_form", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// payments
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "payments", "id_payment");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// registry_encashment
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "registry_encashment", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// equipment_data
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "equipment_data", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// groups_data
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "groups_data", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// matching_expired_debt
		sessionState.retries += updateTableRows(sourceDbHelper, targetDbHelper, "matching_expired_debt", "id_record");

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// tasks_status
		if (sourceDbHelper.tableExists("tasks_status")) {
			Log.v("ExchangeHelper", "Update tasks_status start...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"tasks_status",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					String idTask = cursor.getString(cursor.getColumnIndex("id_task"));
					// accept is read both as text and as int. The text shows whether the value is
					// empty; otherwise an empty value would fall through to the numeric
					// comparisons.
					String accept = cursor.getString(cursor.getColumnIndex("accept"));
					int isAccept = cursor.getInt(cursor.getColumnIndex("accept"));
					// getColumnIndex returns -1 when the source has no color column, and the task
					// color is then left as it is.
					int colorColumnIndex = cursor.getColumnIndex("color");
					// accept decides the action. -1 deletes the task together with its tasks_data
					// and tasks_params_data rows. A null or empty accept changes only the color.
					// Any other value is stored in tasks, and a value below 1 also resets the
					// sending columns of tasks_data.
					if (isAccept == -1) {
						targetDbHelper.database.delete("tasks", "id_task=?", new String[]{idTask});
						targetDbHelper.database.delete("tasks_data", "id_task=?", new String[]{idTask});
						targetDbHelper.database.delete("tasks_params_data", "id_task=?", new String[]{idTask});
					} else if (TextUtils.isEmpty(accept)) {
						if (colorColumnIndex > -1) {
							values.put("color", AppUtils.parseColor(cursor.getString(colorColumnIndex)));
							targetDbHelper.database.update("tasks", values, "id_task=?", new String[]{idTask});
						}
					} else {
						values.put("accept", isAccept);
						values.put("comment", cursor.getString(cursor.getColumnIndex("comment")));
						if (colorColumnIndex > -1) {
							values.put("color", AppUtils.parseColor(cursor.getString(colorColumnIndex)));
						}
						targetDbHelper.database.update("tasks", values, "id_task=?", new String[]{idTask});
						// Reached for 0 and for values below 1 other than -1, since -1 was handled
						// above.
						if (isAccept < 1) {
							// values is cleared so none of the tasks columns are written into
							// tasks_data.
							values.clear();
							values.put("is_send", -1);
							values.put("to_send", 0);
							targetDbHelper.database.update("tasks_data", values, "id_task=?", new String[]{idTask});
						}
					}
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Update tasks_status finish");
			}
		}


		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// requests_pos_cancel
		if (sourceDbHelper.tableExists("requests_pos_cancel")) {
			Log.v("ExchangeHelper", "Update requests_pos_cancel start...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"requests_pos_cancel",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					String idRequest = cursor.getString(cursor.getColumnIndex("id_request"));
					String idProduct = cursor.getString(cursor.getColumnIndex("id_product"));
					values.put("message", cursor.getString(cursor.getColumnIndex("message")));
					// Update only. A cancellation for an id_request and id_product pair that is
					// not in request_data changes nothing.
					targetDbHelper.database.update("request_data", values, "id_request=? AND id_product=?", new String[]{idRequest, idProduct});
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Update requests_pos_cancel finish");
			}
		}

		if (((FlagReader) markerState).isActive()) {
			return false;
		}

		// ------------------------------------------------------------------
		// vehicle_pos_status
		if (sourceDbHelper.tableExists("vehicle_pos_status")) {
			Log.v("ExchangeHelper", "Update vehicle_pos_status start...");
			targetDbHelper.beginTransaction();
			try {
				Cursor cursor = sourceDbHelper.database.query(
						"vehicle_pos_status",
						new String[]{"*"},
						null, null, null, null, null);
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					values.clear();
					// The source's id_request column is matched against id_record in
					// vehicles_req_data, together with id_type and id_view.
					String idRecord = cursor.getString(cursor.getColumnIndex("id_request"));
					String idType = cursor.getString(cursor.getColumnIndex("id_type"));
					String idView = cursor.getString(cursor.getColumnIndex("id_view"));
					values.put("message", cursor.getString(cursor.getColumnIndex("message")));
					// Update only. A status for a line missing from vehicles_req_data changes
					// nothing.
					targetDbHelper.database.update("vehicles_req_data", values, "id_record=? AND id_type=? AND id_view=?", new String[]{idRecord, idType, idView});
				}
				cursor.close();
				targetDbHelper.commitTransaction();
			} finally {
				targetDbHelper.endTransaction();
				Log.v("ExchangeHelper", "Update vehicle_pos_status finish");
			}
		}
		return true;
	}

}
