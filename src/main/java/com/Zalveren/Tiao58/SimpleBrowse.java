/*
 * Activity that hosts a single WebView. onCreate picks the page from the Intent's extra, falling
 * back to SING_URL, and registers with UserStatus, which onDestroy undoes. Links load in the same
 * view, and Back moves through the view's history before leaving the screen. onResume and onPause
 * pass the lifecycle on to two agents.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;

/**
 * Bare web page screen (the sing page of MorePage): loads the Intent's "url" extra, or the
 * sing page when none is given, and keeps following links inside its WebView.
 */
public class SimpleBrowse extends Activity {

	public static final String EXTRA_URL = "url";
	public static final String SING_URL = "http://mobile.showsite.example/ShowSite/sing.aspx";

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browse);
		// Paired with the unregister call in onDestroy.
		UserStatus.register(this);

		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url == null || url.length() == 0) {
			url = SING_URL;
		}

		webView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = webView.getSettings();
		// JavaScript is off by default in a WebView and is turned on here for the loaded pages.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the URL in this view and returning true keeps every link inside this screen,
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first, then closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each agent gets a matching call in onPause, so resume and pause always reach both agents
		// in pairs.
		GFAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserStatus.unregister(this);
	}
}
