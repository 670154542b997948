/*
 * Backs a list of FreeInfo entries, binding each to a row whose follow icon, follow count and
 * apply button follow the entry's isCare, isApply and state fields. updateFrees fills the list,
 * and updateFreeStates, updateCareState and markApplied edit entries in place; each ends in
 * notifyDataSetChanged so the rows rebind. Row taps do one of three things: post a FreeFollowEvent
 * on the default EventBus, start a share that reports its outcome by toast, or open
 * FreeApplyActivity for a result. The host activity must be a FreeListActivity, because the follow
 * tap casts to it.
 */
package com.beldatec.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FreeFollowEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.activity.FreeApplyActivity;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import rx.Observable;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeListAdapter2 extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater;
	private List<FreeInfo> frees;
	private Map<Integer, Integer> idMap;
	private Map<Integer, Integer> indexMap;

	public FreeListAdapter2(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		frees = new ArrayList<>();
		idMap = new HashMap<>();
		indexMap = new HashMap<>();
	}

	/**
	 * Appends a page of entries, clearing first when isRefresh is true: with 10 shown and 5
	 * incoming, a refresh leaves 5 and a plain load leaves 15. moreFrees must not be null, since
	 * addAll iterates it.
	 */
	public void updateFrees(boolean isRefresh, List<FreeInfo> moreFrees) {
		if (isRefresh) {
			frees.clear();
		}
		frees.addAll(moreFrees);
		notifyDataSetChanged();
	}

	/**
	 * Applies the given follow and apply states to every entry whose id equals freeId; a null or
	 * empty state leaves that field alone. observeOn hands each match to the main looper, so the
	 * edits land after this method returns. If no entry matches, nothing changes and no refresh is
	 * made.
	 */
	public void updateFreeStates(final String careState, final String applyState, final String freeId) {
		Observable.from(frees).filter(new rx.functions.Func1<FreeInfo, Boolean>() {
			@Override
			public Boolean call(FreeInfo free) {
				return TextUtils.equals(free.id, freeId);
			}
		}).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
			@Override
			public void call(Object o) {
				applyStates((FreeInfo) o);
			}

			// A count moves only when the state really changes, so repeating a state does nothing.
			// For example, isCare "0" with aCount "5" and careState "1" gives isCare "1" and
			// aCount "6"; any value other than "1" counts as leaving and takes one off. Counts are
			// decimal strings and must parse as integers.
			public void applyStates(FreeInfo free) {
				if (!TextUtils.isEmpty(careState)) {
					if (!TextUtils.equals(careState, free.isCare)) {
						free.isCare = careState;
						if (TextUtils.equals(free.isCare, "1")) {
							free.aCount = "" + (Integer.parseInt(free.aCount) + 1);
						} else {
							free.aCount = "" + (Integer.parseInt(free.aCount) - 1);
						}
					}
				}

				if (!TextUtils.isEmpty(applyState)) {
					if (!TextUtils.equals(applyState, free.isApply)) {
						free.isApply = applyState;
						if (TextUtils.equals(free.isApply, "1")) {
							free.applyCount = "" + (Integer.parseInt(free.applyCount) + 1);
						} else {
							free.applyCount = "" + (Integer.parseInt(free.applyCount) - 1);
						}
					}
				}

				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sets the follow state on the first entry with a matching id and moves its count: "0" takes
	 * one off and any other value adds one. The current state is not compared, so two calls with
	 * "1" add two. The list refreshes even when nothing matched.
	 */
	public void updateCareState(String id, String state) {
		for (int i = 0; i < frees.size(); i++) {
			if (TextUtils.equals(frees.get(i).id, id)) {
				frees.get(i).isCare = state;
				if (TextUtils.equals(state, "0")) {
					frees.get(i).aCount = "" + (Integer.parseInt(frees.get(i).aCount) - 1);
				} else {
					frees.get(i).aCount = "" + (Integer.parseInt(frees.get(i).aCount) + 1);
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Marks every entry with a matching id as applied. The list is rebuilt from the same objects
	 * in the same order and copied back, so no position shifts.
	 */
	public void markApplied(String freeId) {
		List<FreeInfo> updatedFrees = new ArrayList<>();
		for (FreeInfo free : frees) {
			if (TextUtils.equals(free.id, freeId)) {
				free.isApply = "1";
				updatedFrees.add(free);
			} else {
				updatedFrees.add(free);
			}
		}
		frees.clear();
		frees.addAll(updatedFrees);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return frees.size();
	}

	@Override
	public Object getItem(int position) {
		return frees.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are recycled through a holder kept under tag_first. The bound FreeInfo goes under
	 * tag_second on every call, so code that holds only the row view can still read its entry.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FreeViewHolder holder = null;
		if (null == convertView) {
			holder = new FreeViewHolder();

			convertView = inflater.inflate(R.layout.item_lv_free_list, null);
			holder.headView = (CircleImageView) convertView.findViewById(R.id.headIv);
			holder.taskNameView = (TextView) convertView.findViewById(R.id.taskNameTv);
			holder.workSiteView = (TextView) convertView.findViewById(R.id.workSiteTv);
			holder.createDateView = (TextView) convertView.findViewById(R.id.createDateTv);
			holder.levelView = (ImageView) convertView.findViewById(R.id.levelIv);
			holder.durationView = (TextView) convertView.findViewById(R.id.durationTv);
			holder.priceView = (TextView) convertView.findViewById(R.id.priceTv);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.descrptionTv);
			holder.followNumLayout = (LinearLayout) convertView.findViewById(R.id.followNumLlyt);
			holder.followStateView = (ImageView) convertView.findViewById(R.id.followStateIv);
			holder.followNumView = (TextView) convertView.findViewById(R.id.followNumTv);
			holder.shareView = (TextView) convertView.findViewById(R.id.shareTv);
			holder.applyView = (TextView) convertView.findViewById(R.id.applyTv);

			convertView.setTag(R.id.tag_first, holder);
		} else {
			holder = (FreeViewHolder) convertView.getTag(R.id.tag_first);
		}

		convertView.setTag(R.id.tag_second, frees.get(position));

		com.bumptech.glide.Glide.with(activity).load(frees.get(position).userPhoto).error(R.mipmap.default_head).into(holder.headView);
		holder.taskNameView.setText(frees.get(position).name);
		holder.workSiteView.setText(frees.get(position).workSite);
		// Only the text before the first space of createTm is shown; an empty createTm leaves the
		// view as is.
		if (!TextUtils.isEmpty(frees.get(position).createTm)) {
			holder.createDateView.setText(frees.get(position).createTm.split(" ")[0]);
		}
		if (!TextUtils.isEmpty(frees.get(position).level)) {
			// Grade "0" shows icon_grade_3, "1" shows icon_grade_2 and "2" shows icon_grade_1; any
			// other value sets no image.
			if (TextUtils.equals(frees.get(position).level, "0")) {
				holder.levelView.setImageResource(R.mipmap.icon_grade_3);
			} else if (TextUtils.equals(frees.get(position).level, "1")) {
				holder.levelView.setImageResource(R.mipmap.icon_grade_2);
			} else if (TextUtils.equals(frees.get(position).level, "2")) {
				holder.levelView.setImageResource(R.mipmap.icon_grade_1);
			}
		}
		if (!TextUtils.isEmpty(frees.get(position).showDate)) {
			holder.durationView.setText(frees.get(position).showDate);
		}
		if (!TextUtils.isEmpty(frees.get(position).amt)) {
			// amt is divided by 100 for display, so "1250" shows as 12.5 followed by the currency
			// sign.
			holder.priceView.setText(Float.parseFloat(frees.get(position).amt) / 100 + "元");
		}
		holder.descriptionView.setText(frees.get(position).descrption);
		if (frees.get(position).isCare.equals("1")) {
			holder.followStateView.setImageResource(R.mipmap.icon_follow);
		} else {
			holder.followStateView.setImageResource(R.mipmap.icon_cancel_follow);
		}
		holder.followNumView.setText(frees.get(position).aCount);
		// An applied entry always shows the applied label on the pressed background. Otherwise
		// state "1" shows the open apply button, and states "2" to "7" each get their own label on
		// the pressed background.
		if (TextUtils.equals(frees.get(position).isApply, "1")) {
			holder.applyView.setText("已申请");
			holder.applyView.setBackgroundResource(R.drawable.bg_lv_apply_press);
		} else if (TextUtils.equals(frees.get(position).state, "1")) {
			holder.applyView.setText("立即申请");
			holder.applyView.setBackgroundResource(R.drawable.bg_lv_apply);
		} else {
			holder.applyView.setBackgroundResource(R.drawable.bg_lv_apply_press);
			if (TextUtils.equals(frees.get(position).state, "2")) {
				holder.applyView.setText("进行中");
			} else if (TextUtils.equals(frees.get(position).state, "3")) {
				holder.applyView.setText("待审核");
			} else if (TextUtils.equals(frees.get(position).state, "4")) {
				holder.applyView.setText("待评价");
			} else if (TextUtils.equals(frees.get(position).state, "5")) {
				holder.applyView.setText("已完成");
			} else if (TextUtils.equals(frees.get(position).state, "6")) {
				holder.applyView.setText("已过期");
			} else if (TextUtils.equals(frees.get(position).state, "7")) {
				holder.applyView.setText("已终止");
			}
		}
		// Listeners are set again on each bind so they capture this call's position. They read
		// frees at tap time, so in-place edits made since the bind are seen.
		holder.followNumLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickFollow(frees.get(position));
			}
		});
		holder.shareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shareFree(frees.get(position));
			}
		});
		holder.applyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only an open entry (state 1) that is not yet applied starts the form, so taps on
				// the other labels do nothing. The extras carry the id, name, description and amt
				// divided by 100, and the result comes back to the host under request code 1000.
				if (Integer.parseInt(frees.get(position).state) == 1 && !TextUtils.equals(frees.get(position).isApply, "1")) {
					Intent applyIntent = new Intent();
					applyIntent.putExtra("freeId", frees.get(position).id);
					applyIntent.putExtra("name", frees.get(position).name);
					applyIntent.putExtra("describe", frees.get(position).descrption);
					applyIntent.putExtra("amt", String.valueOf(Float.parseFloat(frees.get(position).amt) / 100));
					applyIntent.setClassName(activity.getPackageName(), FreeApplyActivity.class.getName());
					activity.startActivityForResult(applyIntent, 1000);
				}
			}
		});
		return convertView;
	}

	class FreeViewHolder {
		CircleImageView headView;
		TextView taskNameView;
		TextView workSiteView;
		TextView createDateView;
		ImageView levelView;
		TextView durationView;
		TextView priceView;
		TextView descriptionView;
		LinearLayout followNumLayout;
		ImageView followStateView;
		TextView followNumView;
		TextView shareView;
		TextView applyView;
	}

	/**
	 * Asks for the opposite follow state: isCare "0" requests "1", and any other value requests
	 * "0". This method only shows the host's loading view and posts the event, and it changes no
	 * local state. With no network, it shows a toast and nothing else.
	 */
	private void clickFollow(FreeInfo free) {
		if (NetworkUtils.isNetworkAvailable(activity)) {
			((FreeListActivity) activity).showLoading();
			FreeFollowEvent freeFollowEvent = new FreeFollowEvent();
			freeFollowEvent.token = AppHelper.getToken(activity);
			freeFollowEvent.frId = free.id;
			if (TextUtils.equals(free.isCare, "0")) {
				freeFollowEvent.state = "1";
			} else {
				freeFollowEvent.state = "0";
			}
			freeFollowEvent.freeType = "0";
			EventBus.getDefault().post(freeFollowEvent);
		} else {
			CommonUtils.showToast(activity, "网络连接失败");
		}
	}

	/**
	 * Success and error each show a toast; cancel and start are ignored.
	 */
	private void shareFree(FreeInfo free) {
		ShareUtils.shareInfo(activity, free, new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				CommonUtils.showToast(activity, "分享成功");
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				CommonUtils.showToast(activity, "分享失败");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}

			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
		});
	}
}
