/*
 * Runs the client side of a binary login over TCP. SetLoginInfo, SetHandler and SetContext must
 * come before ConnectServer, which opens the socket and calls Login. Login writes one frame made
 * of an AVHeader and an AVLogin record, then starts a thread that reads framed replies. Each
 * complete frame goes to Work, which passes login replies to DoLoginRes. DoLoginRes records a
 * success on the UserStatus application and reports every handled result to the Handler.
 */
package com.Socket;

import android.content.Context;
import android.os.Handler;

import com.Global.GlobalDef;
import com.Global.UserStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;

public class LoginSocket {

	Socket m_LoginSocket;
	CBuffer		m_ReadBuffer;
	OutputStream m_os;
	InputStream  m_is;
	
	Handler m_hMessageHandler;
	Context m_Context;

	int m_nLoginType;
	String m_sUser;
	String m_sPassword;
	String m_sHDSerial;

	String m_sServerType;
	
	
	int m_nVer;
 
	String m_sLocalIP;
	
	String m_sWeblevel;
	String m_sServerError;

	
	String m_sNickName;
	String m_sPurl;
	String m_sPname;
	boolean m_bLogin;
	String m_sViplevel;
	int m_nVipMaturity;
	
	String m_sUserID;
	String m_sSex;
	String m_sPhotoURL;
	String m_sUserNameRes;

	private  Thread m_ReceiveThread = null;
	
	/**
	 * Each frame is read in two stages: first a buffer the size of the header, then, once the
	 * header gives the total length, a buffer of that length filled with the rest.
	 */
	private Runnable m_RunnableReceive = new Runnable() {
		
		@Override
		public void run() {

				while(true)
				{
					try{
						if(m_ReadBuffer==null){
							m_ReadBuffer = new CBuffer(Struct.AVHeader.nBufferLen);
						}
						
						// Asks only for the bytes still missing, so a read never takes bytes
						// belonging to the next frame.
						while((m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen())>0){
							byte[] tempBuffer = new byte[m_ReadBuffer.GetBufferLen() - m_ReadBuffer.GetRealLen()];
							int nReadBytes = m_is.read(tempBuffer,0,tempBuffer.length);
							
							//断开
							if(nReadBytes<=0){
								// A read of -1 means end of stream; the thread ends without
								// sending the handler any message.
								return;
							}
							// Appends at the current end position, then advances the real length
							// by the number of bytes read.
							System.arraycopy(tempBuffer, 0, m_ReadBuffer.m_buffer, m_ReadBuffer.m_nEndPos, nReadBytes);
							m_ReadBuffer.SetPos(0, m_ReadBuffer.GetRealLen()+nReadBytes);
						}

						Struct.AVHeader header = new Struct.AVHeader();
						header.SetBuffer(m_ReadBuffer.m_buffer);
						
						//数据收取失败了
						if(header.nMessageLength < Struct.AVHeader.nBufferLen)
						{
							//关闭
							m_ReadBuffer =  null;	
						}
						
						
						// Example: a header giving length L while the buffer holds only the header
						// grows the buffer to L in the branch below, keeping the header bytes. The
						// next pass reads the missing L minus header bytes and then lands here.
						if(header.nMessageLength == m_ReadBuffer.GetRealLen()){
							CBuffer tempbuffer = new CBuffer(m_ReadBuffer);
							// Resetting to null makes the next pass start a fresh header-sized
							// buffer for the following frame.
							m_ReadBuffer = null;
							Work(tempbuffer);
						}else if(header.nMessageLength < 10*1024*1024){
							CBuffer tempBuffer = new CBuffer(header.nMessageLength);
							System.arraycopy(m_ReadBuffer.GetRealBuffer(),0,tempBuffer.m_buffer,0,m_ReadBuffer.GetRealLen());
							tempBuffer.SetPos(0, m_ReadBuffer.GetRealLen());
							m_ReadBuffer = tempBuffer;
						}
						}catch(Exception e){
							e.printStackTrace();	
							// a broken connection fails every later read too: the thread ends
							return;
						}
					}
				
			}
	};
	
	/**
	 * Returns true once the socket is open and the login frame was attempted; the login result
	 * arrives later through the handler. Host, connection or null-field exceptions return false.
	 */
	public boolean ConnectServer(String sServer,int nPort){

		boolean bSuccess = true;
	
		try
		{
			m_LoginSocket = new Socket(sServer,nPort);

			m_os = m_LoginSocket.getOutputStream();//创建向服务器写数据的OutPutStream
			m_is = m_LoginSocket.getInputStream();//创建向服务器读数据的InPutStream
			
			Login();
			
		} catch (Exception e) {
			e.printStackTrace();
			bSuccess = false;
		}
		
		return bSuccess;	
	}
	
	
	public String GetUserID(){
		return m_sUserID;
	}
	
	public String GetServerError(){
		return m_sServerError;
	}
	
	public void SetFileVer(int ver){
		m_nVer = ver;
	}
	
