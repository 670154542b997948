/*
 * Lists the applicants for one task page by page and reports back to the caller when one of them
 * is selected. The task id and a showBtn flag come from the intent and configure the adapter.
 * Pages are fetched by posting a TaskApplicantListEvent, and refresh, load-more and both result
 * handlers share currentPage. A SelectSucEvent sets selected, returns RESULT_OK with selectState
 * and taskId, and finishes. initTitleBar must run before loadIntentData, which uses the adapter
 * created in initList.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldatec.R;
import com.beldatec.android.event.TaskApplicantListEvent;
import com.beldatec.android.ui.adapter.ApplicantListAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class TaskApplicantListActivity extends BaseActivity {
    private TitleLayout titleLayout;
    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private ApplicantListAdapter adapter;
    private View footerView;
    private LinearLayout loadMoreLayout;

    private int currentPage = 1;
    private String taskId;
    private boolean showBtn;

    /**
     * This is set only by a successful selection, and onBackPressed uses it to decide whether to
     * return a result.
     */
    private boolean selected = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_applicant_list);
        initTitleBar();
        loadIntentData();
    }

    private void initTitleBar() {
        fragmentManager = this.getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();

        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);

        initRefresh();
        initList();
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                switch (position) {
                    case LEFT_FIRST:
                        finish();
                        break;
                }
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        // Whether the adapter shows its action controls. It defaults to true when the intent has
        // no showBtn extra.
        showBtn = intent.getBooleanExtra("showBtn", true);
        adapter.setTaId(taskId);
        adapter.setShowActions(showBtn);
        // Only this first load checks connectivity here. When offline, the list stays empty and
        // currentPage stays at 1 until a later pull or scroll sends a request.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadPage(currentPage);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    private void showLoading() {
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        if (prev != null) {
            fragTransaction.remove(prev);
        }
        loadingDialog.show(fragTransaction, "loadFragment");
    }

    private void hideLoading() {
        // Any exception from dismiss is swallowed without logging, so the result handlers carry
        // on.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }


    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            // 进行刷新判断
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!NetworkUtils.isNetworkAvailable(TaskApplicantListActivity.this)) {
                    CommonUtils.showToast(TaskApplicantListActivity.this, "网络连接失败");
                    return false;
                }

                // Pull is allowed only when the first row is visible and flush with the top and no
                // next page is loading. If no child is laid out, pull is refused.
                if (listView.getFirstVisiblePosition() != 0 || loadMoreLayout.getVisibility() == View.VISIBLE) {
                    return false;
                }

                if (listView.getFirstVisiblePosition() == 0) {
                    return listView.getChildAt(0) != null
                            && listView.getChildAt(0).getTop() == 0;
                } else {
                    return true;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {//刷新事件
                // Going back to page 1 makes the success handler pass true to the adapter, and it
                // shows the empty-list toast if no applicants come back.
                currentPage = 1;
                loadPage(currentPage);
            }
        });
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.lv);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more,
                null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        // The footer row stays in the list permanently; only its inner layout is shown or hidden,
        // and that visibility doubles as the load-in-progress flag.
        listView.addFooterView(footerView);
        adapter = new ApplicantListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this holds once the footer row is visible when
                // scrolling stops. A visible footer or a running refresh means a request is
                // already out, so a second idle event at the bottom does not bump currentPage
                // twice.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //滑动到底部
                    if (loadMoreLayout.getVisibility() == View.GONE && !refreshLayout.isRefreshing()) {
                        if (NetworkUtils.isNetworkAvailable(TaskApplicantListActivity.this)) {
                            loadMoreLayout.setVisibility(View.VISIBLE);
                            loadPage(++currentPage);
                        } else {
                            CommonUtils.showToast(TaskApplicantListActivity.this, "网络连接失败");
                        }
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

            }
        });
    }


    private void loadPage(int currentPage) {
        TaskApplicantListEvent event = new TaskApplicantListEvent();
        // The page goes out as text, so page 2 is sent as "2". This event carries the task id but
        // no token.
        event.currentPage = currentPage + "";
        event.taskId = taskId;
        EventBus.getDefault().post(event);
    }

    public void onEventMainThread(TaskApplicantListEvent.TaskApplicantListSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);

        hideLoading();
        // Because of the currentPage > 1 guard, page 1 is always shown: with a totalPageSize of
        // "0", a first load still clears the adapter and shows the no-applicants toast. With a
        // total of "2", a request for page 3 shows the no-more-data toast and steps back to 2.
        if (currentPage > 1 && currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(this, "没有更多数据了");
            --currentPage;
        } else {
            if (currentPage == 1) {
                // true marks the first page, reached by the initial load or by a pull-to-refresh.
                adapter.updateUsers(true, event.objects);
                if (event.objects.isEmpty()) {
                    CommonUtils.showToast(this, "没有接单申请人！");
                }
            } else {
                adapter.updateUsers(false, event.objects);
            }
        }
    }

    public void onEventMainThread(TaskApplicantListEvent.TaskApplicantListFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);

        hideLoading();
        // Each failure steps the page back so the next scroll retries it. A failed first page
        // leaves 0, and the next scroll then requests page 1.
        --currentPage;
        CommonUtils.showToast(this, "请求数据失败");
    }

    /**
     * A successful selection ends the screen at once, returning RESULT_OK with selectState true
     * and the task id.
     */
    public void onEventMainThread(TaskApplicantListEvent.SelectSucEvent event) {
        CommonUtils.showToast(this, "选择成功");
        selected = true;
        Intent intent = new Intent();
        intent.putExtra("selectState", selected);
        intent.putExtra("taskId", taskId);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onEventMainThread(TaskApplicantListEvent.SelectFailEvent event) {
        // A failed selection only shows the server message; the list and selected stay unchanged.
        CommonUtils.showToast(this, event.res_msg);
    }

    @Override
    public void onBackPressed() {
        // Once selected is set, back returns the same extras as a successful selection; otherwise
        // no result is set here. The title bar's left button calls finish() directly and skips
        // this method.
        if (selected) {
            Intent intent = new Intent();
            intent.putExtra("selectState", selected);
            intent.putExtra("taskId", taskId);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
