/*
 * Wraps the chat server's HTTP endpoints for rooms, room classes, favorites, users and push
 * messages. Each public method builds a URL under BASIC_SERVER and sends it through HttpUtil,
 * either as a GET or as a POST with a parameter map, then parses the JSON reply the same way. An
 * empty body yields null. A "code" equal to SUCCESS_CODE lets the "data" object become an entity
 * such as RoomsList, User or a PushMessage list. Any other code becomes a NetAPIException carrying
 * that code and the reply's "msg", and other failures are logged and rethrown as a
 * NetAPIException. The class holds no per-call state beyond the shared instance from getInstance,
 * and updateUserInfo signs its POST with an MD5 value from getSecret.
 */
package com.dorraro.net;

import android.text.TextUtils;
import android.util.Log;

import com.Global.UserStatus;
import com.dorraro.entity.PushMessage;
import com.dorraro.entity.RoomClassesList;
import com.dorraro.entity.RoomsList;
import com.dorraro.entity.User;
import com.dorraro.exception.NetAPIException;
import com.dorraro.util.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * API Specification
 */
public class ChatRoomAPI {
	/** Success flag when sending request to server **/
	private static String SUCCESS_CODE = "A00006";

	/** API Server **/
	public static String BASIC_SERVER = "http://mobile.chatroom.example/";

	/** inner API single instance **/
	private static ChatRoomAPI apiInstance = null;

	/**
	 * Constructor for API
	 */
	public ChatRoomAPI() {
	}

	/**
	 * Get API single instance
	 * 
	 * @return API
	 */
	public static synchronized ChatRoomAPI getInstance() {
		// The instance is created lazily on first use, and because the method is synchronized,
		// concurrent first callers still share one instance.
		if (apiInstance == null)
			apiInstance = new ChatRoomAPI();
		return apiInstance;
	}

	/**
	 * Get item xml version
	 * 
	 * @return long
	 * @throws NetAPIException
	 */
	public Long getItemXmlVersion() throws NetAPIException {
		// Returns null in three cases: an empty body, a reply with no "code", or a successful
		// reply with no "ver". Only a non-success code or a failure throws.
		String sURL = BASIC_SERVER + "item/getVersion.aspx";
		try {
			Long ver = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("ver"))
						ver = jsonObj.getLong("ver");
				} else {
					// If the reply has no "msg", getString throws JSONException before this
					// exception is built. The caller then gets the plain NetAPIException from the
					// generic catch, without sCode.
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return ver;
		} catch (NetAPIException e) {
			e.printStackTrace();
			// A new exception with the same status code and message replaces the caught one, so
			// the stack trace printed just above is the only record of where it was first thrown.
			throw new NetAPIException(e.getStatusCode(), e.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			// I/O errors, malformed JSON and missing keys all end here, and their message and
			// cause are not passed on.
			throw new NetAPIException();
		}
	}

