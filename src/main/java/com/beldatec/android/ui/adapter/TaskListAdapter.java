/*
 * Shows a list of tasks and lets each row start user-info, follow, share and apply actions. The
 * host fills the list with replaceTasks. updateTaskStatus, markApplied and updateCareStatus find a
 * task by id, change its follow and apply flags and counters in place, and redraw. getView binds
 * text, the level icon, the price and a state-dependent apply button, then rebinds click listeners
 * for the current position. Following posts a TaskFollowEvent on the default EventBus instead of
 * changing the data, and it casts the host to TaskListActivity, so that path needs that activity
 * as host.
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
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.activity.TaskApplyActivity;
import com.beldatec.android.ui.activity.TaskListActivity;
import com.beldatec.android.ui.activity.UserInfoActivity;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import rx.Observable;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<TaskInfo> tasks;

    public TaskListAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        tasks = new ArrayList<>();
    }

    /**
     * Returns the live backing list, not a copy, so a caller that changes it must call
     * notifyDataSetChanged itself.
     */
    public List<TaskInfo> getTasks() {
        return tasks;
    }

    /**
     * When isClear is true the list is replaced, otherwise the new tasks are appended. newTasks must
     * not be null because addAll is called on it.
     */
    public void replaceTasks(boolean isClear, List<TaskInfo> newTasks) {
        if (isClear) {
            tasks.clear();
        }
        this.tasks.addAll(newTasks);
        notifyDataSetChanged();
    }

    // Finds the task with the given id and applies the new follow/apply states on the main thread
    public void updateTaskStatus(final String followState, final String applyState, final String taskId) {
        // The filter passes every task whose id equals taskId. observeOn posts each match's update
        // to the main thread, so the changes run there rather than inside this call.
        Observable.from(tasks).filter(new rx.functions.Func1<TaskInfo, Boolean>() {
            @Override
            public Boolean call(TaskInfo value) {
                return TextUtils.equals(value.id, taskId);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1() {
            @Override
            public void call(Object o) {
                updateTask((TaskInfo) o);
            }

            public void updateTask(TaskInfo value) {
                // A counter moves only when the new state is non-empty and differs from the stored
                // one, so sending the same state twice does not count twice. E.g. isCare "0",
                // aCount "5" and followState "1" give isCare "1" and aCount "6"; sending "1" again
                // leaves "6".
                if(!TextUtils.isEmpty(followState) && !TextUtils.equals(followState, value.isCare)) {
                    value.isCare = followState;
                    if(TextUtils.equals(value.isCare,"1")) {
                        value.aCount = "" + (Integer.parseInt(value.aCount) + 1);
                    } else {
                        value.aCount = "" + (Integer.parseInt(value.aCount) - 1);
                    }
                }
                // The same rule applies to applyState and applyCount.
                if(!TextUtils.isEmpty(applyState) && !TextUtils.equals(applyState, value.isApply)) {
                    value.isApply = applyState;
                    if(TextUtils.equals(value.isApply,"1")) {
                        value.applyCount = "" + (Integer.parseInt(value.applyCount) + 1);
                    } else {
                        value.applyCount = "" + (Integer.parseInt(value.applyCount) - 1);
                    }
                }
                // Runs once for each matching task, so the list redraws per match.
                TaskListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the first task with taId changes. An empty applyCount starts at "1" instead of being
     * parsed, otherwise it rises by one. isApply becomes "1" without checking its old value. The
     * list redraws even when no id matches.
     */
    public void markApplied(String taId) {
        int i = 0;
        while (i < tasks.size()) {
            if (TextUtils.equals(tasks.get(i).id, taId)) {
                if(TextUtils.isEmpty(tasks.get(i).applyCount)) {
                    tasks.get(i).applyCount = "1";
                } else {
                    tasks.get(i).applyCount = "" + (Integer.parseInt(tasks.get(i).applyCount) + 1);
                }
                tasks.get(i).isApply = "1";
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    /**
     * Changes only the first task with taId and does not compare isCare with its old value. "0"
     * lowers aCount by one and any other value raises it, e.g. "3" becomes "2" for "0" and "4"
     * otherwise.
     */
    public void updateCareStatus(String taId, String isCare) {
        int i = 0;
        while (i < tasks.size()) {
            if (TextUtils.equals(tasks.get(i).id, taId)) {
                tasks.get(i).isCare = isCare;
                if (TextUtils.equals(isCare, "0")) {
                    tasks.get(i).aCount = "" + (Integer.parseInt(tasks.get(i).aCount) - 1);
                } else {
                    tasks.get(i).aCount = "" + (Integer.parseInt(tasks.get(i).aCount) + 1);
                }
                break;
            }
            i++;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TaskListViewHolder viewHolder;
        // The holder is kept under the tag_first key and the current task under tag_second, so
        // both can live on one view.
        if (convertView == null) {
            viewHolder = new TaskListViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_task_list, null);
            viewHolder.headIv = (CircleImageView) convertView.findViewById(R.id.headIv);
            viewHolder.taskNameTv = (TextView) convertView.findViewById(R.id.taskNameTv);
            viewHolder.workSiteTv = (TextView) convertView.findViewById(R.id.workSiteTv);
            viewHolder.createDateTv = (TextView) convertView.findViewById(R.id.createDateTv);
            viewHolder.levelIv = (ImageView) convertView.findViewById(R.id.levelIv);
            viewHolder.durationTv = (TextView) convertView.findViewById(R.id.durationTv);
            viewHolder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
            viewHolder.descriptionTv = (TextView) convertView.findViewById(R.id.descrptionTv);
            viewHolder.followNumLlyt = (LinearLayout) convertView.findViewById(R.id.followNumLlyt);
            viewHolder.followStateIv = (ImageView) convertView.findViewById(R.id.followStateIv);
            viewHolder.followNumTv = (TextView) convertView.findViewById(R.id.followNumTv);
            viewHolder.shareTv = (TextView) convertView.findViewById(R.id.shareTv);
            viewHolder.applyTv = (TextView) convertView.findViewById(R.id.applyTv);
            convertView.setTag(R.id.tag_first, viewHolder);
        } else {
            viewHolder = (TaskListViewHolder) convertView.getTag(R.id.tag_first);
        }
        // Set on every bind, not only on creation, so tag_second always holds the task this row
        // now shows.
        convertView.setTag(R.id.tag_second, tasks.get(position));
        // An empty field clears the view, so a recycled row never keeps another task's text.
        if(!TextUtils.isEmpty(tasks.get(position).name)) {
            viewHolder.taskNameTv.setText(tasks.get(position).name);
        } else {
            viewHolder.taskNameTv.setText("");
        }
        if(!TextUtils.isEmpty(tasks.get(position).workSite)) {
            viewHolder.workSiteTv.setText(tasks.get(position).workSite);
        } else {
            viewHolder.workSiteTv.setText("");
        }
        if(!TextUtils.isEmpty(tasks.get(position).createTm)) {
            // Only the part before the first space is shown, e.g. "A B" shows "A".
            String createDate = tasks.get(position).createTm.split(" ")[0];
            viewHolder.createDateTv.setText(createDate);
        } else {
            viewHolder.createDateTv.setText("");
        }
        // The mapping runs in reverse: "0" shows grade_3 and "2" shows grade_1. An empty level
        // shows the layout's grade_1; any other level leaves the current icon.
        if(!TextUtils.isEmpty(tasks.get(position).level)) {
            if(TextUtils.equals(tasks.get(position).level,"0")) {
                viewHolder.levelIv.setImageResource(R.mipmap.icon_grade_3);
            } else if(TextUtils.equals(tasks.get(position).level,"1")) {
                viewHolder.levelIv.setImageResource(R.mipmap.icon_grade_2);
            } else if(TextUtils.equals(tasks.get(position).level,"2")) {
                viewHolder.levelIv.setImageResource(R.mipmap.icon_grade_1);
            }
        } else {
            viewHolder.levelIv.setImageResource(R.mipmap.icon_grade_1);
        }
        if(!TextUtils.isEmpty(tasks.get(position).showDate)) {
            viewHolder.durationTv.setText(tasks.get(position).showDate);
        } else {
            viewHolder.durationTv.setText("");
        }
        // amtType "1" means a single amount; anything else, including empty, prints a range, so
        // amtTo must then be numeric. E.g. amt "1500" gives "15.0元", and with amtTo "3000" the
        // range reads "15.0-30.0元".
        if(!TextUtils.isEmpty(tasks.get(position).amtType) && tasks.get(position).amtType.equals("1")) {
            viewHolder.priceTv.setText(Float.parseFloat(tasks.get(position).amt) / 100 + "元");
        } else {
            viewHolder.priceTv.setText(Float.parseFloat(tasks.get(position).amt) / 100 + "-" +
                    Float.parseFloat(tasks.get(position).amtTo) / 100 + "元");
        }
        // default_head is set only through error, so it shows only when the load fails.
        com.bumptech.glide.Glide.with(activity).load(tasks.get(position).userPhoto)
                .error(R.mipmap.default_head).into(viewHolder.headIv);
        viewHolder.descriptionTv.setText(tasks.get(position).descrption);
        viewHolder.followNumTv.setText(tasks.get(position).aCount);

        // isCare "0" shows the cancel-follow icon; any other value, null included, shows the
        // follow icon.
        if(TextUtils.equals(tasks.get(position).isCare,"0")) {
            viewHolder.followStateIv.setImageResource(R.mipmap.icon_cancel_follow);
        } else {
            viewHolder.followStateIv.setImageResource(R.mipmap.icon_follow);
        }

        // isApply "1" takes priority over state, so an applied task shows the applied label and
        // pressed background whatever its state. State "1" gets the open label and normal
        // background. States "2" to "7" each get their own label on the pressed background, and
        // any other state leaves the label unchanged.
        if(TextUtils.equals(tasks.get(position).isApply,"1")) {
            viewHolder.applyTv.setText("已申请");
            viewHolder.applyTv.setBackgroundResource(R.drawable.bg_lv_apply_press);
        } else if(TextUtils.equals(tasks.get(position).state,"1")) {
            viewHolder.applyTv.setText("立即申请");
            viewHolder.applyTv.setBackgroundResource(R.drawable.bg_lv_apply);
        } else {
            viewHolder.applyTv.setBackgroundResource(R.drawable.bg_lv_apply_press);
            if(TextUtils.equals(tasks.get(position).state,"2")) {
                viewHolder.applyTv.setText("进行中");
            } else if(TextUtils.equals(tasks.get(position).state,"3")) {
                viewHolder.applyTv.setText("待审核");
            } else if(TextUtils.equals(tasks.get(position).state,"4")) {
                viewHolder.applyTv.setText("待评价");
            } else if(TextUtils.equals(tasks.get(position).state,"5")) {
                viewHolder.applyTv.setText("已完成");
            } else if(TextUtils.equals(tasks.get(position).state,"6")) {
                viewHolder.applyTv.setText("已过期");
            } else if(TextUtils.equals(tasks.get(position).state,"7")) {
                viewHolder.applyTv.setText("已终止");
            }
        }

        // Listeners are set again on every bind because the row may be recycled. Each one reads
        // tasks.get(position) when clicked, so it acts on whatever task sits at that position at
        // that moment.
        viewHolder.headIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserInfo(tasks.get(position));
            }
        });

        viewHolder.followNumLlyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickFollow(tasks.get(position));
            }
        });

        viewHolder.shareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTask(tasks.get(position));
            }
        });

        viewHolder.applyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the button's rule: only an open task (state 1) that is not yet applied
                // for opens TaskApplyActivity. state is parsed as an int here, so it must be
                // numeric. The extras carry the amount fields plus fixed state "2" and taskType
                // "1". Request code 1000 sends the result to the host activity's onActivityResult.
                if(Integer.parseInt(tasks.get(position).state) == 1 &&
                        !TextUtils.equals(tasks.get(position).isApply,"1")) {
                    Intent intent = new Intent();
                    intent.putExtra("amtType", tasks.get(position).amtType);
                    intent.putExtra("taskId", tasks.get(position).id);
                    intent.putExtra("state", "2");
                    intent.putExtra("taskType", "1");
                    intent.putExtra("amt",  tasks.get(position).amt);
                    intent.putExtra("amtTo",  tasks.get(position).amtTo);
                    intent.setClassName(activity.getPackageName(), TaskApplyActivity.class.getName());
                    activity.startActivityForResult(intent, 1000);
                }
            }
        });

        return convertView;
    }

    private void openUserInfo(TaskInfo taskInfo) {
        // Only the task's name is passed, under the key "name".
        Intent intent = new Intent();
        intent.putExtra("name", taskInfo.name);
        intent.setClassName(activity.getPackageName(), UserInfoActivity.class.getName());
        activity.startActivity(intent);
    }

    private void clickFollow(TaskInfo taskInfo) {
        // With no network, only a toast is shown and no event is posted.
        if(NetworkUtils.isNetworkAvailable(activity)) {
            ((TaskListActivity)activity).showLoading();
            TaskFollowEvent taskFollowEvent = new TaskFollowEvent();
            taskFollowEvent.token = AppHelper.getToken(activity);
            taskFollowEvent.taId = taskInfo.id;
            // The requested state is the opposite of the current one: "0" asks for "1" and any
            // other value asks for "0". isCare and aCount are not changed here; they stay as they
            // are until one of the update methods runs.
            if(TextUtils.equals(taskInfo.isCare,"0")) {
                taskFollowEvent.state = "1";
            } else {
                taskFollowEvent.state = "0";
            }
            taskFollowEvent.taskType = "0";
            EventBus.getDefault().post(taskFollowEvent);
        } else {
            CommonUtils.showToast(activity, "网络连接失败");
        }
    }

    private void shareTask(TaskInfo taskInfo) {
        // Success and error each show a toast, while cancel and start do nothing.
        ShareUtils.shareInfo(activity, taskInfo, new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                CommonUtils.showToast(activity, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                CommonUtils.showToast(activity, "分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
            }

            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }
        });
    }

    class TaskListViewHolder {
        CircleImageView headIv;
        TextView taskNameTv;
        TextView workSiteTv;
        TextView createDateTv;
        ImageView levelIv;
        TextView durationTv;
        TextView priceTv;
        TextView descriptionTv;
        LinearLayout followNumLlyt;
        ImageView followStateIv;
        TextView followNumTv;
        TextView shareTv;
        TextView applyTv;
    }
}
