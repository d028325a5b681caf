package com.gartedex.aclient.documents.photoreport;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * The gallery button: picks a picture; onActivityResult (request 2) copies it into the report.
 */
class GalleryClickListener implements View.OnClickListener {
    final PhotoReportActivity activity;

    GalleryClickListener(PhotoReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 2);
    }
}
