package com.beldatec.android.imageloader;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Forwards the two hooks of PauseOnScrollListener to calls on the shared ImageLoader.getInstance().
 */
public class ImageLoaderPauseListener extends PauseOnScrollListener {
    public ImageLoaderPauseListener(boolean isPause, boolean isResume) {
        super(isPause, isResume);
    }

    @Override
    public void resume() {
        ImageLoader.getInstance().resume();
    }

    @Override
    public void pause() {
        ImageLoader.getInstance().pause();
    }
}
