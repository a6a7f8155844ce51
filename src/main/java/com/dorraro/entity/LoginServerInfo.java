package com.dorraro.entity;

public class LoginServerInfo
{
    public String sID;                 // Server ID.
    public String sName;               // Server name.
    public String sIP;               // Server IP. 
    public int nPort;             // Server port.

	/**
	 * Only the address is set; sID and sName stay null.
	 */
	public LoginServerInfo(String ip, int port) {
		sIP = ip;
		nPort = port;
	}
}
