/*
 * Collects free-text feedback and submits it through EventBus. clickSubmit checks the network and
 * the text, shows a loading dialog fragment and posts a FeedbackEvent. The event carries the
 * stored token and a UserAdvise holding the trimmed text. The outcome arrives at the
 * onEventMainThread handlers, which dismiss the dialog. On success the text is cleared and the
 * screen closes; on failure the screen stays open for another try.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.beldatec.R;
import com.beldatec.android.bean.UserAdvise;
import com.beldatec.android.data.AppHelper;
import com.beldatec.android.event.FeedbackEvent;
import com.beldatec.android.ui.fragment.LoadingDialogFragment;
import com.beldatec.android.ui.view.TitleLayout;
import com.beldatec.android.util.CommonUtils;
import com.beldatec.android.util.NetworkUtils;

import de.greenrobot.event.EventBus;

public class FeedbackActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private EditText editText;

    private LoadingDialogFragment loadingFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        fragmentManager = getSupportFragmentManager();
        // One dialog fragment instance is created up front and reused by every showLoading and
        // dismissLoading call.
        loadingFragment = LoadingDialogFragment.newInstance();

        initViews();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        editText = (EditText) findViewById(R.id.editText);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int which) {
                if (which == LEFT_FIRST) {
                    finish();
                }
            }
        });
    }

    /**
     * Takes a View so it can serve as a click handler, but the view is not read. When the network
     * is up but the text is blank, it returns without any message.
     */
    public void clickSubmit(View view) {
        if(NetworkUtils.isNetworkAvailable(this)) {
            if (!TextUtils.isEmpty(editText.getText().toString().trim())) {
                showLoading();

                FeedbackEvent feedbackEvent = new FeedbackEvent();
                // The token comes from AppHelper and is sent alongside the advice content.
                feedbackEvent.token = AppHelper.getToken(this);

                UserAdvise userAdvise = new UserAdvise();
                userAdvise.content = editText.getText().toString().trim();
                feedbackEvent.userAdvise = userAdvise;

                EventBus.getDefault().post(feedbackEvent);
            }
        } else {
            CommonUtils.showToast(this, "");
        }
    }

    /***********************************************************************************************
     * 加载框控制
     **********************************************************************************************/
    private void showLoading() {
        // A fragment already registered under the tag is removed in the same transaction.
        // DialogFragment.show then adds the dialog under that tag and commits the transaction.
        Fragment fragment = fragmentManager.findFragmentByTag("loadFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.remove(fragment);
        }
        loadingFragment.show(transaction , "loadFragment");
    }

    private void dismissLoading() {
        // Any exception thrown by dismiss is printed and swallowed, so the event handlers still go
        // on to clear the text, show the toast or finish.
        try {
            if (loadingFragment != null) {
                loadingFragment.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********************************************************************************************
     * EventBus 事件订阅方法
     **********************************************************************************************/
    public void onEventMainThread(FeedbackEvent.FeedbackSucEvent event) {
        dismissLoading();
        // The text is cleared only on success.
        editText.setText("");
        CommonUtils.showToast(this, "");
        finish();
    }

    public void onEventMainThread(FeedbackEvent.FeedbackFailEvent event) {
        // On failure the typed text is kept, so the user can submit it again.
        dismissLoading();
        CommonUtils.showToast(this, "");
    }
}
