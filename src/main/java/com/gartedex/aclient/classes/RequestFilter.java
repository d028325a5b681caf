package com.gartedex.aclient.classes;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The documents journal filter: the document type ("00000000-0000-0000-0000-000000000000" = all
 * types), sent/unsent and one day. It is kept in sys_params as rf_ parameters, and buildFilter
 * turns it into the condition RequestLoader appends to the query of every document table.
 */
public class RequestFilter {
	public String type = "00000000-0000-0000-0000-000000000000";
	/** The type came from the caller and is not loaded or saved. */
	public boolean typeFixed = false;
	public boolean filterActive = false;
	public boolean showNotSend;
	public boolean showSend;
	public boolean showOnDate;
	public Calendar onDate;

	public RequestFilter(boolean showNotSend, boolean showSend, boolean showOnDate, Calendar onDate) {
		this.showNotSend = showNotSend;
		this.showSend = showSend;
		this.showOnDate = showOnDate;
		this.onDate = onDate;
	}

	/**
	 * Null while the filter is off or sets nothing. The columns are the ones every document query
	 * has: status and req_datetime (each query names its date column so).
	 */
	public String buildFilter() {
		if (!filterActive)
			return null;
		List<String> parts = new ArrayList<>();
		if (showNotSend)
			parts.add("status<>'(Отправлен)'");
		else if (showSend)
			parts.add("status='(Отправлен)'");
		if (showOnDate && onDate != null)
			parts.add("req_datetime LIKE '" + AppUtils.formatDate(onDate, "yyyy-MM-dd") + "%'");
		if (parts.isEmpty())
			return null;
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0)
				sb.append(" AND ");
			sb.append(part);
		}
		return sb.toString();
	}

	public void load(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		synchronized (DatabaseHelper.class) {
			try {
				helper.openDefault();
				if (!typeFixed)
					type = DatabaseHelper.readParam(helper, "rf_type", type, String.class);
				filterActive = DatabaseHelper.readParam(helper, "rf_filterActive", filterActive, Boolean.class);
				showNotSend = DatabaseHelper.readParam(helper, "rf_showNotSend", showNotSend, Boolean.class);
				showSend = DatabaseHelper.readParam(helper, "rf_showSend", showSend, Boolean.class);
				showOnDate = DatabaseHelper.readParam(helper, "rf_showOnDate", showOnDate, Boolean.class);
				String date = DatabaseHelper.readParam(helper, "rf_onDate", "", String.class);
				if (date.length() > 0)
					onDate = AppUtils.parseDateTime(date);
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				helper.close();
			}
		}
	}

	public void save(Context context) {
		DatabaseHelper helper = new DatabaseHelper(context);
		synchronized (DatabaseHelper.class) {
			try {
				helper.openDefault();
				if (!typeFixed)
					DatabaseHelper.writeParam(helper, "rf_type", type, String.class);
				DatabaseHelper.writeParam(helper, "rf_filterActive", filterActive, Boolean.class);
				DatabaseHelper.writeParam(helper, "rf_showNotSend", showNotSend, Boolean.class);
				DatabaseHelper.writeParam(helper, "rf_showSend", showSend, Boolean.class);
				DatabaseHelper.writeParam(helper, "rf_showOnDate", showOnDate, Boolean.class);
				DatabaseHelper.writeParam(helper, "rf_onDate", onDate != null ? AppUtils.formatDateTime(onDate) : "", String.class);
			} catch (Exception e) {
				Crashlytics.logException(e);
				e.printStackTrace();
			} finally {
				helper.close();
			}
		}
	}
}
