/*
 * Hosts the registration web page and receives its result through a JavaScript bridge named
 * Android. onCreate keeps the com_from extra in m_flag, starts the loading dialog, loads the page
 * and wires the back button. On a success status the bridge records analytics, starts Login with
 * the new account, password and m_flag, then finishes; any other status shows a toast and keeps
 * the page open. Leaving the screen for any reason ends it, because onPause calls finish.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.net.StatisticsAPI;
import com.dorraro.util.SendingProgressDialog;

/**
 * 用户注册界面
 */
public class RegistPage extends Activity {

	public static final String TAG = "RegistPage";
	// 左边返回按钮
	private Button leftButton;
	private TextView headText;
	String m_sUrl;
	private WebView webView;
	private SendingProgressDialog m_progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_page);

		// m_Extras and m_flag are declared below onCreate; m_flag stays 0 when no extras arrive.
		m_Extras = this.getIntent().getExtras();
		if (m_Extras != null) {
			m_flag = m_Extras.getInt("com_from", 0);
		}
		initSendingDialog("正在加载网页,请稍后...");
		getView();
		setView();
		setListener();
	}

	Bundle m_Extras = null;
	int m_flag = 0;

	private void getView() {
		leftButton = (Button) findViewById(R.id.regist_header_leftbutton);
		headText = (TextView) findViewById(R.id.regist_header_text);
		webView = (WebView) findViewById(R.id.regist_webView);
	}

	private void setView() {
		m_sUrl = "http://mobile.showsite.example/ShowSite/reg.aspx";
		
		// 设置webView
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// Keeps the WebView from storing the passwords and form input typed into the registration
		// form.
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setSupportMultipleWindows(true);
		// Page scripts reach the JavaScriptInterface methods through the global object named
		// Android.
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					if (m_progressDialog != null) {
						m_progressDialog.stop();
					}
				}
			}
		});
		webView.loadUrl(m_sUrl);
	}

	private void setListener() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void initSendingDialog(String message) {
		if (m_progressDialog == null) {
			m_progressDialog = new SendingProgressDialog(this, message);
		}
		m_progressDialog.start();
	}

	/**
	 * Back closes the screen directly rather than stepping back through the WebView's page
	 * history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Js返回，回传注册登陆信息
	 */
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		public JavaScriptInterface(Context c) {
			mContext = c;
		}

		public void Success() {
		}

		public void Failed() {
			Toast.makeText(mContext, "Failed....", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 注册登录信息
		 * 
		 * @param nStatus
		 *            为0时代表成功，其他为失败
		 * @param UserName
		 *            返回的用户名
		 * @param UserIDX
		 *            返回的用户ID
		 * @param Pwd
		 *            返回的密码
		 * */
		public void RegistResult(String nStatus, String UserName, String UserIDX, String Pwd) {
			// The status is compared as a string, and only "0" counts as success.
			if (nStatus.equals("0")) {
				Intent intent = new Intent();
				// 注册登录成功统计
				MobclickAgent.onEvent(RegistPage.this, "registSucceed");
				StatisticsAPI.regist(RegistPage.this, UserName, UserIDX);
				intent.putExtra("account", UserName);
				intent.putExtra("password", Pwd);
				// Forwards the com_from value received in onCreate, so Login gets the same value
				// this screen was started with.
				intent.putExtra("com_from", m_flag);

				intent.setClass(RegistPage.this, Login.class);
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(mContext, RegistPage.this.getString(R.string.regist_fail), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here closes the screen whenever another activity or app covers it, not only
		// when back is pressed.
		finish();
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dialog in case the page never reached 100 percent before the screen closed.
		if (m_progressDialog != null) {
			m_progressDialog.stop();
			m_progressDialog = null;
		}
	}
}
