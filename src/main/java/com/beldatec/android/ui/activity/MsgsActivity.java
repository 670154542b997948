/*
 * Shows the user's messages as a paged list with pull-to-refresh at the top and load-more at the
 * bottom. The first load and both gestures go through loadPage, which posts a MsgsEvent with the
 * token and a page number to the default EventBus. currentPage is the shared state: the gestures
 * change it and the result handlers read and correct it. On success, page 1 goes to the adapter
 * with the flag true and later pages with false, and a page beyond the server's total is rolled
 * back. Tapping a row whose message type is "0" opens SysMsgActivity with that message.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beldatec.R;
import com.beldatec.android.bean.Message;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.MsgsEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.ui.adapter.SysMessageAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class MsgsActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private SysMessageAdapter messageAdapter;

    private View footerView;
    private LinearLayout loadMoreLayout;

    /**
     * The 1-based number of the last page requested. A load-more raises it before posting, and the
     * failure handler or the beyond-total branch lowers it again.
     */
    private int currentPage = 1;

    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msgs);
        initViews();
        // The first request runs without a network check, unlike both gestures.
        loadFirstPage();
    }

    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        loadingFragment = LoadingDialogFragment.newInstance();

        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        initRefresh();
        initList();

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int index) {
                if (index == LEFT_FIRST) {
                    MsgsActivity.this.finish();
                }
            }
        });
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // When offline the pull is refused with a toast, so no request is posted.
                if (!NetworkUtils.isNetworkAvailable(MsgsActivity.this)) {
                    CommonUtils.showToast(MsgsActivity.this, "网络连接失败");
                    return false;
                }
                // Refresh is allowed only when the list sits at its very top: row 0 is visible and
                // its top edge is at 0, and no next page is loading. If there is no first child,
                // refresh is refused.
                if (listView.getFirstVisiblePosition() != 0 || loadMoreLayout.getVisibility() == View.VISIBLE) {
                    return false;
                }
                if (listView.getFirstVisiblePosition() == 0) {
                    return listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0;
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentPage = 1;
                loadPage(currentPage);
            }
        });
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.listView);

        // The footer is inflated without a parent and added as a non-selectable row. Its loading
        // row starts GONE, and that visibility acts as the flag for a page load in progress, which
        // both gesture checks read.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView, null, false);

        messageAdapter = new SysMessageAdapter(this);
        listView.setAdapter(messageAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // getCount includes the footer, so this fires once the footer row is the last
                // visible row and scrolling has stopped, unless a page or a refresh is still
                // loading.
                if (scrollState == SCROLL_STATE_IDLE && absListView.getLastVisiblePosition() ==
                        absListView.getCount() - 1 && loadMoreLayout.getVisibility() == View.GONE
                        && !refreshLayout.isRefreshing()) {
                    // The page is raised before posting; if the request fails, the failure handler
                    // steps it back.
                    if (NetworkUtils.isNetworkAvailable(MsgsActivity.this)) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        currentPage = currentPage + 1;
                        loadPage(currentPage);
                    } else {
                        CommonUtils.showToast(MsgsActivity.this, "网络连接失败");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view must carry a Message under R.id.tag_second, or message.type throws.
                // Only type "0" opens a detail screen; other types do nothing.
                Message message = (Message) view.getTag(R.id.tag_second);
                if(TextUtils.equals(message.type,"0")){
                    Intent intent = new Intent();
                    intent.putExtra("message",message);
                    // The Message travels as an extra, so it must be Parcelable or Serializable
                    // for putExtra to accept it.
                    intent.setClassName(MsgsActivity.this.getPackageName(),SysMsgActivity.class.getName());
                    MsgsActivity.this.startActivity(intent);
                }
            }
        });
    }

    private void loadFirstPage() {
        loadPage(currentPage);
    }

    /**
     * No network check happens here; callers do their own.
     */
    private void loadPage(int page) {
        MsgsEvent msgsEvent = new MsgsEvent();
        msgsEvent.token = AppHelper.getToken(this);
        msgsEvent.currentPage = page;
        EventBus.getDefault().post(msgsEvent);
    }

    /**
     * Any dialog already tagged "loadFragment" is removed within the same committed transaction
     * before this one is shown.
     */
    public void showLoading() {
        Fragment loadFragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction loadingTransaction = fragmentManager.beginTransaction();
        if (null != loadFragment) {
            loadingTransaction.remove(loadFragment);
        }
        loadingFragment.show(loadingTransaction, "loadFragment");
    }

    private void hideLoading() {
        try {
            if (null != loadingFragment) {
                loadingFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends both the refresh spinner and the footer before branching, so either kind of request is
     * cleared. totalPageSize arrives as a string and is parsed. With currentPage 3 and a total of
     * "2", the user gets a no-more toast, the page steps back to 2, and the adapter is left alone.
     * Page 1 is never compared with the total, so an empty first page still reaches the adapter.
     */
    public void onEventMainThread(MsgsEvent.MsgsSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        if (currentPage > 1 && currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(this, "没有更多数据了");
            currentPage = currentPage - 1;
        } else if (1 == currentPage) {
            messageAdapter.updateMessages(true, event.objects);
        } else {
            messageAdapter.updateMessages(false, event.objects);
        }
    }

    /**
     * Steps the page back so the next load-more asks for the same page again. For example, a
     * failed request for page 4 leaves currentPage at 3.
     */
    public void onEventMainThread(MsgsEvent.MsgsFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        currentPage = currentPage - 1;
        CommonUtils.showToast(this, event.res_msg);
    }
}
