/*
 * Shows a notice that the app needs a lot of data. Each checkbox toggle is written at once to the
 * global UserStatus.appRunningEnvironment flag, so the value stays as last set even if the dialog
 * is closed another way. The yes button only closes the dialog.
 */
package com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.R;

public class RunningEnvironmentDialog extends Dialog {
	private Context con;

	public RunningEnvironmentDialog(Context context) {
		super(context);
		// Only this constructor keeps the context; the others leave con null.
		con = context;
	}

	public RunningEnvironmentDialog(Context context, int theme) {
		super(context, theme);
	}

	public RunningEnvironmentDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private CheckBox mCheckBoxRemenber = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		mCheckBoxRemenber  = (CheckBox)findViewById(R.id.cbRemember);
		mCheckBoxRemenber.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			//保存所选的应用环境
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Written on every change, not when the dialog closes.
				UserStatus.appRunningEnvironment = isChecked;
			}
		});
		setTitle("跳舞吧视频交友友情提示");
		TextView tx = (TextView) findViewById(R.id.text1);
		tx.setText("跳舞吧视频交友需要大的流量，建议您在wifi状态下，或者开通大的数据流量包月服务下使用跳舞吧视频交友。");
		final Button b1 = (Button) findViewById(R.id.button_yes);
		b1.setHeight(5);
		b1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
