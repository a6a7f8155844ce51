/*
 * Shows a payment page in a WebView, choosing the page and title from the vip_new extra and
 * appending the logged-in user's name as the userid query parameter. A progress dialog starts
 * before loading and is stopped by the chrome client when progress reaches 100, or in onDestroy.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.util.SendingProgressDialog;

/**
 * 用户充值或升级VIP的WebView界面
 */
public class RechargePage extends Activity {

	public static final String TAG = "RechargePage";
	// 显示网页
	private WebView webView;
	String m_sUrl;
	Button ReturnButton = null;
	int beVip = 0;
	private SendingProgressDialog m_progressDialog;

	TextView titleText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rechargepage);
		initSendingDialog("正在加载网页,请稍后...");
		webView = (WebView) findViewById(R.id.webView1);
		titleText = (TextView) findViewById(R.id.rechargeTitleText);

		// 0:充值，1:续VIP ，2：升级VIP
		try {
			// Missing extras make this line throw inside the try, leaving beVip at 0, which
			// selects the recharge page.
			beVip = getIntent().getExtras().getInt("vip_new", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 0 selects the recharge page; 1 and 2 load the same VIP page and differ only in the title
		// shown.
		switch (beVip) {
		case 0:
			m_sUrl = "http://mobile.showsite.example/newpay/pay_new.aspx";
			titleText.setText("充值");
			break;
		case 1:
			m_sUrl = "http://mobile.showsite.example/newpay/payVip.aspx";
			titleText.setText("续VIP");
			break;
		case 2:
			m_sUrl = "http://mobile.showsite.example/newpay/payVip.aspx";
			titleText.setText("升级VIP");
			break;
		default:
			break;
		}

		// 点击前往返回主界面
		ReturnButton = (Button) findViewById(R.id.backButton);

		// Only logged-in users get a userid parameter; otherwise the page loads without a query
		// string.
		if (((UserStatus) getApplicationContext()).GetLoginStatus()) {

			String sUserID = ((UserStatus) getApplicationContext()).m_UserInfo.GetUserName();
			m_sUrl += "?userid=" + sUserID;

		}

		// 设置webView
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setSupportMultipleWindows(true);
		RechargeWebViewClient mWebClient = new RechargeWebViewClient();
		webView.setWebViewClient(mWebClient);

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// WebView reports 0 to 100 while the window progress scale runs from 0 to 10000,
				// so a reported 45 becomes 4500.
				setProgress(progress * 100);
				if (progress == 100) {
					if (m_progressDialog != null) {
						m_progressDialog.stop();
					}
				}
			}
		});

		webView.loadUrl(m_sUrl);

		ReturnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private class RechargeWebViewClient extends WebViewClient {

		/**
		 * Loads every followed link in this same WebView and returns true, so no outside browser
		 * is started.
		 */
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {

			webview.loadUrl(url);
			return true;
		}
	}

	/**
	 * Reuses an existing dialog and starts it again; the chrome client stops it, and onDestroy
	 * stops it and clears the field.
	 */
	protected void initSendingDialog(String message) {
		if (m_progressDialog == null) {
			m_progressDialog = new SendingProgressDialog(this, message);
		}
		m_progressDialog.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (m_progressDialog != null) {
			m_progressDialog.stop();
			m_progressDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}
}