	/**
	 * Get all classes of rooms
	 * 
	 * @param uid
	 *            user id
	 * @return
	 * @throws NetAPIException
	 */
	public RoomClassesList getClassesList(long uid) throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/getRoomClasses_new.aspx?";
		// This calls the same endpoint as the paged overload but sends only uid, so the reply's
		// size is left to the server.
		sURL += "uid=" + uid;
		try {
			RoomClassesList classesList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						// The whole "data" object is handed to RoomClassesList. A successful reply
						// without "data" returns null rather than an empty list.
						classesList = new RoomClassesList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return classesList;
		} catch (NetAPIException e) {
			e.printStackTrace();
			throw new NetAPIException(e.getStatusCode(), e.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/**
	 * Get all classes of rooms
	 * 
	 * @param uid
	 *            user id
	 * @param page
	 * @param count
	 * @return
	 * @throws NetAPIException
	 */
	public RoomClassesList getClassesList(long uid, int page, int count)
			throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/getRoomClasses_new.aspx?";
		sURL += "uid=" + uid;
		// Page and count are appended without checks. For example, uid 7, page 2 and count 20 give
		// getRoomClasses_new.aspx?uid=7&page=2&count=20.
		sURL += "&page=" + page;
		sURL += "&count=" + count;
		try {
			RoomClassesList classesList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						classesList = new RoomClassesList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return classesList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			// Failures are handled as in getItemXmlVersion: server codes are kept, and everything
			// else becomes a bare NetAPIException.
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * get rooms by class id
	 * 
	 * @param uid
	 *            user id
	 * @param cid
	 *            class id
	 * @return
	 * @throws NetAPIException
	 */
	public RoomsList getRoomsList(long uid, long cid) throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/getRoomList.aspx?";
		sURL += "uid=" + uid;
		// Both ids are plain numbers appended to the query, so they need no encoding.
		sURL += "&cid=" + cid;
		try {
			RoomsList roomsList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return roomsList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the other methods, this one keeps the original message and the cause when
			// wrapping a non-API failure.
			throw new NetAPIException(e.getMessage(), e);
		}
	}

	/***
	 * get rooms by class id
	 * 
	 * @param uid
	 *            user id
	 * @param cid
	 *            class id
	 * @param page
	 *            which page to browse
	 * @param count
	 *            how many items to browse per page
	 * @return
	 * @throws NetAPIException
	 */
	public RoomsList getRoomsList(long uid, long cid, int page, int count)
			throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/getRoomList.aspx?";
		sURL += "uid=" + uid;
		sURL += "&cid=" + cid;
		sURL += "&page=" + page;
		// These parameters are added in the same order as in the unpaged overload, with page and
		// count last and passed unchecked.
		sURL += "&count=" + count;
		try {
			RoomsList roomsList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return roomsList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * search rooms by id or name
	 * 
	 * @param id_or_name
	 *            special room id or part of the room name
	 * @return
	 * @throws NetAPIException
	 */
	public RoomsList searchRooms(String id_or_name) throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/searchRooms.aspx?";
		try {
			// The search text is URL-encoded as GBK. If that encoding is unsupported, the error is
			// only logged, and the request goes out with a URL ending in "?" and no key parameter.
			sURL += "key=" + URLEncoder.encode(id_or_name, "GBK");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			RoomsList roomsList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return roomsList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * Get the favorite room list of a user
	 * 
	 * @param uid
	 *            User ID
	 * @return RoomsList favorite rooms
	 * @throws NetAPIException
	 */
	public RoomsList getFavoriteRoomList(long uid) throws NetAPIException {
		// This endpoint returns the same RoomsList shape as the class listing, so it uses the same
		// parsing.
		String sURL = BASIC_SERVER + "RoomList/getFavoriteRoomList.aspx?";
		sURL += "uid=" + uid;
		try {
			RoomsList roomsList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return roomsList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * Get one page of the favorite room list of a user
	 * 
	 * @param uid
	 *            User ID
	 * @param page
	 * @param count
	 * @return RoomsList favorite rooms
	 * @throws NetAPIException
	 */
	public RoomsList getFavoriteRoomList(long uid, int page, int count)
			throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/getFavoriteRoomList.aspx?";
		sURL += "uid=" + uid;
		// Paging works as in getRoomsList: the values go into the query string exactly as given.
		sURL += "&page=" + page;
		sURL += "&count=" + count;
		try {
			RoomsList roomsList = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return roomsList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	public RoomsList getRecentVisitRoomList(long uid, String ids)
			throws NetAPIException {
		String sURL = BASIC_SERVER + "RoomList/getRecentVisitRoomList.aspx?";
		try {
			RoomsList roomsList = null;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", String.valueOf(uid));
			params.put("ids", ids);
			// The request is a POST, with uid and ids in the parameter map rather than the URL.
			// The ids string is put into the map unchanged, so its format is whatever the caller
			// built.
			String res = HttpUtil.postRequest(sURL, params);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						roomsList = new RoomsList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return roomsList;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * Add a room to favorite list
	 * 
	 * @param uid
	 *            User ID
	 * @param rid
	 *            Room ID
	 * @return Boolean Return if success or not
	 * @throws NetAPIException
	 */
	public Boolean favoritesRoom(long uid, long rid) throws NetAPIException {
		String sURL = BASIC_SERVER + "favorites/create.aspx?";
		try {
			// The result starts as false, so the return value has three states: null for an empty
			// body, false when "code" or "data" is missing, and otherwise the server's "result".
			Boolean result = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", String.valueOf(uid));
			params.put("id", String.valueOf(rid));
			String res = HttpUtil.postRequest(sURL, params);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						// getBoolean throws if "result" is absent. That error is caught by the
						// generic handler and turns into a bare NetAPIException rather than a
						// false result.
						result = dataJsonObj.getBoolean("result");
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return result;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * Get user info by uid and password
	 * 
	 * @param uid
	 *            User ID
	 * @param pwd
	 *            Password
	 * @return User return User info object if success
	 * @throws NetAPIException
	 */
	public User showUser(long uid, String pwd) throws NetAPIException {
		String sURL = BASIC_SERVER + "user/getUserInfo.aspx?";
		// The password goes into the query string only after passing through Utility.md5, never in
		// its raw form.
		sURL += "uid=" + uid + "&pwd=" + Utility.md5(pwd);
		try {
			User user = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res)) {
				return null;
			}
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						user = new User(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return user;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/***
	 * Update user info
	 * 
	 * @param uid
	 *            User ID
	 * @param gender
	 *            Gender
	 * @param name
	 *            Name
	 * @param birthday
	 *            Birthday
	 * @param province
	 *            Province
	 * @param city
	 *            City
	 * @param key
	 *            Key used to build the request secret
	 * @return Boolean Return if success or not
	 * @throws NetAPIException
	 */
	public Boolean updateUserInfo(long uid, String gender, String name,
			String birthday, String province, String city, String key)
			throws NetAPIException {
		String sURL = BASIC_SERVER + "user/updateUserInfo.aspx?";
		try {
			Boolean result = false;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", String.valueOf(uid));
			params.put("gender", gender);
			params.put("birthday", birthday);
			params.put("name", name);
			params.put("province", province);
			params.put("city", city);
			// The secret is computed over sURL, including its trailing "?", so the hashed text is
			// key + ".../updateUserInfo.aspx?uid=" + uid. Any change to the URL string changes the
			// secret.
			params.put("secret", getSecret(key, sURL, String.valueOf(uid)));
			String res = HttpUtil.postRequest(sURL, params);
			// An empty body returns null, so callers must handle null as well as true and false.
			if (TextUtils.isEmpty(res))
				return null;
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						result = dataJsonObj.getBoolean("result");
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return result;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	public List<PushMessage> getMessage(long uid) throws NetAPIException {
		String sURL = BASIC_SERVER + "message/pushMessage.aspx?";
		sURL += "uid=" + uid;
		// The full request URL is logged only when the UserStatus.DeBUG flag is set.
		if (UserStatus.DeBUG) {
			Log.i("com.shou", "API.getMessage():::" + sURL);
		}

		try {
			List<PushMessage> messages = null;
			String res = HttpUtil.getRequest(sURL);
			if (TextUtils.isEmpty(res))
				return null;
			JSONObject jsonObj = new JSONObject(res);
			if (!jsonObj.isNull("code")) {
				String sCode = jsonObj.getString("code");
				if (sCode.equals(SUCCESS_CODE)) {
					if (!jsonObj.isNull("data")) {
						JSONObject dataJsonObj = jsonObj.getJSONObject("data");
						// Building the list is delegated to PushMessage.constructMessageList. As
						// elsewhere, a successful reply without "data" returns null, not an empty
						// list.
						messages = PushMessage.constructMessageList(dataJsonObj);
					}
				} else {
					throw new NetAPIException(sCode, jsonObj.getString("msg"));
				}
			}
			return messages;
		} catch (NetAPIException apie) {
			apie.printStackTrace();
			throw new NetAPIException(apie.getStatusCode(), apie.getErrorMSG());
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetAPIException();
		}
	}

	/**
	 * Get secret key for post request
	 * 
	 * @param key
	 *            Key
	 * @param url
	 *            URL
	 * @param uid
	 *            User id
	 * @return String Secret key
	 */
	private String getSecret(String key, String url, String uid) {
		// The key is skipped when null or empty, then the URL, "uid=" and the uid are appended,
		// and the whole string is hashed with Utility.md5. For example, key "k", url "U?" and uid
		// "42" hash the text "kU?uid=42".
		StringBuffer buffer = new StringBuffer();
		if (!TextUtils.isEmpty(key)) {
			buffer.append(key);
		}
		buffer.append(url);
		buffer.append("uid=");
		buffer.append(uid);
		return Utility.md5(buffer.toString());
	}

	/** Builds a string of three random ASCII letters. */
	private static String RandomChar() {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		int i = 1;
		int count = 3;
		while (i <= count) {
			// nextInt(57) yields 0 to 56, so la ranges from 65 to 121 in ASCII codes.
			int la = random.nextInt(57) + 65;
			// Codes 91 to 96 fall between the upper- and lowercase letters and are skipped.
			// Because continue skips the increment, a rejected draw is retried rather than
			// counted.
			if (la > 90 && la < 97 || la == 0)
				continue;
			++i;
			sb.append((char) la);

		}
		// The loop only ends once three accepted codes have been appended, so the string always
		// has exactly three letters.
		return sb.toString();
	}
}
