/*
 * Launches the app picked in the image dialog. For the chosen position it builds a timestamped
 * JPEG path under the public Pictures directory, reports that path through the callback, attaches
 * it as EXTRA_OUTPUT and starts the intent for a result if camera permission is held. The intents
 * list must be index-aligned with the dialog's adapter rows.
 */
package com.external.CustomClasses;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.gartedex.aclient.AppUtils;

import java.io.File;
import java.util.Calendar;
import java.util.List;

class PickerClickListener implements DialogInterface.OnClickListener {
    final ImagePickCallback callback;
    final List intents;
    final Activity activity;


    @Override
    public void onClick(DialogInterface dialog, int item) {
        Intent intent = (Intent) intents.get(item);

        // Names are stamped to the second, so two picks within one second share a file name.
        String fname = "IMG_" + AppUtils.formatDate(Calendar.getInstance(), "yyyyMMdd_HHmmss") + ".jpg";
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();

        File f = new File(dirPath);
        if (!f.exists()) {
            f.mkdirs();
        }
        String filePath = dirPath + "/" + fname;
        // The callback gets the path before launch and before the permission check, so it receives
        // one even when nothing starts or a gallery app is chosen.
        this.callback.onImagePicked(filePath);

        // добавляем параметр, уточняющий, куда сохранить фотку
        File photoF = new File(dirPath + "/" + fname);

        // для новых версий андроида нужна очередная дпикательность с авторизацией
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // On API 24 and up, handing a file Uri to another app throws, so a FileProvider
            // content Uri is used; its authority is the package name, which the manifest's
            // provider must declare.
            Uri photoURI = FileProvider.getUriForFile(activity,
                    activity.getPackageName(),
                    photoF);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    photoURI);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoF));
        }

        // проверяем доступ для камеры. если нет - запросим
        boolean notNoCamAccess = true;
        int permissionCheck = ContextCompat.checkSelfPermission(this.activity,
                Manifest.permission.CAMERA);
        // Without camera permission the request is made and nothing is launched, so the user must
        // pick again after granting; this check also covers gallery entries.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            notNoCamAccess = false;
            ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                    Manifest.permission.CAMERA);
            int permissionRequestCam = 2000;
            String[] PERMISSIONS = {Manifest.permission.CAMERA};
            // case for Camera permissions
            ActivityCompat.requestPermissions(this.activity,
                    PERMISSIONS,
                    permissionRequestCam);
        }
        if (notNoCamAccess) {
            try {
                // The result comes back to the activity with request code 3333.
                this.activity.startActivityForResult(intent, 3333);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.logError("ERROR ImagePickUpUtil:startActivity " + e.getMessage());
            }
        }
    }

    PickerClickListener(List intents, ImagePickCallback callback
            , Activity a) {
        this.intents = intents;
        this.callback = callback;
        this.activity = a;

    }
}
