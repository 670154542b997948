/*
 * Flattens a two-level tree of jobs into expandable-list data. Each Job becomes a group, and the
 * Dictionaries under all its JobChild nodes form that group's children. setJobs rebuilds the
 * groups and children lists in step, so index i in one always matches index i in the other.
 * getChildView highlights the child that is the same object as selectedJob. A child tap stores
 * that child, redraws the list and passes the child to the listener.
 */
package com.beldatec.android.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.Job;
import com.beldatec.android.bean.JobChild;
import com.beldatec.android.model.Dictionaries;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs by category: each Job is a group, and its children are the job entries (Dictionaries) of
 * all its JobChild nodes. Tapping a child selects it and reports it to the OnJobSelectListener.
 */
public class JobExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced as a whole by setJobs, never changed in place.
     */
    private List<Job> groups;
    /**
     * children.get(i) holds the entries under groups.get(i).
     */
    private List<List<Dictionaries>> children;
    /**
     * Compared by reference, so an equal but different instance from a later setJobs is not
     * highlighted.
     */
    private Dictionaries selectedJob;
    private OnJobSelectListener onJobSelectListener;

    public JobExpandableAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        groups = new ArrayList<>();
        children = new ArrayList<>();
    }

    /**
     * Builds new lists instead of clearing the old ones. A null jobs gives zero groups, and a null
     * childrens at either level adds nothing. For example, a Job whose two JobChild nodes hold 2
     * and 3 entries becomes one group with 5 children, in that order. selectedJob is left as it
     * was.
     */
    public void setJobs(List<Job> jobs) {
        groups = new ArrayList<>();
        children = new ArrayList<>();
        if (jobs != null) {
            for (Job job : jobs) {
                List<Dictionaries> entries = new ArrayList<>();
                if (job.childrens != null) {
                    for (JobChild child : job.childrens) {
                        if (child.childrens != null) {
                            entries.addAll(child.childrens);
                        }
                    }
                }
                groups.add(job);
                children.add(entries);
            }
        }
        notifyDataSetChanged();
    }

    public void setOnJobSelectListener(OnJobSelectListener onJobSelectListener) {
        this.onJobSelectListener = onJobSelectListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group index must be below getGroupCount, or the get call throws.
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
        // Child ids are positions within their group, so the same id appears in different groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_job_group, null);
            nameView = (TextView) convertView.findViewById(R.id.item_job_group_tv);
            // The TextView itself is the tag, with no separate holder class.
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        nameView.setText(groups.get(groupPosition).dictName);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView nameView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_job_child, null);
            nameView = (TextView) convertView.findViewById(R.id.item_job_child_tv);
            convertView.setTag(nameView);
        } else {
            nameView = (TextView) convertView.getTag();
        }
        final Dictionaries job = children.get(groupPosition).get(childPosition);
        nameView.setText(job.dictName);
        // Set on every bind, because recycled child views keep the last colour.
        nameView.setTextColor(job == selectedJob ? Color.parseColor("#70CECE") : Color.parseColor("#000000"));
        // Replaced on every bind so the listener captures the entry this view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedJob = job;
                // Redraws all visible children, so the previous selection goes back to black and
                // the new one takes the highlight.
                notifyDataSetChanged();
                if (onJobSelectListener != null) {
                    // The listener is optional, and without one a tap only changes the highlight.
                    onJobSelectListener.onSelected(job);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnJobSelectListener {
        void onSelected(Dictionaries job);
    }
}
