/*
 * Carries one user's profile, room status and badge data as fields read and written through
 * Get/Set pairs; most fields are package-private, but m_sID is public. The no-argument constructor
 * sets the defaults, and the copy constructor builds a second instance from an existing one field
 * by field. RoomInfo keys its maps by GetID, so an ID should not change while the object is stored
 * there. Two setter overloads convert their input: an int code for sex and a numeric string for
 * score.
 */
package com.Global;

import java.util.Calendar;

/*
 * 用户信息属性
 */

public class UserInfo {

	public String m_sID; // 用户ID
	String m_sName;// 用户昵称
	String m_sUserName; // 用户名称
	String m_sPassword; // 登录密码,登录的时候使用
	String m_sRealName; // 真实姓名
	String m_sSex; // 性别
	String m_sAera; // 地区
	String m_sWork; // 职业
	String m_sBirthday; // 出生日期
	String m_sEMail; //邮箱
	String m_sAge; // 年龄
	String m_sInterest; //兴趣
	String m_sIntroduce; // 个人介绍
	int m_nLevel; // 用户等级
	String m_sCustomerImageName; // 用户头像名称
	String m_sAttribute; // 观众对主播评价
	String m_sCurrentChat; // 当前聊天室
	int m_nCamera; // 视频状态
	boolean m_bAdmin; // 管理员权限
	boolean m_bShowWebExplorer; // 显示网页
	int m_nOutputPos; // 推流位置
	int m_nUserCash; // 用户财产
	int m_nAgentID; //大区编码
	int m_nHeadBmpIdx; //系统头像
	int m_nLeader; //是否组长
	int m_nScore; //主播积分
	int m_nIsVip; // VIP等级
	int m_nPhoneStatus; //手机登录状态
	boolean m_bStopTextTalk; //禁言
	boolean m_bBlackListInfo; //黑名单
	int m_nVideoApprove; //允许上视频位置
	int m_nUpComperePoint; //上麦积分保留
	int m_nWeekStar; //周星
	boolean m_bGuest; //是否是游客
	boolean m_bWorker; //是否是房间工作人员
	
	//用户徽章信息
	int m_SealIndex; //徽章ID
	int m_SealWeek; //徽章周数
	boolean m_bShowBadge; // 是否显示徽章
	Calendar m_tLogin; // 登录时间
	Calendar m_tRefresh; //刷新时间
	Calendar m_timeChat;// 发言时间
	
	/**
	 * The non-zero defaults are output position -1, agent ID 1, head bitmap index 1 and badge
	 * display on. Fields not assigned here, such as m_nVideoApprove, the custom image name and the
	 * three Calendar times, keep Java's defaults of 0 or null.
	 */
	public UserInfo()
	{
		m_sID = null;
		m_sName = null;
		m_sUserName = null;
		m_sPassword = null;
		m_sRealName = null;
		m_sAera = null;
		m_sInterest = null;
		m_sIntroduce = null;
		m_sEMail = null;
		m_sWork = null;
		m_sBirthday = null;
		m_sAge = null;
		m_sAttribute = null;
		m_sCurrentChat = null;
		m_sSex = null;
		m_nCamera = 0;
		m_bAdmin = false;
		m_nLevel = 0;
		m_bShowWebExplorer = false;
		m_nOutputPos = -1;
		m_nUserCash = 0;
		m_nLeader = 0;
		m_nAgentID = 1;
		m_nScore = 0;
		m_nUserCash = 0;
		m_nIsVip = 0;
		m_nHeadBmpIdx = 1;
		m_nPhoneStatus = 0;
		m_bStopTextTalk = false;
		m_bBlackListInfo = false;
		m_nUpComperePoint = 0;
		m_nWeekStar = 0;
		m_bGuest = false;
		m_bWorker = false;
		m_SealIndex = 0;
		m_SealWeek = 0;
		m_bShowBadge = true;
	}
	
