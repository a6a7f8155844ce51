/*
 * Holds the room categories parsed from one JSON response together with the total that response
 * reports, or a fixed list of five from getData. Entries that fail to parse as RoomClass are
 * logged and skipped, while a missing totalNumber fails the whole construction.
 */
package com.dorraro.entity;

import com.dorraro.exception.NetAPIException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomClassesList {
	//分类列表
	private ArrayList<RoomClass> m_classesList;
	//结果总数
	private int m_nTotalNumber = 0;
	
	public RoomClassesList() {
		m_classesList = new ArrayList<RoomClass>();
	}
	
	public RoomClassesList(JSONObject dataJsonObj) throws NetAPIException {
		try {

			// Taken from the JSON as given, not counted from the parsed list, so it can differ
			// from the list size, for example when entries are skipped.
			m_nTotalNumber = dataJsonObj.getInt("totalNumber");
			
			// When results is absent or null the list is never assigned and its getter returns
			// null, unlike the no-argument constructor, which starts with an empty list.
			if (!dataJsonObj.isNull("results")) {
				JSONArray jsonArray = dataJsonObj.getJSONArray("results");			
				m_classesList = new ArrayList<RoomClass>();
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject rcJsonObj = jsonArray.getJSONObject(i);
						RoomClass roomClass = new RoomClass(rcJsonObj);
						m_classesList.add(roomClass);
					} catch (NetAPIException jee) {
						jee.printStackTrace();
						continue;
					}
				}
			}
		} catch (JSONException je) {
			je.printStackTrace();
			throw new NetAPIException(je.getMessage() + ":"
					+ dataJsonObj.toString(), je);
		}
	}

	
	public void setM_classesList(ArrayList<RoomClass> m_classesList) {
		this.m_classesList = m_classesList;
	}

	public void setM_nTotalNumber(int m_nTotalNumber) {
		this.m_nTotalNumber = m_nTotalNumber;
	}

	public ArrayList<RoomClass> getM_classesList() {
		return m_classesList;
	}
	
	public int getM_nTotalNumber() {
		return m_nTotalNumber;
	}


	/**
	 * Returns five categories with cid 1 to 5, titles and icon URLs built from the index, a class
	 * number of 500 each and a total of 5.
	 */
	public static RoomClassesList getData() {
		RoomClassesList roomClassList = new RoomClassesList();
		ArrayList<RoomClass> classesList = new ArrayList<RoomClass>();
		for (int i = 1; i <= 5; i++) {
			RoomClass rc = new RoomClass();
			rc.setCid(i);
			rc.setIconUrl("http://www." + i + "com");
			rc.setTitle("第" + i + "区");
			rc.setClassNumber(500);
			classesList.add(rc);
		}

		roomClassList.setM_nTotalNumber(5);
		roomClassList.setM_classesList(classesList);
		return roomClassList;
	}

}
