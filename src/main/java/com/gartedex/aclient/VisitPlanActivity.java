package com.gartedex.aclient;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ItemComparator;
import com.gartedex.aclient.classes.ItemListAdapter;
import com.gartedex.aclient.documents.DocumentsActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import widget.action.menu.ActionItem;
import widget.action.menu.ActionMenu;

/**
 * Tab "План посещений": the planned visits by day. A tap opens the action popup: the documents of
 * the visit, mark it visited, or show its address on a map.
 */
public class VisitPlanActivity extends Activity {

    ArrayList items = new ArrayList();
    VisitPlanItem selectedItem;
    VisitPlanFilterState filter;
    ActionMenu actionAdapter;
    ImageButton useFilterButton;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.visitplan_view);

        listView = (ListView) findViewById(R.id.lvVisitPlan);
        listView.setOnItemClickListener(new VisitPlanItemClickListener(this));

        useFilterButton = (ImageButton) findViewById(R.id.btnVisitPlanUseFilter);
        useFilterButton.setOnClickListener(new VisitPlanToggleListener(this));
        findViewById(R.id.btnVisitPlanFilter).setOnClickListener(new VisitPlanFilterListener(this));

        actionAdapter = new ActionMenu(this, 0);
        actionAdapter.setActionListener(new VisitPlanActionListener(this));
        actionAdapter.addActionItem(new ActionItem(50, "Документы", getResources().getDrawable(R.drawable.ic_new_document)));
        actionAdapter.addActionItem(new ActionItem(101, "Посещено", getResources().getDrawable(R.drawable.ic_ok)));
        actionAdapter.addActionItem(new ActionItem(201, "На карте", getResources().getDrawable(R.drawable.ic_show_on_map)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        reload();
    }

    /**
     * Reads the visits that pass the filter and puts a day header above each day's visits.
     */
    void reload() {
        items.clear();
        List<String> args = new ArrayList<>();
        String where = filter == null ? null : filter.buildWhereClause(args);
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.rawQuery("SELECT visitplan.id_visitplan AS id_visitplan, visitplan.visit_date AS visit_date, "
                        + "visitplan.id_customer AS id_customer, visitplan.id_address AS id_address, visitplan.visited AS visited, "
                        + "customers.name AS customer_name, address.address AS address FROM visitplan "
                        + "LEFT JOIN customers ON customers.id_customer=visitplan.id_customer "
                        + "LEFT JOIN address ON address.id_address=visitplan.id_address AND address.id_customer=visitplan.id_customer"
                        + (where == null ? "" : " WHERE " + where), args.toArray(new String[args.size()]));
                while (c.moveToNext()) {
                    VisitPlanItem item = new VisitPlanItem();
                    item.loadFromCursor(c);
                    items.add(item);
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppUtils.logError("VisitPlanActivity.reload: " + e.getMessage());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        // One header per day, at the start of the day: oldest first it stands above its visits
        // (the sort is stable and the headers come first).
        List headers = new ArrayList();
        List<Long> days = new ArrayList<>();
        for (Object o : items) {
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(((VisitPlanItem) o).timestamp * 1000L);
            long timestamp = VisitPlanFilterState.dayStart(day).getTimeInMillis() / 1000L;
            if (!days.contains(timestamp)) {
                days.add(timestamp);
                DateGroupItem header = new DateGroupItem();
                header.timestamp = timestamp;
                header.formatDate((Cursor) null);
                headers.add(header);
            }
        }
        items.addAll(0, headers);
        Collections.sort(items, new ItemComparator(false));
        listView.setAdapter(new ItemListAdapter(this, items));
    }

    boolean markVisited2() {
        ContentValues values = new ContentValues();
        values.put("visited", 1);
        boolean done = false;
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                done = db.database.update("visitplan", values, "id_visitplan=?", new String[]{selectedItem.visitPlanId}) > 0;
            } catch (Exception e) {
                Crashlytics.logException(e);
                AppUtils.logError("VisitPlanActivity.markVisited2: " + e.getMessage());
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        return done;
    }

    /**
     * Opens the new-document chooser for the visit; with prefAutocheckVisitPlan the visit is
     * marked visited at the same time.
     */
    void openDocuments() {
        if (AppPreferences.from(this).getBoolean("prefAutocheckVisitPlan", false) && !selectedItem.visited && markVisited2())
            selectedItem.visited = true;
        Intent intent = new Intent(this, com.gartedex.aclient.documents.DocumentsActivity.class);
        intent.putExtra("id_customer", selectedItem.customerId);
        intent.putExtra("id_address", selectedItem.addressId);
        intent.putExtra("customerName", selectedItem.customerName);
        intent.putExtra("addressName", selectedItem.address);
        intent.putExtra("id_visitplan", selectedItem.visitPlanId);
        startActivity(intent);
    }
}
