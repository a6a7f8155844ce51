/*
 * Plain record of one login server's name, two IP addresses, port and id.
 */
package com.Global;

public class LoginServer {
	public String sName;
	public String sCNCIP;
	public String sTELIP;
	public int nPort;
	public int nID;
}
