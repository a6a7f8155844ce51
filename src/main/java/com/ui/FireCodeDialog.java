/*
 * Shows a timed answer prompt whose title is picked by type (0 or 1) and whose question text comes
 * from the given SpannableString. onCreate inflates the layout, finds the views, fills them, wires
 * the OK button and then starts a countdown, in that order, so the timer callbacks always find
 * their views. Pressing OK sends the numeric answer through the ChatRoom4 socket, then stops the
 * timer and closes. If time runs out first, a toast is shown and the dialog closes. The
 * five-argument constructor is for retries: it carries the remaining time and a warning with the
 * chances left.
 */
package com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Zalveren.Tiao58.ChatRoom4;
import com.Zalveren.Tiao58.R;

public class FireCodeDialog extends Dialog {

	private ChatRoom4 con;
	private SpannableString ss;
	private int type;
	private MyCount timeCount;
	private static final int TOTAL_COUNT = 3; // 总次数
	/**
	 * Default of 60000 ms, used by the three-argument constructor; the retry constructor replaces
	 * it with the time it is given.
	 */
	private long time = 60 * 1000; // 时间

	private EditText edit;
	private TextView tv_fireCode, tv_gift_firecode_title, tv_gift_firecode_resMsg, tv_gift_firecode_time;
	private Button ok;
	private String msg;

	public FireCodeDialog(Context context) {
		super(context);
	}

	public FireCodeDialog(Context context, int theme) {
		super(context, theme);
	}

	public FireCodeDialog(ChatRoom4 context, SpannableString ss, int t) {
		super(context);
		this.con = context;
		this.ss = ss;
		this.type = t;
	}

	public FireCodeDialog(ChatRoom4 context, SpannableString ss, int t, int cishu, long time) {
		super(context);
		this.con = context;
		this.ss = ss;
		this.type = t;
		// Chances left are TOTAL_COUNT minus the tries used, e.g. cishu 1 gives 3 - 1 = 2.
		this.msg = "输入错误！您还有" + (TOTAL_COUNT - cishu) + "次机会哦";
		this.time = time;
	}

	public FireCodeDialog(ChatRoom4 context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_firecode_dialog);
		getView();
		setView();
		setListener();
		// Ticks once per second from the stored time, so a retry dialog continues from whatever
		// time it was handed.
		timeCount = new MyCount(time, 1000);
		timeCount.start();
	}

	private void getView() {
		edit = (EditText) findViewById(R.id.gift_firecode_edit);
		tv_gift_firecode_title = (TextView) findViewById(R.id.gift_firecode_title);
		tv_fireCode = (TextView) findViewById(R.id.gift_firecode_tv);
		tv_gift_firecode_resMsg = (TextView) findViewById(R.id.gift_firecode_resMsg);
		tv_gift_firecode_time = (TextView) findViewById(R.id.gift_firecode_time);
		ok = (Button) findViewById(R.id.gift_firecode_ok);
	}

	private void setView() {
		// Any type other than 0 or 1 keeps the title text from the layout.
		if (type == 0)
			tv_gift_firecode_title.setText(con.getString(R.string.gift_fireCode_fire_presentation));
		else if (type == 1)
			tv_gift_firecode_title.setText(con.getString(R.string.gift_fireCode_god_presentation));
		// append keeps any text the layout already holds and adds the styled question after it.
		tv_fireCode.append(ss);
		if (!TextUtils.isEmpty(msg))
			tv_gift_firecode_resMsg.setText(msg);
		else
			tv_gift_firecode_resMsg.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim makes whitespace-only input count as empty, so nothing is sent.
				if (TextUtils.isEmpty(edit.getText().toString().trim()))
					Toast.makeText(con, "输入不能为空,请重新输入答案", Toast.LENGTH_SHORT).show();
				else {
					// The answer is sent as an integer together with the type, and the dialog
					// closes right after sending; its countdown ends with it. An answer too long
					// for an integer is asked for again.
					try {
						con.getSocket().SendFireCodeInfo(type, Integer.valueOf(edit.getText().toString().trim()));// 将输入的答案发送出去
					} catch (NumberFormatException e) {
						Toast.makeText(con, "答案有误,请重新输入答案", Toast.LENGTH_SHORT).show();
						return;
					}
					timeCount.cancel();
					dismiss();
				}
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// For other types no toast is shown, but the dialog still closes.
			if (type == 0)
				Toast.makeText(con, "很遗憾，您没能及时接住烟花，下次努力吧！", Toast.LENGTH_SHORT).show();
			else if (type == 1)
				Toast.makeText(con, "很遗憾，您没能及时接住财神，下次努力吧！", Toast.LENGTH_SHORT).show();
			dismiss();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Shows whole seconds left by integer division, e.g. 59500 ms remaining shows 59.
			tv_gift_firecode_time.setText(String.valueOf(millisUntilFinished / 1000));
		}
	}
}
