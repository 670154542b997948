/*
 * Free-draft tab built on PagedListFragment: loadPage posts a ReqFreeDraftEvent over EventBus, and
 * the success or failure event returns on the main thread to showPage or pageFailed. Those update
 * the paging state and the FreeDraftAdapter. Delete results arrive the same way; a successful
 * delete drops the row by id and rechecks the empty tip.
 */
package com.beldatec.android.ui.fragment;

import android.os.Bundle;

import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.DraftEvent;
import com.beldatec.android.model.DraftInfo;
import com.beldatec.android.ui.adapter.FreeDraftAdapter;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Draft box tab "空闲": the user's free drafts (state "0"). Rows edit a draft or delete it
 * (FreeDraftAdapter).
 */
public class DraftListFragment extends PagedListFragment<DraftInfo, FreeDraftAdapter> {

    /**
     * @param firstPage 1-based page loaded first and again on each pull
     */
    public static DraftListFragment newInstance(int firstPage) {
        // The base class reads "firstPage" in onCreate; a fragment built without it starts at page
        // 1.
        Bundle args = new Bundle();
        args.putInt("firstPage", firstPage);
        DraftListFragment fragment = new DraftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FreeDraftAdapter createAdapter() {
        return new FreeDraftAdapter(getActivity());
    }

    @Override
    protected void showRows(boolean refresh, List<DraftInfo> rows) {
        adapter.updateDrafts(refresh, rows);
    }

    @Override
    protected void loadPage(int page) {
        // Token and user id are read from AppHelper on every request, using the context set in
        // onAttach.
        DraftEvent.ReqFreeDraftEvent event = new DraftEvent.ReqFreeDraftEvent();
        event.token = AppHelper.getToken(context);
        event.userId = AppHelper.getUserId(context);
        event.currentPage = page;
        event.state = "0";
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(DraftEvent.ReqFreeDraftSucEvent event) {
        // showPage parses the entity's totalPageSize string to decide whether a load-more page
        // went past the end.
        showPage(event.draftEntity.objects, event.draftEntity.totalPageSize);
    }

    public void onEventMainThread(DraftEvent.ReqFreeDraftFailEvent event) {
        pageFailed();
    }

    public void onEventMainThread(DraftEvent.DeleteFreeDraftSucEvent event) {
        // showEmpty follows so the empty tip appears once the last draft is deleted.
        adapter.removeDraft(event.freeId);
        showEmpty();
    }

    public void onEventMainThread(DraftEvent.DeleteFreeDraftFailEvent event) {
        // Only the server's message is shown; the list is left as it was.
        CommonUtils.showToast(context, event.res_msg);
    }
}
