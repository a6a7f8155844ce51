/*
 * Keeps a cached item configuration XML and the item pictures it names in step with the server.
 * doInBackground asks ChatRoomAPI for the current version. onPostExecute then runs on the main
 * thread and hands a Long version to CheckItemXmlVer, which compares it with the "ver" value in
 * the stored itemconfig.xml. On a mismatch DownloadItemXml rewrites the file on a plain thread and
 * posts DownloadItemPic back through handler; on a match DownloadItemPic runs at once.
 * DownloadItemPic starts another thread that fetches, through saveItemPic, each named picture not
 * yet in the app's files directory.
 */
package com.dorraro.net;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.Global.MyXml;
import com.Global.UserStatus;
import com.Zalveren.Tiao58.BaseConfig;
import com.Zalveren.Tiao58.R;
import com.dorraro.exception.NetAPIException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsyncDownLoadItemXml extends AsyncTask<Void, Void, Object>{
	private Activity con;
	/**
	 * Created when the task is constructed, so it is bound to the constructing thread's looper;
	 * DownloadItemXml posts through it to get back to that thread after its worker thread ends.
	 */
	private Handler handler = new Handler();
	public AsyncDownLoadItemXml(Activity context) { 
		con= context;
	}

	/**
	 * Filled by the picture thread from the picname nodes; as an instance field it keeps earlier
	 * names, so another DownloadItemPic call on the same task appends them again and repeats the
	 * checks.
	 */
	private List<String> m_ItemPicName = new ArrayList<String>();
	@Override
	protected Object doInBackground(Void... params) {
		Object res = null;
		try {
			// The result is a Long version on success or, on NetAPIException, the error message
			// String.
			res = ChatRoomAPI.getInstance().getItemXmlVersion();
			} 
			catch (NetAPIException e) {
				res = e.getErrorMSG();
				if(UserStatus.DeBUG)System.out.println("::::" + res);
			} 				
		return res;
	}
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// Only a Long starts the check; an error String or null leaves the local files alone, so
		// nothing is fetched when the version is unknown.
		if (result instanceof Long) {
			String ver = String.valueOf((Long)result);
			CheckItemXmlVer(ver);
		}
	}
	/**
	 * Every path that cannot confirm a matching local version ends in DownloadItemXml: no file,
	 * failed parse, no items node, null node or any exception. Only an exact match goes on to the
	 * pictures.
	 */
	private void CheckItemXmlVer(String nVer){
		//检测礼物配置文件的版本号，并下载礼物图片
		MyXml ItemXml = new MyXml();
		try {
			boolean bLoad = ItemXml.loadIS(con.openFileInput("itemconfig.xml"), "UTF-8");
			if( !bLoad ) {
				//如果本地无文件或版本不一致时执行下载	
				DownloadItemXml();
				}
			else {
				if( !ItemXml.SelectNodeToList("//items") ){
					//如果本地无文件或版本不一致时执行下载	
					DownloadItemXml();
				}
				else{
					Node p = ItemXml.QueryNode(false);
					if( p != null ) {
						String ver = ItemXml.GetValueByName("ver");
						// A plain string compare: server 12L gives nVer "12", so a stored ver of
						// "11" or "012" both lead to a new download.
						if( ver.equals(nVer) == false )
							DownloadItemXml();
						else{
							DownloadItemPic();
						}
					}
					else{
						//如果本地无文件或版本不一致时执行下载	
						DownloadItemXml();
					}
				}
			}
		} 
		catch (Exception e) {		
		//检测出错时也执行下载
		DownloadItemXml();
		
		}
	}
	private void DownloadItemXml(){	
		// A null config value falls back to the built-in default address.
		String tempUrl = BaseConfig.GetConfig(con, "ItemConfigURL");
		if(tempUrl==null)tempUrl = "http://rooms.example/item/itemconfig.xml";
		// Copied into a final local so the anonymous thread can capture it.
		final String url = tempUrl;
		// 下载连接
		new Thread(){
			public void run(){
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;

				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;

					if(is != null) {
						// Overwrites the same itemconfig.xml that CheckItemXmlVer and
						// DownloadItemPic read, copying the body in 1024-byte chunks.
						fileOutputStream = con.openFileOutput("itemconfig.xml",Context.MODE_WORLD_READABLE);
						byte[] buf = new byte[1024];
						int ch = -1;
						while((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
						}
					}
					fileOutputStream.flush();
					fileOutputStream.close();
					// DownloadItemPic is posted, not called, so it runs on the handler's thread
					// and only after the new file is written and closed.
					handler.post(new Runnable(){
						public void run(){
							DownloadItemPic();
						}
					});					
					System.out.println("下载完成");
				}
				catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					System.gc();
				}
			}
		}.start();
	}
	/**
	 * Loads the stored XML, falls back to the bundled R.raw.itemconfig when that fails, and
	 * returns without downloading if loading, the items node or the query fails.
	 */
	private void DownloadItemPic(){
		//下载礼物图片
		String picRootUrl = BaseConfig.GetConfig(con, "ItemPicRootURL");
		if(picRootUrl==null)picRootUrl = "http://rooms.example/item/";
		final String itempicRootUrl = picRootUrl;
		
		//读取文件
		MyXml ItemXml = new MyXml();
		// Stays false when opening the stored file throws, which sends the code below to the
		// bundled copy.
		boolean bLoad = false;;
		try {
			bLoad = ItemXml.loadIS(con.openFileInput("itemconfig.xml"), "GB2312");
			}
		catch (Exception e) {
			try{
				e.printStackTrace();
			}
			catch (Exception ex){
				System.out.println("没有找到文件，或出现其他异常时");	
				ex.printStackTrace();
				return;
			}
		}
		try{
	        if(!bLoad)
	        	//如果本地文件没打开，就读入默认的礼物xml
	        	bLoad = ItemXml.loadIS(con.getResources().openRawResource(R.raw.itemconfig), "GB2312");
	        if(!bLoad){
				System.out.println("loadXML 失败");	
				return;
			}
	        if( !ItemXml.SelectNodeToList("//items") ){
				System.out.println("SelectNodeToList 失败");	
				return;
			}
	        Node p = ItemXml.QueryNode(false);
	        if( p == null ) {
				System.out.println("QueryNode 失败");	
	        	return ;
	        }
			// Final so the picture thread can read the node list.
			final NodeList nodelist = ItemXml.GetNodeList("//picname");		
			
			// 下载连接
			new Thread(){
				public void run(){
					//压入要下载的图片名
					String str_url = itempicRootUrl;
					for (int i=0;i<nodelist.getLength();i++){
						Node tempnode = nodelist.item(i);
						m_ItemPicName.add(tempnode.getFirstChild().getNodeValue());
					}
					
					for (int k =0;k<m_ItemPicName.size();k++){
						// Plain concatenation: a root ending in "item/" and name "a.png" give
						// ".../item/a.png", stored under "a.png" in getFilesDir.
						String itempicUrl = str_url+m_ItemPicName.get(k);
						File Itemfile = new File(con.getFilesDir(), m_ItemPicName.get(k));
						// Names that resolve anywhere but directly in the files directory, such as
						// "../a.png" or "sub/a.png", are skipped.
						if(!isInFilesDir(Itemfile)){
							continue;
						}
						// An existing file is never fetched again, so a changed picture under an
						// old name keeps its old copy; each fetch is preceded by a 20 ms pause.
						if(!Itemfile.exists()){
							try {
								sleep(20);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						//根据文件名下载
							saveItemPic(itempicUrl,m_ItemPicName.get(k));
						}
					}
				}
			}.start();
		}
		catch (Exception ex){
			System.out.println("没有找到文件，或出现其他异常时");	
			ex.printStackTrace();
		}
	}
	/**
	 * Canonicalizes the file and requires its direct parent to equal the canonical files
	 * directory; an IOException while resolving counts as outside.
	 */
	private boolean isInFilesDir(File file){
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(con.getFilesDir().getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Runs on the picture thread, one blocking GET per call, writing under the same name the File
	 * check used, so a saved picture is skipped next time.
	 */
	private void saveItemPic(String itempicUrl,String ItemPicName){
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(itempicUrl);
			HttpResponse response;

			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();
				entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fileOutputStream = null;

				// only a picture the server found is saved: an error page is no picture
				if(is != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					fileOutputStream = con.openFileOutput(ItemPicName,Context.MODE_WORLD_READABLE);
					byte[] buf = new byte[1024];
					int ch = -1;
					while((ch = is.read(buf)) != -1) {
						fileOutputStream.write(buf, 0, ch);
					}
				}
				fileOutputStream.flush();
				fileOutputStream.close();	
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				// a picture cut short is not kept, so that it is fetched again
				con.deleteFile(ItemPicName);
			} catch (OutOfMemoryError e) {
				// Out-of-memory is only logged here, unlike other exceptions, which also remove
				// the partial file.
				e.printStackTrace();
			}
		}
}
