/*
 * Keeps the app's local SQLite cache of room classes, rooms, recent visits, users, saved logins,
 * search keywords, per-user settings and push messages behind one shared instance. Callers get the
 * instance and call open() to obtain the writable database. They then use insert, query and delete
 * methods that each run against that one handle, and close() releases it. Most inserts copy a
 * business id into _id and use replace, so writing the same id again overwrites the earlier row
 * instead of adding one. Message queries match both the given uid and the shared uid -1, and query
 * methods turn cursor rows into entity objects or plain lists.
 */
package com.dorraro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorraro.entity.Attribute;
import com.dorraro.entity.PushMessage;
import com.dorraro.entity.Room;
import com.dorraro.entity.RoomClass;
import com.dorraro.entity.User;
import com.dorraro.util.Utility;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Every data method goes through the sqlitedb handle, so open() must have run first or the call
 * hits a null handle; one instance is normally shared through getInstance.
 */
public class PDataBase {
	/**
	 * Messages stored with this uid are matched by every uid-filtered message query below,
	 * alongside the caller's own uid; it is concatenated into SQL in most places and bound as a
	 * parameter in deleteMessageByType.
	 */
	private static final String DEFAULT_MESSAGE_UID = "-1";
	private static final String DATABASE_NAME="tiao58.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops and rebuilds every
	 * table, so all cached rows are lost.
	 */
	private static final int DATABASE_VERSION = 8;
	
