/*
 * Holds a list of Room entries and a total count. The count is read from a server JSON object or
 * filled with generated rooms. The JSON constructor reads totalNumber, then builds a Room from
 * each element of results and skips any element whose Room construction fails. The no-argument
 * constructor and both static factories produce fixed rooms with ids 0 through 5.
 */
package com.dorraro.entity;

import com.dorraro.exception.NetAPIException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomsList implements Serializable {

	private static final long serialVersionUID = 1244533037944152190L;
	private ArrayList<Room> m_roomsList;
	/**
	 * Stays 0 unless a constructor or the setter assigns it, and it is kept apart from the size of
	 * the room list.
	 */
	private int m_nTotalNumber = 0;
	
	public RoomsList() 
	{
		super();
		m_roomsList = new ArrayList<Room>();
		//用于测试
		for(int i = 0; i <=  5; i++)
		{
			Room room = new Room();
			room.setRid(i);
			room.setTitle("第" + i + "号房间");
			room.setIconUrl("http://www." + i +".com");
			room.setMaxNumber(500);
			room.setMemberCount(350);
			m_roomsList.add(room);
		}
		
		setM_nTotalNumber(5);
	}

	public RoomsList(JSONObject dataJsonObj) throws NetAPIException {
		super();
		try {
			this.m_nTotalNumber = dataJsonObj.getInt("totalNumber");
			// When results is null the constructor returns early and leaves m_roomsList null, so
			// getM_roomsList then returns null rather than an empty list.
			if(dataJsonObj.isNull("results")) return;
			
			JSONArray jsonArray = dataJsonObj.getJSONArray("results");
			m_roomsList = new ArrayList<Room>();
			
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					JSONObject jsonObj = jsonArray.getJSONObject(i);
					Room room = new Room(jsonObj);
					m_roomsList.add(room);
				} catch (NetAPIException e) {
					// A bad element is logged and dropped, so the list can be shorter than the
					// JSON array.
					e.printStackTrace();
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
			// Any JSON failure is rethrown as NetAPIException with the message and the whole input
			// object. This includes a missing totalNumber or a results value that is not an array.
			throw new NetAPIException(je.getMessage()
					+ ":" + dataJsonObj.toString(), je);
		}
	}

	public ArrayList<Room> getM_roomsList() {
		return m_roomsList;
	}

	public void setM_roomsList(ArrayList<Room> m_roomsList) {
		this.m_roomsList = m_roomsList;
	}

	public int getM_nTotalNumber() {
		return m_nTotalNumber;
	}

	public void setM_nTotalNumber(int m_nTotalNumber) {
		this.m_nTotalNumber = m_nTotalNumber;
	}

	
	
	public static RoomsList getData()
	{
		// The no-argument constructor already fills six rooms, and setM_roomsList below replaces
		// them with this list.
		RoomsList rl =new RoomsList();
		ArrayList<Room> roomsList = new ArrayList<Room>(); 
		for(int i = 0; i <=  5; i++)
		{
			Room room = new Room();
			room.rid = i;
			room.title = "第" + i + "号房间";
			room.iconUrl = "http://www." + i +".com";
			room.ip = "192.168.0.0";
			room.port = "80";
			room.maxNumber = 500;
			room.memberCount = 350;
			roomsList.add(room);
		}
		rl.setM_nTotalNumber(5);
		rl.setM_roomsList(roomsList);
		
		return rl;
	}
	

	public static RoomsList getDataOther()
	{
		RoomsList rl =new RoomsList();
		ArrayList<Room> roomsList = new ArrayList<Room>(); 
		// Builds the same rooms as getData but adds them in descending id order, 5 down to 0.
		for(int i = 5; i >=  0; i--)
		{
			Room room = new Room();
			room.rid = i;
			room.title = "第" + i + "号房间";
			room.iconUrl = "http://www." + i +".com";
			room.ip = "192.168.0.0";
			room.port = "80";
			room.maxNumber = 500;
			room.memberCount = 350;
			
			roomsList.add(room);
		}
		rl.setM_nTotalNumber(5);
		rl.setM_roomsList(roomsList);
		
		return rl;
	}
}
