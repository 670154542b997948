package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.beldatec.android.event.TaskFollowEvent;
import com.beldatec.android.event.TaskListEvent;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.model.TaskInfo;
import com.beldatec.android.ui.adapter.TaskListAdapter;
import com.beldatec.android.ui.adapter.TaskStateAdapter;
import com.beldatec.android.ui.dialog.FilterPopupWindow;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.LocationHelper;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class TaskListActivity extends ZBaseActivity implements
		TitleLayout.OnTitleClickListener {

	private TitleLayout titleLayout;
	private DrawerLayout drawerLayout;
	private PopupWindow dateFilterPopup, gradeFilterPopup, distanceFilterPopup;
	private PtrClassicFrameLayout refreshLayout;
	private ListView taskListView;
	private GridView taskStateGrid;
	private LinearLayout loadMoreLayout;
	private TextView dateFilterText, gradeFilterText, locationText,
			industryNameText, jobText, requireText;
	private TaskStateAdapter taskStateAdapter;
	private TaskListAdapter taskAdapter;
    private View footerView;
	private int currentPage = 1;
	private String legacyText;
	private String taskState = "";// 任务状态(1:待接单; 2:进行中; 5:已完成)
	private static final int taskDetailRequestCode = 300; // 任务详情请求码
	private String dateValue; // 发布时间
	private String gradeValue; // 级别
	private String distanceValue; // 距离
	private static final int waiterRequestCode = 400;// 请求跑腿码
	private String industryId = ""; // 行业ID
	private String jobId = ""; // 职位ID
	private String requireCode = ""; // 跑腿需求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_list);
		initViews();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
		drawerLayout = (DrawerLayout) findViewById(R.id.receiveTaskDlyt);
		dateFilterText = (TextView) findViewById(R.id.dateFilterTv);
		gradeFilterText = (TextView) findViewById(R.id.gradeFilterTv);
		locationText = (TextView) findViewById(R.id.locationTv);
		taskStateGrid = (GridView) findViewById(R.id.taskStateGv);
		taskStateAdapter = new TaskStateAdapter(this);
		taskStateGrid.setAdapter(taskStateAdapter);
        initRefresh();
		initListView();
		industryNameText = (TextView) findViewById(R.id.industryNameTv);
		jobText = (TextView) findViewById(R.id.jobTv);
		requireText = (TextView) findViewById(R.id.requireTv);
		titleLayout.setOnTitleClickListener(this);
		taskStateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
						taskStateAdapter.setSelectedIndex(position);
						String state = (String) view.getTag(R.id.tag_second);
						if (TextUtils.equals("待接单", state)) {
							taskState = "1";
						} else if (TextUtils.equals("进行中", state)) {
							taskState = "2";
						} else if (TextUtils.equals("已完成", state)) {
							taskState = "5";
						} else {
							taskState = "";
						}
						refreshLayout.autoRefresh();
					}
				});
	}

	/**
	 * 任务检索列表
	 */
	private void initListView() {
		taskListView = (ListView) findViewById(R.id.taskLv);
        footerView = LayoutInflater.from(this).inflate(R.layout.footer_load_more, null);
        loadMoreLayout = (LinearLayout) footerView.findViewById(R.id.loadMoreLlyt);
        loadMoreLayout.setVisibility(View.GONE);
        // 添加底部加载更多
        taskListView.addFooterView(footerView, null, false);
		taskAdapter = new TaskListAdapter(this);
        taskListView.setAdapter(taskAdapter);
        taskListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == (view.getCount() - 1)
						&& loadMoreLayout.getVisibility() == View.GONE && !refreshLayout.isRefreshing()) {
					loadMore();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("taskId", ((TaskInfo)view.getTag(R.id.tag_second)).id);
                intent.setClassName(getPackageName(), TaskDetailsActivity.class.getName());
                startActivityForResult(intent, taskDetailRequestCode);
            }
        });
	}

    private void loadMore(){
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showToast(this, "网络连接失败");
            return;
        }
        loadMoreLayout.setVisibility(View.VISIBLE);
        currentPage += 1;
        requestTaskList(currentPage);
    }

    /**
	 * 接收传阅数据
	 */
	private void initData() {
		industryId = getIntent().getStringExtra("indId");
		jobId = getIntent().getStringExtra("proId");
		showLoading();
		refreshLayout.autoRefresh();
	}

	/**
	 * 选择跑腿人员
	 */
	public void clickRequire(View view){
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), WaiterActivity.class.getName());
		startActivityForResult(intent, waiterRequestCode);
	}


    /**
     * 请求任务列表数据
     *
     */
    private void requestTaskList (int currentPage) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            CommonUtils.showSnackbar(titleLayout, "网络连接失败");
			refreshLayout.refreshComplete();
			hideLoading();
			return;
        }
		this.currentPage = currentPage;
        TaskListEvent.ReqTaskListEvent reqTaskListEvent = new TaskListEvent.ReqTaskListEvent();
		reqTaskListEvent.token = AppHelper.getToken(this);
		reqTaskListEvent.payState = "1";
		reqTaskListEvent.currentPage = currentPage;
		reqTaskListEvent.timeNum = dateValue;
		reqTaskListEvent.level = gradeValue;
		reqTaskListEvent.pointXY = distanceValue;
		reqTaskListEvent.indId = industryId;
		reqTaskListEvent.proId = jobId;
		reqTaskListEvent.state = taskState;
		reqTaskListEvent.personFlag = requireCode;
		reqTaskListEvent.pointY = String.valueOf((LocationHelper.lastLocation == null ? 0.0 : LocationHelper.lastLocation.getLongitude()));
		reqTaskListEvent.pointX = String.valueOf((LocationHelper.lastLocation == null ? 0.0 : LocationHelper.lastLocation.getLatitude()));
        EventBus.getDefault().post(reqTaskListEvent);
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh() {
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.refreshLv);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                if (!NetworkUtils.isNetworkAvailable(TaskListActivity.this)) {
                    CommonUtils.showToast(TaskListActivity.this, "网络连接失败");
                    return false;
                }
                if (taskListView.getFirstVisiblePosition() != 0 || loadMoreLayout.getVisibility() == View.VISIBLE) {
                    return false;
                }
                if (taskListView.getFirstVisiblePosition() == 0) {
                    return taskListView.getChildAt(0) != null && taskListView.getChildAt(0).getTop() == 0;
                }
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                currentPage = 1;
                requestTaskList(currentPage);
            }
        });
    }

    /**
	 * 发布时间过滤
	 */
	public void clickDateFilterLlyt(View view) {
		if (dateFilterPopup == null) {
			dateFilterPopup = new FilterPopupWindow(this, 0, new FilterPopupWindow.OnItemSelectListener() {
				@Override
				public void onItemSelected(Dictionaries dictionaries) {
					dateFilterText.setText(dictionaries.dictName);
					dateValue = dictionaries.dictValue;
					refreshLayout.autoRefresh();
					dateFilterPopup.dismiss();
				}
			});
		}
		if (!dateFilterPopup.isShowing()) {
			dateFilterPopup.showAsDropDown(view);
		}
	}

	/**
	 * 级别过滤
	 */
	public void clickGradeFilterLlyt(View view) {
		if (gradeFilterPopup == null) {
			gradeFilterPopup = new FilterPopupWindow(this, 1, new FilterPopupWindow.OnItemSelectListener() {
				@Override
				public void onItemSelected(Dictionaries dictionaries) {
					gradeFilterText.setText(dictionaries.dictName);
					gradeValue = dictionaries.dictValue;
					refreshLayout.autoRefresh();
					gradeFilterPopup.dismiss();
				}
			});
		}
		if (!gradeFilterPopup.isShowing()) {
			gradeFilterPopup.showAsDropDown(view);
		}
	}

	/**
	 * 距离过滤
	 */
	public void clickDistanceFilterLlyt(View view) {
		if (distanceFilterPopup == null) {
			distanceFilterPopup = new FilterPopupWindow(this, 2, new FilterPopupWindow.OnItemSelectListener() {
				@Override
				public void onItemSelected(Dictionaries dictionaries) {
					locationText.setText(dictionaries.dictName);
					distanceValue = dictionaries.dictValue;
					refreshLayout.autoRefresh();
					distanceFilterPopup.dismiss();
				}
			});
		}
		if (!distanceFilterPopup.isShowing()) {
			distanceFilterPopup.showAsDropDown(view);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			if (data != null) {
				industryNameText.setText(data.getStringExtra("dictName"));
				industryId = data.getStringExtra("dictCode");
				currentPage = 1;
				requestTaskList(currentPage);
			}
		} else if (requestCode == 200 && resultCode == RESULT_OK) {
			if (data != null) {
				Dictionaries dictionaries = (Dictionaries) data.getSerializableExtra("jobChildChild");
				jobText.setText(dictionaries.dictName);
				jobId = dictionaries.dictCode;
				currentPage = 1;
				requestTaskList(currentPage);
			}
		} else if (requestCode == taskDetailRequestCode && resultCode == RESULT_OK) { // 任务详情
			if (data != null) {
				String followState = data.getStringExtra("followState");
				String applyState = data.getStringExtra("applyState");
				String taskId = data.getStringExtra("taskId");
				taskAdapter.updateTaskStatus(followState, applyState, taskId);
			}
		} else if (requestCode == waiterRequestCode && resultCode == RESULT_OK) {
			if (data != null){
				requireText.setText(data.getStringExtra("dictName"));
				requireCode = data.getStringExtra("dictCode");
				refreshLayout.autoRefresh();
			}
		} else if (requestCode == 1000 && resultCode == RESULT_OK) { // 处理申请回调
			if (data != null){
				String taskId = data.getStringExtra("taskId");
				taskAdapter.markApplied(taskId);
			}
		}
	}

	/**
	 * 点击筛选
	 */
	public void clickFilterLlyt(View view) {
		drawerLayout.openDrawer(Gravity.RIGHT);
	}

	/**
	 * 选择行业分类
	 */
	public void clickIndustryCategory(View view) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), IndustryActivity.class.getName());
		startActivityForResult(intent, 100);
	}

	/**
	 * 选择职位分类
	 */
	public void clickJobCategory(View view) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), Job2Activity.class.getName());
		startActivityForResult(intent, 200);
	}

	@Override
	public void onTitleItemClick(int position) {
		if (position == LEFT_FIRST) {
			finish();
		}
	}

	/**
	 * 获取任务列表成功回调
	 * @param event
	 */
	public void onEventMainThread(TaskListEvent.ReqTaskListSucEvent event) {
        refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
		hideLoading();
		if (currentPage > 1 && currentPage > Integer.parseInt(event.entity.totalPageSize)) {
			CommonUtils.showToast(this, "没有更多数据了");
			currentPage--;
		} else {
			if (currentPage == 1) {
				taskAdapter.replaceTasks(true, event.entity.objects);
			} else {
				taskAdapter.replaceTasks(false, event.entity.objects);
			}
		}
	}

	/**
	 * 获取任务列表失败回调
	 * @param event
	 */
	public void onEventMainThread(TaskListEvent.ReqTaskListFailEvent event) {
		refreshLayout.refreshComplete();
        loadMoreLayout.setVisibility(View.GONE);
		hideLoading();
		currentPage--;
		CommonUtils.showToast(this, "请求数据失败");
	}

	/**
	 * 关注数据成功回调
	 * @param event
	 */
	public void onEventMainThread(TaskFollowEvent.TaskFollowSucEvent event) {
		taskAdapter.updateCareStatus(event.taId, event.state);
		hideLoading();
		if (TextUtils.equals(event.state, "0")) {
			CommonUtils.showToast(this, "取消关注成功");
		} else {
			CommonUtils.showToast(this, "关注成功");
		}
	}

	/**
	 * 关注数据失败回调
	 * @param event
	 */
	public void onEventMainThread(TaskFollowEvent.TaskFollowFailEvent event) {
		hideLoading();
		CommonUtils.showToast(this, event.res_msg);
	}
}
