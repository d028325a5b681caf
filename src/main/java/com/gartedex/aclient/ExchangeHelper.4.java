package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import common.util.text.concat.Logger;
import java.util.Calendar;
import java.util.List;

public class ExchangeHelper {
	
	/**
	 * Same as copyTableFiltered with no row handler, so every column is copied by its stored type.
	 */
	private static void copyTable(BaseDatabase source, BaseDatabase target, String tableName, String[] tableFields) {
		copyTableFiltered(source, target, tableName, tableFields, null);
	}
	
	/**
	 * Copies the listed fields of every source row into the same table of target, inside one
	 * transaction. Fields missing from the source are left out of the insert. If the source table
	 * does not exist, only a log line is written. The commit is reached only after every row is
	 * inserted; endTransaction runs either way.
	 */
	private static void copyTableFiltered(BaseDatabase source, BaseDatabase target, String tableName, String[] tableFields, CursorRowHandler rowHandler) {
		if (source.tableExists(tableName)) {
			Log.v("ExchangeHelper", "Copy " + tableName + " started...");
			target.beginTransaction();
			try {
				Cursor cursor = source.database.query(tableName, new String[] {"*"}, null, null, null, null, null);
				ContentValues contentValues = new ContentValues();
				while (cursor.moveToNext()) {
					// The values object is reused across rows, so it is cleared to keep one row's
					// values from carrying into the next.
					contentValues.clear();
					for (String fieldName : tableFields) {
						int columnIndex = cursor.getColumnIndex(fieldName);
						if (columnIndex != -1) {
							// The handler may store the value itself; otherwise copy it by column type
							if ((rowHandler == null) || (!rowHandler.handleColumn(fieldName, cursor, columnIndex, contentValues))) {
								switch (cursor.getType(columnIndex)) {
								case Cursor.FIELD_TYPE_FLOAT:
									contentValues.put(fieldName, cursor.getFloat(columnIndex));
									break;
								case Cursor.FIELD_TYPE_INTEGER:
									contentValues.put(fieldName, cursor.getInt(columnIndex));
									break;
								default:
									contentValues.put(fieldName, cursor.getString(columnIndex));
									break;
								}
							}
						}
					}
					target.database.insert(tableName, null, contentValues);
				}
				cursor.close();
				target.commitTransaction();
			} finally {
				target.endTransaction();
				Log.v("ExchangeHelper", "Copy " + tableName + " finished.");
			}
		} else {
			Log.v("ExchangeHelper", Logger.concat(tableName, " does not exist").toString());
		}
	}
	
