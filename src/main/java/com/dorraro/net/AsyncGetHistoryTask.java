/*
 * Fetches the recently visited rooms for a Long uid under FLAG_UID and a String under FLAG_IDS.
 * onPostExecute never changes the grid's list. For each room whose icon file is missing it starts
 * an AsyncImageForFavorite, which refreshes the grid's adapter when done. An error, a null list or
 * an empty list does nothing.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.GridView;

import com.Global.UserStatus;
import com.dorraro.entity.Room;
import com.dorraro.entity.RoomsList;
import com.dorraro.exception.ImagePathException;
import com.dorraro.exception.NetAPIException;
import com.dorraro.util.ImageUtil;
import com.dorraro.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 异步获取最近访问的房间列表
 */
public class AsyncGetHistoryTask extends AsyncTask<HashMap<String, Object>, Void, Object>{
	public static final String FLAG_UID = "uid";
	public static final String FLAG_IDS = "ids";
	private Activity con;
	private GridView view;
	private AsyncImageForHallTask imageTask;
	public AsyncGetHistoryTask(Activity context, GridView v) { 
		super();
		con = context;
		view = v;
	}
		
	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		// 调用API获取数据
		Object o = null;
		try {
			o = ChatRoomAPI.getInstance().getRecentVisitRoomList(
					(Long) params[0].get(FLAG_UID),
					(String) params[0].get(FLAG_IDS));
		} catch (NetAPIException e) {
			// Only NetAPIException is caught; its message String is then ignored by onPostExecute.
			o = e.getErrorMSG();
			if(UserStatus.DeBUG)System.out.println("::::" + o);
		}
		return o;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// Anything but a RoomsList with a non-empty list ends silently here.
		if (result != null && result instanceof RoomsList) {
			if(((RoomsList) result).getM_roomsList() ==null)
				return;
			RoomsList roomsList = (RoomsList) result;
			if(roomsList.getM_roomsList().isEmpty())
				return;
			List<Room> allrooms = roomsList.getM_roomsList();
			for(Room room : allrooms){
				try {
					// Same directory and md5 naming as AsyncGetFavoriteTask, so an icon saved by
					// either task is found by both.
					String Rom_Path = con.getFilesDir().getAbsolutePath();
					String path_icon = ImageUtil.initImagePath(
							"/Tiao58/icon/", Rom_Path
									+ "/icon/");

					// 图片名称
					String imageName = Utility.md5(room.getIconUrl());
					
					File fi = new File(path_icon+imageName);
					if(!fi.exists()){ // 没有图片存在时，才进行下载            	
		            	HashMap<String, Object> param = new HashMap<String, Object>();
						param.put(AsyncImageForHallTask.IMAGE_URL, room.getIcon_URL());	//图片地址
						param.put(AsyncImageForHallTask.PATH_ICON, path_icon+imageName);
						//结束上一任务
						if ((imageTask != null)
								&& (imageTask.getStatus() == AsyncTask.Status.RUNNING)) {
							imageTask.cancel(true); // 如果Task还在运行，则先取消它
						}
						// The icon tasks refresh view, so the grid must hold a RoomListAdapter by
						// the time they finish.
						new AsyncImageForFavorite(con, view).execute(param);					
		            }	
				} catch (ImagePathException e) {
					e.printStackTrace();
				}
			}
		} 
	}
}
