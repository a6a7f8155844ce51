/*
 * Wraps three Callback hooks supplied by the caller in an AsyncTask and shows a progress dialog
 * from construction until the task finishes. onPrepare runs on the UI thread before the work,
 * onStart runs on the background thread, and onFinish runs on the UI thread after the dialog is
 * stopped. The task itself always returns null.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorraro.util.SendingProgressDialog;

public class AsyncShowUserTask extends AsyncTask<Void, Void, Object> {
	public static final String FLAG_UID = "uid";

	private SendingProgressDialog m_progressDialog;
	private Activity con;

	private Callback mCallback;

	public AsyncShowUserTask(Activity context, Callback callback) {
		super();
		this.con = context;
		setCallback(callback);
		initSendingDialog("正在加载数据...");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallback != null) {
			mCallback.onPrepare();
		}
	}

	@Override
	protected Object doInBackground(Void... params) {

		if (mCallback != null) {
			// onStart is called off the UI thread, so the callback must not touch views here.
			mCallback.onStart();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		m_progressDialog.stop();
		if (mCallback != null) {
			mCallback.onFinish();
		}

	}

	protected void initSendingDialog(String string) {
		m_progressDialog = null;
		m_progressDialog = new SendingProgressDialog(con, string);
		m_progressDialog.start();
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	public static interface Callback {

		public void onPrepare();

		public void onStart();

		public void onFinish();

	}
}
