/*
 * Stand-in for the TakePhoto library's compressor interface (com.jph.takephoto.compress.CompressImage;
 * TakePhoto is not served by any registry reached here).
 */
package com.jph.takephoto.compress;

import com.jph.takephoto.model.TImage;

import java.util.ArrayList;

public interface CompressImage {
    void compress();

    interface CompressListener {
        void onCompressSuccess(ArrayList<TImage> images);

        void onCompressFailed(ArrayList<TImage> images, String msg);
    }
}
