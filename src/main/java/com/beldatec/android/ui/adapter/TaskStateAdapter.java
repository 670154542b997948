/*
 * Backs a selector of four fixed task-state labels and highlights one of them by index. The host
 * reads and sets the chosen index, and setSelectedIndex redraws so that getView repaints every
 * row's background from the new index.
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

public class TaskStateAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> states;
    /**
     * Starts at 0, so the first label is highlighted before any selection. No range check is made,
     * so an index outside 0 to 3 highlights no row.
     */
    private int selectedIndex = 0;

    public TaskStateAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        states = new ArrayList<>();

        // Insertion order fixes the indexes, from 0 for the first label to 3 for the last.
        states.add("全部");
        states.add("待接单");
        states.add("进行中");
        states.add("已完成");
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return states.size();
    }

    @Override
    public Object getItem(int position) {
        return states.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskStateViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new TaskStateViewHolder();
            convertView = inflater.inflate(R.layout.item_gv_task_state, null);
            viewHolder.stateTv = (TextView) convertView.findViewById(R.id.taskStateTv);
            convertView.setTag(R.id.tag_first, viewHolder);
            convertView.setTag(R.id.tag_second, states.get(position));
        } else {
            viewHolder = (TaskStateViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Both branches set a background because a recycled row may still carry the other one.
        if(selectedIndex == position) {
            convertView.setBackgroundResource(R.drawable.bg_task_state_press);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_task_state_normal);
        }
        viewHolder.stateTv.setText(states.get(position));
        return convertView;
    }

    class TaskStateViewHolder {
        TextView stateTv;
    }
}
