/*
 * A subclass that changes only the result step of the download. When a picture arrives, it stores
 * the picture, the type and the arrival time in ChatRoom4's statics, then shows FireCodeDialog
 * with the picture as an image span.
 */
package com.dorraro.net;

import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.Zalveren.Tiao58.ChatRoom4;
import com.ui.FireCodeDialog;

/**
 * Downloads the fire-code picture (fireworks or wealth god) as AsyncDownLoadValidateCode does,
 * then opens the answer dialog instead of writing to the private chat. The
 * picture, the type and the start of the 60 s window are kept in ChatRoom4's statics, where a
 * retry after a wrong answer finds them.
 */
public class AsyncDownLoadGiftFireCode extends AsyncDownLoadValidateCode {

	private ChatRoom4 cont;
	private int type;

	public AsyncDownLoadGiftFireCode(ChatRoom4 con, int type) {
		super(con, null, null);
		this.cont = con;
		this.type = type;
	}

	@Override
	protected void onPostExecute(BitmapDrawable result) {
		// A failed download opens no dialog and leaves the statics from any earlier picture
		// unchanged.
		if (result != null && result.getBitmap() != null) {
			ChatRoom4.giftFireCodeBitmap = result.getBitmap();
			ChatRoom4.giftFireCodeType = type;
			// The arrival time of the picture is what starts the answer window.
			ChatRoom4.time = System.currentTimeMillis();
			// The placeholder text is fully covered by the image span, as in showFireCodeOther.
			final String flag = "giftFireCode";
			SpannableString ss = new SpannableString(flag);
			ImageSpan span = new ImageSpan(ChatRoom4.giftFireCodeBitmap, ImageSpan.ALIGN_BASELINE);
			// The span covers all 12 characters of the placeholder, so only the picture shows.
			ss.setSpan(span, 0, flag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			new FireCodeDialog(cont, ss, type).show();
		}
	}

}
