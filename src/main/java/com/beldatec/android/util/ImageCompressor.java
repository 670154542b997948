/*
 * Reads an image file's size first without loading pixels, picks a power-of-two sample size from
 * it, and decodes the image at that reduced size. The result is written as a JPEG into a fresh
 * temp file in the app's cache directory, and that file's path is returned. The bitmap is always
 * recycled and the stream closed before the call returns. Any failure along the way yields null.
 */
package com.beldatec.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.beldatec.android.ZYBApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a picture down and writes it as a JPEG copy in the cache dir.
 */
public class ImageCompressor {

    /**
     * JPEG quality on the 0 to 100 scale of Bitmap.compress.
     */
    private static final int QUALITY = 80;

    /**
     * Decodes the file at path with the largest power-of-two sample size that keeps it at least
     * width x height, and writes it as a new JPEG file. The original file is left untouched.
     *
     * @return the path of the new file, or null when path cannot be decoded or written
     */
    public static String compressImage(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight. An unreadable or non-image file leaves them at zero or below, which the next
        // check treats as failure.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while the halved image would still cover both targets. For
        // 4000x3000 toward 1000x750: 2 gives 2000x1500 and 4 gives 1000x750, both still large
        // enough, while 8 would give 500x375. So 4 is chosen.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        // The flag must be cleared, or the second decode would again return only the bounds.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        FileOutputStream out = null;
        try {
            // createTempFile picks a new unique name each time, so earlier results in the cache
            // are never overwritten.
            File file = File.createTempFile("compress_", ".jpg", ZYBApplication.appContext.getCacheDir());
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs after the return in the try, so the bitmap is recycled once
            // the JPEG is written, on success and failure alike.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
