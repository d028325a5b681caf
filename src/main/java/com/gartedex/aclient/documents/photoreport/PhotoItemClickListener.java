/*
 * Opens the full-screen viewer for a tapped grid photo: it shows a progress dialog, then starts
 * PhotoReportListActivity for a result with the report's ids, its read-only flag and the tapped
 * photo's report id, which the viewer uses to choose its first page.
 */
package com.gartedex.aclient.documents.photoreport;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.gartedex.aclient.PhotoItem;

class PhotoItemClickListener implements AdapterView.OnItemClickListener {
    final PhotoReportActivity activity;

    PhotoItemClickListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        activity.progressDialog = ProgressDialog.show(activity, "", "Загрузка...", true);

        PhotoItem item = activity.tempPhotos.get(position);

        Intent intent = new Intent(activity, PhotoReportListActivity.class);
        intent.putExtra("id_record", activity.documentId);
        intent.putExtra("id_customer", activity.customerId);
        intent.putExtra("id_address", activity.addressId);
        intent.putExtra("id_urlico", activity.emptyDocumentId);
        intent.putExtra("readOnly", activity.readOnly);
        intent.putExtra("selectedID", item.reportId);

        // Request code 0; the viewer answers with result code 101 and a todelete list of image
        // names when photos were deleted or comments changed.
        activity.startActivityForResult(intent, 0);
    }
}
