package com.beldatec.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldatec.R;
import com.beldatec.android.ui.adapter.OrderEvaluateAdapter;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists evaluations received on orders I published (tab 1 of MyEvaluateActivity; tab 2 is
 * OrderEvaluateFragment), with pull-to-refresh and a load-more footer.
 */
public class EvaluateFragment extends BaseFragment {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private OrderEvaluateAdapter adapter;
    private LinearLayout loadMoreLayout;

    public static EvaluateFragment newInstance() {
        Bundle args = new Bundle();
        EvaluateFragment fragment = new EvaluateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_evaluate, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefresh(view);
        initListView(view);
    }

    private void initRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    CommonUtils.showToast(getActivity(), "网络连接失败");
                    return false;
                }
                return listView.getFirstVisiblePosition() == 0
                        && listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                }, 2000);
            }
        });
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.listView);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        adapter = new OrderEvaluateAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The load-more row shows for 1000 ms once the footer is reached while idle.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadMoreLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreLayout.setVisibility(View.GONE);
                        }
                    }, 1000);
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
        loadData();
    }

    /**
     * Like its twin OrderEvaluateFragment: no request lists received evaluations, so the rows are
     * fixed.
     */
    private void loadData() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add("发单收到的评价" + (i + 1));
        }
        adapter.updateEvaluations(true, list);
    }
}
