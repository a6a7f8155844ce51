package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import com.Zalveren.Tiao58.R;
import com.dorraro.net.HttpUtil;
import com.umeng.fb.helper.FeedBackListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng feedback SDK (no registry serves it): a dialog takes the user's text,
 * the registered listener fills the contact map, and both are posted to FEEDBACK_URL, which
 * the stand-in server in stubs/ stores. Replies are never announced. The text field has the
 * SDK's id that R.java keeps (umeng_feedback_content), so runs can type into it.
 */
public class UMFeedbackService {

	public static final String FEEDBACK_URL = "http://feedback.example/feedback.aspx?";

	private static FeedBackListener listener;
	private static Map<String, String> contactMap = new HashMap<String, String>();

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void setGoBackButtonVisible() {
	}

	public static void setFeedBackListener(FeedBackListener feedBackListener) {
		listener = feedBackListener;
	}

	public static void setContactMap(Map<String, String> map) {
		contactMap = map;
	}

	public static void openUmengFeedbackSDK(final Activity activity) {
		// A bare EditText in an AlertDialog stands in for the Umeng SDK's own feedback activity,
		// and nothing here ever calls the listener's onResetFB.
		final EditText input = new EditText(activity);
		input.setId(R.id.umeng_feedback_content);
		new AlertDialog.Builder(activity).setTitle("Feedback").setView(input)
				.setPositiveButton("Send", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onSubmitFB(activity);
						}
						final Map<String, String> params = new HashMap<String, String>(contactMap);
						params.put("content", input.getText().toString());
						new Thread() {
							@Override
							public void run() {
								try {
									HttpUtil.postRequest(FEEDBACK_URL, params);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}).setNegativeButton("Cancel", null).show();
	}
}
