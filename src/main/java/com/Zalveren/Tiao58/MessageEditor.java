/*
 * Lets the user delete push messages of one type for the user in Msg.uid, either all at once or
 * only those selected in the list. onCreate reads the type with getInt, loads up to ten messages
 * through getData and wires four controls. editorAdapter stays null when nothing was loaded, and
 * both delete actions then just show the empty toast. Each database action opens the database,
 * works between beginTransaction and endTransaction, and closes it. Unlike MessageContent, loading
 * here does not mark messages read.
 */
package com.Zalveren.Tiao58;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Global.UserStatus;
import com.vellazo.sdk.statitistics.GFAgent;
import com.mobclick.android.MobclickAgent;
import com.dorraro.adapter.MessageEditorAdapter;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.PushMessage;
import com.dorraro.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * 某--消息列表的编辑界面；
 */
public class MessageEditor extends Activity 
{
	private  Button allDelete;         //全部删除按钮;
	private  Button cancel;       //取消按钮;
	private  TextView headText;
	private  ListView msgEditorListView;
	private  ImageView delete;   // 删除按钮;
	private  int  type;       //消息类别;
	private  PDataBase db = null;
	/**
	 * Null when the first load was empty; replaced with a fresh adapter after each delete of
	 * selected messages.
	 */
	private  MessageEditorAdapter editorAdapter;
	public static final String TAG = "MessageEditor";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.message_editor);
        
        UserStatus.register(this);
        
        Bundle bundle = this.getIntent().getBundleExtra("message_type");          //获取消息类别;
        if(bundle == null){   
        	return;
        }
        
        // MessageContent puts the type with putInt, so getInt matches it.
        type = bundle.getInt("type");
        
        getView();
        
        setView(type);
        
        setListener();
       
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	   	UserStatus.unregister(this);
	 }
	
    private void setListener()
    {
       allDelete.setOnClickListener(new Button.OnClickListener(){

			//全部删除---某个消息类别下的  消息;
			@Override
			public void onClick(View v) {

				
				if(editorAdapter == null){
					Toast.makeText(MessageEditor.this,getString(R.string.pushMsg_empty), Toast.LENGTH_SHORT).show();
				}else
				{
					// The database is cleared first, then the adapter empties its list in place
					// instead of querying again.
					deleteAllMessage(type);     //删除符合条件的所有消息;	
					editorAdapter.removeAll();
				}
				
			}
    	  	
       });
       
       // Only finishes; deletions already made by the delete buttons are written to the database
       // and stay.
       cancel.setOnClickListener(new Button.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			//编辑消息界面不保存修改过的信息，直接退出;
			MessageEditor.this.finish();
		}
    	   
       });
       
       msgEditorListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Clicking anywhere in the row flips its checkbox, which is found by
			// msg_editor_checkbox in that row's view.
			CheckBox checkbox = (CheckBox)view.findViewById(R.id.msg_editor_checkbox);
			if(checkbox.isChecked()){
				checkbox.setChecked(false);
			}
			else
			{
				checkbox.setChecked(true);
			}
		}
    	   
       });
       
       delete.setOnClickListener(new Button.OnClickListener(){

		@Override
		public void onClick(View v) 
		{
			//本地数据库删除选中的消息;
			if(editorAdapter == null){
				Toast.makeText(MessageEditor.this,getString(R.string.pushMsg_empty), Toast.LENGTH_SHORT).show();
			}  
			else
			{
			    // After deleting, the list is read again and a new adapter is set, so the
			    // selection starts empty.
			    deleteMessage();          
			    //重新查询数据库，刷新界面;
			    List<PushMessage> messagelist = getData(type);
			    editorAdapter = new MessageEditorAdapter(MessageEditor.this,messagelist);
			    msgEditorListView.setAdapter(editorAdapter);
			}
		}
    	   
       });
    }
    
    private void getView()
    {
    	allDelete = (Button)findViewById(R.id.msg_editor_allDelete);
   	    cancel = (Button)findViewById(R.id.msg_editor_cancel);
   	    headText = (TextView)findViewById(R.id.msg_editor_header);
   	    msgEditorListView = (ListView)findViewById(R.id.msg_editor_list);
   	    delete = (ImageView)findViewById(R.id.msg_editor_delete);
    }

    private void setView(int  type)
    {
    	headText.setText(Utility.getMessageTypeString(type));    
    	List<PushMessage> messagelist = getData(type);
    	
    	if(messagelist == null || messagelist.isEmpty()){
    		Toast.makeText(MessageEditor.this, getString(R.string.pushMsg_empty),3000).show();
    	}
    	else
    	{
    		editorAdapter = new MessageEditorAdapter(MessageEditor.this,messagelist);
    		msgEditorListView.setAdapter(editorAdapter);
    	}    
    }
    
    /**
     * Fetches at most 10 messages of the type for Msg.uid, the same query MessageContent uses,
     * without changing their read state.
     */
    private List<PushMessage> getData(int  message_type)
    {
    	List<PushMessage> messageList = new ArrayList<PushMessage>();
    	
		// 查找符合要求的消息;
    	{
    		db = PDataBase.getInstance(this);
		    db.open();
		    
		    db.beginTransaction();
		
		    messageList = db.getMessageLimitCountByType(Msg.uid,message_type,10);
		
		    db.endTransaction();
		    db.close();
    	}
    	return messageList;
    }
    
    private void  deleteAllMessage(int message_type)
    {
    	{
    		db = PDataBase.getInstance(this);
		    db.open();
		    
		    db.beginTransaction();
		    // Deletes the type's messages of the same user as getData, and those for everyone.
		    db.deleteMessageByType(Msg.uid, message_type);
		    db.endTransaction();
		    db.close();
    	}
    	
    }
    
    /**
     * Deletes each id from editorAdapter.getSelectList one at a time inside a single begin/end
     * pair. With no selection nothing is deleted, though the database is still opened and closed.
     */
    private void deleteMessage()
    {
    	List<Long> ids = editorAdapter.getSelectList();
    	{
    		db = PDataBase.getInstance(this);
		    db.open();
		    
		    db.beginTransaction();
		    for( Long deleteMessageID: ids)
		    {   
		    	if (UserStatus.DeBUG)
		    	Log.i(TAG,"deleteMessageID>>"+deleteMessageID);
		    	db.deleteMessageByMessageID(deleteMessageID);
		    }
		    db.endTransaction();
		    db.close();
    	}
    }
   @Override
   protected void onResume() {
	   super.onResume();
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
