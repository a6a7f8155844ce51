/*
 * A settings screen whose five check boxes mirror fields of the shared UserStatus.setAttribute
 * object. setView fills the boxes from that object and creates a default Attribute if none exists.
 * Each box's listener writes its new state back into the object and at once saves the whole set to
 * PDataBase under the current user ID. Turning message receiving on schedules a repeating hourly
 * broadcast to PushAlarmReceiver, and turning it off cancels that broadcast. The back button saves
 * once more and closes the screen, and the network row opens the system wireless settings.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Attribute;
import com.dorraro.message.push.PushAlarmReceiver;

public class SetPage extends Activity {

	private Button backButton;// 返回
	private RelativeLayout networkButton;// 移动网络设置
	private CheckBox roomVideo;// 房间视频
	private CheckBox roomVoice;// 房间语音
	private CheckBox receiveMsg;// 是否接收消息
	private CheckBox receiveSound;// 接收提示音
	private CheckBox receiveShake;// 接收震动

	private PDataBase db = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		UserStatus.register(this);
		
		getView();
		// setView runs before setListener, so the initial setChecked calls fire no listeners and
		// neither write to the database nor touch the alarm at startup.
		setView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		UserStatus.unregister(this);
	}

	private void getView() {
		backButton = (Button) findViewById(R.id.setBackButton);
		networkButton = (RelativeLayout) findViewById(R.id.set_network_layout);
		roomVideo = (CheckBox) findViewById(R.id.set_video_checkbox);
		roomVoice = (CheckBox) findViewById(R.id.set_room_voice_checkbox);
		receiveMsg = (CheckBox) findViewById(R.id.set_receive_checkbox);
		receiveSound = (CheckBox) findViewById(R.id.set_sound_checkbox);
		receiveShake = (CheckBox) findViewById(R.id.set_shake_checkbox);
	}

	private void setView() {
		// When nothing has been loaded yet, the boxes show whatever defaults a new Attribute
		// carries.
		if (null == UserStatus.setAttribute) {
			UserStatus.setAttribute = new Attribute();
		}

		roomVideo.setChecked(UserStatus.setAttribute.roomVideo);
		roomVoice.setChecked(UserStatus.setAttribute.roomVoice);
		receiveMsg.setChecked(UserStatus.setAttribute.receiveMsg);
		receiveSound.setChecked(UserStatus.setAttribute.msgSound);
		receiveShake.setChecked(UserStatus.setAttribute.msgShake);
	}

	private void setListener() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 保存属性*****************//
				saveAttribute();

				SetPage.this.finish();
			}
		});

		roomVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UserStatus.setAttribute.roomVideo = isChecked;
				saveAttribute();
			}
		});

		roomVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UserStatus.setAttribute.roomVoice = isChecked;
				saveAttribute();
			}
		});

		networkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				startActivity(intent);
			}
		});

		receiveMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UserStatus.setAttribute.receiveMsg = isChecked;
				saveAttribute();
				// RTC_WAKEUP with a trigger time of now makes the first broadcast fire at once and
				// then every interval after that, waking the device if needed.
				if (isChecked) {// 启动应用推送接收服务************//
					AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					Intent alarmIntent = new Intent(SetPage.this,PushAlarmReceiver.class);
					PendingIntent sender = PendingIntent.getBroadcast(SetPage.this,0, alarmIntent, 0);

					// 60 * 60 * 1000 = 3,600,000 ms, which is one hour between broadcasts.
					int sixtyMinute = 60 * 60 * 1000;// 定时时间1小时
					service.setRepeating(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis(), sixtyMinute, sender);
				} else {// 取消*************//
					AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
					Intent alarmIntent = new Intent(SetPage.this,PushAlarmReceiver.class);
					// The cancel path rebuilds a PendingIntent with the same context, request code
					// 0 and target component, so AlarmManager matches it to the scheduled one and
					// removes it.
					PendingIntent sender = PendingIntent.getBroadcast(
							SetPage.this, 0, alarmIntent, 0);
					service.cancel(sender);
				}
			}
		});

		receiveSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UserStatus.setAttribute.msgSound = isChecked;
				saveAttribute();
			}
		});

		receiveShake.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				UserStatus.setAttribute.msgShake = isChecked;
				saveAttribute();
			}
		});
	}

	/**
	 * 初始化設置屬性
	 */
	private void initAttribute() {
		// Replaces the shared attribute object with the one stored for the current user, whose ID
		// string is parsed with Long.valueOf.
		db = PDataBase.getInstance(this);
		db.open();
		UserStatus.setAttribute = db.getSetAttributeByUID(Long
				.valueOf(((UserStatus) getApplication()).m_UserInfo.GetID()));
		db.close();
	}

	/**
	 * 保存屬性到數據庫中
	 */
	private void saveAttribute() {
		// Any exception, including a user ID that fails to parse, is caught and printed, while the
		// in-memory value set by the listener stays changed.
		try {
			db = PDataBase.getInstance(this);
			db.open();
			// All five flags are booleans, so the order here (shake, sound, receive, video, voice)
			// must match insertSetAttribute's parameters; the compiler would not catch a swap.
			db.insertSetAttribute(
					Long.valueOf(((UserStatus) getApplication()).m_UserInfo
							.GetID()), UserStatus.setAttribute.msgShake,
					UserStatus.setAttribute.msgSound,
					UserStatus.setAttribute.receiveMsg,
					UserStatus.setAttribute.roomVideo,
					UserStatus.setAttribute.roomVoice);
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with the same agents' onResume calls below.
		GFAgent.onPause(this); // 页面统计        
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		GFAgent.onResume(this); // 页面统计       
		MobclickAgent.onResume(this);
	}

}