	private static final String TABLE_MESSAGE = "message";
	/**
	 * insertMessage writes the message id into _id, so a message id maps to at most one row;
	 * insertMessage never sets has_read, so a new or replaced row starts at 0.
	 */
	private static final String MESSAGE_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS message ("
		+ "_id integer primary key autoincrement, "
		+ " uid integer not null, "//用户ID
		+ " mid integer not null, "//消息ID
		+ " title text, "//消息标题
		+ " content text not null, "//消息内容
		+ " created_at integer not null, "//创建时间
		+ " type integer not null, "//消息类型
		+ " has_read integer default 0, "//是否已读
		+ " desc text "//备注
		+ "); ";
	
	private static final String TABLE_ROOM_CLASS = "room_class";
	/**
	 * insertRoomClass sets _id to cid, which makes cid effectively unique; sort_field drives the
	 * ordering in getRoomClassLimitCount but is not read back into RoomClass.
	 */
	private static final String ROOM_CLASS_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS room_class ("
		+ "_id integer primary key autoincrement, "
		+ " cid integer not null, "//类别ID
		+ " title text not null, "//类别标题
		+ " icon_url text, "//图标地址
		+ " number integer not null, "//房间数
		+ " sort_field integer "//排序字段
		+ "); ";
	
	private static final String TABLE_ROOM = "room";
	/**
	 * _id is set to rid on insert, so each room appears once and the join in
	 * getRecentVisitRoomLimitCount yields at most one row per room.
	 */
	private static final String ROOM_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS room ("
		+ "_id integer primary key autoincrement, "
		+ " rid integer not null, "//房间ID
		+ " title text not null, "//房间标题
		+ " icon_url text, "//房间小图标地址
		+ " member_count integer not null, "//在线人数
		+ " max_number integer not null, "//最大人数
		+ " cid integer not null, "//房间类别ID
		+ " room_ip text not null, "//房间IP地址
		+ " room_port text not null "//房间端口号
		+ "); ";
	
	private static final String TABLE_RECENT_VISIT_ROOM = "recent_visit_room";
	/**
	 * _id holds rid, not a per-user key, so there is one row per room: a later visit to the same
	 * room by any uid replaces the earlier row with the new uid and time.
	 */
	private static final String RECENT_VISIT_ROOM_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS recent_visit_room ("
		+ "_id integer primary key autoincrement, "
		+ " uid integer not null, "//用户ID
		+ " rid integer not null, "//房间ID
		+ " visit_time integer not null "//访问时间
		+ "); ";
	
	private static final String TABLE_USER = "user";
	/**
	 * _id is set to uid, so getUserByUID finds at most one row; birthday and expiration_date hold
	 * long values that getUserByUID turns into java.sql.Date through its millisecond constructor.
	 */
	private static final String USER_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS user ("
		+ "_id integer primary key autoincrement, "
		+ " uid integer not null, "//用户ID
		+ " login_name text not null, "//登陆名
		+ " screen_name text, "//昵称
		+ " birthday integer, "//生日
		+ " gender integer not null, "//性别
		+ " province text, "//省份
		+ " city text, "//城市
		+ " status text, "//签名
		+ " expiration_date integer not null, "//VIP到期时间
		+ " level integer not null, "//用户等级
		+ " frog_level integer not null, "//蛙蛙等级
		+ " experience_value integer not null, "//经验值
		+ " upgrade_requirements_value integer not null, "//升级需要经验值
		+ " point integer not null "
		+ "); ";
	
	private static final String TABLE_LOGIN = "login";
	/**
	 * _id holds uid, so each uid keeps a single saved login whose login_time is refreshed on every
	 * insertLogin; login_time orders the history newest first.
	 */
	private static final String LOGIN_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS login ("
		+ "_id integer primary key autoincrement, "
		+ " user text not null, "//用户名
		+ " pass text not null, "//密码
		+ " uid integer not null, "//用户ID
		+ " login_time integer not null "//最近登陆时间
		+ "); ";
	
	private static final String TABLE_SEARCH_KEY_WORD = "search_key_word";
	/**
	 * _id is left to autoincrement, so its order is insertion order; getKeyWordList and the
	 * trimming overload of deleteSearchKeyWord rely on that to mean newest first.
	 */
	private static final String SEARCH_KEY_WORD_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS search_key_word ("
		+ "_id integer primary key autoincrement, "
		+ " uid integer, "//用户ID
		+ " key_word text not null "//关键字
		+ " ); ";
	
	private static final String TABLE_SET_ATTRIBUTE = "set_attribute";
	/**
	 * _id holds uid, so there is one settings row per user; the flags are written as booleans,
	 * which ContentValues stores as 1 or 0, and are read back as true when greater than 0.
	 */
	private static final String SET_ATTRIBUTE_TABLE_CREATE_SQL = 
		" CREATE TABLE IF NOT EXISTS set_attribute ("
		+ "_id integer primary key autoincrement, "
		+ " uid integer not null, "//用户ID
		+ " msg_shake integer not null, "//消息震动
		+ " msg_sound integer not null, "//消息声音
		+ " receive_msg integer not null, "//接收消息
		+ " room_video integer not null, "//房间视频
		+ " room_voice integer not null "//房间语音
		+ "); ";
	
	/**
	 * Null until open() runs; every data method dereferences it.
	 */
	private SQLiteDatabase sqlitedb = null;
	private SQLite3DBHelper dbHelper = null;
	private static PDataBase dbInstance = null;
	
	/**
	 * Creates all tables when the database file is new, and on any version change discards them
	 * and starts over.
	 */
	private static class SQLite3DBHelper extends SQLiteOpenHelper {
		public SQLite3DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}	
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(MESSAGE_TABLE_CREATE_SQL);
			db.execSQL(ROOM_CLASS_TABLE_CREATE_SQL);
			db.execSQL(ROOM_TABLE_CREATE_SQL);
			db.execSQL(RECENT_VISIT_ROOM_TABLE_CREATE_SQL);
			db.execSQL(USER_TABLE_CREATE_SQL);
			db.execSQL(LOGIN_TABLE_CREATE_SQL);
			db.execSQL(SEARCH_KEY_WORD_TABLE_CREATE_SQL);
			db.execSQL(SET_ATTRIBUTE_TABLE_CREATE_SQL);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
			// No data is migrated: every table is dropped and then recreated empty by onCreate,
			// whatever the old and new version numbers are.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM_CLASS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROOM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_VISIT_ROOM);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCH_KEY_WORD);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SET_ATTRIBUTE);
			onCreate(db);
		}
	}
	
	/**
	 * Only builds the helper; the database file is not opened or created until open() calls
	 * getWritableDatabase.
	 */
	public PDataBase(Context ctx) {
		dbHelper = new SQLite3DBHelper(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Synchronized so two threads cannot both build an instance; the context passed on the first
	 * call is the one used for the helper, and contexts passed later are ignored.
	 */
	public synchronized static PDataBase getInstance(Context context) {
		if(dbInstance == null) dbInstance = new PDataBase(context);
		
		return dbInstance;
	}
	
	/**
	 * Returns this so calls can chain, e.g. getInstance(ctx).open().insertUser(...); calling it
	 * again just refreshes the field with the helper's writable database.
	 */
	public PDataBase open () {
		sqlitedb = dbHelper.getWritableDatabase();	
		return this;
	}
	
	/**
	 * After this, data methods need open() to be called again before they can use the handle.
	 */
	public void close () {
		sqlitedb.close();
	}
	
	public void beginTransaction() {
		sqlitedb.beginTransaction();
	}
	
	/**
	 * Always marks the transaction successful before ending it, so everything done since
	 * beginTransaction is committed; this class offers no call that rolls back.
	 */
	public void endTransaction() {
		sqlitedb.setTransactionSuccessful();
		sqlitedb.endTransaction();
	}
	
	/*****************************************类别信息表*************************************************/
	public long insertRoomClass(long cid, String title, String iconurl, long number, long sort) {
		// Replace keyed on _id = cid acts as an upsert: an existing class with the same cid is
		// deleted and rewritten with these values. replaceOrThrow returns the row id, here equal
		// to cid, and throws SQLException on failure, for example when a null title breaks the not
		// null constraint.
		ContentValues values = new ContentValues();
		values.put("_id", cid);
		values.put("cid", cid);
		values.put("title", title);
		values.put("icon_url", iconurl);
		values.put("number", number);
		values.put("sort_field", sort);
		
		return sqlitedb.replaceOrThrow(TABLE_ROOM_CLASS, null, values);
	}
	
	public boolean hasRoomClassData() {
		// Answers whether any room class rows exist by taking the row count of a full select; the
		// row contents are not inspected.
		boolean hasData = false;
		String sql = " select * from "+TABLE_ROOM_CLASS+";";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		int count = cursor.getCount();
		if(count > 0) {
		  hasData = true;
		} else {
			cursor.close();
		}
		return hasData;
	}
	
	public ArrayList<RoomClass> getRoomClassLimitCount(int count) {
		ArrayList<RoomClass> roomclass_list = null;
		// count <= 0 returns null rather than an empty list, so callers must handle null.
		// Otherwise the result holds at most count classes in ascending sort_field order; for
		// example, count 4 with six stored classes gives the four with the smallest sort_field.
		if(count > 0) {
			String sql = " select * from " + TABLE_ROOM_CLASS
						+" order by sort_field asc"
						+" limit "+count+" ; ";
			roomclass_list = new ArrayList<RoomClass>();
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			// This loop form also covers an empty result: moveToFirst fails, isAfterLast is then
			// true, and the list stays empty.
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long cid = cursor.getLong(cursor.getColumnIndexOrThrow("cid"));
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String iconurl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
				long number = cursor.getLong(cursor.getColumnIndexOrThrow("number"));
				RoomClass roomClass = new RoomClass(cid, title, iconurl, number);
				roomclass_list.add(roomClass);
			}
			cursor.close();
		}
		return roomclass_list;
	}
	
	public int deleteRoomClass(){
		return sqlitedb.delete(TABLE_ROOM_CLASS, null, null);
	}
	
	/*****************************************房间信息表***********************************************/
	public long insertRoom(long rid, String title, String iconurl, 
			long memberCount, long maxnumber, long cid, String roomip, String roomport) {
		// Same upsert pattern as insertRoomClass, keyed by rid; member_count and the address
		// fields are overwritten each time a room is written again.
		ContentValues values = new ContentValues();
		values.put("_id", rid);
		values.put("rid", rid);
		values.put("title", title);
		values.put("icon_url", iconurl);
		values.put("member_count", memberCount);
		values.put("max_number", maxnumber);
		values.put("cid", cid);
		values.put("room_ip", roomip);
		values.put("room_port", roomport);
		
		return sqlitedb.replaceOrThrow(TABLE_ROOM, null, values);
	}
	
	public ArrayList<Room> getRoomLimitCount(long cid, int count) {
		ArrayList<Room> room_list = null;
		// Returns null for count <= 0; otherwise it returns the rooms of class cid, most populated
		// first, at most count of them.
		if(count > 0) {
			String sql = " select * from " + TABLE_ROOM 
						+ " where cid = " + cid
						+ " order by member_count desc"
						+ " limit " + count + " ; ";
			room_list = new ArrayList<Room>();
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long rid = cursor.getLong(cursor.getColumnIndexOrThrow("rid"));
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String iconurl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
				long memberCount = cursor.getLong(cursor.getColumnIndexOrThrow("member_count"));
				long maxnumber = cursor.getLong(cursor.getColumnIndexOrThrow("max_number"));
				long classid = cursor.getLong(cursor.getColumnIndexOrThrow("cid"));
				String roomip = cursor.getString(cursor.getColumnIndexOrThrow("room_ip"));
				String roomport = cursor.getString(cursor.getColumnIndexOrThrow("room_port"));
				Room room = new Room(rid, title, iconurl, memberCount, maxnumber, classid, roomip, roomport);
				room_list.add(room);
			}
			cursor.close();
		}
		return room_list;
	}
	
	public int deleteRoom(){
		return sqlitedb.delete(TABLE_ROOM, null, null);
	}
	
	/*****************************************最近访问房间信息表***********************************************/
	public long insertRecentVisitRoom(long uid, long rid, long visit_time) {
		ContentValues values = new ContentValues();
		// Keyed only by rid, so the stored uid is whichever uid visited last; calling this with
		// uid 7 and then uid 9 for room 3 leaves one row with uid 9.
		values.put("_id", rid);
		values.put("uid", uid);
		values.put("rid", rid);
		values.put("visit_time", visit_time);

		return sqlitedb.replaceOrThrow(TABLE_RECENT_VISIT_ROOM, null, values);
	}
	
	public ArrayList<Room> getRecentVisitRoomLimitCount(long uid, int count) {
		ArrayList<Room> recent_room_list = null;
		// Joins room and recent_visit_room on rid, so a visit whose room is absent from the room
		// table is dropped from the result. Rows are ordered by visit_time, newest first, and
		// capped at count; count <= 0 gives null.
		if(count > 0) {
			String sql = " select distinct r.rid as rid, " 
						+" r.title as title, " 
						+" r.icon_url as icon_url, " 
						+" r.member_count as member_count, "
						+" r.max_number as max_number, " 
						+" r.cid as cid, "
						+" r.room_ip as room_ip, "
						+" r.room_port as room_port, "
						+" rvr.visit_time as visit_time "
						+" from "+TABLE_ROOM+" r, "+TABLE_RECENT_VISIT_ROOM+" rvr "
						+" where r.rid = rvr.rid and rvr.uid="+uid
						+" order by rvr.visit_time desc"
						+" limit " + count + " ; ";
			
			recent_room_list = new ArrayList<Room>();
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				long rid = cursor.getLong(cursor.getColumnIndexOrThrow("rid"));
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String iconurl = cursor.getString(cursor.getColumnIndexOrThrow("icon_url"));
				long memberCount = cursor.getLong(cursor.getColumnIndexOrThrow("member_count"));
				long maxnumber = cursor.getLong(cursor.getColumnIndexOrThrow("max_number"));
				long classid = cursor.getLong(cursor.getColumnIndexOrThrow("cid"));
				String roomip = cursor.getString(cursor.getColumnIndexOrThrow("room_ip"));
				String roomport = cursor.getString(cursor.getColumnIndexOrThrow("room_port"));
				long visittime = cursor.getLong(cursor.getColumnIndexOrThrow("visit_time"));
				// Uses the Room constructor that also takes visittime, so each result carries its
				// visit time.
				Room recentRoom = new Room(rid, title, iconurl, memberCount, maxnumber, classid, roomip, roomport, visittime);
				recent_room_list.add(recentRoom);
			}
			cursor.close();
		}
		return recent_room_list;
	}
	
	public int deleteRecentVisitRoomByUID(long uid){
		// Removes only this uid's visit rows, while deleteRecentVisitRoom below empties the whole
		// table.
		return sqlitedb.delete(TABLE_RECENT_VISIT_ROOM, "uid="+uid, null);
	}
	
	public int deleteRecentVisitRoom(){
		return sqlitedb.delete(TABLE_RECENT_VISIT_ROOM, null, null);
	}
	
	/*****************************************用户表*************************************************/
	public long insertUser(long uid, String loginname, String screenname, long birthday, int gender, String province, String city, String status, 
			long expirationDate, int level, int frog_level, long experienceValue, long upgradeRequirementsValue, long point) {
		ContentValues values = new ContentValues();
		// _id = uid makes this an upsert of the user's profile; every column is rewritten, so
		// passing null for an optional field such as city replaces the value stored before.
		values.put("_id", uid);
		values.put("uid", uid);
		values.put("login_name", loginname);
		values.put("screen_name", screenname);
		values.put("birthday", birthday);
		values.put("gender", gender);
		values.put("province", province);
		values.put("city", city);
		values.put("status", status);
		values.put("expiration_date", expirationDate);
		values.put("level", level);
		values.put("frog_level", frog_level);
		values.put("experience_value", experienceValue);
		values.put("upgrade_requirements_value", upgradeRequirementsValue);
		values.put("point", point);
		
		return sqlitedb.replaceOrThrow(TABLE_USER, null, values);
	}
	
	public User getUserByUID(long uid) {
		// Returns null when no row has this uid. The loop would keep the last row if several
		// matched, but the _id = uid key allows only one.
		User user = null;
		String sql = " select * from " + TABLE_USER
					+ " where uid=" + uid + " ; ";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			user = new User();
			user.id = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			user.login_name = cursor.getString(cursor.getColumnIndexOrThrow("login_name"));
			user.screen_name = cursor.getString(cursor.getColumnIndexOrThrow("screen_name"));
			long tbirthday = cursor.getLong(cursor.getColumnIndexOrThrow("birthday"));
			// Builds a java.sql.Date from the stored long, read as milliseconds since the epoch.
			user.birthday = new Date(tbirthday);
			user.gender = cursor.getInt(cursor.getColumnIndexOrThrow("gender"));
			user.province = cursor.getString(cursor.getColumnIndexOrThrow("province"));
			user.city = cursor.getString(cursor.getColumnIndexOrThrow("city"));
			user.status = cursor.getString(cursor.getColumnIndexOrThrow("status"));
			long tVipExpiratonDate = cursor.getLong(cursor.getColumnIndexOrThrow("expiration_date"));
			user.vip_expirationDate = new Date(tVipExpiratonDate);
			user.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
			user.frog_level = cursor.getInt(cursor.getColumnIndexOrThrow("frog_level"));
			user.experienceValue = cursor.getLong(cursor.getColumnIndexOrThrow("experience_value"));
			user.upgradeRequirementsValue = cursor.getLong(cursor.getColumnIndexOrThrow("upgrade_requirements_value"));
			user.point = cursor.getLong(cursor.getColumnIndexOrThrow("point"));
		}
		cursor.close();
		return user;
	}
	
	public int deleteUser(){
		return sqlitedb.delete(TABLE_USER, null, null);
	}
	
	/*****************************************登陆表*************************************************/
	public long insertLogin(String username, String password, long uid, long logintime) {
		ContentValues values = new ContentValues();
		// One row per uid: logging in again with the same uid replaces the stored name, pass and
		// login_time.
		values.put("_id", uid);
		values.put("user", username);
		values.put("pass", password);
		values.put("uid", uid);
		values.put("login_time", logintime);
		
		return sqlitedb.replaceOrThrow(TABLE_LOGIN, null, values);
	}
	
	public ArrayList<User> getLoginHistory() {
		// Returns an empty list, never null, when nothing is stored; entries come newest login
		// first and carry only name, pass and uid.
		ArrayList<User> login_list = new ArrayList<User>();
		String sql = " select user"
						+", pass"
						+", uid"
						+" from login"
						+" order by login_time desc ; ";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String username = cursor.getString(cursor.getColumnIndexOrThrow("user"));
			String password = cursor.getString(cursor.getColumnIndexOrThrow("pass"));
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			User login = new User(username, password, uid);
			login_list.add(login);
		}
		cursor.close();
		return login_list;
	}
	
	public User getLastLoginUser() {
		// Runs the same ordered query as getLoginHistory but keeps only the first row, which is
		// the most recent login; it returns null when the table is empty.
		User login = null;
		String sql = " select user"
						+", pass"
						+", uid"
						+" from login"
						+" order by login_time desc ; ";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			String username = cursor.getString(cursor.getColumnIndexOrThrow("user"));
			String password = cursor.getString(cursor.getColumnIndexOrThrow("pass"));
			long uid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
			login = new User(username, password, uid);
			break;
		}
		cursor.close();
		return login;
	}
	
	public int deleteLoginByUID(long uid){
		return sqlitedb.delete(TABLE_LOGIN, "uid="+uid, null);
	}
	
	/*****************************************搜索关键字表*************************************************/
	public long insertKeyWord(long uid, String keyWord) {
		// No _id is set, so each call appends a new row even for a keyword that is already stored;
		// getKeyWord tests whether a uid and keyword pair already exists.
		ContentValues values = new ContentValues();
		values.put("uid", uid);
		values.put("key_word", keyWord);
		
		return sqlitedb.replaceOrThrow(TABLE_SEARCH_KEY_WORD, null, values);
	}
	
	public ArrayList<String> getKeyWordList(long uid, int count) {
		ArrayList<String> key_word_list = null;
		// count <= 0 gives null; otherwise the result holds this uid's keywords, newest first by
		// insertion order, at most count of them.
		if(count > 0) {
			String sql = " select * from " + TABLE_SEARCH_KEY_WORD
						+ "  where uid=" + uid
						+ " order by _id desc"
						+ " limit " + count + " ; ";
			key_word_list = new ArrayList<String>();
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				String keyWord = cursor.getString(cursor.getColumnIndexOrThrow("key_word"));
				key_word_list.add(keyWord);
			}
			cursor.close();
		}
		return key_word_list;
	}
	
