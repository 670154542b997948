/*
 * Builds the market screen: a looping banner carousel, four category grids and four shortcut
 * entries that each open another activity. Loading starts in onActivityCreated, where loadData
 * posts a banner request and a dictionary request on the default EventBus if the network is up.
 * Replies come back through the onEventMainThread handlers, which fill or hide the banner and size
 * and fill the grids. Tapping a grid item reads the Dictionaries stored on that item's view and
 * opens TaskListActivity or FreeListActivity filtered by industry or job. The LoadView covers the
 * content until the dictionary reply arrives and offers a retry on failure.
 */
package com.beldatec.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.beldatec.R;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.MarketEvent;
import com.beldatec.android.model.Banner;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.activity.CertificateQueryActivity;
import com.beldatec.android.ui.activity.ExamSignUpActivity;
import com.beldatec.android.ui.activity.FormalExamActivity;
import com.beldatec.android.ui.activity.FreeListActivity;
import com.beldatec.android.ui.activity.QuestionBankActivity;
import com.beldatec.android.ui.activity.TaskListActivity;
import com.beldatec.android.ui.adapter.MarketGridAdapter;
import com.beldatec.android.ui.view.LoadView;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.ui.view.banner.BannerHolder;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.Logger;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * 考证市场Fragment
 */
public class MarketFragment extends BaseFragment implements View.OnClickListener, TitleLayout.OnTitleClickListener {
    private ConvenientBanner bannerView;
    public ScrollView scrollView;
    public LoadView loadView;
    public TitleLayout titleLayout;

    /**
     * Each category section has a clickable header layout that opens the unfiltered list and a
     * grid whose items open a filtered one.
     */
    private LinearLayout taskIndustryLayout, taskJobLayout;
    private TextView taskIndustryText;
    private GridView taskIndustryGrid, taskJobGrid;
    private MarketGridAdapter taskIndustryAdapter, taskJobAdapter;

    private LinearLayout freeIndustryLayout, freeJobLayout;
    private GridView freeIndustryGrid, freeJobGrid;
    private MarketGridAdapter freeIndustryAdapter, freeJobAdapter;

    private TextView signUpText, examText, introduceText, queryText;

    /**
     * Both are created once in onActivityCreated and used only by showLoading and dismissLoading.
     */
    private LoadingDialogFragment loadingDialog;
    private FragmentTransaction transaction;

