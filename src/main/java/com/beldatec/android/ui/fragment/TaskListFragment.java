/*
 * Followed-task tab on PagedListFragment: loadPage posts a ConcernTaskListEvent with the token and
 * page, and its success or failure event returns on the main thread to showPage or pageFailed.
 * Tapping a row opens TaskDetailsActivity for the TaskInfo tagged on that row. A successful
 * unfollow removes the task from the adapter and updates the empty tip.
 */
package com.beldatec.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ConcernEvent;
import com.beldatec.android.event.TaskFollowEvent;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.activity.TaskDetailsActivity;
import com.beldatec.android.ui.adapter.ConcernTaskListAdapter;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * My follows tab "任务": the tasks the user follows. A row opens the task; unfollowing one
 * (ConcernTaskListAdapter) takes it off the list.
 */
public class TaskListFragment extends PagedListFragment<TaskInfo, ConcernTaskListAdapter> {

    /**
     * @param type the follow type, "0" (ConcernLogic sends taskType "0" itself)
     */
    public static TaskListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected ConcernTaskListAdapter createAdapter() {
        return new ConcernTaskListAdapter(getActivity());
    }

    @Override
    protected void showRows(boolean refresh, List<TaskInfo> rows) {
        adapter.refreshItems(refresh, rows);
    }

    @Override
    protected void openRow(View row) {
        // The footer row carries no task.
        TaskInfo task = (TaskInfo) row.getTag(R.id.tag_second);
        // Any view without a tag_second tag gives null here and returns before starting anything.
        if (task == null) {
            return;
        }
        // The explicit class name within this app's package targets TaskDetailsActivity, with the
        // task id passed as the "taskId" extra.
        Intent intent = new Intent();
        intent.putExtra("taskId", task.id);
        intent.setClassName(getActivity().getPackageName(), TaskDetailsActivity.class.getName());
        startActivity(intent);
    }

    @Override
    protected void loadPage(int page) {
        // Unlike the draft tabs, no user id is sent; the request carries only the token and the
        // page.
        ConcernEvent.ConcernTaskListEvent event = new ConcernEvent.ConcernTaskListEvent();
        event.token = AppHelper.getToken(context);
        event.currentPage = page;
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(ConcernEvent.ConcernTaskListSucEvent event) {
        // showPage decides from currentPage whether these rows replace or extend the list.
        showPage(event.objects, event.totalPageSize);
    }

    public void onEventMainThread(ConcernEvent.ConcernTaskListFailEvent event) {
        pageFailed();
    }

    /**
     * The rows only unfollow (state "0"), which takes the task off this list.
     */
    public void onEventMainThread(TaskFollowEvent.TaskFollowSucEvent event) {
        // TextUtils.equals is null-safe, so an event with a null state, like one with any state
        // other than "0", leaves the list untouched.
        if (TextUtils.equals(event.state, "0")) {
            // showEmpty runs after the removal so the tip appears once the last followed task is
            // gone.
            adapter.removeById(event.taId);
            showEmpty();
            CommonUtils.showToast(context, "取消关注成功");
        }
    }

    public void onEventMainThread(TaskFollowEvent.TaskFollowFailEvent event) {
        // Only the server's message is shown; the row stays.
        CommonUtils.showToast(context, event.res_msg);
    }
}
