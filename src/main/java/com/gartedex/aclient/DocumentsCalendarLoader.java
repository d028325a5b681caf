/*
 * Fills a WeekFragment with documents laid out as a grid that has one column per day. load queries
 * requests, vehicle records and tasks dated on each of owner.daysNumber days, choosing the tables
 * from owner.documents. onError then draws them into owner.documentsLayout. The two methods share
 * rows and maxRows: load appends one sorted list per day in day order and raises maxRows to the
 * largest day's count, and onError draws that many horizontal rows. With nothing loaded, maxRows
 * stays 0 and no rows are drawn.
 */
package com.gartedex.aclient;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.LoadTask;
import com.gartedex.aclient.classes.ItemComparator;
import com.gartedex.aclient.classes.ListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

class DocumentsCalendarLoader extends LoadTask {
    final WeekFragment owner;
    /**
     * Largest number of documents found on a single day, which sets how many grid rows onError
     * draws.
     */
    private int maxRows;
    /**
     * One list of ListItems per loaded day, in day order, each already sorted.
     */
    private List rows;

    DocumentsCalendarLoader(WeekFragment weekfragment) {
        super();
        rows = new ArrayList();
        maxRows = 0;
        owner = weekfragment;
    }

    /**
     * For grid row i, adds one cell per day: that day's i-th item, or an empty spacer that keeps
     * the columns aligned. Days with 2, 0 and 3 documents give maxRows 3, and the rows read
     * item/spacer/item, item/spacer/item, then spacer/spacer/item.
     */
    @Override
    public void onError(Exception exception) {
        LayoutInflater layoutinflater = LayoutInflater.from(getContext());
        // each row holds the i-th document of every day
        for (int i = 0; i < maxRows; i++) {
            LinearLayout linearlayout = new LinearLayout(owner.getActivity());
            linearlayout.setOrientation(LinearLayout.HORIZONTAL);
            for (Object row : rows) {
                List list = (List) row;
                ListItem listitem;
                View view;

                if (list.size() > i) {
                    listitem = (ListItem) list.get(i);
                } else {
                    listitem = null;
                }
                if (listitem != null) {
                    view = layoutinflater.inflate(listitem.getLayoutId(), linearlayout, false);
                    // Width MATCH_PARENT (-1), height WRAP_CONTENT (-2), weight 1.0. Spacers get
                    // the same weight, so every day column takes an equal share of the row.
                    LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(-1, -2, 1.0F);
                    view.setLayoutParams(layoutparams);
                    DocumentItemHolder documentitemholder = new DocumentItemHolder(null);
                    documentitemholder.bind(view);
                    listitem.bindHolder(documentitemholder);
                } else {
                    // Spacers use MATCH_PARENT height to fill the row, and they get a null tag but
                    // the same background and long-click listener as real cells.
                    view = new View(owner.getActivity());
                    LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(-1, -1, 1.0F);
                    view.setLayoutParams(layoutparams1);
                }
                view.setTag(listitem);
                view.setBackgroundDrawable(owner.getResources().getDrawable(R.drawable.cell_selector2));
                view.setOnLongClickListener(new ItemLongClickListener(this));
                linearlayout.addView(view);
            }
            owner.documentsLayout.addView(linearlayout);
        }
    }

