/*
 * Adapts the DataCallback interface to the file parameters of the customer info screen. put opens
 * a stored file in an outside viewer, remove starts a file browser to choose a replacement, and
 * delete shows an image pick dialog. Both pickers first record the parameter id in
 * pendingFileParamId, so the activity can match the result to its parameter. load and update do
 * nothing, and contains answers true for any key.
 */
package com.gartedex.aclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.external.CustomClasses.ImagePickUpUtil;
import com.syravio.androidfilebrowser.FileBrowserActivity;


import java.io.File;

class FileActionCallback implements DataCallback {
    final CusromersInfoActivity activity;

    FileActionCallback(CusromersInfoActivity cusromersInfoActivity) {
        this.activity = cusromersInfoActivity;
    }

    @Override
    public void put(String data, String value) {
        // Look in the parameter files folder first, then fall back to the plain path
        File file = new File(AppUtils.resolvePath(StringHelper.concat("param_files/", value), this.activity.getApplicationContext()));
        // If neither location has the file, nothing opens and no message is shown.
        if (!file.exists()) {
            file = new File(AppUtils.resolvePath(value, this.activity.getApplicationContext()));
            if (!file.exists()) {
                return;
            }
        }

        // Above API 23 the viewer gets a content Uri from the app's FileProvider, with leave to read it.
        Uri uri = Build.VERSION.SDK_INT > 23 ? FileProvider.getUriForFile(this.activity, this.activity.getPackageName(), file) : Uri.fromFile(file);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // An unknown extension yields a null MIME type, which is passed to the viewer unchanged.
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Log.v("CusromersInfoActivity","extension "+extension);
        Log.v("CusromersInfoActivity","mimetype "+mimetype);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setDataAndType(uri, mimetype);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser, titled "Открыть", lets the user pick which app opens the file.
        this.activity.startActivity(Intent.createChooser(intent, "Открыть"));
    }

    @Override
    public void load(String data){}

    @Override
    public boolean contains(String key) { return true; }

    @Override
    public void remove(String data) {
        this.activity.pendingFileParamId = data;

        // The chosen file comes back to the activity under request code 222.
        Intent intent = new Intent("ua.com.syravio.androidfilebrowser.SELECT_FILE_ACTION", null, this.activity, FileBrowserActivity.class);
        this.activity.startActivityForResult(intent, 222);
    }

    @Override
    public void update(String key, String value){}

    @Override
    public void delete(String paramId)
    {
        this.activity.pendingFileParamId = paramId;
        // The pick dialog gets a ColorInputListener that wraps this callback.
        ImagePickUpUtil.showPickDialog(this.activity, new ColorInputListener(this), true, true);
    }

}
