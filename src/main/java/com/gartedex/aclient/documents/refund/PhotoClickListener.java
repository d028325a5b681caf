/*
 * Handles taps on a refund row's photo control, using the RefundItem stored in the view's tag. An
 * item with no file name opens the image picker, and PhotoPickCallback stores the picked path in
 * activity.pendingPhotoPath. An item that already has a file shows the picture in a dialog whose
 * positive button leads through ReplacePhotoClickListener and PhotoReplaceCallback to picking a
 * replacement, stored in the same field.
 */
package com.gartedex.aclient.documents.refund;

import android.view.Gravity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.external.CustomClasses.ImagePickUpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.R;
import com.gartedex.aclient.RefundItem;

class PhotoClickListener implements android.view.View.OnClickListener {
    final RefundListActivity activity;

    PhotoClickListener(RefundListActivity refundlistactivity) {
        activity = refundlistactivity;
    }

    @Override
    public void onClick(View view) {
        // The tag must hold a RefundItem, or the cast throws; a null tag still overwrites
        // activity.photoItem with null before returning.
        activity.photoItem = (RefundItem)view.getTag();
        if(activity.photoItem == null)
            return;
        // A null file name and an empty one both count as having no photo yet.
        if(TextUtils.isEmpty(activity.photoItem.fileName))
        {
            ImagePickUpUtil.showPickDialog(activity, new PhotoPickCallback(this), true, true);
        } else
        {
            String s = AppUtils.getParamFilesDir("param_files/");
            // The image gets a square side equal to the shorter screen edge, so a 1080x1920
            // display gives 1080x1080 and it fits in either orientation.
            int i = Math.min(view.getResources().getDisplayMetrics().widthPixels, view.getResources().getDisplayMetrics().heightPixels);
            android.widget.LinearLayout.LayoutParams layoutparams = new android.widget.LinearLayout.LayoutParams(i, i);
            // 17 is the value of Gravity.CENTER.
            layoutparams.gravity = 17;
            ImageView imageview = new ImageView(view.getContext());
            imageview.setLayoutParams(layoutparams);
            LinearLayout linearlayout = new LinearLayout(view.getContext());
            linearlayout.setGravity(Gravity.CENTER);
            linearlayout.addView(imageview);
            // Clearing the memory cache makes the loader read the file again, so a file rewritten
            // under the same name is shown as it now is.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage((new StringBuilder()).append("file:///").append(s).append(activity.photoItem.fileName).toString(), imageview, DisplayImageOptions.createSimple());
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(new ContextThemeWrapper(view.getContext(), R.style.AB_Dialog));
            // The negative button below has a null listener, so it only dismisses the dialog.
            builder.setPositiveButton("\u041D\u043E\u0432\u0430\u044F \u0444\u043E\u0442\u043E\u0433\u0440\u0430\u0444\u0438\u044F", new ReplacePhotoClickListener(this));
            builder.setView(linearlayout);
            builder.setNegativeButton("\u0417\u0430\u043A\u0440\u044B\u0442\u044C", null);
            builder.show();
        }
    }
}
