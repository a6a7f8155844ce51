/*
 * Downloads one room icon in the background, saves it to a given path, then refreshes the
 * GridView's RoomListAdapter so its cells can pick up the new file. The parameter map must hold a
 * java.net.URL under IMAGE_URL and a String path under PATH_ICON.
 */
package com.dorraro.net;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.GridView;

import com.dorraro.adapter.RoomListAdapter;
import com.dorraro.util.ImageUtil;

import java.net.URL;
import java.util.HashMap;

/**
 * AsyncImageForFavorite 刷新列表的适配器
 *
 */
public class AsyncImageForFavorite extends AsyncTask<HashMap<String, Object>, Void, Object>{
	public static final String IMAGE_URL = "image_url";
	public static final String PATH_ICON = "path_icon";
	private Activity con;
	private GridView view;

	public AsyncImageForFavorite(Activity context, GridView v) { 
		super();
		con = context;
		view = v;
	}
		
	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		// 下载图片
		BitmapDrawable image_icon = ImageUtil.getImageFromUrl((URL)params[0].get(IMAGE_URL));
		// A failed download returns null and nothing is saved.
		if(image_icon!=null){
			ImageUtil.saveBitmapOther(image_icon.getBitmap(), (String)params[0].get(PATH_ICON));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The refresh runs even when nothing was saved; the cast requires the grid's adapter to be
		// a RoomListAdapter.
		super.onPostExecute(result);
		((RoomListAdapter) view.getAdapter())
		.notifyDataSetChanged();
	}
}
