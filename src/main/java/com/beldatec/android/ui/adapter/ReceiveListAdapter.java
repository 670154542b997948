/*
 * Shows a mixed list of task entries and free entries in an Android list view, choosing one of
 * fourteen row layouts from each entry's kind and state. getItemType maps an entry to a view type,
 * and getView uses that type twice: once to inflate a row and cache its widgets in a ViewHolder,
 * then on every call to bind the avatar, level icon, name and date. Delivery and review rows ask
 * for confirmation and then post an event on the default EventBus, while rating rows start
 * AssessActivity for a result that comes back to the hosting activity. All rows read from the
 * adapter's single item list, which updateItems either replaces or extends.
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
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ReceiveListEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.ReceiveListEntity;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.activity.AssessActivity;
import com.beldatec.android.ui.activity.ReceiveListActivity;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter whose row layout depends on the entry's kind and state, so recycled views are only
 * reused between rows of the same type.
 */
public class ReceiveListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, as the Glide lifecycle owner, as the parent of the dialogs, and to
     * launch AssessActivity; confirmHandOver also casts it to ReceiveListActivity.
     */
    private Activity activity;
    /**
     * Backing list for every position-based method; each entry's stype decides whether its object
     * is cast to TaskInfo or FreeInfo.
     */
    private List<ReceiveListEntity> items;

    /**
     * Starts with an empty list, so the list view shows nothing until the first updateItems call.
     */
    public ReceiveListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * With isInsertTop true, the current list is replaced by the entities; with false, they are
     * appended at the end. For example, 10 shown entries plus 5 new ones give 5 rows when true and
     * 15 rows when false.
     */
    public void updateItems(boolean isInsertTop, List<ReceiveListEntity> entities) {
        if (isInsertTop) {
            items.clear();
        }
        // A null entities list makes addAll throw, and after a true flag the old rows would
        // already be cleared.
        items.addAll(entities);
        // Tells the list view to ask for the count and rows again, so the view type of every
        // visible row is recomputed.
        notifyDataSetChanged();
    }

    // View types run from 1 to 14, so the count has to leave room for index 14
    @Override
    public int getViewTypeCount() {
        return 15;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it does not follow an entry when updateItems shifts or
        // replaces the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to getItemType, so the value the list view uses to pick a recycled view always
        // matches the layout getView inflates and binds.
        return getItemType(position);
    }

    /**
     * Builds or reuses the row for the position, then fills it from that entry's TaskInfo or
     * FreeInfo; the first switch runs only for new views and the second runs on every call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The list view only passes back a convertView of the same view type, so the holder stored
        // on it has the widgets this type needs.
        if (convertView == null) {
            holder = new ViewHolder();
            // Only the fields for this layout are set; the holder's fields for the other thirteen
            // layouts stay null.
            switch (getItemViewType(position)) {
                case 1:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_confirm, null);
                    holder.taskConfirmHead = (CircleImageView) convertView.findViewById(R.id.taskConfirmHeadIv);
                    holder.taskConfirmLevel = (ImageView) convertView.findViewById(R.id.taskConfirmLevelTv);
                    holder.taskConfirmName = (TextView) convertView.findViewById(R.id.taskConfirmNameTv);
                    holder.taskConfirmCreateDate = (TextView) convertView.findViewById(R.id.taskConfirmCreateDateTv);
                    break;
                case 2:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_wait_delivery, null);
                    holder.taskDeliveryHead = (CircleImageView) convertView.findViewById(R.id.taskDeliveryHeadIv);
                    holder.taskDeliveryLevel = (ImageView) convertView.findViewById(R.id.taskDeliveryLevelTv);
                    holder.taskDeliveryName = (TextView) convertView.findViewById(R.id.taskDeliveryNameTv);
                    holder.taskDeliveryCreateDate = (TextView) convertView.findViewById(R.id.taskDeliveryCreateDateTv);
                    holder.taskDeliveryDelivery = (TextView) convertView.findViewById(R.id.taskDeliveryDeliveryTv);
                    break;
                case 3:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_review, null);
                    holder.taskReviewHead = (CircleImageView) convertView.findViewById(R.id.taskReviewHeadIv);
                    holder.taskReviewLevel = (ImageView) convertView.findViewById(R.id.taskReviewLevelTv);
                    holder.taskReviewCreateDate = (TextView) convertView.findViewById(R.id.taskReviewCreateDateTv);
                    holder.taskReviewName = (TextView) convertView.findViewById(R.id.taskReviewNameTv);
                    break;
                case 4:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_rated, null);
                    holder.taskRatedHead = (CircleImageView) convertView.findViewById(R.id.taskRatedHeadIv);
                    holder.taskRatedLevel = (ImageView) convertView.findViewById(R.id.taskRatedLevelTv);
                    holder.taskRatedName = (TextView) convertView.findViewById(R.id.taskRatedNameTv);
                    holder.taskRatedCreateDate = (TextView) convertView.findViewById(R.id.taskRatedCreateDateTv);
                    holder.taskRatedAddRated = (TextView) convertView.findViewById(R.id.taskRatedAddRatedTv);
                    break;
                case 5:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_complete, null);
                    holder.taskCompleteHead = (CircleImageView) convertView.findViewById(R.id.taskCompleteHeadIv);
                    holder.taskCompleteLevel = (ImageView) convertView.findViewById(R.id.taskCompleteLevelTv);
                    holder.taskCompleteName = (TextView) convertView.findViewById(R.id.taskCompleteNameTv);
                    holder.taskCompleteCreateDate = (TextView) convertView.findViewById(R.id.taskCompleteCreateDateTv);
                    holder.taskCompleteAddRated = (TextView) convertView.findViewById(R.id.taskCompleteAddRatedTv);
                    break;
                case 6:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_overdue, null);
                    holder.taskOverdueHead = (CircleImageView) convertView.findViewById(R.id.taskOverdueHeadIv);
                    holder.taskOverdueLevel = (ImageView) convertView.findViewById(R.id.taskOverdueLevelTv);
                    holder.taskOverdueName = (TextView) convertView.findViewById(R.id.taskOverdueNameTv);
                    holder.taskOverdueCreateDate = (TextView) convertView.findViewById(R.id.taskOverdueCreateDateTv);
                    break;
                case 7:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_task_end, null);
                    holder.taskEndHead = (CircleImageView) convertView.findViewById(R.id.taskEndHeadIv);
                    holder.taskEndLevel = (ImageView) convertView.findViewById(R.id.taskEndLevelTv);
                    holder.taskEndName = (TextView) convertView.findViewById(R.id.taskEndNameTv);
                    holder.taskEndCreateDate = (TextView) convertView.findViewById(R.id.taskEndCreateDateTv);
                    break;
                case 8:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_confirm, null);
                    holder.freeConfirmHead = (CircleImageView) convertView.findViewById(R.id.freeConfirmHeadIv);
                    holder.freeConfirmLevel = (ImageView) convertView.findViewById(R.id.freeConfirmLevelTv);
                    holder.freeConfirmName = (TextView) convertView.findViewById(R.id.freeConfirmNameTv);
                    holder.freeConfirmCreateDate = (TextView) convertView.findViewById(R.id.freeConfirmCreateDateTv);
                    break;
                case 9:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_ongoing, null);
                    holder.freeOngoingHead = (CircleImageView) convertView.findViewById(R.id.freeOngoingHeadIv);
                    holder.freeOngoingLevel = (ImageView) convertView.findViewById(R.id.freeOngoingLevelTv);
                    holder.freeOngoingName = (TextView) convertView.findViewById(R.id.freeOngoingNameTv);
                    holder.freeOngoingCreateDate = (TextView) convertView.findViewById(R.id.freeOngoingCreateDateTv);
                    break;
                case 10:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_review, null);
                    holder.freeReviewHead = (CircleImageView) convertView.findViewById(R.id.freeReviewHeadIv);
                    holder.freeReviewLevel = (ImageView) convertView.findViewById(R.id.freeReviewLevelTv);
                    holder.freeReviewName = (TextView) convertView.findViewById(R.id.freeReviewNameTv);
                    holder.freeReviewCreateDate = (TextView) convertView.findViewById(R.id.freeReviewCreateDateTv);
                    holder.freeReviewReview = (TextView) convertView.findViewById(R.id.freeReviewReviewTv);
                    break;
                case 11:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_waitrated, null);
                    holder.freeWaitratedHead = (CircleImageView) convertView.findViewById(R.id.freeWaitratedHeadIv);
                    holder.freeWaitratedLevel = (ImageView) convertView.findViewById(R.id.freeWaitratedLevelTv);
                    holder.freeWaitratedName = (TextView) convertView.findViewById(R.id.freeWaitratedNameTv);
                    holder.freeWaitratedCreateDate = (TextView) convertView.findViewById(R.id.freeWaitratedCreateDateTv);
                    holder.freeWaitratedRated = (TextView) convertView.findViewById(R.id.freeWaitratedRatedTv);
                    break;
                case 12:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_complete, null);
                    holder.freeCompleteHead = (CircleImageView) convertView.findViewById(R.id.freeCompleteHeadIv);
                    holder.freeCompleteLevel = (ImageView) convertView.findViewById(R.id.freeCompleteLevelTv);
                    holder.freeCompleteName = (TextView) convertView.findViewById(R.id.freeCompleteNameTv);
                    holder.freeCompleteCreateDate = (TextView) convertView.findViewById(R.id.freeCompleteCreateDateTv);
                    holder.freeCompleteAddRated = (TextView) convertView.findViewById(R.id.freeCompleteAddRatedTv);
                    break;
                case 13:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_overdue, null);
                    holder.freeOverdueHead = (CircleImageView) convertView.findViewById(R.id.freeOverdueHeadIv);
                    holder.freeOverdueLevel = (ImageView) convertView.findViewById(R.id.freeOverdueLevelTv);
                    holder.freeOverdueName = (TextView) convertView.findViewById(R.id.freeOverdueNameTv);
                    holder.freeOverdueCreateDate = (TextView) convertView.findViewById(R.id.freeOverdueCreateDateTv);
                    break;
                case 14:
                    convertView = LayoutInflater.from(activity).inflate(R.layout.item_recv_list_free_end, null);
                    holder.freeEndHead = (CircleImageView) convertView.findViewById(R.id.freeEndHeadIv);
                    holder.freeEndLevel = (ImageView) convertView.findViewById(R.id.freeEndLevelTv);
                    holder.freeEndName = (TextView) convertView.findViewById(R.id.freeEndNameTv);
                    holder.freeEndCreateDate = (TextView) convertView.findViewById(R.id.freeEndCreateDateTv);
                    break;
                default:
                    break;
            }
            // The holder goes under tag_first so that tag_second can carry the bound model object
            // separately.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            // A reused view keeps its holder, so findViewById is not called again for recycled
            // rows.
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }
        // Calls getItemViewType again rather than caching it, which is fine because getItemType
        // depends only on the entry at this position.
        switch (getItemViewType(position)) {
            case 1:
                // Types 1 to 7 come only from stype "1" in getItemType, so the object here is a
                // TaskInfo.
                final TaskInfo task = (TaskInfo) items.get(position).object;
                // Overwritten on every bind, so a recycled view always carries the entry it
                // currently shows.
                convertView.setTag(R.id.tag_second, task);
                loadUserPhoto(task.userPhoto, holder.taskConfirmHead);
                setLevelIcon(holder.taskConfirmLevel, task.level);
                holder.taskConfirmName.setText(task.name);
                // Keeps the text before the first space; for a value "d t" the row shows "d", and
                // a value with no space is shown whole.
                holder.taskConfirmCreateDate.setText(task.createTm.split(" ")[0]);
                break;
            case 2:
                final TaskInfo task2 = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task2);
                loadUserPhoto(task2.userPhoto, holder.taskDeliveryHead);
                setLevelIcon(holder.taskDeliveryLevel, task2.level);
                holder.taskDeliveryName.setText(task2.name);
                holder.taskDeliveryCreateDate.setText(task2.createTm.split(" ")[0]);
                // A new listener replaces the old one on each bind, so a recycled row hands over
                // the current task's id and not the id of the row that used this view before.
                holder.taskDeliveryDelivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmHandOver(task2.id);
                    }
                });
                break;
            case 3:
                final TaskInfo task3 = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task3);
                loadUserPhoto(task3.userPhoto, holder.taskReviewHead);
                setLevelIcon(holder.taskReviewLevel, task3.level);
                holder.taskReviewName.setText(task3.name);
                holder.taskReviewCreateDate.setText(task3.createTm.split(" ")[0]);
                break;
            case 4:
                final TaskInfo task4 = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task4);
                loadUserPhoto(task4.userPhoto, holder.taskRatedHead);
                setLevelIcon(holder.taskRatedLevel, task4.level);
                holder.taskRatedName.setText(task4.name);
                holder.taskRatedCreateDate.setText(task4.createTm.split(" ")[0]);
                // Re-set on every bind for the same reason as the delivery button, so a recycled
                // row rates the task it currently shows.
                holder.taskRatedAddRated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Builds the target from the app's own package and AssessActivity's class
                        // name, which is equivalent to an explicit intent to that activity.
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        intent.putExtra("taskId", task4.id);
                        intent.putExtra("level", task4.level);
                        // Task rows send taskId while free rows send freeId; level and funType "0"
                        // are the same for both kinds.
                        intent.putExtra("funType", "0");
                        // Started on the activity and not on a fragment, so the result arrives in
                        // that activity's onActivityResult with ReceiveListActivity.REQUEST_CODE.
                        activity.startActivityForResult(intent, ReceiveListActivity.REQUEST_CODE);
                    }
                });
                break;
            case 5:
                final TaskInfo task5 = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task5);
                loadUserPhoto(task5.userPhoto, holder.taskCompleteHead);
                setLevelIcon(holder.taskCompleteLevel, task5.level);
                holder.taskCompleteName.setText(task5.name);
                holder.taskCompleteCreateDate.setText(task5.createTm.split(" ")[0]);
                // The same AssessActivity launch as the state-4 row, with the same extras built
                // from this task.
                holder.taskCompleteAddRated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        intent.putExtra("taskId", task5.id);
                        intent.putExtra("level", task5.level);
                        intent.putExtra("funType", "0");
                        activity.startActivityForResult(intent, ReceiveListActivity.REQUEST_CODE);
                    }
                });
                break;
            case 6:
                final TaskInfo task6 = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task6);
                loadUserPhoto(task6.userPhoto, holder.taskOverdueHead);
                setLevelIcon(holder.taskOverdueLevel, task6.level);
                holder.taskOverdueName.setText(task6.name);
                holder.taskOverdueCreateDate.setText(task6.createTm.split(" ")[0]);
                break;
            case 7:
                final TaskInfo task7 = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task7);
                loadUserPhoto(task7.userPhoto, holder.taskEndHead);
                setLevelIcon(holder.taskEndLevel, task7.level);
                holder.taskEndName.setText(task7.name);
                holder.taskEndCreateDate.setText(task7.createTm.split(" ")[0]);
                break;
            case 8:
                // Types 8 to 14 come only from stype "2" in getItemType, so the object here is a
                // FreeInfo.
                final FreeInfo free = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free);
                loadUserPhoto(free.userPhoto, holder.freeConfirmHead);
                setLevelIcon(holder.freeConfirmLevel, free.level);
                holder.freeConfirmName.setText(free.name);
                holder.freeConfirmCreateDate.setText(free.createTm.split(" ")[0]);
                break;
            case 9:
                final FreeInfo free2 = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free2);
                loadUserPhoto(free2.userPhoto, holder.freeOngoingHead);
                setLevelIcon(holder.freeOngoingLevel, free2.level);
                holder.freeOngoingName.setText(free2.name);
                holder.freeOngoingCreateDate.setText(free2.createTm.split(" ")[0]);
                break;
            case 10:
                final FreeInfo free3 = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free3);
                loadUserPhoto(free3.userPhoto, holder.freeReviewHead);
                setLevelIcon(holder.freeReviewLevel, free3.level);
                holder.freeReviewName.setText(free3.name);
                holder.freeReviewCreateDate.setText(free3.createTm.split(" ")[0]);
                // The network check runs before the dialog opens, whereas confirmHandOver opens
                // the dialog first and checks the network on confirm.
                holder.freeReviewReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (NetworkUtils.isNetworkAvailable(activity)) {
                            new ConfirmDialog(activity, "审核", "确定",
                                    "取消", new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onLeftClick() {
                                    // The review itself is not sent from here: the event carries
                                    // the stored token and this entry's id, and whatever
                                    // subscribes to FreeReviewedEvent does the work.
                                    ReceiveListEvent.FreeReviewedEvent event = new ReceiveListEvent.FreeReviewedEvent();
                                    event.token = AppHelper.getToken(activity);
                                    event.frId = free3.id;
                                    EventBus.getDefault().post(event);
                                }

                                // The other button does nothing beyond what ConfirmDialog does
                                // when it is pressed.
                                @Override
                                public void onRightClick() {

                                }
                            }).show();
                        } else {
                            // Without a network the dialog never opens and only a toast is shown.
                            CommonUtils.showToast(activity, "网络连接失败");
                        }
                    }
                });
                break;
            case 11:
                final FreeInfo free4 = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free4);
                loadUserPhoto(free4.userPhoto, holder.freeWaitratedHead);
                setLevelIcon(holder.freeWaitratedLevel, free4.level);
                holder.freeWaitratedName.setText(free4.name);
                holder.freeWaitratedCreateDate.setText(free4.createTm.split(" ")[0]);
                // Sends freeId rather than taskId, so AssessActivity gets the free entry's id
                // under a different key.
                holder.freeWaitratedRated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        intent.putExtra("freeId", free4.id);
                        intent.putExtra("level", free4.level);
                        intent.putExtra("funType", "0");
                        activity.startActivityForResult(intent, ReceiveListActivity.REQUEST_CODE);
                    }
                });
                break;
            case 12:
                final FreeInfo free5 = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free5);
                loadUserPhoto(free5.userPhoto, holder.freeCompleteHead);
                setLevelIcon(holder.freeCompleteLevel, free5.level);
                holder.freeCompleteName.setText(free5.name);
                holder.freeCompleteCreateDate.setText(free5.createTm.split(" ")[0]);
                // Same launch as the state-11 row, built from this entry's id and level.
                holder.freeCompleteAddRated.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        intent.putExtra("freeId", free5.id);
                        intent.putExtra("level", free5.level);
                        intent.putExtra("funType", "0");
                        activity.startActivityForResult(intent, ReceiveListActivity.REQUEST_CODE);
                    }
                });
                break;
            case 13:
                final FreeInfo free6 = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free6);
                loadUserPhoto(free6.userPhoto, holder.freeOverdueHead);
                setLevelIcon(holder.freeOverdueLevel, free6.level);
                holder.freeOverdueName.setText(free6.name);
                holder.freeOverdueCreateDate.setText(free6.createTm.split(" ")[0]);
                break;
            case 14:
                final FreeInfo free7 = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free7);
                loadUserPhoto(free7.userPhoto, holder.freeEndHead);
                setLevelIcon(holder.freeEndLevel, free7.level);
                holder.freeEndName.setText(free7.name);
                holder.freeEndCreateDate.setText(free7.createTm.split(" ")[0]);
                break;
            default:
                break;
        }
        // Returned even for the default case, where neither switch set any widget.
        return convertView;
    }

    // Task states map to view types 1-7, free item states to 8-14
    private int getItemType(int position) {
        // TextUtils.equals accepts null, so an entry with a null stype falls through to -1 instead
        // of throwing.
        if (TextUtils.equals(items.get(position).stype, "1")) {
            TaskInfo task = (TaskInfo) items.get(position).object;
            // The task state string is the view type itself; for example, state "2" gives type 2,
            // the layout with the delivery button. A state that is not an integer throws
            // NumberFormatException.
            return Integer.parseInt(task.state);
        } else if (TextUtils.equals(items.get(position).stype, "2")) {
            FreeInfo freeInfo = (FreeInfo) items.get(position).object;
            // The offset of 7 puts free entries after the seven task types; for example, free
            // state "3" gives 10, the row with the review button.
            return Integer.parseInt(freeInfo.state) + 7;
        }
        // Returned for any stype other than "1" or "2"; getView then matches no case in either
        // switch.
        return -1;
    }

    /**
     * Sets the level badge from the level string, and any level other than "0", "1" or "2" (null
     * included) leaves the current drawable as it is, so a recycled row can keep the previous
     * entry's icon.
     */
    private void setLevelIcon(ImageView imageView, String level) {
        // The order is reversed: level "0" shows grade 3 and level "2" shows grade 1.
        if (TextUtils.equals(level, "0")) {
            imageView.setImageResource(R.mipmap.icon_grade_3);
        } else if (TextUtils.equals(level, "1")) {
            imageView.setImageResource(R.mipmap.icon_grade_2);
        } else if (TextUtils.equals(level, "2")) {
            imageView.setImageResource(R.mipmap.icon_grade_1);
        }
    }

    /**
     * Public so the hosting activity can also trigger a hand-over; it requires that activity to be
     * a ReceiveListActivity, because the confirm branch casts it.
     */
    public void confirmHandOver(final String taskId) {
        new ConfirmDialog(activity, "交付", "确定",
                "取消", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onLeftClick() {
                // Checked only after the user confirms, so without a network the dialog still
                // appears and is followed by a toast.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    ((ReceiveListActivity) activity).showLoading();
                    ReceiveListEvent.TaskHandOverEvent event = new ReceiveListEvent.TaskHandOverEvent();
                    event.taId = taskId;
                    event.token = AppHelper.getToken(activity);
                    // Posting only queues the event for subscribers; whether the hand-over
                    // succeeds is not known when this method returns.
                    EventBus.getDefault().post(event);
                } else {
                    CommonUtils.showToast(activity, "网络连接失败");
                }
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }

    /**
     * Loads the avatar URL into the given view through Glide; a null or empty URL is passed to
     * Glide unchanged.
     */
    private void loadUserPhoto(String userPhoto, final ImageView imageView) {
        // Glide.with(activity) ties the request to the activity's lifecycle, so loads pause and
        // are cleared with it.
        com.bumptech.glide.Glide.with(activity).load(userPhoto)
                .placeholder(R.mipmap.default_head)
                .into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {
                        // Because a SimpleTarget is used instead of into(imageView), the drawable
                        // is set only here, once the load has finished.
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Holds the widgets of one inflated row under tag_first; fields are grouped by layout in the
     * same order as the switch cases, and only the group that matches the row's view type is
     * filled.
     */
    public static class ViewHolder {
        /**
         * Fields of the state-1 task layout, set only in case 1 of the inflate switch.
         */
        CircleImageView taskConfirmHead;
        ImageView taskConfirmLevel;
        TextView taskConfirmName;
        TextView taskConfirmCreateDate;
        /**
         * No layout in the inflate switch assigns these extra fields.
         */
        CircleImageView extraHead;
        ImageView extraLevel;
        TextView extraName;
        TextView extraCreateDate;
        TextView extraAction;
        /**
         * Fields of the state-2 task layout, including the delivery button that calls
         * confirmHandOver.
         */
        CircleImageView taskDeliveryHead;
        ImageView taskDeliveryLevel;
        TextView taskDeliveryName;
        TextView taskDeliveryCreateDate;
        TextView taskDeliveryDelivery;
        CircleImageView taskReviewHead;
        ImageView taskReviewLevel;
        TextView taskReviewName;
        TextView taskReviewCreateDate;
        CircleImageView taskRatedHead;
        ImageView taskRatedLevel;
        TextView taskRatedName;
        TextView taskRatedCreateDate;
        TextView taskRatedAddRated;
        CircleImageView taskCompleteHead;
        ImageView taskCompleteLevel;
        TextView taskCompleteName;
        TextView taskCompleteCreateDate;
        TextView taskCompleteAddRated;
        CircleImageView taskOverdueHead;
        ImageView taskOverdueLevel;
        TextView taskOverdueName;
        TextView taskOverdueCreateDate;
        CircleImageView taskEndHead;
        ImageView taskEndLevel;
        TextView taskEndName;
        TextView taskEndCreateDate;
        /**
         * The free-entry groups start here and follow view types 8 to 14 in order.
         */
        CircleImageView freeConfirmHead;
        ImageView freeConfirmLevel;
        TextView freeConfirmName;
        TextView freeConfirmCreateDate;
        CircleImageView freeOngoingHead;
        ImageView freeOngoingLevel;
        TextView freeOngoingName;
        TextView freeOngoingCreateDate;
        CircleImageView freeReviewHead;
        ImageView freeReviewLevel;
        TextView freeReviewName;
        TextView freeReviewCreateDate;
        /**
         * The review button of type 10, whose listener checks the network before opening the
         * confirmation dialog.
         */
        TextView freeReviewReview;
        CircleImageView freeWaitratedHead;
        ImageView freeWaitratedLevel;
        TextView freeWaitratedName;
        TextView freeWaitratedCreateDate;
        /**
         * The rating button of type 11, which starts AssessActivity with freeId.
         */
        TextView freeWaitratedRated;
        CircleImageView freeCompleteHead;
        ImageView freeCompleteLevel;
        TextView freeCompleteName;
        TextView freeCompleteCreateDate;
        TextView freeCompleteAddRated;
        CircleImageView freeOverdueHead;
        ImageView freeOverdueLevel;
        TextView freeOverdueName;
        TextView freeOverdueCreateDate;
        CircleImageView freeEndHead;
        ImageView freeEndLevel;
        TextView freeEndName;
        TextView freeEndCreateDate;
    }
}
