/*
 * Stand-in for the TakePhoto library's implementation (com.jph.takephoto.app.TakePhotoImpl;
 * TakePhoto is not served by any registry reached here). It starts the system picker
 * (ACTION_GET_CONTENT, image/*) or camera (ACTION_IMAGE_CAPTURE) for a result; on that result it
 * hands the picture to the listener as a TResult of one TImage whose original path is a file (a
 * content Uri is copied into the cache dir first). A cancelled pick calls takeCancel().
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_FROM_GALLERY = 1001;
    public static final int PICK_FROM_CAPTURE = 1002;
    private static final String KEY_OUTPUT_URI = "takephoto_output_uri";

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        start(intent, PICK_FROM_GALLERY);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(intent, PICK_FROM_CAPTURE);
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.takeFail(new TResult(new ArrayList<TImage>()), "no app can take a picture");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUTPUT_URI);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUTPUT_URI, outPutUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY && requestCode != PICK_FROM_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        Uri picture = requestCode == PICK_FROM_CAPTURE ? outPutUri : (data == null ? null : data.getData());
        String path = toFile(picture);
        ArrayList<TImage> images = new ArrayList<>();
        if (path == null) {
            listener.takeFail(new TResult(images), "no picture came back");
            return;
        }
        images.add(new TImage(path));
        listener.takeSuccess(new TResult(images));
    }

    /** The file behind uri: its path for a file Uri, else a copy in the cache dir; null if none. */
    private String toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).isFile() ? uri.getPath() : null;
        }
        File dir = new File(activity.getCacheDir(), "takephoto");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                File copy = File.createTempFile("pick_", ".jpg", dir);
                OutputStream out = new FileOutputStream(copy);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
                return copy.getPath();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
