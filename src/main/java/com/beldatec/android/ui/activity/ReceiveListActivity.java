/*
 * Shows a paged list of received tasks and free entries that can be filtered by type and by state,
 * fetched by posting request events on EventBus and filled in by the matching onEventMainThread
 * handlers. Pull-to-refresh, the two filter menus and returning results all go back to page 1,
 * while scrolling to the bottom asks for the next page. The field currentPage is shared by every
 * path: refresh sets it to 1, load-more increments it, and the result handlers step it back when a
 * page fails or lies past the last one. The visibility of the load-more footer doubles as a flag
 * for a pending next-page request.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.beldatec.android.event.ReceiveListEvent;
import com.beldatec.android.ui.adapter.ReceiveListAdapter;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;
import com.beldatec.android.model.FreeInfo;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class ReceiveListActivity extends BaseActivity
                                 implements View.OnClickListener, TitleLayout.OnTitleClickListener {
    /**
     * Any result that comes back to onActivityResult under this request code triggers an automatic
     * refresh of the list.
     */
    public static final int REQUEST_CODE = 100;

    private TitleLayout titleLayout;

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private View footerView;
    private LinearLayout loadMoreLayout;

    private ReceiveListAdapter adapter;
    private TextView listTypeTv;
    private TextView listStateTv;

    /**
     * The 1-based page most recently requested. The result handlers read it to decide whether to
     * replace or append rows, so it must already hold the requested page when a response arrives.
     */
    private int currentPage = 1;
    /**
     * The type filter sent with each request. The type menu sets it to "1" or "2" or clears it,
     * and it stays null until that menu is first used.
     */
    private String stype;
    /**
     * The state filter sent with each request. It starts from the "index" intent extra, which may
     * be null, and the state menu later sets it to "1" through "4" or clears it.
     */
    private String state;
    private FragmentManager fragmentManager;
    private LoadingDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_list);

        fragmentManager = getSupportFragmentManager();
        // One dialog instance is created here and reused by every showLoading and dismissLoading
        // call.
        loadingDialog = LoadingDialogFragment.newInstance();

        // The views must exist before initData runs, because initData writes the state label and
        // the response handlers touch refreshLayout and loadMoreLayout.
        initViews();
        initData();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        listTypeTv = (TextView) findViewById(R.id.listTypeTv);
        listStateTv = (TextView) findViewById(R.id.listStateTv);

        initRefresh();
        initListView();
        titleLayout.setOnTitleClickListener(this);
        listTypeTv.setOnClickListener(this);
        listStateTv.setOnClickListener(this);
    }

    private void showTypeMenu() {
        PopupMenu typeMenu = new PopupMenu(this, listTypeTv);
        typeMenu.getMenuInflater().inflate(R.menu.receive_list_type_menu, typeMenu.getMenu());
        typeMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The filter changes only when the network is available. Otherwise the previous
                // filter and label are kept and only a toast is shown.
                if (NetworkUtils.isNetworkAvailable(ReceiveListActivity.this)) {
                    switch (item.getItemId()) {
                        case R.id.total:
                            stype = "";
                            listTypeTv.setText("");
                            break;

                        case R.id.free:
                            stype = "2";
                            listTypeTv.setText("");
                            break;

                        case R.id.task:
                            stype = "1";
                            listTypeTv.setText("");
                            break;

                        default:break;
                    }

                    // autoRefresh leads to onRefreshBegin, which resets to page 1 and requests the
                    // list with the new filter. An unmatched menu item leaves stype unchanged but
                    // still refreshes.
                    refreshLayout.autoRefresh();
                } else {
                    CommonUtils.showToast(ReceiveListActivity.this, "");
                }
                return true;
            }
        });
        typeMenu.show();
    }

    private void showStateMenu() {
        PopupMenu stateMenu = new PopupMenu(this, listStateTv);
        stateMenu.getMenuInflater().inflate(R.menu.receive_list_state_menu, stateMenu.getMenu());
        stateMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // As with the type menu, state and its label change only when the network is
                // available.
                if (NetworkUtils.isNetworkAvailable(ReceiveListActivity.this)) {
                    switch (item.getItemId()) {
                        case R.id.total:
                            state = "";
                            listStateTv.setText("");
                            break;

                        case R.id.one:
                            state = "1";
                            listStateTv.setText("");
                            break;

                        case R.id.two:
                            state = "2";
                            listStateTv.setText("");
                            break;

                        case R.id.three:
                            state = "3";
                            listStateTv.setText("");
                            break;

                        case R.id.four:
                            state = "4";
                            listStateTv.setText("");
                            break;

                        default:break;
                    }

                    refreshLayout.autoRefresh();
                } else {
                    CommonUtils.showToast(ReceiveListActivity.this, "");
                }
                return true;
            }
        });
        stateMenu.show();
    }

    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from the first page. The success handler then replaces
                // the adapter's items instead of appending them.
                currentPage = 1;
                requestReceiveList(currentPage);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is refused when there is no network.
                if (!NetworkUtils.isNetworkAvailable(ReceiveListActivity.this)) {
                    CommonUtils.showToast(ReceiveListActivity.this, "");
                    return false;
                } else if (listView.getFirstVisiblePosition() != 0 || loadMoreLayout.getVisibility() == View.VISIBLE) {
                    return false;
                } else if(listView.getFirstVisiblePosition() == 0) {
                    // At position 0 the first child must sit exactly at the top. A partly scrolled
                    // first row, or no laid-out child at all, refuses the pull.
                    return listView.getChildAt(0) != null && listView.getChildAt(0).getTop() == 0;
                } else {
                    return true;
                }
            }
        });
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.listView);

        // The footer stays attached permanently and only its inner layout is shown or hidden.
        // Being visible means a next-page request is in flight.
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);

        adapter = new ReceiveListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loading more starts when scrolling stops on the last position, no next-page
                // request is pending and no refresh is running. getCount includes the footer: with
                // 10 rows the count is 11, so the footer at position 10 must be visible.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && absListView.getLastVisiblePosition() == absListView.getCount() - 1
                        && loadMoreLayout.getVisibility() == View.GONE && !refreshLayout.isRefreshing()) {
                    if (NetworkUtils.isNetworkAvailable(ReceiveListActivity.this)) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        // The pre-increment stores the new page before the request goes out.
                        // Without a network, currentPage is left unchanged.
                        requestReceiveList(++currentPage);
                    } else {
                        CommonUtils.showToast(ReceiveListActivity.this, "");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The clicked row's model is read from its tag_second tag. A TaskInfo opens the
                // task details with "taskId" and a FreeInfo opens the free details with "freeId".
                // Any other tag, or none, is ignored.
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
     * Packs the token, the page as a string and the current filters into a request event. The
     * answer arrives as a ReqReceiveListSucEvent or a ReqReceiveListFailEvent.
     */
    private void requestReceiveList(int page) {
        ReceiveListEvent.ReqReceiveListEvent event = new ReceiveListEvent.ReqReceiveListEvent();
        event.token = AppHelper.getToken(this);
        event.currentPage = String.valueOf(page);
        event.state = state;
        event.stype = stype;
        EventBus.getDefault().post(event);
    }

    private void initData() {
        // stype is still null here, so the first load is filtered by state only.
        state = getIntent().getStringExtra("index");
        updateStateLabel();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The first load shows the blocking dialog instead of the pull header. Both list
            // result handlers dismiss it.
            showLoading();
            requestReceiveList(currentPage);
        } else {
            CommonUtils.showToast(this, "");
        }
    }

    /**
     * Only the values "1" to "4" change the label. Null or any other value leaves the label as the
     * layout set it.
     */
    private void updateStateLabel() {
        if (TextUtils.equals(state, "1")) {
            listStateTv.setText("");
        } else if (TextUtils.equals(state, "2")) {
            listStateTv.setText("");
        } else if (TextUtils.equals(state, "3")) {
            listStateTv.setText("");
        } else if (TextUtils.equals(state, "4")) {
            listStateTv.setText("");
        }
    }

    @Override
    public void onTitleItemClick(int pos) {
        if (pos == LEFT_FIRST) {
            finish();
        }
    }

    public void showLoading() {
        // An existing fragment under the same tag is removed in the same transaction that shows
        // the dialog, so repeated calls do not stack dialogs.
        Fragment fragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        loadingDialog.show(ft, "loadFragment");
    }

    private void dismissLoading() {
        // Every result handler calls this, so any exception thrown by dismiss is printed and
        // swallowed to let the handler go on.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE) {
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The refresh header, footer and dialog are reset first whatever the outcome. totalPageSize is
     * parsed only when currentPage > 1, thanks to short-circuiting. For example, with
     * totalPageSize "3" and currentPage 4, the toast is shown and currentPage goes back to 3, so
     * the next scroll asks for page 4 again.
     */
    public void onEventMainThread(ReceiveListEvent.ReqReceiveListSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        dismissLoading();
        if (currentPage > 1 && currentPage > Integer.parseInt(event.totalPageSize)) {
            CommonUtils.showToast(this, "没有更多数据了");
            --currentPage;
        } else {
            if (currentPage == 1) {
                // Page 1 replaces all rows and any later page is appended.
                adapter.updateItems(true, event.objects);
            } else {
                adapter.updateItems(false, event.objects);
            }
        }
    }

    public void onEventMainThread(ReceiveListEvent.ReqReceiveListFailEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        dismissLoading();
        // Stepping back means the next load-more asks for the same failed page again.
        --currentPage;
        CommonUtils.showToast(this, "");
    }

    /**
     * A successful hand-over reloads the list from page 1 through autoRefresh so it shows the
     * changed item.
     */
    public void onEventMainThread(ReceiveListEvent.TaskHandOverSucEvent event) {
        dismissLoading();
        CommonUtils.showToast(this, "");
        refreshLayout.autoRefresh();
    }

    public void onEventMainThread(ReceiveListEvent.TaskHandOverFailEvent event) {
        dismissLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    /**
     * A successful review likewise reloads from page 1. The failure handlers only dismiss the
     * dialog and show the server's res_msg.
     */
    public void onEventMainThread(ReceiveListEvent.FreeReviewedSucEvent event) {
        dismissLoading();
        CommonUtils.showToast(this, "");
        refreshLayout.autoRefresh();
    }

    public void onEventMainThread(ReceiveListEvent.FreeReviewedFailEvent event) {
        dismissLoading();
        CommonUtils.showToast(this, event.res_msg);
    }

    @Override
    public void onClick(View view) {
        // Both filter labels share this listener and each opens its own popup menu anchored to
        // itself.
        switch (view.getId()) {
            case R.id.listStateTv:
                showStateMenu();
                break;

            case R.id.listTypeTv:
                showTypeMenu();
                break;
        }
    }
}
