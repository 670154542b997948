/*
 * Shows system messages as a paged list, with pull-to-refresh at the top and load-more at the
 * bottom. The shared field currentPage drives both: a refresh resets it to 1, reaching the footer
 * increments it, and loadPage posts a SysMsgEvent carrying the token and page number. Results
 * arrive as success or failure events on the main thread. These stop the refresh animation, hide
 * the footer, and either hand the page to the adapter or roll currentPage back. initTitleBar
 * builds the views before loadData posts the first request, so the result handlers find them.
 */
package com.beldatec.android.ui.activity;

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
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.SysMsgEvent;
import com.beldatec.android.ui.adapter.SysMessageAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SysMsgActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private SysMessageAdapter adapter;
    private View footerView;
    private LinearLayout loadMoreLayout;
    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;

    /**
     * This is the page number of the latest request, starting at 1. The result handlers read it
     * rather than anything in the event.
     */
    private int currentPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgs);

        initTitleBar();
        loadData();
    }

    private void initTitleBar() {
        fragmentManager = getSupportFragmentManager();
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

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            // 进行刷新判断
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh starts only when the device is online and the list sits at its
                // very top, meaning position 0 is first visible and that row's top edge is at 0.
                // With no row laid out, the pull is refused.
                if (!NetworkUtils.isNetworkAvailable(SysMsgActivity.this)) {
                    CommonUtils.showToast(SysMsgActivity.this, "网络连接失败");
                    return false;
                }

                if (listView.getFirstVisiblePosition() != 0) {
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
                // Resetting to 1 makes the success handler treat the result as the first page.
                currentPage = 1;
                loadPage(currentPage);
            }
        });
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.listView);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more,
                null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        // The footer spinner stays hidden until a next-page request is in flight, and both result
        // handlers hide it again.
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        adapter = new SysMessageAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this holds when the footer row is on screen.
                // With 10 messages the count is 11, and the last visible position must be 10.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    //滑动到底部
                    if (NetworkUtils.isNetworkAvailable(SysMsgActivity.this)) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        // The pre-increment stores the requested page in the field before posting,
                        // because the result handlers compare the field with the total.
                        loadPage(++currentPage);
                    } else {
                        CommonUtils.showToast(SysMsgActivity.this, "网络连接失败");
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

    private void loadData() {
        loadPage(currentPage);
    }

    private void loadPage(int currentPage) {
        // The parameter shadows the field, so this posts whatever page the caller passes without
        // changing currentPage.
        SysMsgEvent event=new SysMsgEvent();
        event.token= AppHelper.getToken(this);
        event.currentPage=currentPage;
        EventBus.getDefault().post(event);
    }

    public void showLoading() {
        // Any dialog already under the tag is removed in the same transaction that shows the new
        // one, so only one loading dialog is attached at a time.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
        if (prev != null) {
            fragTransaction.remove(prev);
        }
        loadingDialog.show(fragTransaction, "loadFragment");
    }

    private void hideLoading() {
        // Exceptions from dismiss are printed and swallowed, so the result handlers go on to
        // update the list.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SysMsgEvent.SysMsgSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // totalPageSize is a page count sent as a string. Asking past it shows a no-more-data
        // toast and steps back. With a total of "3" and a request for page 4, the field returns to
        // 3 and the list is unchanged.
        if (currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(this, "没有更多数据了");
            --currentPage;
        } else {
            // The flag is true for page 1, which both the first load and a pull-to-refresh
            // request, and false for pages reached by scrolling.
            if (currentPage == 1) {
                adapter.updateMessages(true, event.objects);
            } else {
                adapter.updateMessages(false, event.objects);
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SysMsgEvent.SysMsgFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // Every failure steps the page back, so the next scroll asks for the same page again. A
        // failed first load leaves 0, and the next scroll then requests page 1.
        --currentPage;
        CommonUtils.showToast(this, event.res_msg);
    }
}
