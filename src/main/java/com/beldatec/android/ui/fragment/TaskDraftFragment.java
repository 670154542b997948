/*
 * Task-draft tab built on PagedListFragment: loadPage posts a ReqTaskDraftEvent over EventBus, and
 * the success or failure event returns on the main thread to showPage or pageFailed. Those update
 * the paging state and the DraftAdapter. Delete results arrive the same way; a successful delete
 * drops the row by task id and rechecks the empty tip.
 */
package com.beldatec.android.ui.fragment;

import android.os.Bundle;

import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.DraftEvent;
import com.beldatec.android.model.DraftInfo;
import com.beldatec.android.ui.adapter.DraftAdapter;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Draft box tab "任务": the user's task drafts (state "0"). Rows edit a draft or delete it
 * (DraftAdapter).
 */
public class TaskDraftFragment extends PagedListFragment<DraftInfo, DraftAdapter> {

    /**
     * @param firstPage 1-based page loaded first and again on each pull
     */
    public static TaskDraftFragment newInstance(int firstPage) {
        // The base class reads "firstPage" in onCreate; a fragment built without it starts at page
        // 1.
        Bundle args = new Bundle();
        args.putInt("firstPage", firstPage);
        TaskDraftFragment fragment = new TaskDraftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DraftAdapter createAdapter() {
        return new DraftAdapter(getActivity());
    }

    @Override
    protected void showRows(boolean refresh, List<DraftInfo> rows) {
        adapter.updateDrafts(refresh, rows);
    }

    @Override
    protected void loadPage(int page) {
        // Token and user id are read from AppHelper on every request, using the context set in
        // onAttach.
        DraftEvent.ReqTaskDraftEvent event = new DraftEvent.ReqTaskDraftEvent();
        event.token = AppHelper.getToken(context);
        event.userId = AppHelper.getUserId(context);
        event.currentPage = page;
        event.state = "0";
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(DraftEvent.ReqTaskDraftSucEvent event) {
        // showPage parses the entity's totalPageSize string to decide whether a load-more page
        // went past the end.
        showPage(event.draftEntity.objects, event.draftEntity.totalPageSize);
    }

    public void onEventMainThread(DraftEvent.ReqTaskDraftFailEvent event) {
        pageFailed();
    }

    public void onEventMainThread(DraftEvent.DeleteTaskDraftSucEvent event) {
        // showEmpty follows so the empty tip appears once the last task draft is deleted.
        adapter.removeDraft(event.taskId);
        showEmpty();
    }

    public void onEventMainThread(DraftEvent.DeleteTaskDraftFailEvent event) {
        // Only the server's message is shown; the list is left as it was.
        CommonUtils.showToast(context, event.res_msg);
    }
}
