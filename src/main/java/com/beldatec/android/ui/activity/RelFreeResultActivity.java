/*
 * Shows the result after a free entry is published: the amount from the "amt" extra, converted
 * from cents, and the entry id from "id". Two public click handlers either return to the main
 * screen or open the details of the new entry, and each finishes this screen.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.view.TitleLayout;

public class RelFreeResultActivity extends BaseActivity {
    private String freeId;
    private String amountType;
    private String priceCents;
    
    private TitleLayout titleLayout;
    private TextView moneyTv, oddNumbersTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_suc);
        initTitle();
        initData();
    }

    private void initTitle() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        moneyTv = (TextView) findViewById(R.id.moneyTv);
        oddNumbersTv = (TextView) findViewById(R.id.oddJumbersTv);

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int pos) {
                if (pos == LEFT_FIRST) {
                    finish();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        freeId = intent.getStringExtra("id");
        amountType = intent.getStringExtra("amtType");
        // The amount arrives as a string in cents.
        priceCents = intent.getStringExtra("amt");

        // The amount and id are filled in only when the amount is present. The value is divided by
        // 100 as a float, so "1250" shows 12.5.
        if (!TextUtils.isEmpty(priceCents)) {
            moneyTv.setText("" + Float.parseFloat(priceCents) / 100 + "");
            oddNumbersTv.setText("" + freeId);
        }
    }
    /**
     * 去首页
     */
    public void toHomePage(View view) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), MainActivity.class.getName());
        startActivity(intent);
        finish();
    }

    /**
     * 去查看刚发布的自由
     */
    public void watchFree(View view) {
        Intent intent = new Intent();
        // The id goes under "freeId", the same key the received list uses when it opens free
        // details.
        intent.putExtra("freeId", freeId);
        intent.setClassName(getPackageName(), FreeDetailsActivity.class.getName());
        startActivity(intent);
        finish();
    }
}
