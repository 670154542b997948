/*
 * Shows the user's sent tasks and free items as a paged, filterable list that is loaded through
 * EventBus request and result events. A pull-to-refresh, a filter change or a returning child
 * screen calls refreshLayout.autoRefresh, which reaches onRefreshBegin and then loadData for page
 * 1. Scrolling to the bottom while idle shows the footer and requests the next page. The fields
 * currentPage, listType and listState are shared by the request side and the result handlers: a
 * success replaces or adds items depending on the page, and a failure or a page past the end steps
 * the page back. onCreate must build the views before initStateText starts the first refresh.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.SendListEvent;
import com.beldatec.android.event.StopEvent;
import com.beldatec.android.ui.adapter.SendListAdapter;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class SendListActivity extends ZBaseActivity implements TitleLayout.OnTitleClickListener {

    /**
     * Request codes matched in onActivityResult; each one leads to a list reload under the
     * conditions listed there.
     */
    public final static int REQUEST_CODE_LIST_REFRESH = 100;
    public final static int REQUEST_CODE_TYPE_SELECT = 101;
    public final static int REQUEST_CODE_STATE_SELECT = 102;
    public final static int REQUEST_CODE_AUDIT = 103;//审核
    public final static int REQUEST_CODE_HAND_OVER = 104;


    private TitleLayout titleLayout;
    private TextView typeTv, stateTv;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private SendListAdapter adapter;

    private View footerView;
    private LinearLayout loadMoreLayout;

    /**
     * Page last requested. It starts at 1, is reset to 1 on every refresh and is pre-incremented
     * for load-more. The result handlers roll it back when the page is past the end or the request
     * fails.
     */
    private int currentPage = 1;
    /**
     * Type filter sent as stype: "" for all, "1" or "2" from the type menu.
     */
    private String listType = "";

    /**
     * State filter sent as state. It is first read from the launching intent's "state" extra, then
     * replaced from the state menu.
     */
    private String listState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_send_list);
        initViews();
        initStateText();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleItemClick(int index) {
        if (index == LEFT_FIRST) {
            finish();
        }
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        typeTv = (TextView) findViewById(R.id.listTypeTv);
        stateTv = (TextView) findViewById(R.id.listStateTv);

        initRefreshLayout();
        initListView();

        typeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Menus are blocked while a refresh runs, so the filters cannot change under a
                // request that is already in flight.
                if (!refreshLayout.isRefreshing()) {
                    showTypeMenu();
                }
            }
        });

        stateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshLayout.isRefreshing()) {
                    showStateMenu();
                }
            }
        });

        titleLayout.setOnTitleClickListener(this);
    }

    private void initRefreshLayout() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Offline pulls are refused here, so a pull never reaches onRefreshBegin without a
                // network.
                if (!NetworkUtils.isNetworkAvailable(SendListActivity.this)) {
                    CommonUtils.showToast(SendListActivity.this, "网络连接失败");
                    return false;
                }
                // A pull is accepted only when the list is at its very top: item 0 is first and
                // its top edge is at 0, and no next page is loading.
                if (listView.getFirstVisiblePosition() != 0 || loadMoreLayout.getVisibility() == View.VISIBLE) {
                    return false;
                }
                if (listView.getFirstVisiblePosition() == 0) {
                    // When the first child is null the pull is refused. Otherwise the first
                    // child's top must be exactly 0, so a list scrolled down by a single pixel
                    // does not refresh.
                    return listView.getChildAt(0) != null &&
                            listView.getChildAt(0).getTop() == 0;
                } else {
                    return true;
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh, whether pulled or started by autoRefresh, restarts at page 1, so
                // the success handler passes true to setItems.
                currentPage = 1;
                loadData(currentPage);
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);
        // The footer is inflated without a parent and added once. Only its inner loadMoreLayout is
        // toggled, and that visibility also serves as the "page load running" flag that the scroll
        // and refresh checks read.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        adapter = new SendListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // getCount includes the footer, so this fires when the footer row comes into
                    // view. Example: 10 items plus the footer give a count of 11, and a last
                    // visible position of 10 triggers a load.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        // Requiring the footer to be GONE and no refresh to be running keeps at
                        // most one list request in flight.
                        if (loadMoreLayout.getVisibility() == View.GONE && !refreshLayout.isRefreshing()) {
                            if (NetworkUtils.isNetworkAvailable(SendListActivity.this)) {
                                loadMoreLayout.setVisibility(View.VISIBLE);
                                // Pre-increment, so the request for page 2 already holds
                                // currentPage 2; the result handlers undo this when needed.
                                loadData(++currentPage);
                            } else {
                                CommonUtils.showToast(SendListActivity.this, "网络连接失败");
                            }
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
                // The row's tag under tag_second picks the screen. TaskInfo opens task details
                // with its id and FreeInfo opens free details with its id. Any other tag, or none,
                // does nothing.
                if (view.getTag(R.id.tag_second) instanceof TaskInfo) {
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), TaskDetailsActivity.class.getName());
                    intent.putExtra("taskId", ((TaskInfo) view.getTag(R.id.tag_second)).id);
                    startActivity(intent);
                } else if (view.getTag(R.id.tag_second) instanceof FreeInfo) {
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), FreeDetailsActivity.class.getName());
                    intent.putExtra("freeId", ((FreeInfo) view.getTag(R.id.tag_second)).id);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * The parameter shadows the field. The request carries the page passed in, the current filters
     * and the token. When offline nothing is posted, so no result event follows and the refresh
     * ends here.
     */
    private void loadData(int currentPage) {
        if (NetworkUtils.isNetworkAvailable(SendListActivity.this)) {
            SendListEvent.ReqDataEvent event = new SendListEvent.ReqDataEvent();
            event.currentPage = currentPage;
            event.token = AppHelper.getToken(this);
            event.stype = listType;
            event.state = listState;
            EventBus.getDefault().post(event);
        } else {
            refreshLayout.refreshComplete();
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    /**
     * Codes "1" to "7" choose the state label. Any other value, including a missing extra, keeps
     * the label from the layout. This must run after initViews, because it uses stateTv and
     * refreshLayout.
     */
    private void initStateText() {
        listState = getIntent().getStringExtra("state");
        if (TextUtils.equals(listState, "1")) {
            stateTv.setText("待接单");
        } else if (TextUtils.equals(listState, "2")) {
            stateTv.setText("进行中");
        } else if (TextUtils.equals(listState, "3")) {
            stateTv.setText("待审核");
        } else if (TextUtils.equals(listState, "4")) {
            stateTv.setText("待评价");
        } else if (TextUtils.equals(listState, "5")) {
            stateTv.setText("已完成");
        } else if (TextUtils.equals(listState, "6")) {
            stateTv.setText("已过期");
        } else if (TextUtils.equals(listState, "7")) {
            stateTv.setText("已终止");
        }
        // Starts the first load; the refresh callback sends the listState that was read just
        // above.
        refreshLayout.autoRefresh();
    }

    private void applyTypeFilter(String selkey, String seltitle) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }

        // The filter is stored before autoRefresh so that loadData sends the new type. When
        // offline, the early return leaves both the filter and the label unchanged.
        this.listType = selkey;
        refreshLayout.autoRefresh();
        typeTv.setText(seltitle);
    }

    private void showTypeMenu() {
        PopupMenu popupMenu = new PopupMenu(SendListActivity.this, typeTv);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.send_list_type_menu, menu);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.total:
                        // "" clears the type filter and "1" or "2" selects one kind; the trimmed
                        // menu title becomes the label.
                        applyTypeFilter("", item.getTitle().toString().trim());
                        break;
                    case R.id.task:
                        applyTypeFilter("1", item.getTitle().toString().trim());
                        break;
                    case R.id.free:
                        applyTypeFilter("2", item.getTitle().toString().trim());
                        break;
                }
                // Returns true for every item id, including ids that the switch does not handle.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * 切换状态
     */
    private void applyStateFilter(String selkey, String seltitle) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }

        // Same order as applyTypeFilter: the state is stored, then the reload starts, then the
        // label changes.
        this.listState = selkey;
        refreshLayout.autoRefresh();
        stateTv.setText(seltitle);
    }

    private void showStateMenu() {
        PopupMenu popupMenu = new PopupMenu(SendListActivity.this, stateTv);
        Menu menu = popupMenu.getMenu();
        popupMenu.getMenuInflater().inflate(R.menu.send_list_state_menu, menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.total:
                        // The menu offers only "" and "1" to "4"; states "5" to "7" can be set
                        // only through the launching intent.
                        applyStateFilter("", item.getTitle().toString().trim());
                        break;
                    case R.id.item1:
                        applyStateFilter("1", item.getTitle().toString().trim());
                        break;
                    case R.id.item2:
                        applyStateFilter("2", item.getTitle().toString().trim());
                        break;
                    case R.id.item3:
                        applyStateFilter("3", item.getTitle().toString().trim());
                        break;
                    case R.id.item4:
                        applyStateFilter("4", item.getTitle().toString().trim());
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    public void showAuditDialog(final String taskId) {
        // Only the confirm button acts, and the network is checked at confirm time. showLoading
        // stays up until an audit success or failure event calls hideLoading.
        new ConfirmDialog(SendListActivity.this, "请审核", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onLeftClick() {
                if (NetworkUtils.isNetworkAvailable(SendListActivity.this)) {
                    showLoading();

                    SendListEvent.TaskAuditingEvent event = new SendListEvent.TaskAuditingEvent();
                    event.taId = taskId;
                    event.token = AppHelper.getToken(SendListActivity.this);
                    EventBus.getDefault().post(event);
                } else {
                    CommonUtils.showToast(SendListActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }

    public void showHandOverDialog(final String freeId) {
        // Same flow as showAuditDialog, posting a FreeHandOverEvent that carries the free item's
        // id.
        new ConfirmDialog(SendListActivity.this, "交付", "确定", "取消", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onLeftClick() {
                if (NetworkUtils.isNetworkAvailable(SendListActivity.this)) {
                    showLoading();

                    SendListEvent.FreeHandOverEvent event = new SendListEvent.FreeHandOverEvent();
                    event.frId = freeId;
                    event.token = AppHelper.getToken(SendListActivity.this);
                    EventBus.getDefault().post(event);
                } else {
                    CommonUtils.showToast(SendListActivity.this, "网络连接失败");
                }
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh and type-select codes act only on RESULT_OK with "selectState" true. The
        // state, audit and hand-over codes call refreshLayout.autoRefresh() whatever the result code.
        if (requestCode == REQUEST_CODE_LIST_REFRESH && resultCode == RESULT_OK) {
            // Here data is checked for null before the extra is read.
            if (data != null && data.getBooleanExtra("selectState", false)) {
                refreshLayout.autoRefresh();
            }
        } else if (requestCode == REQUEST_CODE_TYPE_SELECT && resultCode == RESULT_OK) {
            if (data.getBooleanExtra("selectState", false)) {
                refreshLayout.autoRefresh();
            }
        } else if (requestCode == REQUEST_CODE_STATE_SELECT) {//状态
            refreshLayout.autoRefresh();
        } else if (requestCode == REQUEST_CODE_AUDIT) {
            refreshLayout.autoRefresh();
        } else if (requestCode == REQUEST_CODE_HAND_OVER) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Ends both the pull refresh and the footer spinner. Example: with totalPageSize "3", a
     * load-more to page 4 shows the no-more toast and sets currentPage back to 3 without touching
     * the list. Page 1 passes true to setItems and later pages pass false.
     */
    public void onEventMainThread(SendListEvent.ReqDataSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        if (currentPage > 1 && currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(this, "没有更多数据了");
            currentPage--;
        } else {
            if (currentPage == 1) {
                adapter.setItems(true, event.objects);
            } else {
                adapter.setItems(false, event.objects);
            }
        }
    }

    public void onEventMainThread(SendListEvent.ReqDataFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        hideLoading();
        // Rolls back the pre-increment so that the next load-more asks for the same page again.
        currentPage--;
        CommonUtils.showToast(this, "请求数据失败");
    }

    public void onEventMainThread(SendListEvent.TaskAuditingSucEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "审核通过");
        // Reloads from page 1 so the list shows the task after the audit.
        refreshLayout.autoRefresh();
    }

    public void onEventMainThread(SendListEvent.TaskAuditingFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(SendListEvent.FreeHandOverSucEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "交付成功");
        // Reloads from page 1 so the list shows the item after the hand-over.
        refreshLayout.autoRefresh();
    }

    public void onEventMainThread(SendListEvent.FreeHandOverFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    /**
     * A successful delete removes the row by id through the adapter instead of reloading the list.
     */
    public void onEventMainThread(SendListEvent.DelFreeSucEvent event) {
        hideLoading();
        adapter.removeItem(event.itemID);
    }

    public void onEventMainThread(SendListEvent.DelFreeFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(SendListEvent.DelTaskSucEvent event) {
        hideLoading();
        adapter.removeItem(event.itemID);
    }

    public void onEventMainThread(SendListEvent.DelTaskFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    public void onEventMainThread(StopEvent.StopSucEvent event) {
        hideLoading();
        // A successful stop changes one row's state in the adapter, found by type and id, without
        // a reload.
        adapter.updateItemState(event.type, event.id, event.state);
    }

    public void onEventMainThread(StopEvent.StopFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

}
