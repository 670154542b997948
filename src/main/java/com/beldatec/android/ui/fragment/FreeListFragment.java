/*
 * Followed-free-listing tab on PagedListFragment: loadPage posts a ConcernFreeListEvent with the
 * token and page, and its success or failure event returns on the main thread to showPage or
 * pageFailed. Tapping a row opens FreeDetailsActivity for the FreeInfo tagged on that row. A
 * successful unfollow removes the listing from the adapter and updates the empty tip.
 */
package com.beldatec.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ConcernEvent;
import com.beldatec.android.event.FreeFollowEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.activity.FreeDetailsActivity;
import com.beldatec.android.ui.adapter.FreeListAdapter;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * My follows tab "空闲": the free listings the user follows. A row opens the listing; unfollowing
 * one (FreeListAdapter) takes it off the list.
 */
public class FreeListFragment extends PagedListFragment<FreeInfo, FreeListAdapter> {

    /**
     * @param type the follow type, "0" (ConcernLogic sends freeType "0" itself)
     */
    public static FreeListFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type", type);
        FreeListFragment fragment = new FreeListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected FreeListAdapter createAdapter() {
        return new FreeListAdapter(getActivity());
    }

    @Override
    protected void showRows(boolean refresh, List<FreeInfo> rows) {
        adapter.refreshItems(refresh, rows);
    }

    @Override
    protected void openRow(View row) {
        // The footer row carries no free listing.
        FreeInfo free = (FreeInfo) row.getTag(R.id.tag_second);
        // Any view without a tag_second tag gives null here and returns before starting anything.
        if (free == null) {
            return;
        }
        // The explicit class name within this app's package targets FreeDetailsActivity, with the
        // listing id passed as the "freeId" extra.
        Intent intent = new Intent();
        intent.putExtra("freeId", free.id);
        intent.setClassName(getActivity().getPackageName(), FreeDetailsActivity.class.getName());
        startActivity(intent);
    }

    @Override
    protected void loadPage(int page) {
        // Unlike the draft tabs, no user id is sent; the request carries only the token and the
        // page.
        ConcernEvent.ConcernFreeListEvent event = new ConcernEvent.ConcernFreeListEvent();
        event.token = AppHelper.getToken(context);
        event.currentPage = page;
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(ConcernEvent.ConcernFreeListSucEvent event) {
        // showPage decides from currentPage whether these rows replace or extend the list.
        showPage(event.objects, event.totalPageSize);
    }

    public void onEventMainThread(ConcernEvent.ConcernFreeListFailEvent event) {
        pageFailed();
    }

    /**
     * The rows only unfollow (state "0"), which takes the listing off this list.
     */
    public void onEventMainThread(FreeFollowEvent.FreeFollowSucEvent event) {
        // TextUtils.equals is null-safe, so an event with a null state, like one with any state
        // other than "0", leaves the list untouched.
        if (TextUtils.equals(event.state, "0")) {
            // showEmpty runs after the removal so the tip appears once the last followed listing
            // is gone.
            adapter.removeById(event.frId);
            showEmpty();
            CommonUtils.showToast(context, "取消关注成功");
        }
    }

    public void onEventMainThread(FreeFollowEvent.FreeFollowFailEvent event) {
        // Only the server's message is shown; the row stays.
        CommonUtils.showToast(context, event.res_msg);
    }
}
