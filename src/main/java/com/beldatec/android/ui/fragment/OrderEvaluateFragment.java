/*
 * Shows a list of evaluations filled with five fixed rows whose text comes from rowLabel, numbered
 * 1 to 5. Pull-to-refresh is allowed only online and with the list at its very top. A refresh
 * resets pageIndex and closes the header after two seconds without loading anything. Scrolling to
 * the end shows the load-more footer for one second, and tapping a row shows its position in a
 * toast. onViewCreated builds the list and adapter before onActivityCreated fills them.
 */
package com.beldatec.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldatec.R;
import com.beldatec.android.ui.adapter.OrderEvaluateAdapter;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class OrderEvaluateFragment extends BaseFragment {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private OrderEvaluateAdapter adapter;
    private View footerView;
    private LinearLayout loadMoreLayout;//加载更多

    /**
     * Page counter. onRefreshBegin resets it to 1.
     */
    private int pageIndex = 1;

    public static OrderEvaluateFragment newInstance() {
        Bundle args = new Bundle();
        OrderEvaluateFragment fragment = new OrderEvaluateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout parameters of the root view in the layout file
        // are not applied.
        return inflater.inflate(R.layout.fragment_order_evaluate,null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRefresh(view);
        initListView(view);
    }

    /**
     * 初始化刷新
     * @param view
     */
    private void initRefresh(View view) {
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    CommonUtils.showToast(getActivity(),"网络连接失败");
                    return false;
                }
                // A pull is allowed only when row 0 is the first visible item and its top edge
                // sits exactly at the list top. For example, row 0 scrolled up by 10 px has top
                // -10 and blocks the pull.
                if(listView.getFirstVisiblePosition()!=0) {
                    return false;
                }else if(listView.getFirstVisiblePosition()==0){//第一个可以看见的position
                    return (listView.getChildAt(0)!=null && listView.getChildAt(0).getTop()==0);
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The header is closed by a timer after 2000 ms, not by a finished load.
                pageIndex = 1;
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.refreshComplete();
                    }
                },2000);
            }
        });
    }


    private void initListView(View view){
        listView = (ListView) view.findViewById(R.id.listView);
        // The footer is added before setAdapter, and its load-more area starts hidden.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more,null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        adapter = new OrderEvaluateAdapter(getActivity());
        listView.setAdapter(adapter);
        //滚动监听
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This runs only once scrolling stops.
                if(scrollState==SCROLL_STATE_IDLE){
                    // getCount includes the footer. With five rows the count is 6, so the footer
                    // shows once position 5 is the last visible.
                    if(view.getLastVisiblePosition()==view.getCount()-1){
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        // Hidden again after 1000 ms. Nothing is loaded in the meantime.
                        loadMoreLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadMoreLayout.setVisibility(View.GONE);
                            }
                        },1000);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        //条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is zero-based, so tapping the third row shows position=2.
                CommonUtils.showToast(getActivity(),"position="+position);
            }
        });
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the adapter exists when loadData fills it.
        loadData();
    }

    private void loadData() {
        List<String> list= new ArrayList<>();
        for(int i = 0; i < 5; i++) {
            // With the default rowLabel the first row reads 接单收到的评价1 and the last reads 接单收到的评价5.
            list.add(rowLabel()+(i+1));
        }
        adapter.updateEvaluations(true,list);
    }

    /**
     * The text of the fixed rows, numbered from 1; EvaluateFragment shows the same list for orders I published.
     */
    protected String rowLabel() {
        return "接单收到的评价";
    }
}
