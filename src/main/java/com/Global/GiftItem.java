package com.Global;

/**
 * Plain data holder; text fields start null, numeric fields zero.
 */
public class GiftItem {
	public int m_nFromUserID = 0; // 礼物发送者 （id）
	public String m_sFromUserName = null; // 礼物发送者姓名
	public int m_nToUserID = 0; // 礼物接受者 （id）
	public String m_sToUserName = null; // 礼物接受者
	public int m_nItemNum = 0;
	public int m_nSendNum = 0; // 送礼次数
	public int m_nItemIndex = 0; // 礼物索引
	public String m_sData = null; // 礼物快照

	public int m_nSerialNum = 0; // 序列号
}
