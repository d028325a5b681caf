/*
 * Shows a dialog for one custom parameter button, built according to the parameter's kind.
 * Signatures get a drawing view with clear and undo buttons and a save action. Photos get a square
 * image view loaded from disk, and files get a view or download choice depending on whether a
 * local copy exists. When editing is allowed, empty photo and file values call the DataCallback
 * directly to get a new value instead of opening a dialog. Read-only mode leaves out or disables
 * every action that changes the value.
 */
package com.gartedex.aclient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.external.CustomClasses.SimpleDrawView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * Opens a dialog for a SIGNATURE, PHOTO or FILE parameter, the kind read from controlParams. The
 * button tag holds the stored file name, and any other kind does nothing.
 */
class ParamValueClickListener implements View.OnClickListener {
    final Button button;
    final String value;
    final Context context;
    final ParamItem param;
    final boolean readOnly;
    final DataCallback callback;

    ParamValueClickListener(Button button, String value, Context context, ParamItem param, boolean readOnly, DataCallback callback) {
        this.button = button;
        this.value = value;
        this.context = context;
        this.param = param;
        this.readOnly = readOnly;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // This local value, read from the tag, shadows the field of the same name; the field is
        // used only to find the folder.
        String value = String.valueOf(button.getTag());
        Log.v("CustomParamsUtils", "PT_BUTTON getTag " + value);
        String folder = AppUtils.getFolderPath(this.value, context);
        AlertDialog.Builder builder;
        // The three kinds are matched exactly, case included, against controlParams.
        if ("SIGNATURE".equals(param.controlParams)) {
            LinearLayout lv = new LinearLayout(view.getContext());
            lv.setOrientation(LinearLayout.HORIZONTAL);
            ImageButton clearButton = new ImageButton(view.getContext());
            clearButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            clearButton.setImageResource(R.drawable.ic_clear);
            // In read-only mode the clear and undo buttons are shown disabled and get no
            // listeners.
            clearButton.setEnabled(!readOnly);
            lv.addView(clearButton);
            ImageButton undoButton = new ImageButton(view.getContext());
            undoButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            undoButton.setImageResource(R.drawable.ic_undo);
            undoButton.setEnabled(!readOnly);
            lv.addView(undoButton);
            LinearLayout layout = new LinearLayout(view.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(lv);
            SimpleDrawView drawView = new SimpleDrawView(view.getContext(), -2, -2, readOnly);
            layout.addView(drawView);
            if (!TextUtils.isEmpty(value)) {
                // An editable signature loads the name plus ".high", while read-only mode loads
                // the plain name; a missing file leaves the canvas empty.
                File file = new File(folder, value + (readOnly ? "" : ".high"));
                if (file.exists()) {
                    drawView.loadBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
            }
            builder = new AlertDialog.Builder(view.getContext());
            // Only editable mode adds the listeners and the save button; the Cancel button is
            // always added.
            if (!readOnly) {
                clearButton.setOnClickListener(new ActionClickListener(this, drawView));
                undoButton.setOnClickListener(new ActionClickListener2(this, drawView));
                builder.setPositiveButton("Сохранить", new SignatureSaveListener(this, drawView));
            }
            builder.setView(layout);
            builder.setNegativeButton("Отмена", null);
        } else if ("PHOTO".equals(param.controlParams)) {
            // With no photo yet, an editable parameter goes straight to callback.delete, which in
            // TaskFileCallback opens the image picker; in read-only mode nothing happens.
            if (TextUtils.isEmpty(value)) {
                if (!readOnly)
                    callback.delete(param.paramId);
                return;
            }
            // The image area is a square with the side of the shorter screen dimension; for
            // example, 1080 by 1920 pixels gives 1080 by 1080.
            int size = Math.min(view.getResources().getDisplayMetrics().widthPixels, view.getResources().getDisplayMetrics().heightPixels);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER;
            ImageView imageView = new ImageView(view.getContext());
            imageView.setLayoutParams(params);
            LinearLayout layout = new LinearLayout(view.getContext());
            layout.addView(imageView);
            // The memory cache is cleared so that a bitmap cached for this file URI is not shown
            // instead of the file's current contents.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().displayImage("file:///" + folder + value, imageView, DisplayImageOptions.createSimple());
            builder = new AlertDialog.Builder(view.getContext());
            // The new-photo button, which goes through DeleteClickListener, is offered only in
            // editable mode.
            if (!readOnly) {
                builder.setPositiveButton("Новая фотография", new DeleteClickListener(this));
            }
            builder.setView(layout);
            builder.setNegativeButton("Закрыть", null);
        } else if ("FILE".equals(param.controlParams)) {
            // With no file yet, remove is called. In read-only mode nothing happens.
            if (TextUtils.isEmpty(value)) {
                if (!readOnly)
                    callback.remove(param.paramId);
                return;
            }
            builder = new AlertDialog.Builder(view.getContext());
            builder.setMessage("Действие с файлом");
            if (!readOnly) {
                builder.setPositiveButton("Новый файл", new DeleteConfirmClickListener(this));
            }
            DialogInterface.OnClickListener listener;
            String label;
            // The neutral button views the file when callback.contains finds it; otherwise it uses
            // TagDialogClickListener with the load label.
            if (callback.contains(value)) {
                listener = new DialogClickListener(this);
                label = "Просмотр";
            } else {
                listener = new TagDialogClickListener(this);
                label = "Загрузить";
            }
            builder.setNeutralButton(label, listener);
            builder.setNegativeButton("Закрыть", null);
        } else
            return;
        builder.show();
    }

}
