package com.beldatec.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.ConcernEvent;
import com.beldatec.android.event.FreeFollowEvent;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.activity.FreeDetailsActivity;
import com.beldatec.android.ui.adapter.FreeListAdapter;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * My follows tab "空闲": the free listings the user follows, paged, with pull-to-refresh and
 * load-more. A row opens the listing; unfollowing one (FreeListAdapter) takes it off the list.
 */
public class FreeListFragment extends BaseFragment {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private TextView emptyText;
    private LinearLayout loadMoreLayout;
    private FreeListAdapter adapter;

    /**
     * 1-based page of the latest request.
     */
    private int currentPage = 1;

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
                currentPage = 1;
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
        adapter = new FreeListAdapter(getActivity());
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
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row carries no free listing.
                FreeInfo free = (FreeInfo) view.getTag(R.id.tag_second);
                if (free == null) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("freeId", free.id);
                intent.setClassName(getActivity().getPackageName(), FreeDetailsActivity.class.getName());
                startActivity(intent);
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
        ConcernEvent.ConcernFreeListEvent event = new ConcernEvent.ConcernFreeListEvent();
        event.token = AppHelper.getToken(context);
        event.currentPage = page;
        EventBus.getDefault().post(event);
    }

    private void showEmpty() {
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Page 1 replaces the rows; a page past the last one keeps them and steps back.
     */
    public void onEventMainThread(ConcernEvent.ConcernFreeListSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        List<FreeInfo> frees = event.objects != null ? event.objects : new ArrayList<FreeInfo>();
        if (currentPage == 1) {
            adapter.refreshItems(true, frees);
        } else if (currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(context, "没有更多数据了");
            currentPage--;
        } else {
            adapter.refreshItems(false, frees);
        }
        showEmpty();
    }

    public void onEventMainThread(ConcernEvent.ConcernFreeListFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        // Stepping back lets the next load-more ask for the failed page again.
        if (currentPage > 1) {
            currentPage--;
        }
        CommonUtils.showToast(context, "请求数据失败");
    }

    /**
     * The rows only unfollow (state "0"), which takes the listing off this list.
     */
    public void onEventMainThread(FreeFollowEvent.FreeFollowSucEvent event) {
        if (TextUtils.equals(event.state, "0")) {
            adapter.removeById(event.frId);
            showEmpty();
            CommonUtils.showToast(context, "取消关注成功");
        }
    }

    public void onEventMainThread(FreeFollowEvent.FreeFollowFailEvent event) {
        CommonUtils.showToast(context, event.res_msg);
    }
}
