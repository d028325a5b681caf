/*
 * Task run on back in the photo viewer: for each item whose comment changed, it writes the new
 * comment to its temp_photoreport_data row, one transaction per item, then clears deletedIds and
 * lets onFinished close the viewer. Rows are matched by both recordId and the item's report id.
 */
package com.gartedex.aclient.documents.photoreport;

import android.content.ContentValues;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;
import com.gartedex.aclient.PhotoItem;
import com.gartedex.aclient.Toggleable;

import java.util.ArrayList;

class SaveAndExitCallback implements Toggleable {
    final PhotoReportListActivity activity;

    SaveAndExitCallback(PhotoReportListActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean execute() {
        ContentValues values;
        BaseDatabase db;

        for (PhotoItem  item : (ArrayList<PhotoItem>) activity.items) {
            if (!item.selected)
                continue;

            // For an editable report each changed item re-sends the todelete list with result 101,
            // so the caller learns of edits even when nothing was deleted.
            if (!activity.readOnly) {
                String[] keys = (String[]) activity.deletedIds.toArray(new String[activity.deletedIds.size()]);
                activity.getIntent().putExtra("todelete", keys);
                activity.setResult(101, activity.getIntent());
            }

            values = new ContentValues();
            values.put("reportComment", item.comment);

            db = new DatabaseHelper(activity.getBaseContext());

            synchronized (DatabaseHelper.class) {
                try {
                    db.openDefault();
                    db.beginTransaction();

                    db.database.update("temp_photoreport_data", values, "id_report=? AND id_report_data=?", new String[]{
                            activity.recordId, String.valueOf(item.reportId)
                    });

                    db.commitTransaction();
                } catch (Exception exc) {
                    Crashlytics.logException(exc);
                    exc.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        }

        // Clearing is safe because toArray gave the intent its own array of names.
        activity.deletedIds.clear();

        return true;
    }

    @Override
    public void onFinished(boolean result) {
        activity.finish();
    }
}
