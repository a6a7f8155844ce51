/*
 * Holds the fields of one chat message: sender and recipient, their colours, font style and size,
 * message kind, time, flash fields and text. The constructor sets every string to empty and every
 * number and flag to zero or false, so a new instance has no null fields until a caller assigns
 * one.
 */
package com.Socket;

public class ChatFont {
	public int nSeal;
	public int nLevel;

	public String sToUser;
	public String sFromUser;
	public String sFacePath;
	public boolean bIsBold;
	public boolean bIsItalics;
	public boolean bIsUnderLine;
	public int  color;

	public String sBehavior;  
	public int colorFromUser;
	public int colorToUser;
	public String sFontType;
	public int nFontSize;
	public int nMessageType;
	public int nIsPrivateMessage;
	public String sTime;
	public String sFlashPlay;
	public String sFlashPath;
	public String sChatContent;

	public ChatFont()
	{
		nSeal = 0;
		nLevel = 0;
		sToUser = "";
		sFromUser = "";
		sFacePath = "";
		bIsBold = false;
		bIsItalics = false;
		bIsUnderLine = false;
		color = 0;
		sBehavior = "";
		colorFromUser = 0;
		colorToUser = 0;
		sFontType = "";
		nFontSize = 0;
		nMessageType = 0;
		nIsPrivateMessage = 0;
		sTime = "";
		sFlashPlay = "";
		sFlashPath = "";
		sChatContent = "";
	}
}
