/*
 * Defines the program's shared constants: integer event codes, each formed as an offset from
 * WM_USER, plus fixed strings used as a code-request base address and as XML document skeletons.
 * Login results sit at offsets 10 and 11, and the remaining events run contiguously from offset
 * 100 to 151. Every code is distinct, so a receiver can tell events apart by value alone.
 */
package com.Global;

public final class GlobalDef {
	/**
	 * Base for every event code below; 0x400 is 1024, so for example WM_LOGIN_SUCCESS is 1024 + 10
	 * = 1034 and WM_DISPLAYMESSAGE is 1024 + 102 = 1126.
	 */
	public static final int WM_USER = 0x400;

	/**
	 * 登录事件
	 */
	public static final int WM_LOGIN_SUCCESS = WM_USER + 10;// 登录成功
	public static final int WM_LOGIN_FAILED = WM_USER + 11;// 登录失败

	/**
	 * 公告栏事件
	 */
	public static final int WM_BLOCK_TEXTTALK = WM_USER + 100;// 禁言
	/**
	 * The bulletin-board group starts at offset 100, leaving offsets 12 to 99 unused, so codes
	 * placed there cannot collide with either group.
	 */
	public static final int WM_DISPLAYPRIVATEMESSAGE = WM_USER + 101; // 显示私聊
	public static final int WM_DISPLAYMESSAGE = WM_USER + 102; // 显示公聊
	public static final int WM_REFRESH_MULTIROOMUSERINFO = WM_USER + 103;
	public static final int WM_ADD_ITEMMESSAGE_MULTI = WM_USER + 104;
	public static final int WM_ADD_ITEMMESSAGE_LUXURIOUS = WM_USER + 105;
	public static final int WM_ADD_USER = WM_USER + 106;
	public static final int WM_USER_LEAVEROOM = WM_USER + 107;
	public static final int WM_NOTIFY_SYSINFO = WM_USER + 108;
	public static final int WM_CONNECTION_LOST = WM_USER + 109;
	public static final int WM_ENTERROOM_SUCCESS = WM_USER + 110;
	public static final int WM_ENTERROOM_FAILED = WM_USER + 111;
	public static final int WM_INIT_OUTPUTCTRL = WM_USER + 112;
	public static final int WM_AGREE_COMPERE = WM_USER + 113;
	public static final int WM_COMPERE_LEAVE = WM_USER + 114;
	public static final int WM_DISPLAYLUCKYMESSAGE = WM_USER + 115;
	public static final int WM_CHECKCONNECTION = WM_USER + 116;
	public static final int WM_ON_CREATE = WM_USER + 117;
	public static final int WM_ON_LOGIN = WM_USER + 118;
	public static final int WM_ON_CHANGE_ANCHOR = WM_USER + 119;
	public static final int WM_MULTIROOM_PWDERROR = WM_USER + 120;
	public static final int WM_ENTERROOM_PWD = WM_USER + 121;
	public static final int WM_RECONNECT = WM_USER + 122;
	public static final int WM_INITVIEWADAPTER = WM_USER + 123;
	public static final int WM_INITUSERLISTVIEW = WM_USER + 124;
	public static final int WM_NOTIFYDATASETCHANGE = WM_USER + 125;
	public static final int WM_TEMPPOST = WM_USER + 126;
	public static final int WM_INITITEMGRIDVIEW = WM_USER + 127;
	public static final int WM_INITGIFTNUMSPINNER = WM_USER + 128;
	public static final int WM_MULTIROOM_LOGINANOTHER = WM_USER + 129;
	public static final int WM_GITEM = WM_USER + 130;
	public static final int WM_ROOM_CLOSED = WM_USER + 131;
	public static final int WM_CLOSEDRUNNING = WM_USER + 132;// 视频窗口切换
	public static final int WM_UPDATE_ANCHOR_SELECTION = WM_USER + 133; // 更新选中主播对象
	public static final int WM_REMOVE_FROM_SPINNER = WM_USER + 134; // 更新Spinner
	public static final int WM_REMOVE_ANCHORLIST = WM_USER + 135;// 主播下麦
	public static final int WM_REMOVE_FROM_USERLIST = WM_USER + 136;// 用户下麦
	public static final int WM_VALIDATE_CODE = WM_USER + 137; // 获取验证码
	public static final int WM_CHANGEAUDIO_STATES = WM_USER + 138; // 调整麦克风音量
	public static final int WM_ONLINEBUTTON_UPDATES = WM_USER + 139; // 更新上麦窗口列表
	public static final int WM_USERLIST_SORT = WM_USER + 140; // 更新用户排序
	public static final int WM_ACCEPTSPEAK = WM_USER + 141; // 请求发言通过
	public static final int WM_SUCCESS_CANCELSPEAK = WM_USER + 142; // 下麦成功
	public static final int WM_DISPLAYBROADCASTMESSAGE = WM_USER + 143; // 打开播报窗口

	public static final int WM_ROOM_COLLECT = WM_USER + 144; // 收藏房间返回

	public static final int WM_INFO_TOAST = WM_USER + 145; // 非主播退出

	public static final int WM_BIGITEMRUNNINGTIMER_START = WM_USER + 146; // 启动大礼物播放计时

	public static final int WM_INIT_CHATBLOCK_MINHIGHT = WM_USER + 147; // 初始化消息框最小值

	public static final int WM_FIRECODE_INFO = WM_USER + 148; // 获取防火墙信息

	public static final int WM_FIRECODE_INFO_RES = WM_USER + 149; // 获取防火墙信息返回

	public static final int WM_MULTIROOM_KICKED = WM_USER + 150; //多窗口未准入被踢

	/**
	 * The highest offset in use is 151; a new event should take 152 or another unused offset,
	 * because a repeated value would make two events indistinguishable.
	 */
	public static final int WM_ADD_ITEMMESSAGE_FIRE = WM_USER + 151; // 发送全场飘出信息

	/**
	 * The string stops at an empty coid query parameter, so callers must append the identifier to
	 * build a complete request address.
	 */
	public static final String VALIDATE_CODE_BASE_URL = "http://www.game.example/active/getcode/cu_getcode_s.aspx?type=2&coid=";

	/**
	 * Holds an XML declaration alone, with no root element, for prefixing content assembled
	 * elsewhere.
	 */
	public static final String XML_HEAD_FRAME = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * Complete but empty UTF-8 document whose root element is Log, ready to be parsed and have
	 * children added.
	 */
	public static final String XML_CHATMESSAGE_FRAME = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>";
	/**
	 * This frame and XML_MEDIAINFO_FRAME are the same string, a GB2312 document with an empty root
	 * A; text serialized from either must be encoded as GB2312 to match its declaration.
	 */
	public static final String XML_CHANGEMEDIA_FRAME = "<?xml version=\"1.0\" encoding=\"GB2312\"?><A></A>";
	public static final String XML_MEDIAINFO_FRAME = "<?xml version=\"1.0\" encoding=\"GB2312\"?><A></A>";
	/**
	 * GB2312 skeleton like the two above, but with an empty root named Client.
	 */
	public static final String XML_MEDIASERVER_FRAME = "<?xml version=\"1.0\" encoding=\"GB2312\"?><Client></Client>";

}
