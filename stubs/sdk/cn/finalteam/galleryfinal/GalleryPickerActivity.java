/*
 * Part of the GalleryFinal stand-in (GalleryFinal is not served by any registry reached here): a
 * transparent activity, started by GalleryFinal, that opens the system picker (ACTION_GET_CONTENT,
 * image/*) or the camera (ACTION_IMAGE_CAPTURE) for a result, turns the picture into a file (a
 * content Uri or the camera's bitmap is written to the cache dir) and hands it to GalleryFinal's
 * pending callback, then finishes. Declare it in the manifest with a translucent theme.
 */
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GalleryPickerActivity extends Activity {
    static final String EXTRA_CAMERA = "camera";
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the picker started before is still running, so none is started again.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick;
        if (getIntent().getBooleanExtra(EXTRA_CAMERA, false)) {
            // No EXTRA_OUTPUT is set, so the camera returns only a small bitmap in the data extra,
            // which toFile saves as the photo; GalleryFinal's own camera writes the full picture
            // to a file.
            pick = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
        }
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException | SecurityException e) {
            GalleryFinal.deliver(null, "no app can pick a picture");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        String path = resultCode == RESULT_OK && data != null ? toFile(data) : null;
        if (path == null) {
            GalleryFinal.deliver(null, resultCode == RESULT_OK ? "no picture came back" : "cancelled");
        } else {
            PhotoInfo photo = new PhotoInfo();
            photo.setPhotoPath(path);
            List<PhotoInfo> photos = new ArrayList<>();
            photos.add(photo);
            GalleryFinal.deliver(photos, null);
        }
        finish();
    }

    /** The picture's file: a file Uri's path, else a copy of the content or camera bitmap; null if none. */
    private String toFile(Intent data) {
        Uri uri = data.getData();
        if (uri != null && "file".equals(uri.getScheme())) {
            return new File(uri.getPath()).isFile() ? uri.getPath() : null;
        }
        Object bitmap = data.getExtras() == null ? null : data.getExtras().get("data");
        if (uri == null && !(bitmap instanceof Bitmap)) {
            return null;
        }
        File dir = new File(getCacheDir(), "galleryfinal");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File copy = File.createTempFile("photo_", ".jpg", dir);
            OutputStream out = new FileOutputStream(copy);
            try {
                if (uri == null) {
                    ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    InputStream in = getContentResolver().openInputStream(uri);
                    if (in == null) {
                        return null;
                    }
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            } finally {
                out.close();
            }
            return copy.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
