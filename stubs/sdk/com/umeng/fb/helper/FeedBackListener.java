package com.umeng.fb.helper;

import android.app.Activity;
import java.util.Map;

/**
 * Stand-in for the Umeng feedback SDK's listener: told before a feedback is sent and when the
 * form is reset.
 */
public interface FeedBackListener {

	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> contactMap, Map<String, String> remarkMap);
}
