/*
 * Shows a sales plan table: it builds a header row from seven fixed column definitions, shows,
 * sizes and orders them from the saved "salesColumns" setting, and loads the rows with a
 * background SalesPlanLoadTask. onResume rebuilds the header and starts a load, so returning from
 * the column editor applies any change to the setting. The fill-columns menu item toggles width
 * scaling and does the same rebuild and reload. Each load cancels the previous task and blocks
 * until taskFinished is true before starting a new task. The package-visible fields are state that
 * the load task can reach, because it receives this activity.
 */
package com.gartedex.aclient.reports;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartedex.aclient.AbstractActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.TableColumn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SalesPlanReportActivity extends AbstractActivity
{
    ListView itemsList;
    TextView loadingInfo;
    ProgressBar loadingBar;
    LinearLayout columnTitles;
    SalesPlanLoadTask loadTask;
    int rowCount = 0;
    int columnCount = 0;
    String numberFormat = "%2.2f";
    /**
     * Starts true so that the first call to loadData does not wait.
     */
    boolean taskFinished = true;
    boolean cancelled = false;
    List columns = new ArrayList();
    boolean fillColumns = false;
    static int maxRows = 4500;

    public SalesPlanReportActivity()
    {
    }

    /**
     * Clears and refills both the column list and the header views on every call, so repeated
     * calls never duplicate columns.
     */
    private void buildColumns(boolean fitWidth)
    {
        columnTitles.removeAllViews();
        columns.clear();
        columns.add(new TableColumn(this, "\u041D\u043E\u043C\u0435\u043D\u043A\u043B\u0430\u0442\u0443\u0440\u0430", 350, "title", "string"));
        columns.add(new TableColumn(this, "\u041F\u043B\u0430\u043D", 150, "plan", "string"));
        columns.add(new TableColumn(this, "\u041F\u043B\u0430\u043D \u043D\u0430 \u0434\u0435\u043D\u044C", 180, "plan_day", "string"));
        columns.add(new TableColumn(this, "\u0424\u0430\u043A\u0442 \u043D\u0430 \u0434\u0435\u043D\u044C", 180, "fact_day", "string"));
        columns.add(new TableColumn(this, "\u0424\u0430\u043A\u0442", 150, "fact", "string"));
        columns.add(new TableColumn(this, "\u041D\u0435\u0434\u043E\u0432\u044B\u043F\u043E\u043B\u043D\u0435\u043D\u0438\u0435", 180, "failure", "string"));
        columns.add(new TableColumn(this, "\u041F\u0440\u043E\u0433\u043D\u043E\u0437", 180, "forecast", "string"));
        String savedColumns = DatabaseHelper.getParam(this, "salesColumns", "", String.class);
        int totalWidth = 0;
        try
        {
            // Every column starts hidden with the largest possible order value. A column left out
            // of the saved setting therefore stays hidden and keeps that value.
            for(Iterator iterator = columns.iterator(); iterator.hasNext();)
            {
                TableColumn column = (TableColumn)iterator.next();
                column.visible = false;
                column.order = 0x7fffffff;
            }

            // With no saved setting, all seven columns are shown in definition order at their
            // default widths.
            if(TextUtils.isEmpty(savedColumns))
            {
                Iterator iterator = columns.iterator();
                while(iterator.hasNext())
                {
                    TableColumn column = (TableColumn)iterator.next();
                    column.visible = true;
                }
            }
            else
            {
                // saved setting: "field:width" pairs separated by ';', in display order
                String entries[] = savedColumns.split(";");
                int count = entries.length;
                int order = 0;
                nextEntry:
                for(int index = 0; index < count; index++)
                {
                    // For example, "plan:200;fact:150" shows plan at width 200 with order 0 and
                    // fact at width 150 with order 1, and the other five stay hidden. An entry
                    // without exactly one colon, or whose field matches no column, is skipped and
                    // does not use up an order number.
                    String pair[] = entries[index].split(":");
                    if(pair.length == 2)
                    {
                        String field = pair[0];
                        String width = pair[1];
                        Iterator iterator = columns.iterator();
                        TableColumn column;
                        do
                        {
                            // When no column has this field, the labeled continue moves straight
                            // to the next saved entry.
                            if(!iterator.hasNext())
                                continue nextEntry;
                            column = (TableColumn)iterator.next();
                        } while(!column.field.equals(field));
                        column.visible = true;
                        // A non-numeric width throws here. The catch below then leaves the later
                        // entries unapplied and the list unsorted, but the header is still built.
                        column.width = Integer.parseInt(width);
                        column.order = order;
                        order++;
                    }
                }
                Collections.sort(columns, new ColumnOrderComparator(this));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // The sum uses getCellWidth while the scaling uses width. For example, if the visible cell
        // widths sum to 1000 and the screen is 720 px wide, a width of 350 becomes (int)(350 /
        // 1000.0 * 720) = 252.
        if(fitWidth)
        {
            for(Iterator iterator = columns.iterator(); iterator.hasNext();)
            {
                TableColumn column = (TableColumn)iterator.next();
                if(column.visible)
                    totalWidth = column.getCellWidth(this) + totalWidth;
            }

            // scale the visible columns to fill the screen width
            for(Iterator iterator = columns.iterator(); iterator.hasNext();)
            {
                TableColumn column = (TableColumn)iterator.next();
                if(column.visible)
                {
                    double width = column.width;
                    double total = totalWidth;
                    double screenWidth = getResources().getDisplayMetrics().widthPixels;
                    column.width = (int)(width / total * screenWidth);
                }
            }
        }

        // Only visible columns get a header cell, and they appear in the list's current order.
        for(Iterator iterator = columns.iterator(); iterator.hasNext();)
        {
            TableColumn column = (TableColumn)iterator.next();
            if(column.visible)
                column.addHeaderCell(columnTitles);
        }
    }

    /**
     * Makes sure at most one load task is started at a time by cancelling the old one and polling
     * taskFinished before creating the next.
     */
    private void loadData()
    {
        if(loadTask != null)
        {
            cancelled = true;
            loadTask.cancel(true);
        }
        // wait until the previous task has finished
        while(!taskFinished)
            try
            {
                Thread.sleep(1000L);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }

        // The task gets no parameters; it receives this activity through its constructor.
        loadTask = new SalesPlanLoadTask(this, this);
        SalesPlanLoadTask task = loadTask;
        Boolean params[] = new Boolean[0];
        task.execute(params);
    }

    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.salesplanreport_view);
        loadingInfo = (TextView)findViewById(R.id.tvLoadingInfo);
        columnTitles = (LinearLayout)findViewById(R.id.llColumnTitles);
        loadingBar = (ProgressBar)findViewById(R.id.progressLoading);
        itemsList = (ListView)findViewById(R.id.lvSalesItems);
        // Replaces the default "%2.2f" with a pattern built from the decimal-count preference,
        // which defaults to 2.
        numberFormat = AppPreferences.from(this).getFormatPattern("prefDecimalCount", 2);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.sales_plan_menu, menu);
        for(int i = 0; i < menu.size(); i++)
        {
            Drawable drawable = menu.getItem(i).getIcon();
            // mutate() lets the tint change only this menu's icon instance and not the drawable
            // state it shares with other users.
            if(drawable != null)
                drawable.mutate().setColorFilter(0xff919191, android.graphics.PorterDuff.Mode.SRC_ATOP);
        }
        ActionBar actionBar = getActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy()
    {
        // Stops a running load once the activity is being torn down.
        if(loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int i = item.getItemId();
        if(i == android.R.id.home)
            finish();
        else if(i == R.id.itFillColumns)
        {
            // Flips fill mode, then rebuilds the header with or without width scaling and reloads
            // the rows to match.
            boolean toggled;
            if(!fillColumns)
                toggled = true;
            else
                toggled = false;
            fillColumns = toggled;
            buildColumns(fillColumns);
            loadData();
        }
        else if(i == R.id.itEditColumns)
            startActivityForResult(new Intent(this, SalesPlanColumnsActivity.class), 0);
        return super.onOptionsItemSelected(item);
    }

    protected void onResume()
    {
        // Rebuilding here, not only in onCreate, picks up column changes made while this screen
        // was in the background.
        buildColumns(fillColumns);
        loadData();
        super.onResume();
    }
}
