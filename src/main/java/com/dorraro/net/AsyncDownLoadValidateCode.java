/*
 * Fetches a validation-code image and shows it inline in the private-chat EditText. doInBackground
 * makes a GET request with a 5-second connect timeout and decodes the body only on HTTP 200.
 * onPostExecute appends a prompt and the image, then switches the TabHost to the "privateChat"
 * tab. A null result, from a non-200 reply or an IOException, changes nothing on screen.
 */
package com.dorraro.net;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.TabHost;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncDownLoadValidateCode extends AsyncTask<URL, Void, BitmapDrawable> {
	
	private Activity cont;
	private EditText sEditTextReceivePrivateMSG;
	private TabHost chatBlockTabHost;
	
	public AsyncDownLoadValidateCode(Activity con,EditText et,TabHost tabHost) {
		super();
		this.cont = con;
		this.sEditTextReceivePrivateMSG = et;
		this.chatBlockTabHost = tabHost;
	}
	
	@Override
	protected BitmapDrawable doInBackground(URL... params) {
		BitmapDrawable bd = null;
		try { 
			// Only the first URL is used; any others are ignored.
			URL url = params[0];
			Log.i("VALIDATE_CODE","url=" + url);
			final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if(conn.getResponseCode()==200){
				bd = new BitmapDrawable(conn.getInputStream());
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bd;
	}

	@Override
	protected void onPostExecute(BitmapDrawable result) {
		super.onPostExecute(result);
		if(result != null){
			final DisplayMetrics metric = new DisplayMetrics();
			cont.getWindowManager().getDefaultDisplay().getMetrics(metric);
			final float density = metric.density;
			sEditTextReceivePrivateMSG.append("\n");
			sEditTextReceivePrivateMSG.append("【提示】: 很抱歉,为了净化聊天室环境,您需要进行验证后才可以与该用户进行私聊.请输入以下图片中的内容(直接写在输入框内发送即可,其他用户不会看见)");
			sEditTextReceivePrivateMSG.append("\n");
			final String flag = "validateCode";
			// The span covers all 12 characters of the placeholder word, so the image is drawn in
			// their place, though the text stays in the field.
			SpannableString ss = new SpannableString(flag);
			Drawable d = result;
			// At density 0.75 or less the image is forced to 180x25; otherwise the intrinsic size
			// is scaled, so 100x20 at density 1.5 becomes 150x30.
			if (density <= 0.75) {
				d.setBounds(0, 0, 180, 25);
			} else {
				d.setBounds(0, 0, Math.round(d.getIntrinsicWidth() * density),
						Math.round(d.getIntrinsicHeight() * density));
			}
			ImageSpan is = new ImageSpan(d,ImageSpan.ALIGN_BASELINE);
			ss.setSpan(is,0, flag.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			sEditTextReceivePrivateMSG.append(ss);
			chatBlockTabHost.setCurrentTabByTag("privateChat");
		}
	}

}
