/*
 * Picker built on ScrollView with one vertical LinearLayout of fixed-height rows: offset blank
 * rows, then the items, then offset blank rows. onMeasure makes the view exactly offset * 2 + 1
 * rows tall, so scrolling to selectedIndex * itemHeight puts item selectedIndex in the middle row.
 * Touch release and scroll changes post a delayed snap, which derives the selection from scrollY,
 * recolours rows and scrolls to the exact row. Selection set in code instead scrolls on the next
 * layout through scrollPending.
 */
package com.beldatec.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows offset * 2 + 1 rows with the selected one in the middle. It snaps to the
 * nearest row when a scroll ends, and a tapped row becomes the selection.
 */
public class WheelView extends ScrollView {

    /**
     * Row height in dp, converted to pixels once in init.
     */
    private static final int ITEM_HEIGHT_DP = 40;
    /**
     * Delay in milliseconds that scrolling must stay still before the snap runs.
     */
    private static final int SNAP_DELAY = 100;

    private LinearLayout container;
    private List<String> items = new ArrayList<>();
    /**
     * setItems builds the blank padding rows from this value, and refreshItems maps item i to
     * child i + offset, so it must be set before setItems.
     */
    private int offset = 1;
    private int selectedIndex = 0;
    private int itemHeight;
    /**
     * True while a finger is down or moving; the snap returns early while it is set.
     */
    private boolean touching = false;
    // Set when the selection changed in code; the next layout scrolls it into the middle.
    private boolean scrollPending = true;

    private final Runnable snapRunnable = new Runnable() {
        @Override
        public void run() {
            if (touching || items.isEmpty()) {
                return;
            }
            // Example with itemHeight 120 px: scrollY 170 gives 1.42, which rounds to row 1;
            // scrollY 190 gives 1.58, which rounds to row 2.
            int index = Math.round((float) getScrollY() / itemHeight);
            // Clamping covers overscroll past either end.
            selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
            refreshItems();
            int target = selectedIndex * itemHeight;
            if (getScrollY() != target) {
                // The smooth scroll fires onScrollChanged, which reposts the snap; that run finds
                // scrollY on target and does not scroll again.
                smoothScrollTo(0, target);
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Example: 40 dp at density 1.5 is 60 px; fractional results are truncated.
        itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * @param offset rows shown above and below the selected one
     */
    public void setOffset(int offset) {
        this.offset = offset;
        // The measured height depends on offset, so a new layout is requested.
        requestLayout();
    }

    public void setItems(List<String> items) {
        // Copying keeps later changes to the caller's list from desynchronising items and the
        // child rows.
        this.items = new ArrayList<>(items);
        container.removeAllViews();
        // Blank rows above the first and below the last item let both reach the middle.
        for (int i = 0; i < offset; i++) {
            container.addView(createItemView("", -1));
        }
        for (int i = 0; i < this.items.size(); i++) {
            container.addView(createItemView(this.items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(createItemView("", -1));
        }
        // Re-applies the previous selectedIndex, clamped to the new size, and schedules the
        // centring scroll.
        setSeletion(selectedIndex);
    }

    /**
     * Selects the item at position; a position past either end selects the first or last item.
     */
    public void setSeletion(int position) {
        // Example with 5 items: position 7 selects 4 and -2 selects 0. With no items the index
        // stays 0, and getSeletedItem tests isEmpty instead.
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(position, items.size() - 1));
        refreshItems();
        scrollPending = true;
        // The scroll waits for onLayout, since ScrollView clamps scrollTo to the child's size,
        // which is zero before layout.
        requestLayout();
    }

    /**
     * @return the selected item, or null when there are no items
     */
    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    private TextView createItemView(String text, final int index) {
        TextView itemView = new TextView(getContext());
        itemView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        itemView.setGravity(Gravity.CENTER);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        itemView.setSingleLine(true);
        itemView.setText(text);
        // Padding rows are created with index -1, so they get no click listener and cannot be
        // selected.
        if (index >= 0) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tapped row is centred by a jump on the next layout, not by a smooth
                    // scroll.
                    setSeletion(index);
                }
            });
        }
        return itemView;
    }

    private void refreshItems() {
        for (int i = 0; i < items.size(); i++) {
            // Children are shifted by the leading padding rows: with offset 1, item 0 is child 1.
            TextView itemView = (TextView) container.getChildAt(i + offset);
            // The selected row is dark and all others light.
            itemView.setTextColor(i == selectedIndex ? Color.parseColor("#333333") : Color.parseColor("#BBBBBB"));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: offset 1 and itemHeight 120 give 360 px; EXACTLY ignores whatever height the
        // parent offered.
        int height = itemHeight * (offset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (scrollPending) {
            // Cleared before scrolling so later layouts do not undo the user's scroll position.
            scrollPending = false;
            scrollTo(0, selectedIndex * itemHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // Any action other than DOWN or MOVE, such as UP or CANCEL, ends the touch and schedules a
        // snap.
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        if (!touching) {
            postSnap();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (!touching) {
            // A fling keeps moving; the snap runs once it has been still for SNAP_DELAY.
            postSnap();
        }
    }

    private void postSnap() {
        // Removing first leaves at most one pending snap and restarts the delay on every scroll
        // step.
        removeCallbacks(snapRunnable);
        postDelayed(snapRunnable, SNAP_DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending snap so it does not run after the view has left the window.
        removeCallbacks(snapRunnable);
        super.onDetachedFromWindow();
    }
}
