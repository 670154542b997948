/*
 * Wraps one TakePhoto instance for an activity. The constructor binds it to the result and
 * permission listeners, and the three lifecycle methods must be called from the matching activity
 * callbacks. selectPhoto starts a pick, and its outcome comes back through onActivityResult before
 * reaching the TakeResultListener.
 */
package com.beldatec.android.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;

/**
 * Picks one photo with TakePhoto, from the camera or the gallery. The host activity forwards its
 * onCreate, onSaveInstanceState and onActivityResult here; the picture reaches its
 * TakeResultListener, and the permissions a pick needs are asked through its InvokeListener.
 */
public class TakePhotoHelper {

    /**
     * 拍照
     */
    public static final int FROM_CAMERA = 0;
    /**
     * 从相册选择
     */
    public static final int FROM_GALLERY = 1;

    private Activity activity;
    private TakePhoto takePhoto;

    public TakePhotoHelper(Activity activity, TakePhoto.TakeResultListener listener, InvokeListener invokeListener) {
        this.activity = activity;
        // The instance is a proxy from TakePhotoInvocationHandler around TakePhotoImpl, so each
        // call passes the permission check, reported through invokeListener, before the pick runs.
        this.takePhoto = TakePhotoInvocationHandler.of(invokeListener).bind(new TakePhotoImpl(activity, listener));
    }

    public void onCreate(Bundle savedInstanceState) {
        // Lets TakePhoto restore what onSaveInstanceState stored; both must be forwarded for a
        // pick to survive the activity being recreated.
        takePhoto.onCreate(savedInstanceState);
    }

    public void onSaveInstanceState(Bundle outState) {
        takePhoto.onSaveInstanceState(outState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding, the camera or gallery result never reaches the listener.
        takePhoto.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param type FROM_CAMERA (0) 拍照, FROM_GALLERY (1) 从相册选择
     */
    public void selectPhoto(int type) {
        // Only 0 means the camera; any other value, 5 for example, opens the gallery.
        if (type == FROM_CAMERA) {
            // The camera writes into the app's Pictures dir, shared through the file provider.
            File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    System.currentTimeMillis() + ".jpg");
            // The authority is the package name plus ".fileprovider", which must match a provider
            // declared for the app, or getUriForFile throws.
            takePhoto.onPickFromCapture(FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileprovider", photo));
        } else {
            takePhoto.onPickFromGallery();
        }
    }
}
