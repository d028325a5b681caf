/*
 * Shows a motivation report for a date range, with a view mode chosen in a radio group, and loads
 * it through MotivationReportTask, which reload cancels and restarts. onCreate reads an optional
 * fixed customer from the intent, restores the saved view mode, sets the default range from the
 * first of the current month to today and starts the first load. The date buttons open one of two
 * pickers, chosen by a preference. The listeners are constructed with this activity and reach it
 * through the static helpers. A customer chosen in another activity arrives through
 * onActivityResult and triggers a reload that keeps the current dates.
 */
package com.gartedex.aclient.reports;

import android.view.View;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.external.CustomClasses.DateTimeDialog;
import com.external.DateSlider.DefaultDateSlider;
import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.StringHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class MotivationReportActivity extends AbstractActivity
{
	/**
	 * Range bounds passed to the task, formatted with AppUtils.formatDateTime; reload(true)
	 * refreshes them from the date buttons.
	 */
	String dateFrom;
	String dateTo;
	/**
	 * Set from the intent or from a customer returned through onActivityResult; null means none
	 * was given.
	 */
	String customerId;
	int progressMax = 0;
	int progress = 0;
	ArrayList<ListItem> rows = new ArrayList<ListItem>();
	ArrayList<ListItem> columns = new ArrayList<ListItem>();
	MotivationReportTask loadTask;
	boolean loaded = false;
	/**
	 * True when the intent supplied a customer; the by-client view is then forced, and
	 * onBackPressed does not store it as the preference.
	 */
	boolean customerFixed = false;
	boolean viewByClient = true;
	boolean oldDatePicker = false;
	String numberFormat = "%2.2f";
	/**
	 * reload waits in one-second steps until this is true before it starts another task.
	 */
	boolean taskReady = true;
	boolean cancelled = false;
	Button beginButton;
	Button endButton;
	ImageButton selectClientButton;
	ImageButton expandButton;
	LinearLayout clientsLayout;
	ListView itemsList;
	TextView discountedTotalView;
	TextView commissionTotalView;
	TextView grossTotalView;
	TextView progressText;
	ProgressBar progressBar;

	/**
	 * Persists the view mode unless a fixed customer forced it, so a forced value never overwrites
	 * the user's choice; then stops any running load before leaving.
	 */
	public void onBackPressed()
	{
		if (!customerFixed)
			DatabaseHelper.putParam(this, "motivation_view_method", Boolean.valueOf(this.viewByClient), Boolean.class);
		this.cancelled = true;
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
		}
		super.onBackPressed();
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.motivationreport_view);

		Intent intent = getIntent();
		this.customerId = intent.getStringExtra("id_customer");

		RadioGroup rgViewType = (RadioGroup)findViewById(R.id.rgViewType);
		RadioButton radio0 = (RadioButton)findViewById(R.id.radio0);

		this.beginButton = ((Button)findViewById(R.id.buttBegin));
		this.endButton = ((Button)findViewById(R.id.buttEnd));
		TextView tvLabelClient = (TextView)findViewById(R.id.tvLabelClient);

		this.selectClientButton = ((ImageButton)findViewById(R.id.ibSelectClient));
		this.clientsLayout = ((LinearLayout)findViewById(R.id.llClients));
		this.itemsList = ((ListView)findViewById(R.id.lvListItems));
		this.progressText = ((TextView)findViewById(R.id.tvLoadingInfo));
		this.progressBar = ((ProgressBar)findViewById(R.id.pbLoading));

		this.discountedTotalView = ((TextView)findViewById(R.id.tvTotalValue1));
		this.commissionTotalView = ((TextView)findViewById(R.id.tvTotalValue2));
		this.grossTotalView = ((TextView)findViewById(R.id.tvTotalValue3));
		this.expandButton = ((ImageButton)findViewById(R.id.ibExpand));

		tvLabelClient.setText(AppUtils.getLocalizedText(this, R.array.clientLocale));

		radio0.setText(AppUtils.getLocalizedText(this, R.array.forClients));

		// The stored mode is read with the field's current value, true, as its default.
		this.viewByClient = DatabaseHelper.getParam(this, "motivation_view_method", Boolean.valueOf(this.viewByClient), Boolean.class).booleanValue();

		// A customer from the intent overrides the stored mode.
		if (this.customerId != null) {
			this.viewByClient = true;
			this.customerFixed = true;
		}

		// In the other mode, the client row is hidden and the second radio button is checked so
		// the UI matches the restored mode. This runs before the change listener is attached, so
		// the listener does not fire for it.
		if (!this.viewByClient) {
			this.clientsLayout.setVisibility(View.GONE);
			rgViewType.check(R.id.radio1);
		}

		rgViewType.setOnCheckedChangeListener(new MotivationReportModeListener(this));

		this.beginButton.setOnClickListener(new MotivationReportFirstDateClickListener(this));
		this.endButton.setOnClickListener(new MotivationReportSecondDateClickListener(this));
		this.selectClientButton.setOnClickListener(new MotivationReportCustomerClickListener(this));
		this.itemsList.setOnItemClickListener(new MotivationItemClickListener(this));
		this.expandButton.setOnClickListener(new MotivationToggleListener(this));

		Calendar c = Calendar.getInstance();
		c.set(11, 23);
		c.set(12, 59);
		c.set(13, 59);

		this.dateTo = AppUtils.formatDateTime(c);
		this.endButton.setText(AppUtils.formatDate(c, "dd.MM.yyyy"));

		// The same Calendar is moved back for the start date, so dateTo must already be formatted
		// at this point.
		c.set(5, 1);
		c.set(11, 0);
		c.set(12, 0);
		c.set(13, 0);

		this.dateFrom = AppUtils.formatDateTime(c);
		this.beginButton.setText(AppUtils.formatDate(c, "dd.MM.yyyy"));

		AppPreferences prefs = AppPreferences.from(this);
		this.oldDatePicker = prefs.getBoolean("prefOldDatePicker", false);
		this.numberFormat = prefs.getFormatPattern("prefDecimalCount", 2);

		// The first load starts at once with the default current-month range.
		this.loadTask = new MotivationReportTask(this, this);
		// false: use the dateFrom and dateTo just set instead of re-reading the buttons.
		this.loadTask.execute(new Boolean[] { Boolean.valueOf(false) });
	}

		/**
		 * Both pickers start at the date parsed from the button text and get a listener bound to
		 * that button; the slider is used unless the old-picker preference is set.
		 */
		private void pickDate(Button dateButton)
		{
			Calendar calendar = AppUtils.parseDate(dateButton.getText().toString(), null);
			if (!this.oldDatePicker)
				(new DefaultDateSlider(this, new MotivationDateListener(this, dateButton), calendar)).show();
			else
				(new DateTimeDialog(this, new MotivationDateSliderListener(this, dateButton), calendar, 1)).show();
		}

	/**
	 * Static bridges that let the listener classes reach the private pickDate and reload.
	 */
	static void showDatePicker(MotivationReportActivity activity, Button dateButton)
	{
		activity.pickDate(dateButton);
	}

	static void reloadReport(MotivationReportActivity activity, boolean applyDate)
	{
		activity.reload(applyDate);
	}

	/**
	 * Cancels the running task, then waits while taskReady is false before starting the next one.
	 * With applyDate false, the stored dateFrom and dateTo stay unchanged.
	 */
	void reload(boolean applyDate)
	{
		if (this.loadTask != null) {
			this.cancelled = true;
			this.loadTask.cancel(true);
		}
		while (!this.taskReady)
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		// Dates are taken from the button texts only when applyDate is true.
		if (applyDate) {
			Calendar startCalendar = AppUtils.parseDate(this.beginButton.getText().toString(), null);
			Calendar endCalendar = AppUtils.parseDate(this.endButton.getText().toString(), null);
			// Calendar.compareTo returns 1 when the start lies after the end.
			if (startCalendar.compareTo(endCalendar) == 1)
			{
				Calendar tmpCalendar = (Calendar)endCalendar.clone();
				this.endButton.setText(AppUtils.formatDate(tmpCalendar, "dd.MM.yyyy"));
				this.beginButton.setText(AppUtils.formatDate(endCalendar, "dd.MM.yyyy"));
				startCalendar = tmpCalendar;
			}
			startCalendar.set(11, 0);
			startCalendar.set(12, 0);
			startCalendar.set(13, 0);

			endCalendar.set(11, 23);
			endCalendar.set(12, 59);
			endCalendar.set(13, 59);

			this.dateFrom = AppUtils.formatDateTime(startCalendar);
			this.dateTo = AppUtils.formatDateTime(endCalendar);
		}
		// The same applyDate flag is handed to the new task.
		this.loadTask = new MotivationReportTask(this, this);
		this.loadTask.execute(new Boolean[] { Boolean.valueOf(applyDate) });
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		StringHelper.logValue("onActivityResult requestCode ", requestCode, " resultCode ", resultCode, "MotivationActivity");

		// Only a result of -1 for request 6000 that carries data is handled. The report reloads
		// only if the returned customer differs, and reload(false) keeps the current dates.
		if ((requestCode == 6000) && (resultCode == -1) && (data != null)) {
			String tempCustomerId = data.getStringExtra("id_customer");
			if (!tempCustomerId.equals(this.customerId)) {
				this.customerId = tempCustomerId;
				reload(false);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (getActionBar() != null) {
			getActionBar().setTitle("Отчёт по мотивации");
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy()
	{
		// cancelled is raised before the task is cancelled, as in reload and onBackPressed.
		this.cancelled = true;
		if (this.loadTask != null) this.loadTask.cancel(true);
		super.onDestroy();
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if ((id == 16908332)) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}
}
