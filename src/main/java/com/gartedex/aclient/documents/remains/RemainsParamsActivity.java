/*
 * Shows and edits the extra parameters of one remains record. onCreate reads the record id from
 * the intent and builds a LEFT JOIN of parameter definitions with any stored values for that
 * record. loadParams runs it and builds one input view per row, recording each parameter's
 * generated view id in paramViewIds. saveParams reruns the same query, reads each view back
 * through ExchangeHelper and inserts or updates a remains_params_data row. Both methods hold the
 * DatabaseHelper class lock while they use the database. A picked photo returns through
 * onActivityResult and is copied into the param_files storage folder, its name stored as the tag
 * of the matching view.
 */
package com.gartedex.aclient.documents.remains;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.ImagePickUpUtil;
import com.gartedex.aclient.AppPreferences;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.ExchangeHelper;
import com.gartedex.aclient.ParamItem;
import com.gartedex.aclient.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class RemainsParamsActivity
extends Activity
{
  /**
   * Holds the generated parameter views; cleared and refilled by loadParams and searched by view
   * id in saveParams and onActivityResult.
   */
  LinearLayout paramsLayout;
  /**
   * Parameter whose view receives the copied photo's file name in onActivityResult; while null, a
   * returned image only produces the failure toast.
   */
  String photoParamId;
  /**
   * Passed unchanged to ImagePickUpUtil.getImage when an image result arrives.
   */
  String pendingPhotoPath;
  /**
   * Set in onCreate before loadParams runs; its one placeholder is bound to recordId in both load
   * and save.
   */
  String query;
  /**
   * Replaced in onCreate by the id_request extra.
   */
  String recordId = "00000000-0000-0000-0000-000000000000";
  /**
   * When true, views are built read-only, the save and cancel buttons are hidden, and back
   * navigation skips saving.
   */
  boolean readOnly = false;
  /**
   * Set once any non-empty value is written and never reset, so it stays true through later saves.
   */
  boolean valuesChanged = false;
  // parameter id -> id of the view generated for it
  HashMap paramViewIds = new HashMap();

  /**
   * Reruns the load query so each row brings the parameter type and, through the LEFT JOIN, the
   * id_record_data of a value already stored for this record.
   */
  final void saveParams() {
    BaseDatabase db = new DatabaseHelper(this);
    // Locks on the DatabaseHelper class, so this block never overlaps other blocks that lock on
    // the same class.
    synchronized (DatabaseHelper.class)
    {
      try {
        db.openDefault();
        // One ContentValues is reused for every row and cleared before each fill.
        ContentValues values = new ContentValues();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = this.recordId;
        Cursor cursor = db.database.rawQuery(this.query, selectionArgs);
        while (cursor.moveToNext()) {
          String paramId = cursor.getString(cursor.getColumnIndex("id_param"));
          Integer viewId = (Integer)this.paramViewIds.get(paramId);
          String type = cursor.getString(cursor.getColumnIndex("type"));
          if (viewId != null) {
            View view = this.paramsLayout.findViewById(viewId.intValue());
            // Null for parameters that got an id but no view, such as BUTTON rows or a type that
            // matched no branch in loadParams.
            if (view != null) {
              String value = ExchangeHelper.readViewValue(type, view);
              // Empty values are not written, so clearing a field leaves any stored value as it
              // was.
              if (!TextUtils.isEmpty(value)) {
                this.valuesChanged = true;
                values.clear();
                values.put("id_record", this.recordId);
                values.put("id_param", paramId);
                values.put("value", value);
                // A null id_record_data means the LEFT JOIN found no stored value for this record,
                // so a row is inserted; otherwise that row is updated by its id.
                if (cursor.isNull(cursor.getColumnIndex("id_record_data"))) {
                  db.database.insert("remains_params_data", null, values);
                } else {
                  String[] updateArgs = new String[1];
                  updateArgs[0] = cursor.getString(cursor.getColumnIndex("id_record_data"));
                  db.database.update("remains_params_data", values, "id_record_data=?", updateArgs);
                }
              }
            }
          }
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
        // Runs even after an exception, closing the database opened above.
        db.close();
      }
    }
  }

  /**
   * Rebuilds the parameter views from scratch and returns how many query rows were read, including
   * BUTTON rows and unmatched types that get no view; onCreate closes the screen when this returns
   * 0.
   */
  public int loadParams()
  {
    this.paramsLayout.removeAllViews();
    BaseDatabase db = new DatabaseHelper(this);
    int i = 0;
    synchronized (DatabaseHelper.class)
    {
      try
      {
        db.openDefault();
        String[] selectionArgs = new String[1];
        selectionArgs[0] = String.valueOf(this.recordId);
        Cursor cursor = db.database.rawQuery(this.query, selectionArgs);
        // generated views get ids 200, 300, ...
        int viewId = 100;
        while (cursor.moveToNext()) {
          i++;
          // The first row gets view id 200, the second 300, and so on, one step of 100 per row.
          viewId += 100;
          ParamItem item = new ParamItem();
          item.paramId = cursor.getString(cursor.getColumnIndex("id_param"));
          // Null label, type, default value and control params become empty strings, while value
          // stays null when no stored row matched.
          item.label = (cursor.isNull(cursor.getColumnIndex("label")) ? "" : cursor.getString(cursor.getColumnIndex("label")));
          item.type = (cursor.isNull(cursor.getColumnIndex("type")) ? "" : cursor.getString(cursor.getColumnIndex("type")));
          item.defaultValue = (cursor.isNull(cursor.getColumnIndex("default_value")) ? "" : cursor.getString(cursor.getColumnIndex("default_value")));
          item.controlParams = (cursor.isNull(cursor.getColumnIndex("control_params")) ? "" : cursor.getString(cursor.getColumnIndex("control_params")));
          item.value = cursor.getString(cursor.getColumnIndex("value"));
          // Recorded before the type switch, so BUTTON rows and unmatched types also get an entry
          // with no view behind it.
          this.paramViewIds.put(item.paramId, Integer.valueOf(viewId));
          if ("TEXT".equals(item.type)) {
            // TEXT parameters get a select view with an empty option list.
            ExchangeHelper.createSelectView(this.paramsLayout, this, viewId, this.readOnly, item, new ArrayList());
          }
          else if ("FIXEDTEXT".equals(item.type)) {
            ExchangeHelper.createPlainField(this.paramsLayout, this, viewId, this.readOnly, item, false);
          } else if ("NUMBER".equals(item.type)) {
            ExchangeHelper.createNumberView(this.paramsLayout, this, viewId, this.readOnly, item);
          } else if ("CHECKBOX".equals(item.type)) {
            ExchangeHelper.createCheckBox(this.paramsLayout, this, viewId, this.readOnly, item);
          } else if ("RADIOGROUP".equals(item.type)) {
            ExchangeHelper.createRadioGroup(this.paramsLayout, this, viewId, this.readOnly, item);
          } else if ("DATE".equals(item.type)) {
            ExchangeHelper.createDateView(this.paramsLayout, this, viewId, this.readOnly, item);
          }
          else if ("TIME".equals(item.type)) {
            ExchangeHelper.createTimeView(this.paramsLayout, this, viewId, this.readOnly, item);
          }
          else if ("WEEK_DAY".equals(item.type)) {
            ExchangeHelper.createMultiSelectView(this.paramsLayout, this, viewId, this.readOnly, item);
          }
          else if ("BUTTON".equals(item.type)) {
           // BUTTON rows still count toward the returned total but get no view.
           continue;
          }
          else if ("LINKTEXT".equals(item.type)) {
            ExchangeHelper.createContactView(this.paramsLayout, this, viewId, this.readOnly, item);
          }
          else if ("RANGE".equals(item.type)) {
            ExchangeHelper.createButtonView(this.paramsLayout, this, viewId, this.readOnly, item);
          }
          else if ("LIST".equals(item.type)) {
            // LIST options are loaded from the parameter's control params.
            List list = ExchangeHelper.loadCustomParams(this, item.controlParams);
            ExchangeHelper.createDropdownField(this.paramsLayout, this, viewId, this.readOnly, item, list);
          }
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
    return i;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.v("RemainsParamsActivity", "onActivityResult requestCode " + requestCode + " resultCode " + resultCode + " data " + data);
    // Only request code 3333 with RESULT_OK (-1) is handled; any other result only reaches the
    // superclass.
    if ((requestCode == 3333) && (resultCode == -1)) {
      String imagePath = ImagePickUpUtil.getImage(this, data, this.pendingPhotoPath);
      if ((this.photoParamId != null) && (imagePath != null)) {
        // A random UUID gives each copy its own name, so picking the same image twice does not
        // overwrite an earlier copy.
        String fileName = "photo_" + UUID.randomUUID().toString() + ".jpg";
        Log.v("RemainsParamsActivity", "newPhotoFile " + fileName);
        // Creates the param_files folder before copying into it.
        AppUtils.ensureDir(AppUtils.getStorageDir("param_files/"));
        if (AppUtils.copyFile(imagePath, AppUtils.getStorageDir("param_files/" + fileName))) {
          Integer viewId = (Integer)this.paramViewIds.get(this.photoParamId);
          if (viewId != null) {
            View view = this.paramsLayout.findViewById(viewId.intValue());
            // Only the file name, relative to param_files, is stored as the view's tag.
            if (view != null) view.setTag(fileName);
          }
        } else {
          Toast.makeText(this, "Не удалось скопировать выбранный файл", Toast.LENGTH_SHORT).show();
        }
      } else {
        // Reached when no photo parameter is set or the picker gave no path.
        Toast.makeText(this, "Не удалось скопировать выбранный файл", Toast.LENGTH_SHORT).show();
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // Read-only screens skip saving and leave the result unset before the default back handling
    // finishes the activity.
    if (!this.readOnly) {
      saveParams();
      // Result -1 (RESULT_OK) is set only if some non-empty value was written, in this save
      // or an earlier one.
      if (this.valuesChanged) setResult(Activity.RESULT_OK);
    }
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_params);
    // getStringExtra returns null when id_request is absent, and that value is then bound to the
    // query.
    this.recordId = getIntent().getStringExtra("id_request");
    this.readOnly = getIntent().getBooleanExtra("readOnly", false);
    this.paramsLayout = ((LinearLayout)findViewById(R.id.layoutParams));
    View saveButton = findViewById(R.id.btnSaveDocument);
    View cancelButton = findViewById(R.id.btnCancelDocument);
    SharedPreferences preferences = AppPreferences.from(this);
    preferences.getBoolean("prefOldDatePicker", false);
    preferences.getBoolean("prefOldTimePicker", false);
    // Read-only mode hides both buttons; their listeners are still attached below.
    if (this.readOnly) {
      saveButton.setVisibility(View.GONE);
      cancelButton.setVisibility(View.GONE);
    }
    saveButton.setOnClickListener(new SaveParamsClickListener(this));
    cancelButton.setOnClickListener(new CancelParamsClickListener(this));
    // Binding the record id in the join condition rather than in WHERE keeps every parameter
    // definition, with null stored columns when the record has no value for it.
    this.query = "SELECT remains_params.ROWID as _id, remains_params.id_param, remains_params.label, remains_params.type, remains_params.default_value, remains_params.control_params, remains_params_data.id_record_data, remains_params_data.value FROM remains_params LEFT JOIN remains_params_data ON remains_params_data.id_param = remains_params.id_param AND remains_params_data.id_record=? ORDER BY _id";
    // With no parameter definitions the screen closes at once with RESULT_CANCELED.
    if (loadParams() == 0) {
      setResult(Activity.RESULT_CANCELED);
      finish();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    // The title is set only when the activity has an action bar; the menu itself is left to the
    // superclass.
    if (getActionBar() != null) {
      getActionBar().setTitle("Дополнительные параметры");
    }
    return super.onCreateOptionsMenu(menu);
  }
}
