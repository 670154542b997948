/*
 * Stand-in for the TakePhoto library's interface (com.jph.takephoto.app.TakePhoto; TakePhoto is not
 * served by any registry reached here). Its implementation is TakePhotoImpl; the host activity
 * forwards onCreate, onSaveInstanceState and onActivityResult to it.
 */
package com.jph.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.TResult;

public interface TakePhoto {
    /** Opens the system's picture picker. */
    void onPickFromGallery();

    /** Opens the camera, which writes the photo to outPutUri. */
    void onPickFromCapture(Uri outPutUri);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
