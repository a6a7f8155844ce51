/*
 * Runs a keyword room search in the background and, when it returns a RoomsList, starts an
 * AsyncImageForSearchTask for each room icon not yet stored in the app's icon directory. The
 * search results are not shown here; the task only fetches icons ahead of time. Any
 * NetAPIException becomes its error message String, and String or null results are dropped without
 * feedback.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorraro.entity.Room;
import com.dorraro.entity.RoomsList;
import com.dorraro.exception.ImagePathException;
import com.dorraro.exception.NetAPIException;
import com.dorraro.util.ImageUtil;
import com.dorraro.util.Utility;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class AsyncSearchTask extends AsyncTask<HashMap<String, Object>, Void, Object> {
	
	public static final String FLAG_KEY = "key";

	private Activity con;
	private AsyncImageForSearchTask imageTask;

	public AsyncSearchTask(Activity context) {
		con = context;
	}

	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		Object result = null;
		try {
			// The keyword comes from the map under FLAG_KEY; unlike the room tasks, no status code
			// is treated specially.
			String keyWords = (String) params[0].get(FLAG_KEY);
			result = ChatRoomAPI.getInstance().searchRooms(keyWords);
		} catch (NetAPIException e) {
			result = e.getErrorMSG();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (result != null && result instanceof RoomsList && ((RoomsList)result).getM_roomsList() != null) {
			// 开始图片下载
			RoomsList list = (RoomsList) result;
			if(!list.getM_roomsList().isEmpty()){
				List<Room> allrooms = list.getM_roomsList();
				for(Room r:allrooms){
					try {
					         String Rom_Path = con.getFilesDir().getAbsolutePath();
						// 初始化图标路径
						String path_icon=ImageUtil.initImagePath("/Tiao58/icon/", Rom_Path+"/icon/");
						// Icons are named by the MD5 of getIconUrl() and downloaded from
						// getIcon_URL(), the same scheme and directory as in AsyncRoomsDataTask,
						// so a file fetched by either task stops the other from downloading it
						// again.
						String imageName = Utility.md5(r.getIconUrl());
						File imageFile = new File( path_icon + imageName);
						// 本地没有该图标时下载
						if (!imageFile.exists()) {
							HashMap<String, Object> param = new HashMap<String,Object>();
							param.put(AsyncImageForSearchTask.IMAGE_URL, r.getIcon_URL());
							param.put(AsyncImageForSearchTask.PATH_ICON, path_icon + imageName);
							
							imageTask = new AsyncImageForSearchTask(con);
							imageTask.execute(param);
						}
					} catch (ImagePathException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
