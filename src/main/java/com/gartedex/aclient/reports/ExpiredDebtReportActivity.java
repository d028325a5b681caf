/*
 * Shows a table of overdue customer debts in which the user can tick rows and enter a payment
 * date, a payment amount and a comment, and keeps the ticked rows in the
 * matching_expired_debt_data table under a record id generated for each activity instance.
 * onResume builds the header columns and starts an ExpiredDebtLoadTask. onPause and the
 * fill-columns menu item save the ticked rows, and back navigation deletes them. The column click
 * listeners and the load task are each constructed with this activity.
 */
package com.gartedex.aclient.reports;

import com.crashlytics.android.Crashlytics;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.SalesPlanItem;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ExpiredDebtReportActivity extends AbstractActivity
{
  int mode;
  int totalCount = 0;
  int progressCount = 0;
  int selectedPosition;
  String recordId;
  /**
   * Replaced in onCreate by the pattern from the decimal-count preference, which defaults to two
   * places.
   */
  String amountFormat = "%2.2f";
  /**
   * startLoading waits, polling once a second, until this is true before it starts a new load
   * task; cancelled is raised just before a running task is cancelled.
   */
  boolean taskFinished = true;
  boolean cancelled = false;
  /**
   * Report rows as SalesPlanItem objects; null entries are skipped when rows are checked or saved.
   */
  List items = new ArrayList();
  List columns = new ArrayList();
  /**
   * Toggled by the fill-columns menu item; when true, buildColumns stretches the visible columns
   * to the screen width.
   */
  boolean fillColumns = false;
  SalesPlanItem selectedItem = null;
  ExpiredDebtLoadTask loadTask;
  boolean oldDatePicker = false;
  static int cellId = 4500;
  LinearLayout columnTitlesLayout;
  ListView listView;
  ProgressBar progressView;
  TextView progressText;

  /**
   * One shared listener per editable column, each constructed with this activity.
   */
  View.OnClickListener paymentClickListener = (new PaymentColumnClickListener(this));
  View.OnClickListener paymentDateClickListener = (new DateColumnClickListener(this));
  View.OnClickListener commentClickListener = (new CommentColumnClickListener(this));
  View.OnClickListener checkedClickListener = (new CheckedColumnClickListener(this));
  View documentButton;

  // Enables the document button only while at least one row is checked.
  static void updateDocumentButton(ExpiredDebtReportActivity activity)
  {
    boolean anyChecked = false;
    for (int i = 0; i < activity.items.size(); i++) {
      SalesPlanItem item = (SalesPlanItem)activity.items.get(i);
      if ((item != null) && (item.checked)) {
        anyChecked = true;
        break;
      }
    }
    activity.documentButton.setEnabled(anyChecked);
  }

  /**
   * Recreates the fixed column list and its header cells. It runs on every resume and on each fill
   * toggle, so the old header views are removed first; otherwise header cells would pile up.
   */
  private void buildColumns(boolean fill)
  {
    columnTitlesLayout.removeAllViews();
    columns.clear();
    columns.add(new TableColumn(this, "Клиент", 200, "name", "string"));
    columns.add(new TableColumn(this, "СуммаПДЗ", 80, "req_sum", "float"));
    columns.add(new TableColumn(this, "Дней просрочки", 95, "debt_days", "int"));
    columns.add(new TableColumn(this, "Дата", 70, "date", "string"));
    columns.add(new TableColumn(this, "Отметка", 60, "checked", "int"));
    columns.add(new TableColumn(this, "Когда будет оплата", 120, "payment_date", "string"));
    columns.add(new TableColumn(this, "Сколько оплатит", 100, "payment", "float"));
    columns.add(new TableColumn(this, "Комментарий", 200, "comment", "string"));
    // Scaling uses the sum of the visible cell widths: if that sum came to 1000 and the screen
    // were 1080 px wide, a column of width 200 would become 200 / 1000 * 1080 = 216. The division
    // is done in double, and only the final product is truncated to int.
    if (fill) {
      int total = 0;
      Iterator localIterator1 = columns.iterator();
      while (localIterator1.hasNext()) {
        TableColumn c = (TableColumn)localIterator1.next();
        if (c.visible) {
          total += c.getCellWidth(this);
        }
      }
      localIterator1 = columns.iterator();
      while (localIterator1.hasNext()) {
        TableColumn c = (TableColumn)localIterator1.next();
        if (c.visible) {
          c.width = ((int)((double)c.width / total * getResources().getDisplayMetrics().widthPixels));
        }
      }
    }
    // Header cells are added only for visible columns, in list order.
    Iterator localIterator1 = columns.iterator();
    while (localIterator1.hasNext()) {
      TableColumn c = (TableColumn)localIterator1.next();
      if (c.visible)
        c.addHeaderCell(columnTitlesLayout);
    }
  }

  /**
   * Removes every saved row for this activity's recordId; errors are logged, and the transaction
   * is still ended and the database closed in finally.
   */
  private void deleteReportData()
  {
    BaseDatabase db = new DatabaseHelper(this);
    // Both database methods in this class run under the DatabaseHelper class lock.
    synchronized (DatabaseHelper.class) {
      try {
        db.openDefault();
        db.beginTransaction();
        db.database.delete("matching_expired_debt_data", "id_record=?", new String[] { this.recordId });
        db.commitTransaction();
      }
      catch (Exception e)
      {
        Crashlytics.logException(e);
        e.printStackTrace();
      } finally {
        db.endTransaction();
        db.close();
      }
    }
  }

  /**
   * Cancels any running load task, then blocks the calling thread, sleeping a second at a time,
   * until taskFinished is true before it starts a fresh task.
   */
  private void startLoading()
  {
    if (this.loadTask != null) {
      this.cancelled = true;
      this.loadTask.cancel(true);
    }
    while (!this.taskFinished)
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    this.loadTask = new ExpiredDebtLoadTask(this, this);
    this.loadTask.execute(new Boolean[0]);
  }

  /**
   * Rewrites this record's saved rows: the old rows are deleted and each checked, non-null item is
   * inserted in the same transaction, so unchecked rows leave nothing behind. Item fields map to
   * columns as title to id_customer, amount to req_sum, unit to date, hint to payment_date and
   * maxAmount to payment.
   */
  private void saveRows()
  {
    BaseDatabase db = new DatabaseHelper(this);
    synchronized (DatabaseHelper.class) {
      try {
        db.openDefault();
        db.beginTransaction();
        db.database.delete("matching_expired_debt_data", "id_record=?", new String[] { this.recordId });
        // A single ContentValues is reused, and clear() keeps one row's values from carrying into
        // the next.
        ContentValues cv = new ContentValues();
        for (int i = 0; i < this.items.size(); i++) {
          SalesPlanItem item = (SalesPlanItem)this.items.get(i);
          if ((item != null) && (item.checked)) {
            cv.clear();
            cv.put("id_record", this.recordId);
            cv.put("id_customer", item.title);
            cv.put("req_sum", Double.valueOf(item.amount));
            cv.put("date", item.unit);
            cv.put("payment_date", item.hint);
            cv.put("payment", Double.valueOf(item.maxAmount));
            cv.put("comment", item.comment);
            // insertOrThrow throws on failure, which skips the commit and goes to the catch block.
            db.database.insertOrThrow("matching_expired_debt_data", null, cv);
          }
        }
        db.commitTransaction();
      }
      catch (Exception e)
      {
        Crashlytics.logException(e);
        e.printStackTrace();
      } finally {
        db.endTransaction();
        db.close();
      }
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.v("ExDebtReportActivity", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

    // A result of -1 for request 0 closes this report as well.
    if ((requestCode == 0) && (resultCode == -1)) {
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    // Saved rows are dropped before leaving through back navigation.
    deleteReportData();
    super.onBackPressed();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.expired_debt_report_view);

    this.progressText = ((TextView)findViewById(R.id.tvLoadingInfo));
    this.columnTitlesLayout = ((LinearLayout)findViewById(R.id.llColumnTitles));
    this.progressView = ((ProgressBar)findViewById(R.id.progressLoading));
    this.listView = ((ListView)findViewById(R.id.lvItems));

    this.documentButton = findViewById(R.id.btnDocument);
    View cancelButton = findViewById(R.id.btnCancelDocument);

    this.documentButton.setOnClickListener(new OpenDocumentsClickListener(this));
    cancelButton.setOnClickListener(new BackClickListener(this));

    // A fresh id for each creation scopes the rows this instance saves and deletes.
    this.recordId = UUID.randomUUID().toString();

    AppPreferences prefs = AppPreferences.from(this);
    this.oldDatePicker = prefs.getBoolean("prefOldDatePicker", false);
    this.amountFormat = prefs.getFormatPattern("prefDecimalCount", 2);
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.sales_plan_menu, menu);
    for (int i = 0; i < menu.size(); i++) {
      Drawable drawable = menu.getItem(i).getIcon();
      if (drawable != null) {
        // mutate() gives each icon its own drawable state, so the tint does not spread to other
        // users of the same resource.
        drawable.mutate().setColorFilter(-7237231, PorterDuff.Mode.SRC_ATOP);
      }
    }

    // The edit-columns item from the shared menu is hidden for this report.
    menu.findItem(R.id.itEditColumns).setVisible(false);
    if (getActionBar() != null) {
      getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    return super.onCreateOptionsMenu(menu);
  }

  protected void onDestroy()
  {
    if (this.loadTask != null) {
      this.loadTask.cancel(true);
    }
    super.onDestroy();
  }

  public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();
    if (id == 16908332)
      onBackPressed();
    else if (id == R.id.itFillColumns)
    {
      // Ticked rows are saved first; then the headers are rebuilt for the new fill mode and the
      // data is reloaded.
      this.fillColumns = (!this.fillColumns);
      saveRows();
      buildColumns(this.fillColumns);
      startLoading();
    }

    return super.onOptionsItemSelected(item);
  }

  protected void onPause()
  {
    // Ticked rows are written on every pause.
    saveRows();
    super.onPause();
  }

  protected void onResume()
  {
    // Columns are rebuilt and data reloaded on each resume, so returning to this screen refreshes
    // the table.
    buildColumns(this.fillColumns);
    startLoading();
    super.onResume();
  }
}
