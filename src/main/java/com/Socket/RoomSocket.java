/*
 * Keeps one TCP connection to a chat-room server, turns its binary messages into UI events and
 * builds outgoing requests. ConnectServer starts a receive thread that assembles each
 * length-prefixed message and passes it to Work, which picks a handler by the header's command ID.
 * Handlers read a fixed struct placed after the header, sometimes followed by an XML or compressed
 * body, update m_RoomInfo and m_myInfo, and post Messages to the Handler given to SetHandler. Send
 * methods put a header and a struct into one byte array and write it from the caller's thread.
 * SetHandler and SetContext belong before ConnectServer, because handlers use both without null
 * checks.
 */
package com.Socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.Global.GiftItem;
import com.Global.GlobalDef;
import com.Global.MyXml;
import com.Global.RoomInfo;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.Struct.*;
import com.Zalveren.Tiao58.BaseConfig;
import com.Zalveren.Tiao58.GiftItemEntity;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RoomSocket
{
	/**
	 * Null until ConnectServer succeeds and null again after QuitRoom; m_os and m_is are set and
	 * cleared together with it, and every send goes through m_os.
	 */
	Socket m_Socket = null;
	OutputStream m_os;
	InputStream m_is;
	
	/**
	 * The message being assembled by the receive thread. It is first sized to exactly one header,
	 * then replaced by a buffer sized to the header's nMessageLength; null means the next read
	 * starts on a new header. Only ConnectServer and the receive thread assign it.
	 */
	CBuffer m_ReadBuffer;
	
	/**
	 * Before ConnectServer and after QuitRoom m_Socket is null, so the call throws into the catch
	 * and the result stays false. Socket.isConnected keeps returning true after a socket that was
	 * once connected is closed, so a true result does not show that the link still works.
	 */
	public boolean isConnected()
	{
		boolean bRes = false;
		try
		{
			bRes = m_Socket.isConnected();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bRes;
	}
	
	/**
	 * Server and port are only stored here; ConnectServer takes its own arguments, so these two
	 * fields are not what it connects to.
	 */
	String m_sServer;
	int m_nPort;
	String m_sRoomID = null;
	/**
	 * Room password sent by EnterRoomKey when non-null; SetRoomInfo sets it and EnterRoom replaces
	 * it when given a non-null argument.
	 */
	String m_sRoomPWD = null;
	/**
	 * Base64 text built by DoGetRoomKey just before it calls EnterRoomKey, which copies its first
	 * 40 bytes, so it has to be set and at least 40 bytes long by then.
	 */
	String m_sKey = null;
	/**
	 * Last chat text passed to NotVipSendPublicMessage or to SendMessage without bValidateCode;
	 * m_tLastFont holds the font of the last SendMessage call.
	 */
	String m_sContent;
	ChatFont m_tLastFont;
	Context m_Context = null;
	/**
	 * Replaced as a whole by InitRoomUser or InitStructUser when the server's list contains this
	 * user's ID, so other code should read the field again rather than keep an old reference.
	 */
	public UserInfo m_myInfo = new UserInfo();
    public RoomInfo m_RoomInfo = new RoomInfo();
     
     /**
      * Post-incremented by most senders, so the first packet that uses it carries 0. EnterRoom
      * always sends 1, and SendMessage and NotVipSendPublicMessage leave the header's own default.
      */
     int m_nSerialNumber = 0;
     /**
      * Written only by SendFireCodeInfo, which stores the total packet length here.
      */
     int m_nSendBuffLen = 0;
     /**
      * Pre-incremented by ConferItem, so the first gift sent through this object carries serial
      * number 1.
      */
     int m_nItemSerialNum = 0;
	    
	private Thread m_ReceiveThread = null;
	Handler m_hMessageHandler;
	
	/**
	 * Loop flag of the receive thread: ConnectServer sets it just before starting the thread,
	 * QuitRoom clears it, and the thread's catch reads it to decide whether an IOException is a
	 * lost connection.
	 */
	boolean m_bRunning = false;
	/**
	 * Set to true when InitRoomUser or AddRoomUser cannot load its XML, or when InitRoomUser finds
	 * no room for the stated payload length.
	 */
	boolean m_binitRoomUser = false;
	/**
	 * Set from the login reply: true exactly when nParam[1] of AVEnterVIPRoomRes is 1.
	 */
	boolean m_bShuangTong = false;
	List<Integer> m_AcceptPackageList = new ArrayList<>();
	Map<String, GiftItemEntity> m_ItemsMap = null;
	
	/**
	 * All handler results reach the UI through this Handler. Handler.sendMessage only queues each
	 * Message for the handler's looper thread, so the receive thread goes on without waiting for
	 * the UI.
	 */
	public void SetHandler(Handler hHandler)
	{
		m_hMessageHandler = hHandler;
	}
	
	/**
	 * Writes only the first m_nBufferLen bytes of the CBuffer. An IOException is printed and not
	 * rethrown, so a caller cannot tell that a send failed.
	 */
	void AddWriteBuffer(CBuffer buff)
	{
		try {
			m_os.write(buff.m_buffer, 0, buff.m_nBufferLen);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the whole array in one write call and adds no framing; each caller has already put the
	 * total packet length into its own header.
	 */
	void AddWriteBuffer(byte[] buff)
	{
		try {
			m_os.write(buff, 0, buff.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * EnterRoomKey reads m_sRoomID and m_sRoomPWD, and ConferFireItem parses m_sRoomID with
	 * Integer.valueOf, so the room ID needs to be a decimal string.
	 */
	public void SetRoomInfo(String sServer, int nPort, String sRoomID, String sRoomPWD)
	{
		m_sRoomID = sRoomID;
		m_sServer = sServer;
		m_nPort = nPort;
		m_sRoomPWD = sRoomPWD; 
	}
	
	/**
	 * The ID has to be a decimal string: InitRoomUser, InitStructUser, SendColorMessage and the
	 * gift handlers parse it with Integer.valueOf or Integer.parseInt.
	 */
	public void SetUserInfo(String sUserID, String sPassword)
	{
		m_myInfo.SetID(sUserID);
		m_myInfo.SetPassword(sPassword); 
	}
	
	/**
	 * The context serves two purposes: EnterRoomKey casts its application context to UserStatus,
	 * and GetSPInfo and the gift event calls read configuration and record events through it.
	 */
	public void SetContext(Context context)
	{
		m_Context = context;
	}
	
	public void SetItemMap(Map<String, GiftItemEntity> ItemsMap)
	{
		m_ItemsMap = ItemsMap;
	}
	
	/**
	 * Returns false when the socket cannot be opened and starts no thread in that case. The Socket
	 * constructor blocks until it connects or fails, and any exception, including an unknown host,
	 * ends up in the catch.
	 */
	public boolean ConnectServer(String sServer, int nPort)
	{
		try
		{
			m_Socket = new Socket(sServer, nPort);
			m_os = m_Socket.getOutputStream();
			m_is = m_Socket.getInputStream();
			// Reads time out after 3000 ms. The receive loop catches SocketTimeoutException and
			// simply retries the read, so the timeout never drops the connection.
			m_Socket.setSoTimeout(3000);
		}catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		 // A new connection starts on a fresh header: no part of a message from the last one is kept.
		 m_ReadBuffer = null;
		 m_ReceiveThread = new Thread(m_RunnableReceive);
		 // The flag is raised before start so the new thread's first loop check already sees true.
		 m_bRunning = true;
		 m_ReceiveThread.start();
		 
		return true;
	}
	
	/**
	 * Clears m_bRunning first, then closes the streams and the socket. Closing makes the receive
	 * thread's blocked read throw an IOException; because the flag is already false, the catch
	 * posts no WM_CONNECTION_LOST and the outer loop ends. If any close throws, the remaining
	 * closes and the nulling are skipped.
	 */
	public void QuitRoom()
	{
		try
		{
			m_bRunning = false;
			m_is.close();
			m_os.close();
			m_Socket.close();
			m_os = null;
			m_is = null;
			m_Socket = null;
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	/**
	 * Runs on the receive thread with one complete message that starts with its header, and reads
	 * the command ID from that header. It returns the handler's result, or -1 for a command ID
	 * with no case; AV_TEXT_TALK also returns -1, because ShowChatContent's result is not stored.
	 * The receive loop ignores the return value.
	 */
	public  int Work(CBuffer bufferIn)
	{
		
		CBuffer buffer = new CBuffer(bufferIn);
		int nResult = -1;
		
		AVHeader header = new AVHeader();
		header.SetBuffer(buffer.m_buffer);
		switch(header.nCommandID)
		{
		case ProtocolDef.AV_ENTER_ROOM_RES:nResult = EnterServerResponse(buffer);break;
		case ProtocolDef.AV_COMPERE_ENTER_RES:nResult = CompereEnter(buffer);break;
		// AV_FORCE_COMPERE_LEAVE_RES and AV_FORCE_COMPERE_LEAVE go to the same handler, so both
		// produce the same WM_COMPERE_LEAVE post.
		case ProtocolDef.AV_FORCE_COMPERE_LEAVE_RES:nResult = ForceCompereLeaveRes(buffer);break;
		case ProtocolDef.AV_TEXT_TALK:ShowChatContent(buffer);break;
		case ProtocolDef.AV_ADD_ROOM_USER:nResult = AddRoomUser(buffer);break;
		case ProtocolDef.AV_DEL_ROOM_USER:nResult = UserLeaveRoom(buffer);break;
		case ProtocolDef.AV_APPLY_PHONE_LIST_RES:nResult = ApplySpeakRes(buffer);break;
		case ProtocolDef.AV_DELETE_PHONE_LIST_RES:nResult = CancelSpeakRes(buffer);break;
		case ProtocolDef.AV_FORCE_COMPERE_LEAVE:nResult = ForceCompereLeaveRes(buffer);break;
		case ProtocolDef.AV_MULTIROOM_CONFERITEM_MULTI:nResult = DoConferItemMulti(buffer);break;
		case ProtocolDef.AV_MULTIROOM_CONFER_UNIQUEITEM:nResult = DoConferItemMultiLuxurious(buffer);break;
		case ProtocolDef.AV_MULTI_BIGBROADCASTEX:nResult = DoRecBroadCastMessageEx(buffer);break;
		case ProtocolDef.AV_MULTI_TEMPORARYPOST:nResult = DoRecTempPost(buffer);break;
		case ProtocolDef.AV_MULTI_BIGBROADCAST:nResult = ShowMaxBroadCastContent(buffer);break;
		case ProtocolDef.AV_MULTI_USERBROADCAST:nResult = ShowBroadCastContent(buffer);break;
		case ProtocolDef.AV_INIT_ROOM_USER_COMPASS:nResult = InitRoomUserCompass(buffer);break;
		case ProtocolDef.AV_MULTIROOM_CONFER_FIREITEM:nResult = DoConferFireItem(buffer);break;
		case ProtocolDef.AV_MULTIROOM_GETTRANSIP:nResult = DoGetTransIP(buffer);break;
		case ProtocolDef.AV_LOGIN_ROOM_KEY:nResult = DoGetRoomKey(buffer);break;
		case ProtocolDef.AV_MULTIROOM_CHANGEAUDIO:nResult = DoRecvChangeAudio(buffer);break;
		case ProtocolDef.AV_MULTIROOM_ITEM_TIP:nResult = DoItemTip(buffer);break;
		case ProtocolDef.AV_HEART_BEAT:nResult = DoHeartBeat(buffer);break;
		case ProtocolDef.AV_MULTIROOM_WIN_LUCKY:nResult = DoRecWinLucky(buffer);break;
		case ProtocolDef.AV_MULTIROOM_BROADWIN_LUCKY:nResult = DoRecBroadWinLucky(buffer);break;
		case ProtocolDef.AV_MULTIROOM_ITEMNUM:nResult = DoShowLuckyItemNum(buffer);break;
		case ProtocolDef.AV_VALIDATE_CODE:nResult = DoValidateCode(buffer);break;
		case ProtocolDef.AV_MULTIROOM_CONFER_UNIQUEITEMEX:nResult = DoConferItemMultiLuxuriousEx(buffer);break;
		case ProtocolDef.AV_ROOMFIRE_CODEINFO:nResult = DoFireCodeInfo(buffer);break;
		case ProtocolDef.AV_ROOMFIRE_CODEINFORES:nResult = DoFireCodeResInfo(buffer);break;
		case ProtocolDef.AV_MULTIROOM_STRUCTUSERINFO:nResult = InitStructUser(buffer);break;
		case ProtocolDef.AV_MULTIROOM_STRUCTADDUSER:nResult = AddStructUser(buffer);break;
		case ProtocolDef.AV_MULTIROOM_AVMODAL:nResult = DoSetAvModal(buffer);break;
		default:break;
		}
		
		return nResult;
	}
	
	
	
	
	
	/**
	 * First login request, with a fixed serial number of 1. User ID and room ID are copied using
	 * their char count, so they are expected to be ASCII digits no longer than their fields; a
	 * longer string makes System.arraycopy throw IndexOutOfBoundsException before anything is
	 * sent.
	 */
	public void EnterRoom(String sRoomPwd)
	{
		
		String sUserID = m_myInfo.GetID();
		String sPWD = m_myInfo.GetPassword();
		String sRoomID = m_sRoomID;
		 Calendar time = Calendar.getInstance();
		AVHeader header = new AVHeader();
		AVEnterRoom enterRoom = new AVEnterRoom();
		
		int nSendBuffer = AVHeader.nBufferLen + AVEnterRoom.nBufferLen;
		byte[] sendBuffer = new byte[nSendBuffer]; 
		
		header.nMessageLength = AVHeader.nBufferLen + AVEnterRoom.nBufferLen;
		header.nCommandID = ProtocolDef.AV_ENTER_ROOM;
		// Milliseconds divided by 1000 give whole seconds since the epoch, and the cast stores
		// them in the header's int field.
		header.nTime = (int)(time.getTimeInMillis()/1000);
		header.nSerialNumber = 1;
		
		System.arraycopy(sUserID.getBytes(), 0, enterRoom.UserID, 0, sUserID.length());
		Struct.CopyByteFromString(sPWD, enterRoom.Password, 0, enterRoom.Password.length);
		System.arraycopy(sRoomID.getBytes(), 0, enterRoom.RoomID, 0, sRoomID.length());
		
		// A non-null argument replaces the stored room password and is sent. With null,
		// RoomPassword keeps whatever the struct was built with, even when SetRoomInfo stored a
		// password.
		if(sRoomPwd != null)
		{
			m_sRoomPWD = sRoomPwd;
			Struct.CopyByteFromString(m_sRoomPWD, enterRoom.RoomPassword, 0, enterRoom.RoomPassword.length);
		}
		
		System.arraycopy(header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(enterRoom.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVEnterRoom.nBufferLen);
		
		AddWriteBuffer(sendBuffer);
	 	
	}
	
	
	/**
	 * Second login step, called by DoGetRoomKey once m_sKey is set. It carries the same IDs and
	 * passwords as EnterRoom plus five fixed Reserve characters and 40 bytes of m_sKey, and it
	 * uses the running serial number instead of 1.
	 */
	public void EnterRoomKey()
	{
		String sUserID = m_myInfo.GetID();  
		String sPWD = m_myInfo.GetPassword();
		String sRoomID = m_sRoomID;
		int nDes = 28;
		
		 Calendar time = Calendar.getInstance();
		
		AVHeader header = new AVHeader();
		AVEnterRoomKey enterRoomKey = new AVEnterRoomKey();
		
		int nSendBuffer = AVHeader.nBufferLen + AVEnterRoomKey.nBufferLen;
		byte[] sendBuffer = new byte[nSendBuffer]; 
		
		header.nMessageLength = AVHeader.nBufferLen + AVEnterRoomKey.nBufferLen;
		header.nTime = (int)(time.getTimeInMillis()/1000);
		header.nSerialNumber = m_nSerialNumber++;
		// logged-in users and guests enter with different commands
		try{
			// The cast throws when SetContext was never called or the application object is not a
			// UserStatus; the catch then sends the guest command, so a failed check has the same
			// effect as a guest login.
			if(((UserStatus)m_Context.getApplicationContext()).GetLoginStatus())
			{
				header.nCommandID = ProtocolDef.AV_ENTER_ROOM_KEY;
			}else
			{
				header.nCommandID = ProtocolDef.AV_GUEST_ENTER_ROOM_KEY;
			}
		}catch(Exception e)
		{
			header.nCommandID = ProtocolDef.AV_GUEST_ENTER_ROOM_KEY;
		}
		
		
		System.arraycopy(sUserID.getBytes(), 0, enterRoomKey.UserID, 0, sUserID.length());
		Struct.CopyByteFromString(sPWD, enterRoomKey.Password, 0, enterRoomKey.Password.length);
		System.arraycopy(sRoomID.getBytes(), 0, enterRoomKey.RoomID, 0, sRoomID.length());
		if(m_sRoomPWD != null)
		{
			Struct.CopyByteFromString(m_sRoomPWD, enterRoomKey.RoomPassword, 0, enterRoomKey.RoomPassword.length);
		}
		enterRoomKey.Reserve[0] = '0';
		enterRoomKey.Reserve[1] = '0';
		enterRoomKey.Reserve[2] = '2';
		enterRoomKey.Reserve[3] = '0';
		enterRoomKey.Reserve[4] = '1';
		
		// Exactly 40 bytes are taken from the key text; nDes is sent as the fixed value 28 set at
		// the top of the method.
		System.arraycopy(m_sKey.getBytes(), 0, enterRoomKey.Des, 0, 40);
		enterRoomKey.nDes = nDes;
		System.arraycopy(header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(enterRoomKey.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVEnterRoomKey.nBufferLen);
		AddWriteBuffer(sendBuffer);
	}
	
	/**
	 * Acts only when the message is exactly a header plus AVRoomKey; any other size does nothing
	 * and also returns 0. The first 100 key bytes are Base64-decoded and then DES-decoded into
	 * OutDate, using nKeyLength as the length. The text "roomID&seconds" is then encoded with
	 * OutDate passed as the third argument, and the result is Base64-encoded into m_sKey before
	 * EnterRoomKey sends it.
	 */
	int DoGetRoomKey(CBuffer buff)
	{
		 Calendar time = Calendar.getInstance();
		if(buff.m_nBufferLen == AVHeader.nBufferLen + AVRoomKey.nBufferLen)
		{
			AVRoomKey key = new AVRoomKey();
			key.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVRoomKey.nBufferLen);
			// The 101st byte stays zero, so the decoder's input ends with a zero byte after the
			// 100 key bytes.
			byte[] keyCom = new byte[101];
			System.arraycopy(key.Key, 0, keyCom, 0, 100);
			byte[] sValue = MyBase64.MyBase64_Decode(keyCom);
			byte[] DeEndKey = new byte[9];
			byte[] OutDate = new byte[512];
			int nInOffset = 0;
			MyDes Des = new MyDes();
			
			Des.MyDes_Decode(sValue, key.nKeyLength, DeEndKey, OutDate, nInOffset);
			
			// Example: room ID 1001 produces "1001&" followed by the current Unix seconds.
			String tempstr = String.valueOf(this.m_sRoomID) + "&"+ String.valueOf(time.getTimeInMillis()/1000);
			byte[] tempDataOut = new byte[512];
			// Java passes nOutLen by value, so the encoder cannot report a length back; the Base64
			// step below works on the whole 512-byte tempDataOut, trailing zero bytes included.
			int nOutLen = 0;
			
			Des.MyDes_Encode(tempstr.getBytes(), tempstr.length(), OutDate, tempDataOut, nOutLen);
			
			sValue = MyBase64.MyBase64_Encode(tempDataOut);
			this.m_sKey = new String(sValue);
			
			EnterRoomKey();
			
		}
		return 0;
	}
	
	/**
	 * Two reply shapes are told apart only by total length. Header plus AVEnterVIPRoomRes is the
	 * full login result. Header plus AVCommonRes is a short reply in which only code 10 is
	 * handled, posted as WM_MULTIROOM_LOGINANOTHER. Any other length, or any other short code,
	 * returns -1 and posts nothing.
	 */
	int EnterServerResponse(CBuffer buff)
	{
		int nResult = 0;
		if(buff.GetBufferLen() == AVHeader.nBufferLen + AVEnterVIPRoomRes.nBufferLen)
		{
			AVEnterVIPRoomRes res = new AVEnterVIPRoomRes();
			res.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVEnterVIPRoomRes.nBufferLen);
			// Masking keeps the low 8 bits, so for example a stored -1 becomes 255 and falls to
			// the default branch, which reports WM_ENTERROOM_FAILED with arg1 0.
			int nLoginResult = res.nResult & 0xff;
			switch(nLoginResult)
			{
			case 0:
				{
					// On success arg1 of WM_ENTERROOM_SUCCESS is 0 when szReserver[1] is the
					// character '0' and 1 for any other byte.
					m_bShuangTong = (res.nParam[1] == 1);
					int nSexFlag = 1;
					if(res.szReserver[1] == '0')
					{
						nSexFlag = 0;
					}
                    m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_SUCCESS,
                    		nSexFlag, 0, 0));
				}break;
			case 2:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_MULTIROOM_PWDERROR,
						0, 0, 0));
				break;
			// Codes 5, 6, 8, 10, 15, 16, 20, 24, 25, 26 and 30 are all posted as
			// WM_ENTERROOM_FAILED with the code itself as arg1, so the UI picks the text. Code 2
			// goes to WM_MULTIROOM_PWDERROR and code 9 to WM_ROOM_CLOSED.
			case 5:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						5, 0, 0));
				break;
			case 6:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						6, 0, 0));
				break;
			case 8:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						8, 0, 0));
				break;
			case 9:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ROOM_CLOSED,
						9, 0, 0));
				break;
			case 10:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						10, 0, 0));
				break;
			// Codes 11 and 12 both post WM_MULTIROOM_KICKED, with arg1 1 or 2 to tell them apart
			// and nParam[3] as arg2.
			case 11:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_MULTIROOM_KICKED,
						1, res.nParam[3], 0));
				break;
			case 12:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_MULTIROOM_KICKED,
						2, res.nParam[3], 0));
				break;
			case 15:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						15, 0, 0));
				break;
			case 16:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						16, 0, 0));
				break;
			case 20:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						20, 0, 0));
				break;
			case 24:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						24, 0, 0));
				break;
			case 25:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						25, 0, 0));
				break;
			case 26:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						26, 0, 0));
				break;
			case 30:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						30, 0, 0));
				break;
			default:
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ENTERROOM_FAILED,
						0, 0, 0));
				
			}
		}else if(buff.GetBufferLen() == AVHeader.nBufferLen + AVCommonRes.nBufferLen)
		{
			AVCommonRes res = new AVCommonRes();
			res.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVCommonRes.nBufferLen);
			if(res.nResult == 10)
			{
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_MULTIROOM_LOGINANOTHER,
						0, 0, 0));
			}else
			{
				nResult = -1;
			}
		}else
		{
			nResult = -1;
		}
		
		return nResult;
	}
	
	
	/**
	 * Compressed form of the initial user list. The bytes from the end of AVInitRoomUser to the
	 * end of the message are compressed, and the struct's nMessageLength gives the expected
	 * unpacked size. Example: a 1000-byte message leaves 1000 minus header minus struct bytes to
	 * unpack. A size mismatch after unpacking drops the message without any post.
	 */
	int InitRoomUserCompass(CBuffer buff)
	{
		AVInitRoomUser regularAV = new AVInitRoomUser();
		regularAV.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVInitRoomUser.nBufferLen);
		int nMessageLength = regularAV.nMessageLength;
		
		//uncompress 
		int nHandleSize = buff.GetBufferLen() - AVHeader.nBufferLen - AVInitRoomUser.nBufferLen;
		if(!HasPayload(buff, AVHeader.nBufferLen + AVInitRoomUser.nBufferLen, nHandleSize))
		{
			return 0;
		}
		byte []SrcData = new byte[nHandleSize];
		System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVInitRoomUser.nBufferLen, SrcData, 0, nHandleSize);
		// An empty tail, where the message ends right after the struct, skips unpacking; a message
		// shorter than header plus struct was already rejected by HasPayload because nHandleSize
		// came out negative.
		if(nHandleSize > 0)
		{
			byte[] Dest = MyZipLib.MyUnZip(SrcData);
			if(Dest.length == nMessageLength)
			{
				// nMessageLength is reused here as the size of the rebuilt message. The struct
				// copied into NewBuffer still holds the unpacked length, and InitRoomUser reads
				// exactly that many XML bytes after it.
				nMessageLength = AVHeader.nBufferLen + AVInitRoomUser.nBufferLen + Dest.length;
				CBuffer NewBuffer = new CBuffer(nMessageLength);
				System.arraycopy(buff.m_buffer, 0, NewBuffer.m_buffer, 0, AVHeader.nBufferLen+AVInitRoomUser.nBufferLen);
				System.arraycopy(Dest, 0, NewBuffer.m_buffer, AVHeader.nBufferLen+AVInitRoomUser.nBufferLen, Dest.length);
				InitRoomUser(NewBuffer);
			}
		}
		return 0;
	}
	
	//process the message we recv
	boolean InitRoomUser(CBuffer buff)
	{
		// Parses the XML snapshot. Each //RU/UI node becomes a UserInfo in m_RoomInfo, //RI
		// supplies the room name, //PL/ID entries join the mic list and //CV/UI entries become
		// anchors with a position. The RU pass has to run first, because the PL and CV passes look
		// users up in the map it fills. The method ends by posting WM_REFRESH_MULTIROOMUSERINFO
		// and returning true.
		AVInitRoomUser regularAV = new AVInitRoomUser();
		regularAV.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVInitRoomUser.nBufferLen);
		
		if(!HasPayload(buff, AVHeader.nBufferLen + AVInitRoomUser.nBufferLen, regularAV.nMessageLength))
		{
			m_binitRoomUser = true;
			return false;
		}
		// One spare byte is allocated, so a zero byte follows the copied XML.
		byte []szContent = new byte[regularAV.nMessageLength + 1];
		int nUserID = 0;
		
		System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVInitRoomUser.nBufferLen, szContent, 0, regularAV.nMessageLength);
		MyXml xml = new MyXml();

		if( xml.loadXML(szContent) == false)
		{
			m_binitRoomUser = true;
			return false;
		}
		
		xml.SelectNodeToList("//RU/UI");
		
		int nPos = 0;
		String sMale = new String("男");
		String sFemale = new String("女");
		String strM = null;
		String strF = null;
		
		try {
			strM = new String(sMale.getBytes(),"GB2312");
			strF = new String(sFemale.getBytes(),"GB2312");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try
		{
			while(xml.QueryNode(false) != null)
			{
				UserInfo userInfo = new UserInfo();
				try
				{
					// A missing or non-numeric attribute throws inside this inner try. The setters
					// that ran before the failure keep their values, and the partly filled
					// UserInfo is still added below.
					String sUserID = xml.GetValueByName("ID");
					userInfo.SetID(sUserID);
					String sBase64Temp = xml.GetValueByName("NM");
					byte[]sValue = MyBase64.MyBase64_Decode(sBase64Temp);

					userInfo.SetName(new String(sValue, "GB2312"));
					String sSex = xml.GetValueByName("SX");
					userInfo.SetSex(sSex);
					userInfo.SetUserGuest("1".equals(xml.GetValueByName("SW")));
					userInfo.SetLeader(Integer.valueOf(xml.GetValueByName("LD")));
					userInfo.SetLevel(Integer.valueOf(xml.GetValueByName("LV")));
					userInfo.SetUserCash(Integer.valueOf(xml.GetValueByName("CS")));
					userInfo.SetIsVip(Integer.valueOf(xml.GetValueByName("VP")));
				}catch (Exception e){
					e.printStackTrace();
				}
				
				// The own-user check runs only when AddRoomUser returns true. On a match m_myInfo
				// is replaced by the server's record, and the password from SetUserInfo is copied
				// over first so it survives the replacement. A non-numeric ID throws here into the
				// outer catch, which ends the RU loop early.
				if(m_RoomInfo.AddRoomUser(userInfo) && (Integer.valueOf(userInfo.GetID()).intValue() == Integer.valueOf(m_myInfo.GetID()).intValue()))
				{
					userInfo.SetPassword(m_myInfo.GetPassword());
					m_myInfo = userInfo;
					String sTmpName = m_myInfo.GetName();
					sTmpName.trim();
					if(sTmpName =="")
					{
						return false;
					}
					
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		xml.SelectNodeToList("//RI");
		if(xml.QueryNode(false) != null)
		{
			try {
				byte[] sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("RN"));
				m_RoomInfo.SetName(new String(sValue, "GB2312"));
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		
		xml.SelectNodeToList("//PL/ID");
		while(xml.QueryNode(false) != null)
		{
			String sUserID = xml.GetValueByName(".");
			UserInfo userInfo = m_RoomInfo.m_mapUserList.get(sUserID);
			if(userInfo != null)
			{
				// IDs that are not in the user map are skipped, so the mic list only gets users
				// that the RU pass added.
				m_RoomInfo.m_listMicList.add(userInfo);
			}
		}
		
		
		xml.SelectNodeToList("//CV/UI");
		while(xml.QueryNode(false) != null)
		{
			String sUserID = xml.GetValueByName("ID");
			// nUserID and nPos are overwritten on each CV entry, so only the last anchor reaches
			// WM_INIT_OUTPUTCTRL below; a value of 0 means no CV entry was read, and then nothing
			// is posted.
			nUserID = Integer.parseInt(sUserID);
			m_RoomInfo.AddAnchor(m_RoomInfo.m_mapUserList.get(sUserID));
			
			nPos = Integer.parseInt(xml.GetValueByName("PS"));
			m_RoomInfo.SetCompere(nUserID, nPos);
		}
		
		if(nUserID != 0)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_INIT_OUTPUTCTRL,
					nUserID, nPos, 0));
		}
		
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_REFRESH_MULTIROOMUSERINFO,
				0, 0, 0));

		return true;
	}
	
	/**
	 * Binary form of the initial user list. AVInitRoomUserEx gives the record count nNum and the
	 * total unpacked size nMessageLength, and the rest of the message is compressed. Once it
	 * unpacks to exactly that size it is cut into nNum fixed tgUserInfo records. Unlike
	 * InitRoomUser, this path posts no refresh message to the UI.
	 */
	int InitStructUser(CBuffer buff)
	{
		
		AVInitRoomUserEx regularAV = new AVInitRoomUserEx();
		regularAV.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVInitRoomUserEx.nBufferLen);
		int nNum = regularAV.nNum;
		int nMessageLength = regularAV.nMessageLength;
		//uncompress 
		int nHandleSize = buff.GetBufferLen() - AVHeader.nBufferLen - AVInitRoomUserEx.nBufferLen;
		
		// Checked before the division below, which would otherwise divide by zero.
		if(nNum ==0)
		{
			return 0;
		}
		
		// Integer division gives the average record size. Example with 100-byte records: nNum 3
		// and nMessageLength 299 give 99, which is below 100, so the message is dropped before any
		// unpacking.
		long nUserInfoSize = nMessageLength/nNum;
		if( nUserInfoSize < tgUserInfo.nBufferLen)
		{
			return 0;
		}
		
		if(!HasPayload(buff, AVHeader.nBufferLen + AVInitRoomUserEx.nBufferLen, nHandleSize))
		{
			return 0;
		}
		byte []SrcData = new byte[nHandleSize];
		System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVInitRoomUserEx.nBufferLen, SrcData, 0, nHandleSize);
		if(nHandleSize > 0)
		{
			byte[] Dest = MyZipLib.MyUnZip(SrcData);
			if(Dest.length == nMessageLength)
			{
				// Dest holds nNum consecutive tgUserInfo records
				for(int i = 0; i < nNum; i++)
				{
					UserInfo userInfo = new UserInfo();
					tgUserInfo userRecord = new tgUserInfo();
					try
					{
						userRecord = new tgUserInfo();
						// Record i starts at byte i times tgUserInfo.nBufferLen in the unpacked
						// data.
						userRecord.SetBuffer(Dest, tgUserInfo.nBufferLen*i, tgUserInfo.nBufferLen); 
						
						
						userInfo.SetID(String.valueOf(userRecord.nUseridx));
						// The name takes a fixed 20 bytes in GBK. trim drops every leading and
						// trailing char at or below U+0020, which removes both padding spaces and
						// trailing zero bytes.
						String sUserName = new String(userRecord.szUserName,0,20, "GBK");
						sUserName = sUserName.trim();
						userInfo.SetName(sUserName);
						
						userInfo.SetSex(new String(userRecord.bySex,0,2, "GBK"));
						// Only the character '0' marks a registered user; any other byte, zero
						// included, sets the guest flag.
						if(userRecord.byUserGuest == '0')
						{
							userInfo.SetUserGuest(false);
						}else
						{
							userInfo.SetUserGuest(true);
						}
						userInfo.SetLeader(userRecord.nLeader);					
						userInfo.SetLevel(userRecord.nLevel);
						userInfo.SetUserCash(userRecord.nCash);					
						userInfo.SetIsVip(userRecord.nWebLevel);
						userInfo.SetWeekStar(userRecord.nRankLevel);
						System.out.println("nLevel = " + userRecord.nLevel);
						System.out.println("nWebLevel = " + userRecord.nWebLevel);
					}catch (Exception e){
						e.printStackTrace();
					}
					
					
					// The admin list is updated only when AddRoomUser returns true and the leader
					// value is 50 or more; AddStructUser does the admin check before adding the
					// user.
					if(m_RoomInfo.AddRoomUser(userInfo))
					{
						if(userInfo.GetLeader() >= 50)
						{
							m_RoomInfo.AddAdmin(userInfo);
						}	
						if(Integer.valueOf(userInfo.GetID()).intValue() == Integer.valueOf(m_myInfo.GetID()).intValue())
						{
							userInfo.SetPassword(m_myInfo.GetPassword());
							m_myInfo = userInfo;
							String sTmpName = m_myInfo.GetName();
							sTmpName.trim();
							if(sTmpName =="")
							{
								return 0;
							}
							
						}
					}
				}		
			}
		}
		return 0;
	}
	
	
	
	/**
	 * One joining user, sent as a single uncompressed tgUserInfo right after the header, parsed
	 * the same way InitStructUser parses its records. When AddRoomUser returns false nothing is
	 * posted; otherwise WM_ADD_USER carries the ID string as obj.
	 */
	int AddStructUser(CBuffer buff)
	{
		tgUserInfo userRecord = new tgUserInfo();
		userRecord.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, tgUserInfo.nBufferLen);
		String sUserID = null;
		UserInfo userInfo = new UserInfo();
		try
		{
			sUserID = String.valueOf(userRecord.nUseridx);
			userInfo.SetID(sUserID);
			
			String sUserName = new String(userRecord.szUserName,0,20, "GBK");
			
			sUserName = sUserName.trim();
			
			userInfo.SetName(sUserName);
			
			userInfo.SetSex(new String(userRecord.bySex,0,2, "GBK"));
			if(userRecord.byUserGuest == '0')
			{
				userInfo.SetUserGuest(false);
			}else
			{
				userInfo.SetUserGuest(true);
			}
			userInfo.SetLeader(userRecord.nLeader);					
			userInfo.SetLevel(userRecord.nLevel);
			userInfo.SetUserCash(userRecord.nCash);					
			userInfo.SetIsVip(userRecord.nWebLevel);
			userInfo.SetWeekStar(userRecord.nRankLevel);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		// m_mapLock is public, so code outside this class can take the same lock before it reads
		// m_RoomInfo's user collections.
		synchronized(m_mapLock)
		{
			if(userInfo.GetLeader() >= 50)
			{
				m_RoomInfo.AddAdmin(userInfo);
			}
			if(!m_RoomInfo.AddRoomUser(userInfo))
			{
				return 0;
			}
		}
		
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ADD_USER, 0, 0, sUserID));
		return 0;
	}
	
	
	/**
	 * The user is put on the mic list whenever the ID is known, whatever nRes is; only nRes 1 also
	 * posts WM_ACCEPTSPEAK with the ID string as obj.
	 */
	int ApplySpeakRes(CBuffer buff)
	{
		AVOnlyUserIDRES msg = new AVOnlyUserIDRES();
		msg.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVOnlyUserIDRES.nBufferLen);
		int nRes = msg.nRes;
		String sUserID = new String(msg.szUserID);
		
		UserInfo userInfo = m_RoomInfo.GetUser(sUserID);
		if(userInfo != null)
		{
			m_RoomInfo.m_listMicList.add(userInfo);
		}
		if(nRes == 1)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ACCEPTSPEAK,
					0, 0, sUserID));
		}
		return 0;
	}
	
	/**
	 * Mirror of ApplySpeakRes: a known user is taken off the mic list whatever nRes is, and only
	 * nRes 1 posts WM_SUCCESS_CANCELSPEAK.
	 */
	int CancelSpeakRes(CBuffer buff)
	{
		AVOnlyUserIDRES msg = new AVOnlyUserIDRES();
		msg.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVOnlyUserIDRES.nBufferLen);
		int nRes = msg.nRes;
		String sUserID = new String(msg.szUserID);
		
		UserInfo userInfo = m_RoomInfo.GetUser(sUserID);
		if(userInfo != null)
		{
			m_RoomInfo.m_listMicList.remove(userInfo);
		}
		if(nRes == 1)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_SUCCESS_CANCELSPEAK,
					0, 0, sUserID));
		}
		return 0;
	}

	/**
	 * Reads VIP/VPR and CIP/CPR from node //I into m_RoomInfo, then uses GetSPInfo to pick the
	 * transfer address. Besides the payload bounds check, the header's nMessageLength has to equal
	 * header plus struct plus XML length exactly, otherwise the method returns -1 without changing
	 * anything.
	 */
	int DoGetTransIP(CBuffer buff)
	{
		int nResult = -1;
		
		AVHeader header = new AVHeader();
		header.SetBuffer(buff.m_buffer);
		
		int nLength = header.nMessageLength;
		
		AVInitRoomUser TransInfo = new AVInitRoomUser();
		TransInfo.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVInitRoomUser.nBufferLen);
		
		if(!HasPayload(buff, AVHeader.nBufferLen + AVInitRoomUser.nBufferLen, TransInfo.nMessageLength))
		{
			return nResult;
		}
		byte []szContent = new byte[TransInfo.nMessageLength + 1];
        System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVInitRoomUser.nBufferLen, szContent, 0, TransInfo.nMessageLength);
		
		int nContlength = TransInfo.nMessageLength;
		
		if(nLength != AVHeader.nBufferLen + AVInitRoomUser.nBufferLen + nContlength)
		{
			return nResult;
		}
		MyXml xml = new MyXml();
		if(xml.loadXML(szContent) == false)
		{
			return nResult;
		}
		
		xml.SelectNodeToList("//I");
		if(xml.QueryNode(false) != null)
		{
			
			// A missing or non-numeric value is printed, and the selection below still runs with
			// whatever addresses m_RoomInfo already held.
			try{
				m_RoomInfo.SetVideoIP(xml.GetValueByName("VIP"));
				m_RoomInfo.SetVideoPort(Integer.parseInt(xml.GetValueByName("VPR")));
				m_RoomInfo.SetCNCIP(xml.GetValueByName("CIP"));
				m_RoomInfo.SetCNCPort(Integer.parseInt(xml.GetValueByName("CPR")));
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// GetSPInfo 1 selects the CIP/CPR pair; 0 and 2 both select the VIP/VPR pair.
		if(GetSPInfo() == 1)//CNC
		{
			m_RoomInfo.SetTransIP(m_RoomInfo.GetCNCIP());
			m_RoomInfo.SetTransPort(m_RoomInfo.GetCNCPort());
		}else
		{
			m_RoomInfo.SetTransIP(m_RoomInfo.GetVideoIP());
			m_RoomInfo.SetTransPort(m_RoomInfo.GetVideoPort());
		}
		nResult = 0;
		
		return nResult;
	}
	
	/**
	 * Resolves the configured host name and compares the address with two configured IPs: 0 when
	 * it matches the value under key "Dianxin", 1 for key "WangTong", and 2 when resolution fails
	 * or neither matches. The DNS lookup blocks; called from DoGetTransIP it runs on the receive
	 * thread.
	 */
	int GetSPInfo()
	{
		String sHost = BaseConfig.GetConfig(m_Context, "HostYu");
		
		String sTelComIP = BaseConfig.GetConfig(m_Context, "Dianxin");
		String sCNCIP = BaseConfig.GetConfig(m_Context, "WangTong");
		InetAddress address = null;
		try {
			address = InetAddress.getByName(sHost);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if(address == null)
		{
			return 2;//default
		}
		String sIP = address.getHostAddress();
		if(sIP.equals(sTelComIP))
		{
			return 0;
		}else if(sIP.equals(sCNCIP))
		{
			return 1;
		}else
		{
			return 2;//default
		}
	}
	
	/**
	 * XML form of one joining user; only the first //UI node is read, and the name is Base64 text
	 * in GB2312. A load failure sets m_binitRoomUser and a missing //UI node returns without a
	 * post. If QueryNode finds no node, WM_ADD_USER is still posted, with a null obj.
	 */
	int AddRoomUser(CBuffer buff)
	{
		AVAddRoomUser AddRoomUser = new AVAddRoomUser();
		AddRoomUser.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVAddRoomUser.nBufferLen);
		
		String sUserID = null;
		if(!HasPayload(buff, AVHeader.nBufferLen + AVAddRoomUser.nBufferLen, AddRoomUser.nMessageLength))
		{
			return 0;
		}
		byte []szContent = new byte[AddRoomUser.nMessageLength + 1];
        System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVAddRoomUser.nBufferLen, szContent, 0, AddRoomUser.nMessageLength);
        
		MyXml xml = new MyXml();

		if( xml.loadXML(szContent) == false)
		{
			m_binitRoomUser = true;
			return 0;
		}
		
		boolean bRes = xml.SelectNodeToList("//UI");
		if(bRes == false)
			return 0;
		if(xml.QueryNode(false) != null)
		{
			UserInfo userInfo = new UserInfo();

			 sUserID = xml.GetValueByName("ID");
			
			userInfo.SetID(sUserID);
			
			try {
				String sBase64Temp = xml.GetValueByName("NM");
				byte[]sValue = MyBase64.MyBase64_Decode(sBase64Temp);
				userInfo.SetName(new String(sValue, "GB2312"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			// Every numeric attribute sits in one try, so the first missing one stops the rest;
			// RL, the week-star level, is read here but not in InitRoomUser.
			try {
				String sSex = xml.GetValueByName("SX");
				userInfo.SetSex(sSex);
				userInfo.SetUserGuest("1".equals(xml.GetValueByName("SW")));
				userInfo.SetLeader(Integer.valueOf(xml.GetValueByName("LD")));
				userInfo.SetLevel(Integer.valueOf(xml.GetValueByName("LV")));
				userInfo.SetUserCash(Integer.valueOf(xml.GetValueByName("CS")));
				userInfo.SetIsVip(Integer.valueOf(xml.GetValueByName("VP")));
				userInfo.SetWeekStar(Integer.valueOf(xml.GetValueByName("RL")));
			}catch (Exception e){
				e.printStackTrace();
			}
			
			synchronized(m_mapLock)
			{
				if(!m_RoomInfo.AddRoomUser(userInfo))
				{
					return 0;
				}
			}
			
		}
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ADD_USER, 0, 0, sUserID));

		
		return 0;
	}
	/**
	 * Lock object taken by AddRoomUser, AddStructUser and UserLeaveRoom around changes to
	 * m_RoomInfo.
	 */
	public Object m_mapLock = new Object();
	
	
	/**
	 * Posts WM_USER_LEAVEROOM with the trimmed ID, then deletes the user from m_RoomInfo under
	 * m_mapLock. The post only queues the Message, so the UI may handle it after the deletion.
	 */
	int UserLeaveRoom(CBuffer buff)
	{
		
		AVDelRoomUser DeleteUser = new AVDelRoomUser();
		DeleteUser.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVDelRoomUser.nBufferLen);
		
		String sUserID = new String(DeleteUser.szUserID);
		sUserID = sUserID.trim();
		if(sUserID != this.m_myInfo.GetID())
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_USER_LEAVEROOM, 0, 0, sUserID));
		}
		
		synchronized(m_mapLock)
		{
			m_RoomInfo.DeleteUser(sUserID);
		}
		return 0;
	}
	
	
	/**
	 * Only nRes 1 is acted on: the user becomes an anchor and the compere at nPos, and
	 * WM_AGREE_COMPERE carries nPos as arg1, the numeric ID as arg2 and the ID string as obj.
	 * ByteArrayToString keeps only the leading digits of szUserID.
	 */
	int CompereEnter(CBuffer buff)
	{
		System.out.println("主持人上麦");
		AVOnlyUserIDRES CompereRes = new AVOnlyUserIDRES();
		CompereRes.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVOnlyUserIDRES.nBufferLen);
		int nRes = CompereRes.nRes;
		int nPos = CompereRes.nPos;			
		String sUserID = ByteArrayToString(CompereRes.szUserID);
		int nUserID = 0;
		if(nRes == 1)
		{
			System.out.println(nRes);
			System.out.println(sUserID);
			m_RoomInfo.AddAnchor(m_RoomInfo.m_mapUserList.get(sUserID));
			nUserID = Integer.parseInt(sUserID);
			m_RoomInfo.SetCompere(nUserID, nPos);
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_AGREE_COMPERE,
				nPos, nUserID, sUserID));
		}
		return 0;
	}
	
	/**
	 * szFromUser becomes arg1 and szToUser becomes arg2 and obj. ByteArrayToInt zeroes szToUser
	 * after its digits in place, so the ByteArrayToString call that follows sees the same digits;
	 * a field without leading digits gives 0 as the number.
	 */
	int ForceCompereLeaveRes(CBuffer buff)
	{
		System.out.println("主持人下麦");
		AVApplyTalkWithOther CompereLeaveRes = new AVApplyTalkWithOther();
		CompereLeaveRes.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVApplyTalkWithOther.nBufferLen);
		int nUserID = ByteArrayToInt(CompereLeaveRes.szFromUser);
		int nCompereID = ByteArrayToInt(CompereLeaveRes.szToUser);
		String sCompereID = ByteArrayToString(CompereLeaveRes.szToUser);
		System.out.println(nUserID);
		System.out.println(nCompereID);
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_COMPERE_LEAVE,
				nUserID, nCompereID, sCompereID));
		return 0;
	}
	
	
	
	
	//改变音频音量 
	int DoRecvChangeAudio(CBuffer buffer)
	{
		// GetRealLen counts the filled bytes. The receive loop only dispatches buffers filled to
		// their allocated length, so this check matches the GetBufferLen checks in other handlers.
		int nResult = 0;
		
		if(buffer.GetRealLen() != AVHeader.nBufferLen + AVUserAudioChange.nBufferLen)
		{
			nResult = -1;
			return nResult;
			 
		}
		
		AVUserAudioChange AudioChange = new AVUserAudioChange();
		AudioChange.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, AVUserAudioChange.nBufferLen);
		
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_CHANGEAUDIO_STATES, 
				AudioChange.nUserID, AudioChange.nState, 0));
		return nResult;
	}
	
	// answers a server heartbeat with a bare header
	int DoHeartBeat(CBuffer buffer)
	{
		 // The reply is written on the receive thread, so a slow write holds up the reading of
		 // further messages until the socket takes the bytes.
		 Calendar time = Calendar.getInstance();
		AVHeader HeartBeat = new AVHeader();
		HeartBeat.nMessageLength = AVHeader.nBufferLen;
	
		HeartBeat.nCommandID = ProtocolDef.AV_HEART_BEAT_RES;
		HeartBeat.nTime = (int)(time.getTimeInMillis()/1000);
		HeartBeat.nSerialNumber = m_nSerialNumber++;
		int nSendBuffer = AVHeader.nBufferLen;
		byte[] sendBuffer = new byte[nSendBuffer];
		System.arraycopy(HeartBeat.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		AddWriteBuffer(sendBuffer);
		
		return 0;
	}
	
	/**
	 * Decodes a chat message. Sender and receiver names are Base64 text in GB2312, CF and CT are
	 * numbers, and Tx is used as it stands. Then nType chooses the post: -1 blocks text, type 1 or
	 * a message addressed to this user goes to the private view, 4, 5 and 6 post block codes 10,
	 * 11 and 12, and anything else goes to the public view. A parse error is printed, and the post
	 * still goes out with a partly filled ChatFont.
	 */
	int ShowChatContent(CBuffer buff)
	{
		
		int nResult = 0;
		
		
		AVTextTalk TextTalk = new AVTextTalk();
		TextTalk.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVTextTalk.nBufferLen);
		if(!HasPayload(buff, AVHeader.nBufferLen + AVTextTalk.nBufferLen, TextTalk.nMessageLength))
		{
			return nResult;
		}
		byte []szContent = new byte[TextTalk.nMessageLength + 1];
    	System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVTextTalk.nBufferLen, szContent, 0, TextTalk.nMessageLength);
    	String sFree = TextTalk.szFree.toString();
		ChatFont tFont = new ChatFont();
		try
		{
			System.out.println("MyXml xml = new MyXml()");
			MyXml xml = new MyXml();
			if(xml.loadXML(szContent, "GB2312") == false)
			{
				return nResult;
			}
			xml.SelectNodeToList("//Log");
			if(xml.QueryNode(false) != null)
			{
				System.out.println("xml.QueryNode(false) != null");
				byte[] sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("Fr")); 
				tFont.sFromUser = new String(sValue, "GB2312");
				sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("To")); 
				tFont.sToUser = new String(sValue, "GB2312");
				System.out.println(tFont.sFromUser);
				tFont.colorFromUser = Integer.valueOf(xml.GetValueByName("CF"));
				tFont.colorToUser = Integer.valueOf(xml.GetValueByName("CT"));
				// CT also serves as the receiver's numeric ID: when it equals this user's ID, the
				// receiver name is replaced by the literal "您" (you). A non-numeric own ID throws
				// into the catch below.
				if(tFont.colorToUser == Integer.parseInt(m_myInfo.m_sID))
				{
					tFont.sToUser = "您";
				}
				
				tFont.sChatContent = xml.GetValueByName("Tx");
				
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if (TextTalk.nType == -1) 
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_BLOCK_TEXTTALK,
							1, 0, 0));
		}
		else if (TextTalk.nType == 1 && sFree == "1")
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_BLOCK_TEXTTALK,
						0, 0, 0));
			
		}
		else
		{
			
			String sToUserID = (new String(TextTalk.szToUserID)).trim();
			//判断是否是send给我的私聊或者是公聊
			if(TextTalk.nType == 1 || sToUserID.equals(m_myInfo.GetID()))
			{
				// arg1 is nType plus 1; arg2 is 0 for type 1 and 1 for a non-private message whose
				// receiver ID equals this user's ID.
				if(TextTalk.nType == 1)
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYPRIVATEMESSAGE,
							 TextTalk.nType+1, 0, tFont));
				}else
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYPRIVATEMESSAGE,
							 TextTalk.nType+1, 1, tFont));
				}
			}else
			{				
				if(TextTalk.nType == 4)
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_BLOCK_TEXTTALK,
							 10, 0, 0));
				}else if(TextTalk.nType == 5)
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_BLOCK_TEXTTALK,
							 11, 0, 0));
				}else if(TextTalk.nType == 6)
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_BLOCK_TEXTTALK,
							 12, 0, 0));
				}else
				{
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYMESSAGE,
							 1, 0, tFont));
				}
			}
		}
		
		return nResult;
	}
	
	/**
	 * Builds the chat XML from 13 name/value pairs, where sInfo[i] names sValue[i], re-parses it
	 * as a check, and sends header plus AVTextTalk plus the GB2312 bytes. nType is 1 for private
	 * and 0 for public. sfont.sTime must be a number, or parseInt throws out of the method before
	 * anything is sent.
	 */
	public boolean SendMessage(ChatFont sfont, String sContent, boolean bPrivate, boolean bValidateCode)
	{
		boolean bResult= true; 
        String sFromUser = null;
        String sToUser = null;
		String sInfo[] = {"Fr", "Fa", "B", "I", "U", "FC", "Tx", "Tp", "To", "CF", "CT", "Ft", "Fs"};
		// Both arrays have to stay the same length and in the same order, and the count 13 passed
		// to GetSendTextXML has to match them.
		String sValue[] = new String[13];
		
		m_tLastFont = sfont;
		if(bValidateCode == false)
		{
			m_sContent = sContent;
		}
		
		try
		{
			byte[] fromUser = sfont.sFromUser.getBytes("GB2312");
			sFromUser = new String(MyBase64.MyBase64_Encode(fromUser));
			
			byte[] toUser = sfont.sToUser.getBytes("GB2312");
			sToUser = new String(MyBase64.MyBase64_Encode(toUser));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		int nTime = Integer.parseInt(sfont.sTime);
		sValue[0] = sFromUser;
		sValue[1] = sfont.sFacePath;
		sValue[2] = (sfont.bIsBold == true ? "1":"0");
		sValue[3] = (sfont.bIsItalics == true ? "1":"0");
		sValue[4] = (sfont.bIsUnderLine == true ? "1":"0");
		sValue[5] = String.valueOf(sfont.color);
		sValue[6] = sContent;
		// Tp is filled only when sTime parses to 10: "10" sends "10", while "5" sends an empty
		// value.
		if(nTime == 10)
		{
			sValue[7] = sfont.sTime;
		}else
		{
			sValue[7] = "";
		}
		sValue[8] = sToUser;
		
		sValue[9] = String.valueOf(sfont.colorFromUser);
		sValue[10] = String.valueOf(sfont.colorToUser);
		sValue[11] = sfont.sFontType;
		sValue[12] = String.valueOf(sfont.nFontSize);
		
		MyXml xml = new MyXml();
		
		if( xml.loadXML(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>").getBytes()) == false)
		{			
			return false;
		}
		
		String sSendData = xml.GetSendTextXML(sInfo, sValue, 13);
		
		//获取时间
		 Calendar time = Calendar.getInstance();
		
		// If the generated text cannot be loaded as XML, nothing is sent and false is returned.
		if( xml.loadXML(sSendData.getBytes()) == false)
		{
			return false;
		}		
		
		byte[] sendData = null; 
		try {
			sendData = sSendData.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// The content length counts GB2312 bytes, not chars: ten Chinese characters add 20 bytes.
		// The header's length covers the whole packet, and AVTextTalk.nMessageLength covers only
		// the XML, which is what the receiving handlers use to find the body.
		int nContentLen = sendData.length;
		int nSendBuffLen = AVHeader.nBufferLen + AVTextTalk.nBufferLen + nContentLen;
		byte[] sendBuffer = new byte[nSendBuffLen];
		
		AVHeader Header = new AVHeader();
		Header.nCommandID = ProtocolDef.AV_TEXT_TALK;
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = nSendBuffLen;
		
		AVTextTalk AVTextTalk = new AVTextTalk();
		
		if(bPrivate)
		{
			AVTextTalk.nType = 1;
		}else
		{
			AVTextTalk.nType = 0;
		}
		
		AVTextTalk.nMessageLength = sendData.length;
		String sToUserIDX = String.valueOf(sfont.colorToUser);
		// Only receiver IDs shorter than 20 characters are copied into szToUserID; a longer one
		// keeps the struct's default.
		if( sToUserIDX.length() < 20)
		{
			AVTextTalk.szToUserID =  sToUserIDX.getBytes();
		}
         
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(AVTextTalk.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVTextTalk.nBufferLen);
		try {
			System.arraycopy(sSendData.getBytes("GB2312"), 0, sendBuffer, AVHeader.nBufferLen + AVTextTalk.nBufferLen, nContentLen);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AddWriteBuffer(sendBuffer);
		
		return bResult;
	}
	
	
	public boolean SendMessage(ChatFont sfont, String sContent, boolean bPrivate)
	{
        // The inner result is ignored, so this overload returns true even when the XML check
        // failed and nothing was sent.
        SendMessage(sfont, sContent, bPrivate, false);
		
		return true;
	}
	
	/**
	 * Same packet as a public SendMessage, except the command is AV_TEXT_TALK_MOBILE and nType is
	 * fixed at 0. It always updates m_sContent and leaves m_tLastFont and the serial number
	 * untouched.
	 */
	public boolean NotVipSendPublicMessage(ChatFont sfont, String sContent)
	{
		boolean bResult= true; 
        String sFromUser = null;
        String sToUser = null;
		String sInfo[] = {"Fr", "Fa", "B", "I", "U", "FC", "Tx", "Tp", "To", "CF", "CT", "Ft", "Fs"};
		String sValue[] = new String[13];
		
		m_sContent = sContent;
		try
		{
			byte[] fromUser = sfont.sFromUser.getBytes("GB2312");
			sFromUser = new String(MyBase64.MyBase64_Encode(fromUser));
			
			byte[] toUser = sfont.sToUser.getBytes("GB2312");
			sToUser = new String(MyBase64.MyBase64_Encode(toUser));
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		int nTime = Integer.parseInt(sfont.sTime);
		sValue[0] = sFromUser;
		sValue[1] = sfont.sFacePath;
		sValue[2] = (sfont.bIsBold == true ? "1":"0");
		sValue[3] = (sfont.bIsItalics == true ? "1":"0");
		sValue[4] = (sfont.bIsUnderLine == true ? "1":"0");
		sValue[5] = String.valueOf(sfont.color);
		sValue[6] = sContent;
		if(nTime == 10)
		{
			sValue[7] = sfont.sTime;
		}else
		{
			sValue[7] = "";
		}
		sValue[8] = sToUser;
		sValue[9] = String.valueOf(sfont.colorFromUser);
		sValue[10] = String.valueOf(sfont.colorToUser);
		sValue[11] = sfont.sFontType;
		sValue[12] = String.valueOf(sfont.nFontSize);
		
		MyXml xml = new MyXml();
		
		if( xml.loadXML(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Log></Log>").getBytes()) == false)
		{			
			return false;
		}
		
		String sSendData = xml.GetSendTextXML(sInfo, sValue, 13);
		
		//获取时间
		 Calendar time = Calendar.getInstance();
		 
		if( xml.loadXML(sSendData.getBytes()) == false)
		{
			return false;
		}		
		
		byte[] sendData = null; 
		try {
			sendData = sSendData.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int nContentLen = sendData.length;
		int nSendBuffLen = AVHeader.nBufferLen + AVTextTalk.nBufferLen + nContentLen;
		byte[] sendBuffer = new byte[nSendBuffLen];
		
		AVHeader Header = new AVHeader();
		Header.nCommandID = ProtocolDef.AV_TEXT_TALK_MOBILE;
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = nSendBuffLen;
		
		AVTextTalk AVTextTalk = new AVTextTalk();
		AVTextTalk.nType = 0;
		
		AVTextTalk.nMessageLength = sendData.length;
		String sToUserIDX = String.valueOf(sfont.colorToUser);
		if( sToUserIDX.length() < 20)
		{
			AVTextTalk.szToUserID =  sToUserIDX.getBytes();
		}
         
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(AVTextTalk.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVTextTalk.nBufferLen);
		try {
			System.arraycopy(sSendData.getBytes("GB2312"), 0, sendBuffer, AVHeader.nBufferLen + AVTextTalk.nBufferLen, nContentLen);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AddWriteBuffer(sendBuffer);
		return bResult;
	}
	/**
	 * The parsed AVTempPost itself travels as obj, so the UI reads its fields; a size mismatch
	 * returns -1 without a post.
	 */
	public int DoRecTempPost(CBuffer buff)
	{
		int nResult = 0;
		if(buff.GetRealLen() != AVHeader.nBufferLen + AVTempPost.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		AVTempPost TempPost = new AVTempPost();
		TempPost.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVTempPost.nBufferLen);
		
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_TEMPPOST, 0, 0, TempPost));
		return nResult;
	}
	
	

	/**
	 * Only result codes 0, 1 and 2 are forwarded, each as arg1 of WM_VALIDATE_CODE with the
	 * trimmed code text as obj; any other code posts nothing and still returns 0.
	 */
	public int DoValidateCode(CBuffer buff)
	{
		int nResult = 0;
		if(buff.GetRealLen() != AVHeader.nBufferLen + AVCodeBase.nBufferLen )
		{
			nResult = -1;
			return nResult;
		}
		AVCodeBase CodeBody = new AVCodeBase();
		CodeBody.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVCodeBase.nBufferLen);
		String strCodeBase = new String(CodeBody.szcode);
		strCodeBase = strCodeBase.trim();
		

		if(CodeBody.nResult == 1)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_VALIDATE_CODE, 1, 0, strCodeBase));
		}
		if(CodeBody.nResult == 2)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_VALIDATE_CODE, 2, 0, strCodeBase));
		}
		if(CodeBody.nResult == 0)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_VALIDATE_CODE, 0, 0, strCodeBase));
		}
		return nResult;
	}
	//颜色部分
	public void SendColorMessage(int nIndex, int nToUseridx)
	{
		//获取时间
		 Calendar time = Calendar.getInstance();
		
		// The sender is this user's numeric ID; a non-numeric ID makes Integer.valueOf throw
		// before anything is sent.
		int nSendBufferLen = AVHeader.nBufferLen + AVColorWord.nBufferLen;
		AVHeader Header = new AVHeader();
		Header.nCommandID = ProtocolDef.AV_MULTIROOM_COLORWORD;
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = nSendBufferLen;
		Header.nSerialNumber = m_nSerialNumber++;
		AVColorWord colorWord = new AVColorWord();
		colorWord.nIndex = nIndex;
		colorWord.nFromUseridx = Integer.valueOf(m_myInfo.GetID());
		colorWord.nToUseridx = nToUseridx;
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(colorWord.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVColorWord.nBufferLen);
		
		AddWriteBuffer(sendBuffer);
		
	}
	
	
	/**
	 * Sends an AVMultiRoomItemMulti with the running header serial number and its own item serial
	 * number; DoConferItemMulti passes the serial number it receives on in the GiftItem.
	 */
	public void ConferItem(int nIndex,int nUserID,int nNum)
	{
		 Calendar time = Calendar.getInstance();
		int nSendBufferLen = AVHeader.nBufferLen + AVMultiRoomItemMulti.nBufferLen;
		AVHeader Header = new AVHeader();
		Header.nCommandID = ProtocolDef.AV_MULTIROOM_CONFERITEM_MULTI;
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = nSendBufferLen;
		Header.nSerialNumber = m_nSerialNumber++;
		
		AVMultiRoomItemMulti SendItem = new AVMultiRoomItemMulti();
		SendItem.nItemIndex = nIndex;
		SendItem.nToUserID = nUserID;
		SendItem.nSendNum = nNum;
		SendItem.nSerialNum = ++m_nItemSerialNum;
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVMultiRoomItemMulti.nBufferLen);
		
		AddWriteBuffer(sendBuffer);
	}
	
	/**
	 * Firework sent to the whole room: nToUserID is the room ID, and the two names are this user's
	 * name, cut to 20 chars, and the room name, each turned into GB2312 bytes and then Base64. If
	 * either Base64 text is longer than 49 characters nothing is sent.
	 */
	public void ConferFireItem(int nIndex)
	{
		int nSendBufferLen = AVHeader.nBufferLen + AVMultiRoomItemUnique.nBufferLen;
		AVHeader Header = new AVHeader();
		Header.nCommandID = ProtocolDef.AV_MULTIROOM_CONFER_FIREITEM;
		Calendar time = Calendar.getInstance();
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = nSendBufferLen;
		Header.nSerialNumber = m_nSerialNumber++;
		
		String sFromName = m_myInfo.GetName();
		String sRoomName = m_RoomInfo.m_sRoomName;
		// Cutting to 20 chars does not bound the encoded size: 20 Chinese characters are 40 GB2312
		// bytes, and standard Base64 of 40 bytes is 56 characters, which exceeds the 49 limit
		// below.
		if(sFromName.length() > 20)
		{
			sFromName = sFromName.substring(0, 20);
		}
		try {
			byte[] szFromTmp = sFromName.getBytes("GB2312");
			sFromName = new String(MyBase64.MyBase64_Encode(szFromTmp));
			
			byte[] szToTmp = sRoomName.getBytes("GB2312");
			sRoomName = new String(MyBase64.MyBase64_Encode(szToTmp));
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(sFromName.length() > 49 || sRoomName.length() > 49)
		{
			return;
		}

		
		// Calendar.MONTH counts from 0, hence the +1. Month, day, hour and minute are each printed
		// with two digits as "MM.dd HH:mm" in local time.
		String strTMP = String.format("%02d", time.get(Calendar.MONTH)+1);
		strTMP += ".";
		strTMP += String.format("%02d", time.get(Calendar.DAY_OF_MONTH));
		strTMP += " ";
		strTMP += String.format("%02d", time.get(Calendar.HOUR_OF_DAY));
		strTMP += ":";
		strTMP += String.format("%02d", time.get(Calendar.MINUTE));
		AVMultiRoomItemUnique SendItem = new AVMultiRoomItemUnique();
		SendItem.nItemIndex = nIndex;
		SendItem.nToUserID = Integer.valueOf(m_sRoomID);
		SendItem.nFromUserID = Integer.parseInt(m_myInfo.GetID());
		SendItem.nSendNum = 1;
		SendItem.nSerialNum = 0;
		SendItem.szUserName = sFromName.getBytes();
		SendItem.szRecUserName = sRoomName.getBytes();
		SendItem.szDate = strTMP.getBytes();
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVMultiRoomItemUnique.nBufferLen);
		
		AddWriteBuffer(sendBuffer);
		
	}
	
	
	/**
	 * The receiver has to be in m_RoomInfo's user list, otherwise nothing is sent. Names are cut,
	 * encoded and size-checked as in ConferFireItem. nNum goes into nItemNumber, and the struct's
	 * own serial number is set to 0.
	 */
	public void ConferItemLuxurious(int nIndex, int nUserID, int nNum, int nSerialNum)
	{
		 Calendar time = Calendar.getInstance();
		int nSendBufferLen = AVHeader.nBufferLen + AVMultiRoomItemUniqueEx.nBufferLen;
		
		AVHeader Header = new AVHeader();
		Header.nCommandID = ProtocolDef.AV_MULTIROOM_CONFER_UNIQUEITEMEX;
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = nSendBufferLen;
		Header.nSerialNumber = m_nSerialNumber++;
		
		UserInfo RecItemUserInfo = m_RoomInfo.GetUser(String.valueOf(nUserID));
		
		if(RecItemUserInfo == null)
		{
			return;
		}
		
		String sFromName = m_myInfo.GetName();
		String sToName = RecItemUserInfo.GetName();
		if(sFromName.length() > 20)
		{
			sFromName = sFromName.substring(0, 20);
		}
		if(sToName.length() > 20)
		{
			sToName = sToName.substring(0, 20);
		}
		try {
			
			byte[] szFromTmp = sFromName.getBytes("GB2312");
		    sFromName = new String(MyBase64.MyBase64_Encode(szFromTmp));
		    
		    
			byte[] szToTmp = sToName.getBytes("GB2312");
		    sToName = new String(MyBase64.MyBase64_Encode(szToTmp));
		    
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		if(sFromName.length() > 49 || sToName.length() > 49)
		{
			return;
		}
	
		
		String strTMP = String.format("%02d", time.get(Calendar.MONTH)+1);
		strTMP += ".";
		strTMP += String.format("%02d", time.get(Calendar.DAY_OF_MONTH));
		strTMP += " ";
		strTMP += String.format("%02d", time.get(Calendar.HOUR_OF_DAY));
		strTMP += ":";
		strTMP += String.format("%02d", time.get(Calendar.MINUTE));
		
		AVMultiRoomItemUniqueEx SendItem = new AVMultiRoomItemUniqueEx();
		
		SendItem.nItemIndex = nIndex;
		SendItem.nToUserID = nUserID;
		SendItem.nFromUserID = Integer.parseInt(m_myInfo.GetID());
		
		SendItem.szUserName = sFromName.getBytes();
		SendItem.szRecUserName = sToName.getBytes();
		SendItem.szDate = strTMP.getBytes();
		SendItem.nItemNumber = nNum;
		SendItem.nSerialNum = 0;
		
		byte[] sendBuffer = new byte[nSendBufferLen];
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(SendItem.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVMultiRoomItemUniqueEx.nBufferLen);
		for(int i = 0; i < sendBuffer.length; i++)
		{
			byte by = sendBuffer[i];
			
		}
		AddWriteBuffer(sendBuffer);
	}
	
	/**
	 * Result of a multi-gift. With nRetVal 1, the sender's and receiver's cash is updated when
	 * either one is this user, the sender side also records two events, and a GiftItem is posted
	 * as WM_ADD_ITEMMESSAGE_MULTI. Codes -1 to -4 post a notice text, and -1 also updates cash.
	 * Handled cases return 1; other codes return 0 silently.
	 */
	public int DoConferItemMulti(CBuffer buff)
	{
		int nResult = 0;
		if(buff.GetBufferLen() != AVHeader.nBufferLen + AVMultiRoomItemMulti.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		
		AVMultiRoomItemMulti ConferItem = new AVMultiRoomItemMulti();
		ConferItem.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVMultiRoomItemMulti.nBufferLen);
		int nItemIndex = ConferItem.nItemIndex;
		int nItemNum = ConferItem.nNum;
		int nRetVal = ConferItem.nRetVal;
		int nFromUserID = ConferItem.nFromUserID;
		int nToUserID = ConferItem.nToUserID;
		int nSendNum = ConferItem.nSendNum;
		int nSerialNum = ConferItem.nSerialNum;
		int nUserCash = ConferItem.nUserCash;
		String sMessage;
		
		if(nRetVal == 1)
		{
			if(nFromUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
				GFAgent.onEvent(m_Context, "ConferItem");
				String sItemIndex =  String.valueOf(nItemIndex);
				MobclickAgent.onEvent(m_Context, "ConferItem", sItemIndex, nSendNum);
			}
			if(nToUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
			}else
			{
				try{
					String sSendType = "";
					// This send-type filter runs whenever this user is not the receiver, including
					// gifts this user sent. Items whose sSendtype is "2" or "3" are not shown and
					// the method returns 0.
					if(UserStatus.m_ItemsList.isEmpty() == false)
					{
						Iterator it = UserStatus.m_ItemsList.iterator();
						while (it.hasNext()) {
							GiftItemEntity item = (GiftItemEntity)it.next();
							// A non-numeric sIndex throws into the catch below, and the gift is
							// then shown without filtering.
							if(Integer.valueOf(item.sIndex).intValue() == nItemIndex)
							{
								if(item.sSendtype != null)
								{
									sSendType = item.sSendtype;
								}
								break;
							}
						}
						if(sSendType.equals("2") || sSendType.equals("3"))
						{
							return 0;
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			
			
			
			
			GiftItem Item = new GiftItem();
			Item.m_nItemIndex = nItemIndex;
			Item.m_nSendNum = nSendNum;
			Item.m_nFromUserID = nFromUserID;
			Item.m_nToUserID = nToUserID;
			Item.m_nSerialNum = nSerialNum;
			Item.m_nItemNum = nItemNum;
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ADD_ITEMMESSAGE_MULTI, 
					1, 0, Item));
			
		}else
		{
			if(nRetVal == -1)
			{
				sMessage = "您的币不足，请充值!";
				m_myInfo.SetUserCash(ConferItem.nUserCash);
			}else if(nRetVal == -2)
			{
				sMessage = "赠送道具失败!";
			}else if(nRetVal == -3)
			{
				sMessage = "赠送失败，你的赠与对象离开了聊天室!";
			}else if(nRetVal == -4)
			{
				sMessage = "不能赠送道具给游客!";
			}else 
			{
				return nResult;
			}
			
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO,
				0, 0, sMessage));
		}
		
		nResult = 1;
		return nResult;
	}
	
	
	/**
	 * Reads nothing from the message and always returns 1.
	 */
	public int DoShowLuckyItemNum(CBuffer buffBuffer)
	{
		int nResult = 1;
		
		return nResult;
	}
	
	/**
	 * The send type travels as a boxed Integer in obj, with the index as arg1 and the user index
	 * as arg2.
	 */
	public int DoItemTip(CBuffer buffer)
	{
		int nResult = 0;
		if(buffer.GetBufferLen() != AVHeader.nBufferLen + AVGItem.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		AVGItem AVGItem = new AVGItem();
		AVGItem.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, AVGItem.nBufferLen);
		
		int nIndex = AVGItem.nIndex;
		int nUserIDX = AVGItem.nUserIDX;
		int nSendtype = AVGItem.nSendtype;
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_GITEM, 
				nIndex, nUserIDX, nSendtype));
		nResult = 1;		
		return nResult;
	}
	
	/**
	 * Same flow as DoConferItemMulti for AVMultiRoomItemUnique, with three differences: the names
	 * are Base64 text in GB2312 and are trimmed, the send count is fixed at 1, and there is no
	 * send-type filter. Success posts WM_ADD_ITEMMESSAGE_LUXURIOUS.
	 */
	public int DoConferItemMultiLuxurious(CBuffer buff)
	{
		int nResult = 0;
		if(buff.GetBufferLen() != AVHeader.nBufferLen + AVMultiRoomItemUnique.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		String sFromUserName = null; 
		String sToUserName = null;		
		
		AVMultiRoomItemUnique ConferItem = new AVMultiRoomItemUnique();
		ConferItem.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVMultiRoomItemUnique.nBufferLen);
		int nItemIndex = ConferItem.nItemIndex;
		int nItemNum = ConferItem.nNum;
		int nRetVal = ConferItem.nRetVal;
		int nFromUserID = ConferItem.nFromUserID;
		int nToUserID = ConferItem.nToUserID;
		int nSerialNum = ConferItem.nSerialNum;
		int nUserCash = ConferItem.nUserCash;
		
		try{
			byte[]sValue = MyBase64.MyBase64_Decode(ConferItem.szUserName);
			sFromUserName = new String(sValue, "GB2312");
			sValue = MyBase64.MyBase64_Decode(ConferItem.szRecUserName);
	    	sToUserName = new String(sValue, "GB2312");

		}
		catch(Exception e)
		{
		   e.printStackTrace();
		}
		if(nRetVal == 1)
		{
			if(nFromUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
				GFAgent.onEvent(m_Context, "ConferItemLuxurious");
				String sItemIndex =  String.valueOf(nItemIndex);
				MobclickAgent.onEvent(m_Context, "ConferItemLuxurious", sItemIndex);
			}
			if(nToUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
			}
			 
			
			GiftItem Item = new GiftItem();
			Item.m_nItemIndex = nItemIndex;
			Item.m_nSendNum = 1;
			Item.m_nFromUserID = nFromUserID;
			Item.m_nToUserID = nToUserID;
			Item.m_nSerialNum = nSerialNum;
			Item.m_nItemNum = nItemNum;
			Item.m_sFromUserName = sFromUserName.trim();
			Item.m_sToUserName = sToUserName.trim();
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ADD_ITEMMESSAGE_LUXURIOUS, 
					1, 0, Item));
			
		}else
		{
			String sMessage;
			
			if(nRetVal == -1)
			{
				sMessage = "您的币不足，请充值!";
				m_myInfo.SetUserCash(ConferItem.nUserCash);
			}else if(nRetVal == -2)
			{
				sMessage = "赠送道具失败!";
			}else if(nRetVal == -3)
			{
				sMessage = "赠送失败，你的赠与对象离开了聊天室!";
			}else if(nRetVal == -4)
			{
				sMessage = "不能赠送道具给游客!";
			}else 
			{
				return nResult;
			}
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO,
				0, 0, sMessage));
		}
		
		nResult = 1;
		return nResult;
	}
	
	
	/**
	 * Same as DoConferItemMultiLuxurious but for AVMultiRoomItemUniqueEx, which is what
	 * ConferItemLuxurious sends; the shown count comes from nItemNumber instead of being fixed at
	 * 1.
	 */
	public int DoConferItemMultiLuxuriousEx(CBuffer buff)
	{
		int nResult = 0;
		if(buff.GetBufferLen() != AVHeader.nBufferLen + AVMultiRoomItemUniqueEx.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		String sFromUserName = null; 
		String sToUserName = null;
		
		AVMultiRoomItemUniqueEx ConferItem = new AVMultiRoomItemUniqueEx();
		ConferItem.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVMultiRoomItemUniqueEx.nBufferLen);
		int nItemIndex = ConferItem.nItemIndex;
		int nItemNum = ConferItem.nNum;
		int nRetVal = ConferItem.nRetVal;
		int nFromUserID = ConferItem.nFromUserID;
		int nToUserID = ConferItem.nToUserID;
		int nSerialNum = ConferItem.nSerialNum;
		int nUserCash = ConferItem.nUserCash;
		int nItemNumber = ConferItem.nItemNumber;
		
		try{
			byte[]sValue = MyBase64.MyBase64_Decode(ConferItem.szUserName);
			sFromUserName = new String(sValue, "GB2312");
			sValue = MyBase64.MyBase64_Decode(ConferItem.szRecUserName);
	    	sToUserName = new String(sValue, "GB2312");

		}
		catch(Exception e)
		{
		   e.printStackTrace();
		}
		
		String sMessage;
		if(nRetVal == 1)
		{
			if(nFromUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
				GFAgent.onEvent(m_Context, "ConferItemLuxuriousEx");
				String sItemIndex =  String.valueOf(nItemIndex);
				MobclickAgent.onEvent(m_Context, "ConferItemLuxuriousEx", sItemIndex);
			}
			if(nToUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
			}
			 
			
			GiftItem Item = new GiftItem();
			Item.m_nItemIndex = nItemIndex;
			Item.m_nSendNum = nItemNumber;
			Item.m_nFromUserID = nFromUserID;
			Item.m_nToUserID = nToUserID;
			Item.m_nSerialNum = nSerialNum;
			Item.m_nItemNum = nItemNum;
			Item.m_sFromUserName = sFromUserName.trim();
			Item.m_sToUserName = sToUserName.trim();
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ADD_ITEMMESSAGE_LUXURIOUS, 
					1, 0, Item));
			
		}else
		{
			if(nRetVal == -1)
			{
				sMessage = "您的币不足，请充值!";
				m_myInfo.SetUserCash(ConferItem.nUserCash);
			}else if(nRetVal == -2)
			{
				sMessage = "赠送道具失败!";
			}else if(nRetVal == -3)
			{
				sMessage = "赠送失败，你的赠与对象离开了聊天室!";
			}else if(nRetVal == -4)
			{
				sMessage = "不能赠送道具给游客!";
			}else 
			{
				return nResult;
			}
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO,
				0, 0, sMessage));
		}
		
		nResult = 1;
		return nResult;
	}
	
	public int DoFireCodeInfo(CBuffer buff)
	{
		// Every result value is forwarded: nResult as arg1 of WM_FIRECODE_INFO, with the trimmed
		// code text as obj.
		int nResult = 0;
		System.out.println("索要烟花验证码");
		if(buff.GetRealLen() != AVHeader.nBufferLen + AVCodeBase.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		AVCodeBase CodeBody = new AVCodeBase();
		CodeBody.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVCodeBase.nBufferLen);
		String strCodeBase = new String(CodeBody.szcode);
		strCodeBase = strCodeBase.trim();
		
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_FIRECODE_INFO, 
				CodeBody.nResult, 0, strCodeBase));
		
		return nResult;
	}
	
	public int SendFireCodeInfo(int nType, int nResult)
	{
		// Answers a fire-code request with the given type and result under
		// AV_ROOMFIRE_CODEINFORES, the same command ID that DoFireCodeResInfo handles when the
		// server sends it.
		m_nSendBuffLen = AVHeader.nBufferLen + AVFireCodeInfo.nBufferLen;
        byte[] sendBuffer = new byte[m_nSendBuffLen];
		AVHeader Header = new AVHeader();
		AVFireCodeInfo FireCodeInfo = new AVFireCodeInfo();
		Calendar time = Calendar.getInstance();
		Header.nCommandID = ProtocolDef.AV_ROOMFIRE_CODEINFORES;
		Header.nTime = (int)(time.getTimeInMillis()/1000);
		Header.nMessageLength = m_nSendBuffLen;
		Header.nSerialNumber = this.m_nSerialNumber++;
		FireCodeInfo.nType = nType;
		FireCodeInfo.nResult = nResult;
		System.arraycopy(Header.GetBuffer(), 0, sendBuffer, 0, AVHeader.nBufferLen);
		System.arraycopy(FireCodeInfo.GetBuffer(), 0, sendBuffer, AVHeader.nBufferLen, AVFireCodeInfo.nBufferLen); 
		
		AddWriteBuffer(sendBuffer);
		return 0;
	}
	
	public int DoFireCodeResInfo(CBuffer buff)
	{
		// Only results -1 and -2 are posted, -1 with nErrorNum as arg2. Any other result still
		// returns 0; a size mismatch returns -1.
		int nResult = -1;
		System.out.println("索要烟花验证码失败");
		if(buff.GetRealLen() != AVHeader.nBufferLen + AVFireCodeInfo.nBufferLen)
		{
			return nResult;
		}
		
		AVFireCodeInfo FireCodeInfo = new AVFireCodeInfo();
		FireCodeInfo.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVFireCodeInfo.nBufferLen);
		if(FireCodeInfo.nResult == -1)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_FIRECODE_INFO_RES, 
					 -1, FireCodeInfo.nErrorNum, 0));
		}
		if(FireCodeInfo.nResult == -2)
		{
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_FIRECODE_INFO_RES,
					-2, 0, 0));
		}
		nResult = 0;
		return nResult;
	}
	
	
	//赠送烟花
	public int DoConferFireItem(CBuffer buff)
	{
		// Expects exactly the AVMultiRoomItemUnique layout that ConferFireItem sends; success
		// posts WM_ADD_ITEMMESSAGE_FIRE with the send count fixed at 1.
		int nResult = 0;
		if(buff.GetBufferLen() != AVHeader.nBufferLen + AVMultiRoomItemUnique.nBufferLen)
		{
			nResult = -1;
			return nResult;
		}
		
		String sFromUserName = null; 
		String sToUserName = null;
		
		AVMultiRoomItemUnique ConferItem = new AVMultiRoomItemUnique();
		ConferItem.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVMultiRoomItemUnique.nBufferLen);
		int nItemIndex = ConferItem.nItemIndex;
		int nItemNum = ConferItem.nNum;
		int nRetVal = ConferItem.nRetVal;
		int nFromUserID = ConferItem.nFromUserID;
		int nToUserID = ConferItem.nToUserID;
		int nSerialNum = ConferItem.nSerialNum;
		int nUserCash = ConferItem.nUserCash;
		
		try{
			byte[]sValue = MyBase64.MyBase64_Decode(ConferItem.szUserName);
			sFromUserName = new String(sValue, "GB2312");
			sValue = MyBase64.MyBase64_Decode(ConferItem.szRecUserName);
	    	sToUserName = new String(sValue, "GB2312");

		}
		catch(Exception e)
		{
		   e.printStackTrace();
		}
		String sMessage;
		
		// A negative nRetVal is a failure: -1 to -4 post their notice as 1132, other negative values
		// post nothing. Every other nRetVal takes the success path and posts 1175. The method
		// returns 0 either way.
		if(nRetVal < 0)
		{
			if(nRetVal == -1)
			{
				sMessage = "您的币不足，请充值!";
				m_myInfo.SetUserCash(ConferItem.nUserCash);
			}else if(nRetVal == -2)
			{
				sMessage = "赠送道具失败!";
			}else if(nRetVal == -3)
			{
				sMessage = "赠送失败，你的赠与对象离开了聊天室!";
			}else if(nRetVal == -4)
			{
				sMessage = "不能赠送道具给游客!";
			}else 
			{
				return nResult;
			}
			
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_NOTIFY_SYSINFO,
				0, 0, sMessage));
		}else
		{
			if(nFromUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
				GFAgent.onEvent(m_Context, "ConferFireItem");
				String sItemIndex =  String.valueOf(nItemIndex);
				MobclickAgent.onEvent(m_Context, "ConferFireItem", sItemIndex);
			}
			if(nToUserID == Integer.valueOf(m_myInfo.GetID()).intValue())
			{
				m_myInfo.SetUserCash(nUserCash);
			}
			
			
			GiftItem Item = new GiftItem();
			Item.m_nItemIndex = nItemIndex;
			Item.m_nSendNum = 1;
			Item.m_nFromUserID = nFromUserID;
			Item.m_nToUserID = nToUserID;
			Item.m_nSerialNum = nSerialNum;
			Item.m_nItemNum = nItemNum;
			Item.m_sFromUserName = sFromUserName.trim();
			Item.m_sToUserName = sToUserName.trim();
			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_ADD_ITEMMESSAGE_FIRE, 
					1, 0, Item));
		}
		
		return nResult;
	}
	
	public int DoRecWinLucky(CBuffer buff)
	{
		// A size mismatch returns 0, the same as success, so Work's result cannot tell the two
		// apart; the AVLuckyWin struct itself is posted as obj.
		if(buff.GetBufferLen() != AVHeader.nBufferLen + AVLuckyWin.nBufferLen)
		{
			return 0;
		}
		AVLuckyWin AVLuckyWin = new AVLuckyWin();
		AVLuckyWin.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVLuckyWin.nBufferLen);
		
		
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYLUCKYMESSAGE, 
				0, 0, AVLuckyWin));
		return 0;
		
	}
	
	public int DoRecBroadWinLucky(CBuffer buff)
	{
		if(buff.GetBufferLen() != AVHeader.nBufferLen + AVLuckyWin.nBufferLen)
		{
			return 0;
		}
		AVLuckyWin AVLuckyWin = new AVLuckyWin();
		AVLuckyWin.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVLuckyWin.nBufferLen);
		
		// arg1 of WM_DISPLAYBROADCASTMESSAGE tells the broadcast kinds apart: 1 from
		// ShowMaxBroadCastContent, 3 from ShowBroadCastContent, 6 here and 7 from
		// DoRecBroadCastMessageEx.
		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYBROADCASTMESSAGE, 
				6, 0, AVLuckyWin));
		
		return 0;
	}
	
	/**
	 * Returns the header's serial number on every path except an XML load failure, which returns
	 * 0. Only messages with nType 1 reach the parsing; the post carries the sender name, the
	 * colour and the text.
	 */
	public int ShowBroadCastContent(CBuffer buff)
	{
		AVHeader Header = new AVHeader();
		Header.SetBuffer(buff.m_buffer);
		int nResult = Header.nSerialNumber;
		AVTextTalk TextTalk = new AVTextTalk();
		TextTalk.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVTextTalk.nBufferLen);
		String sToUserID = new String(TextTalk.szToUserID);
		
		//判断是否是send给我的私聊或者是公聊
		if(TextTalk.nType != 1 || sToUserID == this.m_myInfo.GetID() )
		{
			return nResult;
		}
		if(!HasPayload(buff, AVHeader.nBufferLen + AVTextTalk.nBufferLen, TextTalk.nMessageLength))
		{
			return nResult;
		}
		byte []szContent = new byte[TextTalk.nMessageLength + 1];
		System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVTextTalk.nBufferLen, szContent, 0, TextTalk.nMessageLength);
		try
		{
			MyXml xml = new MyXml();
			if(xml.loadXML(szContent, "GB2312") == false)
			{
				return 0;
			}
			xml.SelectNodeToList("//Log");
			ChatFont tFont = new ChatFont();
			if(xml.QueryNode(false) != null)
			{
				byte[]sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("Fr"));
		    	tFont.sFromUser = new String(sValue, "GB2312");
		    	tFont.colorFromUser = Integer.valueOf(xml.GetValueByName("CF"));
				tFont.sChatContent = xml.GetValueByName("Tx");
				m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYBROADCASTMESSAGE, 3,
						0, tFont));
		    	
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return nResult;
		
	}
	
	/**
	 * Parses when nType is 1 or the header's serial number is positive, and posts with arg1 1; the
	 * return value is the serial number except after an XML load failure, which returns 0.
	 */
	public int ShowMaxBroadCastContent(CBuffer buff)
	{
		AVHeader Header = new AVHeader();
		Header.SetBuffer(buff.m_buffer);
		int nResult = Header.nSerialNumber;
		AVTextTalk TextTalk = new AVTextTalk();
		TextTalk.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVTextTalk.nBufferLen);
		String sToUserID = new String(TextTalk.szToUserID);
		
		//判断是否是send给我的私聊或者是公聊
		if((TextTalk.nType == 1 && sToUserID != this.m_myInfo.GetID()) || nResult > 0 )
		{
			if(!HasPayload(buff, AVHeader.nBufferLen + AVTextTalk.nBufferLen, TextTalk.nMessageLength))
			{
				return nResult;
			}
			byte []szContent = new byte[TextTalk.nMessageLength + 1];
			System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVTextTalk.nBufferLen, szContent, 0, TextTalk.nMessageLength);
			try
			{
				MyXml xml = new MyXml();
				if(xml.loadXML(szContent, "GB2312") == false)
				{
					return 0;
				}
				xml.SelectNodeToList("//Log");
				ChatFont tFont = new ChatFont();
				if(xml.QueryNode(false) != null)
				{
					byte[]sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("Fr"));
			    	tFont.sFromUser = new String(sValue, "GB2312");
			    	tFont.colorFromUser = Integer.valueOf(xml.GetValueByName("CF"));
					tFont.sChatContent = xml.GetValueByName("Tx");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYBROADCASTMESSAGE, 1,
							0, tFont));
			    	
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return nResult;
	}
	
	/**
	 * Same flow as ShowMaxBroadCastContent, reading the AVEnterBroadCast layout instead of
	 * AVTextTalk and posting with arg1 7.
	 */
	public int DoRecBroadCastMessageEx(CBuffer buff)
	{
		AVHeader Header = new AVHeader();
		Header.SetBuffer(buff.m_buffer);
		int nResult = Header.nSerialNumber;
		AVEnterBroadCast enterBroadCast = new AVEnterBroadCast();
		enterBroadCast.SetBuffer(buff.m_buffer, AVHeader.nBufferLen, AVEnterBroadCast.nBufferLen);
		
		String sToUserID = new String(enterBroadCast.szToUserID);
		
		//判断是否是send给我的私聊或者是公聊
		if((enterBroadCast.nType == 1 && sToUserID != this.m_myInfo.GetID()) || nResult > 0 )
		{
			if(!HasPayload(buff, AVHeader.nBufferLen + AVEnterBroadCast.nBufferLen, enterBroadCast.nMessageLength))
			{
				return nResult;
			}
			byte []szContent = new byte[enterBroadCast.nMessageLength + 1];
			System.arraycopy(buff.m_buffer, AVHeader.nBufferLen+AVEnterBroadCast.nBufferLen, szContent, 0, enterBroadCast.nMessageLength);
			
			try
			{
				MyXml xml = new MyXml();
				if(xml.loadXML(szContent, "GB2312") == false)
				{
					return 0;
				}
				xml.SelectNodeToList("//Log");
				ChatFont tFont = new ChatFont();
				if(xml.QueryNode(false) != null)
				{
					byte[]sValue = MyBase64.MyBase64_Decode(xml.GetValueByName("Fr"));
			    	tFont.sFromUser = new String(sValue, "GB2312");
			    	tFont.colorFromUser = Integer.valueOf(xml.GetValueByName("CF"));
					tFont.sChatContent = xml.GetValueByName("Tx");
					m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_DISPLAYBROADCASTMESSAGE, 7,
							0, tFont));
			    	
				}
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return nResult;
		
	}
	
	/**
	 * szContent is GBK text wrapped in an XML declaration and an <info> element so that MyXml can
	 * load it. Its twelve values fill m_RoomInfo's video settings (vt to vr) and audio settings
	 * (at to abt) in order. A missing or non-numeric value throws and stops the rest, leaving the
	 * earlier fields updated; the method still returns 0.
	 */
	public int DoSetAvModal(CBuffer buffer)
	{
		int nResult = -1;
		if(buffer.GetBufferLen() != AVHeader.nBufferLen + AVModalStruct.nBufferLen)
		{
			return nResult;
		}
		
		AVModalStruct pBoby = new AVModalStruct();
		pBoby.SetBuffer(buffer.m_buffer, AVHeader.nBufferLen, AVModalStruct.nBufferLen);
		
		try {
			MyXml xml = new MyXml();
			// trim removes the zero bytes that pad the fixed-size field, so they do not end up
			// inside the XML.
			String s = "<?xml version=\"1.0\" encoding=\"GB2312\"?><info>" + new String(pBoby.szContent, "GBK").trim() + "</info>";
			if(xml.loadXML(s.getBytes()) == false)
			{
				return nResult;
			}
			xml.SelectNodeToList("//info");
			if(xml.QueryNode(false) != null)
			{
				m_RoomInfo.m_videoInfo.nCodecType = Integer.valueOf(xml.GetValueByName("vt"));
				m_RoomInfo.m_videoInfo.nCapWidth = Integer.valueOf(xml.GetValueByName("vw"));
				m_RoomInfo.m_videoInfo.nCapHeight =  Integer.valueOf(xml.GetValueByName("vh"));
				m_RoomInfo.m_videoInfo.nCapFrame =  Integer.valueOf(xml.GetValueByName("vf"));
				m_RoomInfo.m_videoInfo.nBitRate =  Integer.valueOf(xml.GetValueByName("vr"));
				m_RoomInfo.m_audioInfo.nCodecType = Integer.valueOf(xml.GetValueByName("at"));
				m_RoomInfo.m_audioInfo.nSample =  Integer.valueOf(xml.GetValueByName("as"));
				m_RoomInfo.m_audioInfo.nChannels =  Integer.valueOf(xml.GetValueByName("ac"));
				m_RoomInfo.m_audioInfo.nBitSample =  Integer.valueOf(xml.GetValueByName("abs"));
				m_RoomInfo.m_audioInfo.nBitRate =  Integer.valueOf(xml.GetValueByName("ar"));
				m_RoomInfo.m_audioInfo.bOpenAudio =  Integer.valueOf(xml.GetValueByName("ab"));
				m_RoomInfo.m_audioInfo.nSetBufferTime =  Integer.valueOf(xml.GetValueByName("abt"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AvModal", e.toString());

		}
		nResult = 0;
		return nResult;
	}
	
	
	
	
	/**
	 * Keeps the leading ASCII digits. At the first non-digit it zeroes the caller's array from
	 * there up to index 19, then trims and parses. Examples: "12a9" gives 12, and a field starting
	 * with a letter gives an empty string, so the parse fails and 0 is returned. The array is
	 * expected to hold at least 20 bytes whenever it contains a non-digit.
	 */
	int ByteArrayToInt(byte[] byteArrayIn)
	{
		for(int i = 0; i < byteArrayIn.length; i++)
		{
			if(((byteArrayIn[i] & 0xff) >='0' )&& ((byteArrayIn[i] & 0xff)<='9'))
			{
				
			}else
			{
				for(int j = i; j < 20 ; j++)
				{
					byteArrayIn[j] = 0;
				}
				break;
			}
		}
		
		String sByteArray = new String(byteArrayIn);
		sByteArray = sByteArray.trim();
		int ret = 0;
		try
		{ 
			ret = Integer.parseInt(sByteArray);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * True when nLength bytes starting at nOffset fit inside the backing array; the check uses the
	 * array size, not the filled length. The subtraction avoids int overflow: nOffset 40 with
	 * nLength Integer.MAX_VALUE would wrap when added, while the array length minus 40 stays in
	 * range.
	 */
	private static boolean HasPayload(CBuffer buff, int nOffset, int nLength)
	{
		int nAvailable = buff.m_buffer.length;
		return nLength >= 0 && nOffset >= 0 && nOffset <= nAvailable && nLength <= nAvailable - nOffset;
	}
	
	/**
	 * Same digit scan and in-place zeroing as ByteArrayToInt, but returns the trimmed text, which
	 * is empty when the field does not start with a digit.
	 */
	String ByteArrayToString(byte[] byteArrayIn)
	{
		for(int i = 0; i < byteArrayIn.length; i++)
		{
			if(((byteArrayIn[i] & 0xff) >='0' )&& ((byteArrayIn[i] & 0xff)<='9'))
			{
				
			}else
			{
				for(int j = i; j < 20 ; j++)
				{
					byteArrayIn[j] = 0;
				}
				break;
			}
		}
		
		String sByteArray = new String(byteArrayIn);
		sByteArray = sByteArray.trim();
		return sByteArray;
	}
	
	private Runnable m_RunnableReceive=new Runnable()
    {
        public void run()
        {
            // The outer loop restarts reading after any other exception that the inner loop does
            // not catch. Clearing m_bRunning stops it, as do end of stream and a broken connection.
            while (m_bRunning)
            {
                try
                {
                    // Read data
                    do
                    {
                    	// A new message always starts by reading exactly one header, because its
                    	// total length is only known once the header is in.
                    	if(m_ReadBuffer == null)
                    	{
                    		m_ReadBuffer = new CBuffer(AVHeader.nBufferLen);
                    	}
                    	
                    	// read may return fewer bytes than requested, so this loop keeps asking
                    	// for the rest at the fill position. Example: after 3 of the header's
                    	// bytes arrive, the next read starts at offset 3 and asks for the
                    	// remainder.
                    	while(m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen() > 0)
                    	{
                    		int nReadBytes = 0;
                    		try
                    		{
                    			nReadBytes = m_is.read(m_ReadBuffer.m_buffer, m_ReadBuffer.m_nEndPos,m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen());
                    		}catch(SocketTimeoutException e)
                    		{
                    			// On a timeout the same read is retried; this inner loop does not
                    			// check m_bRunning.
                    			continue;
                    		}
                    		
                    		// A result of -1 means end of stream; 0 cannot occur here, because the
                    		// loop only reads when bytes are still missing. The thread posts
                    		// WM_CONNECTION_LOST and ends.
                    		if(nReadBytes <= 0)
                            {
                    			m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_CONNECTION_LOST, 0,
                                         0, 0));
                            	return;
                    		}
                            m_ReadBuffer.SetPos(0, m_ReadBuffer.GetRealLen() + nReadBytes);
                    		
                    	}
                        
                    	AVHeader NowHeader = new AVHeader();
                    	// The header is parsed again on each pass; after the buffer has been grown
                    	// it still starts with the same header bytes.
                    	NowHeader.SetBuffer(m_ReadBuffer.m_buffer);
                    	
                    	if(NowHeader.nMessageLength < AVHeader.nBufferLen)//Bad Data Pack,So skip it
                    		m_ReadBuffer = null;
                    	
                    	// Complete message: drop the buffer so the next pass starts on a fresh
                    	// header, then dispatch it on this receive thread. A handler that throws
                    	// does not get the same message again.
                    	if(NowHeader.nMessageLength == m_ReadBuffer.GetRealLen())
                    	{
                    		//recieved a message
                    		CBuffer WorkBuffer = m_ReadBuffer;
                    		m_ReadBuffer = null;
                    		Work(WorkBuffer);
                    	}else if(NowHeader.nMessageLength < 10485760)
                    	{
                    		// The header announces more bytes than are buffered, and fewer than
                    		// 10485760 (10 MiB), so a buffer of exactly nMessageLength is built
                    		// with the received bytes copied in. Example: with nMessageLength 200,
                    		// the next pass reads 200 minus the header size more bytes; then the
                    		// length check above matches and the message is dispatched.
                    		CBuffer TempBuffer = new CBuffer(NowHeader.nMessageLength);
                        	System.arraycopy(m_ReadBuffer.GetRealBuffer(), 0, TempBuffer.m_buffer, 0, m_ReadBuffer.GetRealLen());
                        	TempBuffer.SetPos(0, m_ReadBuffer.GetRealLen());
                    		m_ReadBuffer = TempBuffer;
                    	}else
                    	{
                    		//big packet
                    		m_Socket.close();
                    		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_CONNECTION_LOST, 0,
                                    0, 0));
                       	 	return;
                    	}
                    } while(m_bRunning);
                } catch (Exception ex)
                {
	            	ex.printStackTrace();
	            	// A broken connection (reset) fails every later read as well, so it ends the
	            	// thread as end of stream does. After QuitRoom m_bRunning is false.
	            	if(ex instanceof IOException && m_bRunning)
	            	{
	            		m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_CONNECTION_LOST, 0,
	            				0, 0));
	            		return;
	            	}
                }
            }
            
        }
    };
   
}
