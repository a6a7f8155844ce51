package com.dorraro.net;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.Zalveren.Tiao58.ChatRoom4;
import com.ui.FireCodeDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the fire-code picture (fireworks or wealth god) and opens the answer dialog. The
 * picture, the type and the start of the 60 s window are kept in ChatRoom4's statics, where a
 * retry after a wrong answer finds them.
 */
public class AsyncDownLoadGiftFireCode extends AsyncTask<URL, Void, BitmapDrawable> {

	private ChatRoom4 cont;
	private int type;

	public AsyncDownLoadGiftFireCode(ChatRoom4 con, int type) {
		super();
		this.cont = con;
		this.type = type;
	}

	@Override
	protected BitmapDrawable doInBackground(URL... params) {
		BitmapDrawable bd = null;
		try {
			URL url = params[0];
			Log.i("GIFT_FIRE_CODE", "url=" + url);
			final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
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
		if (result != null && result.getBitmap() != null) {
			ChatRoom4.giftFireCodeBitmap = result.getBitmap();
			ChatRoom4.giftFireCodeType = type;
			ChatRoom4.time = System.currentTimeMillis();
			// The placeholder text is fully covered by the image span, as in showFireCodeOther.
			final String flag = "giftFireCode";
			SpannableString ss = new SpannableString(flag);
			ImageSpan span = new ImageSpan(ChatRoom4.giftFireCodeBitmap, ImageSpan.ALIGN_BASELINE);
			ss.setSpan(span, 0, flag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			new FireCodeDialog(cont, ss, type).show();
		}
	}

}
