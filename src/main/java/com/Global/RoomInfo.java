/*
 * Holds one room's state: user maps keyed by the string from UserInfo.GetID, an ordered mic list,
 * three compere slots, and the video, transfer and CNC server endpoints. Each Add and Delete
 * method updates a map and its matching counter together, so the counters follow the maps only
 * while changes go through these methods. SetCompere and RemoveCompere manage the compere slots,
 * which are separate from the maps.
 */
package com.Global;

import com.dorraro.entity.AudioInfo;
import com.dorraro.entity.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RoomInfo {
	
	/**
	 * Fixed at three slots indexed 0 to 2; -1 marks an empty slot, which is what the constructor
	 * and RemoveCompere write.
	 */
	public int[] m_nCompereID; //在麦主播ID
	
	public String m_sRoomName; //房间名字
	
	public Map<String, UserInfo> m_mapUserList;// 全体用户列表
	public Map<String, UserInfo> m_mapAnchorList;// 房间主播列表
	public Map<String, UserInfo> m_mapBlackList; //黑名单
	public Map<String, UserInfo> m_mapAllAdmin; //管理员列表
	
	public ArrayList<UserInfo> m_listMicList;//上麦主播列表
	
	public Map<String, UserInfo> m_mapBillBoard; //分享排行
	public Map<String, UserInfo> m_mapMasterList; //首席主持人

	public String m_sVideoIP;
	public int m_nVideoPort;

	public String m_sTransIP;
	public int m_nTransPort;

	public String m_sCNCIP;
	public int m_nCNCPort;

	/**
	 * Adjusted by AddRoomUser and DeleteUser rather than read from the map, so direct changes to
	 * m_mapUserList leave it stale.
	 */
	public int m_nUserNum;

	public int m_nAnchorNum;

	public int m_nAdminNum;

	/*视频流信息*/
	public VideoInfo m_videoInfo;
	
	/*音频流信息*/
	public AudioInfo m_audioInfo;
	
	
	public RoomInfo() {
		m_sRoomName = null;
		m_nUserNum = 0;
		
		m_nCompereID = new int[3];
		m_nCompereID[0] = -1;
		m_nCompereID[1] = -1;
		m_nCompereID[2] = -1;
		
		m_sVideoIP = null;
		m_nVideoPort = 0;

		m_sTransIP = null;
		m_nTransPort = 0;

		m_sCNCIP = null;
		m_nCNCPort = 0;

		m_nUserNum = 0;
		m_nAnchorNum = 0;
		m_nAdminNum = 0;
		
		m_videoInfo = new VideoInfo();
		m_audioInfo = new AudioInfo();
		
		m_mapUserList = new HashMap<String, UserInfo>();
		m_mapBlackList = new HashMap<String, UserInfo>();
		m_mapBillBoard = new HashMap<String, UserInfo>();
		m_mapMasterList = new HashMap<String, UserInfo>();
		m_mapAllAdmin = new HashMap<String, UserInfo>();
		m_mapAnchorList = new HashMap<String, UserInfo>();
		
		m_listMicList = new ArrayList<UserInfo>();
	}


	public String GetName() {
		return m_sRoomName;
	}

	public void SetName(String sRoomName) {
		m_sRoomName = sRoomName;
	}

	/**
	 * 添加访客用户，如果该用户存在，则返回false
	 * 
	 * @param userInfo
	 * @return
	 */
	public boolean AddRoomUser(UserInfo userInfo) {
		// A null argument or an id already present returns false and leaves map and count
		// untouched; since HashMap accepts a null key, a user whose GetID is null is still stored
		// once under that key.
		if (userInfo != null) {
			UserInfo existing = m_mapUserList.get(userInfo.GetID());
			if (existing == null) {
				m_mapUserList.put(userInfo.GetID(), userInfo);
				m_nUserNum++;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除访客用户
	 * @param sUserID
	 * @return
	 */
	public boolean DeleteUser(String sUserID)
	{
		m_mapUserList.remove(sUserID);
		// The count drops on every call even when the id was absent, so callers should pass only
		// ids currently in the map; the result is false in every case.
		m_nUserNum--;
		return false;
	}
	
	/**
	 * 添加主播用户，如果该用户存在，则返回false
	 * 
	 * @param userInfo
	 * @return
	 */
	public boolean AddAnchor(UserInfo userInfo) {
		if (userInfo != null) {
			UserInfo existing = m_mapAnchorList.get(userInfo.GetID());
			if (existing == null) {
				m_mapAnchorList.put(userInfo.GetID(), userInfo);
				m_nAnchorNum++;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除主播用户
	 * @param sUserID
	 * @return
	 */
	public boolean DeleteAnchor(String sUserID)
	{
		m_mapAnchorList.remove(sUserID);
		m_nAnchorNum--;
		return false;
	}
	
	/**
	 * 添加管理用户，如果该用户存在，则返回false
	 * 
	 * @param userInfo
	 * @return
	 */
	public boolean AddAdmin(UserInfo userInfo) {
		if (userInfo != null) {
			UserInfo existing = m_mapAllAdmin.get(userInfo.GetID());
			if (existing == null) {
				m_mapAllAdmin.put(userInfo.GetID(), userInfo);
				m_nAdminNum++;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 删除管理用户
	 * @param sUserID
	 * @return
	 */
	public boolean DeleteAdmin(String sUserID)
	{
		m_mapAllAdmin.remove(sUserID);
		m_nAdminNum--;
		return false;
	}
	
	/*
	 * 视频服务器IP
	 */
	public void SetVideoIP(String sIP) {
		m_sVideoIP = sIP;
	}

	public String GetVideoIP() {
		return m_sVideoIP;
	}

	public void SetVideoPort(int nPort) {
		m_nVideoPort = nPort;
	}

	public int GetVideoPort() {
		return m_nVideoPort;
	}

	public void SetTransIP(String sIP) {
		m_sTransIP = sIP;
	}

	public String GetTransIP() {
		return m_sTransIP;
	}

	public void SetTransPort(int nPort) {
		m_nTransPort = nPort;
	}

	public int GetTransPort() {
		return m_nTransPort;
	}

	public void SetCNCIP(String sIP) {
		m_sCNCIP = sIP;
	}

	public String GetCNCIP() {
		return m_sCNCIP;
	}

	public void SetCNCPort(int nPort) {
		m_nCNCPort = nPort;
	}

	public int GetCNCPort() {
		return m_nCNCPort;
	}

	public int SetCompere(int nUserID, int npos) {
		// Out-of-range positions and setting a slot to the ID it already holds both return -1;
		// otherwise the slot is overwritten and its index returned. For example, with slots
		// {-1,-1,-1}, SetCompere(7, 1) returns 1 and a repeat call returns -1. Other slots are not
		// checked, so one ID can occupy two positions.
		if(npos < 0 || npos > 2)return -1;
		if(m_nCompereID[npos] != nUserID){
			m_nCompereID[npos] = nUserID;
		}else{
			return -1;
		}
		return npos;
	}
	
	public boolean RemoveCompere(int nUserID){
		// Slots are tested in order 0, 1, 2 and only the first match is cleared; passing -1
		// matches an empty slot and returns true.
		if(m_nCompereID[0] == nUserID){
			m_nCompereID[0] = -1;
		}else if(m_nCompereID[1] == nUserID){
			m_nCompereID[1] = -1;
		}else if(m_nCompereID[2] == nUserID){
			m_nCompereID[2] = -1;
		}else{
			return false;
		}
		return true;
	}
	
	/**
	 * Looks up only m_mapUserList, so anchors or admins added solely through AddAnchor or AddAdmin
	 * return null here.
	 */
	public UserInfo GetUser(String UserID) {
		return m_mapUserList.get(UserID);
	}

}
