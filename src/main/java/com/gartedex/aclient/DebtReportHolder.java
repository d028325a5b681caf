/*
 * View holder for a debt report row. bind looks up the client, delay, debt, overdue amount and
 * overdue days cells plus the extra-columns container once, so the item can fill them without
 * repeated lookups.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class DebtReportHolder extends ListItemHolder {
	TextView clientView;
	TextView delayView, debtView, overdueView, daysOverdueView;
	LinearLayout columnsLayout;
	
	public DebtReportHolder(BaseAdapter adapter) {
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.debtreport_item;
	}

	/**
	 * Must run before the item binds, since each field stays null until then.
	 */
	@Override
	public void bind(View v) {
		clientView = (TextView)(v.findViewById(R.id.tvReportClient));
		delayView = (TextView)(v.findViewById(R.id.tvReportDelay));
		debtView = (TextView)(v.findViewById(R.id.tvReportDebt));
		overdueView = (TextView)(v.findViewById(R.id.tvReportOverdue));
		daysOverdueView = (TextView)(v.findViewById(R.id.tvReportDaysOverdue));
		columnsLayout = (LinearLayout)(v.findViewById(R.id.llReportColumns));
	}
}
