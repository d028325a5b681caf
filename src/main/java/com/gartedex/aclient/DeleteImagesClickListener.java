/*
 * Confirm handler that deletes every file listed in the activity's newFiles from the products_pics
 * folder and then closes the activity.
 */
package com.gartedex.aclient;

import android.content.DialogInterface;

import java.io.File;

class DeleteImagesClickListener implements DialogInterface.OnClickListener {
    final ProductImageActivity activity;

    DeleteImagesClickListener(ProductImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        String folder = AppUtils.getFilePath("products_pics/");
        for (Object img : activity.newFiles) {
            // The folder string already ends in a slash, so plain concatenation forms the path;
            // the delete result is ignored, so a missing file is skipped without notice.
            File f = new File(folder + img);
            f.delete();
        }
        activity.finish();
    }
}
