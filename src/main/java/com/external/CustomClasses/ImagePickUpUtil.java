/*
 * Lets the user take or choose an image and turns the outcome into a file path. showPickDialog
 * lists one explicit intent per activity that handles image capture or content picking, and
 * PickerClickListener launches the chosen one. getImage takes a result Intent and derives a path
 * from a camera thumbnail, a content Uri or a file Uri. decodeScaled is shared with
 * ImageCompressor for downsampled decoding, and copyStreamToFile serves providers that expose only
 * a stream.
 */
package com.external.CustomClasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.ListAdapter;

import com.gartedex.aclient.AppUtils;
import com.gartedex.aclient.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ImagePickUpUtil {

    /**
     * Decodes with a sample size taken from the smaller of the two integer size ratios, so both
     * sides stay at or above the targets rather than dropping below them; dstWidth and dstHeight
     * must be positive or the division throws.
     */
    static Bitmap decodeScaled(File file, int dstWidth, int dstHeight) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the header to fill outWidth and outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Example: a 3000x4000 image with targets 768x1024 gives min(3, 3) = 3, which the decoder
        // rounds down to a power of two, sampling by 2 to 1500x2000; an image smaller than the
        // targets gives 0, which the decoder treats as 1.
        int scale = Math.min(options.outWidth / dstWidth, options.outHeight / dstHeight);
        options.inSampleSize = scale;
        options.inJustDecodeBounds = false;
        Bitmap resultBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);

        // With an identity matrix createBitmap keeps the decoded size; the filter flag only
        // matters when the matrix transforms.
        Matrix matrix = new Matrix();

        // recreate the new Bitmap
        return Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
                resultBitmap.getHeight(), matrix, true);
    }


    /**
     * Get a file path from the result of the pick dialog: the camera bitmap saved to a file,
     * the _data field of a MediaStore Uri, a copy of a gallery stream or the path of a file Uri.
     *
     * @param context           The context.
     * @param data              The result Intent.
     * @param mCurrentPhotoPath The path already set for the camera output.
     */

    public static String getImage(Context context, Intent data, String mCurrentPhotoPath) {

        // A camera started with EXTRA_OUTPUT can return no Intent, so the path chosen before
        // launch is returned.
        if (data == null){
            return mCurrentPhotoPath;
        }
        Bundle extras = data.getExtras();
        Uri selectedImageUri = data.getData();

        String resultPath = null;

        // Without a Uri the result can only carry a thumbnail Bitmap in the "data" extra, and it
        // is saved only when no output path was set beforehand.
        if (selectedImageUri == null) {
            // выборка по камере
            // если путь задан явно, файл с камеры уже создан и его не надо перезаписывать
            if (extras != null && extras.containsKey("data") && TextUtils.isEmpty(mCurrentPhotoPath)) {
                Bitmap photo = (Bitmap) extras.getParcelable("data");
                if (photo != null) {
                    String pathDownload = AppUtils.getStorageDir(Environment.DIRECTORY_DOWNLOADS, context);
                    AppUtils.createDir(pathDownload);
                    FileOutputStream outs = null;
                    try {
                        // The name is stamped to the second, so two saves within one second write
                        // the same file.
                        String tempSaveFile = pathDownload + "/IMG_" + AppUtils.formatDate(Calendar.getInstance(), "yyyyMMdd_HHmmss") + ".jpg";
                        outs = new FileOutputStream(tempSaveFile);
                        photo.compress(Bitmap.CompressFormat.JPEG, 100, outs);
                        outs.flush();
                        resultPath = tempSaveFile;
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.logError("Ошибка в ImagePickUpUtil.getImage " + photo);
                    } finally {
                        try {
                            if (outs != null) {
                                outs.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs whenever the thumbnail branch is entered, so a null bitmap or a failed save
                // returns null instead of the caller's path.
                mCurrentPhotoPath = resultPath;
            }
        } else {
            try {

                String scheme = selectedImageUri.getScheme();

                if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {

                    // Return the remote address
                    if ("com.google.android.apps.photos.content".equals(selectedImageUri.getAuthority())) {
                        // No query or copy is made; the caller receives this segment string as it
                        // is.
                        mCurrentPhotoPath = selectedImageUri.getLastPathSegment();
                    } else if ("com.google.android.apps.photos.contentprovider".equals(selectedImageUri.getAuthority())
                            || !TextUtils.isEmpty(selectedImageUri.getAuthority())
                            && (selectedImageUri.getAuthority().startsWith("com.android.gallery3d")
                            || selectedImageUri.getAuthority().startsWith("com.google.android.gallery3d"))) {
                        // Since && binds tighter than ||, this branch takes the first authority,
                        // or any non-empty authority starting with either gallery prefix; the
                        // content is copied to a new file, and on failure the result is "" rather
                        // than null.
                        mCurrentPhotoPath = copyStreamToFile(context, selectedImageUri);
                    } else {
                        // MediaStore (and general)
                        String path = selectedImageUri.getPath();
                        String selection = null;
                        String[] selectionArgs = null;
                        String id = null;
                        // A document-style path such as "/document/image:42" yields id "42",
                        // looked up by _ID in external images; a path without a colon queries the
                        // Uri itself, and a null path throws into the outer catch.
                        if (path.contains(":")) {
                            id = path.substring(path.lastIndexOf(":") + 1);
                        }
                        Cursor cursor;
                        if (id != null) {
                            // Will return "image:x*"
                            selection = MediaStore.Images.Media._ID + "=?";
                            selectionArgs = new String[]{id};
                            cursor = context.getContentResolver().query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
                        } else {
                            cursor = context.getContentResolver().query(
                                    selectedImageUri,
                                    new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
                        }

                        try {
                            // An empty cursor or a null one leaves resultPath null, which becomes
                            // the returned path.
                            if (cursor != null && cursor.moveToFirst()) {
                                int column_index = cursor
                                        .getColumnIndex(MediaStore.Images.Media.DATA);
                                resultPath = cursor.getString(column_index);
                            }
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        mCurrentPhotoPath = resultPath;
                    }
                } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                    // File Uris carry the path directly.
                    mCurrentPhotoPath = selectedImageUri.getPath();
                } else {
                    // Any other scheme, such as http, gives null.
                    mCurrentPhotoPath = null;
                }
            } catch (Exception e) {
                // resultPath is null unless the cursor read had already set it, so a failure
                // before that point returns null.
                mCurrentPhotoPath = resultPath;
                e.printStackTrace();
            }
        }


        Log.v("ImagePickUpUtil", "getImage " + mCurrentPhotoPath);

        return mCurrentPhotoPath;

    }

    /**
     * Camera entries are added first, then gallery entries, and cameraIntents and listItems grow
     * in the same order so one dialog position indexes both lists; with both flags false the
     * dialog holds only the title and the cancel button.
     */
    public static void showPickDialog(final Activity activity,
                                      final ImagePickCallback callback, boolean showCamera, boolean showGallery) {
        final Intent captureIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        // Create list of intents that can be sent out
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        // Create list of items to display in the array adapter
        final List<ResolveInfo> listItems = new ArrayList<ResolveInfo>();
        PackageManager packageManager = activity.getPackageManager();
        // An intent for each of the apps that supports the request
        if (showCamera) {
            for (ResolveInfo res : packageManager.queryIntentActivities(captureIntent, 0)) {
                // Copying the base intent and fixing its component makes each row start one
                // specific activity instead of a system chooser.
                final Intent intent = new Intent(captureIntent);
                // The setComponent specify which app to send this intent to
                intent.setComponent(new ComponentName(res.activityInfo.packageName,
                        res.activityInfo.name));
                cameraIntents.add(intent);
                listItems.add(res);
            }
        }
        if (showGallery) {
            for (ResolveInfo res : packageManager.queryIntentActivities(galleryIntent, 0)) {
                final Intent intent = new Intent(galleryIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName,
                        res.activityInfo.name));
                // Gallery intents go into the same list despite its name, keeping positions
                // aligned with listItems.
                cameraIntents.add(intent);
                listItems.add(res);
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AB_Dialog));
        builder.setTitle("Получить изображение из...");
        // the adapter specifies which layout and which ids in that layout
        // are used in the dialog.
        final ListAdapter adapter = new ResolveInfoAdapter(activity,
                R.layout.intent_listview_row, R.id.title, listItems, listItems, activity);

        // The listener gets the clicked adapter position and uses it as an index into
        // cameraIntents.
        builder.setAdapter(adapter, new PickerClickListener(cameraIntents, callback, activity));

        builder.setNeutralButton("Отмена", new DismissClickListener());
        builder.show();
    }

    /**
     * Copies the Uri's bytes unchanged into a timestamped .jpg file under the downloads storage
     * directory and returns its path; any exception returns "", and a partly written file is not
     * removed.
     */
    private static String copyStreamToFile(Context context, Uri selectedImageUri) {
        InputStream input = null;
        BufferedOutputStream output = null;
        String path = "";
        try {
            input = context.getContentResolver().openInputStream(selectedImageUri);
            String pathDownload = AppUtils.getStorageDir(Environment.DIRECTORY_DOWNLOADS, context);

            AppUtils.createDir(pathDownload);
            String tempSaveFile = pathDownload + "/IMG_" + AppUtils.formatDate(Calendar.getInstance(), "yyyyMMdd_HHmmss") + ".jpg";
            path = tempSaveFile;

            output = new BufferedOutputStream(new FileOutputStream(tempSaveFile));
            byte[] bytes = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream.
            while ((len = input.read(bytes)) > 0) {
                output.write(bytes, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        } finally {
            try {
                if (input != null)
                    input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Closing the buffered stream flushes its remaining bytes to the file.
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

}
