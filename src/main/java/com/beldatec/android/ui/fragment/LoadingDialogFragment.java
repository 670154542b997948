/*
 * A title-less dialog that shows an animated image and an optional message while work is in
 * progress. Callers create it with newInstance, may call setMessage, and then show it. The message
 * and the animation are applied once the view exists.
 */
package com.beldatec.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatec.R;

/**
 * 创建加载进度条
 */
public class LoadingDialogFragment extends DialogFragment {
    private ImageView loadImage;

    private TextView loadText;

    private String message;

    public static LoadingDialogFragment newInstance() {
        LoadingDialogFragment loadingDialogFragment = new LoadingDialogFragment();

        Bundle bundle = new Bundle();
        loadingDialogFragment.setArguments(bundle);
        return loadingDialogFragment;
    }

    /**
     * Must be called before the view is created, because the text is read only in onViewCreated; a
     * later call does not change what is shown.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme 0 lets the platform pick the default theme for STYLE_NO_TITLE, which removes the
        // dialog's title area.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadImage = (ImageView) view.findViewById(R.id.loadImg);
        loadText = (TextView) view.findViewById(R.id.loadTv);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) loadText.setText(message);

        Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.loading_animation);
        // A linear interpolator keeps the animation at a constant speed, so repeated cycles join
        // without easing in or out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        loadImage.startAnimation(operatingAnim);
    }

    @Override
    public void onResume() {
        super.onResume();

        //禁用外部触屏消失对话框
        if (getDialog() != null) getDialog().setCanceledOnTouchOutside(false);
    }
}
