/*
 * Shows the about screen: the layout, a title bar whose left-first item closes the screen, and
 * introduction text taken from a string resource.
 */
package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.view.TitleLayout;

public class AboutActivity extends BaseActivity {

    private TitleLayout titleLayout;
    private TextView introduceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
        // Must run after initViews, which assigns introduceView.
        showIntroduction();
    }

    private void initViews() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        introduceView = (TextView) findViewById(R.id.introduceTv);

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
    }

    private void showIntroduction() {
        // Html.fromHtml renders the markup inside the resource string as styled text instead of
        // showing raw tags.
        introduceView.setText(Html.fromHtml(getResources().getString(R.string.aboutme)));
    }
}
