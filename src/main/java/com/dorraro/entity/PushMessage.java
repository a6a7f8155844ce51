/*
 * Serializable push message that can be built from values or from one JSON object, plus a factory
 * turning a JSON "results" array into a list of them. JSON failures are rethrown as
 * NetAPIException carrying the parser's message and the whole JSON text. After construction it is
 * a plain getter and setter bean.
 */
package com.dorraro.entity;

import com.dorraro.exception.NetAPIException;
import com.dorraro.util.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage implements Serializable{
	
	private static final long serialVersionUID = -700234574034187426L;
	
	private long mid;              //消息ID
	private String title;          //消息标题
	private String content;        //消息内容
	private Date timeStamp;        //消息时间戳
	private int messageType;	   //消息类别
	private long uid;              //用户ID
	
	public PushMessage() {
		
	}
	
	public PushMessage(long mid, String title, String content, Date timeStamp,
			int messageType, long uid)
	{
		this.mid=mid;
		this.title=title;
		this.content=content;
		this.timeStamp=timeStamp;
		this.messageType = messageType;
		this.uid=uid;
					
	}
	
	/**
	 * Reads the keys mid, uid, title, content, time and type; time goes to Utility.parseDate with
	 * the pattern yyyy-MM-dd HH:mm:ss. A missing or mistyped key raises JSONException, which is
	 * rethrown as NetAPIException.
	 */
	public PushMessage(JSONObject json) throws NetAPIException {
		try
		{
			mid=json.getLong("mid");
			uid=json.getLong("uid");
			title=json.getString("title");
			content=json.getString("content");
			timeStamp=Utility.parseDate(json.getString("time"),"yyyy-MM-dd HH:mm:ss");
			messageType=json.getInt("type");		
		}catch (JSONException je) {
			je.printStackTrace();
			throw new NetAPIException(je.getMessage() + ":" + json.toString(),
					je);
		}
	}
	
	/**
	 * A NetAPIException from any element is not caught here, so one bad message fails the whole
	 * list: three results where the second lacks "title" yield no list at all. A missing "results"
	 * key is reported the same way.
	 */
	public static List<PushMessage> constructMessageList(JSONObject json)
			throws NetAPIException {
		try {
			JSONArray list = json.getJSONArray("results");
			final int size = list.length();
			List<PushMessage> messageList = new ArrayList<PushMessage>(size);
			for (int i = 0; i < size; ++i) {
				messageList.add(new PushMessage(list.getJSONObject(i)));
			}
			return messageList;
		} catch (JSONException je) {
			je.printStackTrace();
			throw new NetAPIException(je.getMessage() + ":" + json.toString(),
					je);
		}
	}
	
	public long getMid() {
		return mid;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getUid() {
		return uid;
	}
	
	public void setMid(long mid) {
		this.mid = mid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("PushMessage [ ");
		strBuilder.append("mid=");
		strBuilder.append(mid);
		strBuilder.append(", title=");
		strBuilder.append(title);
		strBuilder.append(", content=");
		strBuilder.append(content);
		strBuilder.append(", timeStamp=");
		strBuilder.append(timeStamp);
		strBuilder.append(", messageType=");
		strBuilder.append(messageType);
		strBuilder.append(", uid=");
		strBuilder.append(uid);
		strBuilder.append("\t]");
		return strBuilder.toString();
	}

}
