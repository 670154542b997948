/*
 * Shows a paged list of applicants for the freeId passed in the launching Intent. Pages are
 * requested by posting a FreeApplicantListEvent on EventBus, and the results come back through
 * onEventMainThread handlers. currentPage is shared by pull-to-refresh, which resets it to 1, and
 * by scrolling to the bottom, which raises it by one; the result handlers roll it back when a
 * request fails or passes the last page. The load-more footer's visibility also marks a next-page
 * request as in flight. A SelectSucEvent returns RESULT_OK with selectState and freeId to the
 * caller and closes the page.
 */
package com.beldatec.android.ui.activity;

import android.app.Activity;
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
import com.beldatec.android.event.FreeApplicantListEvent;
import com.beldatec.android.ui.adapter.FreeApplicantListAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * 免费申请人列表
 */
public class FreeApplicantListActivity extends BaseActivity{

    private TitleLayout titleLayout;
    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingDialog;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private View footerView;
    private LinearLayout loadMoreLayout;
    private FreeApplicantListAdapter adapter;
    /**
     * 1-based page number of the most recently requested page.
     */
    private int currentPage = 1;
    private String freeId;
    /**
     * Becomes true only in the SelectSucEvent handler.
     */
    private boolean selectState = false;
    private boolean showButton = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_applicant_list);
        // initViews must run first, because initData uses the adapter that initListView creates.
        initViews();
        initData();
    }

    private void initViews(){
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        initRefresh();
        initListView();
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int clickItem) {
                // Only the LEFT_FIRST item closes the page; other title items are ignored.
                if (clickItem == LEFT_FIRST) {
                    FreeApplicantListActivity.this.finish();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        freeId = intent.getStringExtra("freeId");
        // A missing "showBtn" extra defaults to true.
        showButton = intent.getBooleanExtra("showBtn", true);
        adapter.setFreeId(freeId);
        adapter.setBottomVisible(showButton);
        // Without a network connection the first page is not requested, and only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(FreeApplicantListActivity.this)) {
            requestList(currentPage);
        } else {
            CommonUtils.showToast(FreeApplicantListActivity.this, "网络连接失败");
        }
    }

    private void showLoading() {
        Fragment fragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        loadingDialog.show(transaction, "loadFragment");
    }

    private void hideLoading() {
        // Any exception from dismiss is ignored so that the result handlers can carry on.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh only starts when the network is available, no next page is
                // loading and the list sits exactly at its top.
                if (!NetworkUtils.isNetworkAvailable(FreeApplicantListActivity.this)) {
                    CommonUtils.showToast(FreeApplicantListActivity.this, "网络连接失败");
                    return false;
                }
                // A list scrolled away from its top, or a next-page load in progress, blocks the
                // pull.
                if (listView.getFirstVisiblePosition() != 0 || loadMoreLayout.getVisibility() == View.VISIBLE) {
                    return false;
                }
                if (listView.getFirstVisiblePosition() == 0) {
                    // Refresh is allowed only when a first child is laid out and its top edge is
                    // at 0, so a partly scrolled first row blocks it.
                    return listView.getChildAt(0) == null || listView.getChildAt(0).getTop() != 0 ? false : true;
                }
                return true;
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // A refresh always restarts at page 1, which the success handler treats as a fresh
                // first page.
                currentPage = 1;
                requestList(currentPage);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more,null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        // The footer starts hidden and is shown only while a next page is loading.
        loadMoreLayout.setVisibility(View.GONE);
        // getCount includes this footer, which the scroll check below relies on.
        listView.addFooterView(footerView);
        adapter = new FreeApplicantListAdapter(FreeApplicantListActivity.this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops on the last position (getCount includes
                // the footer), the load-more footer is hidden and no refresh is loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() -1 &&
                        loadMoreLayout.getVisibility() == View.GONE && !refreshLayout.isRefreshing()) {
                    if (NetworkUtils.isNetworkAvailable(FreeApplicantListActivity.this)) {
                        // The footer is shown before the request, so neither another idle scroll
                        // nor a pull can start a second request meanwhile.
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        // Raised before the request; the fail handler lowers it again.
                        currentPage++;
                        requestList(currentPage);
                    } else {
                        CommonUtils.showToast(FreeApplicantListActivity.this, "网络连接失败");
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

    private void requestList(final int currentPage) {
        FreeApplicantListEvent freeApplicantListEvent = new FreeApplicantListEvent();
        // The page number is sent as a string; the parameter hides the field with the same name.
        freeApplicantListEvent.currentPage = "" + currentPage;
        freeApplicantListEvent.freeId = freeId;
        EventBus.getDefault().post(freeApplicantListEvent);
    }

    public void onEventMainThread(FreeApplicantListEvent.FreeApplicantListSucEvent event) {
        // Every branch first ends the refresh animation, hides the footer and dismisses the
        // loading dialog.
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // A page past the last is rolled back; for example, page 3 with totalPageSize "2" shows a
        // toast and sets currentPage to 2. Because of the currentPage > 1 check, page 1 is handled
        // without parsing totalPageSize.
        if (currentPage > 1 && currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(FreeApplicantListActivity.this, "没有更多数据了");
            currentPage--;
        }else if (currentPage == 1) {
            // Page 1, from the first load or a refresh, goes to refreshUsers with true, and the
            // empty-list toast is shown only here.
            adapter.refreshUsers(true, event.objects);
            if (event.objects.isEmpty()) {
                CommonUtils.showToast(FreeApplicantListActivity.this, "没有接单申请人！");
            }
        } else {
            // Later pages go to refreshUsers with false.
            adapter.refreshUsers(false, event.objects);
        }
    }

    public void onEventMainThread(FreeApplicantListEvent.FreeApplicantListFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // Undoes the page increment; for example, a failed page 3 leaves currentPage at 2, so the
        // next scroll asks for page 3 again.
        currentPage--;
        CommonUtils.showToast(FreeApplicantListActivity.this, "请求数据失败");
    }

    public void onEventMainThread(FreeApplicantListEvent.SelectSucEvent event) {
        CommonUtils.showToast(FreeApplicantListActivity.this, "选择成功");
        // Returns the selection to the caller as RESULT_OK together with freeId, then closes the
        // page.
        selectState = true;
        if (selectState) {
            Intent intent = new Intent();
            intent.putExtra("selectState", selectState);
            intent.putExtra("freeId", freeId);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    public void onEventMainThread(FreeApplicantListEvent.SelectFailEvent event) {
        // Shows the server's res_msg, and the page stays open.
        CommonUtils.showToast(FreeApplicantListActivity.this, event.res_msg);
    }


    @Override
    public void onBackPressed() {
        // Leaving by back reports a result only after a successful selection; otherwise the caller
        // gets the default result.
        if (selectState) {
            Intent intent = new Intent();
            intent.putExtra("selectState", selectState);
            intent.putExtra("freeId", freeId);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
