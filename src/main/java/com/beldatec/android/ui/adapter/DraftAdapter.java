/*
 * Lists task drafts with their name, the date part of their creation time and their description,
 * plus two actions per row. The left action opens SendTaskActivity with the draft's id as the
 * "taskId" extra and finishes the hosting activity. The right one opens a ConfirmDialog whose
 * onLeftClick posts a DraftEvent.DeleteTaskDraftEvent with the stored token and the draft id on
 * the default EventBus, or shows a toast when offline. removeDraft drops a draft by id from the
 * list, and updateDrafts appends or replaces entries.
 */
package com.beldatec.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.DraftEvent;
import com.beldatec.android.model.DraftInfo;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class DraftAdapter extends BaseAdapter {

    private Activity activity;
    private List<DraftInfo> drafts;


    public DraftAdapter(Activity activity) {
        this.activity = activity;
        drafts = new ArrayList<>();
    }

    /**
     * isClear true replaces the list, false appends; newDrafts must not be null.
     */
    public void updateDrafts(boolean isClear, List<DraftInfo> newDrafts) {
        if (isClear) {
            drafts.clear();
        }

        drafts.addAll(newDrafts);

        notifyDataSetChanged();
    }

    /**
     * Removes only the first draft whose id matches, and the loop stops right after so shifted
     * indices are not walked; with no match the list stays as is but is still refreshed.
     */
    public void removeDraft(String id) {
        for (int i = 0; i < drafts.size(); i++) {
            if (TextUtils.equals(drafts.get(i).id, id)) {
                drafts.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Object getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DraftViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new DraftViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.item_task_draft_lv, null);

            holder.nameView = (TextView) view.findViewById(R.id.nameTv);
            holder.timeView = (TextView) view.findViewById(R.id.createTmTv);
            holder.describeView = (TextView) view.findViewById(R.id.describeTv);
            holder.leftView = (TextView) view.findViewById(R.id.leftTv);
            holder.rightView = (TextView) view.findViewById(R.id.rightTv);

            // The holder sits in the view's plain tag, which later getView calls read back.
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (DraftViewHolder) view.getTag();
        }

        // Both listeners are set on every bind so their captured position matches the draft this
        // recycled view now shows.
        holder.leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("taskId", drafts.get(position).id);
                intent.setClassName(activity.getPackageName(), SendTaskActivity.class.getName());
                activity.startActivity(intent);
                // finish removes the hosting activity from the back stack once SendTaskActivity is
                // started.
                activity.finish();
            }
        });

        holder.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(drafts.get(position).id);
            }
        });

        holder.nameView.setText(drafts.get(position).name);
        // Only the text before the first space is kept, so a value of the form "<date> <time>"
        // shows the date alone and a value with no space shows whole; a null createTm throws.
        holder.timeView.setText(drafts.get(position).createTm.split(" ")[0]);
        holder.describeView.setText(drafts.get(position).descrption);

        return view;
    }

    /**
     * A new ConfirmDialog is built for each request, and the draft id is passed on as the event's
     * taId.
     */
    private void showDeleteDialog(final String id) {
        ConfirmDialog dialog = new ConfirmDialog(activity, "确定删除？", "确定", "取消",
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onLeftClick() {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            DraftEvent.DeleteTaskDraftEvent event = new DraftEvent.DeleteTaskDraftEvent();
                            event.token = AppHelper.getToken(activity);
                            event.taId = id;
                            EventBus.getDefault().post(event);

                        } else {
                            CommonUtils.showToast(activity, "网络连接失败");
                        }
                    }

                    @Override
                    public void onRightClick() {

                    }
                });

        dialog.show();
    }


    class DraftViewHolder {
        TextView nameView;
        TextView timeView;
        TextView describeView;
        TextView leftView;
        TextView rightView;

    }
}
