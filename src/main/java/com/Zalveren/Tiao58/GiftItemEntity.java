/*
 * Holds one gift item's attributes as plain public strings that callers set directly, with
 * toString giving a one-line debug form.
 */
package com.Zalveren.Tiao58;

public class GiftItemEntity {
	
	public String sIndex;//标识属性，不用显示在图片上面
	
	public String sItemname;//礼物名字
	
	public String sPicname;//礼物图片名
	
	public String sItemvalue;//礼物的相应价值
	
	public String sUnitname;//礼物的单位
	
	public String sType;//礼物类型
	
	public String isLuxurious;//是否是豪华礼物
	
	public String sIsluck;//礼物是否锁定
	
	public String sSendtype;//礼物的赠送类型
	
	public String sSort;//排序标识


	/**
	 * Prints only some fields, leaving out sItemvalue, sIsluck and sSort; fields that are null
	 * print as "null".
	 */
	@Override
	public String toString() {
		
		StringBuilder builder = new StringBuilder();
		builder.append("GiftItemEntity [ ");
		
		builder.append("sIndex=");
		builder.append(sIndex);
		builder.append(", sItemname=");
		builder.append(sItemname);
		builder.append(", sPicname=");
		builder.append(sPicname);
		builder.append(", sUnitname=");
		builder.append(sUnitname);
		builder.append(", sType=");
		builder.append(sType);
		builder.append(", isLuxurious=");
		builder.append(isLuxurious);
		builder.append(", sSendtype=");
		builder.append(sSendtype);
		
		builder.append("\t]");
		
		return builder.toString();
		
	}

}
