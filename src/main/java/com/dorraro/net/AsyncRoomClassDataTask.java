/*
 * Loads the list of room classes for a user on a background thread, shows it in the area grid, and
 * then starts an AsyncRoomsDataTask for the first class. The caller supplies the uid twice: in the
 * parameter map for the class request and in the constructor for the later rooms request. An API
 * status code of -1 turns into a null result, which makes onPostExecute fall back to up to 10
 * classes cached in PDataBase; any other API error is shown as a toast. A successful list replaces
 * the shared AreaList.areaAdapter and is written to the cache.
 */
package com.dorraro.net;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.Global.UserStatus;
import com.Zalveren.Tiao58.AreaList;
import com.Zalveren.Tiao58.R;
import com.dorraro.adapter.AreaAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.RoomClass;
import com.dorraro.entity.RoomClassesList;
import com.dorraro.exception.NetAPIException;

import java.util.HashMap;
import java.util.List;

/**
 * 异步加载分区信息(区域信息)
 * 
 */
public class AsyncRoomClassDataTask extends AsyncTask<HashMap<String, Object>, Void, Object> {

	public static final String FLAG_UID = "uid";
	
	private GridView areaGridView;
	private GridView roomsGridView;
	private LinearLayout waitLayout;
	private Activity con;
	private PDataBase db = null;
	private long uid;

	public AsyncRoomClassDataTask(Activity context,GridView area_gridView,LinearLayout waitLayout,long uid,GridView rooms_gridView) {
		this.con=context;
		this.areaGridView=area_gridView;
		this.waitLayout=waitLayout;
		this.uid=uid;
		this.roomsGridView=rooms_gridView;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		waitLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected Object doInBackground(HashMap<String, Object>... params) {
		Object result = null;
		try {
			// The uid for this request comes from the parameter map under FLAG_UID and shadows the
			// field, which only showRooms uses; the entry must be a Long, or the unboxing throws.
			long uid = (Long) params[0].get(FLAG_UID);
			result = ChatRoomAPI.getInstance().getClassesList(uid);
			return result;
		} catch (NetAPIException e) {
			// Only status -1 yields null, the signal for the offline fallback; other codes return
			// the server's message as a String.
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
		waitLayout.setVisibility(View.GONE);
		// The result type picks the branch: null reads the cache, a String becomes a toast, and
		// anything else is cast to RoomClassesList.
		if(result==null){
			//如果出现超时问题，读离线信息
			List<RoomClass> areaList=getAreaListFromDB();
			if(areaList!=null&&!areaList.isEmpty()){
				AreaList.areaAdapter=new AreaAdapter(con,areaList);
				areaGridView.setAdapter(AreaList.areaAdapter);
				// The first class is marked selected and its item id is passed on as the class id,
				// so the rooms grid always starts on position 0.
				AreaList.areaAdapter.setSelectItem(0);
				showRooms(AreaList.areaAdapter.getItemId(0));
			}else{
				Toast.makeText(con, con.getString(R.string.network_connection_outtime), Toast.LENGTH_SHORT).show();
			}
		}else if(result instanceof String){
			Toast.makeText(con, (String)result, Toast.LENGTH_SHORT).show();
		}else{
			RoomClassesList classList=((RoomClassesList) result);
			AreaList.areaAdapter=new AreaAdapter(con,classList.getM_classesList());
			areaGridView.setAdapter(AreaList.areaAdapter);
			
			//保存分区信息到本地
			saveAreaList(classList.getM_classesList());
			//请求第一个分区的房间列表
			AreaList.areaAdapter.setSelectItem(0);
			showRooms(areaGridView.getAdapter().getItemId(0));
		}

	}

	private void showRooms(long cid) {
		HashMap<String, Object> paramMap = new HashMap<String,Object>();
		paramMap.put(AsyncRoomsDataTask.FLAG_UID, uid);
		paramMap.put(AsyncRoomsDataTask.FLAG_ROOM_CLASS_ID, cid);
		
		AsyncRoomsDataTask task=new AsyncRoomsDataTask(con,roomsGridView);
		task.execute(paramMap);
	}
	
	/**
	 * 读取本地固定数量的分区信息
	 * @return
	 */
	private List<RoomClass> getAreaListFromDB() {
		// 读取离线数据
		db = PDataBase.getInstance(con);
		db.open();
		// At most 10 cached classes are read; which ones is left to PDataBase.
		List<RoomClass> result = db.getRoomClassLimitCount(10);
		db.close();
		if(UserStatus.DeBUG)System.out.println("本地取得分区信息数："+result.size());
		return result;

	}
	/**
	 * 保存本地分区信息
	 * @param infos
	 */
	private void saveAreaList(List<RoomClass> infos) {
		// 保存离线数据
		db = PDataBase.getInstance(con);
		db.open();
		db.beginTransaction();
		if (!infos.isEmpty()) {
			for (RoomClass roomArea : infos) {
				// Each class is stored with the current time taken at its own insert.
				db.insertRoomClass(roomArea.cid, roomArea.title, roomArea.iconUrl, roomArea.classNumber, System.currentTimeMillis());
			}
		}
		db.endTransaction();
		db.close();
	}

}
