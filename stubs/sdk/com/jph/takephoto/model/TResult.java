/*
 * Stand-in for the TakePhoto library's result (com.jph.takephoto.model.TResult; TakePhoto is not
 * served by any registry reached here): the pictures a pick brought back.
 */
package com.jph.takephoto.model;

import java.util.ArrayList;

public class TResult {
    private final ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
