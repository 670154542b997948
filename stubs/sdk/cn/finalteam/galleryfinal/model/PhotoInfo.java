/*
 * Stand-in for GalleryFinal's picked photo (cn.finalteam.galleryfinal.model.PhotoInfo; GalleryFinal
 * is not served by any registry reached here).
 */
package cn.finalteam.galleryfinal.model;

public class PhotoInfo {
    private String photoPath;

    /** The picked picture's file path. */
    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }
}
