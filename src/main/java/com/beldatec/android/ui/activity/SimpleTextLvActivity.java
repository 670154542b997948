/*
 * Single-choice list screen whose title comes from the "title" intent extra. Data is loaded for
 * only one title value: Dictionaries rows of type "015" are read from the local dictionaries table
 * and handed to the adapter. For that title, tapping a row returns the row to the caller with
 * RESULT_OK under the key "Dictionaries" and closes the screen. For any other title nothing is
 * loaded and taps do nothing. initTitle must run first, since it creates titleTv and the adapter
 * that loadDictionaries uses.
 */
package com.beldatec.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.data.dao.DictionariesDao;
import com.beldatec.android.model.Dictionaries;
import com.beldatec.android.ui.adapter.ChoiceListAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.beldatec.android.ui.view.TitleLayout;

import java.util.List;

/**
 * 简单列表界面
 */
public class SimpleTextLvActivity extends BaseActivity {


    private TitleLayout titleLayout;
    private TextView titleTv;

    private RecyclerView recyclerView;
    private ChoiceListAdapter adapter;
    /**
     * Holds the intent title; the click handler compares it too, so the choice flow depends on the
     * value set in loadDictionaries.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_text_lv);
        initTitle();
        loadDictionaries();
    }

    private void initTitle() {
        titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
        titleTv = titleLayout.getTitleTv();
        initRecyclerView();

        titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
            @Override
            public void onTitleItemClick(int index) {
                if (index == LEFT_FIRST) {
                    finish();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        adapter = new ChoiceListAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setAdapter(adapter);
        // 1 equals DividerItemDecoration.VERTICAL, which draws dividers between rows of the
        // vertical list.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemClickListener(new ChoiceListAdapter.OnChoiceClickListener() {
            @Override
            public void onItemClick(View view) {
                // The row's tag is cast to Dictionaries; a null tag ends the click without a
                // result.
                Dictionaries item = (Dictionaries) view.getTag();
                if (TextUtils.equals(title, "选择学历")) {
                    if (item != null) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Dictionaries", item);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    private void loadDictionaries() {
        try {
            title = getIntent().getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
                if (TextUtils.equals(title, "选择学历")) {
                    // Columns that the DAO reads for each row.
                    String[] col = new String[]{"userId", "token", "id", "dictName", "dictCode", "pid", "level", "status", "hasChild", "seq", "dictionaries_type"};
                    DictionariesDao dao = new DictionariesDao("", "dictionaries");
                    // Selects the rows whose dictionaries_type is "015", with no grouping, having
                    // or ordering.
                    List<Dictionaries> data = dao.query(col, "dictionaries_type=?", new String[]{"015"}, null, null, null);
                    // A null or empty result leaves the adapter as it was.
                    if (data != null && data.size() > 0) {
                        adapter.setData(data,title);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including one from the DAO query, is only printed, and the screen
            // stays open with whatever was set before.
            e.printStackTrace();
        }

    }
}
