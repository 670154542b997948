/*
 * Supplies four fixed filter labels and draws the one at selectedIndex with the pressed
 * background. setSelectedIndex moves the highlight and rebinds the rows.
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

public class FreeStateAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<String> states;
	/**
	 * Starts at 0, so the first label is highlighted before any choice is made; the value is not
	 * range checked.
	 */
	private int selectedIndex = 0;

	public FreeStateAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		states = new ArrayList<>();
		states.add("全部");
		states.add("待接单");
		states.add("进行中");
		states.add("已完成");
	}

	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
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

	/**
	 * The holder goes under the plain tag and the label under tag_second, so neither key
	 * overwrites the other. The background is set on every bind because recycled rows keep their
	 * old one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StateViewHolder holder = null;
		if (convertView == null) {
			holder = new StateViewHolder();
			convertView = inflater.inflate(R.layout.item_gv_free_state, null);
			holder.stateView = (TextView) convertView.findViewById(R.id.freeStateTv);
			convertView.setTag(holder);
		} else {
			holder = (StateViewHolder) convertView.getTag();
		}
		convertView.setTag(R.id.tag_second, states.get(position));
		if (selectedIndex == position) {
			convertView.setBackgroundResource(R.drawable.bg_task_state_press);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_task_state_normal);
		}
		holder.stateView.setText(states.get(position));
		return convertView;
	}

	class StateViewHolder {
		TextView stateView;
	}
}
