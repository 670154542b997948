/*
 * Lists Message records in item_sys_msg rows, filling each row's title and content text and
 * tagging the row view with its Message under tag_second. updateMessages appends new messages or
 * replaces the list, then refreshes.
 */
package com.beldatec.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.Message;

import java.util.ArrayList;
import java.util.List;

public class SysMessageAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;

    private List<Message> messages;

    public SysMessageAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        messages = new ArrayList<>();

    }

    /**
     * isClear true replaces the list, false appends; newMessages must not be null, since addAll
     * throws on it.
     */
    public void updateMessages(boolean isClear, List<Message> newMessages) {
        if (isClear) {
            messages.clear();
        }

        messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SysMessageViewHolder holder;
        View view;
        // A new row looks up its three text views once and keeps them in a holder under tag_first.
        if (convertView == null) {
            holder = new SysMessageViewHolder();
            view = inflater.inflate(R.layout.item_sys_msg, null);

            holder.dateView = (TextView) view.findViewById(R.id.dateTv);
            holder.titleView = (TextView) view.findViewById(R.id.titleTv);
            holder.describeView = (TextView) view.findViewById(R.id.describeTv);

            view.setTag(R.id.tag_first, holder);

        } else {
            view = convertView;
            holder = (SysMessageViewHolder) view.getTag(R.id.tag_first);
        }

        // tag_second is rewritten on every bind, so even a recycled row carries the message it
        // currently shows.
        view.setTag(R.id.tag_second, messages.get(position));

        holder.describeView.setText(messages.get(position).content);
        holder.titleView.setText(messages.get(position).title);

        return view;
    }


    class SysMessageViewHolder {

        TextView dateView;
        TextView titleView;
        TextView describeView;

    }
}