	/**
	 * Copies references, which for the String fields amounts to a copy since strings are
	 * immutable. The image name and the login, refresh and chat times are not copied and stay
	 * null, and m_bGuest is set to false regardless of the source. A null argument throws
	 * NullPointerException on the first read.
	 */
	public UserInfo(UserInfo userInfo)
	{
		m_sID = userInfo.m_sID;
		
		m_sName = userInfo.m_sName;
		
		m_sUserName = userInfo.m_sUserName;
		
		m_sPassword = userInfo.m_sPassword;
		
		m_sRealName = userInfo.m_sRealName;

		m_sAera = userInfo.m_sAera;

		m_sInterest = userInfo.m_sInterest;
		
		m_sIntroduce = userInfo.m_sIntroduce;
		
		m_sEMail = userInfo.m_sEMail;
		
		m_sWork = userInfo.m_sWork;
		
		m_sBirthday = userInfo.m_sBirthday;
		
		m_sAge = userInfo.m_sAge;
		
		m_sAttribute = userInfo.m_sAttribute;
		
		m_sCurrentChat = userInfo.m_sCurrentChat;
		
		m_sSex = userInfo.m_sSex;
		
		m_nCamera = userInfo.m_nCamera;
		
		m_bAdmin = userInfo.m_bAdmin;
		
		m_nLevel = userInfo.m_nLevel;
		
		m_nOutputPos = userInfo.m_nOutputPos;
		
		m_nLeader = userInfo.m_nLeader;
		
		m_nUserCash = userInfo.m_nUserCash;
		
		m_nScore = userInfo.m_nScore;
		
		m_nIsVip = userInfo.m_nIsVip;
		
		m_nPhoneStatus = userInfo.m_nPhoneStatus;
		
		m_bShowWebExplorer = userInfo.m_bShowWebExplorer;
		
		this.m_nAgentID = userInfo.m_nAgentID;
		
		m_nHeadBmpIdx = userInfo.m_nHeadBmpIdx;
		
		m_bStopTextTalk = userInfo.m_bStopTextTalk;
		
		m_bBlackListInfo = userInfo.m_bBlackListInfo;
		
		m_nUpComperePoint = userInfo.m_nUpComperePoint;
		
		m_nWeekStar = userInfo.m_nWeekStar;
		
		m_nVideoApprove = userInfo.m_nVideoApprove;
		
		m_bWorker = userInfo.m_bWorker;
		
		m_SealIndex = userInfo.m_SealIndex;
		
		m_SealWeek = userInfo.m_SealWeek;
		
		m_bShowBadge = userInfo.m_bShowBadge;
		
		m_bGuest = false;
	}
	

	public void SetID(String sID) {
		m_sID = sID;
	}

	public void SetUserName(String sUserName) {
		m_sUserName = sUserName;
	}

	public void SetPassword(String sPassword) {
		m_sPassword = sPassword;
	}

	public void SetName(String sName) {
		m_sName = sName;
	}

	public void SetRealName(String sRealName) {
		m_sRealName = sRealName;
	}

	public void SetBirthday(String sBirthday) {
		m_sBirthday = sBirthday;
	}

	public void SetAera(String sAera) {
		m_sAera = sAera;
	}

	public void SetEMail(String sEMail) {
		m_sEMail = sEMail;
	}

	public void SetWork(String sWork) {
		m_sWork = sWork;
	}

	public void SetIntroduce(String sIntroduce) {
		m_sIntroduce = sIntroduce;
	}

	public void SetInterest(String sInterest) {
		m_sInterest = sInterest;
	}

	public void SetIsWorker(boolean bWorker) {
		m_bWorker = bWorker;
	}

	public boolean GetIsWorker() {
		return m_bWorker;
	}
	
	/**
	 * Map key used by RoomInfo's Add methods; changing it after insertion leaves the entry under
	 * the old key.
	 */
	public String GetID() {
		return m_sID;
	}

	public String GetUserName() {
		return m_sUserName;
	}

	public String GetPassword() {
		return m_sPassword;
	}

	public String GetName() {
		return m_sName;
	}

	public String GetRealName() {
		return m_sRealName;
	}

	public String GetBirthday() {
		return m_sBirthday;
	}

	public String GetEMail() {
		return m_sEMail;
	}

	public String GetAera() {
		return m_sAera;
	}

	public String GetWork() {
		return m_sWork;
	}

	public String GetInterest() {
		return m_sInterest;
	}
	
	public String GetIntroduce()
	{
		return m_sIntroduce;
	}
	
	public int GetLeader()
	{
		return m_nLeader;
	}
	
	public void SetAge(String sAge) {
		m_sAge = sAge;

	}

	public void SetAttribute(String sAttribute) {
		m_sAttribute = sAttribute;
	}

	public void SetCurrentChat(String sChat) {
		m_sCurrentChat = sChat;
	}

	public String GetAge() {
		return m_sAge;
	}

	public String GetAttribute() {
		return m_sAttribute;
	}

	public String GetCurrentChat() {
		return m_sCurrentChat;
	}

	public void SetSex(String sSex) {
		m_sSex = sSex;
	}

	public String GetSex() {
		return m_sSex;
	}

	public void SetSex(int nType) {
		// Code 0 stores "女" (female), 1 stores "男" (male), and any other value, negative ones
		// included, stores "未知" (unknown); the overload SetSex(String) stores its argument
		// unchanged.
		switch (nType) {
		case 0: {
			m_sSex = "女";
			break;
		}
		case 1: {
			m_sSex = "男";
			break;
		}
		default:
			m_sSex = "未知";
			break;
		}
	}
	
	public void SetLeader(int nIsLeader)
	{
		m_nLeader = nIsLeader;
	}
	
	public void SetHaveCamera(int nHave) {
		m_nCamera = nHave;
	}

	public int GetHaveCamera() {
		return m_nCamera;
	}

	public void SetAdmin(boolean bAdmin) {
		m_bAdmin = bAdmin;
	}

	public boolean GetAdmin() {
		return m_bAdmin;
	}
	
	public void SetShowWebExplorer(boolean bShow) {
		m_bShowWebExplorer = bShow;
	}

	public boolean GetShowWebExplorer() {
		return m_bShowWebExplorer;
	}

	public void SetLevel(int nLevel) {
		m_nLevel = nLevel;
	}

	public int GetLevel() {
		return m_nLevel;
	}

