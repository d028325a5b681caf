/*
 * Edits one vehicle line of a request: a vehicle type, an optional variant of that type, a
 * quantity, hours, a start date and a comment, kept in the temp_vehicles_req_data table. onCreate
 * wires small listener classes that change this activity's package-visible fields directly and
 * then call updateViews, which redraws every field and the OK button from those fields. Types are
 * loaded first, then the stored row when a row id came with the intent, and variants are reloaded
 * for whichever type is chosen. saveItem inserts or updates the row depending on whether that row
 * id is present.
 */
package com.gartedex.aclient.documents.u_vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class VehicleItemActivity extends Activity {

    AutoCompleteTextView vehicleTypeInput;
    AutoCompleteTextView vehicleViewInput;
    /**
     * Null means no type is chosen; this keeps OK disabled and makes saveItem return without
     * writing.
     */
    VehicleTypeItem selectedType;
    /**
     * May stay null; saveItem then stores an empty string as the variant id.
     */
    VehicleViewItem selectedView;
    TextView countView;
    /**
     * Quantity, like hours below, starts at 1 so a new line needs only a type before OK is
     * enabled; both are floats because the dialogs accept decimal input.
     */
    float count = 1;
    TextView hoursView;
    float hours = 1;
    TextView commentView;
    View okButton;
    View cancelButton;
    String recordId; // id документа
    String recordDataId; // id строки
    String comment; // коммментраий

    /**
     * Set from the prefOldDatePicker preference, default false, when the screen is created.
     */
    boolean useOldDatePicker = false;

    /**
     * Starts as the current moment, is moved to tomorrow 08:00 in onCreate, and is replaced by the
     * stored date when loadRecord finds the row.
     */
    Calendar date = Calendar.getInstance(); // дата старта
    TextView startDateView; // дата старта


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_item_view);

        // A null id_record_data marks a new line; loadRecord and saveItem both branch on it.
        recordId = getIntent().getStringExtra("id_record");
        recordDataId = getIntent().getStringExtra("id_record_data");
        getIntent().getStringExtra("id_customer");
        getIntent().getStringExtra("id_address");

        vehicleTypeInput = (AutoCompleteTextView) findViewById(R.id.tvVehicleType);
        vehicleViewInput = (AutoCompleteTextView) findViewById(R.id.tvVehicleView);
        View vehicleTypeCancel = findViewById(R.id.btnCancelType);
        View vehicleViewCancel = findViewById(R.id.btnCancelView);

        countView = (TextView) findViewById(R.id.tvCount);
        View btnAdd = findViewById(R.id.btnAddItem);
        View btnDelete = findViewById(R.id.btnDeleteItem);
        View btnChange = findViewById(R.id.btnChangeItem);

        hoursView = (TextView) findViewById(R.id.tvHoursCount);
        View btnHoursAdd = findViewById(R.id.btnAddTime);
        View btnHoursDelete = findViewById(R.id.btnDeleteTime);
        View btnHoursChange = findViewById(R.id.btnChangeTime);

        commentView = (EditText) findViewById(R.id.edComment);

        okButton = findViewById(R.id.btnOk);
        cancelButton = findViewById(R.id.btnCancel);

        // установка обработчиков
        DropDownTouchListener touchListener = new DropDownTouchListener(this);
        // One touch listener instance is shared by both drop-down inputs.
        vehicleTypeInput.setOnTouchListener(touchListener);
        vehicleTypeInput.setOnKeyListener(new VehicleTypeKeyListener(this));
        vehicleTypeInput.addTextChangedListener(new VehicleTypeTextWatcher(this));
        vehicleTypeInput.setOnItemClickListener(new VehicleTypeItemClickListener(this));
        // Stays disabled until a type is chosen, because variants are listed per type.
        vehicleViewInput.setEnabled(false);
        vehicleViewInput.setOnTouchListener(touchListener);
        vehicleViewInput.setOnKeyListener(new VehicleViewKeyListener(this));
        vehicleViewInput.addTextChangedListener(new VehicleViewTextWatcher(this));
        vehicleViewInput.setOnItemClickListener(new VehicleViewItemClickListener(this));
        commentView.addTextChangedListener(new CommentTextWatcher(this));

        vehicleTypeCancel.setOnClickListener(new ClearTypeClickListener(this));
        vehicleViewCancel.setOnClickListener(new ClearViewClickListener(this));
        btnAdd.setOnClickListener(new AddCountClickListener(this));
        btnDelete.setOnClickListener(new SubtractCountClickListener(this));
        btnChange.setOnClickListener(new ShowCountDialogClickListener(this));
        btnHoursAdd.setOnClickListener(new AddHoursClickListener(this));
        btnHoursDelete.setOnClickListener(new SubtractHoursClickListener(this));
        btnHoursChange.setOnClickListener(new ChangeHoursClickListener(this));
        okButton.setOnClickListener(new SaveItemClickListener(this));
        cancelButton.setOnClickListener(new CancelItemClickListener(this));

        // дата старта: завтра, 8:00
        date.add(Calendar.DATE, 1);
        // Only hour and minute are reset, so seconds and milliseconds keep the values of the
        // moment the screen was created.
        date.set(Calendar.HOUR_OF_DAY, 8);
        date.set(Calendar.MINUTE, 0);

        SharedPreferences preferences = AppPreferences.from(this);
        useOldDatePicker = preferences.getBoolean("prefOldDatePicker", false);
        startDateView = (TextView) findViewById(R.id.btnStartDate);
        startDateView.setOnClickListener(new StartDateClickListener(this));
        // Order matters: loadRecord matches the stored type against typeItems, so loadTypes must
        // run first, and updateViews runs last to show the loaded values.
        loadTypes();
        loadRecord();
        updateViews();
    }

    /**
     * Backing lists for the two drop-down adapters; loadTypes and loadViews clear and refill them
     * before attaching a new adapter.
     */
    ArrayList typeItems = new ArrayList();
    ArrayList viewItems = new ArrayList();

    /**
     * Fills the form from an existing line and does nothing for a new one; a stored type or
     * variant id that matches no list item leaves that selection null and its input blank.
     */
    private void loadRecord() {
        if (recordDataId == null) return;
        BaseDatabase db = new DatabaseHelper(this);
        String type = null; // id типа
        String view = null; // id исполнения
        // Every database access in this class locks on DatabaseHelper.class, so reads and writes
        // here do not overlap other code holding the same lock.
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                // данные документа
                Cursor cursor = db.database.query("temp_vehicles_req_data",
                        new String[]{"*"},
                        "id_record_data=?", new String[]{recordDataId}, null, null, null);

                // Only the first matching row is read; with no match count and hours stay 1, the
                // date stays tomorrow 08:00 and comment stays null.
                if (cursor.moveToFirst()) {
                    type = cursor.getString(cursor.getColumnIndex("id_type"));
                    view = cursor.getString(cursor.getColumnIndex("id_view"));
                    count = cursor.getFloat(cursor.getColumnIndex("count"));
                    hours = cursor.getFloat(cursor.getColumnIndex("time"));
                    date = AppUtils.parseDate(cursor.getString(cursor.getColumnIndex("date")));
                    comment = cursor.getString(cursor.getColumnIndex("comment"));
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        // устанавливаем выбранный тип
        for (VehicleTypeItem typeItem : (ArrayList<VehicleTypeItem>) typeItems) {
            // equals is called on the list item's id with the stored value as argument, so a null
            // stored type matches nothing and leaves selectedType null.
            if (typeItem.typeId.equals(type)) {
                selectedType = typeItem;
                break;
            }
        }
        // Enabling the variant input mirrors selectType; loadViews then fills the variant list for
        // this type before the stored variant is matched against it.
        if (selectedType != null) {
            vehicleTypeInput.setText(selectedType.typeName);
            vehicleViewInput.setEnabled(true);
        }
        // устанавливаем исполнения
        loadViews();
        // устанавливаем выбранное исполнение
        for (VehicleViewItem viewItem : (ArrayList<VehicleViewItem>) viewItems) {
            if (viewItem.viewId.equals(view)) {
                selectedView = viewItem;
                break;
            }
        }
        if (selectedView != null) {
            vehicleViewInput.setText(selectedView.viewName);
        }
    }

    /**
     * Writes the form into temp_vehicles_req_data, updating the row with recordDataId when present
     * and otherwise inserting a new row linked to recordId. Returns without writing when no type
     * is chosen or count or hours are not above zero, the same rule updateViews uses to enable OK.
     */
    final void saveItem() {
        if (selectedType == null) return;
        if (count <= 0) return;
        if (hours <= 0) return;
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                // commitTransaction is reached only when every step succeeds; endTransaction in
                // finally runs either way, before the connection is closed.
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("id_type", selectedType.typeId);
                // A missing variant is written as an empty string rather than null.
                cv.put("id_view", selectedView != null ? selectedView.viewId : "");
                cv.put("count", count);
                cv.put("time", hours);
                cv.put("date", AppUtils.formatDate(date));
                cv.put("comment", comment);
                cv.put("id_record", recordId);

                if (recordDataId != null) {
                    db.database.update("temp_vehicles_req_data", cv,
                            "id_record_data=?", new String[]{recordDataId});
                } else {
                    // insertOrThrow turns a failed insert into an exception, which skips the
                    // commit and is logged in the catch block.
                    db.database.insertOrThrow("temp_vehicles_req_data", null, cv);
                }
                db.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    // выбран тип техники
    void selectType(Object item) {
        // Reached from a drop-down click and from Enter in the type input.
        vehicleTypeInput.setText(item.toString());
        // The item has to be a VehicleTypeItem, as held by typeItems; any other object fails this
        // cast.
        selectedType = (VehicleTypeItem) item;
        Log.d("VehicleItemActivity", "selectedType " + selectedType.typeId);
        vehicleViewInput.setEnabled(true);
        vehicleViewInput.requestFocus();
        // Variants are reloaded after the redraw so the variant drop-down offers only variants of
        // the newly chosen type.
        updateViews();
        // загрузить исполнения
        loadViews();
    }

    // выбрано исполнение
    void selectView(Object item) {
        // Reached from a drop-down click and from Enter in the variant input; unlike selectType it
        // loads nothing further.
        vehicleViewInput.setText(item.toString());
        selectedView = (VehicleViewItem) item;
        Log.d("VehicleItemActivity", "selectedView " + selectedView.viewId);
        updateViews();
    }

    // заполняем данными
    private void loadTypes() {
        // Rebuilds the type list from every row of vehicle_types and attaches a new adapter; on a
        // database error the list keeps whatever rows were read before it, possibly none, and the
        // adapter is still set.
        typeItems.clear();
        BaseDatabase db = new DatabaseHelper(this);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor cursor = db.database.query("vehicle_types", new String[]{"*"},
                        null, null, null, null, null);
                while (cursor.moveToNext()) {
                    String type = cursor.getString(cursor.getColumnIndex("id_type"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    typeItems.add(new VehicleTypeItem(this, type, name));
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, typeItems);
        vehicleTypeInput.setAdapter(adapter);
    }

    /**
     * Clears the variant list and, only when a type is chosen, refills it from vehicle_views rows
     * carrying that type id; a new adapter is attached either way, so with no type the drop-down
     * is empty.
     */
    final void loadViews() {
        viewItems.clear();

        if (selectedType != null) {
            BaseDatabase db = new DatabaseHelper(this);
            synchronized (DatabaseHelper.class) {
                try {
                    db.openDefault();
                    Cursor cursor = db.database.query("vehicle_views",
                            new String[]{"*"},
                            "id_type=?", new String[]{selectedType.typeId},
                            null, null, null);

                    while (cursor.moveToNext()) {
                        String type = cursor.getString(cursor.getColumnIndex("id_type"));
                        String view = cursor.getString(cursor.getColumnIndex("id_view"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        viewItems.add(new VehicleViewItem(this, type, view, name));
                    }
                    cursor.close();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                } finally {
                    db.close();
                }
            }
        }
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, viewItems);
        vehicleViewInput.setAdapter(adapter);
    }

    // изменим количество
    final void showCountDialog() {
        // The positive button hands this input field to FloatInputListener; the negative button
        // only closes the dialog.
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefills the current count with two decimals, so 1 shows as 1.00, and Locale.US keeps a
        // dot as the separator; a zero count leaves the field empty, and selectAll lets typing
        // replace the text.
        input.setText(count > 0 ? String.format(Locale.US, "%2.2f", count) : "");
        input.selectAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Техника");
        builder.setMessage("Введите количество");
        builder.setView(input);
        builder.setPositiveButton("\u041e\u043a", new FloatInputListener(this, input));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    // изменим количество часов
    final void showHoursDialog() {
        // Same layout as the quantity dialog but for hours, with MaxValueInputListener on the
        // positive button; 2.5 hours prefill as 2.50.
        EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setText(hours > 0 ? String.format(Locale.US, "%2.2f", hours) : "");
        input.selectAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Время");
        builder.setMessage("Введите количество часов");
        builder.setView(input);
        builder.setPositiveButton("\u041e\u043a", new MaxValueInputListener(this, input));
        builder.setNegativeButton("Отмена", null);
        builder.show();
    }

    /**
     * Redraws every field from this activity's state; String.valueOf on a float shows a count of 1
     * as 1.0.
     */
    final void updateViews() {
        countView.setText(String.valueOf(count));

        hoursView.setText(String.valueOf(hours));

        commentView.setText(comment);

        startDateView.setText(AppUtils.formatDisplayDate(date));

        // Uses the same condition as saveItem: a type is chosen and both count and hours are above
        // zero; the variant is not required.
        okButton.setEnabled(
                selectedType != null &&
                count > 0 &&
                hours > 0
        );
    }

    /**
     * Back never closes the screen at once; it always shows a dialog first.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        // заполнены все поля?
        if (selectedType == null || count <= 0 || hours <= 0) {
            builder.setMessage("Не все поля заполнены! Отменить?");
            builder.setPositiveButton("Да", new CloseDialogListener(this));
            builder.setNegativeButton("Нет", null);
        } else {
            builder.setMessage("Сохранить заказ?");
            builder.setPositiveButton("Да", new SaveDialogListener(this));
            builder.setNeutralButton("Нет", new FinishDialogListener(this));
            builder.setNegativeButton("Отмена", null);
        }
        builder.show();
    }
}
