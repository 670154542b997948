/*
 * Loading placeholder: setState switches between the progress bar for loading and a tip text whose
 * wording depends on whether the failure was a missing network or something else. The whole view
 * is its own click listener. onClick forwards to the registered OnLoadClickListener only outside
 * the loading state, so the host can retry and set STATE_LOADING again.
 */
package com.beldatec.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldatec.R;

/**
 * Placeholder shown while a screen loads its data: a progress bar while loading, otherwise a tip
 * that retries through OnLoadClickListener when tapped.
 */
public class LoadView extends LinearLayout implements View.OnClickListener {

    /**
     * 无网络
     */
    public static final int STATE_NO_NETWORK = 1;
    /**
     * 加载中
     */
    public static final int STATE_LOADING = 3;
    /**
     * 加载失败
     */
    public static final int STATE_FAILED = 4;

    private ProgressBar progressBar;
    private TextView tipText;
    /**
     * Starts as loading; init applies this through setState so the widgets match.
     */
    private int state = STATE_LOADING;
    private OnLoadClickListener loadClickListener;

    public LoadView(Context context) {
        super(context);
        init(context);
    }

    public LoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Inflating with this view as root attaches the layout's children, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_load, this);
        progressBar = (ProgressBar) findViewById(R.id.load_progress);
        tipText = (TextView) findViewById(R.id.load_tip_tv);
        // The click target is the whole placeholder, not just the tip text.
        setOnClickListener(this);
        setState(STATE_LOADING);
    }

    /**
     * @param state 1 无网络, 3 加载中, 4 加载失败
     */
    public void setState(int state) {
        this.state = state;
        // Any value other than STATE_LOADING shows the tip: STATE_NO_NETWORK gets the network
        // wording, and every other value, including ones without a constant, gets the failure
        // wording.
        if (state == STATE_LOADING) {
            progressBar.setVisibility(VISIBLE);
            tipText.setVisibility(GONE);
        } else {
            progressBar.setVisibility(GONE);
            tipText.setVisibility(VISIBLE);
            tipText.setText(state == STATE_NO_NETWORK ? "网络连接失败，点击重试" : "加载失败，点击重试");
        }
    }

    public void setOnLoadClickListener(OnLoadClickListener loadClickListener) {
        // Replaces any earlier listener; null turns retries off.
        this.loadClickListener = loadClickListener;
    }

    @Override
    public void onClick(View view) {
        // Taps while loading are ignored; a retry is only offered by the tip.
        if (state != STATE_LOADING && loadClickListener != null) {
            loadClickListener.onLoadClick();
        }
    }

    public interface OnLoadClickListener {
        /**
         * 点击重新加载
         */
        void onLoadClick();
    }
}
