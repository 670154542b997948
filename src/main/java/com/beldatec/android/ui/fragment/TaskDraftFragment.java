package com.beldatec.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.DraftEvent;
import com.beldatec.android.model.DraftInfo;
import com.beldatec.android.ui.adapter.DraftAdapter;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Draft box tab "任务": the user's task drafts (state "0"), paged, with pull-to-refresh and
 * load-more. Rows edit a draft or delete it (DraftAdapter).
 */
public class TaskDraftFragment extends BaseFragment {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private TextView emptyText;
    private LinearLayout loadMoreLayout;
    private DraftAdapter adapter;

    /**
     * 1-based page loaded first and again on each pull.
     */
    private int firstPage;
    private int currentPage;

    public static TaskDraftFragment newInstance(int firstPage) {
        Bundle args = new Bundle();
        args.putInt("firstPage", firstPage);
        TaskDraftFragment fragment = new TaskDraftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstPage = getArguments().getInt("firstPage", 1);
        currentPage = firstPage;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) view.findViewById(R.id.list_empty_tv);
        initRefresh(view);
        initListView(view);
    }

    private void initRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.list_ptr);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    CommonUtils.showToast(context, "网络连接失败");
                    return false;
                }
                // Only at the very top: the first row is visible and its top edge sits at 0.
                return listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentPage = firstPage;
                loadPage(currentPage);
            }
        });
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.list_lv);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        adapter = new DraftAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires once the footer shows while idle.
                if (scrollState == SCROLL_STATE_IDLE && adapter.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        loadPage(++currentPage);
                    } else {
                        CommonUtils.showToast(context, "网络连接失败");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadPage(currentPage);
        } else {
            CommonUtils.showToast(context, "网络连接失败");
        }
    }

    private void loadPage(int page) {
        DraftEvent.ReqTaskDraftEvent event = new DraftEvent.ReqTaskDraftEvent();
        event.token = AppHelper.getToken(context);
        event.userId = AppHelper.getUserId(context);
        event.currentPage = page;
        event.state = "0";
        EventBus.getDefault().post(event);
    }

    private void showEmpty() {
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The first page replaces the rows; a page past the last one keeps them and steps back.
     */
    public void onEventMainThread(DraftEvent.ReqTaskDraftSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        List<DraftInfo> drafts = event.draftEntity.objects != null ? event.draftEntity.objects : new ArrayList<DraftInfo>();
        if (currentPage == firstPage) {
            adapter.updateDrafts(true, drafts);
        } else if (currentPage > Integer.parseInt(event.draftEntity.totalPageSize)) {
            CommonUtils.showToast(context, "没有更多数据了");
            currentPage--;
        } else {
            adapter.updateDrafts(false, drafts);
        }
        showEmpty();
    }

    public void onEventMainThread(DraftEvent.ReqTaskDraftFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        // Stepping back lets the next load-more ask for the failed page again.
        if (currentPage > firstPage) {
            currentPage--;
        }
        CommonUtils.showToast(context, "请求数据失败");
    }

    public void onEventMainThread(DraftEvent.DeleteTaskDraftSucEvent event) {
        adapter.removeDraft(event.taskId);
        showEmpty();
    }

    public void onEventMainThread(DraftEvent.DeleteTaskDraftFailEvent event) {
        CommonUtils.showToast(context, event.res_msg);
    }
}
