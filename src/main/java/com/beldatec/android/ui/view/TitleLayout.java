/*
 * A title bar that inflates a fixed layout of five text views (two on the left, a middle title,
 * two on the right) into itself, fills their text, colors and icons from XML attributes or setter
 * calls, and forwards taps on any of them to one listener. The constructors all funnel into init,
 * which must inflate before looking up the views. Each icon setter copies the drawable, sizes it
 * and attaches it beside the text. onClick turns the tapped view's id into one of the position
 * constants of OnTitleClickListener.
 */
package com.beldatec.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Drawable.ConstantState;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldatec.R;

/**
 * Implementing OnClickListener lets this single instance serve as the click handler for all five
 * child views, so the id switch in onClick decides which slot was tapped.
 */
public class TitleLayout extends LinearLayout implements View.OnClickListener {

    private TextView leftOneTv, leftTwoTv, rightOneTv, rightTwoTv;
    private TextView titleTv;
    /**
     * Drawables kept here are the instances actually shown, which are new copies built from the
     * passed drawable's constant state when it has one, with their bounds already set.
     */
    private Drawable leftOneImg, rightOneImg, rightTwoImg;
    private String leftOneText, leftTwoText, rightOneText, rightTwoText;
    private String middleText;
    /**
     * Stays null until setOnTitleClickListener is called; while null every tap is dropped by
     * onClick.
     */
    private OnTitleClickListener titleClickListener;

