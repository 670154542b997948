/*
 * Stand-in for GalleryFinal's entry point (cn.finalteam.galleryfinal.GalleryFinal; GalleryFinal is
 * not served by any registry reached here). openGallerySingle / openCamera start GalleryPickerActivity
 * (a transparent activity, declared in the app's manifest), which opens the system picker or camera
 * and hands the picture back to the callback: onHanlderSuccess(requestCode, [one PhotoInfo with the
 * picture's file path]), or onHanlderFailure(requestCode, reason) when nothing was picked. Before
 * init() no picker can start: the callback hears a failure.
 */
package cn.finalteam.galleryfinal;

import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    private static CoreConfig coreConfig;
    private static int pendingRequestCode;
    private static OnHanlderResultCallback pendingCallback;

    public static void init(CoreConfig config) {
        coreConfig = config;
    }

    public static void openGallerySingle(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, false, callback);
    }

    public static void openCamera(int requestCode, OnHanlderResultCallback callback) {
        open(requestCode, true, callback);
    }

    private static void open(int requestCode, boolean camera, OnHanlderResultCallback callback) {
        if (coreConfig == null) {
            if (callback != null) {
                callback.onHanlderFailure(requestCode, "GalleryFinal is not initialized");
            }
            return;
        }
        pendingRequestCode = requestCode;
        pendingCallback = callback;
        Intent intent = new Intent(coreConfig.getContext(), GalleryPickerActivity.class);
        intent.putExtra(GalleryPickerActivity.EXTRA_CAMERA, camera);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        coreConfig.getContext().startActivity(intent);
    }

    /** Called by GalleryPickerActivity once: photos on success, else null and the reason. */
    static void deliver(List<PhotoInfo> photos, String error) {
        OnHanlderResultCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        if (photos != null) {
            callback.onHanlderSuccess(pendingRequestCode, photos);
        } else {
            callback.onHanlderFailure(pendingRequestCode, error);
        }
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
