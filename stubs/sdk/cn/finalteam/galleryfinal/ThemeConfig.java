/*
 * Stand-in for GalleryFinal's theme (cn.finalteam.galleryfinal.ThemeConfig; GalleryFinal is not
 * served by any registry reached here). The system picker draws itself, so there is nothing to set.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    private ThemeConfig() {
    }

    public static class Builder {
        public ThemeConfig build() {
            return new ThemeConfig();
        }
    }
}