    public TitleLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The order matters: the views only exist after inflation, so findViewById before inflate
     * would return null and the following setOnClickListener calls would throw. The one-argument
     * constructor passes null attrs and the two-argument one passes 0 as defStyle, so only the
     * default values below apply then.
     */
    public void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.title_layout, this);
        // 相关组件初始化
        leftOneTv = (TextView) findViewById(R.id.leftTv1);
        leftTwoTv = (TextView) findViewById(R.id.leftTv2);
        titleTv = (TextView) findViewById(R.id.titleTv);
        rightOneTv = (TextView) findViewById(R.id.rightTv1);
        rightTwoTv = (TextView) findViewById(R.id.rightTv2);

        // 相关事件初始化
        leftOneTv.setOnClickListener(this);
        leftTwoTv.setOnClickListener(this);
        titleTv.setOnClickListener(this);
        rightOneTv.setOnClickListener(this);
        rightTwoTv.setOnClickListener(this);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout, defStyle, 0);

        // The text setters skip null or empty strings, so an attribute left out of the XML keeps
        // whatever text the inflated layout already gave that view.
        setLeftOneText(array.getString(R.styleable.TitleLayout_tl_leftOneText));
        setLeftTwoText(array.getString(R.styleable.TitleLayout_tl_leftTwoText));
        setMiddleText(array.getString(R.styleable.TitleLayout_tl_middleText));
        setRightOneText(array.getString(R.styleable.TitleLayout_tl_rightOneText));
        setRightTwoText(array.getString(R.styleable.TitleLayout_tl_rightTwoText));

        // Each text color falls back to black when its attribute is absent, so a color set in the
        // inflated layout is always overwritten here.
        leftOneTv.setTextColor(array.getColor(R.styleable.TitleLayout_tl_leftOneTextColor, Color.BLACK));
        leftTwoTv.setTextColor(array.getColor(R.styleable.TitleLayout_tl_leftTwoTextColor, Color.BLACK));
        titleTv.setTextColor(array.getColor(R.styleable.TitleLayout_tl_middleTextColor, Color.BLACK));
        rightOneTv.setTextColor(array.getColor(R.styleable.TitleLayout_tl_rightOneTextColor, Color.BLACK));
        rightTwoTv.setTextColor(array.getColor(R.styleable.TitleLayout_tl_rightTwoTextColor, Color.BLACK));

        // The hasValue checks matter because an image setter given null would clear the view's
        // left or right compound drawable, wiping any icon the inflated layout defined.
        if (array.hasValue(R.styleable.TitleLayout_tl_leftImgOne)) {
            setLeftOneImg(array.getDrawable(R.styleable.TitleLayout_tl_leftImgOne));
        }
        if (array.hasValue(R.styleable.TitleLayout_tl_leftImgTwo)) {
            setLeftTwoImg(array.getDrawable(R.styleable.TitleLayout_tl_leftImgTwo));
        }
        if (array.hasValue(R.styleable.TitleLayout_tl_rightImgOne)) {
            setRightOneImg(array.getDrawable(R.styleable.TitleLayout_tl_rightImgOne));
        }
        if (array.hasValue(R.styleable.TitleLayout_tl_rightImgTwo)) {
            setRightTwoImg(array.getDrawable(R.styleable.TitleLayout_tl_rightImgTwo));
        }
        // The TypedArray is shared and must be recycled once, after the last read; reading from it
        // afterwards is not allowed.
        array.recycle();
    }

    /**
     * 设置标题
     *
     * @param title 标题的字符串
     */
    public void setMiddleText(String title) {
        // Null or empty input is ignored, so this cannot clear the title; middleText and the view
        // keep the previous value.
        if (!TextUtils.isEmpty(title)) {
            this.middleText = title;
            titleTv.setText(title);
        }
    }

    /**
     * 设置左一说明字符串
     *
     * @param text 左一的字符串
     */
    public void setLeftOneText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftOneText = text;
            leftOneTv.setText(leftOneText);
        }
    }

    /**
     * 设置左二说明字符串
     *
     * @param text 左二的字符串
     */
    public void setLeftTwoText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftTwoText = text;
            leftTwoTv.setText(leftTwoText);
        }
    }

    /**
     * 设置右一说明字符串
     *
     * @param text 右一字符串
     */
    public void setRightOneText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightOneText = text;
            rightOneTv.setText(rightOneText);
        }
    }

    /**
     * 设置右二说明字符串
     *
     * @param rightTwoText 右二字符串
     */
    public void setRightTwoText(String rightTwoText) {
        if (!TextUtils.isEmpty(rightTwoText)) {
            this.rightTwoText = rightTwoText;
            rightTwoTv.setText(this.rightTwoText);
        }
    }

    /**
     * 设置左一图标
     *
     * @param leftOneImg 左一的图片
     */
    public void setLeftOneImg(Drawable leftOneImg) {
        this.leftOneImg = leftOneImg;
        if (this.leftOneImg != null) {
            // newDrawable gives a separate instance, so the bounds set below apply to this copy
            // and not to the drawable the caller passed.
            ConstantState state = this.leftOneImg.getConstantState();
            if (state != null) {
                this.leftOneImg = state.newDrawable();
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size, e.g. a 48 by 48 icon gets bounds 0, 0, 48, 48; empty bounds would draw
            // nothing.
            this.leftOneImg.setBounds(0, 0, this.leftOneImg.getMinimumWidth(), this.leftOneImg.getMinimumHeight());
        }
        // Only the left slot is filled; a null argument removes any icon already on the left of
        // this view.
        leftOneTv.setCompoundDrawables(this.leftOneImg, null, null, null);
    }

    /**
     * 设置左二图标
     *
     * @param leftTwoImg 左二的图标
     */
    public void setLeftTwoImg(Drawable leftTwoImg) {
        this.leftOneImg = leftTwoImg;
        if (this.leftOneImg != null) {
            ConstantState state = this.leftOneImg.getConstantState();
            if (state != null) {
                this.leftOneImg = state.newDrawable();
            }
            this.leftOneImg.setBounds(0, 0, this.leftOneImg.getMinimumWidth(), this.leftOneImg.getMinimumHeight());
        }
        leftTwoTv.setCompoundDrawables(this.leftOneImg, null, null, null);
    }

    /**
     * 设置右一图标
     *
     * @param rightOneImg 右一的图像
     */
    public void setRightOneImg(Drawable rightOneImg) {
        this.rightOneImg = rightOneImg;
        if (this.rightOneImg != null) {
            ConstantState state = this.rightOneImg.getConstantState();
            if (state != null) {
                this.rightOneImg = state.newDrawable();
            }
            this.rightOneImg.setBounds(0, 0, this.rightOneImg.getMinimumWidth(), this.rightOneImg.getMinimumHeight());
        }
        // The icon goes in the right slot, so it sits after the text; null removes it.
        rightOneTv.setCompoundDrawables(null, null, this.rightOneImg, null);
    }

    /**
     * 设置右二图标
     *
     * @param rightTwoImg 右二的图标
     */
    public void setRightTwoImg(Drawable rightTwoImg) {
        this.rightTwoImg = rightTwoImg;
        if (this.rightTwoImg != null) {
            ConstantState state = this.rightTwoImg.getConstantState();
            if (state != null) {
                this.rightTwoImg = state.newDrawable();
            }
            this.rightTwoImg.setBounds(0, 0, this.rightTwoImg.getMinimumWidth(), this.rightTwoImg.getMinimumHeight());
        }
        rightTwoTv.setCompoundDrawables(null, null, this.rightTwoImg, null);
    }

    /**
     * 获取当前界面标题
     *
     * @return 标题的字符串
     */
    public String getTitle() {
        // Returns the last non-empty title passed to setMiddleText, or null if none was ever set,
        // even if the layout itself shows text.
        return this.middleText;
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    /**
     * Changes made through this returned view bypass the rightTwoText field, which then no longer
     * matches what is shown.
     */
    public TextView getRightTv2() {
        return rightTwoTv;
    }

    /**
     * 设置标题点击事件
     *
     * @param titleClickListener 对应的事件监听
     */
    public void setOnTitleClickListener(OnTitleClickListener titleClickListener) {
        // Only one listener is held; passing null turns click callbacks off again.
        this.titleClickListener = titleClickListener;
    }

    @Override
    public void onClick(View view) {
        if (titleClickListener == null) {
            return;
        }
        // Each case maps a view id to its constant, e.g. a tap on rightTv2 reports RIGHT_SECOND,
        // which is 4.
        switch (view.getId()) {
            case R.id.leftTv1:
                titleClickListener.onTitleItemClick(OnTitleClickListener.LEFT_FIRST);
                break;
            case R.id.leftTv2:
                titleClickListener.onTitleItemClick(OnTitleClickListener.LEFT_SECOND);
                break;
            case R.id.rightTv1:
                titleClickListener.onTitleItemClick(OnTitleClickListener.RIGHT_FIRST);
                break;
            case R.id.rightTv2:
                titleClickListener.onTitleItemClick(OnTitleClickListener.RIGHT_SECOND);
                break;
            case R.id.titleTv:
                titleClickListener.onTitleItemClick(OnTitleClickListener.TITLE);
                break;
            // Only the five views are registered in init, so this branch is reached only if this
            // object is set as click listener on some other view.
            default:
                break;
        }
    }

    /**
     * The constants run from 0 to 4 in on-screen order from left to right, with the title in the
     * middle as 2.
     */
    public interface OnTitleClickListener {
        /**
         * 左一
         */
        int LEFT_FIRST = 0;
        /**
         * 左二
         */
        int LEFT_SECOND = 1;
        /**
         * 标题
         */
        int TITLE = 2;
        /**
         * 右一
         */
        int RIGHT_FIRST = 3;
        /**
         * 右二
         */
        int RIGHT_SECOND = 4;

        /**
         * 标题栏事件监听 标号说明：分别是左一，左二，中间标题，右一，右二（对应上面常量）
         *
         * @param position 点击的标号
         */
        void onTitleItemClick(int position);
    }

}
