/*
 * Runs a timed exam. onCreate wires the buttons and option buttons, builds a 30-minute countdown
 * and posts a request for the question list on EventBus. When the list arrives in
 * onEventMainThread, the first question is shown, the timer starts and an answered/total counter
 * appears. Checking an option stores "1" to "5" in the current question's selectId, and
 * switchQuestion reads that value back to redraw the option icons when the user moves between
 * questions. submitExam posts every answer as one string. It runs when time runs out, when submit
 * is pressed with all questions answered, or when the confirm dialog is accepted. A success event
 * closes the page, while a failure only shows a toast.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ZYBApplication;
import com.beldatec.android.bean.HealthyManageExam;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.HealthyManageExamEvent;
import com.beldatec.android.ui.dialog.ConfirmDialog;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * 正式考试页面
 */
public class FormalExamActivity extends ZBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "FormalExamActivity";

    private TitleLayout titleLayout;
    private TextView bigTitle;
    private TextView smallTitle;
    private RadioButton optionA;
    private RadioButton optionB;
    private RadioButton optionC;
    private RadioButton optionD;
    private RadioButton optionE;
    private TextView previousBtn;
    private TextView nextBtn;
    private TextView submitBtn;
    private TextView answerNumText;
    private TextView timerText;

    /**
     * Created in initTimer but started only when the question list arrives; set to null in
     * onDestroy.
     */
    private CountDownTimer countDownTimer;
    /**
     * The entry at currentIndex, set by showQuestion; onCheckedChanged writes the chosen answer
     * into this object.
     */
    private HealthyManageExam currentExam;
    private int currentIndex = 0;
    /**
     * Stays null until the first list success event, and every method that walks it checks for
     * that first.
     */
    private List<HealthyManageExam> examList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formal_exam);
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        titleLayout.setMiddleText("考试");

        bigTitle = (TextView) findViewById(R.id.bigTitleTv);
        smallTitle = (TextView) findViewById(R.id.smallTitleTv);
        optionA = (RadioButton) findViewById(R.id.aRb);
        optionB = (RadioButton) findViewById(R.id.bRb);
        optionC = (RadioButton) findViewById(R.id.cRb);
        optionD = (RadioButton) findViewById(R.id.dRb);
        optionE = (RadioButton) findViewById(R.id.eRb);
        previousBtn = (TextView) findViewById(R.id.previousTv);
        nextBtn = (TextView) findViewById(R.id.nextTv);
        submitBtn = (TextView) findViewById(R.id.submitTv);
        timerText = (TextView) findViewById(R.id.timerTv);
        answerNumText = (TextView) findViewById(R.id.answerNumTv);

        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchQuestion(0);
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchQuestion(1);
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no list loaded (still loading or failed) there is nothing to answer, and
                // submitExam closes the page.
                if (examList == null) {
                    submitExam();
                    return;
                }
                // Counts questions whose selectId is null or empty; for example, 10 questions with
                // 7 answered gives 3.
                int unAnswerNum = 0;
                for (Iterator<HealthyManageExam> iterator = examList.iterator(); iterator.hasNext();) {
                    HealthyManageExam exam = iterator.next();
                    if (TextUtils.isEmpty(exam.selectId)) {
                        unAnswerNum++;
                    }
                }
                if (unAnswerNum == 0) {
                    // Cancelled before a direct submit so that onFinish cannot post a second
                    // submission later.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    submitExam();
                } else {
                    // With unanswered questions the user must confirm; confirming cancels the
                    // timer and submits in showConfirmDialog.
                    showConfirmDialog("您还有未答完考题，是否确认提交，提交之后本次考试结束，不能继续答题！");
                }
            }
        });
        optionA.setOnCheckedChangeListener(this);
        optionB.setOnCheckedChangeListener(this);
        optionC.setOnCheckedChangeListener(this);
        optionD.setOnCheckedChangeListener(this);
        optionE.setOnCheckedChangeListener(this);
        // Any title item click, not only a back button, shows the same submit-and-leave prompt as
        // onBackPressed.
        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int clickItem) {
                showConfirmDialog("请确认是否返回，返回后系统会自动提交考题，本次考试结束，不能继续答题！");
            }
        });
        // The timer must exist before loadExamList, because the list success handler calls
        // countDownTimer.start() without a null check.
        initTimer();
        loadExamList();
    }

    /**
     * 初始化计时器
     */
    private void initTimer() {
        // 1000 × 60 × 30 = 1,800,000 ms in total, with one tick per second.
        countDownTimer = new CountDownTimer(1000L * 60 * 30, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.v(TAG, "onTick millisUntilFinished = " + millisUntilFinished);
                // Integer division truncates to whole minutes: 1,799,000 ms gives 1799 s and shows
                // 29, and anything under 60,000 ms shows 0.
                timerText.setText("剩余" + (int) ((millisUntilFinished / 1000) / 60) + "分钟");
            }

            @Override
            public void onFinish() {
                // Time running out submits whatever has been answered, with no dialog.
                submitExam();
            }
        };
    }

    /**
     * 初始化试卷
     */
    public void loadExamList() {
        // The reply comes back as GetExamListSucEvent or GetExamListFailEvent, handled below.
        HealthyManageExamEvent.GetExamListEvent getExamListEvent = new HealthyManageExamEvent.GetExamListEvent();
        getExamListEvent.token = AppHelper.getToken(ZYBApplication.appContext);
        EventBus.getDefault().post(getExamListEvent);
    }

    /**
     * 试题切换
     *
     * @param flag 0 为上一题，1 为下一题
     */
    private void switchQuestion(int flag) {
        // Does nothing until a non-empty list is loaded. Any flag other than 0 or 1 keeps
        // currentIndex and only redraws the question.
        if (examList != null && examList.size() > 0) {
            if (flag == 0) {
                currentIndex--;
                // Clamps at the first question: pressing previous on index 0 gives -1, which is
                // reset to 0.
                if (currentIndex <= 0) {
                    currentIndex = 0;
                }
            } else if (flag == 1) {
                currentIndex++;
                // Clamps at the last question: with 5 questions, next on index 4 gives 5, which is
                // reset to 4.
                if (currentIndex >= examList.size()) {
                    currentIndex = examList.size() - 1;
                }
            }
            // Must run before the selectId check below, because showQuestion is what moves
            // currentExam to the new index.
            showQuestion(currentIndex);
            // Clears the check left over from the previous question. The unchecks reach
            // onCheckedChanged with isChecked false and are ignored there.
            optionA.setChecked(false);
            optionB.setChecked(false);
            optionC.setChecked(false);
            optionD.setChecked(false);
            optionE.setChecked(false);

            // Restores the saved answer's icons. "1" to "5" map to A to E pressed, and any other
            // non-empty value leaves the icons unchanged.
            if (!TextUtils.isEmpty(currentExam.selectId)) {
                if (TextUtils.equals(currentExam.selectId, "1")) {
                    optionA.setButtonDrawable(R.mipmap.icon_a_press);
                    optionB.setButtonDrawable(R.mipmap.icon_b_normal);
                    optionC.setButtonDrawable(R.mipmap.icon_c_normal);
                    optionD.setButtonDrawable(R.mipmap.icon_d_normal);
                    optionE.setButtonDrawable(R.mipmap.icon_e_normal);
                } else if (TextUtils.equals(currentExam.selectId, "2")) {
                    optionA.setButtonDrawable(R.mipmap.icon_a_normal);
                    optionB.setButtonDrawable(R.mipmap.icon_b_press);
                    optionC.setButtonDrawable(R.mipmap.icon_c_normal);
                    optionD.setButtonDrawable(R.mipmap.icon_d_normal);
                    optionE.setButtonDrawable(R.mipmap.icon_e_normal);
                } else if (TextUtils.equals(currentExam.selectId, "3")) {
                    optionA.setButtonDrawable(R.mipmap.icon_a_normal);
                    optionB.setButtonDrawable(R.mipmap.icon_b_normal);
                    optionC.setButtonDrawable(R.mipmap.icon_c_press);
                    optionD.setButtonDrawable(R.mipmap.icon_d_normal);
                    optionE.setButtonDrawable(R.mipmap.icon_e_normal);
                } else if (TextUtils.equals(currentExam.selectId, "4")) {
                    optionA.setButtonDrawable(R.mipmap.icon_a_normal);
                    optionB.setButtonDrawable(R.mipmap.icon_b_normal);
                    optionC.setButtonDrawable(R.mipmap.icon_c_normal);
                    optionD.setButtonDrawable(R.mipmap.icon_d_press);
                    optionE.setButtonDrawable(R.mipmap.icon_e_normal);
                } else if (TextUtils.equals(currentExam.selectId, "5")) {
                    optionA.setButtonDrawable(R.mipmap.icon_a_normal);
                    optionB.setButtonDrawable(R.mipmap.icon_b_normal);
                    optionC.setButtonDrawable(R.mipmap.icon_c_normal);
                    optionD.setButtonDrawable(R.mipmap.icon_d_normal);
                    optionE.setButtonDrawable(R.mipmap.icon_e_press);
                }
            } else {
                // An unanswered question shows all five options in their normal icon.
                optionA.setButtonDrawable(R.mipmap.icon_a_normal);
                optionB.setButtonDrawable(R.mipmap.icon_b_normal);
                optionC.setButtonDrawable(R.mipmap.icon_c_normal);
                optionD.setButtonDrawable(R.mipmap.icon_d_normal);
                optionE.setButtonDrawable(R.mipmap.icon_e_normal);
            }
        }
    }

    /**
     * index must be inside the list; both callers pass currentIndex after it has been clamped.
     */
    private void showQuestion(int index) {
        if (examList != null && examList.size() > 0) {
            currentExam = examList.get(index);
            Log.d(TAG, "showQuestion mCurrentHealthyManageExam = " + currentExam);
            // A null entry leaves the views showing the previous question's text.
            if (currentExam != null) {
                // type "1" shows a multiple-choice heading and "2" a true/false heading; any other
                // type hides the heading.
                if (TextUtils.equals(currentExam.type, "1")) {
                    bigTitle.setText("选择题");
                    bigTitle.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(currentExam.type, "2")) {
                    bigTitle.setText("判断题");
                    bigTitle.setVisibility(View.VISIBLE);
                } else {
                    bigTitle.setText("");
                    bigTitle.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(currentExam.title)) {
                    // The number shown comes from currentIndex, so index 0 displays "1. ". An
                    // empty title keeps the earlier text.
                    smallTitle.setText((currentIndex + 1) + ". " + currentExam.title);
                }
                // Options with no text are hidden, so a question that fills only option1 and
                // option2 shows two buttons.
                setOptionText(optionA, currentExam.option1);
                setOptionText(optionB, currentExam.option2);
                setOptionText(optionC, currentExam.option3);
                setOptionText(optionD, currentExam.option4);
                setOptionText(optionE, currentExam.option5);
            }
        }
    }

    /**
     * A null or empty content hides the button and clears its old text.
     */
    private void setOptionText(RadioButton radioButton, String content) {
        if (!TextUtils.isEmpty(content)) {
            radioButton.setVisibility(View.VISIBLE);
            radioButton.setText(content);
        } else {
            radioButton.setVisibility(View.GONE);
            radioButton.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecks are ignored, including the setChecked(false) calls in switchQuestion, so
        // clearing the buttons never erases a stored answer. Before a question is shown there is
        // nothing to record.
        if (!isChecked || currentExam == null) {
            return;
        }

        // Resets all five icons first so that only the chosen option ends up pressed.
        optionA.setButtonDrawable(R.mipmap.icon_a_normal);
        optionB.setButtonDrawable(R.mipmap.icon_b_normal);
        optionC.setButtonDrawable(R.mipmap.icon_c_normal);
        optionD.setButtonDrawable(R.mipmap.icon_d_normal);
        optionE.setButtonDrawable(R.mipmap.icon_e_normal);

        // Maps the button id to the same "1" to "5" codes that switchQuestion reads back and
        // submitExam sends.
        switch (buttonView.getId()) {
            case R.id.aRb:
                currentExam.selectId = "1";
                optionA.setButtonDrawable(R.mipmap.icon_a_press);
                break;
            case R.id.bRb:
                currentExam.selectId = "2";
                optionB.setButtonDrawable(R.mipmap.icon_b_press);
                break;
            case R.id.cRb:
                currentExam.selectId = "3";
                optionC.setButtonDrawable(R.mipmap.icon_c_press);
                break;
            case R.id.dRb:
                currentExam.selectId = "4";
                optionD.setButtonDrawable(R.mipmap.icon_d_press);
                break;
            case R.id.eRb:
                currentExam.selectId = "5";
                optionE.setButtonDrawable(R.mipmap.icon_e_press);
                break;
            default:
                break;
        }

        // Refreshes the counter after each new choice, including changing the answer to a question
        // already answered.
        updateProgress();
    }

    /**
     * Only called after currentExam is set, so examList is already loaded here.
     */
    private void updateProgress() {
        int unAnswerNum = 0;
        for (HealthyManageExam exam : examList) {
            if (TextUtils.isEmpty(exam.selectId)) {
                unAnswerNum++;
            }
        }
        // Once every question is answered, the submit background switches to its pressed look;
        // nothing here switches it back.
        if (unAnswerNum == 0) {
            submitBtn.setBackgroundResource(R.drawable.bg_submit_exam_press);
        }
        // Shows answered over total; for example, 10 questions with 3 unanswered gives "7/10".
        answerNumText.setText((examList.size() - unAnswerNum) + "/" + examList.size());
    }

    /**
     * Builds one entry per question as "number_selectId" with a 1-based number; for example,
     * answers A, C, B give "1_1,2_3,3_2".
     */
    private void submitExam() {
        if (examList != null && examList.size() > 0) {
            StringBuffer answers = new StringBuffer();
            for (int i = 0; i < examList.size(); i++) {
                HealthyManageExam exam = examList.get(i);
                answers.append(i + 1);
                answers.append("_");
                answers.append(exam.selectId);
                // Leaves out the separator after the last entry.
                if (i != (examList.size() - 1)) {
                    answers.append(",");
                }
            }
            HealthyManageExamEvent.SubmitEvent submitEvent = new HealthyManageExamEvent.SubmitEvent();
            submitEvent.answers = answers.toString();
            // The result arrives as SubmitSucEvent or SubmitFailEvent.
            submitEvent.token = AppHelper.getToken(FormalExamActivity.this);
            EventBus.getDefault().post(submitEvent);
        } else {
            // With no list there is nothing to send, so the page simply closes.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps ticks from touching views and keeps onFinish from submitting after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called; the page closes only through the submit paths.
        showConfirmDialog("请确认是否返回，返回后系统会自动提交考题，本次考试结束，不能继续答题！");
    }

    private void showConfirmDialog(String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog(FormalExamActivity.this, message,
                "确定", "取消", new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onLeftClick() {
                // Cancelled before submitting so that the timer's onFinish cannot submit a second
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                submitExam();
            }

            @Override
            public void onRightClick() {

            }
        });
        confirmDialog.show();
    }

    /**
     * Replaces any earlier list, then shows the question through switchQuestion(currentIndex). On
     * the first load currentIndex is 0, which acts as the previous flag and clamps back to 0.
     */
    public void onEventMainThread(HealthyManageExamEvent.GetExamListSucEvent event) {
        if (examList != null) {
            examList.clear();
        }
        examList = event.list;
        switchQuestion(currentIndex);
        // The countdown begins only once there are questions to answer.
        countDownTimer.start();
        answerNumText.setText("0/"+examList.size());
    }

    public void onEventMainThread(HealthyManageExamEvent.GetExamListFailEvent event) {
        // examList stays null, so a later submit or confirmed back press just closes the page.
        CommonUtils.showToast(FormalExamActivity.this, "获取数据失败");
    }

    public void onEventMainThread(HealthyManageExamEvent.SubmitSucEvent event) {
        if (event != null) {
            // Shows the server's data text before closing.
            CommonUtils.showToast(FormalExamActivity.this, event.data);
        }
        finish();
    }

    public void onEventMainThread(HealthyManageExamEvent.SubmitFailEvent event) {
        // The page stays open, so the user can press submit again.
        CommonUtils.showToast(FormalExamActivity.this, "提交数据失败");
    }
}
