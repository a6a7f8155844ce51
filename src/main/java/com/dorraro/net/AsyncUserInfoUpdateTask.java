/*
 * Sends a user profile update in the background from a parameter map keyed by the public constants
 * and reports the outcome with a toast. A progress dialog is shown from onPreExecute until
 * onPostExecute. A NetAPIException is turned into its error message, which then becomes the toast
 * text.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.R;
import com.dorraro.exception.NetAPIException;
import com.dorraro.util.SendingProgressDialog;

import java.util.HashMap;

public class AsyncUserInfoUpdateTask extends AsyncTask<HashMap<String, Object>, Void, Object> {
	/**
	 * Keys of the map passed to execute; UID must map to a Long and every other key to a String.
	 */
	public static final String UID="uid";
	public static final String GENDER="gender";
	public static final String SCREEN_NAME="screen_name";
	public static final String BIRTHDAY="birthday";
	public static final String PROVINCE="province";
	public static final String CITY="city";
	public static final String KEY="key";
    
	private Activity con;
	private SendingProgressDialog m_progressDialog;
	
	public AsyncUserInfoUpdateTask(Activity context) {
		super();
		this.con=context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		initSendingDialog();
	}
	

	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		Object result=null;
		try {
			// String entries that are missing arrive as null and go on unchanged to
			// updateUserInfo, while a missing UID throws at the Long unboxing.
			long uid = (Long) params[0].get(UID);
			String gender = (String) params[0].get(GENDER);
			String screen_name = (String) params[0].get(SCREEN_NAME);
			String birthday = (String) params[0].get(BIRTHDAY);
			String province = (String) params[0].get(PROVINCE);
			String city = (String) params[0].get(CITY);
			String key = (String) params[0].get(KEY);
			result = ChatRoomAPI.getInstance().updateUserInfo(uid, gender, screen_name, birthday,province,city,key);
		} catch (NetAPIException e) {
			result = e.getErrorMSG();
			// The message is printed only when UserStatus.DeBUG is set.
			if(UserStatus.DeBUG)System.out.println("::::"+result);
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		m_progressDialog.stop();
		
		// A null or false result counts as failure, a String is the server's message, true is
		// success.
		if(result==null || Boolean.FALSE.equals(result)){
			Toast.makeText(con, con.getString(R.string.userInfoUpdate_update_fail), Toast.LENGTH_SHORT).show();
		}else if(result instanceof String){
			Toast.makeText(con, (String)result, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(con, con.getString(R.string.userInfoUpdate_update_success), Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void initSendingDialog() {
		// The dialog is built at most once per task instance and started again on each call.
		if(m_progressDialog == null){
	        m_progressDialog=new SendingProgressDialog(con,"正在提交,请稍候…");
		}
		m_progressDialog.start();
	}

}
