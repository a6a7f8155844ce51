/*
 * Builds the More menu screen: onCreate registers the activity with UserStatus, prompts with a
 * login dialog when nobody is logged in, reads this package's version, then looks up the row
 * layouts and attaches click handlers. The settings, profile and account rows require a login and
 * otherwise show a throttled toast, while the help, humming, feedback and update rows work without
 * one. The shared toastTime field throttles the login toasts of all rows together, and the cached
 * version fields feed the update check. UserStatus registration in onCreate is undone in
 * onDestroy.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.util.ApplicationUtil;
import com.dorraro.util.Utility;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.helper.FeedBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MorePage extends Activity implements FeedBackListener {

	private TextView m_titleText;
	// 设置
	private RelativeLayout m_SetButton;
	// 个人信息
	private RelativeLayout m_myinfoButton;
	// 帮助
	private RelativeLayout m_helpButton;
	// 反馈
	private RelativeLayout m_feedbackButton;
	// 升级
	private RelativeLayout m_updateButton;
	// 帐号管理
	private RelativeLayout m_accounts_manageButton;
	// 哼唱
	private RelativeLayout m_singButton;

	/**
	 * Package looked up in onCreate to fill the two static version fields; if that lookup fails
	 * they keep their defaults of 0 and null.
	 */
	public static String packageName = "com.Zalveren.Tiao58";
	public static int currentVersionCode;
	public static String currentVersionName;
	private ArrayList<HashMap<String, Object>> m_MoreList = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter m_MoreAdapter = null;
	
	// 控制toast的显示时机
	private long toastTime = 0;
	/**
	 * Minimum gap in milliseconds between login toasts, shared by every row through toastTime; for
	 * example, a toast shown at 10000 ms blocks another until after 15000 ms.
	 */
	private long interval = 5000;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		UserStatus.register(this);

		// The dialog is only a prompt: the screen is still built below, and each protected row
		// repeats the login check on every click.
		if (!isLogin()) {
			Utility.LoginDialog(this, this.getString(R.string.nologin));
		}

		try {
			currentVersionCode = getPackageManager().getPackageInfo(packageName, 0).versionCode;
			currentVersionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		getView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UserStatus.unregister(this);
	}

	private void getView() {
		m_titleText = (TextView) findViewById(R.id.moreHeader);
		m_SetButton = (RelativeLayout) findViewById(R.id.more_menu_set_layout);
		m_myinfoButton = (RelativeLayout) findViewById(R.id.more_menu_myinfo_layout);
		m_feedbackButton = (RelativeLayout) findViewById(R.id.more_menu_feedback_layout);
		m_helpButton = (RelativeLayout) findViewById(R.id.more_menu_help_layout);
		m_updateButton = (RelativeLayout) findViewById(R.id.more_menu_update_layout);
		m_accounts_manageButton = (RelativeLayout) findViewById(R.id.more_menu_accounts_manage_layout);
		m_singButton = (RelativeLayout) findViewById(R.id.more_menu_sing_layout);
	}

	private void setListener() {

		// 设置
		m_SetButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					// Shows the toast at most once per interval however often rows are tapped;
					// toastTime starts at 0, so the first tap shows it.
					if ((System.currentTimeMillis() - toastTime) > interval) {
						toastTime = System.currentTimeMillis();
						Toast.makeText(MorePage.this,
								MorePage.this.getString(R.string.nologin), Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(MorePage.this, SetPage.class);
					startActivity(intent);
				}

			}
		});

		// 个人信息
		m_myinfoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isLogin()) {
					if ((System.currentTimeMillis() - toastTime) > interval) {
						toastTime = System.currentTimeMillis();
						Toast.makeText(MorePage.this,
								MorePage.this.getString(R.string.nologin), Toast.LENGTH_SHORT).show();
					}
				} else {
					// When logged in, the same timestamp also limits how often the profile screen
					// opens, so opening it also suppresses a login toast on any row for the next
					// interval.
					if ((System.currentTimeMillis() - toastTime) > interval) {
						toastTime = System.currentTimeMillis();
						Intent intent = new Intent();
						intent.setClass(MorePage.this, UserInfoUpdateActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// 反馈
		m_feedbackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is set before the feedback screen opens so that this activity's
				// onSubmitFB is the one called when feedback is submitted.
				UMFeedbackService.setGoBackButtonVisible();
				UMFeedbackService.setFeedBackListener(MorePage.this);
				UMFeedbackService.openUmengFeedbackSDK(MorePage.this);
			}
		});

		// 帮助
		m_helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_about = new Intent();
				intent_about.setClass(MorePage.this, AboutPage.class);
				startActivity(intent_about);
			}
		});

		// 升级
		m_updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("currentVersionCode,currentVersionName:" + currentVersionCode
						+ ", " + currentVersionName);
				// Passes the version fields read in onCreate, which are still 0 and null if the
				// package lookup failed.
				ApplicationUtil appUtil = new ApplicationUtil(MorePage.this, currentVersionCode,
						currentVersionName);
				appUtil.CheckConfigFile(true);
			}
		});

		// 帐号管理
		m_accounts_manageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLogin()) {
					if ((System.currentTimeMillis() - toastTime) > interval) {
						toastTime = System.currentTimeMillis();
						Toast.makeText(MorePage.this,
								MorePage.this.getString(R.string.nologin), Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(MorePage.this, AccountManage.class);
					startActivity(intent);
				}
			}
		});

		m_singButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MorePage.this, SimpleBrowse.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Returns false for every key without calling the superclass, so this screen does no key
	 * handling of its own and reports each press as unconsumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Reads the login flag from the application object, which must be a UserStatus or the cast
	 * throws.
	 */
	private boolean isLogin() {
		return ((UserStatus) getApplication()).GetLoginStatus();
	}

	/**
	 * Called by the feedback SDK on submit: logged-in users are identified by the ID in their user
	 * info and others by UserStatus.GetUserID, and that value goes into the feedback contact map.
	 */
	@Override
	public void onSubmitFB(Activity arg0) {
		String UsID = "";
		if (((UserStatus) getApplicationContext()).GetLoginStatus()) {
			UsID = ((UserStatus) getApplicationContext()).m_UserInfo.GetID();
		} else {
			UsID = ((UserStatus) getApplicationContext()).GetUserID();
		}
		Map<String, String> contactMap = new HashMap<String, String>();
		contactMap.put("用户ID", UsID);
		UMFeedbackService.setContactMap(contactMap);
	}

	@Override
	public void onResetFB(Activity arg0, Map<String, String> arg1, Map<String, String> arg2) {
	}

	/**
	 * The two analytics agents receive pause and resume in matching pairs here and in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		GFAgent.onPause(this);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GFAgent.onResume(this);
		MobclickAgent.onResume(this);
	}
}
