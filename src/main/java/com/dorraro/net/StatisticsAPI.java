/*
 * Reports install, login and online-time events for the package named in PACKAGE_NAME to a
 * statistics server by HTTP POST. Each public report method draws a three-letter random string on
 * the caller's thread. It then starts a background thread that reads the version name, device id
 * and two channel meta-data values, signs them with Encrypt and posts them through HttpUtil. Once
 * the server answers an install report with "1", a flag in shared preferences makes later install
 * calls send nothing. Online time accumulates in the static TOTLE_TIME through calculateOnlineTime
 * and clearOnlineTime, and online reads it.
 */
package com.dorraro.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.Global.UserStatus;
import com.dorraro.util.Utility;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

public class StatisticsAPI {
	
	/**
	 * Base URL that each endpoint path is appended to; it is public and mutable, so changing it
	 * redirects every later report.
	 */
	public static String BASIC_SERVER = "http://mobclient.example/";
	private static String PACKAGE_NAME = "com.Zalveren.Tiao58";
	/**
	 * Meta-data keys looked up in the application's manifest meta-data to fill the qid1 and qid2
	 * parameters.
	 */
	private static String MYSELF_CHANNEL_MAIN = "MYSELF_CHANNEL_MAIN";
	private static String MYSELF_CHANNEL_CHILD = "MYSELF_CHANNEL_CHILD";
	/**
	 * Appended last to every signed string but never sent as a parameter, so it only affects the
	 * sign value.
	 */
	private static String KEY = "YOUR_SIGN_KEY";
	private static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Running total shared by calculateOnlineTime, clearOnlineTime and online; being static, there
	 * is one total per process.
	 */
	public static long TOTLE_TIME = 0;
	
