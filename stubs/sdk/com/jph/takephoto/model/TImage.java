/*
 * Stand-in for the TakePhoto library's picture (com.jph.takephoto.model.TImage; TakePhoto is not
 * served by any registry reached here): the picked file and, once compressed, the smaller copy.
 */
package com.jph.takephoto.model;

public class TImage {
    private final String originalPath;
    private String compressPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** The compressed copy's path; null until CompressImageImpl has run. */
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
