/*
 * Serializable room category, read from one JSON object or built from values, with a list of its
 * rooms that only setRoomList fills. JSON failures are rethrown as NetAPIException carrying the
 * parser's message and the JSON text.
 */
package com.dorraro.entity;

import com.dorraro.exception.NetAPIException;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomClass implements Serializable {

	private static final long serialVersionUID = -6461971180304506614L;
	/**
	 * 房间分类ID
	 */
	public long cid;

	/**
	 * 房间分类的名称
	 */
	public String title;
	
	/**
	 * 房间分类icon的URL
	 */
	public String iconUrl;
	
	
	/**
	 * 房间个数
	 */
	public long classNumber;
	
	/**
	 * Null until setRoomList is called; no constructor fills it and toString leaves it out.
	 */
	private List<Room> roomList=null;
	
	public RoomClass()
	{
		
	}
	
	public RoomClass(long classid, String title, String iconurl,
			long number) {
		this.cid = classid;
		this.title = title;
		this.iconUrl = iconurl;
		this.classNumber = number;
	}
	
	/**
	 * cid and number are read with getInt and widened into the long fields; title and icon are
	 * required strings.
	 */
	public RoomClass(JSONObject dataJsonObj) throws NetAPIException {
		try {
			this.cid = dataJsonObj.getInt("cid");
			this.title = dataJsonObj.getString("title");
			this.iconUrl = dataJsonObj.getString("icon");
			this.classNumber = dataJsonObj.getInt("number");

		} catch (JSONException je) {
			je.printStackTrace();
			throw new NetAPIException(je.getMessage() + ":"
					+ dataJsonObj.toString(), je);
		}
	}
	
	public long getCid() {
		return cid;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public long getClassNumber() {
		return classNumber;
	}
	
	public List<Room> getRoomList() {
		return roomList;
	}

	/**
	 * Takes an int although the field is a long; setClassNumber does the same.
	 */
	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setClassNumber(int classNumber) {
		this.classNumber = classNumber;
	}

	public void setRoomList(List<Room> roomList) {
		this.roomList = roomList;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("RoomClass [ ");
		strBuilder.append("cid=");
		strBuilder.append(cid);
		strBuilder.append(", title=");
		strBuilder.append(title);
		strBuilder.append(", iconUrl=");
		strBuilder.append(iconUrl);
		strBuilder.append(", classNumber=");
		strBuilder.append(classNumber);
		strBuilder.append("\t]");
		return strBuilder.toString();
	}
}