    /**
     * Set only by a non-empty banner reply. The banner click listener indexes into it, so a page
     * position maps to the entry that built that page.
     */
    private List<Banner> banners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        bannerView = (ConvenientBanner) view.findViewById(R.id.banner);
        bannerView.setCanLoop(true);
        // The listener only logs the tapped banner's link. The pages are built from the same list
        // stored in banners, so a click position is always an index into it.
        bannerView.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.e("MarketFragment", "link->" + banners.get(position).link);
            }
        });

        loadView = (LoadView) view.findViewById(R.id.loadView);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);

        taskIndustryLayout = (LinearLayout) view.findViewById(R.id.taskIndustryLlyt);
        taskIndustryText = (TextView) view.findViewById(R.id.taskIndustryTv);
        taskIndustryGrid = (GridView) view.findViewById(R.id.taskIndustryGv);
        // Each grid gets its own MarketGridAdapter with a distinct int argument. Each grid is also
        // made non-focusable, so focus stays off the grids inside the scroll view.
        taskIndustryAdapter = new MarketGridAdapter(getActivity(), 1);
        taskIndustryGrid.setAdapter(taskIndustryAdapter);
        taskIndustryGrid.setFocusable(false);

        taskJobLayout = (LinearLayout) view.findViewById(R.id.taskJobLlyt);
        taskJobGrid = (GridView) view.findViewById(R.id.taskJobGv);
        taskJobAdapter = new MarketGridAdapter(getActivity(), 2);
        taskJobGrid.setAdapter(taskJobAdapter);
        taskJobGrid.setFocusable(false);

        freeIndustryLayout = (LinearLayout) view.findViewById(R.id.freeIndustryLlyt);
        freeIndustryGrid = (GridView) view.findViewById(R.id.freeIndustryGv);
        freeIndustryAdapter = new MarketGridAdapter(getActivity(), 3);
        freeIndustryGrid.setAdapter(freeIndustryAdapter);
        freeIndustryGrid.setFocusable(false);

        freeJobLayout = (LinearLayout) view.findViewById(R.id.freeJobLlyt);
        freeJobGrid = (GridView) view.findViewById(R.id.freeJobGv);
        freeJobAdapter = new MarketGridAdapter(getActivity(), 4);
        freeJobGrid.setAdapter(freeJobAdapter);
        freeJobGrid.setFocusable(false);

        signUpText = (TextView) view.findViewById(R.id.signUpTv);
        examText = (TextView) view.findViewById(R.id.examTv);
        introduceText = (TextView) view.findViewById(R.id.introduceTv);
        queryText = (TextView) view.findViewById(R.id.queryTv);

        // Item clicks rely on the adapter having tagged every item view with its Dictionaries
        // under R.id.tag_second; without that tag, reading dictValue throws. Industry grids pass
        // the value as the first filter, and job grids pass it as the second.
        taskIndustryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dictionaries dictionaries = (Dictionaries) view.getTag(R.id.tag_second);
                startTaskList(dictionaries.dictValue, "");
            }
        });

        taskJobGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dictionaries dictionaries = (Dictionaries) view.getTag(R.id.tag_second);
                startTaskList("", dictionaries.dictValue);
            }
        });

        freeIndustryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dictionaries dictionaries = (Dictionaries) view.getTag(R.id.tag_second);
                startFreeList(dictionaries.dictValue, "");
            }
        });

        freeJobGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Dictionaries dictionaries = (Dictionaries) view.getTag(R.id.tag_second);
                startFreeList("", dictionaries.dictValue);
            }
        });

        // Each of the four shortcut entries starts one activity by explicit class name with no
        // extras. These use the fragment's own startActivity, while the list paths go through the
        // host activity.
        signUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signUpIntent = new Intent();
                signUpIntent.setClassName(getActivity().getPackageName(), ExamSignUpActivity.class.getName());
                startActivity(signUpIntent);
            }
        });

        examText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent examIntent = new Intent();
                examIntent.setClassName(getActivity().getPackageName(), QuestionBankActivity.class.getName());
                startActivity(examIntent);
            }
        });

        introduceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent introduceIntent = new Intent();
                introduceIntent.setClassName(getActivity().getPackageName(), FormalExamActivity.class.getName());
                startActivity(introduceIntent);
            }
        });

        queryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent queryIntent = new Intent();
                queryIntent.setClassName(getActivity().getPackageName(), CertificateQueryActivity.class.getName());
                startActivity(queryIntent);
            }
        });

        // Header taps go through onClick below, which opens the list with no filter.
        taskIndustryLayout.setOnClickListener(this);
        taskJobLayout.setOnClickListener(this);
        freeIndustryLayout.setOnClickListener(this);
        freeJobLayout.setOnClickListener(this);

        // The load view's retry tap reruns the whole load and posts both requests again.
        loadView.setOnLoadClickListener(new LoadView.OnLoadClickListener() {
            @Override
            public void onLoadClick() {
                loadData();
            }
        });
    }

    /**
     * Both requests are posted together and answered independently. Only the dictionary reply
     * changes the load view, so the banner outcome never hides or fails it. Without a network
     * nothing is posted and the load view shows its no-network state, from which retry calls this
     * method again.
     */
    private void loadData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            requestBanners();
            requestDictionaries();
        } else {
            CommonUtils.showToast(context, "网络连接失败");
            loadView.setState(LoadView.STATE_NO_NETWORK);
        }
    }

    /**
     * The count computed in row, ceil(size / 2), becomes the number of columns, so the items fill
     * two rows. The width is that many 90dp cells plus 4dp gaps between them, converted to pixels.
     * Example: 5 items give row = (5 + 1) / 2 = 3, so 3 columns and 3*90 + 2*4 = 278dp. With 4
     * items the grid has 2 columns and is 184dp wide.
     */
    private void setGridColumns(GridView gridView, int size) {
        int row;
        if (size % 2 == 0) row = size / 2;
        else row = (size + 1) / 2;
        int length = row * CommonUtils.dpToPx(getActivity(), 90) + (row - 1) * CommonUtils.dpToPx(getActivity(), 4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, ViewGroup.LayoutParams.MATCH_PARENT);
        gridView.setNumColumns(row);
        gridView.setLayoutParams(params);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The transaction and loading dialog are prepared once here, and the first load starts
        // only after the host activity has been created.
        transaction = getActivity().getSupportFragmentManager().beginTransaction();
        loadingDialog = LoadingDialogFragment.newInstance();

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops automatic page turning while the fragment is paused. Turning is started only by
        // the banner reply handler.
        bannerView.stopTurning();
    }

    private void requestDictionaries() {
        MarketEvent.ReqDictionaryEvent event = new MarketEvent.ReqDictionaryEvent();
        // All four dictionary codes go into one comma-separated request, and the reply carries the
        // four lists the grids need.
        event.pCodes = "006,007,008,009";
        EventBus.getDefault().post(event);
    }

    private void requestBanners() {
        MarketEvent.ReqBannerEvent event = new MarketEvent.ReqBannerEvent();
        // The banner request carries the token that AppHelper returns for this context.
        event.token = AppHelper.getToken(context);
        EventBus.getDefault().post(event);
    }

    /**
     * EventBus calls this by reflection on the main thread for a posted ReqBannerSucEvent, which
     * is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MarketEvent.ReqBannerSucEvent event) {
        // A null or empty list hides the carousel rather than showing it empty. Otherwise the list
        // is kept for the click listener and the pages are built. Turning starts 2000 ms later and
        // then changes page every 5000 ms.
        if (event.list != null && event.list.size() > 0) {
            banners = event.list;

            bannerView.setVisibility(View.VISIBLE);
            showBanners(event.list);
            bannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bannerView.startTurning(5000L);
                }
            }, 2000L);
        } else bannerView.setVisibility(View.GONE);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MarketEvent.ReqBannerFailEvent event) {
        // A failed banner request only hides the carousel, and the rest of the screen is
        // unaffected.
        bannerView.setVisibility(View.GONE);
    }

    private void showBanners(List<Banner> list) {
        // A new BannerHolder is created for each page, and the two drawables serve as the page
        // indicator, aligned to the right.
        bannerView.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new BannerHolder(getActivity());
            }
        }, list).setPageIndicator(new int[]{R.mipmap.icon_cancel_follow, R.mipmap.icon_follow})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    }

    @Override
    public void onClick(View v) {
        // Every header opens its list with empty filters, so no extras are added.
        switch (v.getId()) {
            case R.id.taskIndustryLlyt:
                startTaskList("", "");
                break;

            case R.id.taskJobLlyt:
                startTaskList("", "");
                break;

            case R.id.freeIndustryLlyt:
                startFreeList("", "");
                break;

            case R.id.freeJobLlyt:
                startFreeList("", "");
                break;
        }
    }

    /**
     * Null or empty filters are left out of the intent, so indId and proId are present only when a
     * value was chosen. Example: a job grid tap with value "x" passes ("", "x") and adds only
     * proId.
     */
    private void startTaskList(String industry, String job) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(industry)) intent.putExtra("indId", industry);
        if (!TextUtils.isEmpty(job)) intent.putExtra("proId", job);
        intent.setClassName(getActivity().getPackageName(), TaskListActivity.class.getName());
        getActivity().startActivity(intent);
    }

    /**
     * Follows the same extras rule as startTaskList but opens FreeListActivity.
     */
    private void startFreeList(String industry, String job) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(industry)) intent.putExtra("indId", industry);
        if (!TextUtils.isEmpty(job)) intent.putExtra("proId", job);
        intent.setClassName(getActivity().getPackageName(), FreeListActivity.class.getName());
        getActivity().startActivity(intent);
    }

    private void dismissLoading() {
        // A null dialog, which is the case before onActivityCreated has run, is skipped.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    private void showLoading() {
        try {
            // show adds the dialog to the stored transaction and commits it. Any exception thrown
            // while showing is printed instead of propagated.
            loadingDialog.show(transaction, "loadFragment");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the load view and shows the content. Each grid is sized before its adapter gets the
     * new items, so the column count matches the list. All four lists are read without null checks
     * and must be present.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MarketEvent.ReqDictionarySucEvent event) {
        loadView.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        setGridColumns(taskIndustryGrid, event.taskIndustryEntities.size());
        setGridColumns(taskJobGrid, event.taskJobEntities.size());
        setGridColumns(freeIndustryGrid, event.freeIndustryEntities.size());
        setGridColumns(freeJobGrid, event.freeJobEntities.size());

        taskIndustryAdapter.updateItems(true, event.taskIndustryEntities);
        taskJobAdapter.updateItems(true, event.taskJobEntities);
        freeIndustryAdapter.updateItems(true, event.freeIndustryEntities);
        freeJobAdapter.updateItems(true, event.freeJobEntities);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(MarketEvent.ReqDictionaryFailEvent event) {
        // The failed state keeps the load view on screen, so its retry tap can call loadData
        // again. The server's message is shown as a toast.
        loadView.setState(LoadView.STATE_FAILED);
        CommonUtils.showToast(context, event.res_msg);
    }

    @Override
    public void onTitleItemClick(int id) {
        switch (id) {
            case LEFT_FIRST:
                // Requests a location directly, with no permission check. A null location or an
                // empty address gives a failure toast. Otherwise the address becomes
                // AppHelper.appLabel, and latitude and longitude are saved as strings.
                LocationHelper.getInstance().requestLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocation(BDLocation location) {
                        if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
                            CommonUtils.showToast(context, "你的位置是" + location.getAddrStr());
                            AppHelper.appLabel = location.getAddrStr();
                            AppHelper.saveLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
                        } else CommonUtils.showToast(context, "定位失败");
                    }
                });
                break;
        }
    }
}
