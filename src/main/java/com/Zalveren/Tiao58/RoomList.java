/*
 * Shows four room buttons, and each one opens ChatRoom4 for its room: three put the room ID, host
 * and port into intent extras, and one puts a Room object into the shared UserStatus.intentRoom
 * field before starting the activity. On creation it also starts a background thread that fetches
 * an item configuration file over HTTP and writes it to the app's private storage as
 * itemconfig.xml. The Back key is caught and shows a quit dialog, which cancels notifications,
 * finishes every activity in UserStatus.activityList and exits the process. Resume and pause are
 * passed on to two statistics agents.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.entity.Room;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RoomList extends Activity {

	Button ButtonRoom100013 = null;
	Button ButtonRoom100014 = null;
	Button ButtonRoom100006 = null;
	Button ButtonRoom100029 =null;
	NotificationManager m_NotificationManager;
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.roomlist);
		// QuitNotify later uses this manager to cancel all of the app's notifications when the
		// user confirms exit.
		m_NotificationManager = (NotificationManager)getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		ButtonRoom100013 = (Button)findViewById(R.id.Room100013);
		ButtonRoom100014 = (Button)findViewById(R.id.Room100014);
		ButtonRoom100006 = (Button)findViewById(R.id.Real100006);
		ButtonRoom100029 = (Button)findViewById(R.id.Real100029);
		// On the buttons that use extras, ROOMID is put as a String and ROOMPORT as an int, so
		// whoever reads them has to use the matching String and int getters.
		ButtonRoom100013.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(RoomList.this, ChatRoom4.class);
				i.putExtra("ROOMID", "100013");
				i.putExtra("ROOMIP", "192.168.1.75");
				i.putExtra("ROOMPORT", 30003);
				startActivity(i);
			}
		});
		ButtonRoom100014.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// This button hands over the room through the static UserStatus.intentRoom instead
				// of extras, and here the port is a String rather than the int used in the extras.
				Room room=new Room();
				room.rid=100014;
				room.ip="203.0.113.10";
				room.port="30004";
				room.title="测试房间100014";
				UserStatus.intentRoom=room;
				Intent i = new Intent();
				i.setClass(RoomList.this, ChatRoom4.class);
				startActivity(i);
			}
		});
		ButtonRoom100006.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(RoomList.this, ChatRoom4.class);
				i.putExtra("ROOMID", "100006");
				i.putExtra("ROOMIP", "203.0.113.20");
				i.putExtra("ROOMPORT", 30856);
				startActivity(i);
			}
		});
		ButtonRoom100029.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(RoomList.this, ChatRoom4.class);
				i.putExtra("ROOMID", "100029");
				i.putExtra("ROOMIP", "203.0.113.10");
				i.putExtra("ROOMPORT", 30003);
				startActivity(i);
			}
		});
		// The download runs on its own thread, so the screen shows at once and the file arrives
		// later, with no signal back to this activity.
		String itemURL="http://items.example/item/itemconfig.xml";
		DownloadItemXml(itemURL);
	}

/**
 * Streams the response body into the private file. openFileOutput in MODE_PRIVATE without append
 * replaces any earlier copy. Protocol and I/O failures are only printed.
 */
void DownloadItemXml(final String url)
{
	Thread myThread = new Thread()
	{
		@Override
		public void run() 
		{
			HttpClient client = new DefaultHttpClient();  

		    HttpGet get = new HttpGet(url); 

		    HttpResponse response;
			try {
				response = client.execute(get);
				HttpEntity entity = response.getEntity();  
			    long length = entity.getContentLength();  
			    InputStream is = entity.getContent();
			    FileOutputStream fileOutputStream = null;  
	            if (is != null) {  
	              fileOutputStream = openFileOutput("itemconfig.xml", MODE_PRIVATE);
	              byte[] buf = new byte[1024];
	              int ch = -1;
	              int count = 0;
	              // read returns how many bytes it filled, so only buf[0..ch) is written; for
	              // example, a 2500-byte body goes out as 1024, 1024 and 452 bytes.
	              while ((ch = is.read(buf)) != -1) {  
	                fileOutputStream.write(buf, 0, ch);  
	                count += ch;  
	                }  
	              }  
	            fileOutputStream.flush();  
	            fileOutputStream.close();  
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}  
		}
    };
    myThread.start();
}

/**
 * Posts update() through the handler, which was built on the thread that constructed this
 * activity, so a worker thread can call this and the activity still starts on the main thread.
 */
void down() {
	handler.post(new Runnable() {
      public void run() {
		  update();
      }
	});	
}

/**
 * Opens a package file at a fixed external-storage path with the package-archive MIME type, which
 * the system routes to its package installer.
 */
void update() {
	Intent intent = new Intent(Intent.ACTION_VIEW);
	intent.setDataAndType(Uri.fromFile(new File("/sdcard/LocalBrowser.apk")),
	"application/vnd.android.package-archive");
	startActivity(intent);
	} 

void DownLoadFaceXml() {
}

/**
 * The positive button cancels notifications, finishes each non-null activity registered in
 * UserStatus.activityList, then calls System.exit(0). The neutral button's empty handler just lets
 * the dialog dismiss.
 */
void QuitNotify() {
	AlertDialog exitDialog = new AlertDialog.Builder(this).setTitle("退出程序")
			.setMessage("是否退出程序！").setPositiveButton("退出",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							m_NotificationManager.cancelAll();
							for(int i=0;i<UserStatus.activityList.size();i++)
							{
							if (UserStatus.activityList.get(i) != null)
							UserStatus.activityList.get(i).finish();
							}
							System.exit(0);	
							}}).setNeutralButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			exitDialog.show();
}

/**
 * Back is consumed by returning true and never reaches the default handler, so leaving this screen
 * with Back always goes through the quit dialog; every other key keeps its default handling.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean flag = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		QuitNotify();
		flag = true;
	} else {
		flag = super.onKeyDown(keyCode, event);
	}
	return flag;
		}
@Override
protected void onResume() {
  super.onResume();
  
  // Each agent's onResume here is paired with its onPause in onPause below.
  GFAgent.onResume(this);
  MobclickAgent.onResume(this);
}
@Override
protected void onPause() {  
super.onPause();  
GFAgent.onPause(this);
MobclickAgent.onPause(this);
}
}
