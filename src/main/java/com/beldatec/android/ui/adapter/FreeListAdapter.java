/*
 * Binds a list of FreeInfo records to recycled list rows, showing avatar, name, site, date, grade
 * icon, description, follow count and an apply button whose label follows the record's state.
 * Callers fill the list through refreshItems, either replacing or appending, and drop single rows
 * with removeById; both notify the list view to redraw. Each row's click listeners are attached
 * once when the row is inflated and read the holder's position at click time. Follow clicks post a
 * FreeFollowEvent on the default EventBus, share clicks go through ShareUtils, and apply clicks
 * open FreeApplyActivity and finish the hosting activity.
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
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.util.ShareUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FreeListAdapter extends BaseAdapter {
    /**
     * Used as the context for inflation, image loading, toasts, network checks and launching the
     * apply screen; it is also finished after an apply launch.
     */
    public Activity activity;
    /**
     * Created once in the constructor and never replaced, so refreshItems copies the caller's
     * items into it rather than keeping the caller's list.
     */
    private List<FreeInfo> items;

    public FreeListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * With refresh true the current rows are dropped first, as for a reload; with false the new
     * items are appended after the existing ones, as for paging. The argument must be non-null
     * because addAll is called on it.
     */
    public void refreshItems(boolean refresh, List<FreeInfo> items) {
        if (refresh) {
            this.items.clear();
        }

        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose id matches, compared with TextUtils.equals so a null id
     * matches an item with a null id; the view is notified even when nothing matched.
     */
    public void removeById(String id) {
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
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The row index doubles as the id, so ids shift after refreshItems or removeById.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        FreeViewHolder freeViewHolder;
        if (convertView == null) {
            freeViewHolder = new FreeViewHolder();
            // Final alias of the new holder so the anonymous listeners below can capture it;
            // freeViewHolder is assigned in both branches and so cannot be captured itself.
            final FreeViewHolder holder = freeViewHolder;
            convertView =
                    LayoutInflater.from(activity).inflate(R.layout.item_concern_free_list, null);
            freeViewHolder.headImage =
                    (CircleImageView) convertView.findViewById(R.id.headIv);
            freeViewHolder.nameText =
                    (TextView) convertView.findViewById(R.id.freeNameTv);
            freeViewHolder.worksiteText =
                    (TextView) convertView.findViewById(R.id.concernFreeWorksiteTv);
            freeViewHolder.dateText =
                    (TextView) convertView.findViewById(R.id.createDateTv);
            freeViewHolder.gradeImage =
                    (ImageView) convertView.findViewById(R.id.gradeIv);
            freeViewHolder.stateText =
                    (TextView) convertView.findViewById(R.id.dateStateTv);
            freeViewHolder.moneyText =
                    (TextView) convertView.findViewById(R.id.moneyTv);
            freeViewHolder.describeText =
                    (TextView) convertView.findViewById(R.id.describeTv);
            freeViewHolder.followLayout =
                    (LinearLayout) convertView.findViewById(R.id.followLlyt);
            freeViewHolder.followIcon =
                    (ImageView) convertView.findViewById(R.id.followIv);
            freeViewHolder.followCountText =
                    (TextView) convertView.findViewById(R.id.followNumTv);
            freeViewHolder.shareText =
                    (TextView) convertView.findViewById(R.id.shareTv);
            freeViewHolder.applyText =
                    (TextView) convertView.findViewById(R.id.applyTv);

            // Listeners are attached once per inflated row; each reads holder.position when
            // clicked, which the bind step below updates, so a recycled row acts on the item it
            // currently shows rather than the one it was created for.
            freeViewHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        FreeFollowEvent event = new FreeFollowEvent();
                        // The request carries the stored token, the item's id and fixed state and
                        // freeType values of "0"; whatever subscribes to FreeFollowEvent carries
                        // it out.
                        event.token = AppHelper.getToken(activity);
                        event.frId = items.get(holder.position).id;
                        event.state = "0";
                        event.freeType = "0";
                        EventBus.getDefault().post(event);
                    } else {
                        CommonUtils.showToast(activity, "网络连接失败");
                    }
                }
            });

            freeViewHolder.shareText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(items.get(holder.position));
                }
            });

            freeViewHolder.applyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // Only an item in state 1 that has not already been applied for opens the
                        // apply screen, the same case in which the button gets its active label;
                        // any other combination does nothing on click.
                        if (Integer.parseInt(items.get(holder.position).state) == 1
                                && !TextUtils.equals(items.get(holder.position).isApply, "1")) {
                            Intent intent = new Intent();
                            intent.putExtra("freeId", items.get(holder.position).id);
                            intent.putExtra("name", items.get(holder.position).name);
                            intent.putExtra("describe", items.get(holder.position).descrption);
                            // The amount is divided by 100 before being passed on, so an amt of
                            // "1250" arrives as "12.5".
                            intent.putExtra("amt", String.valueOf(Float.parseFloat(items.get(holder.position).amt) / 100));
                            intent.setClassName(activity.getPackageName(), FreeApplyActivity.class.getName());
                            activity.startActivity(intent);
                            // The hosting activity is finished once the apply screen is started,
                            // which removes it from the back stack.
                            activity.finish();
                        }
                    } else {
                        CommonUtils.showToast(activity, "网络连接失败");
                    }
                }
            });

            // The holder goes under tag_first so that tag_second stays free for the bound item.
            convertView.setTag(R.id.tag_first, freeViewHolder);
        } else {
            freeViewHolder = (FreeViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Must be set on every bind, because the listeners read it at click time to find their
        // item.
        freeViewHolder.position = position;
        // tag_second holds the item this row currently shows, replaced on each bind.
        convertView.setTag(R.id.tag_second, items.get(position));
        //头像
        com.bumptech.glide.Glide.with(activity).load(items.get(position).userPhoto)
                .error(R.mipmap.default_head).into(freeViewHolder.headImage);
        //自由人名称
        freeViewHolder.nameText.setText(items.get(position).name);
        //地点
        freeViewHolder.worksiteText.setText(items.get(position).workSite);
        //日期
        freeViewHolder.dateText.setText(items.get(position).createTm.split(" ")[0]);
        // 等级
        if (TextUtils.equals(items.get(position).level, "0")) {
            // Level "0" maps to icon_grade_3, "1" to icon_grade_2 and "2" to icon_grade_1, so the
            // icon number runs opposite to the level.
            freeViewHolder.gradeImage.setImageResource(R.mipmap.icon_grade_3);
        } else if (TextUtils.equals(items.get(position).level, "1")) {
            freeViewHolder.gradeImage.setImageResource(R.mipmap.icon_grade_2);
        } else if (TextUtils.equals(items.get(position).level, "2")) {
            freeViewHolder.gradeImage.setImageResource(R.mipmap.icon_grade_1);
        }
        //描述信息
        freeViewHolder.describeText.setText(items.get(position).descrption);
        //关注和取消关注
        if (TextUtils.equals(items.get(position).isCare, "0")) {
            // An isCare of "0" shows icon_cancel_follow; any other value, including null, shows
            // icon_follow.
            freeViewHolder.followIcon.setImageResource(R.mipmap.icon_cancel_follow);
        } else {
            freeViewHolder.followIcon.setImageResource(R.mipmap.icon_follow);
        }
        //关注数量
        freeViewHolder.followCountText.setText(items.get(position).aCount);

        // An applied item shows the pressed background whatever its state; otherwise state "1"
        // gets the active background and states "2" to "7" each get their own label on the pressed
        // background.
        if (TextUtils.equals(items.get(position).isApply, "1")) {
            freeViewHolder.applyText.setText("已申请");
            freeViewHolder.applyText.setBackgroundResource(R.drawable.bg_lv_apply_press);
        } else {
            if (TextUtils.equals(items.get(position).state, "1")) {
                freeViewHolder.applyText.setText("立即申请");
                freeViewHolder.applyText.setBackgroundResource(R.drawable.bg_lv_apply);
            } else {
                freeViewHolder.applyText.setBackgroundResource(R.drawable.bg_lv_apply_press);
                if (TextUtils.equals(items.get(position).state, "2")) {
                    freeViewHolder.applyText.setText("进行中");
                } else if (TextUtils.equals(items.get(position).state, "3")) {
                    freeViewHolder.applyText.setText("待审核");
                } else if (TextUtils.equals(items.get(position).state, "4")) {
                    freeViewHolder.applyText.setText("待评价");
                } else if (TextUtils.equals(items.get(position).state, "5")) {
                    freeViewHolder.applyText.setText("已完成");
                } else if (TextUtils.equals(items.get(position).state, "6")) {
                    freeViewHolder.applyText.setText("已过期");
                } else if (TextUtils.equals(items.get(position).state, "7")) {
                    freeViewHolder.applyText.setText("已终止");
                }
            }
        }

        return convertView;
    }

    /**
     * Hands the item to ShareUtils and reports only success and error with a toast; start and
     * cancel callbacks do nothing.
     */
    private void share(FreeInfo info) {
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
     * Caches a row's child views and the position it is currently bound to, so rebinding skips the
     * view lookups and the listeners can find their item.
     */
    class FreeViewHolder {
        // 当前绑定的位置
        int position;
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
