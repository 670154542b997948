/*
 * Shows free-task drafts and routes each row's actions. The left text opens SendFreeActivity for
 * that draft's id and finishes the host. The right text asks for confirmation and, when online,
 * posts a DeleteFreeDraftEvent. updateDrafts fills the list, and removeDraft is the only way a
 * single row leaves it apart from a refresh. The list is owned by the adapter and indexed by
 * position in getView and in the click listeners created there.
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
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * List of free-task drafts. Each row offers an edit action (left) and a delete action (right).
 */
public class FreeDraftAdapter extends BaseAdapter {

	/**
	 * An Activity rather than a plain Context, because the edit action both starts another
	 * activity and finishes this one.
	 */
	private Activity activity;
	private List<DraftInfo> drafts;

	public FreeDraftAdapter(Activity activity) {
		this.activity = activity;
		drafts = new ArrayList<>();
	}

	/**
	 * When isRefresh is true the current rows are replaced. Otherwise moreDrafts is appended after
	 * them. moreDrafts must be non-null because addAll is called on it.
	 */
	public void updateDrafts(boolean isRefresh, List<DraftInfo> moreDrafts) {
		if (isRefresh) {
			drafts.clear();
		}
		drafts.addAll(moreDrafts);
		// Triggers a rebind of the visible rows against the updated list.
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first draft whose id matches. TextUtils.equals treats two nulls as equal.
	 * With no match the list is unchanged, but the view is still notified.
	 */
	public void removeDraft(String freeId) {
		for (int i = 0; i < drafts.size(); i++) {
			if (TextUtils.equals(drafts.get(i).id, freeId)) {
				// The break ends the index loop right after the removal, so later elements that
				// shift down are never examined.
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
		DraftViewHolder holder = null;
		if (convertView == null) {
			holder = new DraftViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_free_draft_lv, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
			holder.createTimeView = (TextView) convertView.findViewById(R.id.createTmTv);
			holder.describeView = (TextView) convertView.findViewById(R.id.describeTv);
			holder.leftView = (TextView) convertView.findViewById(R.id.leftTv);
			holder.rightView = (TextView) convertView.findViewById(R.id.rightTv);

			convertView.setTag(holder);
		} else {
			holder = (DraftViewHolder) convertView.getTag();
		}
		// New listeners are created on every bind and capture this call's position, so a recycled
		// view acts on the draft it now shows.
		holder.leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent sendFreeIntent = new Intent();
				// The editor receives the draft id under the "freeId" key.
				sendFreeIntent.putExtra("freeId", drafts.get(position).id);
				// The component is built from this app's package name and the editor's class name,
				// so the intent targets it explicitly.
				sendFreeIntent.setClassName(activity.getPackageName(), SendFreeActivity.class.getName());
				activity.startActivity(sendFreeIntent);
				// The host activity is closed after the editor starts, so leaving the editor
				// does not return to this list.
				activity.finish();
			}
		});
		holder.rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmDelete(drafts.get(position).id);
			}
		});

		holder.nameView.setText(drafts.get(position).name);
		// Shows only the text before the first space, e.g. "a b" shows "a". With no space the
		// whole string shows. createTm must be non-null here.
		holder.createTimeView.setText(drafts.get(position).createTm.split(" ")[0]);
		holder.describeView.setText(drafts.get(position).descrption);
		return convertView;
	}

	class DraftViewHolder {
		TextView nameView;
		TextView createTimeView;
		TextView describeView;
		TextView leftView;
		TextView rightView;
	}

	private void confirmDelete(final String freeId) {
		// The left button confirms the delete and the right button cancels it.
		new ConfirmDialog(activity, "确定删除？", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
			@Override
			public void onLeftClick() {
				// This only posts the delete request. The row stays visible until removeDraft is
				// called with the same id.
				if (NetworkUtils.isNetworkAvailable(activity)) {
					DraftEvent.DeleteFreeDraftEvent deleteDraftEvent = new DraftEvent.DeleteFreeDraftEvent();
					// The token is read from AppHelper when the delete is confirmed, not when the
					// row is bound.
					deleteDraftEvent.token = AppHelper.getToken(activity);
					deleteDraftEvent.freeId = freeId;
					EventBus.getDefault().post(deleteDraftEvent);
				} else {
					CommonUtils.showToast(activity, "网络连接失败");
				}
			}

			@Override
			public void onRightClick() {
				// cancel
			}
		}).show();
	}
}
