package com.beldatec.android.imageloader;

import cn.finalteam.galleryfinal.g;

import com.b.a.b.d_2;

/**
 * Forwards the two hooks of g to calls on the shared instance returned by d_2.a().
 */
public class ImageLoaderPauseListener extends g {
    public ImageLoaderPauseListener(boolean isPause, boolean isResume) {
        super(isPause, isResume);
    }

    @Override
    public void b() {
        d_2.a().j();
    }

    @Override
    public void c() {
        d_2.a().i();
    }
}