	//首次安装
	private static final String install_fileName = "statistics_install";
	/**
	 * Preference keys for the install flag; saveStatisticsParam pairs them by index with its data
	 * array.
	 */
	private static final String[] install_paramName = new String[]{
		"isFirst"		
	};
	
	
	/**
	 * 安装
	 * @param con
	 */
	public static void install(final Context con){
		try {
			// A null isFirst means no install report has been confirmed yet, so a report is due.
			String []statParams = getStatisticsParam(con, install_fileName, install_paramName);
			
			// RandomChar always builds three characters, so the length test passes and the same
			// string is later spliced into the sign.
			final String random_number = RandomChar();
			if(statParams[0] == null  && random_number.length() == 3){
				new Thread(){
					public void run() {
						try {
							// Any failure here, such as a missing package, absent meta-data or a
							// refused device-id read, lands in the empty catch, so nothing is
							// posted or stored.
							String versionName = con.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
							TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
							String imei = telephonyManager.getDeviceId();
							ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
							String main_channel = appInfo.metaData.getString(MYSELF_CHANNEL_MAIN);
							String child_channel = appInfo.metaData.getString(MYSELF_CHANNEL_CHILD);
							// The install time sent is the last-modified time of the installed
							// package file, not the current time.
							File file = new File(appInfo.sourceDir);
							String time = Utility.formatDate(new Date(file.lastModified()), DATE_FORMAT);
							
							// The sign covers device id, version, main channel, child channel and
							// KEY in this order; reordering changes every sign, and null values
							// concatenate as "null".
							String pToEncrypt = imei+versionName+main_channel+child_channel+StatisticsAPI.KEY;
							String sign = Encrypt(pToEncrypt, random_number);
							String sURL = StatisticsAPI.BASIC_SERVER + "Mobile_install.aspx?";
							
							HashMap<String, String> params = new HashMap<String,String>();
							params.put("mac", imei);
							params.put("version", versionName);
							params.put("qid1", main_channel);
							params.put("qid2", child_channel);
							params.put("time", time);
							params.put("sign", sign);
							System.out.println("sURL===" + sURL + "\n post参数：" + params.toString());
							String res = HttpUtil.postRequest(sURL, params);//result
							System.out.println("结果res::::::" + res);
							// Only an exact "1" stores "false"; any other reply, or a null reply
							// whose NullPointerException is swallowed, leaves the flag unset so
							// the next install call reports again.
							if(res.equals("1")){
								String []data = new String[]{"false"};
								saveStatisticsParam(con, install_fileName, install_paramName, data);
							}
							
						} catch (Exception e) {
						}
					};
				}.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录
	 * @param con
	 * @param userName 用户名
	 * @param userIdx 用户编号
	 */
	public static void regist(final Context con, final String userName, final String userIdx){
		try {
			
			final String random_number = RandomChar();
			
			if(random_number.length() == 3){
				
				new Thread(){
					public void run() {
						try {
							String versionName = con.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
							TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
							String imei = telephonyManager.getDeviceId();
							ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
							String main_channel = appInfo.metaData.getString(MYSELF_CHANNEL_MAIN);
							String child_channel = appInfo.metaData.getString(MYSELF_CHANNEL_CHILD);
							String time = Utility.formatDate(new Date(System.currentTimeMillis()), DATE_FORMAT);
							
							// The login sign puts user name and user index before the same fields
							// the install sign uses.
							String pToEncrypt = userName+userIdx+imei+versionName+main_channel+child_channel+KEY;
							String sign = Encrypt(pToEncrypt, random_number);
							String sURL = BASIC_SERVER + "Mobile_login.aspx?";
							
							HashMap<String, String> params = new HashMap<String,String>();
							params.put("userid", userName);
							params.put("useridx", userIdx);
							params.put("mac", imei);
							params.put("version", versionName);
							params.put("qid1", main_channel);
							params.put("qid2", child_channel);
							params.put("time", time);
							params.put("sign", sign);
							
							System.out.println("sURL===" + sURL + "\n post参数：" + params.toString());
							// The reply is only logged and no state is kept, so every call posts
							// again.
							String res = HttpUtil.postRequest(sURL, params);//result
							System.out.println("结果res::::::" + res);
							
						} catch (Exception e) {
						}
					};
				}.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 做在线时长统计.
	 * @param con
	 */
	public static void online(final Context con){
		try {
			String tem_userName;
			String tem_userIdx;
			// The application context must be a UserStatus; otherwise the ClassCastException
			// reaches the outer catch and nothing is sent.
			if(((UserStatus) con.getApplicationContext()).GetLoginStatus()){
				 tem_userName = ((UserStatus) con.getApplicationContext()).m_UserInfo.GetUserName();
				 tem_userIdx = ((UserStatus) con.getApplicationContext()).m_UserInfo.GetID();
			}else{
				// When not logged in, the single stored user id fills both the name and index
				// fields.
				String temp = ((UserStatus) con.getApplicationContext()).GetUserID();
				tem_userName = temp;
				tem_userIdx = temp;
			}
			
			// Nothing is reported without both values.
			if(TextUtils.isEmpty(tem_userName) || TextUtils.isEmpty(tem_userIdx)){
				return;
			}
			
			final String userName = tem_userName;
			final String userIdx = tem_userIdx;
			
			final String random_number = RandomChar();
			// Taken before the thread starts, so later changes to TOTLE_TIME do not alter this
			// report; integer division truncates, e.g. 150000 / 60000 = 2, and any total under
			// 60000 reports 0. The total is not cleared here.
			final long onlinetime = TOTLE_TIME / (60 * 1000);
			if(random_number.length() == 3){
				new Thread(){
					@Override
					public void run() {
						try {
							String versionName = con.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionName;
							TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
							String imei = telephonyManager.getDeviceId();
							ApplicationInfo appInfo = con.getPackageManager().getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
							String main_channel = appInfo.metaData.getString(MYSELF_CHANNEL_MAIN);
							String child_channel = appInfo.metaData.getString(MYSELF_CHANNEL_CHILD);
							String time = Utility.formatDate(new Date(System.currentTimeMillis()), DATE_FORMAT);
							
							// The minute count sits just before KEY in the signed string.
							String pToEncrypt = userName+userIdx+imei+versionName+main_channel+child_channel+onlinetime+KEY;
							String sign = Encrypt(pToEncrypt, random_number);
							String sURL = BASIC_SERVER + "Mobile_finish.aspx?";
							
							HashMap<String, String> params = new HashMap<String,String>();
							params.put("userid", userName);
							params.put("useridx", userIdx);
							params.put("mac", imei);
							params.put("version", versionName);
							params.put("qid1", main_channel);
							params.put("qid2", child_channel);
							params.put("time", time);
							params.put("onlinetime",String.valueOf(onlinetime));
							params.put("sign", sign);
							
							System.out.println("sURL===" + sURL + "\n post参数：" + params.toString());
							String res = HttpUtil.postRequest(sURL, params);//result
							System.out.println("结果res::::::" + res);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*记录在后的随机字符串*/
	private static String RandomChar(){
		Random random = new Random();
		int count = 1;
		int r;
		StringBuffer sb = new StringBuffer();
		while (count <= 3) {
			r = random.nextInt(57) + 65;
			if (!(r > 90 && r < 97) && r != 0) {
				count++;
				sb.append((char) r);
			}
		}
		return sb.toString();
	}
	
	//模拟加密算法 
	private static String Encrypt(String pToEncrypt, String random) {
		// Splices the random string after the first five characters of the digest, e.g. digest
		// "0123456789" with random "AbC" gives "01234AbC56789"; a digest shorter than five
		// characters throws StringIndexOutOfBoundsException.
		String s = Utility.md5(pToEncrypt);
		String result = s.substring(0, 5) + random + s.substring(5, s.length());
		return result;
	}
	
	/**
	 * 获取参数
	 * @param con
	 * @param fileName 文件名
	 * @param paramName 参数名
	 * @return 参数
	 */
	private static String[] getStatisticsParam(Context con, String fileName, String[] paramName){
		// One slot per name, in the same order; keys never saved stay null.
		int size = paramName.length;
		String []param = new String[size];
		SharedPreferences sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		for(int i = 0; i< paramName.length; i++){
			param[i] = sp.getString(paramName[i], null);
		}
		return param;
	}
	
	/**
	 * 保存参数
	 * @param con
	 * @param fileName 文件名
	 * @param paramName 参数名
	 * @param data 参数
	 */
	private static void saveStatisticsParam(Context con, String fileName, String[] paramName, String []data){
		SharedPreferences sp = con.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		for(int i = 0; i< paramName.length; i++){
			// Each key is committed on its own; data must hold at least as many entries as
			// paramName.
			sp.edit().putString(paramName[i], data[i]).commit();
		}
	}
	
/***************************************** 在线时长统计 *****************************/
	/**
	 * 累积在线时长
	 */
	public static void calculateOnlineTime(long startSecond, long endSecond ){
		// The difference is added without unit conversion; online divides the total by 60000 to
		// get whole minutes.
		long runtime =  endSecond - startSecond;
		try {
			TOTLE_TIME = TOTLE_TIME + runtime;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void clearOnlineTime(){
		try {
			// Resets the shared total, so the next online report starts counting from zero.
			TOTLE_TIME = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
