/*
 * Runs a practice quiz: it requests the question list over EventBus, then shows one question at a
 * time with up to five radio options and marks the chosen and correct answers. onCreate binds the
 * views, keys the five option buttons 1 to 5 in optionButtons and posts the request. The success
 * event stores examList and shows the first question through switchQuestion. A choice is saved on
 * the question's own selectId, so moving back and forth redraws an answered question as answered
 * and an unanswered one as fresh, with success holding the correct code in the same "1" to "5"
 * form.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ZYBApplication;
import com.beldatec.android.bean.HealthyManageExam;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.HealthyManageExamEvent;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.ui.view.TitleLayout;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe  题库
 */

public class QuestionBankActivity extends ZBaseActivity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "QuestionBankActivity";

    private TitleLayout titleLayout;
    private TextView bigTitleTv, smallTitleTv;
    private RadioButton aRadioButton, bRadioButton, cRadioButton, dRadioButton, eRadioButton;
    private TextView answerTv, previousTv, nextTv;
    private RadioGroup radioGroup;

    /**
     * The question on screen; only showQuestion replaces it and onCheckedChanged writes into it,
     * so it stays null until a list has arrived and been shown.
     */
    private HealthyManageExam currentExam;
    //options
    private HashMap<Integer, RadioButton> optionButtons = new HashMap<>();

    // 当前问题索引
    private int currentIndex = 0;

    /**
     * Null until the success event arrives; switchQuestion and showQuestion return early while it
     * is null or empty, so the previous and next buttons do nothing before then or after a failed
     * request.
     */
    private List<HealthyManageExam> examList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank);


        titleLayout = findViewById(R.id.titleLayout);
        titleLayout.setMiddleText("题库");

        bigTitleTv = findViewById(R.id.bigTitleTv);
        smallTitleTv = findViewById(R.id.smallTitleTv);
        aRadioButton = findViewById(R.id.aRb);
        bRadioButton = findViewById(R.id.bRb);
        cRadioButton = findViewById(R.id.cRb);
        dRadioButton = findViewById(R.id.dRb);
        eRadioButton = findViewById(R.id.eRb);
        answerTv = findViewById(R.id.answerTv);
        previousTv = findViewById(R.id.previousTv);
        nextTv = findViewById(R.id.nextTv);
        radioGroup = findViewById(R.id.radioGroup);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                finish();
            }
        });

        previousTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // switchQuestion reads 0 as previous and 1 as next.
                switchQuestion(0);
            }
        });

        nextTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchQuestion(1);
            }
        });

        // All five buttons share one checked listener, which records the selection on currentExam.
        aRadioButton.setOnCheckedChangeListener(this);
        bRadioButton.setOnCheckedChangeListener(this);
        cRadioButton.setOnCheckedChangeListener(this);
        dRadioButton.setOnCheckedChangeListener(this);
        eRadioButton.setOnCheckedChangeListener(this);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int position) {
                finish();
            }
        });

        // The map must be filled before any question is shown, since the reset and marking loops
        // iterate over it.
        initOptionButtons();
        requestExamList();
    }

    private void initOptionButtons(){
        // Keys match the selectId and success codes, so String.valueOf(key) can be compared with
        // them directly; key 3 is option C, for example.
        optionButtons.put(1, aRadioButton);
        optionButtons.put(2, bRadioButton);
        optionButtons.put(3, cRadioButton);
        optionButtons.put(4, dRadioButton);
        optionButtons.put(5, eRadioButton);
    }

    //切换到上下一个问题
    private void switchQuestion(int type){
        if (null == examList || examList.size() <= 0){
            return;
        }

        // Moves one step and clamps to the list bounds, so previous on the first question or next
        // on the last just redraws it; with three questions, next from index 2 goes to 3 and is
        // pulled back to 2.
        if (0 == type) { //切换到上一个问题
            currentIndex--;
            if (currentIndex <= 0) {
                currentIndex = 0;
            }
        } else if (1 == type) { //切换到下一个问题
            currentIndex++;
            if (currentIndex >= examList.size()){
                currentIndex = examList.size() - 1;
            }
        }
        // showQuestion must run first because it replaces currentExam, which the selectId check
        // below reads.
        showQuestion(currentIndex);

        //如果进行过选择，显示选择的答案
        if (!TextUtils.isEmpty(currentExam.selectId)){
            showAnswer();
        }else {
            // Unanswered question: hide the answer line, re-enable every option, clear checks left
            // from the previous question and restore the plain letter icons. A setChecked(false)
            // that changes state fires onCheckedChanged, which returns early for unchecked
            // buttons, so no selection is recorded.
            answerTv.setVisibility(View.GONE);
            answerTv.setText("");
            // HashMap iteration order is unspecified, but each entry is handled on its own, so the
            // order does not matter.
            for (Map.Entry<Integer, RadioButton> entry : optionButtons.entrySet()){
                entry.getValue().setEnabled(true);
                entry.getValue().setChecked(false);
                if (TextUtils.equals(String.valueOf(entry.getKey()), "1")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_a_normal);
                }else if (TextUtils.equals(String.valueOf(entry.getKey()), "2")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_b_normal);
                }else if (TextUtils.equals(String.valueOf(entry.getKey()), "3")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_c_normal);
                }else if (TextUtils.equals(String.valueOf(entry.getKey()), "4")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_d_normal);
                }else if (TextUtils.equals(String.valueOf(entry.getKey()), "5")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_e_normal);
                }
            }

        }
    }

    public void requestExamList() {
        HealthyManageExamEvent.GetExamListEvent event = new HealthyManageExamEvent.GetExamListEvent();
        // The token from AppHelper travels with the request; the reply comes back as
        // GetExamListSucEvent or GetExamListFailEvent to the two handlers at the end of this
        // class.
        event.token = AppHelper.getToken(ZYBApplication.appContext);
        EventBus.getDefault().post(event);
    }

    //显示第i个问题
    private void showQuestion(int i){
        if (null == examList || examList.size() <= 0){
            return;
        }
        // No bounds check here; callers must keep i inside the list, as switchQuestion does by
        // clamping.
        currentExam = examList.get(i);
        Log.d(TAG, "showQuestion mCurrentHealthyManageExam = " + currentExam);
        if (currentExam != null){
            // Type "1" is headed as a choice question and "2" as a true/false question; any other
            // type hides the heading.
            if (TextUtils.equals(currentExam.type,"1")){
                bigTitleTv.setText("选择题");
                bigTitleTv.setVisibility(View.VISIBLE);
            }else if (TextUtils.equals(currentExam.type,"2")){
                bigTitleTv.setText("判断题");
                bigTitleTv.setVisibility(View.VISIBLE);
            }else {
                bigTitleTv.setText("");
                bigTitleTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(currentExam.title)){
                // Numbers questions from one, so index 0 shows "1. title"; an empty title leaves
                // the previous question's text on screen.
                smallTitleTv.setText(currentIndex + 1 + ". " + currentExam.title);
            }
            // Options with no text are hidden, so a question with only option1 and option2 shows
            // just the A and B buttons.
            bindOption(aRadioButton,currentExam.option1);
            bindOption(bRadioButton,currentExam.option2);
            bindOption(cRadioButton,currentExam.option3);
            bindOption(dRadioButton,currentExam.option4);
            bindOption(eRadioButton,currentExam.option5);
        }
    }

    private void bindOption(RadioButton rb, String title){
        if (!TextUtils.isEmpty(title)){
            rb.setVisibility(View.VISIBLE);
            rb.setText(title);
        }else {
            rb.setVisibility(View.GONE);
            rb.setText("");
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
        //只显示选中选项的结果
        // Before a question is shown there is nothing to record.
        if (!isChecked || currentExam == null){
            return;
        }
        // Maps the checked button's id to the same "1" to "5" code that success uses; checking cRb
        // stores "3", for example.
        switch (compoundButton.getId()){
            case R.id.aRb:
                currentExam.selectId = "1";
                break;
            case R.id.bRb:
                currentExam.selectId = "2";
                break;
            case R.id.cRb:
                currentExam.selectId = "3";
                break;
            case R.id.dRb:
                currentExam.selectId = "4";
                break;
            case R.id.eRb:
                currentExam.selectId = "5";
                break;
            default:
                break;
        }
        Log.d(TAG, "mCurrentHealthyManageExam.selectId = " + currentExam.selectId);
        // Called at once, so the result appears as soon as a choice is made.
        showAnswer();
    }

    //显示答案
    private void showAnswer(){

        //确保答案文本可见
        switch (answerTv.getVisibility()){
            case View.VISIBLE:
                break;
            case View.GONE:
                answerTv.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                answerTv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        int position = 0;
        // success "1" to "5" maps to positions 0 to 4, i.e. options A to E. Any other value,
        // null included, marks no button and leaves the answer text as it was.
        switch (currentExam.success == null ? "" : currentExam.success){
            case "1":
                position = 0;
                break;
            case "2":
                position = 1;
                break;
            case "3":
                position = 2;
                break;
            case "4":
                position = 3;
                break;
            case "5":
                position = 4;
                break;
            default:
                position = -1;
                break;
        }
        // Gives the correct option the tick and writes its letter; success "4", for example, gives
        // position 3 and "答案 D". updateOptionStates then repaints every option from the same data.
        switch (position){
            case 0:
                aRadioButton.setButtonDrawable(R.mipmap.icon_right);
                answerTv.setText("答案 A");
                break;
            case 1:
                bRadioButton.setButtonDrawable(R.mipmap.icon_right);
                answerTv.setText("答案 B");
                break;
            case 2:
                cRadioButton.setButtonDrawable(R.mipmap.icon_right);
                answerTv.setText("答案 C");
                break;
            case 3:
                dRadioButton.setButtonDrawable(R.mipmap.icon_right);
                answerTv.setText("答案 D");
                break;
            case 4:
                eRadioButton.setButtonDrawable(R.mipmap.icon_right);
                answerTv.setText("答案 E");
                break;
            default:
                break;
        }

        updateOptionStates(currentExam.selectId, currentExam.success);
    }

    private void updateOptionStates(String selectId, String successId){

        // Without a correct answer nothing is repainted or disabled, so the options stay enabled
        // and the choice can still change.
        if (TextUtils.isEmpty(successId)){
            return;
        }
        //根据所选答案和正确答案设置每个选项的状态
        for (Map.Entry<Integer, RadioButton> entry : optionButtons.entrySet()){
            // Once any choice is recorded, every option is disabled, which locks the answer for
            // this question.
            if (!TextUtils.isEmpty(selectId)){
                entry.getValue().setEnabled(false);
            }else {
                entry.getValue().setEnabled(true);
            }
            // Right answer: the chosen option keeps the tick and every other option shows its
            // plain letter.
            if (TextUtils.equals(selectId, successId)){
                if (TextUtils.equals(selectId, String.valueOf(entry.getKey()))){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_right);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "1")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_a_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "2")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_b_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "3")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_c_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "4")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_d_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "5")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_e_normal);
                }
            }else {
                // Wrong answer: the chosen option gets the error icon and the correct one the
                // tick. With selectId "2" and success "3", for example, B is marked wrong, C
                // right, and A, D and E stay plain.
                if (TextUtils.equals(selectId,String.valueOf(entry.getKey()))){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_error);
                } else if (TextUtils.equals(successId, String.valueOf(entry.getKey()))){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_right);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "1")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_a_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "2")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_b_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "3")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_c_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "4")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_d_normal);
                } else if (TextUtils.equals(String.valueOf(entry.getKey()), "5")){
                    entry.getValue().setButtonDrawable(R.mipmap.icon_e_normal);
                }
            }
        }
    }

    public void onEventMainThread(HealthyManageExamEvent.GetExamListSucEvent getExamListSucEvent) {
        if (examList != null) {
            // The earlier list object is emptied in place before the new one takes its place.
            examList.clear();
        }
        examList = getExamListSucEvent.list;
        // On first load currentIndex is 0, which switchQuestion reads as previous: the index drops
        // to -1, is clamped back to 0, and the first question is shown.
        switchQuestion(currentIndex);
    }

    public void onEventMainThread(HealthyManageExamEvent.GetExamListFailEvent getExamListFailEvent) {
        // Only a toast is shown; examList keeps its previous value, so navigation stays inert if
        // no list has ever arrived.
        CommonUtils.showToast(this, "获取数据失败");
    }
}
