/*
 * Account-security menu with two rows. One row opens the login-password change screen and the
 * other opens the payment-password change screen. The activity is itself the title-bar listener
 * and closes when the left-first title item is tapped.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.beldatec.R;
import com.beldatec.android.ui.view.TitleLayout;

public class AccountSafeActivity extends BaseActivity implements TitleLayout.OnTitleClickListener {

    private TitleLayout titleLayout;
    private LinearLayout loginPasswdLayout;
    private LinearLayout payPasswdLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_safe);
        initViews();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        loginPasswdLayout = (LinearLayout) findViewById(R.id.loginPasswdLlyt);
        payPasswdLayout = (LinearLayout) findViewById(R.id.payPasswdLlyt);
        loginPasswdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The target is named explicitly by this package and the activity's class name, so
                // it always resolves to that screen in this app.
                intent.setClassName(getPackageName(), ModifyLoginPwActivity.class.getName());
                startActivity(intent);
            }
        });
        payPasswdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(getPackageName(), ModifyPayPwActivity.class.getName());
                startActivity(intent);
            }
        });

        // Registers the activity itself, so clicks arrive in onTitleItemClick below.
        titleLayout.setOnTitleClickListener(this);
    }

    @Override
    public void onTitleItemClick(int position) {
        // Only the left-first title item is handled, and other positions are ignored.
        switch (position) {
            case LEFT_FIRST:
                finish();
                break;
        }
    }

}
