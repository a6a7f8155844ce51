/*
 * Reads values from the app's XML config, trying three sources in order: the downloaded private
 * file baseconfig.xml, then baseconfigbackup.xml, then the bundled raw resource baseconfig.
 * GetConfig returns one named value under //Config. GetLoginServerIPList turns every
 * //LoginServerList/Info node into a LoginServer, and GetLoginServerIPs flattens such a list into
 * address strings. The Context-based lookups print errors and return null rather than throwing.
 */
package com.Zalveren.Tiao58;

import android.content.Context;
import android.util.Log;

import com.Global.LoginServer;
import com.Global.MyXml;
import com.Global.UserStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseConfig {

	private final static String TAG = "BaseConfig";

		/**
		 * Returns the text of sTag in the first //Config node, or null when no source loads, the
		 * node is missing, or anything throws.
		 */
		public static String GetConfig(Context ct , String sTag){
			String sValue = null;
			MyXml ConfigXml = new MyXml();
			boolean load =false;
			try {
				load = ConfigXml.loadIS(ct.openFileInput("baseconfig.xml"), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				 e.printStackTrace();
			}
			// Each fallback is tried only when the previous one did not load; if none loads, the
			// select below fails and null is returned.
			try {
				if (!load)
					try {
						load = ConfigXml.loadIS(ct.openFileInput("baseconfigbackup.xml"),
								"UTF-8");// 不能放于文件开始
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (!load)
					try {
						load = ConfigXml.loadIS(ct.getResources().openRawResource(
								R.raw.baseconfig), "UTF-8");// 不能放于文件开始;否则不能更新配置文件
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (!load) {
					if (UserStatus.DeBUG) {
						Log.i(TAG,"LoadXml 失败");
					}
				}
				boolean b = ConfigXml.SelectNodeToList("//Config");
				if (!b) {
					if (UserStatus.DeBUG) {
						Log.i(TAG,"SelectNodeToList 失败");
					}
					return sValue;
				}

				// QueryNode(true) rewinds to the first matched node before QueryNode(false) reads
				// it.
				ConfigXml.QueryNode(true);//Set the first element
				if (ConfigXml.QueryNode(false) == null) {
					if (UserStatus.DeBUG) {
						Log.i(TAG,"QueryNode 失败");
					}
					return sValue;
				}
				if (UserStatus.DeBUG) {
					Log.i(TAG, ConfigXml.GetValueByName(sTag));
				}

				return ConfigXml.GetValueByName(sTag);
			} catch (Exception e) {
				e.printStackTrace();
				if (UserStatus.DeBUG) {
					Log.i(TAG,"没有找到文件，或出现其他异常时");
				}
			}

			return sValue;
		}
		
		
		/**
		 * Returns one LoginServer per //LoginServerList/Info node in document order. It returns
		 * null when nothing matches, when no node is read, or when any value fails; a Port that is
		 * not a number makes Integer.valueOf throw and the whole list is dropped.
		 */
		public static List<LoginServer> GetLoginServerIPList(Context ct){
			
			System.out.println("GetLoginServerIPList");
			
			MyXml ConfigXml = new MyXml();
			boolean load =false;
			List<LoginServer> serverIPList = new ArrayList<LoginServer>(); 
			try {
				load = ConfigXml.loadIS(ct.openFileInput("baseconfig.xml"), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}catch (OutOfMemoryError e) {
				 e.printStackTrace();
			}
			try {
				if (!load)
					try {
						load = ConfigXml.loadIS(ct.openFileInput("baseconfigbackup.xml"),
								"UTF-8");// 不能放于文件开始
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (!load)
					try {
						load = ConfigXml.loadIS(ct.getResources().openRawResource(
								R.raw.baseconfig), "UTF-8");// 不能放于文件开始;否则不能更新配置文件
					} catch (Exception e) {
						e.printStackTrace();
					}
				if (!load) {
					System.out.println("LoadXml 失败");
				}
				boolean b = ConfigXml.SelectNodeToList("//LoginServerList/Info");
				if (!b) {
					System.out.println("SelectNodeToList 失败");
					return null;
				}

				ConfigXml.QueryNode(true);
				boolean getAllNodeData = false;
				// Each QueryNode(false) moves to the next Info node until it returns null, and
				// GetValueByName reads from that current node.
				while(ConfigXml.QueryNode(false) != null){   
					LoginServer loginServer = new LoginServer();
					loginServer.sTELIP = ConfigXml.GetValueByName("IP1");
					System.out.println(loginServer.sTELIP);
					loginServer.sCNCIP = ConfigXml.GetValueByName("IP2");
					System.out.println(loginServer.sCNCIP);
					loginServer.nPort = Integer.valueOf(ConfigXml.GetValueByName("Port"));
					System.out.println(loginServer.nPort);
					
					serverIPList.add(loginServer);
					
					getAllNodeData = true;
					
				}  
				
				if (!getAllNodeData) {
					System.out.println("QueryNode 失败");
					serverIPList = null;
				}

				return serverIPList;
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("没有找到文件，或出现其他异常时");
			}
			
			return null;
		}
		
		
		/**
		 * The login servers' addresses (IP1 and IP2 of each //LoginServerList/Info), in order.
		 */
		public static String[] GetLoginServerIPs(List<LoginServer> servers) {
			// A null list gives an empty array; otherwise there are two entries per server, sTELIP
			// before sCNCIP, so two servers give four strings.
			List<String> ips = new ArrayList<String>();
			if (servers != null) {
				for (LoginServer server : servers) {
					ips.add(server.sTELIP);
					ips.add(server.sCNCIP);
				}
			}
			return ips.toArray(new String[0]);
		}

		/**
		 * Unlike the Context overload, this one reads only the given stream, selects "Config"
		 * rather than "//Config" without rewinding first, and has no try/catch.
		 */
		public static String GetConfig(InputStream is, String sTag) {
			String sValue = null;
			MyXml ConfigXml = new MyXml();
			ConfigXml.loadIS(is, "UTF-8");
			ConfigXml.SelectNodeToList("Config");
			if (ConfigXml.QueryNode(false) != null) {
				sValue = ConfigXml.GetValueByName(sTag);
			}
			return sValue;
		}

}
