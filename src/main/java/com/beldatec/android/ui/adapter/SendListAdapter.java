/*
 * Backs the list of a user's own sent items, where each row is a task (stype "1", payload
 * TaskInfo) or a free item (stype "2", payload FreeInfo). Each row is drawn with one of sixteen
 * layouts, chosen from its kind, its state and, for state "1", its applicant count. The owning
 * SendListActivity fills rows with setItems, changes states with updateItemState and drops rows
 * with removeItem, and each of these calls notifyDataSetChanged so the list redraws. Row buttons
 * either start other screens, some for a result with request codes 100 to 104 that return to the
 * activity, or open a confirm dialog. When confirmed, the dialog posts a delete or stop event
 * carrying the session token on the default EventBus. The adapter's only state is the row list,
 * the activity and its inflater.
 */
package com.beldatec.android.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.SendListEvent;
import com.beldatec.android.event.StopEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.SendListChild;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.activity.AssessActivity;
import com.beldatec.android.ui.activity.FreeApplicantListActivity;
import com.beldatec.android.ui.activity.SendFreeActivity;
import com.beldatec.android.ui.activity.SendListActivity;
import com.beldatec.android.ui.activity.SendTaskActivity;
import com.beldatec.android.ui.activity.TaskApplicantListActivity;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are recycled per view type, so getItemViewType, getViewTypeCount, the inflate switch and
 * the bind switch in getView must all use the same numbering 0 to 15.
 */
public class SendListAdapter extends BaseAdapter {

    /**
     * The owning screen. It is the Context for inflating, dialogs and toasts, and it starts every
     * screen. It also supplies showAuditDialog, showHandOverDialog and showLoading, so this
     * adapter needs a SendListActivity and not just any Activity.
     */
    private SendListActivity activity;
    /**
     * Rows in display order. An index here is the adapter position, the row id and the value sent
     * as itemID in delete events.
     */
    private List<SendListChild> items;
    /**
     * Built once from the activity so that getView does not look up an inflater for every row.
     */
    private LayoutInflater inflater;

    public SendListAdapter(SendListActivity activity) {
        this.activity = activity;
        // Starts empty, so getCount is 0 and no rows show until setItems is called.
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(this.activity);
    }

    /**
     * Takes the index as a decimal string, the same form the delete events put in itemID.
     * Integer.parseInt yields an int, so List.remove(int) removes by index, not by value. For
     * example, "2" drops the third row and moves later rows up by one. A non-numeric string throws
     * NumberFormatException, and an index outside 0..size-1 throws IndexOutOfBoundsException; both
     * happen before the list changes.
     */
    public void removeItem(String position) {
        this.items.remove(Integer.parseInt(position));
        // A redraw is needed because every position after the removed one now points at a
        // different row.
        notifyDataSetChanged();
    }

