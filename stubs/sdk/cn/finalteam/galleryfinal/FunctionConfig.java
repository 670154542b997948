/*
 * Stand-in for GalleryFinal's function switches (cn.finalteam.galleryfinal.FunctionConfig;
 * GalleryFinal is not served by any registry reached here). The stand-in opens the system picker,
 * which offers none of these functions (camera button, edit, crop, rotate, preview), so the
 * switches change nothing.
 */
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    private FunctionConfig() {
    }

    public static class Builder {
        public Builder setEnableCamera(boolean enable) {
            return this;
        }

        public Builder setEnableEdit(boolean enable) {
            return this;
        }

        public Builder setEnableCrop(boolean enable) {
            return this;
        }

        public Builder setEnableRotate(boolean enable) {
            return this;
        }

        public Builder setCropSquare(boolean enable) {
            return this;
        }

        public Builder setEnablePreview(boolean enable) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
