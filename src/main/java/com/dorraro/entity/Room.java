/*
 * Serializable room record, read from one JSON object or built from values, and bound by
 * RoomListAdapter to show icon, id, title and member count. Fields are public and also reachable
 * through getters and setters; ip and port are kept as strings and may stay null. visitTime is
 * only set by the nine-argument constructor, and every other construction path leaves it 0.
 */
package com.dorraro.entity;

import com.dorraro.exception.NetAPIException;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Room implements Serializable {

	private static final long serialVersionUID = -4730078916661577491L;
	/**
	 * 房间ID
	 */
	public long rid;

	/**
	 * 房间名称
	 */
	public String title;

	/**
	 * 房间icon的URL
	 */
	public String iconUrl;

	/**
	 *房间支持的最大数量
	 */
	public long maxNumber;

	/**
	 *房间成员
	 */
	public long memberCount;

	/**
	 *房间所属的分类目录
	 */
	public long cid;
	
	/**
	 * 房间的IP
	 */
	public String ip;
	
	/**
	 * 房间的端口号
	 */
	public String port;

	/**
	 * 用户最后一次进入此房间的时间
	 */
	public long visitTime;

	/**
	 * Arguments come as memberCount then maxNumber, the reverse of the field order, so callers
	 * must keep that order.
	 */
	public Room(long rid, String title, String iconUrl, long memberCount,
			long maxNumber, long cid, String roomIp, String roomPort) {
		this.rid = rid;
		this.title = title;
		this.iconUrl = iconUrl;
		this.memberCount = memberCount;
		this.maxNumber = maxNumber;
		this.cid = cid;
		this.ip = roomIp;
		this.port = roomPort;
	}
	
    public Room(long rid, String title, String iconUrl, long memberCount,
			long maxNumber, long cid, String roomIp, String roomPort,long visittime) {
		this.rid = rid;
		this.title = title;
		this.iconUrl = iconUrl;
		this.memberCount = memberCount;
		this.maxNumber = maxNumber;
		this.cid = cid;
		this.ip = roomIp;
		this.port = roomPort;
		this.visitTime=visittime;
	}

	/**
	 * JSON keys differ from field names: roomid fills rid, icon fills iconUrl, number fills
	 * memberCount and classid fills cid. ip and port stay null when absent or JSON null; each
	 * other key is required, and its absence becomes a NetAPIException with the JSON text.
	 */
	public Room(JSONObject dataJsonObj) throws NetAPIException {
		try {
			this.rid = dataJsonObj.getLong("roomid");
			this.title = dataJsonObj.getString("title");
			this.iconUrl = dataJsonObj.getString("icon");
			if (!dataJsonObj.isNull("ip")) {
				this.ip = dataJsonObj.getString("ip");
			}
			if (!dataJsonObj.isNull("port")) {
				this.port = dataJsonObj.getString("port");
			}
			
			this.maxNumber = dataJsonObj.getLong("maxNumber");
			this.memberCount = dataJsonObj.getLong("number");
			this.cid = dataJsonObj.getLong("classid");
		} catch (JSONException je) {
			je.printStackTrace();
			throw new NetAPIException(je.getMessage() + ":"
					+ dataJsonObj.toString(), je);
		}
	}

	public Room() {
	}
	
	public String getIp() {
		return this.ip;
	}
	
	public void setIp(String ip) {
		this.ip=ip;
	}

	public String getPort() {
		return this.port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public long getRid() {
		return rid;
	}

	public void setRid(long rid) {
		this.rid = rid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Builds a new URL from iconUrl on each call; a malformed string is logged and null is
	 * returned.
	 */
	public URL getIcon_URL(){
		URL url= null;
		try {
			url = new URL(this.iconUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return  url;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public long getMaxNumber() {
		return maxNumber;
	}

	public void setMaxNumber(long maxNumber) {
		this.maxNumber = maxNumber;
	}

	public long getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(long memberCount) {
		this.memberCount = memberCount;
	}

	public long getCid() {
		return cid;
	}

	public void setCid(long cid) {
		this.cid = cid;
	}

	@Override
	public String toString() {
		// Lists rid, title, iconUrl, maxNumber, memberCount and cid only; ip, port and visitTime
		// are left out.
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("Room [ ");
		strBuilder.append("rid=");
		strBuilder.append(rid);
		strBuilder.append(", title=");
		strBuilder.append(title);
		strBuilder.append(", iconUrl=");
		strBuilder.append(iconUrl);
		strBuilder.append(", maxNumber=");
		strBuilder.append(maxNumber);
		strBuilder.append(", memberCount=");
		strBuilder.append(memberCount);
		strBuilder.append(", cid=");
		strBuilder.append(cid);
		strBuilder.append("\t]");
		return strBuilder.toString();
	}

}
