package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.beldatec.R;
import com.beldatec.android.ui.view.TitleLayout;

public class UserInfoActivity extends BaseActivity {

	private TextView nameText;
	private TitleLayout titleLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		initViews();
		showUserName();
	}

	private void initViews() {
		titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
		nameText = titleLayout.getTitleTv();
	}

	private void showUserName() {
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			nameText.setText(name);
		}
	}
}
