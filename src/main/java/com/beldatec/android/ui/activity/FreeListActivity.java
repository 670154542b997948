/*
 * Shows a paged, pull-to-refresh list of FreeInfo rows that can be narrowed by time, grade,
 * distance, state, industry and job, and handles follow, detail, apply and Alipay pay results.
 * Every filter is a string field, empty for none. loadPage copies all of them into a
 * ReqFreeListEvent and posts it on the EventBus. The onEventMainThread handlers then stop the
 * spinners and pass the rows to the adapter, replacing them for page 1 and adding to them
 * otherwise. currentPage is the shared cursor: it moves forward before each request and steps back
 * when a request fails or runs past the last page.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FreeFollowEvent;
import com.beldatec.android.event.FreeListEvent;
import com.beldatec.android.pay.AlipayHelper;
import com.beldatec.android.pay.alipay.AlipayResult;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.ui.adapter.FreeListAdapter2;
import com.beldatec.android.ui.adapter.FreeStateAdapter;
import com.beldatec.android.ui.dialog.ApplyFreeDialog;
import com.beldatec.android.ui.dialog.FilterPopupWindow;
import com.beldatec.android.ui.dialog.PaySuccessDialog;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;

public class FreeListActivity extends ZBaseActivity {

    /**
     * Request code for the detail screen; onActivityResult matches it to update the follow and
     * apply state of one row in place.
     */
    private static final int REQUEST_DETAIL = 0x012C;

    // 标题栏
    private TitleLayout titleLayout;
    // 刷新组件
    private PtrClassicFrameLayout refreshLayout;
    // 筛选
    private DrawerLayout drawerLayout;
    // 时间
    private TextView dateFilterTv;
    // 年级
    private TextView gradeFilterTv;
    // 距离
    private TextView distanceFilterTv;
    // 列表
    private ListView listView;
    // 状态列表
    private GridView stateGrid;

    /**
     * stateAdapter tracks the highlighted state cell; freeAdapter holds the list rows and is fed
     * by the list result handler.
     */
    private FreeStateAdapter stateAdapter;
    private FreeListAdapter2 freeAdapter;
    // 底部加载更多
    private View footerView;
    /**
     * Its visibility doubles as the "next page loading" flag, checked by both the refresh gate and
     * the scroll listener.
     */
    private LinearLayout loadMoreLayout;

    private TextView industryNameTv;
    private TextView jobTv;

    /**
     * Each popup is built on its first click and then reused, so it is not rebuilt on later taps.
     */
    private PopupWindow dateFilterPopup, gradeFilterPopup, distanceFilterPopup;

    private ApplyFreeDialog applyFreeDialog;
    private String payOrderId;

    private AlipayHelper alipayHelper;

    /**
     * Holds the activity only through a weak reference; onDestroy drops its queued messages.
     */
    private final PayResultHandler payHandler = new PayResultHandler(this);

    /**
     * One-based page cursor. loadPage sets it before posting, so the result handlers know which
     * page a response belongs to.
     */
    private int currentPage = 1;
    /**
     * Filter values are sent verbatim in every request. initData overwrites industryId and jobId
     * with the launch extras, which are null when the extra is absent.
     */
    private String timeValue = "";
    private String gradeValue = "";
    private String distanceValue = "";
    private String stateValue = "";
    private String industryId = "";
    private String jobId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_list);
        // Views come first because initData uses titleLayout for the snackbar and loadPage uses
        // refreshLayout.
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.freeListDlyt);
        initRefresh();

        dateFilterTv = (TextView) findViewById(R.id.dateFilterTv);
        gradeFilterTv = (TextView) findViewById(R.id.gradeFilterTv);
        distanceFilterTv = (TextView) findViewById(R.id.waiterFilterTv);

        initListView();
        initStateGrid();

        industryNameTv = (TextView) findViewById(R.id.industryNameTv);
        jobTv = (TextView) findViewById(R.id.jobTv);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int childIndex) {
                // Only the left-first title child is handled; clicks on any other title child are
                // ignored.
                if (childIndex == LEFT_FIRST) {
                    finish();
                }
            }
        });
    }

    private void initData() {
        industryId = getIntent().getStringExtra("indId");
        jobId = getIntent().getStringExtra("proId");

        // 先获取全部自由人的信息
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The loading overlay is hidden again by whichever list result handler runs.
            showLoading();
            loadPage(currentPage);
        } else {
            CommonUtils.showSnackbar(titleLayout, "网络连接失败");
        }
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Offline, the pull is refused outright with a toast, so no request is started.
                if (!NetworkUtils.isNetworkAvailable(FreeListActivity.this)) {
                    CommonUtils.showToast(FreeListActivity.this, "网络连接失败");
                    return false;
                }

                // Refresh is only allowed at the very top of the list: first position 0 with its
                // top edge at 0, and not while a next page is loading. If no child view is laid
                // out yet, refresh is refused.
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
                // A refresh always restarts at page 1, so the success handler replaces the rows
                // instead of adding to them.
                currentPage = 1;
                loadPage(currentPage);
            }
        });
    }

    /**
     * 分页加载数据
     */
    private void loadPage(int target) {
        // Offline: refreshComplete is still called so a pull spinner does not hang, and
        // currentPage is left as it was.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            refreshLayout.refreshComplete();
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }

        // Example: target 3 sets currentPage to 3; a reply with totalPageSize "2" makes the
        // success handler show a toast and step back to 2.
        currentPage = target;

        FreeListEvent.ReqFreeListEvent event = new FreeListEvent.ReqFreeListEvent();
        event.token = AppHelper.getToken(this);
        event.currentPage = target;
        event.timeNum = timeValue;
        event.level = gradeValue;
        event.pointXY = distanceValue;
        event.state = stateValue;
        event.indId = industryId;
        event.proId = jobId;
        event.state = stateValue;
        // The ternary mixes an int and a double, so without a location fix both coordinates are
        // sent as "0.0". pointY carries longitude and pointX latitude.
        event.pointY = String.valueOf(LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLongitude());
        event.pointX = String.valueOf(LocationHelper.lastLocation == null ? 0 : LocationHelper.lastLocation.getLatitude());

        // The reply comes back through the ReqFreeListSucEvent or ReqFreeListFailEvent handlers
        // below.
        EventBus.getDefault().post(event);
    }

    /**
     * 自由人状态列表
     */
    private void initStateGrid() {
        stateGrid = (GridView) findViewById(R.id.freeStateGv);
        stateAdapter = new FreeStateAdapter(this);
        stateGrid.setAdapter(stateAdapter);
        stateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The highlight is moved first. The cell's label in tag_second then maps to a
                // state code: 待接单→"1", 进行中→"2", 已完成→"5", and any other label clears the filter.
                stateAdapter.setSelectedIndex(position);
                String label = (String) view.getTag(R.id.tag_second);
                if (TextUtils.equals("待接单", label)) {
                    stateValue = "1";
                } else if (TextUtils.equals("进行中", label)) {
                    stateValue = "2";
                } else if (TextUtils.equals("已完成", label)) {
                    stateValue = "5";
                } else {
                    stateValue = "";
                }
                // autoRefresh goes through the same refresh path as a pull, so the list reloads
                // from page 1 with the new state.
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * 自由人列表
     */
    private void initListView() {
        listView = (ListView) findViewById(R.id.freeListView);
        // The footer is added as a non-selectable row, so taps on it never reach the item click
        // listener.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        // Hidden until loadNextPage shows it. Both result handlers hide it again.
        loadMoreLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter, which older platform releases require.
        listView.addFooterView(footerView, null, false);

        freeAdapter = new FreeListAdapter2(this);
        listView.setAdapter(freeAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires when scrolling stops with the footer
                // row visible, unless a page or a refresh is still loading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                        view.getLastVisiblePosition() == view.getCount() - 1 &&
                        loadMoreLayout.getVisibility() == View.GONE && !refreshLayout.isRefreshing()) {
                    loadNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row's FreeInfo is read from the tag_second tag, and its id goes to the
                // detail screen as "freeId".
                intent.putExtra("freeId", ((FreeInfo) view.getTag(R.id.tag_second)).id);
                intent.setClassName(getPackageName(), FreeDetailsActivity.class.getName());
                startActivityForResult(intent, REQUEST_DETAIL);
            }
        });
    }

    /**
     * 时间筛选
     */
    public void clickDateFilterLlyt(View v) {
        if (dateFilterPopup == null) {
            // The second argument (0 here, 1 for grade, 2 for distance) is what tells the three
            // FilterPopupWindow instances apart.
            dateFilterPopup = new FilterPopupWindow(this, 0, new FilterPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(Dictionaries dictionaries) {
                    // A selection updates the label, stores dictValue, reloads from page 1 via
                    // autoRefresh and then closes the popup.
                    dateFilterTv.setText(dictionaries.dictName);
                    timeValue = dictionaries.dictValue;
                    refreshLayout.autoRefresh();
                    dateFilterPopup.dismiss();
                }
            });
        }
        // This guard keeps repeated taps from showing an open popup a second time.
        if (!dateFilterPopup.isShowing()) {
            dateFilterPopup.showAsDropDown(v);
        }
    }

    /**
     * 等级筛选
     */
    public void clickGradeFilterLlyt(View v) {
        if (gradeFilterPopup == null) {
            gradeFilterPopup = new FilterPopupWindow(this, 1, new FilterPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(Dictionaries dictionaries) {
                    gradeFilterTv.setText(dictionaries.dictName);
                    gradeValue = dictionaries.dictValue;
                    refreshLayout.autoRefresh();
                    gradeFilterPopup.dismiss();
                }
            });
        }
        if (!gradeFilterPopup.isShowing()) {
            gradeFilterPopup.showAsDropDown(v);
        }
    }

    /**
     * 距离筛选
     */
    public void clickDistanceFilterLlyt(View v) {
        if (distanceFilterPopup == null) {
            distanceFilterPopup = new FilterPopupWindow(this, 2, new FilterPopupWindow.OnItemSelectListener() {
                @Override
                public void onItemSelected(Dictionaries dictionaries) {
                    distanceFilterTv.setText(dictionaries.dictName);
                    distanceValue = dictionaries.dictValue;
                    refreshLayout.autoRefresh();
                    distanceFilterPopup.dismiss();
                }
            });
        }
        if (!distanceFilterPopup.isShowing()) {
            distanceFilterPopup.showAsDropDown(v);
        }
    }

    /**
     * 筛选-打开侧边栏
     */
    public void clickFilterLlyt(View v) {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * 加载下一页
     */
    private void loadNextPage() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }

        // The footer is shown before the request, so further load-more and pull refresh are
        // blocked until a result handler hides it.
        loadMoreLayout.setVisibility(View.VISIBLE);
        // The increment comes before the call: on page 2 this requests page 3.
        loadPage(++currentPage);
    }

    /**
     * 选择行业
     */
    public void clickIndustryCategory(View v) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), IndustryActivity.class.getName());
        // Request codes 100 (industry) and 200 (job) are matched in onActivityResult.
        startActivityForResult(intent, 100);
    }

    /**
     * 选择职位
     */
    public void clickJobCategory(View v) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), Job2Activity.class.getName());
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The industry label comes from "dictName" and the id from "dictCode". The reload calls
        // loadPage directly, so no pull header is shown.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data != null) {
                industryNameTv.setText(data.getStringExtra("dictName"));
                industryId = data.getStringExtra("dictCode");
                currentPage = 1;
                loadPage(currentPage);
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            if (data != null) {
                // The job screen returns a whole Dictionaries object under "jobChildChild"; its
                // dictName labels the job filter and its dictCode becomes jobId.
                Dictionaries dictionaries = (Dictionaries) data.getSerializableExtra("jobChildChild");
                jobTv.setText(dictionaries.dictName);
                jobId = dictionaries.dictCode;
                currentPage = 1;
                loadPage(currentPage);
            }
        } else if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            // 关注、取消关注
            if (data != null) {
                String followState = data.getStringExtra("followState");
                String applyState = data.getStringExtra("applyState");
                String freeId = data.getStringExtra("freeId");
                // Only the matching row is updated, so the list keeps its position and loaded
                // pages.
                freeAdapter.updateFreeStates(followState, applyState, freeId);
            }
        } else if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            // 申请自由人
            String appliedFreeId = data.getStringExtra("freeId");
            data.getStringExtra("errCode");
            // A request-code-1000 result marks the returned freeId as applied in the adapter.
            freeAdapter.markApplied(appliedFreeId);
        }
    }

    /**
     * 获取自由人列表成功
     */
    public void onEventMainThread(FreeListEvent.ReqFreeListSucEvent event) {
        // Both list handlers end the pull, hide the footer and the overlay whatever page was
        // requested.
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // totalPageSize arrives as a string and is parsed here. Page 1 never takes this branch, so
        // even an empty first page reaches updateFrees.
        if(currentPage > 1 && currentPage > Integer.parseInt(event.entity.totalPageSize)){
            CommonUtils.showToast(this, "没有更多数据了");
            currentPage--;
        }else if (currentPage == 1) {
            // The flag is true only for page 1.
            freeAdapter.updateFrees(true, event.entity.objects);
        } else {
            freeAdapter.updateFrees(false, event.entity.objects);
        }
    }

    /**
     * 获取自由人列表失败
     */
    public void onEventMainThread(FreeListEvent.ReqFreeListFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // The rollback lets the next load-more retry the same page: a failed page 3 sets the
        // cursor to 2, and the next scroll asks for 3 again.
        currentPage --;
        CommonUtils.showToast(this, "获取数据失败");
    }

    /**
     * 自由人关注成功
     */
    public void onEventMainThread(FreeFollowEvent.FreeFollowSucEvent event) {
        // The adapter row with frId gets the new state. "0" is reported as unfollowing and any
        // other value as following.
        freeAdapter.updateCareState(event.frId, event.state);
        hideLoading();
        if(TextUtils.equals(event.state, "0")){
            CommonUtils.showToast(this, "取消关注成功");
        }else{
            CommonUtils.showToast(this, "关注成功");
        }
    }

    /**
     * 自由人关注失败
     */
    public void onEventMainThread(FreeFollowEvent.FreeFollowFailEvent event) {
        hideLoading();
        // The server's res_msg text is shown as given.
        CommonUtils.showToast(this, event.res_msg);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every queued pay message, so none runs after the activity is gone.
        if (payHandler != null) {
            payHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 支付宝支付回调
     */
    private static class PayResultHandler extends Handler {

        /**
         * Queued messages do not keep the activity alive; once it has been collected,
         * handleMessage does nothing.
         */
        private final WeakReference<FreeListActivity> activityRef;

        public PayResultHandler(FreeListActivity activity) {
            // The no-argument Handler constructor binds to the calling thread's looper, here the
            // main thread that builds the activity.
            super();
            activityRef = new WeakReference<FreeListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FreeListActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only SDK_PAY_FLAG messages are handled. msg.obj is the raw result string, parsed by
            // AlipayResult.
            if (msg.what == AlipayHelper.SDK_PAY_FLAG) {
                String resultStatus = new AlipayResult((String) msg.obj).getResultStatus();
                activity.hideLoading();
                // "9000" opens the success dialog for payOrderId, "8000" reports that the result
                // is still being confirmed, and any other status reports a failure.
                if (TextUtils.equals(resultStatus, "9000")) {
                    new PaySuccessDialog(activity, activity.payOrderId).show();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    CommonUtils.showToast(activity, "支付结果确认中");
                } else {
                    CommonUtils.showToast(activity, "支付失败");
                }
                // payOrderId is cleared after every pay result, whatever its status.
                activity.payOrderId = "";
            }
        }
    }

}