	public void SetLoginInfo(String sServerType,String sUser,String sPsw,int nLoginType,String sHDSerial){
		m_sServerType = sServerType;
		m_sUser = sUser;
		m_sPassword = sPsw;
		m_nLoginType = nLoginType;
		m_sHDSerial = sHDSerial;

	}

	public void SetHandler(Handler handler){
		m_hMessageHandler = handler;
	}

	public void SetContext(Context context){
		m_Context = context;
	}
	
	/**
	 * Always returns false; the login flag that DoLoginRes sets lives in UserStatus.
	 */
	public boolean GetLogin(){
		return false;
	}

	public void Login(){
		
		Calendar time = Calendar.getInstance();
		
		// A user name or password that is empty or longer than 20 characters returns without
		// sending anything, and then no receive thread starts.
		if(m_sUser.length()<=0 || m_sUser.length()>20){
			return;
		}
		
		if(m_sPassword.length()<=0 ||m_sPassword.length()>20){
			return;
		}
		

		
		 Struct.AVHeader header = new Struct.AVHeader();
		 Struct.AVLogin login = new Struct.AVLogin();

		 byte[] sendBuffer = new byte[Struct.AVHeader.nBufferLen+Struct.AVLogin.nBufferLen];
		 
		 // The frame length counts the header itself, the same convention the receive loop uses
		 // when it reads nMessageLength.
		 header.nMessageLength = Struct.AVHeader.nBufferLen+Struct.AVLogin.nBufferLen;
		 header.nCommandID     = ProtocolDef.AV_LOGIN;
		 // Seconds since the epoch, truncated to int.
		 header.nTime          = (int)(time.getTimeInMillis()/1000);
		 header.nSerialNumber  = 1;
		 
		 // Copies into fixed-size byte fields, so the field length bounds what is copied.
		 Struct.CopyByteFromString(m_sUser, login.User, 0, login.User.length);
		 Struct.CopyByteFromString(m_sPassword, login.Password, 0, login.Password.length);
		 login.nLoginType = m_nLoginType;
		 login.nAgentID = 1;
		 
		 System.arraycopy(header.GetBuffer(), 0, sendBuffer, 0, Struct.AVHeader.nBufferLen);
		 System.arraycopy(login.GetBuffer(), 0, sendBuffer, Struct.AVHeader.nBufferLen, Struct.AVLogin.nBufferLen);

		
		
		try {
			// A failed write is only printed; the receive thread below still starts.
			m_os.write(sendBuffer,0,sendBuffer.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//开启客户端接收线程
		m_ReceiveThread = new Thread(m_RunnableReceive);
		m_ReceiveThread.start();
	}
	
	
	/**
	 * Returns -1 for any command other than the login reply; the receive thread ignores the return
	 * value.
	 */
	public int Work(CBuffer buffer){
		int nRet = -1;
		
		Struct.AVHeader header = new Struct.AVHeader();
		
		header.SetBuffer(buffer.m_buffer);

		switch(header.nCommandID){
			case ProtocolDef.AV_LOGIN_RES:
			{
				nRet = DoLoginRes(buffer);
			}
			break;

		}
		
		return nRet;
	}
	
	
	public int DoLoginRes(CBuffer buffer){
		 byte nLoginResult;
		
		 // A reply whose size is not exactly header plus AVLoginRes is dropped, and the handler
		 // gets no message.
		 if(buffer.m_nBufferLen != (Struct.AVHeader.nBufferLen+Struct.AVLoginRes.nBufferLen)){
			return 0; 
		 }
		 
		 Struct.AVLoginRes loginRes = new Struct.AVLoginRes();
		 loginRes.SetBuffer(buffer.m_buffer, Struct.AVHeader.nBufferLen, Struct.AVLoginRes.nBufferLen);
		 
		 nLoginResult = loginRes.nResult;
		 
		 // 0 means success; results 1, 3 and 4 go out as arg1 of WM_LOGIN_FAILED, and any other
		 // value sends nothing.
		 if (nLoginResult == 0) { // 登陆成功
			 try
			 {
				 ((UserStatus)m_Context.getApplicationContext()).SetLoginStatus(true);
				 ((UserStatus)m_Context.getApplicationContext()).m_UserInfo.SetID(new String(loginRes.UserID).trim());
				 ((UserStatus)m_Context.getApplicationContext()).m_UserInfo.SetUserName(new String(loginRes.Reserver).trim());
				 ((UserStatus)m_Context.getApplicationContext()).m_UserInfo.SetPassword(m_sPassword);
			 }catch(Exception e)
			 {
				 e.printStackTrace();
			 }
			 // Runs on the receive thread; the Handler delivers the message on its own looper's
			 // thread.
			 m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_LOGIN_SUCCESS, 0, 0,	0));
				
		 }else if(nLoginResult	== 1){

			 m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_LOGIN_FAILED, 1, 0,	0));
				
		 }
		 else if(nLoginResult	== 3){
			 m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_LOGIN_FAILED, 3, 0,	0));
		 }
		 else if(nLoginResult	== 4){
			 m_hMessageHandler.sendMessage(m_hMessageHandler.obtainMessage(GlobalDef.WM_LOGIN_FAILED, 4, 0,	0));
		 }
	
		return 0;
	}
}
