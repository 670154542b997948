/*
 * Rating screen for a task or a free item. One listener feeds all four rating bars into integer
 * scores, chosen by view id. readIntent takes the target ids, level and type from the launching
 * intent. Submitting builds a Comment from these values and the trimmed text, then posts it over
 * EventBus with the login token. The success event closes the screen, while the failure event
 * keeps it open and shows the server message.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.bean.Comment;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.AssessEvent;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class AssessActivity extends BaseActivity implements RatingBar.OnRatingBarChangeListener {

    private RatingBar taskRatingBar;
    private RatingBar technologyRatingBar;
    private RatingBar communicateRatingBar;
    private RatingBar attitudesRatingBar;
    private EditText commentEdit;
    private TextView submitView;

    private TitleLayout titleLayout;

    /**
     * 各项评分
     */
    private int taskScore;              // 任务完成
    private int technologyScore;        // 技术能力
    private int communicateScore;       // 沟通能力
    private int attitudesScore;         // 服务态度

    /**
     * 任务ID
     */
    private String taskId;
    /**
     * Used as the rated object only when taskId is empty.
     */
    private String freeId;
    /**
     * 任务级别
     */
    private String level;
    /**
     * 任务类型
     */
    private String funType;

    private LoadingDialogFragment loadingDialog;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess);
        fragmentManager = getSupportFragmentManager();
        loadingDialog = LoadingDialogFragment.newInstance();
        initViews();
        // Order relative to initViews does not matter, since these values are read only at submit
        // time.
        readIntent();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        taskRatingBar = (RatingBar) findViewById(R.id.taskRatingBar);
        technologyRatingBar = (RatingBar) findViewById(R.id.technologyRatingBar);
        communicateRatingBar = (RatingBar) findViewById(R.id.communicateRatingBar);
        attitudesRatingBar = (RatingBar) findViewById(R.id.attitudesRatingBar);
        commentEdit = (EditText) findViewById(R.id.editText);
        submitView = (TextView) findViewById(R.id.submitTv);

        taskRatingBar.setOnRatingBarChangeListener(this);
        technologyRatingBar.setOnRatingBarChangeListener(this);
        communicateRatingBar.setOnRatingBarChangeListener(this);
        attitudesRatingBar.setOnRatingBarChangeListener(this);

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

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSubmit();
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();
        taskId = intent.getStringExtra("taskId");
        freeId = intent.getStringExtra("freeId");
        level = intent.getStringExtra("level");
        funType = intent.getStringExtra("funType");
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // Bars are told apart by view id. An id outside these four leaves every score unchanged.
        if (ratingBar.getId() == R.id.taskRatingBar) {
            // The cast truncates, so a rating of 3.5 is stored as 3. A bar the user never touches
            // keeps the score 0.
            taskScore = (int) rating;
        } else if (ratingBar.getId() == R.id.technologyRatingBar) {
            technologyScore = (int) rating;
        } else if (ratingBar.getId() == R.id.communicateRatingBar) {
            communicateScore = (int) rating;
        } else if (ratingBar.getId() == R.id.attitudesRatingBar) {
            attitudesScore = (int) rating;
        }

    }

    private void clickSubmit() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // No validation is done: empty text and zero scores are submitted as they are.
            showLoading();
            AssessEvent event = new AssessEvent();
            event.token = AppHelper.getToken(this);
            Comment comment = new Comment();
            // taskId takes priority and is sent with type "0"; freeId is used only otherwise, with
            // type "1". If both are empty, objectId and type keep the Comment's defaults.
            if (!TextUtils.isEmpty(taskId)) {
                comment.objectId = taskId;
                comment.type = "0";
            } else if (!TextUtils.isEmpty(freeId)) {
                comment.objectId = freeId;
                comment.type = "1";
            }
            comment.context = commentEdit.getText().toString().trim();
            comment.funType = funType;
            comment.level = level;
            comment.state = "1";
            // Scores are sent as decimal strings: a score of 4 becomes "4".
            comment.rwwc = String.valueOf(taskScore);
            comment.jsnl = String.valueOf(technologyScore);
            comment.gtnl = String.valueOf(communicateScore);
            comment.fwtd = String.valueOf(attitudesScore);
            event.comment = comment;
            EventBus.getDefault().post(event);
        } else {
            CommonUtils.showToast(this, "网络连接失败");
        }
    }

    public void showLoading() {
        // A previous loading fragment with the same tag is removed in the same transaction, so
        // dialogs do not stack.
        Fragment prev = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (prev != null) {
            ft.remove(prev);
        }
        loadingDialog.show(ft, "loadFragment");
    }

    private void hideLoading() {
        // Dismiss errors are caught and printed, so the result handlers still go on to toast or
        // finish.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(AssessEvent.AssessSucEvent event) {
        hideLoading();
        CommonUtils.showToast(this, "评价成功");
        // The screen closes only on success. On failure it stays open so the user can submit
        // again.
        finish();
    }

    public void onEventMainThread(AssessEvent.AssessFailEvent event) {
        hideLoading();
        CommonUtils.showToast(this, event.res_msg);
    }
}