	/**
	 * Deletes the synced data for each group named in objectNames. "full" or "download_full"
	 * selects every group, and unknown names are ignored. No transaction is opened here, so each
	 * delete stands on its own.
	 */
	public static void clearSyncTables(DatabaseHelper database, List<String> objectNames) {
		boolean demoVersion = (Boolean)DatabaseHelper.readParam(database,
				"isdemo", false, Boolean.class);
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("customers")) {
			database.database.delete("customers", null, null);
			database.database.delete("address", null, null);
			database.database.delete("urlico", null, null);
			database.database.delete("debt", null, null);
			database.database.delete("debt_unpaid", null, null);
			database.database.delete("customers_params", null, null);
			database.database.delete("customers_params_data", null, null);
			database.database.delete("cash_collectors", null, null);
			database.database.delete("client_contracts", null, null);
			database.database.delete("client_categories", null, null);
			database.database.delete("delivery_address", null, null);
			database.database.delete("delivery_address_data", null, null);
			database.database.delete("other_documents", null, null);
			database.database.delete("competitors", null, null);
			database.database.delete("firms", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("products")) {
			database.database.delete("categories", null, null);
			database.database.delete("products", null, null);
			database.database.delete("discounts", null, null);
			database.database.delete("sellspeed", null, null);
			database.database.delete("matrix", null, null);
			database.database.delete("matrix_data", null, null);
			database.database.delete("serial_numbers", null, null);
			database.database.delete("serial_new_data", null, null);
			database.database.delete("discounts_product", null, null);
			database.database.delete("discounts_product_data", null, null);
			database.database.delete("similar_product", null, null);
			database.database.delete("base_product", null, null);
			database.database.delete("contracts", null, null);
			database.database.delete("contracts_product", null, null);
			database.database.delete("attributes", null, null);
			database.database.delete("product_attributes", null, null);
			database.database.delete("nomen_units", null, null);
			database.database.delete("product_groups", null, null);
			database.database.delete("product_types", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("prices")) {
			database.database.delete("price_type", null , null);
			database.database.delete("product_pt", null, null);
			database.database.delete("product_pt_customer", null, null);
			database.database.delete("price_on_customer", null, null);
			database.database.delete("product_pt_category", null, null);
			database.database.delete("customer_discounts", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("d_remains")) {
			database.database.delete("series", null, null);
			database.database.delete("storage", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("visitplan")) {
			database.database.delete("visitplan", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("messages")) {
			// Messages are wiped only in demo mode, even when a full download is requested.
			if (demoVersion) {
				database.database.delete("messages", null, null);
			}
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("settings")) {
			database.database.delete("custom_params", null, null);
			database.database.delete("refund_type", null, null);
			database.database.delete("unit_type", null, null);
			database.database.delete("worksheet_params", null, null);
			database.database.delete("worksheet_types", null, null);
			database.database.delete("document_tabs", null, null);
			database.database.delete("remains_params", null, null);
			database.database.delete("writeoff_params", null, null);
			database.database.delete("custom_params_list", null, null);
			database.database.delete("photoreport_types", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("equipment")) {
			database.database.delete("equipment", null, null);
			database.database.delete("customers_equipment", null, null);
			database.database.delete("equipment_params", null, null);
			database.database.delete("equipment_data_params", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("tasks")) {
			// tasks_params is cleared in both demo and normal mode.
			database.database.delete("tasks_params", null, null);
			
			if (demoVersion) {
				database.database.delete("tasks", null, null);
				database.database.delete("tasks_data", null, null);
				database.database.delete("tasks_params_data", null, null);
			} else {
				// Children go before the parent rows because the subquery reads tasks.flag;
				// deleting tasks first would leave orphaned tasks_params_data and tasks_data.
				// Outside demo mode only tasks with flag=1 are removed, and all other local tasks
				// stay.
				database.database.delete("tasks_params_data", "id_task IN (SELECT tasks.id_task FROM tasks WHERE tasks.flag=1)", null);
				database.database.delete("tasks_data", "id_task IN (SELECT tasks.id_task FROM tasks WHERE tasks.flag=1)", null);
				database.database.delete("tasks", "flag=1", null);
			}
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("statuses")) {
			database.database.delete("statuses", null, null);
			database.database.delete("statuses_place", null, null);
			database.database.delete("work_types", null, null);
			database.database.delete("work_clients", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("vehicle")) {
			database.database.delete("vehicle_types", null, null);
			database.database.delete("vehicle_views", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("employees")) {
			database.database.delete("employees", null, null);
			database.database.delete("client_employees", null, null);
			database.database.delete("calculation_types", null, null);
			database.database.delete("shift_types", null, null);
		}
		
		if (objectNames.contains("full") || objectNames.contains("download_full") ||
				objectNames.contains("reports")) {
			database.database.delete("sales_plan", null, null);
			database.database.delete("sales_history", null, null);
			database.database.delete("expired_debt", null, null);
			
			int d = (Integer)DatabaseHelper.readParam(database,
					"prefRealizationTime", 30, Integer.class);
			
			Calendar c = Calendar.getInstance(); c.add(Calendar.DAY_OF_MONTH, -(d + 1));
			String date = AppUtils.formatDate(c);
			
			// Realization lines are deleted before their headers because the subquery matches on
			// realization.date. With the default of 30 days, the cutoff is 31 days before today,
			// and only rows strictly older than it are removed. Dates are compared as text in the
			// AppUtils.formatDate form.
			database.database.delete("realization_data", "id_record IN (SELECT realization._id FROM realization WHERE realization.date<?)",
					new String[] {date});
			database.database.delete("realization", "date<?", new String[] {date});
		}
		
		database.database.delete("ignore_send_documents", null, null);
		
		// This runs on every call, whatever objectNames holds. Request lines are deleted before
		// the requests they belong to, and only requests whose source is "1C" are touched.
		database.database.delete("request_data", "id_request IN (SELECT requests.id_request FROM requests WHERE requests.source=?)",
				new String[] {"1C"});
		database.database.delete("requests", "source=?", new String[] {"1C"});
		
		// The demo flag is cleared after the wipe, so later calls keep local messages and
		// non-flagged tasks.
		if (demoVersion) {
			DatabaseHelper.writeParam(database, "isdemo", 0, Integer.class);
		}
	}
}
