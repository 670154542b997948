/*
 * Shows the pay result layout and keeps the "errCode" extra of the launch intent in errCode.
 * initViews runs before the extra is read.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;

import com.beldatec.R;

public class FreePayResultActivity extends BaseActivity {

    private String errCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_pay_result);
        initViews();
        readErrCode();
    }

    private void readErrCode(){
        errCode = getIntent().getStringExtra("errCode");
    }

    private void initViews(){

    }
}
