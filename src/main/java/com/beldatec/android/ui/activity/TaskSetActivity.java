package com.beldatec.android.ui.activity;

import android.os.Bundle;
import android.os.Environment;

import okhttp3.Call;

import com.beldatec.R;
import com.beldatec.android.network.FileUploader;
import com.beldatec.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class TaskSetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_occupation);
		initView();
		uploadFiles();
	}

	private void uploadFiles() {
		try {
			String filePath1 = Environment
					.getExternalStorageDirectory().getPath()
					+ "/DCIM/100MEDIA/A微信.apk";
			String filePath2 = Environment
					.getExternalStorageDirectory().getPath()
					+ "/DCIM/100MEDIA/A中国大历史.PDF";
			String filePath3 = Environment
					.getExternalStorageDirectory().getPath()
					+ "/DCIM/100MEDIA/A新建文本文档.txt";
			List<String> filePaths = new ArrayList<>();
			filePaths.add(filePath1);
			FileUploader fileUploader = new FileUploader();
			fileUploader.uploadFiles(filePaths, new FileUploader.UploadFileCallback() {
				@Override
				public void onSuccess(Call call, String response) {
					Logger.e("zyz", "成功了");
					Logger.e("zyz", response);
				}

				@Override
				public void onError(Exception exception) {
					Logger.e("zyz", "失败了");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
	}
}
