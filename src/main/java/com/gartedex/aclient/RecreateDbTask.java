/*
 * Runs a database reset off the UI thread. onPreExecute shows a spinner dialog that can't be
 * cancelled. doInBackground either empties the main database's data tables or recreates it and
 * upgrades its schema, then recreates and upgrades the GPS database; each database is handled
 * while holding the lock on its helper class. onPostExecute dismisses the dialog and shows the
 * resulting message as a toast. The Context is held only weakly, and each stage stops early once
 * it has been collected.
 */
package com.gartedex.aclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import java.lang.ref.WeakReference;

class RecreateDbTask extends AsyncTask<Void, Void, String> {

    private ProgressDialog progressDialog;
    /**
     * Held weakly so a pending task does not keep an activity alive; every use must check for
     * null.
     */
    private WeakReference<Context> contextRef;
    private boolean clearAll;

    @Override
    protected void onPostExecute(String result) {
        Context context = contextRef.get();
        if(context == null)
            return;
        // Dismissing can throw when the dialog's window is already gone, so failures are only
        // printed.
        try {
            if (progressDialog != null
            && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(result))
            try {
                Toast.makeText(context, result,
                        Toast.LENGTH_SHORT).show();
            } catch (Exception e2) {
                e2.printStackTrace();
                AppUtils.log("ERROR Ошибка recreateDB Toast: " + e2.getMessage());
            }
    }

    RecreateDbTask(Context context, boolean _clearAll) {
        contextRef = new WeakReference<Context>(context);
        clearAll = _clearAll;
    }

    protected String recreateDatabase() {
        Context context = contextRef.get();
        if(context == null)
            return null;
        // Becomes the toast text. It is set on success as well as on failure, and a later GPS
        // failure overwrites whatever the main database step left here.
        String errMsg = null;
        DatabaseHelper helper = new DatabaseHelper(context);
        // Any other code that locks DatabaseHelper.class waits until the rebuild and upgrade
        // finish.
        synchronized (DatabaseHelper.class) {
            try {
                helper.open();
                if(clearAll) {
                    // Empty every table except the service ones
                    helper.beginTransaction();
                    // sqlite_master lists every table, so tables added to the schema later are
                    // emptied without changing this code.
                    Cursor cursor = helper.database.rawQuery(
                            "SELECT name FROM sqlite_master WHERE type='table'", null);
                    try {
                    while(cursor.moveToNext()) {
                        String tableName = cursor.getString(0);
                        // Rows are deleted but the tables stay, so the schema survives;
                        // android_metadata is the table Android keeps for the database locale.
                        if (!"columns".equals(tableName)
                                && !"android_metadata".equals(tableName)
                                && !"products_temp".equals(tableName)) {
                            helper.database.delete(tableName, null, null);
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                    helper.commitTransaction();
                } else {
                    helper.createDatabase();
                }
                AppUtils.log("Очистка БД!");
                errMsg = "База данных пересоздана!\nПроизведите обмен с сервером!";
            } catch(Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                AppUtils.log("ERROR Ошибка очистки БД: " + e.getMessage());
                errMsg = "Ошибка очистки БД!";
            }  finally {
                // A rebuilt database is closed, reopened and passed to upgradeSchema. Upgrade
                // failures are logged but do not change errMsg.
                if(clearAll) {
                    helper.endTransaction();
                } else {
                    try {
                        helper.close();
                        helper.open();
                        helper.upgradeSchema();
                    } catch (Exception e2) {
                        Crashlytics.logException(e2);
                        e2.printStackTrace();
                        AppUtils.log("ERROR doUpgrage: " + e2.getMessage());
                    }
                }
                helper.close();
            }
        }
        // The GPS database is rebuilt in both modes, even when the main database step failed.
        GpsDatabaseHelper gps_helper = new GpsDatabaseHelper(context);
        synchronized (GpsDatabaseHelper.class) {
            try {
                gps_helper.createDatabase();
                gps_helper.open();
                gps_helper.upgrade();
            } catch(Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                AppUtils.log("ERROR Ошибка создания GPS БД: " + e.getMessage());
                errMsg = "Ошибка создания GPS БД!";
            } finally {
                gps_helper.close();
            }
        }
        return errMsg;
    }

    @Override
    protected String doInBackground(Void... arg0) {
        return recreateDatabase();
    }

    @Override
    protected void onPreExecute() {
        Context context = contextRef.get();
        if(context == null)
            return;
        Context themed_context = new ContextThemeWrapper(context, R.style.AB_Dialog);
        progressDialog = new ProgressDialog(themed_context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Set after show because an AlertDialog installs its own layout when it is first shown,
        // which would replace a content view set earlier.
        progressDialog.setContentView(R.layout.wait_dialog);
    }

}
