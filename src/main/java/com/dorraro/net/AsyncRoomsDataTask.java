/*
 * Fetches the rooms of one room class on a background thread, shows them in the given grid through
 * the shared AreaList.roomListAdapter, and caches them in PDataBase. The progress dialog starts in
 * the constructor and stops in onPostExecute, so creating the task already shows it. As in the
 * class task, API status -1 gives null and a fallback to up to 30 cached rooms of the requested
 * class, while other API errors give a toast. After a fresh list is shown, an
 * AsyncImageForHallTask is started for each room whose icon file is not yet on disk.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.AreaList;
import com.Zalveren.Tiao58.R;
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
import java.util.HashMap;
import java.util.List;

/**
 * 异步加载房间列表信息
 * 
 */
public class AsyncRoomsDataTask extends AsyncTask<HashMap<String, Object>, Void, Object> {

	public static final String FLAG_UID = "uid";
	public static final String FLAG_ROOM_CLASS_ID = "cid";

	private Activity con;
	private GridView roomListGridView;
	private SendingProgressDialog m_progressDialog;
	private AsyncImageForHallTask imageTask;
	private PDataBase db = null;
	private long cid;

	public AsyncRoomsDataTask(Activity context,GridView gridView) {
		super();
		this.con=context;
		this.roomListGridView=gridView;
		initSendingDialog("正在加载数据");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		Object result = null;
		try {
			// cid is kept in a field because getRoomListFromDB, called later from onPostExecute,
			// needs it to filter the offline cache; both map entries must be Long values.
			cid=(Long)params[0].get(FLAG_ROOM_CLASS_ID);
			result = ChatRoomAPI.getInstance().getRoomsList((Long)params[0].get(FLAG_UID),(Long)params[0].get(FLAG_ROOM_CLASS_ID));
			return result;
		} catch (NetAPIException e) {
			if(e.getStatusCode().equals("-1")){
				result = null;
			}else{
				result=e.getErrorMSG();
			}
			return result;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		m_progressDialog.stop();
		if(result==null){
			//异常：读取本地离线缓存
			List<Room> rooms=getRoomListFromDB();
			if(rooms!=null&&!rooms.isEmpty()){
				AreaList.roomListAdapter=new RoomListAdapter(con,rooms);
				roomListGridView.setAdapter(AreaList.roomListAdapter);				
			}else{
				Toast.makeText(con, con.getString(R.string.network_connection_outtime), Toast.LENGTH_SHORT).show();
			}
		}else if(result instanceof String){
			Toast.makeText(con, (String)result, Toast.LENGTH_SHORT).show();
		}else{
			RoomsList list = (RoomsList) result;
			AreaList.roomListAdapter=new RoomListAdapter(con,list.getM_roomsList());
			roomListGridView.setAdapter(AreaList.roomListAdapter);
			saveRoomsList(list.getM_roomsList());
			
			if(!list.getM_roomsList().isEmpty()){
				List<Room> allrooms = list.getM_roomsList();
				for(Room r:allrooms){
					try {
					         String Rom_Path = con.getFilesDir().getAbsolutePath();
						// 初始化图标路径
						String path_icon=ImageUtil.initImagePath("/Tiao58/icon/", Rom_Path+"/icon/");
						// The local file name is the MD5 of getIconUrl(), while the download URL
						// comes from getIcon_URL(); an existing file with that name means no
						// download.
						String imageName = Utility.md5(r.getIconUrl());
						File imageFile = new File( path_icon + imageName);
						// 本地没有该图标时下载
						if (!imageFile.exists()) {
							HashMap<String, Object> param = new HashMap<String,Object>();
							param.put(AsyncImageForHallTask.IMAGE_URL, r.getIcon_URL());
							param.put(AsyncImageForHallTask.PATH_ICON, path_icon + imageName);
							
							// Each missing icon gets its own task: cancelling the previous one
							// dropped that room's icon.
							imageTask = new AsyncImageForHallTask(con);
							// imageTask holds only the task started last.
							imageTask.execute(param);
						}
					} catch (ImagePathException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	protected void initSendingDialog(String string) {
		if(m_progressDialog==null){
			// The dialog is built on the parent activity returned by getParent(), not on con
			// itself.
			m_progressDialog=new SendingProgressDialog(con.getParent(), string);
		}
		m_progressDialog.start();
	}

	/**
	 * 保存房间列表
	 * @param result
	 */
	private void saveRoomsList(List<Room> result) {
		// 保存离线数据
		db = PDataBase.getInstance(con);
		db.open();
		db.beginTransaction();
		if (!result.isEmpty()) {
			for (Room room : result) {
				db.insertRoom(room.rid, room.title, room.iconUrl, room.memberCount, room.maxNumber, room.cid, room.ip,room.port);
			}
		}
		db.endTransaction();
		db.close();
	}

	/**
	 * 读取本地固定数量的房间列表
	 * @return
	 */
	private List<Room> getRoomListFromDB() {
		// 读取离线数据
		db = PDataBase.getInstance(con);
		db.open();
		// Up to 30 rooms are read for the cid stored by doInBackground.
		List<Room> result = db.getRoomLimitCount(cid,30);
		db.close();
		if(UserStatus.DeBUG)System.out.println("本地取得房间数："+result.size());
		return result;
	}
}
