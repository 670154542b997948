/*
 * Shared paged list: onViewCreated wires a pull-to-refresh frame, a ListView with a hidden
 * load-more footer, and the subclass adapter, and onActivityCreated asks for the first page.
 * Subclasses implement loadPage to send a request and call showPage or pageFailed with the answer.
 * Both stop the refresh and footer spinners and move currentPage. A pull resets currentPage to
 * firstPage, and stopping idle on the footer increments it and loads the next page, so currentPage
 * tracks the page last asked for or shown.
 */
package com.beldatec.android.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab of the draft box or of my follows: the user's rows from the server, paged, with
 * pull-to-refresh and load-more. Subclasses ask for a page and hand its answer to showPage.
 */
public abstract class PagedListFragment<T, A extends BaseAdapter> extends BaseFragment {

    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private TextView emptyText;
    private LinearLayout loadMoreLayout;
    /**
     * Created in initListView from createAdapter; null until onViewCreated, so showRows and
     * showEmpty depend on the view existing.
     */
    protected A adapter;

    /**
     * 1-based page loaded first and again on each pull (argument "firstPage", default 1).
     */
    private int firstPage;
    /**
     * Page last requested: moved forward by load-more, reset by a pull, and stepped back when a
     * page fails or lies past the end.
     */
    private int currentPage;

    protected abstract A createAdapter();

    protected abstract void loadPage(int page);

    /** Puts the rows into the adapter, replacing the old ones when refresh is true. */
    protected abstract void showRows(boolean refresh, List<T> rows);

    /** A tap on a row (the footer row too). */
    protected void openRow(View row) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt falls back to 1 when the bundle lacks "firstPage", as with the follow tabs, whose
        // newInstance stores only "type".
        firstPage = getArguments() != null ? getArguments().getInt("firstPage", 1) : 1;
        currentPage = firstPage;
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
                // Refusing the pull when offline keeps the header from spinning with no request to
                // end it.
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
                // Resetting the page makes showPage take the replace branch for this answer.
                currentPage = firstPage;
                loadPage(currentPage);
            }
        });
    }

    private void initListView(View view) {
        listView = (ListView) view.findViewById(R.id.list_lv);
        // Inflated without a parent, so the footer's root layout params come from the list when it
        // is added.
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        // Hidden until a load-more starts; showPage and pageFailed hide it again.
        loadMoreLayout.setVisibility(View.GONE);
        // The footer is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addFooterView(footerView);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so this fires once the footer shows while idle.
                if (scrollState == SCROLL_STATE_IDLE && adapter.getCount() > 0
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Example: 10 rows plus the footer give view.getCount() 11, so the load fires
                    // when the last visible position is 10. An empty adapter never triggers it.
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        // Pre-increment sends the new page number, for example 1 becomes 2.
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
                // Only the row view is passed, so subclasses read row data from its tags rather
                // than from the position.
                openRow(view);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load waits until the activity exists and the adapter is set; when offline,
        // only a toast shows, and a pull retries later.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadPage(currentPage);
        } else {
            CommonUtils.showToast(context, "网络连接失败");
        }
    }

    protected void showEmpty() {
        // Uses the subclass adapter's count, which excludes the footer.
        emptyText.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The first page replaces the rows; a page past the last one keeps them and steps back.
     */
    protected void showPage(List<T> rows, String totalPageSize) {
        // Both spinners stop first, whichever branch follows.
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        // A null row list is treated as an empty page.
        rows = rows != null ? rows : new ArrayList<T>();
        // Example with firstPage 1 and totalPageSize "3": page 1 replaces the rows and pages 2 and
        // 3 append. Page 4 toasts and sets currentPage back to 3, so the next load-more asks for 4
        // again.
        if (currentPage == firstPage) {
            showRows(true, rows);
        } else if (currentPage > Integer.parseInt(totalPageSize)) {
            CommonUtils.showToast(context, "没有更多数据了");
            currentPage--;
        } else {
            showRows(false, rows);
        }
        showEmpty();
    }

    protected void pageFailed() {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
        // Stepping back lets the next load-more ask for the failed page again.
        if (currentPage > firstPage) {
            // A failed first page stays at firstPage, so a pull asks for it again.
            currentPage--;
        }
        CommonUtils.showToast(context, "请求数据失败");
    }
}
