/*
 * Shows the followed tasks in a list: the owner fills it through refreshItems and removeById, and
 * getView binds each TaskInfo to a recycled row. Each row's follow, share and apply controls act
 * on the item at the row's current position, read from the holder at tap time. Follow posts a
 * TaskFollowEvent, share goes through ShareUtils with toasts, and apply opens TaskApplyActivity
 * and closes the host activity. Labels, icons and backgrounds are picked from the item's string
 * codes.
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
import com.beldatec.android.event.TaskFollowEvent;
import com.beldatec.android.event.TaskListEvent;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.activity.TaskApplyActivity;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 我关注的任务列表的适配器
 */
public class ConcernTaskListAdapter extends BaseAdapter {
    /**
     * Backs the list of followed tasks; each row view is inflated and wired with its click
     * listeners once, and later binds only refresh the data.
     */
    public Activity activity;
    /**
     * Owned by the adapter and never replaced. refreshItems copies the caller's elements into it,
     * so later changes to the caller's list do not reach the rows.
     */
    private List<TaskInfo> items;

    /**
     * Starts empty, so no rows show until refreshItems is called.
     */
    public ConcernTaskListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * When refresh is true the list is replaced, otherwise the new items are appended; a null list
     * makes addAll throw.
     */
    public void refreshItems(boolean refresh, List<TaskInfo> items) {
        // Example: with 10 rows, refreshItems(false, a page of 10) gives 20 rows, while
        // refreshItems(true, the same page) gives 10.
        if (refresh) {
            this.items.clear();
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose id matches, and TextUtils.equals treats two nulls as
     * equal. The list is redrawn even when nothing matched.
     */
    public void removeById(String id) {
        // Scans from the first row; with duplicate ids only the earliest is dropped and the rest
        // stay.
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).id, id)) {
                items.remove(i);
                break;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count follows items directly, so every change to items must be followed by
        // notifyDataSetChanged, as refreshItems and removeById both do.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the TaskInfo itself, typed as Object; getView reads items directly rather than
        // through this method.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts for later rows when removeById drops an
        // earlier one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Either a new holder or the one stored under tag_first of the reused view.
        TaskViewHolder viewHolder;
        // A null convertView means a new row view: the holder and its three listeners are created
        // only here, once per row view.
        if (convertView == null) {
            viewHolder = new TaskViewHolder();
            // Final alias so the listeners below can read the holder; they look the item up
            // through holder.position at click time, because this view is reused for other rows.
            final TaskViewHolder holder = viewHolder;
            // Inflated with a null parent, so the size parameters on the layout's root are not
            // applied.
            convertView =
                    LayoutInflater.from(activity).inflate(R.layout.item_concern_task_list, null);
            viewHolder.headImage =
                    (CircleImageView) convertView.findViewById(R.id.headIv);
            viewHolder.nameText =
                    (TextView) convertView.findViewById(R.id.taskNameTv);
            viewHolder.worksiteText =
                    (TextView) convertView.findViewById(R.id.concernTaskWorksiteTv);
            viewHolder.dateText =
                    (TextView) convertView.findViewById(R.id.createDateTv);
            viewHolder.gradeImage =
                    (ImageView) convertView.findViewById(R.id.gradeIv);
            viewHolder.stateText =
                    (TextView) convertView.findViewById(R.id.dateStateTv);
            viewHolder.moneyText =
                    (TextView) convertView.findViewById(R.id.moneyTv);
            viewHolder.describeText =
                    (TextView) convertView.findViewById(R.id.describeTv);
            viewHolder.followLayout =
                    (LinearLayout) convertView.findViewById(R.id.followLlyt);
            viewHolder.followIcon =
                    (ImageView) convertView.findViewById(R.id.followIv);
            viewHolder.followCountText =
                    (TextView) convertView.findViewById(R.id.followNumTv);
            viewHolder.shareText =
                    (TextView) convertView.findViewById(R.id.shareTv);
            viewHolder.applyText =
                    (TextView) convertView.findViewById(R.id.applyTv);

            //关注
            viewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, only a toast is shown and no TaskFollowEvent is posted.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        TaskFollowEvent event = new TaskFollowEvent();
                        // The token is read at tap time, not when the row was bound.
                        event.token = AppHelper.getToken(activity);
                        event.taId = items.get(holder.position).id;
                        // The event carries the row's task id, with state and taskType both "0".
                        event.state = "0";
                        event.taskType = "0";
                        EventBus.getDefault().post(event);
                    } else {
                        CommonUtils.showToast(activity, "网络连接失败");
                    }
                }
            });
            //分享
            viewHolder.shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the item at the row's current position, so a recycled row shares what
                    // it now shows.
                    share(items.get(holder.position));
                }
            });
            //申请
            viewHolder.applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: state "1" with isApply null opens the apply screen. With isApply
                    // "1", or with state "3", the tap does nothing and shows no toast.
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Applying proceeds only for state 1 with no earlier application, the same
                        // case getView draws as the active button. parseInt throws when state is
                        // not an integer string.
                        if (Integer.parseInt(items.get(holder.position).state) == 1
                                && !TextUtils.equals(items.get(holder.position).isApply, "1")) {
                            new TaskListEvent.ImmediatelyApplyEvent();
                            Intent intent = new Intent();
                            // Amounts are passed as stored, with no division by 100, together with
                            // amtType, the apply state "2" and a fixed taskType of "1".
                            intent.putExtra("amtType", items.get(holder.position).amtType);
                            intent.putExtra("taskId", items.get(holder.position).id);
                            intent.putExtra("state", "2");
                            intent.putExtra("taskType", "1");
                            intent.putExtra("amt", items.get(holder.position).amt);
                            intent.putExtra("amtTo", items.get(holder.position).amtTo);
                            // Explicit intent by class name within this app's package.
                            intent.setClassName(activity.getPackageName(), TaskApplyActivity.class.getName());
                            activity.startActivity(intent);
                            // The hosting activity is closed once the apply screen starts, so it
                            // leaves the back stack.
                            activity.finish();
                        }
                    } else {
                        CommonUtils.showToast(activity, "网络连接失败");
                    }
                }
            });

            // A keyed tag must use an application resource id such as tag_first; setTag throws for
            // any other key.
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            // A reused view brings back its holder and the listeners wired when it was inflated;
            // only the binding below runs again.
            viewHolder = (TaskViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Updated on every bind so the listeners created above act on the row now shown, not the
        // one the view was first inflated for.
        viewHolder.position = position;
        // Tags the row view with its current item; the holder stays under tag_first.
        convertView.setTag(R.id.tag_second, items.get(position));
        //头像
        com.bumptech.glide.Glide.with(activity).load(items.get(position).userPhoto)
                .error(R.mipmap.default_head).into(viewHolder.headImage);
        //任务名称
        viewHolder.nameText.setText(items.get(position).name);
        //地点
        viewHolder.worksiteText.setText(items.get(position).workSite);
        //日期
        viewHolder.dateText.setText(items.get(position).createTm.split(" ")[0]);
        // 等级
        if (TextUtils.equals(items.get(position).level, "0")) {
            // The order is inverted: level "0" shows icon_grade_3 and "2" shows icon_grade_1.
            viewHolder.gradeImage.setImageResource(R.mipmap.icon_grade_3);
        } else if (TextUtils.equals(items.get(position).level, "1")) {
            viewHolder.gradeImage.setImageResource(R.mipmap.icon_grade_2);
        } else if (TextUtils.equals(items.get(position).level, "2")) {
            viewHolder.gradeImage.setImageResource(R.mipmap.icon_grade_1);
        }
        //描述信息
        viewHolder.describeText.setText(items.get(position).descrption);
        //关注和取消关注
        if (TextUtils.equals(items.get(position).isCare, "0")) {
            // isCare "0" shows the cancel-follow icon; any other value, null included, shows the
            // follow icon.
            viewHolder.followIcon.setImageResource(R.mipmap.icon_cancel_follow);
        } else {
            viewHolder.followIcon.setImageResource(R.mipmap.icon_follow);
        }
        //关注数量
        viewHolder.followCountText.setText(items.get(position).aCount);

        // An existing application takes precedence over state; otherwise only state "1" gets the
        // active background and every other state the pressed one.
        if (TextUtils.equals(items.get(position).isApply, "1")) {
            // A row with isApply "1" and state "1" still reads 已申请, which matches the tap check
            // that refuses it.
            viewHolder.applyText.setText("已申请");
            viewHolder.applyText.setBackgroundResource(R.drawable.bg_lv_apply_press);
        } else {
            if (TextUtils.equals(items.get(position).state, "1")) {
                viewHolder.applyText.setText("立即申请");
                viewHolder.applyText.setBackgroundResource(R.drawable.bg_lv_apply);
            } else {
                // The pressed background is set before the label is chosen, so every state other
                // than "1" shares it and only the text differs.
                viewHolder.applyText.setBackgroundResource(R.drawable.bg_lv_apply_press);
                // Example: state "4" reads 待评价; states "2" to "7" each have their own label.
                if (TextUtils.equals(items.get(position).state, "2")) {
                    viewHolder.applyText.setText("进行中");
                } else if (TextUtils.equals(items.get(position).state, "3")) {
                    viewHolder.applyText.setText("待审核");
                } else if (TextUtils.equals(items.get(position).state, "4")) {
                    viewHolder.applyText.setText("待评价");
                } else if (TextUtils.equals(items.get(position).state, "5")) {
                    viewHolder.applyText.setText("已完成");
                } else if (TextUtils.equals(items.get(position).state, "6")) {
                    viewHolder.applyText.setText("已过期");
                } else if (TextUtils.equals(items.get(position).state, "7")) {
                    viewHolder.applyText.setText("已终止");
                }
            }
        }

        return convertView;
    }

    /**
     * @param info
     * @desc 分享
     */
    private void share(TaskInfo info) {
        // Shares through ShareUtils; only success and error show a toast, while start and cancel
        // do nothing.
        ShareUtils.share(activity, info, new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA shareMedia) {

            }

            @Override
            public void onResult(SHARE_MEDIA shareMedia) {
                CommonUtils.showToast(activity, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
                CommonUtils.showToast(activity, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA shareMedia) {

            }
        });
    }

    /**
     * Views of one row plus the position it is currently bound to.
     */
    class TaskViewHolder {
        // 当前绑定的位置
        int position;
        /**
         * Each view is looked up once by id when the row view is inflated, so binding needs no
         * findViewById.
         */
        CircleImageView headImage;
        TextView nameText;
        TextView worksiteText;
        TextView dateText;
        ImageView gradeImage;
        TextView stateText;
        TextView moneyText;
        TextView describeText;
        LinearLayout followLayout;
        ImageView followIcon;
        TextView followCountText;
        TextView shareText;
        TextView applyText;
    }
}
