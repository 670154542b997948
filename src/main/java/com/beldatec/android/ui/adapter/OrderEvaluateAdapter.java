/*
 * Feeds a ListView with plain text rows: updateEvaluations fills or extends the in-memory list and
 * notifies the view, and getView binds one string per row into the item_order_evaluate layout.
 * Rows are recycled through a view holder stored as the row's tag, so findViewById runs once per
 * inflated row.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatec.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of evaluation texts.
 */
public class OrderEvaluateAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Row strings in display order; created empty in the constructor and never replaced, so
     * getCount is 0 before the first update.
     */
    private List<String> evaluations;

    public OrderEvaluateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        evaluations = new ArrayList<>();
    }

    /**
     * isClear true replaces the rows; false appends newEvaluations after them.
     */
    public void updateEvaluations(boolean isClear, List<String> newEvaluations) {
        // Clearing, then addAll, then a single notifyDataSetChanged makes the list redraw once
        // with the final rows rather than flashing empty.
        if (isClear) {
            evaluations.clear();
        }
        evaluations.addAll(newEvaluations);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return evaluations.size();
    }

    @Override
    public Object getItem(int position) {
        return evaluations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever rows are replaced or prepended.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EvaluateViewHolder holder;
        // A null convertView means there is no row to recycle: inflate one and cache its TextView
        // in a holder tag; otherwise the tag set here earlier is reused.
        if (convertView == null) {
            holder = new EvaluateViewHolder();
            convertView = inflater.inflate(R.layout.item_order_evaluate, null);
            holder.textView = (TextView) convertView.findViewById(R.id.item_order_evaluate_tv);
            convertView.setTag(holder);
        } else {
            holder = (EvaluateViewHolder) convertView.getTag();
        }
        holder.textView.setText(evaluations.get(position));
        return convertView;
    }

    class EvaluateViewHolder {
        TextView textView;
    }
}