	public boolean getKeyWord(long uid, String keyWord){
		boolean isExists = false;
		// The keyword is bound as a parameter, so quotes in it need no escaping, while uid is
		// concatenated as a number; the result is true when at least one row matches both.
		String sql = " select _id from "+TABLE_SEARCH_KEY_WORD
					+"  where key_word=? and uid="+uid+" ; ";
		Cursor cursor = sqlitedb.rawQuery(sql, new String[] { String.valueOf(keyWord) });
		int count = cursor.getCount();
		if(count > 0)
			isExists = true;
		cursor.close();
		return isExists;
	}
	
	public int deleteSearchKeyWord(long uid){
		return sqlitedb.delete(TABLE_SEARCH_KEY_WORD, "uid="+uid, null);
	}
	
	public int deleteSearchKeyWord(int staycount) {
		// Trims the whole table, all uids together, to its newest staycount rows. The query
		// returns the newest staycount ids in descending order, its last row is the smallest id to
		// keep, and every smaller id is deleted. For example, ids 1 to 10 with staycount 3 give
		// ids 10, 9 and 8, so stayid is 8 and rows 1 to 7 are removed.
		String sql = " select _id from " + TABLE_SEARCH_KEY_WORD + " order by _id desc "+" limit " + staycount + " ; ";
		// Stays -1 when the query returns no rows, as with an empty table or staycount 0, and the
		// delete of _id < -1 then removes nothing. With fewer rows than staycount, the smallest
		// existing id is kept, so nothing is removed either.
		long stayid = -1;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		if(cursor .moveToLast()) {
			stayid = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		}
		cursor.close();
		return sqlitedb.delete(TABLE_SEARCH_KEY_WORD, "_id<"+stayid, null);
	}
	
