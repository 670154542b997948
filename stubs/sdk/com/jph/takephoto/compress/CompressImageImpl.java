/*
 * Stand-in for the TakePhoto library's compressor (com.jph.takephoto.compress.CompressImageImpl;
 * TakePhoto is not served by any registry reached here). compress() scales each picture down until
 * its longest side is at most maxPixel and re-encodes it as JPEG, lowering the quality until the
 * file is at most maxSize bytes (or the quality is at its floor); the copy goes to the cache dir
 * and becomes the TImage's compress path. A picture already within both limits keeps its file.
 * Runs on the calling thread; the listener hears once, for all pictures.
 */
package com.jph.takephoto.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jph.takephoto.model.TImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CompressImageImpl implements CompressImage {
    private final Context context;
    private final CompressConfig config;
    private final ArrayList<TImage> images;
    private final CompressListener listener;

    private CompressImageImpl(Context context, CompressConfig config, ArrayList<TImage> images,
                              CompressListener listener) {
        this.context = context;
        this.config = config;
        this.images = images;
        this.listener = listener;
    }

    public static CompressImage of(Context context, CompressConfig config, ArrayList<TImage> images,
                                   CompressListener listener) {
        return new CompressImageImpl(context, config, images, listener);
    }

    @Override
    public void compress() {
        if (images == null || images.isEmpty()) {
            listener.onCompressFailed(images, "no picture to compress");
            return;
        }
        for (TImage image : images) {
            String path = compress(image.getOriginalPath());
            if (path == null) {
                listener.onCompressFailed(images, "cannot compress " + image.getOriginalPath());
                return;
            }
            image.setCompressPath(path);
        }
        listener.onCompressSuccess(images);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            FileInputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    private String compress(String originalPath) {
        if (originalPath == null) {
            return null;
        }
        File original = new File(originalPath);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(originalPath, bounds);
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        if (longest <= 0) {
            return null;
        }
        int maxPixel = config.getMaxPixel() > 0 ? config.getMaxPixel() : longest;
        if (longest <= maxPixel && original.length() <= config.getMaxSize()) {
            return originalPath;
        }

        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (longest / (decode.inSampleSize * 2) >= maxPixel) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(originalPath, decode);
        if (bitmap == null) {
            return null;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (side > maxPixel) {
            float scale = (float) maxPixel / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > config.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        File dir = new File(context.getCacheDir(), "takephoto");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File out = File.createTempFile("compress_", ".jpg", dir);
            FileOutputStream stream = new FileOutputStream(out);
            try {
                bytes.writeTo(stream);
            } finally {
                stream.close();
            }
            return out.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
