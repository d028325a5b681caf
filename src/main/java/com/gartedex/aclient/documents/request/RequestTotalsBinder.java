/*
 * Fills RequestActivity's totals panel with plan and fact figures for top-level categories. Both
 * callbacks first call loadCategoryTotals, which reads each category's plan for the current
 * request and the summed temp_count of that request's products in the category. onTotalsHide
 * builds the table rows of tagged text views. onTotalsShow pushes fresh values through
 * TotalsLayout.updateValue, keyed by category id. A fact below plan is shown in red and any other
 * fact in orange.
 */
package com.gartedex.aclient.documents.request;

import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.gartedex.aclient.StringHelper;
import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.CategoryItem;
import com.gartedex.aclient.classes.TotalsLayout;
import com.gartedex.aclient.classes.TotalsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class RequestTotalsBinder implements TotalsListener {

    final RequestActivity activity;

    RequestTotalsBinder(RequestActivity activity) {
        this.activity = activity;
    }

    private List<CategoryItem> loadCategoryTotals() {
        List<CategoryItem> items = new ArrayList<>();
        // A new helper is created on each call. It is opened inside the lock and closed in
        // finally, even if the query throws.
        BaseDatabase database = new DatabaseHelper(activity.getBaseContext());
        // Locking on the DatabaseHelper class serializes this read with any other code that locks
        // the same class.
        synchronized (DatabaseHelper.class) {
            try {
                database.openDefault();
                // Both placeholders bind the request id. The plan comes from a left join, so it is
                // null when there is no plan row. The fact sums temp_count over this request's
                // rows whose product sits directly in the category, and it is null when no row
                // matches.
                String sql = "SELECT categories.id_category AS id_category, categories.name AS name, request_category_plan.value AS value, (SELECT sum(temp_request_data.temp_count) FROM temp_request_data LEFT JOIN products ON products.id_product=temp_request_data.id_product WHERE temp_request_data.id_request=? AND products.id_category=categories.id_category) AS fact FROM categories LEFT JOIN request_category_plan ON request_category_plan.id_category=categories.id_category AND request_category_plan.id_record=? WHERE categories.id_parent=?";
                // top-level categories carry the empty parent id
                Cursor cursor = database.db.rawQuery(sql, new String[]{activity.requestId, activity.requestId, "00000000-0000-0000-0000-000000000000"});
                // Each cursor row becomes one CategoryItem, in whatever order SQLite returns,
                // since the query has no ORDER BY.
                while (cursor.moveToNext()) {
                    CategoryItem item = new CategoryItem();
                    item.loadFromCursor(cursor);
                    items.add(item);
                }
                cursor.close();
            } catch (Exception e) {
                // On any failure it returns the items read so far, possibly none.
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                database.close();
            }
        }
        return items;
    }

    @Override
    public void onTotalsShow(TotalsLayout layout) {
        // The values are read again on each show, so counts edited since the table was built
        // appear.
        List<CategoryItem> items = loadCategoryTotals();

        for (CategoryItem item : items) {
            // Numbers are formatted with activity.countFormat in the device locale, which decides
            // the decimal separator.
            layout.updateValue(StringHelper.builder("plan_").append(item.idCategory).toString(), String.format(Locale.getDefault(), activity.countFormat, item.value));
            // For example, plan 10 with fact 7 shows red, and fact 10 or more shows orange.
            layout.updateValue("fact_" + item.idCategory, String.format(Locale.getDefault(), activity.countFormat, item.fact), item.value > item.fact ? activity.getResources().getColor(R.color.ab_red) : activity.getResources().getColor(R.color.ab_orange));
        }
    }

    @Override
    public void onTotalsHide(TotalsLayout layout) {
        List<CategoryItem> items = loadCategoryTotals();

        float scale = activity.getResources().getDisplayMetrics().density;
        // Sizes scale by display density. At density 2.0 the 1dp padding becomes 2px and the 10dp
        // right margin becomes 20px.
        int padding = (int) (1 * scale);

        TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
        // This margin is in raw pixels and is not scaled by density.
        rowParams.topMargin = 10;

        TableRow headerRow = new TableRow(activity.getBaseContext());
        headerRow.setLayoutParams(rowParams);
        layout.addView(headerRow);

        TableRow.LayoutParams params = new TableRow.LayoutParams();
        params.rightMargin = (int) (10 * scale);

        // This 1x1 empty view fills the name column of the header, so the plan and fact titles sit
        // above the value columns.
        View v = new View(activity.getBaseContext());
        v.setLayoutParams(new TableRow.LayoutParams(1, 1));
        headerRow.addView(v);

        TextView tv = new TextView(activity.getBaseContext());
        tv.setText("план");
        tv.setGravity(Gravity.RIGHT);
        tv.setPadding(padding, padding, padding, padding);
        // The same params object is shared by every value cell, so each one gets the scaled right
        // margin.
        tv.setLayoutParams(params);
        tv.setSingleLine(true);
        tv.setTextColor(activity.getResources().getColor(R.color.grey_font));
        headerRow.addView(tv);

        tv = new TextView(activity.getBaseContext());
        tv.setText("факт");
        tv.setGravity(Gravity.RIGHT);
        tv.setPadding(padding, padding, padding, padding);
        tv.setLayoutParams(params);
        tv.setSingleLine(true);
        tv.setTextColor(activity.getResources().getColor(R.color.grey_font));
        headerRow.addView(tv);

        // One row is added before the loop, and each pass fills it and appends the next. The table
        // therefore always ends with an empty row, even when there are no items.
        TableRow row = new TableRow(activity.getBaseContext());
        layout.addView(row);

        for (CategoryItem item : items) {
            tv = new TextView(activity.getBaseContext());
            tv.setText(item.name);
            tv.setPadding(padding, padding, padding, padding);
            tv.setSingleLine(true);
            tv.setTextColor(activity.getResources().getColor(R.color.grey_font));
            // Each cell is tagged by role and category id, for example value_fact_ followed by the
            // id for the fact cell.
            tv.setTag("label_" + item.idCategory);
            row.addView(tv);

            tv = new TextView(activity.getBaseContext());
            tv.setText(String.format(Locale.getDefault(), activity.countFormat, item.value));
            tv.setGravity(Gravity.RIGHT);
            tv.setPadding(padding, padding, padding, padding);
            tv.setLayoutParams(params);
            tv.setSingleLine(true);
            // The plan cell is always orange, and only the fact cell changes color.
            tv.setTextColor(activity.getResources().getColor(R.color.ab_orange));
            tv.setTag("value_plan_" + item.idCategory);
            row.addView(tv);

            tv = new TextView(activity.getBaseContext());
            tv.setText(String.format(Locale.getDefault(), activity.countFormat, item.fact));
            tv.setGravity(Gravity.RIGHT);
            tv.setPadding(padding, padding, padding, padding);
            tv.setLayoutParams(params);
            tv.setSingleLine(true);
            tv.setTextColor(item.value > item.fact ? activity.getResources().getColor(R.color.ab_red) : activity.getResources().getColor(R.color.ab_orange));
            tv.setTag("value_fact_" + item.idCategory);
            row.addView(tv);

            row = new TableRow(activity.getBaseContext());
            layout.addView(row);
        }
    }
}