    /**
     * Reads two display settings once, then for each day builds a time window and collects the
     * matching rows from up to three tables into one list. Each row becomes a DocumentListItem, or
     * a ColoredListItem for tasks, with date in epoch seconds (parsed millis / 1000).
     */
    @Override
    public void load() {
        DatabaseHelper dbhelper = new DatabaseHelper(getContext());
        try {
            dbhelper.openDefault();
            // Both settings default to false and are copied onto every item; the first comes from
            // the database parameter store, the second from app preferences.
            boolean flag = DatabaseHelper.readParam(dbhelper, "prefHideDocumentAddress", Boolean.valueOf(false), Boolean.class).booleanValue();
            boolean flag1 = AppPreferences.from(getContext()).getBoolean("prefAdvancedDocumentView", false);
            for (int i = 0; i < owner.daysNumber; i++) {
                // Called before each day and again before each row inside the loops below.
                interruptIfInactive();
                Calendar calendar = (Calendar) owner.startDate.clone();
                // The day is startDate shifted by page*daysNumber plus i days; daysNumber 7, page
                // 2 and i 3 give startDate + 17 days.
                calendar.add(Calendar.DAY_OF_YEAR, owner.page * owner.daysNumber);
                calendar.add(Calendar.DAY_OF_YEAR, i);
                Calendar calendar1 = (Calendar) calendar.clone();
                Calendar calendar2 = (Calendar) calendar.clone();
                // Fields 11, 12 and 13 are HOUR_OF_DAY, MINUTE and SECOND, so the bounds become
                // 00:00:00 and 23:59:59 of that day.
                calendar1.set(11, 0);
                calendar1.set(12, 0);
                calendar1.set(13, 0);
                calendar2.set(11, 23);
                calendar2.set(12, 59);
                calendar2.set(13, 59);
                // Every query below ends with this clause, so each one must expose a column named
                // req_datetime.
                String s = String.format("(%s BETWEEN '%s' AND '%s')", new Object[]{
                        "req_datetime", AppUtils.formatDateTime(calendar1), AppUtils.formatDateTime(calendar2)
                });
                ArrayList arraylist = new ArrayList();
                String s2;
                Cursor cursor;

                // The all-zero id also matches the two blocks after this one, so with it all three
                // kinds go into the same day list; "request" loads only this block.
                if ("00000000-0000-0000-0000-000000000000".equals(owner.documents) || "request".equals(owner.documents)) {
                    s2 = (new StringBuilder()).append("SELECT * FROM requests WHERE ").append(s).toString();
                    cursor = dbhelper.database.rawQuery(s2, null);
                    try {
                    while (cursor.moveToNext()) {
                        interruptIfInactive();
                        DocumentListItem documentlistitem = new DocumentListItem(getContext(), "request");
                        documentlistitem.requestId = cursor.getString(cursor.getColumnIndex("id_request"));
                        documentlistitem.extra = cursor.getString(cursor.getColumnIndex("req_datetime"));
                        documentlistitem.date = AppUtils.parseDateTime(documentlistitem.extra).getTimeInMillis() / 1000L;
                        documentlistitem.address = cursor.getString(cursor.getColumnIndex("address"));
                        documentlistitem.detail = cursor.getString(cursor.getColumnIndex("name"));
                        documentlistitem.status = cursor.getString(cursor.getColumnIndex("status"));
                        documentlistitem.addressHidden = flag;
                        documentlistitem.showDetails = flag1;
                        if (documentlistitem.showDetails) {
                            documentlistitem.loadDetails(dbhelper);
                        }
                        arraylist.add(documentlistitem);
                    }
                    } finally {
                        cursor.close();
                    }
                }
                if ("00000000-0000-0000-0000-000000000000".equals(owner.documents) || "u_vehicle".equals(owner.documents)) {
                    // record_datetime is aliased to req_datetime, which lets the shared clause s
                    // apply to this table.
                    String s1 = (new StringBuilder()).append("SELECT vehicles_req.*, vehicles_req.record_datetime AS req_datetime FROM vehicles_req WHERE ").append(s).toString();
                    cursor = dbhelper.database.rawQuery(s1, null);
                    try {
                    while (cursor.moveToNext()) {
                        interruptIfInactive();
                        DocumentListItem documentlistitem1 = new DocumentListItem(getContext(), "u_vehicle");
                        documentlistitem1.requestId = cursor.getString(cursor.getColumnIndex("id_record"));
                        documentlistitem1.extra = cursor.getString(cursor.getColumnIndex("record_datetime"));
                        documentlistitem1.date = AppUtils.parseDateTime(documentlistitem1.extra).getTimeInMillis() / 1000L;
                        documentlistitem1.address = cursor.getString(cursor.getColumnIndex("address"));
                        documentlistitem1.detail = cursor.getString(cursor.getColumnIndex("name"));
                        documentlistitem1.status = cursor.getString(cursor.getColumnIndex("status"));
                        documentlistitem1.addressHidden = flag;
                        documentlistitem1.showDetails = flag1;
                        if (documentlistitem1.showDetails) {
                            documentlistitem1.loadDetails(dbhelper);
                        }
                        arraylist.add(documentlistitem1);
                    }
                    } finally {
                        cursor.close();
                    }
                }
                if ("00000000-0000-0000-0000-000000000000".equals(owner.documents) || "tasks".equals(owner.documents)) {
                    // Today at 00:00:00, the cut-off used below to mark a task overdue.
                    Calendar calendar3 = Calendar.getInstance();
                    calendar3.set(11, 0);
                    calendar3.set(12, 0);
                    calendar3.set(13, 0);
                    // Status, document id and to_send come from tasks_data, and name and address
                    // from customers and address, all through left joins, so a task without those
                    // rows still loads with nulls in those fields.
                    String s3 = (new StringBuilder()).append("SELECT tasks.*, customers.name AS name, address.address AS address, tasks_data.status AS task_status, tasks_data.idDocument AS idDocument, tasks_data.to_send AS to_send, tasks.date AS req_datetime FROM tasks LEFT JOIN tasks_data ON tasks_data.id_task = tasks.id_task LEFT JOIN customers ON customers.id_customer = tasks.id_customer LEFT JOIN address ON address.id_address = tasks.id_address AND address.id_customer = tasks.id_customer WHERE ").append(s).toString();
                    cursor = dbhelper.database.rawQuery(s3, null);
                    try {
                    while (cursor.moveToNext()) {
                        interruptIfInactive();
                        ColoredListItem coloredlistitem = new ColoredListItem(getContext(), "tasks");
                        coloredlistitem.requestId = cursor.getString(cursor.getColumnIndex("id_task"));
                        coloredlistitem.extra = cursor.getString(cursor.getColumnIndex("req_datetime"));
                        // Seconds, like the calendar3 cut-off it is compared with next. A task
                        // dated yesterday with to_send 0 is marked selected; one dated today, or
                        // with to_send 1, is not.
                        coloredlistitem.date = AppUtils.parseDateTime(coloredlistitem.extra).getTimeInMillis() / 1000L;
                        // overdue: dated before today and not yet sent
                        coloredlistitem.selected = coloredlistitem.date < calendar3.getTimeInMillis() / 1000L && cursor.getInt(cursor.getColumnIndex("to_send")) != 1;
                        coloredlistitem.address = cursor.getString(cursor.getColumnIndex("address"));
                        coloredlistitem.detail = cursor.getString(cursor.getColumnIndex("name"));
                        coloredlistitem.status = cursor.getString(cursor.getColumnIndex("task_status"));
                        coloredlistitem.documentId = cursor.getString(cursor.getColumnIndex("idDocument"));
                        coloredlistitem.addressHidden = flag;
                        coloredlistitem.showDetails = flag1;
                        if (coloredlistitem.showDetails) {
                            coloredlistitem.loadDetails(dbhelper);
                        }
                        arraylist.add(coloredlistitem);
                    }
                    } finally {
                        cursor.close();
                    }
                }
                // The day's list is sorted with ItemComparator(false) before it is stored, and
                // onError shows it in that order.
                maxRows = Math.max(maxRows, arraylist.size());
                Collections.sort(arraylist, new ItemComparator(false));
                rows.add(arraylist);
            }
        } catch (Exception exception) {
            // A failure ends the whole load. Days already added to rows stay there, the failing
            // day and later days are not added, and the helper is still closed in finally.
            Crashlytics.logException(exception);
            exception.printStackTrace();
            AppUtils.log((new StringBuilder()).append("DocumentsCalendarActivity: Error load data: ").append(exception.getMessage()).toString());
        } finally {
            dbhelper.close();
        }
    }
}