	public void SetOutputPos(int nPos) {
		m_nOutputPos = nPos;
	}

	public int GetOutputPos() {
		return m_nOutputPos;
	}
	
	public void SetAgentID(int nID)
	{
		m_nAgentID = nID;
	}
	
	public int GetAgentID()
	{
		return m_nAgentID;
	}
	
	/**
	 * Stores the caller's Calendar object itself, so later changes the caller makes to it show up
	 * through GetLogintime; the same holds for SetRefreshTime and SetTalkTime.
	 */
	public void SetLogintime(Calendar t)
	{
		m_tLogin = t;
	}
	
	public Calendar GetLogintime()
	{
		return m_tLogin;
	}
	
	public void SetRefreshTime(Calendar t)
	{
		m_tRefresh = t;
	}
	
	public Calendar GetRefreshtime()
	{
		return m_tRefresh;
	}
	
	public int GetUserCash() {
		return m_nUserCash;
	}
	
	public void SetUserCash(int nCash)
	{
		m_nUserCash = nCash;
	}
	
	/**
	 * Adds to the current balance; a negative value subtracts, and int addition wraps, so
	 * 2147483647 plus 1 becomes -2147483648.
	 */
	public void AddUserCash(int nIncVal) {
		m_nUserCash += nIncVal;
	}
	
	public void SetScore(int nScore)
	{
		m_nScore = nScore;
	}
	
	public void SetScore(String sScore)
	{
		// Integer.valueOf throws NumberFormatException for null, non-digit text or values beyond
		// int range. The catch prints the stack trace and leaves m_nScore as it was, so "42" sets
		// 42, while "4x" or "3000000000" changes nothing.
		try {
			m_nScore = Integer.valueOf(sScore);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int GetScore()
	{
		return m_nScore;
	}
	
	/**
	 * Uses the same arithmetic as AddUserCash: negative increments lower the score, and results
	 * past int range wrap.
	 */
	public void AddScore(int nIncScore) {
		m_nScore += nIncScore;
	}
	
	public void SetIsVip(int nIsVip)
	{
		m_nIsVip = nIsVip;
	}
	
	public int GetIsVip()
	{
		return m_nIsVip;
	}
	
	public void SetHeadBmpIndex(int nIndex)
	{
		m_nHeadBmpIdx = nIndex;
	}
	
	public int GetHeadBmpIdx()
	{
		return m_nHeadBmpIdx;
	}
	
	public void SetCustomerImageName(String szName)
	{
		m_sCustomerImageName = szName;
	}
	
	public String GetCustomerImageName()
	{
		return m_sCustomerImageName;
	}
	
	public void SetPhoneStatus(int nStatus)
	{
		m_nPhoneStatus = nStatus;
	}

	public int GetPhoneStatus()
	{
		return m_nPhoneStatus;
	}
	
	public void SetStopTextTalk(boolean bStoped)
	{
		m_bStopTextTalk = bStoped;
	}
	
	public boolean GetStopTextTalk()
	{
		return m_bStopTextTalk;
	}
	
	public void SetBlackListInfo(boolean bBlackList)
	{
		m_bBlackListInfo = bBlackList;
	}
	
	public boolean GetBlackListInfo()
	{
		return m_bBlackListInfo;
	}
	
	/**
	 * Returns m_nUpComperePoint; the setter's parameter is named nPos but is stored in this same
	 * field.
	 */
	public int GetComperePiont()
	{
		return m_nUpComperePoint;
	}
	
	public void SetComperePiont(int nPos)
	{
		m_nUpComperePoint = nPos;
	}
	
	public void SetWeekStar(int nType)
	{
		m_nWeekStar = nType;
	}
	
	public int GetWeekStar()
	{
		return m_nWeekStar;
	}
	
	public void SetTalkTime(Calendar tm)
	{
		m_timeChat = tm;
	}

	public Calendar GetTalkTime()
	{
		return m_timeChat;
	}
	
	/**
	 * Defaults to 0 because the no-argument constructor leaves it unassigned; the copy constructor
	 * carries it over.
	 */
	public int GetVideoApprove() {
		return m_nVideoApprove;
	}
	
	public void SetVideoApprove(int nIndex)
	{
		m_nVideoApprove = nIndex;
	}

	public void SetSealIndex(int nIndex)
	{
		m_SealIndex = nIndex;
	}
	
	public int GetSealIndex()
	{
		return m_SealIndex;
	}
	
	public void SetSealWeek(int nIndex)
	{
		m_SealWeek = nIndex;
	}
	
	public int GetSealWeek()
	{
		return m_SealWeek;
	}
	
	public void SetIsShowBadge(boolean bShowBadge)
	{
		m_bShowBadge = bShowBadge;
	}
	
	/**
	 * True by default, unlike the other boolean flags, which start false.
	 */
	public boolean GetIsShowBadge()
	{
		return m_bShowBadge;
	}
	
	public void SetUserGuest(boolean btype)
	{
		m_bGuest = btype;
	}
	
	/**
	 * False on an instance made by the copy constructor until it is set again.
	 */
	public boolean GetUserGuest()
	{
		return m_bGuest;
	}

}