    /**
     * With isRefresh true the rows are replaced: 10 rows followed by setItems(true, five rows)
     * leaves 5. With false the new rows are appended: 10 rows followed by setItems(false, five
     * rows) gives 15, as when loading a next page. No duplicate check is done, and a null list
     * makes addAll throw before any redraw.
     */
    public void setItems(boolean isRefresh, List<SendListChild> items) {
        if (isRefresh) {
            // Clearing first keeps the old rows from staying above the fresh ones on a refresh.
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Finds rows whose kind matches type (1 for tasks, 2 for free items) and whose payload id
     * equals id. It then writes state into that payload and redraws, so the next getView picks the
     * layout for the new state. Row objects are changed in place; nothing is fetched again.
     */
    public void updateItemState(final int type, final String id, final String state) {
        // Observable.from emits each row of the live list in order. Every row that passes the
        // filter reaches the subscriber below.
        Observable.from(items).filter(new Func1<SendListChild, Boolean>() {
            @Override
            public Boolean call(SendListChild sendListChild) {
                // Both stype and type must agree before the payload is cast, so a FreeInfo is
                // never cast to TaskInfo. For example, type 1 with id "a" matches only stype "1"
                // rows whose TaskInfo id is "a". TextUtils.equals treats two nulls as equal, so a
                // null id matches payloads whose id is null.
                if (TextUtils.equals(sendListChild.stype, "1") && type == 1) {
                    return TextUtils.equals(((TaskInfo) sendListChild.object).id, id);
                } else if (TextUtils.equals(sendListChild.stype, "2") && type == 2) {
                    return TextUtils.equals(((FreeInfo) sendListChild.object).id, id);
                } else {
                    // Rows of the other kind, or with any stype other than "1" or "2", are
                    // skipped.
                    return false;
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<SendListChild>() {
            // The walk and the update are both scheduled on the Android main thread, where this
            // adapter's views live. Because of that scheduling, the state change and redraw may
            // run after updateItemState has already returned.
            @Override
            public void call(SendListChild sendListChild) {
                // The stype decides which payload class holds the state field. The filter has
                // already passed only stype "1" or "2" rows whose kind matches type.
                if (TextUtils.equals(sendListChild.stype, "1")) {
                    ((TaskInfo) sendListChild.object).state = state;
                } else if (TextUtils.equals(sendListChild.stype, "2")) {
                    ((FreeInfo) sendListChild.object).state = state;
                }
                // Runs once per matching row; if nothing matches, nothing is redrawn.
                SendListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // Row count is the list size. It is zero after construction or after a refresh with an
        // empty list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the SendListChild wrapper, not the TaskInfo or FreeInfo it holds.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable. After removeItem, every row after
        // the removed one has a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to getViewType, so ListView hands back only views that were built for the same
        // kind and state.
        return getViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every type getViewType gives for a known state, which is 0 to 15. ListView
        // keeps a separate pool of recycled rows for each of these types.
        return 16;
    }

    // Tasks (stype "1") map to types 0-7 and free items (stype "2") to 8-15 by state; -1 otherwise.
    private int getViewType(int position) {
        // For the same state, a free item's type is the task's type plus 8. For example, a task in
        // state "3" gets 3, and a free item in state "3" gets 11.
        if (TextUtils.equals(items.get(position).stype, "1")) {
            // A stype "1" row must carry a TaskInfo payload; any other payload class throws
            // ClassCastException on this cast.
            TaskInfo taskInfo = (TaskInfo) items.get(position).object;
            // Only state "1" splits into two layouts: one without applicants, and one showing the
            // applicant count and a select button.
            if (TextUtils.equals(taskInfo.state, "1")) {
                // applyCount is compared as text. "3" gives 1, while "0", "" or null gives 0.
                // TextUtils.isEmpty covers both null and "", and a value such as "00" counts as
                // non-zero and gives 1.
                if (!TextUtils.equals(taskInfo.applyCount, "0") && !TextUtils.isEmpty(taskInfo.applyCount)) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (TextUtils.equals(taskInfo.state, "2")) {
                return 2;
            } else if (TextUtils.equals(taskInfo.state, "3")) {
                return 3;
            } else if (TextUtils.equals(taskInfo.state, "4")) {
                return 4;
            } else if (TextUtils.equals(taskInfo.state, "5")) {
                return 5;
            } else if (TextUtils.equals(taskInfo.state, "6")) {
                return 6;
            } else if (TextUtils.equals(taskInfo.state, "7")) {
                return 7;
            }
        } else if (TextUtils.equals(items.get(position).stype, "2")) {
            // A stype "2" row must carry a FreeInfo payload for this cast.
            FreeInfo freeInfo = (FreeInfo) items.get(position).object;
            if (TextUtils.equals(freeInfo.state, "1")) {
                // Same applicant split as for tasks: applyCount "2" gives 9, and "0", "" or null
                // gives 8.
                if (!TextUtils.equals(freeInfo.applyCount, "0") && !TextUtils.isEmpty(freeInfo.applyCount)) {
                    return 9;
                } else {
                    return 8;
                }
            } else if (TextUtils.equals(freeInfo.state, "2")) {
                return 10;
            } else if (TextUtils.equals(freeInfo.state, "3")) {
                return 11;
            } else if (TextUtils.equals(freeInfo.state, "4")) {
                return 12;
            } else if (TextUtils.equals(freeInfo.state, "5")) {
                return 13;
            } else if (TextUtils.equals(freeInfo.state, "6")) {
                return 14;
            } else if (TextUtils.equals(freeInfo.state, "7")) {
                return 15;
            }
        }
        // Reached for an stype other than "1" or "2", or for a state outside "1" to "7". The value
        // -1 matches none of the cases in getView.
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        ViewHolder holder = null;
        // ListView passes back only a view of the same type, so the holder stored on it already
        // holds the fields of this row's layout. Only a new view needs inflating and findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            // Each case inflates one layout and caches only the TextViews that layout has, so the
            // holder's other fields stay null. The bind switch below reads exactly the fields set
            // by the same case number. Because inflate is called with a null parent, the layout
            // root gets no layout params from the list.
            switch (getItemViewType(position)) {
                case 0:
                    // Type 0 is a task in state "1" with no applicants. It caches the name, time,
                    // description and stop button.
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_wait_receive, null);
                    holder.taskWrNameTv = (TextView) convertView.findViewById(R.id.task_WR_name_tv);
                    holder.taskWrTimeTv = (TextView) convertView.findViewById(R.id.task_WR_time_tv);
                    holder.taskWrDescribeTv = (TextView) convertView.findViewById(R.id.task_WR_describe_tv);
                    holder.taskWrStopTv = (TextView) convertView.findViewById(R.id.task_WR_stop_tv);
                    break;
                case 1:
                    // Type 1 adds the applicant count text and a select button to the fields of
                    // type 0.
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_wait_receive_two, null);
                    holder.taskWrtNameTv = (TextView) convertView.findViewById(R.id.task_WRT_name_tv);
                    holder.taskWrtStateValueTv = (TextView) convertView.findViewById(R.id.task_WRT_stateValueTv);
                    holder.taskWrtTimeTv = (TextView) convertView.findViewById(R.id.task_WRT_time_tv);
                    holder.taskWrtDescribeTv = (TextView) convertView.findViewById(R.id.task_WRT_describe_tv);
                    holder.taskWrtStopTv = (TextView) convertView.findViewById(R.id.task_WRT_stop_tv);
                    holder.taskWrtSelectTv = (TextView) convertView.findViewById(R.id.task_WRT_select_tv);
                    break;
                case 2:
                    // Running tasks cache only the name, the description and the link to the
                    // applicant list.
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_running, null);
                    holder.taskRunningNameTv = (TextView) convertView.findViewById(R.id.task_Running_name_tv);
                    holder.taskRunningDescribeTv = (TextView) convertView.findViewById(R.id.task_Running_describe_tv);
                    holder.taskRunningWatchListTv = (TextView) convertView.findViewById(R.id.task_running_watch_recevice_list_tv);
                    break;
                case 3:
                    // Task type 3 has a confirm button that leads to the activity's audit dialog.
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_wait_check, null);
                    holder.taskWaitCheckNameTv = (TextView) convertView.findViewById(R.id.task_wait_check_name_tv);
                    holder.taskWaitCheckDescribeTv = (TextView) convertView.findViewById(R.id.task_wait_check_describe_tv);
                    holder.taskWaitCheckSureTv = (TextView) convertView.findViewById(R.id.task_wait_check_sure_tv);
                    holder.taskWaitCheckWatchListTv = (TextView) convertView.findViewById(R.id.task_wait_check_watch_recevice_list_tv);
                    break;
                case 4:
                    // Task types 4 and 5 both have an evaluate button; type 5 adds a release-again
                    // button.
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_wait_evaluate, null);
                    holder.taskWaitEvaluateNameTv = (TextView) convertView.findViewById(R.id.task_wait_evaluate_name_tv);
                    holder.taskWaitEvaluateDescribeTv = (TextView) convertView.findViewById(R.id.task_wait_evaluate_describe_tv);
                    holder.taskWaitEvaluateEvaluateTv = (TextView) convertView.findViewById(R.id.task_wait_evaluate_evaluate_tv);
                    holder.taskWaitEvaluateWatchListTv = (TextView) convertView.findViewById(R.id.task_wait_evaluate_watch_recevice_list_tv);
                    break;
                case 5:
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_complete, null);
                    holder.taskCompleteNameTv = (TextView) convertView.findViewById(R.id.task_complete_name_tv);
                    holder.taskCompleteDescribeTv = (TextView) convertView.findViewById(R.id.task_complete_describe_tv);
                    holder.taskCompleteEvaluateTv = (TextView) convertView.findViewById(R.id.task_complete_add_evaluate);
                    holder.taskCompleteReleaseAgainTv = (TextView) convertView.findViewById(R.id.task_complete_add_release_again);
                    holder.taskCompleteWatchListTv = (TextView) convertView.findViewById(R.id.task_complete_watch_recevice_list_tv);
                    break;
                case 6:
                    // Expired and closed tasks (types 6 and 7) share one set of roles: delete,
                    // release again and applicant list.
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_expired, null);
                    holder.taskExpiredNameTv = (TextView) convertView.findViewById(R.id.task_expired_name_tv);
                    holder.taskExpiredDescribeTv = (TextView) convertView.findViewById(R.id.task_expired_describe_tv);
                    holder.taskExpiredDelTv = (TextView) convertView.findViewById(R.id.task_expired_del_tv);
                    holder.taskExpiredReleaseAgainTv = (TextView) convertView.findViewById(R.id.task_expired_again_rel_tv);
                    holder.taskExpiredWatchListTv = (TextView) convertView.findViewById(R.id.task_expired_watch_recevice_list_tv);
                    break;
                case 7:
                    convertView = inflater.inflate(R.layout.item_my_send_list_task_stop, null);
                    holder.taskCloseNameTv = (TextView) convertView.findViewById(R.id.task_close_name_tv);
                    holder.taskCloseDescribeTv = (TextView) convertView.findViewById(R.id.task_close_describe_tv);
                    holder.taskCloseDelTv = (TextView) convertView.findViewById(R.id.task_close_del_tv);
                    holder.taskCloseReleaseAgainTv = (TextView) convertView.findViewById(R.id.task_close_again_rel_tv);
                    holder.taskCloseWatchListTv = (TextView) convertView.findViewById(R.id.task_close_watch_recevice_list_tv);
                    break;
                case 8:
                    // The free layouts mirror the task ones eight types higher; type 8 is the free
                    // counterpart of type 0.
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_wait_receive, null);
                    holder.freeWrNameTv = (TextView) convertView.findViewById(R.id.free_wr_name_tv);
                    holder.freeWrTimeTv = (TextView) convertView.findViewById(R.id.free_wr_time_tv);
                    holder.freeWrDescribeTv = (TextView) convertView.findViewById(R.id.free_wr_describe_tv);
                    holder.freeWrStopTv = (TextView) convertView.findViewById(R.id.free_wr_stop_tv);
                    break;
                case 9:
                    // Type 9 caches no time field, unlike its task counterpart type 1, so no date
                    // is shown for it.
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_wait_receive_two, null);
                    holder.freeWrtNameTv = (TextView) convertView.findViewById(R.id.free_WRT_name_tv);
                    holder.freeWrtStateValueTv = (TextView) convertView.findViewById(R.id.free_WRT_stateValueTv);
                    holder.freeWrtDescribeTv = (TextView) convertView.findViewById(R.id.free_WRT_describe_tv);
                    holder.freeWrtStopTv = (TextView) convertView.findViewById(R.id.free_WRT_stop_tv);
                    holder.freeWrtSelectTv = (TextView) convertView.findViewById(R.id.free_WRT_select_tv);
                    break;
                case 10:
                    // Running free items get an extra ready button that the task running layout
                    // lacks.
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_running, null);
                    holder.freeRunningNameTv = (TextView) convertView.findViewById(R.id.free_running_name_tv);
                    holder.freeRunningDescribeTv = (TextView) convertView.findViewById(R.id.free_running_describe_tv);
                    holder.freeRunningReadyTv = (TextView) convertView.findViewById(R.id.free_running_ready_tv);
                    holder.freeRunningWatchListTv = (TextView) convertView.findViewById(R.id.free_running_watch_recevice_list_tv);
                    break;
                case 11:
                    // Free items waiting for check have only the list link and no confirm button,
                    // unlike task type 3.
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_wait_check, null);
                    holder.freeWaitCheckNameTv = (TextView) convertView.findViewById(R.id.free_wc_name_tv);
                    holder.freeWaitCheckDescribeTv = (TextView) convertView.findViewById(R.id.free_wc_describe_tv);
                    holder.freeWaitCheckWatchListTv = (TextView) convertView.findViewById(R.id.free_wc_watch_recevice_list_tv);
                    break;
                case 12:
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_wait_evaluate, null);
                    holder.freeWaitEvaluateNameTv = (TextView) convertView.findViewById(R.id.free_wait_evaluate_name_tv);
                    holder.freeWaitEvaluateDescribeTv = (TextView) convertView.findViewById(R.id.free_wait_evaluate_describe_tv);
                    holder.freeWaitEvaluateEvaluateTv = (TextView) convertView.findViewById(R.id.free_wait_evaluate_evaluate);
                    holder.freeWaitEvaluateWatchListTv = (TextView) convertView.findViewById(R.id.free_wait_evaluate_watch_recevice_list_tv);
                    break;
                case 13:
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_complete, null);
                    holder.freeCompleteNameTv = (TextView) convertView.findViewById(R.id.free_complete_name_tv);
                    holder.freeCompleteDescribeTv = (TextView) convertView.findViewById(R.id.free_complete_describe_tv);
                    holder.freeCompleteEvaluateTv = (TextView) convertView.findViewById(R.id.free_complete_add_evaluate);
                    holder.freeCompleteWatchListTv = (TextView) convertView.findViewById(R.id.free_complete_watch_recevice_list_tv);
                    break;
                case 14:
                    // Overdue free items, type 14, use the same roles as expired tasks: delete,
                    // release again and applicant list.
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_overdue, null);
                    holder.freeOverdueNameTv = (TextView) convertView.findViewById(R.id.freeOverdueNameTv);
                    holder.freeOverdueDescribeTv = (TextView) convertView.findViewById(R.id.freeOverdueDescribeTv);
                    holder.freeOverdueDelTv = (TextView) convertView.findViewById(R.id.freeOverdueDelTv);
                    holder.freeOverdueReleaseTv = (TextView) convertView.findViewById(R.id.freeOverdueReleaseTv);
                    holder.freeOverdueWatchListTv = (TextView) convertView.findViewById(R.id.freeOverdueWatchReceviceListTv);
                    break;
                case 15:
                    convertView = inflater.inflate(R.layout.item_my_send_list_free_stop, null);
                    holder.freeCloseNameTv = (TextView) convertView.findViewById(R.id.free_close_name_tv);
                    holder.freeCloseDescribeTv = (TextView) convertView.findViewById(R.id.free_close_describe_tv);
                    holder.freeCloseDelTv = (TextView) convertView.findViewById(R.id.free_close_del_tv);
                    holder.freeCloseReleaseAgainTv = (TextView) convertView.findViewById(R.id.free_close_again_rel_tv);
                    holder.freeCloseWatchListTv = (TextView) convertView.findViewById(R.id.free_close_watch_recevice_list_tv);
                    break;
            }
            // The holder is stored under tag_first and the bound model under tag_second. Keyed
            // tags let both sit on one view without overwriting each other.
            convertView.setTag(R.id.tag_first, holder);
        } else {
            // Reuse path: only the cached holder is read back, and the row's data is bound again
            // below.
            holder = (ViewHolder) convertView.getTag(R.id.tag_first);
        }

        // Binding runs for new and recycled views alike. Every listener is set again, so a
        // recycled row never keeps the click target of the item it showed before.
        switch (getItemViewType(position)) {
            case 0:
                final TaskInfo task_wait_receive = (TaskInfo) items.get(position).object;
                // The current payload is put on the row under tag_second and replaced on every
                // bind.
                convertView.setTag(R.id.tag_second, task_wait_receive);
                holder.taskWrNameTv.setText(task_wait_receive.name);
                // Shows only the part of createTm before the first space, so "A B" shows "A"; with
                // no space the whole string is shown. A null createTm throws NullPointerException
                // here.
                holder.taskWrTimeTv.setText(task_wait_receive.createTm.split(" ")[0]);
                holder.taskWrDescribeTv.setText(task_wait_receive.descrption);
                holder.taskWrStopTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 1 marks a task for confirmStop and for the StopEvent it posts.
                        confirmStop(1, task_wait_receive.id);
                    }
                });
                break;
            case 1:
                final TaskInfo task_wait_receive_two = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_wait_receive_two);
                holder.taskWrtNameTv.setText(task_wait_receive_two.name);
                // The count text is the raw applyCount string plus a fixed suffix, so "3" gives
                // "3人申请".
                holder.taskWrtStateValueTv.setText(task_wait_receive_two.applyCount + "人申请");
                holder.taskWrtTimeTv.setText(task_wait_receive_two.createTm.split(" ")[0]);
                holder.taskWrtDescribeTv.setText(task_wait_receive_two.descrption);
                holder.taskWrtSelectTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // The applicant screen gets this row's position as well as the task id.
                        // The position is the one captured when the row was bound.
                        intent.putExtra("taskId", task_wait_receive_two.id);
                        intent.putExtra("position", position);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        // Request code 100 identifies this launch when the result comes back to
                        // the activity's onActivityResult.
                        activity.startActivityForResult(intent, 100);
                    }
                });
                holder.taskWrtStopTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmStop(1, task_wait_receive_two.id);
                    }
                });
                break;
            case 2:
                // Running tasks can only open the applicant list for viewing.
                final TaskInfo task_running = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_running);
                holder.taskRunningNameTv.setText(task_running.name);
                holder.taskRunningDescribeTv.setText(task_running.descrption);
                holder.taskRunningWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_running.id);
                        // showBtn false is passed on every task applicant-list launch except the
                        // type 1 select path, which starts for a result instead.
                        intent.putExtra("showBtn", false);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 3:
                // Tasks waiting for check offer the audit action and a view-only applicant list.
                final TaskInfo task_wait_check = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_wait_check);
                holder.taskWaitCheckNameTv.setText(task_wait_check.name);
                holder.taskWaitCheckDescribeTv.setText(task_wait_check.descrption);
                holder.taskWaitCheckSureTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The audit is handled by the activity's own dialog, which receives only
                        // the task id.
                        activity.showAuditDialog(task_wait_check.id);
                    }
                });
                holder.taskWaitCheckWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_wait_check.id);
                        intent.putExtra("showBtn", false);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 4:
                // Tasks waiting for evaluation offer evaluation and a view-only applicant list.
                final TaskInfo task_wait_evaluate = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_wait_evaluate);
                holder.taskWaitEvaluateNameTv.setText(task_wait_evaluate.name);
                holder.taskWaitEvaluateDescribeTv.setText(task_wait_evaluate.descrption);
                holder.taskWaitEvaluateEvaluateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_wait_evaluate.id);
                        // level and funType "1" go to the assessment screen. Tasks awaiting
                        // evaluation use request code 104, and completed tasks use 103 below.
                        intent.putExtra("level", task_wait_evaluate.level);
                        intent.putExtra("funType", "1");
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        activity.startActivityForResult(intent, 104);
                    }
                });
                holder.taskWaitEvaluateWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_wait_evaluate.id);
                        intent.putExtra("showBtn", false);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 5:
                final TaskInfo task_complete = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_complete);
                holder.taskCompleteNameTv.setText(task_complete.name);
                holder.taskCompleteDescribeTv.setText(task_complete.descrption);
                holder.taskCompleteEvaluateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_complete.id);
                        intent.putExtra("level", task_complete.level);
                        intent.putExtra("funType", "1");
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        // Request code 103 separates this launch from the 104 used for tasks
                        // awaiting evaluation.
                        activity.startActivityForResult(intent, 103);
                    }
                });
                holder.taskCompleteReleaseAgainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Release again opens the task edit screen and closes this list; see
                        // editTask.
                        editTask(task_complete.id);
                    }
                });
                holder.taskCompleteWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_complete.id);
                        intent.putExtra("showBtn", false);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 6:
                // Expired tasks can be deleted, released again or have their applicant list
                // viewed.
                final TaskInfo task_expired = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_expired);
                holder.taskExpiredNameTv.setText(task_expired.name);
                holder.taskExpiredDescribeTv.setText(task_expired.descrption);
                holder.taskExpiredDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time is carried into the delete event's
                        // itemID.
                        confirmDeleteTask(task_expired.id, position);
                    }
                });
                holder.taskExpiredReleaseAgainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editTask(task_expired.id);
                    }
                });
                holder.taskExpiredWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_expired.id);
                        intent.putExtra("showBtn", false);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 7:
                // Closed tasks share the expired tasks' actions and call the same helpers.
                final TaskInfo task_close = (TaskInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, task_close);
                holder.taskCloseNameTv.setText(task_close.name);
                holder.taskCloseDescribeTv.setText(task_close.descrption);
                holder.taskCloseDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDeleteTask(task_close.id, position);
                    }
                });
                holder.taskCloseReleaseAgainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editTask(task_close.id);
                    }
                });
                holder.taskCloseWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("taskId", task_close.id);
                        intent.putExtra("showBtn", false);
                        intent.setClassName(activity.getPackageName(), TaskApplicantListActivity.class.getName());
                        activity.startActivity(intent);
                    }
                });
                break;
            case 8:
                // Type 8 is the free item counterpart of type 0; only its stop action differs in
                // kind.
                final FreeInfo free_wait_receive = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_wait_receive);
                holder.freeWrNameTv.setText(free_wait_receive.name);
                holder.freeWrTimeTv.setText(free_wait_receive.createTm.split(" ")[0]);
                holder.freeWrDescribeTv.setText(free_wait_receive.descrption);
                holder.freeWrStopTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 2 marks a free item for confirmStop and its StopEvent.
                        confirmStop(2, free_wait_receive.id);
                    }
                });
                break;
            case 9:
                // Free items with applicants; note that no time text is bound for this layout.
                final FreeInfo free_wait_receive_two = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_wait_receive_two);
                holder.freeWrtNameTv.setText(free_wait_receive_two.name);
                holder.freeWrtStateValueTv.setText(free_wait_receive_two.applyCount + "人申请");
                holder.freeWrtDescribeTv.setText(free_wait_receive_two.descrption);
                holder.freeWrtSelectTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Only the free id is passed here, while the task select path also passes
                        // the position. Request code 101.
                        intent.putExtra("freeId", free_wait_receive_two.id);
                        intent.setClassName(activity.getPackageName(), FreeApplicantListActivity.class.getName());
                        activity.startActivityForResult(intent, 101);
                    }
                });
                holder.freeWrtStopTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmStop(2, free_wait_receive_two.id);
                    }
                });
                break;
            case 10:
                // Running free items can be handed over through the activity or have their
                // applicant list viewed.
                final FreeInfo free_running = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_running);
                holder.freeRunningNameTv.setText(free_running.name);
                holder.freeRunningDescribeTv.setText(free_running.descrption);
                holder.freeRunningReadyTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Hand-over goes through the activity's dialog with the free item id.
                        activity.showHandOverDialog(free_running.id);
                    }
                });
                holder.freeRunningWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every free applicant-list button goes through openApplicantList, which
                        // sends the id as freeId with showBtn false.
                        openApplicantList(free_running.id);
                    }
                });
                break;
            case 11:
                // Free items waiting for check offer only a view-only applicant list.
                final FreeInfo free_wait_check = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_wait_check);
                holder.freeWaitCheckNameTv.setText(free_wait_check.name);
                holder.freeWaitCheckDescribeTv.setText(free_wait_check.descrption);
                holder.freeWaitCheckWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApplicantList(free_wait_check.id);
                    }
                });
                break;
            case 12:
                final FreeInfo free_wait_evaluate = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_wait_evaluate);
                holder.freeWaitEvaluateNameTv.setText(free_wait_evaluate.name);
                holder.freeWaitEvaluateDescribeTv.setText(free_wait_evaluate.descrption);
                holder.freeWaitEvaluateEvaluateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("freeId", free_wait_evaluate.id);
                        intent.putExtra("level", free_wait_evaluate.level);
                        intent.putExtra("funType", "1");
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        // Both free evaluate buttons, for items awaiting evaluation and for
                        // completed items, use request code 102. The activity therefore cannot
                        // tell them apart by code alone.
                        activity.startActivityForResult(intent, 102);
                    }
                });
                holder.freeWaitEvaluateWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApplicantList(free_wait_evaluate.id);
                    }
                });
                break;
            case 13:
                // Completed free items offer evaluation and a view-only list, with no
                // release-again button.
                final FreeInfo free_complete = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_complete);
                holder.freeCompleteNameTv.setText(free_complete.name);
                holder.freeCompleteDescribeTv.setText(free_complete.descrption);
                holder.freeCompleteEvaluateTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("freeId", free_complete.id);
                        intent.putExtra("level", free_complete.level);
                        intent.putExtra("funType", "1");
                        intent.setClassName(activity.getPackageName(), AssessActivity.class.getName());
                        activity.startActivityForResult(intent, 102);
                    }
                });
                holder.freeCompleteWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApplicantList(free_complete.id);
                    }
                });
                break;
            case 14:
                // Overdue free items offer delete, release again and a view-only list.
                final FreeInfo free_expired = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_expired);
                holder.freeOverdueNameTv.setText(free_expired.name);
                holder.freeOverdueDescribeTv.setText(free_expired.descrption);
                holder.freeOverdueDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deleting an overdue or closed free item goes through confirmDeleteFree
                        // with the position bound for this row.
                        confirmDeleteFree(free_expired.id, position);
                    }
                });
                holder.freeOverdueReleaseTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // editFree opens the free item edit screen and finishes this list.
                        editFree(free_expired.id);
                    }
                });
                holder.freeOverdueWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApplicantList(free_expired.id);
                    }
                });
                break;
            case 15:
                // Closed free items share the overdue actions and call the same helpers.
                final FreeInfo free_close = (FreeInfo) items.get(position).object;
                convertView.setTag(R.id.tag_second, free_close);
                holder.freeCloseNameTv.setText(free_close.name);
                holder.freeCloseDescribeTv.setText(free_close.descrption);
                holder.freeCloseDelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmDeleteFree(free_close.id, position);
                    }
                });
                holder.freeCloseReleaseAgainTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        editFree(free_close.id);
                    }
                });
                holder.freeCloseWatchListTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openApplicantList(free_close.id);
                    }
                });
                break;
        }

        return convertView;
    }

    /* open view */

    private void editTask(String taskId) {
        // Opens the task edit screen with the task id under "taskId".
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), SendTaskActivity.class.getName());
        intent.putExtra("taskId", taskId);
        activity.startActivity(intent);
        // Finishing right after startActivity takes this list off the back stack, so leaving the
        // editor does not return to it.
        activity.finish();
    }

    /**
     * Free item version of editTask: it sends the id under "freeId" to the free edit screen and
     * also finishes the list.
     */
    private void editFree(String freeId) {
        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), SendFreeActivity.class.getName());
        intent.putExtra("freeId", freeId);
        activity.startActivity(intent);
        activity.finish();
    }

    /* open dialog */

    private void confirmDeleteFree(final String id, final int position) {
        // The network is checked before the dialog opens. When offline, only the toast "网络连接失败" is
        // shown and nothing is posted.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // onLeftClick posts the event and onRightClick does nothing, so the left callback acts
            // as the confirm choice.
            new ConfirmDialog(activity, "删除", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onLeftClick() {
                    SendListEvent.DelFreeEvent event = new SendListEvent.DelFreeEvent();
                    event.frId = id;
                    // The position is sent as a decimal string, the same form removeItem parses:
                    // position 4 becomes "4".
                    event.itemID = String.valueOf(position);
                    // The token is read when the user confirms, not when the dialog opened.
                    event.token = AppHelper.getToken(activity);
                    // The adapter only posts the event. Any request, and any later call to
                    // removeItem, happens in whatever subscriber handles DelFreeEvent.
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onRightClick() {
                    // cancel
                }
            }).show();
        } else {
            CommonUtils.showToast(activity, "网络连接失败");
        }
    }

    /**
     * Task counterpart of confirmDeleteFree: same network check and dialog, but it posts
     * DelTaskEvent with taId.
     */
    private void confirmDeleteTask(final String id, final int position) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            new ConfirmDialog(activity, "删除", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onLeftClick() {
                    SendListEvent.DelTaskEvent event = new SendListEvent.DelTaskEvent();
                    event.taId = id;
                    event.itemID = String.valueOf(position);
                    event.token = AppHelper.getToken(activity);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onRightClick() {
                    // cancel
                }
            }).show();
        } else {
            CommonUtils.showToast(activity, "网络连接失败");
        }
    }

    /**
     * type is 1 for tasks and 2 for free items, the same pair updateItemState takes, so a stop
     * outcome can be applied with the type and id sent here.
     */
    private void confirmStop(@NonNull final int type, @NonNull final String id) {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            new ConfirmDialog(activity, "确定要取消吗？", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onLeftClick() {
                    // The loading indicator is shown before the event is posted; nothing in this
                    // adapter hides it again.
                    activity.showLoading();
                    StopEvent event = new StopEvent();
                    event.token = AppHelper.getToken(activity);
                    event.type = type;
                    event.id = id;
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onRightClick() {
                    // cancel
                }
            }).show();
        } else {
            CommonUtils.showToast(activity, "网络连接失败");
        }
    }

    /* link to */

    private void openApplicantList(String id) {
        // Used only for free items. It sends the id as freeId with showBtn false and starts
        // without a result, so no request code comes back.
        Intent intent = new Intent();
        intent.putExtra("freeId", id);
        intent.putExtra("showBtn", false);
        intent.setClassName(activity.getPackageName(), FreeApplicantListActivity.class.getName());
        activity.startActivity(intent);
    }

    /**
     * One holder class serves all sixteen layouts. Each instance has only the fields of the layout
     * it was created for set, and getView reads those fields directly.
     */
    class ViewHolder {
        TextView taskWrNameTv;
        TextView taskWrTimeTv;
        TextView taskWrDescribeTv;
        TextView taskWrSpareTv;
        TextView taskWrStopTv;
        TextView taskWrtNameTv;
        TextView taskWrtStateValueTv;
        TextView taskWrtTimeTv;
        TextView taskWrtDescribeTv;
        TextView taskWrtSpareTv;
        TextView taskWrtStopTv;
        TextView taskWrtSelectTv;
        TextView taskRunningNameTv;
        TextView taskRunningDescribeTv;
        TextView taskRunningWatchListTv;
        TextView taskWaitCheckNameTv;
        TextView taskWaitCheckDescribeTv;
        TextView taskWaitCheckSureTv;
        TextView taskWaitCheckWatchListTv;
        TextView taskWaitEvaluateNameTv;
        TextView taskWaitEvaluateDescribeTv;
        TextView taskWaitEvaluateEvaluateTv;
        TextView taskWaitEvaluateWatchListTv;
        TextView taskCompleteNameTv;
        TextView taskCompleteDescribeTv;
        TextView taskCompleteEvaluateTv;
        TextView taskCompleteReleaseAgainTv;
        TextView taskCompleteWatchListTv;
        TextView taskExpiredNameTv;
        TextView taskExpiredDescribeTv;
        TextView taskExpiredDelTv;
        TextView taskExpiredReleaseAgainTv;
        TextView taskExpiredWatchListTv;
        TextView taskCloseNameTv;
        TextView taskCloseDescribeTv;
        TextView taskCloseDelTv;
        TextView taskCloseReleaseAgainTv;
        TextView taskCloseWatchListTv;
        TextView freeWrNameTv;
        TextView freeWrTimeTv;
        TextView freeWrDescribeTv;
        TextView freeWrStopTv;
        TextView freeWrtNameTv;
        TextView freeWrtStateValueTv;
        TextView freeWrtDescribeTv;
        TextView freeWrtSpareTv;
        TextView freeWrtStopTv;
        TextView freeWrtSelectTv;
        TextView freeRunningNameTv;
        TextView freeRunningDescribeTv;
        TextView freeRunningReadyTv;
        TextView freeRunningWatchListTv;
        TextView freeWaitCheckNameTv;
        TextView freeWaitCheckDescribeTv;
        TextView freeWaitCheckWatchListTv;
        TextView freeWaitEvaluateNameTv;
        TextView freeWaitEvaluateDescribeTv;
        TextView freeWaitEvaluateEvaluateTv;
        TextView freeWaitEvaluateWatchListTv;
        TextView freeCompleteNameTv;
        TextView freeCompleteDescribeTv;
        TextView freeCompleteEvaluateTv;
        TextView freeCompleteWatchListTv;
        TextView freeOverdueNameTv;
        TextView freeOverdueDescribeTv;
        TextView freeOverdueDelTv;
        TextView freeOverdueReleaseTv;
        TextView freeOverdueWatchListTv;
        TextView freeCloseNameTv;
        TextView freeCloseDescribeTv;
        TextView freeCloseDelTv;
        TextView freeCloseReleaseAgainTv;
        TextView freeCloseWatchListTv;
    }
}
