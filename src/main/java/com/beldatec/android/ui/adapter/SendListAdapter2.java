/*
 * Serves a fixed list of seven identical strings, added in the constructor, to a BaseAdapter that
 * inflates item_send_list_lv for each row. getView binds nothing into the row, so every row shows
 * the layout as inflated and the list content only sets the row count.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beldatec.R;

import java.util.ArrayList;
import java.util.List;

public class SendListAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> items;

    /**
     * No method changes the list after construction, so getCount always returns 7.
     */
    public SendListAdapter2(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<>();
        items.add("666666666666666666666666666666666");
        items.add("666666666666666666666666666666666");
        items.add("666666666666666666666666666666666");
        items.add("666666666666666666666666666666666");
        items.add("666666666666666666666666666666666");
        items.add("666666666666666666666666666666666");
        items.add("666666666666666666666666666666666");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SendListViewHolder holder;
        View view;
        // The holder has no fields and only marks a view as already inflated, so recycled views
        // are returned unchanged.
        if (convertView == null) {
            holder = new SendListViewHolder();
            view = inflater.inflate(R.layout.item_send_list_lv, null);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (SendListViewHolder) view.getTag();
        }

        return view;
    }

    class SendListViewHolder {

    }

}
