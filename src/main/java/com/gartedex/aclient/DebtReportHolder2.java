/*
 * Row view holder for a debt report list. It names the debtreport_cell layout, and once a row view
 * is inflated, bind caches its report document, debt, overdue, days-overdue and date text views
 * for later filling. The adapter argument is not kept.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class DebtReportHolder2 extends ListItemHolder {
	View rootView;
	TextView reportDocView;
	TextView debtView;
	TextView overdueView;
	TextView daysOverdueView;
	TextView dateView;
	
	public DebtReportHolder2(BaseAdapter adapter) {
	}

	@Override
	public int getLayoutId() {
		return R.layout.debtreport_cell;
	}

	@Override
	public void bind(View view) {
		rootView = view;
		
		reportDocView = (TextView) view.findViewById(R.id.tvReportDoc);
		debtView = (TextView) view.findViewById(R.id.tvDebt);
		overdueView = (TextView) view.findViewById(R.id.tvOverdue);
		daysOverdueView = (TextView) view.findViewById(R.id.tvDaysOverdue);
		dateView = (TextView) view.findViewById(R.id.tvDate);
	}
}
