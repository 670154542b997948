/*
 * Shows a two-level industry list in which children.get(i) holds the entries under groups.get(i).
 * At most one child is selected, named by a group and child index pair; that child is drawn in the
 * highlight color with its state icon shown, and getSelectedChild returns it. setData and
 * setSelectedPosition both trigger a rebind, and group rows flip their arrow icon as they expand
 * or collapse.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.model.Industry;
import com.beldatec.android.model.IndustryChild;

import java.util.ArrayList;
import java.util.List;

public class IndustryAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Industry> groups;
	private List<List<IndustryChild>> children;
	/**
	 * A value of -1 in both fields means nothing is selected, and getSelectedChild then returns
	 * null.
	 */
	private int selectedGroup = -1;
	private int selectedChild = -1;
	private LayoutInflater inflater = null;

	public IndustryAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		groups = new ArrayList<>();
		children = new ArrayList<>();
	}

	/**
	 * Keeps the given lists themselves rather than copies. children needs one entry for every
	 * group, because getChildrenCount and getChildView index it by group position.
	 */
	public void setData(List<Industry> groups, List<List<IndustryChild>> children) {
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}

	/**
	 * Pass -1 for both indices to clear the selection; the new highlight shows after the rebind
	 * this call triggers.
	 */
	public void setSelectedPosition(int group, int child) {
		selectedGroup = group;
		selectedChild = child;
		notifyDataSetChanged();
	}

	/**
	 * Only selectedGroup is checked, so selectedChild must be a valid index whenever a group is
	 * set. For example, after setSelectedPosition(2, 4) this returns children.get(2).get(4).
	 */
	public IndustryChild getSelectedChild() {
		if (selectedGroup != -1) {
			return children.get(selectedGroup).get(selectedChild);
		} else {
			return null;
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.item_industry_group, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupIndustryTv);
			holder.indicatorView = (ImageView) convertView.findViewById(R.id.industryGroupIndicatorIv);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.nameView.setText(groups.get(groupPosition).dictName);
		// The arrow is set as the view background, up when the group is expanded and down when it
		// is collapsed.
		if (isExpanded) {
			holder.indicatorView.setBackgroundResource(R.mipmap.icon_up);
		} else {
			holder.indicatorView.setBackgroundResource(R.mipmap.icon_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.item_industry_child, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.childIndustryTv);
			holder.stateView = (ImageView) convertView.findViewById(R.id.stateIv);
			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag(R.id.tag_first);
		}
		// The child entry sits under tag_second so a click handler holding only the row view can
		// read it; the holder sits under tag_first.
		convertView.setTag(R.id.tag_second, children.get(groupPosition).get(childPosition));
		holder.nameView.setText(children.get(groupPosition).get(childPosition).dictName);
		// Both indices must match, so the same child index in another group stays in plain black
		// with its icon hidden.
		if (groupPosition == selectedGroup && childPosition == selectedChild) {
			holder.nameView.setTextColor(Color.parseColor("#70CECE"));
			holder.stateView.setVisibility(View.VISIBLE);
		} else {
			holder.nameView.setTextColor(Color.parseColor("#000000"));
			holder.stateView.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupViewHolder {
		TextView nameView;
		ImageView indicatorView;
	}

	class ChildViewHolder {
		TextView nameView;
		ImageView stateView;
	}
}
