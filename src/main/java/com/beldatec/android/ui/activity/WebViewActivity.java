package com.beldatec.android.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldatec.R;
import com.beldatec.android.event.TestEvent;
import com.beldatec.android.ui.view.TitleLayout;

public class WebViewActivity extends Activity {

	private String url;
	private WebView webView;
	private TitleLayout titleLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		titleLayout = (TitleLayout) findViewById(R.id.titleLayout);
		titleLayout.setOnTitleClickListener(new TitleLayout.OnTitleClickListener() {
			@Override
			public void onTitleItemClick(int position) {
				finish();
			}
		});
		Bundle bundle = getIntent().getBundleExtra("bundle");
		url = bundle.getString("url");
		String title = bundle.getString("title");
		titleLayout.setMiddleText(title);
		initWebView();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		// 支持viewport
		webSettings.setUseWideViewPort(true);
		// 字体编码
		webSettings.setDefaultTextEncodingName("utf-8");
		// 自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		// 启用Javascript
		webSettings.setJavaScriptEnabled(true);
		// 启用DOM storage API
		webSettings.setDomStorageEnabled(true);
		// 启用database
		webSettings.setDatabaseEnabled(true);
		// 启用AppCache
		webSettings.setAppCacheEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
		// 设置Application caches缓存目录
		webSettings.setAppCachePath(appCachePath);
		// 关闭多窗口体验
		webSettings.setSupportMultipleWindows(false);
		// 允许JS自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
														   final GeolocationPermissions.Callback callback) {
				// 不静默授予网页定位权限
				callback.invoke(origin, false, false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog,
										  boolean isUserGesture, Message resultMsg) {
				WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
				transport.setWebView(view);
				resultMsg.sendToTarget();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		webView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		webView.pauseTimers();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.loadUrl("about:blank");
			webView.stopLoading();
			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
	}

    public void onEventMainThread(TestEvent event) {

    }
}
