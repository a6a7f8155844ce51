/*
 * Represents an account read from a server JSON object, with public fields that callers read and
 * write directly. The JSON constructor requires most keys and wraps any JSONException in a
 * NetAPIException whose message includes the full input. screen_name and key are optional and stay
 * null when they are absent or JSON null.
 */
package com.dorraro.entity;

import com.dorraro.exception.NetAPIException;
import com.dorraro.util.Utility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	private static final long serialVersionUID = 2360181110666884284L;

	public long id;
	public String login_name;
	public String screen_name;
	/**
	 * Only the three-argument constructor sets this. The JSON constructor never fills it, and
	 * toString leaves both it and key out.
	 */
	public String password;
	public Date birthday;
	public int gender;
	public String province;
	public String city;
	public String status;
	public Date vip_expirationDate;
	public int level;
	public int frog_level;
	public long experienceValue;
	public long upgradeRequirementsValue;
	public long point;
	public String key;
	
	public User() {
		super();
	}

	public User(String login_name, String password, long id) {
		super();
		this.login_name = login_name;
		this.password = password;
		this.id = id;
	}

	public User(JSONObject json) throws NetAPIException {
		try {
			this.id = json.getLong("id");
			this.login_name = json.getString("login_name");
			if(!json.isNull("screen_name")){
				screen_name = json.getString("screen_name");
			}
			// Birthday is parsed with the pattern yyyyMMdd, eight digits with no separators, while
			// expiration_date below uses yyyy-MM-dd HH:mm:ss.
			this.birthday = Utility.parseDate(json.getString("birthday"), "yyyyMMdd"); 
			this.gender =  json.getInt("gender");
			this.province =  json.getString("province");
			this.city =  json.getString("city");
			this.status =  json.getString("status");
			this.vip_expirationDate =  Utility.parseDate(json.getString("expiration_date"), "yyyy-MM-dd HH:mm:ss"); 
			this.level =  json.getInt("level");
			this.frog_level =   json.getInt("frog_level");
			this.experienceValue =  json.getLong("experience_value");
			this.upgradeRequirementsValue =   json.getLong("upgrade_requirements_value");
			this.point =  json.getLong("point");
			if(!json.isNull("key")){
				this.key = json.getString("key");
			}
			
		} catch (JSONException je) {
			throw new NetAPIException(je.getMessage() + ":"
					+ json.toString(), je);
		}
	}

	@Override
	public String toString() {
		return "User [ id=" + id + ", login_name=" + login_name
				+ ", screen_name=" + screen_name + ", birthday=" + birthday
				+ ", gender=" + gender + ", province=" + province + ", city="
				+ city + ", status=" + status + ", vip_expirationDate="
				+ vip_expirationDate + ", level=" + level + ", frog_level="
				+ frog_level + ", experienceValue=" + experienceValue
				+ ", upgradeRequirementsValue=" + upgradeRequirementsValue
				+ ", point=" + point + "\t]";
	}
	
	
}
