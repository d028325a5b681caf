/*
 * Screen for choosing which serial numbers of a product are staged for a request in
 * temp_serial_active_data. onCreate reads the ids and the readOnly flag from the intent and loads
 * mode 1. confirmApplyMode offers to save edits before applyMode reloads the list through
 * loadSerials. saveSerials writes the changed items in one transaction and keeps the staged count
 * in savedCount, which goes back to the caller in the count extra. The caller gets 1000 after a
 * save and 1001 when nothing was saved or the edits were discarded.
 */
package com.gartedex.aclient.documents.reg_form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.R;
import com.gartedex.aclient.SerialItem;
import com.gartedex.aclient.classes.ItemListAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class SerialsActivateActivity
  extends Activity
{
  View allButton;
  /**
   * Current filter. 1 lists the product's unactivated serials, 2 limits them to the typed range,
   * and 3 drops the product condition, so the customer's serials of every product show.
   */
  int mode = 1;
  /**
   * Set by the save button; onBackPressed uses it to choose between result 1000 and 1001 when no
   * item is pending.
   */
  boolean changed = false;
  /**
   * Items shown in the list. Each loadSerials replaces the whole list, so unsaved edits are lost
   * on reload.
   */
  ArrayList serials = new ArrayList();
  String customerId;
  String productId;
  String requestId;
  EditText rangeFirstField;
  EditText rangeLastField;
  View rangeButton;
  LinearLayout rangeLayout;
  /**
   * Taken from the intent. When true, the list shows only serials already staged for this request,
   * and the editing controls are hidden.
   */
  boolean readOnly = false;
  View remainsButton;
  /**
   * Staged count from the last saveSerials, or -1 when none are staged. It stays 0 until the first
   * save.
   */
  float savedCount = 0.0F;
  CheckBox selectAllBox;
  ListView serialsView;
  
  // Asks whether to save changed serials before switching the filter mode
  static void confirmApplyMode(SerialsActivateActivity activity, int newMode, boolean updateMode)
  {
    if (activity.hasChangedSerials())
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage("Сохранить измененные номера?");
      builder.setCancelable(true);
      // Да saves and then switches, Нет switches and drops the edits, and Отмена has no listener,
      // so it only closes the dialog and keeps the current mode.
      builder.setPositiveButton("Да", new SaveRetryListener(activity, newMode, updateMode));
      builder.setNeutralButton("Нет", new DiscardRetryListener(activity, newMode, updateMode));
      builder.setNegativeButton("Отмена", null);
      builder.create().show();
    }
    else
    {
      activity.applyMode(newMode, updateMode);
    }
  }
  
  /**
   * Builds the query for filterMode, reads every row into a fresh SerialItem list and installs it
   * in a new adapter. On a database error the list is still installed, empty or holding the rows
   * read before the failure.
   */
  final void loadSerials(int filterMode)
  {
    ArrayList list = new ArrayList();
    BaseDatabase db = new DatabaseHelper(this);
    synchronized (DatabaseHelper.class)
    {
      try
      {
        db.openDefault();
        String first = rangeFirstField.getText().toString().trim();
        String last = rangeLastField.getText().toString().trim();
        // Both bounds are zero-padded to the same width so they compare correctly as text.
        // Example: first 7 and last 120 give maxLength 3, so the bounds become 007 and 120, and a
        // serial ending in 045 falls between them.
        int maxLength = Math.max(first.length(), last.length());
        // Left-pad both range bounds with zeros to the same length
        if (first.length() < maxLength)
        {
          int missing = maxLength - first.length();
          for (int idx = 0; idx < missing; idx++) {
            first = "0" + first;
          }
        }
        if (last.length() < maxLength)
        {
          int missing = maxLength - last.length();
          for (int idx = 0; idx < missing; idx++) {
            last = "0" + last;
          }
        }
        String sql;
        String[] args;
        if (!readOnly)
        {
          // Mode 3 leaves out the product condition, so its argument array below has one value
          // fewer; the SQL and the arrays must change together.
          if (filterMode == 3)
          {
            StringBuilder builder = new StringBuilder();
            // The LEFT JOIN keeps serials that have no staged row; for them the joined _id column
            // is null.
            builder.append("SELECT serial_numbers.*, temp_serial_active_data._id FROM serial_numbers LEFT JOIN temp_serial_active_data ON temp_serial_active_data.id_serial=serial_numbers.id_serial ");
            builder.append("WHERE ");
            sql = builder.toString();
          }
          else
          {
            StringBuilder builder = new StringBuilder();
            builder.append("SELECT serial_numbers.*, temp_serial_active_data._id FROM serial_numbers LEFT JOIN temp_serial_active_data ON temp_serial_active_data.id_serial=serial_numbers.id_serial ");
            builder.append("WHERE serial_numbers.id_product=? AND ");
            sql = builder.toString();
          }
          StringBuilder conditionBuilder = new StringBuilder();
          conditionBuilder.append(sql);
          // Skips serials that are already activated and serials that serial_active_data ties to
          // any other record.
          conditionBuilder.append("serial_numbers.id_customer=? AND (serial_numbers.activate_date ISNULL OR serial_numbers.activate_date='') AND serial_numbers.id_serial NOT IN(SELECT a.id_serial FROM serial_active_data a WHERE a.id_record!=?)");
          sql = conditionBuilder.toString();
          if (filterMode == 2)
          {
            StringBuilder rangeBuilder = new StringBuilder();
            rangeBuilder.append(sql);
            // A negative start makes substr return the last maxLength characters of id_serial,
            // matching the padded width of the bounds.
            rangeBuilder.append(" AND substr(serial_numbers.id_serial, ");
            rangeBuilder.append(-maxLength);
            rangeBuilder.append(") BETWEEN ? AND ?");
            sql = rangeBuilder.toString();
          }
          StringBuilder orderBuilder = new StringBuilder();
          orderBuilder.append(sql);
          orderBuilder.append(" ORDER BY serial_numbers.id_serial");
          sql = orderBuilder.toString();
          Log.v("SerialsActivateActivity", "ID_PRODUCT " + productId + " idCustomer " + customerId);
          // Argument order follows the placeholders: product (except in mode 3), customer, the
          // record for the NOT IN subquery, then the two range bounds in mode 2.
          if (filterMode == 3) {
            args = new String[] { customerId, requestId};
          } else if (filterMode == 2) {
            args = new String[] { productId, customerId, requestId, first, last};
          } else {
            args = new String[] { productId, customerId, requestId};
          }
        }
        else
        {
          // Read-only mode ignores filterMode and the range and lists only the serials staged for
          // this product and request.
          sql = "SELECT * FROM temp_serial_active_data WHERE id_product=? AND id_record=?";
          args = new String[] { productId, requestId};
        }
        Cursor cursor = db.database.rawQuery(sql, args);
        while (cursor.moveToNext())
        {
          SerialItem item = new SerialItem();
          item.readCursor(cursor);
          item.readOnly = readOnly;
          // With select-all checked, each loaded item is marked hasRecord, which saveSerials uses
          // to choose between insert and delete.
          if (selectAllBox.isChecked()) {
            item.hasRecord = true;
          }
          list.add(item);
        }
        cursor.close();
      }
      catch (Exception e)
      {
        Crashlytics.logException(e);
        e.printStackTrace();
      }
      finally
      {
        db.close();
      }
    }
    // Assigned after the lock is released; a new adapter replaces the old one on every load.
    serials = list;
    ItemListAdapter adapter = new ItemListAdapter(this, serials);
    serialsView.setAdapter(adapter);
  }
  
  /**
   * With updateMode true it stores newMode and updates the three filter buttons: the active one is
   * selected and disabled, the others are enabled. With updateMode false it only reloads the list
   * for newMode and leaves mode and the buttons as they are.
   */
  final void applyMode(int newMode, boolean updateMode)
  {
    if (updateMode)
    {
      mode = newMode;
      // The range panel is hidden first and shown again only in mode 2.
      rangeLayout.setVisibility(View.GONE);
      if (mode == 1)
      {
        allButton.setEnabled(false);
        allButton.setSelected(true);
        rangeButton.setEnabled(true);
        rangeButton.setSelected(false);
        remainsButton.setEnabled(true);
        remainsButton.setSelected(false);
      }
      else if (mode == 2)
      {
        allButton.setEnabled(true);
        allButton.setSelected(false);
        rangeButton.setEnabled(false);
        rangeButton.setSelected(true);
        remainsButton.setEnabled(true);
        remainsButton.setSelected(false);
        rangeLayout.setVisibility(View.VISIBLE);
        // In mode 2 with an empty bound, the method stops here: the range inputs show, nothing
        // loads, and the list keeps its previous items.
        if ((rangeFirstField.length() == 0) || (rangeLastField.length() == 0)) {
          return;
        }
      }
      else
      {
        allButton.setEnabled(true);
        allButton.setSelected(false);
        rangeButton.setEnabled(true);
        rangeButton.setSelected(false);
        remainsButton.setEnabled(false);
        remainsButton.setSelected(true);
      }
    }
    loadSerials(newMode);
  }
  
  /**
   * Returns true at the first item whose isChanged is true; an empty list gives false.
   */
  final boolean hasChangedSerials()
  {
    Iterator iterator = serials.iterator();
    while (iterator.hasNext()) {
      if (((SerialItem)iterator.next()).isChanged()) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Inserts a staged row for each changed item that has a record and deletes it for the others,
   * all in one transaction. Returns true if any item changed and the write succeeded.
   */
  final boolean saveSerials()
  {
    BaseDatabase db = new DatabaseHelper(this);
    boolean result = false;
    int count = 0;
    synchronized (DatabaseHelper.class)
    {
      try
      {
        db.openDefault();
        db.beginTransaction();
        Iterator iterator = serials.iterator();
        while (iterator.hasNext())
        {
          SerialItem item = (SerialItem)iterator.next();
          if (item.isChanged())
          {
            // result becomes true at the first changed item, and the catch resets it to false if
            // any write throws.
            result = true;
            if (item.hasRecord)
            {
              ContentValues values = new ContentValues();
              values.put("id_serial", item.serialId);
              values.put("id_product", productId);
              values.put("id_record", requestId);
              // A checked serial gets a staged row. An unchecked one is deleted by serial and
              // request only, whatever its product.
              db.database.insert("temp_serial_active_data", null, values);
            }
            else
            {
              db.database.delete("temp_serial_active_data", "id_serial=? AND id_record=?", new String[] { item.serialId, requestId });
            }
          }
        }
        // The count is taken inside the same transaction after the writes, so it covers all
        // serials staged for this product and request, including ones saved earlier.
        Cursor cursor = db.database.query("temp_serial_active_data", new String[] { "COUNT(*)" }, "id_record=? AND id_product=?", new String[] { requestId, productId }, null, null, null);
        if (cursor.moveToFirst()) {
          count = cursor.getInt(0);
        }
        cursor.close();
        db.commitTransaction();
      }
      catch (Exception e)
      {
        Crashlytics.logException(e);
        e.printStackTrace();
        result = false;
      }
      finally
      {
        db.endTransaction();
        db.close();
      }
      // Example: after unstaging every serial the count is 0, so savedCount becomes -1. If an
      // error occurs before the query, count stays 0 and also becomes -1.
      if (count == 0) {
        count = -1;
      }
    }
    savedCount = count;
    return result;
  }
  
  /**
   * Stores savedCount in the intent and sets result 1000 before deciding. With nothing pending it
   * finishes at once, changing the result to 1001 if changed is still false; otherwise it asks
   * Да/Нет/Отмена.
   */
  public void onBackPressed()
  {
    getIntent().putExtra("count", savedCount);
    // This must come before the check because the save-and-exit path finishes without setting a
    // result code of its own.
    setResult(1000, getIntent());
    if (!hasChangedSerials())
    {
      if (!changed) {
        setResult(1001);
      }
      finish();
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage("Сохранить изменения?");
    builder.setCancelable(true);
    builder.setPositiveButton("Да", new SaveAndExitListener(this));
    builder.setNeutralButton("Нет", new DiscardExitListener(this));
    builder.setNegativeButton("Отмена", null);
    builder.create().show();
  }
  
  /**
   * The ids and readOnly are read before any loading, because loadSerials at the end needs them.
   * Mode 1 starts with the all button selected and disabled, matching applyMode's mode 1 state.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.serials_activate);
    productId = getIntent().getStringExtra("id_product");
    customerId = getIntent().getStringExtra("id_customer");
    requestId = getIntent().getStringExtra("id_request");
    readOnly = getIntent().getBooleanExtra("readOnly", false);
    allButton = findViewById(R.id.btnAll);
    rangeButton = findViewById(R.id.btnRange);
    remainsButton = findViewById(R.id.btnRemains);
    rangeLayout = ((LinearLayout)findViewById(R.id.llRangeParams));
    rangeFirstField = ((EditText)findViewById(R.id.etRangeFirst));
    rangeLastField = ((EditText)findViewById(R.id.etRangeLast));
    View applyButton = findViewById(R.id.btnApply);
    selectAllBox = ((CheckBox)findViewById(R.id.cbSelectAll));
    serialsView = ((ListView)findViewById(R.id.lvSerials));
    View closeButton = findViewById(R.id.btnClose);
    View saveButton = findViewById(R.id.btnSave);
    View saveAndExitButton = findViewById(R.id.btnSaveAndExit);
    rangeLayout.setVisibility(View.GONE);
    allButton.setEnabled(false);
    allButton.setSelected(true);
    // Read-only hides the filter and save buttons and locks select-all; the close button and item
    // clicks stay active.
    if (readOnly)
    {
      allButton.setVisibility(View.GONE);
      rangeButton.setVisibility(View.GONE);
      remainsButton.setVisibility(View.GONE);
      saveAndExitButton.setVisibility(View.GONE);
      saveButton.setVisibility(View.GONE);
      selectAllBox.setEnabled(false);
    }
    allButton.setOnClickListener(new AllModeClickListener(this));
    rangeButton.setOnClickListener(new RangeModeClickListener(this));
    remainsButton.setOnClickListener(new RemainsModeClickListener(this));
    serialsView.setOnItemClickListener(new SerialItemClickListener(this));
    selectAllBox.setOnCheckedChangeListener(new SelectAllCheckedListener(this));
    applyButton.setOnClickListener(new ApplyClickListener(this));
    closeButton.setOnClickListener(new CloseClickListener(this));
    saveButton.setOnClickListener(new SaveClickListener(this));
    // The save-and-exit button reuses the back logic, so it shares the confirm dialog and the
    // result codes.
    saveAndExitButton.setOnClickListener(new BackClickListener(this));
    loadSerials(mode);
  }
}
