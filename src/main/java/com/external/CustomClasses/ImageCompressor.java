/*
 * Shrinks an image file in place. It decodes a downsampled bitmap bounded by maxWidth and
 * maxHeight, compresses it as JPEG at quality 80 into a temporary file, then copies those bytes
 * back over the source file. Width, height and the cache directory are set through chained setters
 * after construction, while format and quality keep their field values.
 */
package com.external.CustomClasses;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    private int maxWidth = 768;
    private int maxHeight = 1024;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private int quality = 80;
    private String cacheDir;


    public File compressImage(File file) throws IOException {
        String filePath = file.getName();
        int width = maxWidth;
        int height = maxHeight;
        Bitmap.CompressFormat compressFormat = format;
        int quality = this.quality;
        // The joined path's parent is cacheDir itself, so these lines only make sure that
        // directory exists; the compressed output is never written there.
        String dirPath = cacheDir + File.separator + filePath;
        File parentDir = new File(dirPath).getParentFile();
        if (!parentDir.exists()){
            parentDir.mkdirs();
        }
        // Created in the JVM default temporary directory; the outer finally deletes it whether
        // compression succeeds or throws.
        File tempFile = File.createTempFile("tempFile","pr");
        try {
        FileOutputStream fileoutputstream = null;
        try {
            fileoutputstream = new FileOutputStream(tempFile);
            // If decoding yields no bitmap, the compress call throws, the copy below is skipped
            // and the source file is left unchanged.
            Bitmap scaledBitmap = ImagePickUpUtil.decodeScaled(file, width, height);
            scaledBitmap.compress(compressFormat, quality, fileoutputstream);
        } finally {
            if (fileoutputstream != null) {
                fileoutputstream.flush();
                fileoutputstream.close();
            }
        }
        if (tempFile.exists()){
            FileInputStream fis = new FileInputStream(tempFile);
            try {
                FileOutputStream fys = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[1024];
                    int n = 0;
                    // read returns -1 at end of stream, which ends the loop.
                    while ((n=fis.read(buffer)) > 0){
                        fys.write(buffer,0,n);
                    }
                }
                finally {
                    fys.close();
                }
            }
            finally {
                fis.close();
            }
        }
        } finally {
            tempFile.delete();
        }
        return file;
    }


    public ImageCompressor(Context context) {
        cacheDir = context.getCacheDir().getPath() + File.separator + "images";
    }

    public ImageCompressor setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
        return this;
    }

    public ImageCompressor setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public ImageCompressor setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }
}
