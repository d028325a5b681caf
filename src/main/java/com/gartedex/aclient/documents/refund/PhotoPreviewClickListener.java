/*
 * Reacts to a tap on a refund item's photo view, whose tag holds the item. If the item has no file
 * yet, it opens the image pick dialog, and the picked path is later stored in the activity through
 * FilePathSetter. If the item has a file, it shows that image from the param_files data folder in
 * a square dialog. The tapped item is kept in activity.photoItem so the later steps know which
 * item the photo belongs to.
 */
package com.gartedex.aclient.documents.refund;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.external.CustomClasses.ImagePickUpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.R;
import com.gartedex.aclient.RefundItem;

class PhotoPreviewClickListener implements View.OnClickListener {

    final RefundActivity activity;

    PhotoPreviewClickListener (RefundActivity parentActivity) {
        activity = parentActivity;
    }

    @Override
    public void onClick(View v) {
        activity.photoItem = (RefundItem) v.getTag();
        // A view without a RefundItem tag is ignored, although the null is still stored in
        // photoItem.
        if (activity.photoItem == null) return;

        if (TextUtils.isEmpty(activity.photoItem.fileName)) {
            ImagePickUpUtil.showPickDialog(
                    activity, new FilePathSetter(this), true, true);
        } else {
            String dir = AppUtils.getDataPath("param_files/");

            LinearLayout.LayoutParams params;

            // The square's side is the screen's shorter edge; for example, a 1080 by 1920 display
            // gives a 1080 by 1080 preview, which fits in either orientation.
            int maxSize = Math.min(
                    v.getResources().getDisplayMetrics().widthPixels,
                    v.getResources().getDisplayMetrics().heightPixels);

            params = new LinearLayout.LayoutParams(maxSize, maxSize);
            params.gravity = Gravity.CENTER;

            ImageView imageView = new ImageView(v.getContext());
            imageView.setLayoutParams(params);

            LinearLayout linearLayout = new LinearLayout(v.getContext());
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.addView(imageView);

            // Clearing the memory cache makes the loader read the image from the file rather than
            // reuse a bitmap it already holds.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage(
                    "file:///" + dir + activity.photoItem.fileName, imageView,
                    DisplayImageOptions.createSimple());

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(v.getContext(), R.style.AB_Dialog));

            // A read-only document gets only the close button, so no new photo can be taken from
            // the preview.
            if (!activity.readOnly) {
                alertDialog.setPositiveButton("Новая фотография", new NewPhotoClickListener(this));
            }
            alertDialog.setView(linearLayout);
            alertDialog.setNegativeButton("Закрыть", null);
            alertDialog.show();
        }
    }
}