	/*****************************************设置属性表*************************************************/
	public long insertSetAttribute(long uid, boolean msgShake, boolean msgSound, boolean receiveMsg, boolean roomVideo, boolean roomVoice) {
		ContentValues values = new ContentValues();
		// One settings row per uid; calling this again replaces all five flags at once.
		values.put("_id", uid);
		values.put("uid", uid);
		values.put("msg_shake", msgShake);
		values.put("msg_sound", msgSound);
		values.put("receive_msg", receiveMsg);
		values.put("room_video", roomVideo);
		values.put("room_voice", roomVoice);
		
		return sqlitedb.replaceOrThrow(TABLE_SET_ATTRIBUTE, null, values);
	}
	
	public Attribute getSetAttributeByUID(long uid) {
		String sql = " select * from "+TABLE_SET_ATTRIBUTE
					+ " where uid="+uid+" ; ";
		// Created before the query, so when no row is stored the caller still gets an Attribute
		// whose fields keep whatever the Attribute constructor gave them.
		Attribute setAttribute = new Attribute();
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int msgShake = cursor.getInt(cursor.getColumnIndexOrThrow("msg_shake"));
			if(msgShake > 0)
				setAttribute.msgShake = true;
			else
				setAttribute.msgShake = false;
			
			int msgSound = cursor.getInt(cursor.getColumnIndexOrThrow("msg_sound"));
			if(msgSound > 0)
				setAttribute.msgSound = true;
			else
				setAttribute.msgSound = false;
			
			int receiveMsg = cursor.getInt(cursor.getColumnIndexOrThrow("receive_msg"));
			if(receiveMsg > 0)
				setAttribute.receiveMsg = true;
			else
				setAttribute.receiveMsg = false;
			
			int roomVideo = cursor.getInt(cursor.getColumnIndexOrThrow("room_video"));
			if(roomVideo > 0)
				setAttribute.roomVideo = true;
			else
				setAttribute.roomVideo = false;
			
			int roomVoice = cursor.getInt(cursor.getColumnIndexOrThrow("room_voice"));
			if(roomVoice > 0)
				setAttribute.roomVoice = true;
			else
				setAttribute.roomVoice = false;
		}
		cursor.close();
		return setAttribute;
	}
	
	public int deleteSetAttributeByUID(long uid){
		return sqlitedb.delete(TABLE_SET_ATTRIBUTE, "uid="+uid, null);
	}
	
	/*****************************************消息表*************************************************/
	public long insertMessage(long uid, long messageid, String title, String content, long created_at, int type){
		ContentValues values = new ContentValues();
		// _id = messageid, so a message received twice keeps one row; the replacement resets
		// has_read to its default 0, which makes the message unread again.
		values.put("_id", messageid);
		values.put("uid", uid);
		values.put("mid", messageid);
		values.put("title", title);
		values.put("content", content);
		values.put("created_at", created_at);
		values.put("type", type);
		return sqlitedb.replaceOrThrow(TABLE_MESSAGE, null, values);
	}
	
	public int deleteMessageByMessageID(long messageid){
		return sqlitedb.delete(TABLE_MESSAGE, "mid="+messageid, null);
	}
	
	public int deleteMessageByType(long uid, int type){
		// Deletes the type's messages both for this uid and for the shared uid -1, so rows removed
		// under -1 disappear for every user.
		return sqlitedb.delete(TABLE_MESSAGE, "type=? and uid in (?, ?)",
				new String[] { String.valueOf(type), String.valueOf(uid), DEFAULT_MESSAGE_UID });
	}
	
	public boolean isMessageExistsByMessageId(long messageId) {
		boolean exists = false;
		// Checks by mid only, not uid, so a message stored for any user counts.
		String sql = " select 1 from "+TABLE_MESSAGE+" where mid = "+messageId+"; ";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		if(cursor != null) {
			if(cursor.getCount() > 0)
				exists = true;
		}
		cursor.close();
		return exists;
	}
	
	public ArrayList<Integer> getMessageTypeListByUID(long uid) {
		ArrayList<Integer> typeList = null;
		// distinct and group by each reduce the result to one row per type, merging types from the
		// uid's own rows and the -1 rows. Returns null, not an empty list, when there are none;
		// the query does not fix the order of the types.
		String sql = " select distinct type"
					+" from "+TABLE_MESSAGE
					+"  where uid in ("+uid+", "+DEFAULT_MESSAGE_UID+")"
					+"  group by type; ";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		int count = cursor.getCount();
		if(count > 0) {
			typeList = new ArrayList<Integer>();
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				int type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
				typeList.add(type);
			}
			cursor.close();
		}else
			cursor.close();
		return typeList;
	}
	/**
	 * 根据UID从数据表中获取每种类型的最近一条消息
	 * @param uid UID
	 * @return 每种类型的最近一条消息
	 */
	public ArrayList<PushMessage> getLastMessageAndGroupByUID(long uid) {
		// Returns an empty list, never null, when there are no messages. For each type from
		// getMessageTypeListByUID it fetches one message through getMessageLimitCountByType, which
		// is the row with the highest _id, so the highest message id rather than the largest
		// created_at. For example, stored types 1 and 3 give up to two messages.
		ArrayList<PushMessage> lastTypePMList = new ArrayList<PushMessage>();
		ArrayList<Integer> typeList = getMessageTypeListByUID(uid);
		if(typeList != null && typeList.size() > 0) {
			int typeSize = typeList.size();
			for(int i=0; i<typeSize; i++) {
				int type = typeList.get(i);
				ArrayList<PushMessage> lastMsgList = getMessageLimitCountByType(uid, type, 1);
				if(lastMsgList != null && lastMsgList.size() > 0)
					lastTypePMList.add(lastMsgList.get(0));
			}
			return lastTypePMList;
		}
		return lastTypePMList;
	}
	
	public int getNotReadMessageCountByType(long uid, int type) {
		// Counts rows of this type still at has_read 0 across the uid and the shared -1 rows, by
		// selecting their ids and taking the cursor count.
		String sql = " select _id"
					+ " from "+TABLE_MESSAGE
					+ "  where has_read < 1 and type="+type+" and uid in ("+uid+", "+DEFAULT_MESSAGE_UID+") ; ";
		int count = 0;
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		if(cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}
	
	public boolean isExstsNotReadMessageOfUser(long uid) {
		boolean isExstsNotReadMessage = false;
		// True as soon as any unread row of any type exists for the uid or for the shared uid -1.
		String sql = " select _id"
					+ " from "+TABLE_MESSAGE
					+ "  where has_read < 1 "
					+ " and uid in ("+uid+", "+DEFAULT_MESSAGE_UID+") ; ";
		Cursor cursor = sqlitedb.rawQuery(sql, null);
		if(cursor != null) {
			if(cursor.getCount() > 0)
				isExstsNotReadMessage = true;
		}
		cursor.close();
		return isExstsNotReadMessage;
	}
	
	public int updateMessageHasRead(long uid,int type) {
		// Marks every message of this type for the uid and for uid -1 as read, and returns how
		// many rows changed; because -1 rows are shared, they then count as read for every uid.
		ContentValues values = new ContentValues();
		values.put("has_read", 1);
		String where = "type="+type +" and uid in ("+uid+", "+DEFAULT_MESSAGE_UID+") ";
		return sqlitedb.update(TABLE_MESSAGE, values, where, null);
	}
	
	public ArrayList<PushMessage> getMessageLimitCountByType(long uid, int type, int limit) {
		ArrayList<PushMessage> lastTypePMList = null;
		// limit <= 0 gives null. Rows come highest _id first, and _id equals mid because
		// insertMessage stores the message id in _id.
		if(limit > 0) {
			String sql = " select * from "+TABLE_MESSAGE
						+"  where type="+type+" and uid in ("+uid+ ", "+DEFAULT_MESSAGE_UID+")"
						+"  order by _id desc"
						+" limit " + limit + " ; ";
			lastTypePMList = new ArrayList<PushMessage>();
			Cursor cursor = sqlitedb.rawQuery(sql, null);
			for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				try {
					long userid = cursor.getLong(cursor.getColumnIndexOrThrow("uid"));
					long messageid = cursor.getLong(cursor.getColumnIndexOrThrow("mid"));
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
					long createdAt = cursor.getLong(cursor.getColumnIndexOrThrow("created_at"));
					int messageType = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
					// created_at is passed through Utility.formatDate and then Utility.parseDate
					// with the pattern yyyy-MM-dd HH:mm:ss before it goes into the PushMessage;
					// the constructor takes the message id first and the uid last.
					PushMessage pushMessage = new PushMessage(messageid, title, content, Utility.parseDate(Utility.formatDate(createdAt), "yyyy-MM-dd HH:mm:ss"), messageType, userid);
					
					lastTypePMList.add(pushMessage);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			cursor.close();
		}
		return lastTypePMList;
	}
}
