/*
 * Shows up to ten push messages of one type for the user in Msg.uid and marks that type read as it
 * loads them. onCreate reads the type from the message_type bundle, finds the views, fills the
 * list through setView and wires the buttons. onResume queries again and replaces the adapter, so
 * the list also refreshes after returning from MessageEditor. The edit button passes the same type
 * on to MessageEditor.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.MessageAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.PushMessage;
import com.dorraro.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 某--消息类别的详情界面
 */

public class MessageContent extends Activity 
{

	private  Button back;         //返回按钮;
	private  Button editor;       //编辑按钮;
	private  TextView headText;
	private MessageAdapter messageAdapter = null;
	private  ListView messageListView;
	private PDataBase db = null;
	/**
	 * Read as a long from the incoming bundle and narrowed to int. It is sent on to MessageEditor
	 * with putInt, which reads it back with getInt.
	 */
	private int type;       //消息类别;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.message_content);
        
        UserStatus.register(this);
        
        Bundle bundle = this.getIntent().getBundleExtra("message_type");          //获取消息类别;
        // Without the bundle, onCreate stops before any views or listeners are set up.
        if(bundle == null){   
        	return;
        }
        
        type = Long.valueOf(bundle.getLong("type")).intValue();
        
        getView();
        
        setView(type);
        
        setListener();
    }
    
    private void setListener()
    {
    	back.setOnClickListener(new Button.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				//返回消息列表界面;
				MessageContent.this.finish();
			}
    		
    	});
    	
    	// onResume sets an adapter after onCreate, so an empty list shows the toast, and the
    	// editor opens only when there is data.
    	editor.setOnClickListener(new Button.OnClickListener(){
        	
			@Override
			public void onClick(View v) 
			{   
				//进入消息编辑界面;
				if(messageAdapter != null && messageAdapter.isEmpty()){
					Toast.makeText(MessageContent.this, "无数据", 3000).show(); 
		    	}else
		    	{
		    		Bundle bundle = new Bundle();
					bundle.putInt("type", type);           	
					Intent intent = new Intent();
					intent.setClass(MessageContent.this, MessageEditor.class);                       
					intent.putExtra("message_type", bundle); 
					startActivity(intent);
		    	}		
			}
        	
        });
    }
   
    private void getView()
    {   
    	 back = (Button)findViewById(R.id.msgContentBack);
    	 editor = (Button)findViewById(R.id.msgContentEditor);
    	 headText = (TextView)findViewById(R.id.msgContentHeader);
    	 messageListView = (ListView)findViewById(R.id.message_list);
    }
    
    private void setView(int  type)
    {
    	headText.setText(Utility.getMessageTypeString(type));    
    	List<PushMessage> messagelist = getData(type);
    	// The empty-list toast comes only from here; onResume sets a new adapter even when the
    	// list is empty.
    	if(messagelist == null || messagelist.isEmpty()){
    		Toast.makeText(MessageContent.this, getString(R.string.pushMsg_empty),3000).show();
    	}
    	else
    	{
    		messageAdapter = new MessageAdapter(this,messagelist);
    		messageListView.setAdapter(messageAdapter);
    	}
    }
    
    /**
     * Fetches at most 10 messages of the type for Msg.uid, then marks that user's messages of the
     * type read, both between the same beginTransaction and endTransaction. Because it runs from
     * both setView and onResume, the first display queries twice.
     */
    private List<PushMessage> getData(int  message_type)
    {
    	List<PushMessage> messageList = new ArrayList<PushMessage>();
    	long uid = Msg.uid;
        {
        	 db = PDataBase.getInstance(this);
		     db.open();
		    
		     db.beginTransaction();
		
		     messageList = db.getMessageLimitCountByType(uid,message_type,10);
		     //将此消息设置为已读;
		     db.updateMessageHasRead(uid,message_type);
		     
		     db.endTransaction();
		     db.close();
        }
        return messageList;
    }
    
  
    
    @Override
    protected void onResume() {
    	super.onResume();
    	List<PushMessage> messagelist = getData(type);  
    	messageAdapter = new MessageAdapter(this,messagelist);
    	messageListView.setAdapter(messageAdapter);
    	GFAgent.onResume(this);
		MobclickAgent.onResume(this);
    }
    
   @Override
   protected void onPause() {
	   super.onPause();
	   GFAgent.onPause(this);
	   MobclickAgent.onPause(this);
   }
   
   @Override
	protected void onDestroy() {
		super.onDestroy();
	   	UserStatus.unregister(this);
	 }
}
