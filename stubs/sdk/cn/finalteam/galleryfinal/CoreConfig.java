/*
 * Stand-in for GalleryFinal's configuration (cn.finalteam.galleryfinal.CoreConfig; GalleryFinal is
 * not served by any registry reached here). Only the context is used, to start the picker: the
 * system picker draws its own thumbnails and theme, so the image loader, theme and functions are
 * taken and left aside.
 */
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {
    private final Context context;

    private CoreConfig(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            this.context = context.getApplicationContext();
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(context);
        }
    }
}
