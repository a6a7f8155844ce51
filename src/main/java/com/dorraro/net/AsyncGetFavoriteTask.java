/*
 * Loads the user's favorite rooms into a GridView while a progress dialog shows. The constructor
 * starts the dialog, and onPostExecute or onCancelled stops it. onPostExecute always installs a
 * new RoomListAdapter in the static UserInfoActivity.favoriteAdapter: empty on a null or String
 * result, otherwise filled with the fetched rooms. It then stores those rooms through PDataBase
 * and starts one AsyncImageForFavorite for each icon missing locally.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.R;
import com.Zalveren.Tiao58.UserInfoActivity;
import com.dorraro.adapter.RoomListAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Room;
import com.dorraro.entity.RoomsList;
import com.dorraro.exception.ImagePathException;
import com.dorraro.exception.NetAPIException;
import com.dorraro.util.ImageUtil;
import com.dorraro.util.SendingProgressDialog;
import com.dorraro.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 异步获取收藏列表
 */
public class AsyncGetFavoriteTask extends AsyncTask<HashMap<String, Object>, Void, Object>{
	/**
	 * Key for the Long user id in the parameter map.
	 */
	public static final String FLAG_UID = "uid";
	private Activity con;
	private GridView view;
	private AsyncImageForFavorite imageTask;
	private PDataBase db=null;
	private SendingProgressDialog m_progressDialog;
	
	public AsyncGetFavoriteTask(Activity context, GridView v) { 
		super();
		con = context;
		view = v;
		// Started here, so the dialog is visible from construction, even before execute is called.
		initSendingDialog("正在加载收藏列表");
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		// 调用API获取数据
		Object o = null;
		try {
			// The uid value must be a Long; anything else throws ClassCastException, caught below,
			// leaving o null so a timeout is reported.
			o = ChatRoomAPI.getInstance().getFavoriteRoomList((Long) params[0]
					.get(FLAG_UID));
		} catch (NetAPIException e) {
			o = e.getErrorMSG();
			if(UserStatus.DeBUG)System.out.println("::::" + o);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}

	@Override
	protected void onCancelled() {
		m_progressDialog.stop();
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			// Stopped first so the dialog goes even if a later step throws; such exceptions are
			// only logged.
			m_progressDialog.stop();
			super.onPostExecute(result);

			// Null comes from a non-API exception or a null API reply and is shown as a network
			// timeout with an empty list.
			if (result == null) {
				Toast
						.makeText(
								con,
								con.getString(R.string.network_connection_outtime),
								Toast.LENGTH_SHORT).show();
				
				UserInfoActivity.favoriteAdapter = new RoomListAdapter(con, new ArrayList<Room>());
				view.setAdapter(UserInfoActivity.favoriteAdapter);
			} else if (result instanceof String) {
				Toast.makeText(con, (String)result, Toast.LENGTH_SHORT).show();
				UserInfoActivity.favoriteAdapter = new RoomListAdapter(con, new ArrayList<Room>());
				view.setAdapter(UserInfoActivity.favoriteAdapter);
			}else {
				RoomsList roomsList = (RoomsList) result;
				
				UserInfoActivity.favoriteAdapter = new RoomListAdapter(con, roomsList.getM_roomsList());
				view.setAdapter(UserInfoActivity.favoriteAdapter);	
				
				saveRooms(roomsList.getM_roomsList());//将收藏列表保存到数据库
				checkImageIcon(roomsList.getM_roomsList());//图片本地化
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
				
			
	}
	protected void initSendingDialog(String message) {
		//显示带有指定文字的进度对话框
		m_progressDialog = null;
		m_progressDialog = new SendingProgressDialog(con, message);
		m_progressDialog.start();
	}
	
	/**
	 * 把获取到的收藏列表保存到数据库中
	 * */
	private void saveRooms(List<Room> rooms){
		// All rooms are inserted inside one transaction; an empty list just opens and closes the
		// database.
		db = PDataBase.getInstance(con);
		db.open();
		db.beginTransaction();
		if(!rooms.isEmpty()){
			for(Room room : rooms){
				db.insertRoom(room.rid, room.title, room.iconUrl, room.memberCount, room.maxNumber, room.cid, room.ip, room.port);
			}
		}
		db.endTransaction();
		db.close();
	}
	
	/**
	 * 检查收藏列表中的图片是否已经本地化
	 * */
	private void checkImageIcon(List<Room> list){
		// The icon file name is the md5 of getIconUrl inside the directory from
		// ImageUtil.initImagePath, so one URL always maps to one file and an existing file is not
		// fetched again; the download address comes from getIcon_URL.
		if(list!=null && !list.isEmpty()){
			for(Room room : list){
				try {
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
						// Each icon gets its own task, kept in no field, so the next icon
						// cancels none of them (as in AsyncGetHistoryTask).
						new AsyncImageForFavorite(con, view).execute(param);					
		            }	
				} catch (ImagePathException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
