/*
 * Edits the extra parameters of one write-off record. loadParams runs paramsQuery to list the
 * writeoff_params definitions with this record's stored values, builds one input control per
 * parameter and records each control's view id in viewIds. When no definitions exist, it falls
 * back to header mode and shows the record's date and comment from the writeoff table. saveValues
 * later reads the same controls back through viewIds and writes either the writeoff row (header
 * mode) or writeoff_params_data, so loadParams must run first. With nothing to show, the activity
 * finishes immediately as cancelled.
 */
package com.gartedex.aclient.documents.writeoff;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AbstractBaseActivity;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ExchangeHelper;
import com.gartedex.aclient.ParamItem;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WriteOffParamsActivity extends AbstractBaseActivity {

    /**
     * Replaced in onCreate by the intent's id_record.
     */
    String recordId = "00000000-0000-0000-0000-000000000000";
    boolean readOnly = false;
    /**
     * Stays true until loadParams finds parameter definitions; saveValues uses it to choose
     * between the writeoff row and writeoff_params_data.
     */
    boolean headerMode = true;
    /**
     * Set when saveValues writes any non-empty value.
     */
    boolean changed = false;

    LinearLayout paramsLayout;
    /**
     * Maps paramId to its generated view id; loadParams fills it and saveValues finds controls
     * through it. Entries from an earlier load are overwritten, never removed.
     */
    HashMap viewIds = new HashMap();

    /**
     * Set in onCreate before loadParams; its single placeholder takes the record id.
     */
    String paramsQuery;

    /**
     * Both branches run inside one transaction, and commitTransaction is reached only if no write
     * threw. An empty value is skipped, so clearing a field leaves the stored value untouched. A
     * parameter whose view id or view is not found is skipped as well.
     */
    final void saveValues() {
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                dbHelper.beginTransaction();
                ContentValues contentValues = new ContentValues();
                String paramId;
                String value;
                String type;
                if (this.headerMode) {
                    // Header mode rebuilds the same two fixed items loadParams created, so the ids
                    // and types match. Their values go into the same-named columns of the writeoff
                    // row in a single update, done only when at least one value was read.
                    List dataItems = new ArrayList();
                    dataItems.add(new ParamItem("writeoff_datetime", "Дата", "DATE", null, null, null));
                    dataItems.add(new ParamItem("comment", "Комментарий", "TEXT", null, null, null));
                    Iterator iterator = dataItems.iterator();

                    while (iterator.hasNext()) {
                        ParamItem item = (ParamItem) iterator.next();
                        paramId = item.paramId;
                        Integer controlId = (Integer) this.viewIds.get(paramId);
                        type = item.type;
                        if (controlId != null) {
                            View valueView = this.paramsLayout.findViewById(controlId);
                            if (valueView != null) {
                                value = ExchangeHelper.readViewValue(type, valueView);
                                if (!TextUtils.isEmpty(value)) {
                                    this.changed = true;
                                    contentValues.put(paramId, value);
                                }
                            }
                        }
                    }

                    if (contentValues.size() > 0) {
                        dbHelper.database.update("writeoff", contentValues, "id_record=?", new String[]{this.recordId});
                    }
                } else {
                    // Re-runs the load query to learn each parameter's type and whether a data row
                    // exists. A NULL id_record_data from the LEFT JOIN means insert; otherwise the
                    // existing row is updated by its id.
                    Cursor cursor = dbHelper.database.rawQuery(this.paramsQuery, new String[]{this.recordId});
                    if (cursor.moveToFirst()) {
                        do {
                            paramId = cursor.getString(cursor.getColumnIndex("id_param"));
                            Integer controlId = (Integer) this.viewIds.get(paramId);
                            type = cursor.getString(cursor.getColumnIndex("type"));
                            if (controlId != null) {
                                View valuesView = this.paramsLayout.findViewById(controlId);
                                if (valuesView != null) {
                                    value = ExchangeHelper.readViewValue(type, valuesView);
                                    if (!TextUtils.isEmpty(value)) {
                                        this.changed = true;
                                        // contentValues is reused for every parameter, so it is
                                        // cleared before filling.
                                        contentValues.clear();
                                        contentValues.put("id_record", this.recordId);
                                        contentValues.put("id_param", paramId);
                                        contentValues.put("value", value);
                                        if (cursor.isNull(cursor.getColumnIndex("id_record_data"))) {
                                            dbHelper.database.insert("writeoff_params_data", null, contentValues);
                                        } else {
                                            String dataId = cursor.getString(cursor.getColumnIndex("id_record_data"));
                                            dbHelper.database.update("writeoff_params_data", contentValues, "id_record_data=?", new String[]{dataId});
                                        }
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }

                dbHelper.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.endTransaction();
                dbHelper.close();
            }

        }
    }

    /**
     * Clears the layout so a repeated load does not duplicate controls, reads the definitions with
     * their stored values, and creates one control per item. It returns how many items were
     * processed, which includes BUTTON and unrecognized types that get no control.
     */
    public int loadParams() {
        this.paramsLayout.removeAllViews();
        int countParams = 0;
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                dbHelper.openDefault();
                List dataItems = new ArrayList();
                Cursor cursor = dbHelper.database.rawQuery(this.paramsQuery, new String[]{String.valueOf(this.recordId)});

                while (cursor.moveToNext()) {
                    ParamItem item = new ParamItem();
                    item.paramId = cursor.getString(cursor.getColumnIndex("id_param"));
                    // NULL label, type, default_value and control_params become empty strings,
                    // while value stays null when the record has no data for the parameter.
                    item.label = cursor.isNull(cursor.getColumnIndex("label")) ? "" : cursor.getString(cursor.getColumnIndex("label"));
                    item.type = cursor.isNull(cursor.getColumnIndex("type")) ? "" : cursor.getString(cursor.getColumnIndex("type"));
                    item.defaultValue = cursor.isNull(cursor.getColumnIndex("default_value")) ? "" : cursor.getString(cursor.getColumnIndex("default_value"));
                    item.controlParams = cursor.isNull(cursor.getColumnIndex("control_params")) ? "" : cursor.getString(cursor.getColumnIndex("control_params"));
                    item.value = cursor.getString(cursor.getColumnIndex("value"));
                    dataItems.add(item);
                }

                cursor.close();
                // Without definitions, the date and comment come from the writeoff row; if that
                // row is missing too, nothing is added and 0 is returned. Here paramId holds the
                // stored date value.
                if (dataItems.size() == 0) {
                    cursor = dbHelper.database.query("writeoff", new String[]{"*"}, "id_record=?", new String[]{this.recordId}, null, null, null);
                    if (cursor.moveToFirst()) {
                        String paramId = cursor.getString(cursor.getColumnIndex("writeoff_datetime"));
                        String value = cursor.getString(cursor.getColumnIndex("comment"));
                        dataItems.add(new ParamItem("writeoff_datetime", "Дата", "DATE", "", "", paramId));
                        dataItems.add(new ParamItem("comment", "Комментарий", "TEXT", "", "", value));
                    }

                    cursor.close();
                } else {
                    // Definitions exist, so saving must target writeoff_params_data.
                    this.headerMode = false;
                }

                // View ids start at 200 and step by 100 per item; for example, the third item gets
                // 400.
                int id = 100;

                for (Iterator iterator = dataItems.iterator(); iterator.hasNext(); ) {
                    ParamItem item = (ParamItem) iterator.next();
                    ++countParams;
                    id += 100;
                    item.viewId = id;
                    this.viewIds.put(item.paramId, id);
                    String paramType;
                    // The type string chooses the control factory. TEXT gets a select view with an
                    // empty list of prior values, and LIST loads its choices through
                    // loadCustomParams using controlParams.
                    if ("TEXT".equals(item.type)) {
                        ArrayList dbValues = new ArrayList();
                        ExchangeHelper.createSelectView(this.paramsLayout, this, id, this.readOnly, item, dbValues);
                    } else if ("FIXEDTEXT".equals(item.type)) {
                        ExchangeHelper.createPlainField(this.paramsLayout, this, id, this.readOnly, item, false);
                    } else if ("NUMBER".equals(item.type)) {
                        ExchangeHelper.createNumberView(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("CHECKBOX".equals(item.type)) {
                        ExchangeHelper.createCheckBox(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("RADIOGROUP".equals(item.type)) {
                        ExchangeHelper.createRadioGroup(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("DATE".equals(item.type)) {
                        ExchangeHelper.createDateView(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("TIME".equals(item.type)) {
                        ExchangeHelper.createTimeView(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("WEEK_DAY".equals(item.type)) {
                        ExchangeHelper.createMultiSelectView(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("BUTTON".equals(item.type)) {
                        // BUTTON parameters get no control
                    } else if ("LINKTEXT".equals(item.type)) {
                        ExchangeHelper.createContactView(this.paramsLayout, this, id, this.readOnly, item);
                    } else if ("LIST".equals(item.type)) {
                        paramType = item.controlParams;
                        List values = ExchangeHelper.loadCustomParams(this, paramType);
                        ExchangeHelper.createDropdownField(this.paramsLayout, this, id, this.readOnly, item, values);
                    } else if ("RANGE".equals(item.type)) {
                        ExchangeHelper.createButtonView(this.paramsLayout, this, id, this.readOnly, item);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                dbHelper.close();
            }
        }

        return countParams;
    }


    /**
     * Editable screens save through a background ParamsCallback task rather than closing here;
     * read-only screens simply close.
     */
    @Override
    public void onBackPressed() {
        if (!this.readOnly) {
            runTask(new ParamsCallback(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * paramsQuery must be set before loadParams runs it. When loadParams finds nothing, the
     * activity returns RESULT_CANCELED and closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.custom_params);
        this.recordId = this.getIntent().getStringExtra("id_record");
        this.readOnly = this.getIntent().getBooleanExtra("readOnly", false);
        this.paramsLayout = (LinearLayout) this.findViewById(R.id.layoutParams);
        View btnSave = this.findViewById(R.id.btnSaveDocument);
        View btnCancel = this.findViewById(R.id.btnCancelDocument);
        SharedPreferences prefs = AppPreferences.from(this);
        boolean useOldDatePicker = prefs.getBoolean("prefOldDatePicker", false);
        boolean useOldTimePicker = prefs.getBoolean("prefOldTimePicker", false);
        // Read-only mode hides save and cancel; loadParams also passes readOnly to every control
        // it builds.
        if (this.readOnly) {
            btnSave.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
        }

        btnSave.setOnClickListener(new SaveParamsClickListener(this));
        btnCancel.setOnClickListener(new CloseParamsClickListener(this));
        this.paramsQuery = "SELECT writeoff_params.ROWID as _id, writeoff_params.id_param, writeoff_params.label, writeoff_params.type, writeoff_params.default_value, writeoff_params.control_params, writeoff_params_data.id_record_data, writeoff_params_data.value FROM writeoff_params LEFT JOIN writeoff_params_data ON writeoff_params_data.id_param = writeoff_params.id_param AND writeoff_params_data.id_record=? ORDER BY _id";
        int countParam = this.loadParams();
        if (countParam == 0) {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
    }

    /**
     * Sets the action bar title only when an action bar exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this.getActionBar() != null) {
            this.getActionBar().setTitle("Дополнительные параметры");
        }
        return super.onCreateOptionsMenu(menu);
    }

}
