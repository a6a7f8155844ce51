package com.Zalveren.Tiao58;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.dorraro.adapter.GiftAdapter;
import com.dorraro.adapter.GridAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChatRoom4 extends Activity
{
	private RelativeLayout		inputLayout		      = null;
	private TabHost 			chatBlockTabHost      = null;
	private TextView            accountNum            = null;
	private ImageView           giftIcon              = null;
	private CheckBox            isPrivateChechBox     = null;
	private RelativeLayout      faceLayout            = null;
	private EditText			inputChatEditText      = null;  
	private GridView            colorBarTable         = null;
	private GridView            faceTable             = null;
    private GridView            giftTable             = null;
	private Spinner             choiceUserSpinner     = null;
    private RelativeLayout      roomChioceLayout      = null;
    private TextView            hornNewMsgCount       = null;
    private int                 hornNewMsgCountNum    = 0;
    private Map<String,String>  choiceUserMap         = null;   
    private GridAdapter         faceAdapter           = null;
    private GiftAdapter         giftAdapter           = null;
    private ChatFont			m_Font                = new ChatFont();
    private Map<Integer,String> m_FacesMap            = null;
    private Spinner             giftNumSpinner        = null;
	
	private Object m_ChatRoomMapLock = new Object();
	RoomSocket m_Socket = null;				// Socket
	boolean isNotVipSendPublicMessage = false;
	boolean m_bBlockSysInfo = false;
    private void onHornChatNewMessagePrompt()
    {

        //如果当前不是喇叭聊天界面，增加新消息提示
        if(chatBlockTabHost.getCurrentTab() != 2)
        {
            // The count keeps growing past 100, but anything from 100 up is shown as "N".
            ++hornNewMsgCountNum;
            if(hornNewMsgCountNum >= 100 )
                hornNewMsgCount.setText("N");
            else
                hornNewMsgCount.setText(hornNewMsgCountNum+"");
            if(hornNewMsgCountNum > 0)
                hornNewMsgCount.setVisibility(View.VISIBLE);
            else
                hornNewMsgCount.setVisibility(View.GONE);
        }
 
    }
	 /**
		 * 初始化系统表情（资源ID -> 表情名称）
		 */
		private void initFacesMap()
		{
		    m_FacesMap = new HashMap<Integer,String>();

		    m_FacesMap.put(R.raw.face48, "/爱心/");

		  
		    m_FacesMap.put(R.raw.face2, "/傲慢/");
		    m_FacesMap.put(R.raw.face3, "/白眼/");
		    m_FacesMap.put(R.raw.face6, "/拜拜/");
		    m_FacesMap.put(R.raw.face21, "/抱抱/");
		    m_FacesMap.put(R.raw.face5, "/鄙夷/");
		    m_FacesMap.put(R.raw.face7, "/搽汗/");
		    m_FacesMap.put(R.raw.face13, "/出糗/");
		    m_FacesMap.put(R.raw.face9, "/倒霉/");
		    m_FacesMap.put(R.raw.face11, "/叼烟/");
		    m_FacesMap.put(R.raw.face59, "/凋谢/");
		  
		    m_FacesMap.put(R.raw.face55, "/高手/");
		    m_FacesMap.put(R.raw.face52, "/勾引/");
		    m_FacesMap.put(R.raw.face16, "/憨笑/");
		    m_FacesMap.put(R.raw.face54, "/好的/");
		    m_FacesMap.put(R.raw.face8, "/号哭/");
		    m_FacesMap.put(R.raw.face50, "/红唇/");
		    m_FacesMap.put(R.raw.face19, "/坏笑/");
		    m_FacesMap.put(R.raw.face56, "/咖啡/");

		    
		    m_FacesMap.put(R.raw.face23, "/酷酷/");
		    m_FacesMap.put(R.raw.face25, "/快嘴/");
		    m_FacesMap.put(R.raw.face28, "/冷汗/");
		    m_FacesMap.put(R.raw.face58, "/玫瑰/");
		    m_FacesMap.put(R.raw.face29, "/呕吐/");
		    m_FacesMap.put(R.raw.face30, "/敲打/");
		    m_FacesMap.put(R.raw.face47, "/亲嘴/");
		    m_FacesMap.put(R.raw.face31, "/色色/");
		    
		  
		    m_FacesMap.put(R.raw.face32, "/傻笑/");
		    m_FacesMap.put(R.raw.face33, "/伤心/");
		    m_FacesMap.put(R.raw.face34, "/生气/");
		    m_FacesMap.put(R.raw.face53, "/胜利/");
		    m_FacesMap.put(R.raw.face26, "/睡着/");
		    m_FacesMap.put(R.raw.face35, "/讨厌/");
		    m_FacesMap.put(R.raw.face36, "/偷笑/");
		    m_FacesMap.put(R.raw.face37, "/哇塞/");
		    m_FacesMap.put(R.raw.face1, "/微笑/");
		    m_FacesMap.put(R.raw.face38, "/为难/");
		    m_FacesMap.put(R.raw.face39, "/委屈/");
		    m_FacesMap.put(R.raw.face51, "/握手/");
		    
		    m_FacesMap.put(R.raw.face14, "/吓着/");
		    m_FacesMap.put(R.raw.face61, "/小刀/");
		    m_FacesMap.put(R.raw.face49, "/心碎/");
		    m_FacesMap.put(R.raw.face15, "/羞人/");
		    m_FacesMap.put(R.raw.face10, "/洋洋/");
		    m_FacesMap.put(R.raw.face24, "/要哭/");
		    m_FacesMap.put(R.raw.face41, "/疑问/");
		    
		   
		    m_FacesMap.put(R.raw.face42, "/阴险/");
		    m_FacesMap.put(R.raw.face44, "/郁闷/");
		    m_FacesMap.put(R.raw.face45, "/晕了/");
		    m_FacesMap.put(R.raw.face46, "/抓狂/");
		    m_FacesMap.put(R.raw.face18, "/装怜/");
		    m_FacesMap.put(R.raw.face62, "/足球/");

		}
	
    
   private void initFaceGridView()
   {
       if(m_FacesMap == null)
           initFacesMap();
       // Keys come out in HashMap order, not in the order they were put, so the grid order does
       // not follow the listing in initFacesMap.
       ArrayList<Integer> resIDs = new ArrayList<Integer>();
       for(Iterator<Integer> it = m_FacesMap.keySet().iterator(); it.hasNext();) 
       {
               resIDs.add(it.next());      
       }  
          
       //设置表情适配器
       faceAdapter = new GridAdapter(ChatRoom4.this, resIDs);
       faceAdapter.setBackColor(0);
       faceAdapter.setImageSize(-1, -1);
       faceTable.setAdapter(faceAdapter);
       
       faceTable.setOnItemClickListener(new AdapterView.OnItemClickListener(){
           public void onItemClick(AdapterView<?> parent, View view, int position, long id)
           {
                   // The clicked item's string form is parsed back into the resource ID that
                   // InsertFace expects.
                   onClick_InsertFace(Integer.parseInt(parent.getItemAtPosition(position).toString()));
        }});
   }

	
   private void onButtonAddFace()
    {
        // The other panels are hidden first, so the face table is the only one showing.
        if(giftTable.getVisibility() == View.VISIBLE)
            giftTable.setVisibility(View.GONE);
        if(colorBarTable.getVisibility() == View.VISIBLE)
            colorBarTable.setVisibility(View.GONE);
        if(roomChioceLayout.getVisibility() == View.VISIBLE)
            roomChioceLayout.setVisibility(View.GONE);
        {
            if(faceAdapter != null)
            {
                if(faceTable.getVisibility() == View.GONE)
                    faceTable.setVisibility(View.VISIBLE);
            }
            else
                initFaceGridView();
        }
    }
  
  /**
   * 插入表情
   */
  private void onClick_InsertFace(int drawResID) 
  {
      CharSequence faceText = Html.fromHtml("<img src='" + drawResID + "'/>", ChatRoom4.this.msgImageGetter, null);
      int index = inputChatEditText.getSelectionStart();
      Editable etb = inputChatEditText.getText();
      int length = etb.length();
      // When the caret is inside the text, the text is rebuilt as before + face + after. When it
      // is at the end, the face is simply appended.
      if(index < length)
      {
          CharSequence all = etb.subSequence(0, length);
          CharSequence before = all.subSequence(0, index);
          CharSequence after = all.subSequence(index, length);
          inputChatEditText.setText(null);
          inputChatEditText.append(before);
          inputChatEditText.append(faceText);
          inputChatEditText.append(after);
      }
      else
          inputChatEditText.append(faceText);
      
      // Html.fromHtml turns the img tag into a single object-replacement character carrying an
      // ImageSpan. So the caret moves one place past the inserted face, e.g. from 3 to 4.
      inputChatEditText.setSelection(index+1);
  }
	
  private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() 
  {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
	    {
	        GiftItemEntity gift = (GiftItemEntity) parent.getItemAtPosition(position);
	        // sIndex is a string and must parse as an int; otherwise valueOf throws inside the
	        // click handler.
	        sendItem(Integer.valueOf(gift.sIndex));
    }};
    
    private void initGiftViewOther()
    {
        giftAdapter = new GiftAdapter(this, UserStatus.m_ItemsList);
            
        giftTable.setAdapter(giftAdapter);
        giftTable.setOnItemClickListener(listener);
        
        //初始化下拉赠送数量框
        initGiftNumSpinner();
        //更新账户金额
        setUserCash();

    }
    private void initGiftNumSpinner()
    {
        //初始化选择框
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_gift_num_item);
        // These are the preset gift quantities. sendItem parses the selected entry as an int.
        int[] numArray = {1,18,99,520,666,888,920,999,1314,9999};
        for(int i = 0; i< numArray.length; i++)
            adapter.add(String.valueOf(numArray[i]));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        giftNumSpinner.setAdapter(adapter);
				
		//添加事件Spinner事件监听  
        giftNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				  
				  @Override  
				  public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
					  parent.setVisibility(View.VISIBLE);
				 }

				  @Override  
				  public void onNothingSelected(AdapterView<?> arg0) {
				  }
            });
				
    }
	
   private void onButtonMoreItem()
   {	    
       try
       {
        if(isPrivateChechBox.getVisibility() == View.VISIBLE)
            isPrivateChechBox.setVisibility(View.GONE);
        //隐藏表情表格
        if(faceTable.getVisibility() == View.VISIBLE)
            faceTable.setVisibility(View.GONE);
        if(colorBarTable.getVisibility() == View.VISIBLE)
            colorBarTable.setVisibility(View.GONE);
 
        //隐藏输入框
        if(inputLayout.getVisibility() == View.VISIBLE)
            inputLayout.setVisibility(View.GONE);
        if(roomChioceLayout.getVisibility() == View.VISIBLE)
            roomChioceLayout.setVisibility(View.GONE);
        {
            // The gift adapter is built once. Later presses only re-show the table and refresh the
            // balance.
            if(giftAdapter != null)
            {
                if(giftTable.getVisibility() == View.GONE)
                {
                    giftTable.setVisibility(View.VISIBLE);
                    //更新账户金额
                    setUserCash();
                }
            }
            else
            {
                // The gift icon stays disabled while the gift view is being built.
                giftIcon.setEnabled(false);
                initGiftViewOther();
                giftIcon.setEnabled(true);
            }
        }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }		
 // 设置账户金额
  private void setUserCash()
  {
      //获取用户财富，显示到界面上
      String sCash = String.valueOf(m_Socket.m_myInfo.GetUserCash());
      accountNum.setText(sCash);

      //更新全局账户金额
      ((UserStatus)getApplicationContext()).SetUserCash(m_Socket.m_myInfo.GetUserCash());	
      
  }
  
  private SimpleAdapter getMenuAdapter(List<String> menuNameArray,List<Bitmap> imageResource)
  {
      ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
      // imageResource must hold at least as many entries as menuNameArray, or get(i) throws
      // IndexOutOfBoundsException.
      for(int i=0;i<menuNameArray.size();i++)
      {
              HashMap<String, Object> map = new HashMap<String, Object>();
              map.put("itemImage", imageResource.get(i));
              map.put("itemText", menuNameArray.get(i));
              data.add(map);
      }
      SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
                      R.layout.item_menu, new String[] { "itemImage","itemText"},
                      new int[] {R.id.item_image,R.id.item_text});
      simperAdapter.setViewBinder(new MyViewBinder());
      return simperAdapter;
  }
  class MyViewBinder implements SimpleAdapter.ViewBinder
  {
      public boolean setViewValue(View view, Object data, String textRepresentation)
      {
          boolean bind = false;
          if((view instanceof ImageView) & (data instanceof Bitmap))
          {
              ImageView iv = (ImageView) view;
              Bitmap bm = (Bitmap) data;
                  iv.setImageBitmap(bm);
              bind = true;
          }
          // Returning false for anything but an ImageView with a Bitmap leaves the binding to
          // SimpleAdapter's own default, as with the text item.
          return bind;
      }
  }
  
  private int getIDFromSpinner()
  {
      String sUserName = choiceUserSpinner.getSelectedItem().toString();
      int nToUserID = 0;

      synchronized(m_ChatRoomMapLock)
      {
          // The lookup runs on a copy taken under m_ChatRoomMapLock, so other holders of the lock
          // cannot change the map mid-iteration.
          Map<String,String> mapUserList = new HashMap<String,String>(choiceUserMap);
          Iterator<String> it = mapUserList.keySet().iterator();
          while(it.hasNext())
          {
              try
              {
            	  
                  String sToUserID = it.next();
                  // The first entry whose value equals the shown name wins. With duplicate names,
                  // which ID is picked depends on HashMap order. A failing entry is logged and
                  // skipped, and 0 is returned when nothing matches.
                  if(mapUserList.get(sToUserID).equals(sUserName))
                  {
                      nToUserID = Integer.parseInt(sToUserID);
                      break;
                  }
              }
              catch(Exception ex)
              {
                  ex.printStackTrace();
              }
          }
      }
      return nToUserID;
  } 
  
  private void sendItem(int nIndex)
  {
      if(((UserStatus)getApplicationContext()).GetLoginStatus())
      {
          try
          {				
              //如果是冲天炮
              if(nIndex == 200 || nIndex == 201)
                  m_Socket.ConferFireItem(nIndex);
              else
              {
                  if(choiceUserSpinner.getSelectedItem().toString ().equals("所有人"))
                  {
                      String sMessage = "请选择送礼物的对象...";
                      // Message 1132 carries a prompt string to uiHandler for display.
                      uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                  }
                  else
                  {
                      int nToUserID = getIDFromSpinner();
                      if(UserStatus.DeBUG)
                          Log.i("ChatRoom4", "送礼物nToUserID"+nToUserID);
                      //没有选择数量时抛出异常
                      Integer.parseInt(giftNumSpinner.getSelectedItem().toString());

                      
                      //不能给自己送礼物
                      if(nToUserID != m_Font.colorFromUser)
                      {
                          int nNum = Integer.parseInt(giftNumSpinner.getSelectedItem().toString());
                          boolean bLuxurious = false;
                          for(GiftItemEntity gift:UserStatus.m_ItemsList)
                          {
                              // A match with isLuxurious "1" routes the item through
                              // ConferItemLuxurious instead of ConferItem.
                              if(Integer.valueOf(gift.sIndex)==nIndex && gift.isLuxurious.equals("1")) {bLuxurious = true;break;}
                          }
                          // After a successful send the view switches to tab 0.
                          if(bLuxurious) m_Socket.ConferItemLuxurious(nIndex,nToUserID,nNum,0);
                          else m_Socket.ConferItem(nIndex,nToUserID,nNum);
                          chatBlockTabHost.setCurrentTab(0);
                      }
                      else
                      {
                          String sMessage = "不能给自己送礼物...";
                          uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                      }
                  }		
              }	

          }
          catch(Exception ex)
          {
              ex.printStackTrace();
          }

      }
      else
          Login(1);				
  } 
  
  /**
   * 发送消息
   */
  private void onButtonSendMessage()		
  {
	
      try
      {
          if(inputChatEditText.getText().length() == 0)
          {
              chatBlockTabHost.setCurrentTabByTag("publicChat");
              String sMessage = "不能发送空消息...";
              uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
          }
          else
          {
              //首先判断是否为登录状态
              if(((UserStatus)getApplicationContext()).GetLoginStatus())
              {
                  String s;
                  boolean bPrivate = false;
                  try
                  {
                	  // toString on an empty spinner selection throws, and that throw is what
                	  // produces the prompt to choose a recipient.
                	  s =choiceUserSpinner.getSelectedItem().toString(); 
                  }
                  catch(Exception ex)
                  {
                      chatBlockTabHost.setCurrentTabByTag("publicChat");
                      String sMessage = "请选择消息发送对象...";
                      uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                      return;	
                  }
                  //公聊
                  if(s.equals("所有人"))
                  {
                      // The public-chat block does not apply when the leader value is 40 or more.
                      if(m_bBlockSysInfo && m_Socket.m_myInfo.GetLeader() < 40)
                      {
                          String sMessage = "房间里不能公聊，被管理员暂时屏蔽了。";
                          uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                          return;
                      }
                      // A colorToUser of -1 together with sToUser "所有人" marks a message addressed
                      // to everyone.
                      m_Font.nIsPrivateMessage = 0;
                      m_Font.colorToUser = -1;
                      m_Font.sToUser = "所有人";
                      bPrivate  = false;
                  }
                  else
                  {
                      int nToUserID = getIDFromSpinner();					
                      m_Font.colorToUser = nToUserID;
                      //不能自己跟自己聊
                      if( m_Font.colorToUser == m_Font.colorFromUser)
                      {
                          chatBlockTabHost.setCurrentTabByTag("publicChat");
                          String sMessage = "不能给自己发消息...";
                          uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                          return;
                      }
                      else
                      {
                          try
                          {
                              m_Font.sToUser = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(nToUserID).trim()).GetName();
                          }
                          catch(Exception ex)
                          {
                              ex.printStackTrace();
                          }
                          //悄悄话
                          if(isPrivateChechBox.isChecked())
                          {
                              bPrivate  = true;
                          }
                          else
                          {
                              if(m_bBlockSysInfo && m_Socket.m_myInfo.GetLeader() < 40)
                              {
                                  String sMessage = "房间里不能公聊，被管理员暂时屏蔽了。";
                                  uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                                  return;
                              }										
                              bPrivate  = false;
                          }
									
						
                      }

                  }

                  // This branch applies to non-private messages from users below level 11 and
                  // leader 40, and only while isNotVipSendPublicMessage is set. Here the message
                  // is sent first and then shown locally.
                  if(bPrivate == false && isNotVipSendPublicMessage && m_Socket.m_myInfo.GetLevel() < 11 && m_Socket.m_myInfo.GetLeader() < 40)
                  {
                      m_Font.sFacePath = "";
                      m_Font.sFontType = "Times New Roman";
                      m_Font.sTime = "0";

                      String s1 = Html.toHtml(inputChatEditText.getText());
                      s1 = StringFunction.FilterHtml(s1);

                      //转成GBK编码
                      s1 = StringFunction.UnicodeToGBK2(s1);
                      // Input with more than 6 image tags is rejected.
                      if(StringFunction.CountSubString(s1, "<img src=") > 6)
                      {
                          chatBlockTabHost.setCurrentTabByTag("publicChat");
                          onDisplaySysInfoMessage("表情数不能超过5个");
                      }
                      else
                      {
                          s1 = FilterFace(s1);
                          m_Font.sChatContent = s1;
                          // The length is counted on the edit text, where each face counts as one
                          // character. So 5 is the most characters plus faces that can be sent.
                          if(inputChatEditText.getText().length()>5)
                          {
                              chatBlockTabHost.setCurrentTabByTag("publicChat");
                              String sMessage = "注意:最多能发送5个字符";
                              uiHandler.sendMessage(uiHandler.obtainMessage(1132, 0, 0, sMessage));
                          }
                          else
                          {
                              //发送消息
                              m_Socket.NotVipSendPublicMessage(m_Font, s1);
                              onDisplayMessage(m_Font, bPrivate,true);
                              //输入框清空
                              inputChatEditText.setText("");
                              //隐藏表情框 
                              faceLayout.setVisibility(View.GONE);
                          }
                      }
                  }
                  else if(m_Socket.m_myInfo.GetLevel() < 11 && m_Socket.m_myInfo.GetLeader() < 40 && bPrivate == false)
                  {
                      chatBlockTabHost.setCurrentTabByTag("publicChat");
                      onDisplaySysInfoMessage("只有VIP以上用户可发布公聊信息");
                  }
                  else
                  {
                      m_Font.sFacePath = "";
                      m_Font.sFontType = "Times New Roman";
                      m_Font.sTime = "0";

                      // The order matters: FilterFace only recognises tags produced by
                      // Html.toHtml, so it has to run after the HTML and GBK conversions.
                      String s1 = Html.toHtml(inputChatEditText.getText());
                      s1 = StringFunction.FilterHtml(s1);
                      //转成GBK编码
                      s1 = StringFunction.UnicodeToGBK2(s1);
                      
                      if(StringFunction.CountSubString(s1, "<img src=")>6)
                      {
                          chatBlockTabHost.setCurrentTabByTag("publicChat");
                          onDisplaySysInfoMessage("表情数不能超过5个");
                      }
                      else
                      {                         
                          s1 = FilterFace(s1);
                          m_Font.sChatContent = s1;
                          //显示到自己outputView里          
                          onDisplayMessage(m_Font, bPrivate,true);
                          //发送消息
                          m_Socket.SendMessage(m_Font, s1, bPrivate);
                          //输入框清空
                          inputChatEditText.setText("");
                          //隐藏表情框 
                          faceLayout.setVisibility(View.GONE);
                      }
                  }
             }
              else
                  Login(0);
          }
      }
      catch(Exception ex)
      {
          ex.printStackTrace();
      }
		
   }
 
   /**
    * 把 <img src="资源ID"> 替换成对应的表情名称
    */
   private String FilterFace(String s1) 
   {
       s1.indexOf("<img src=");
       while(true)
       {
           int start = s1.indexOf("<img src=");
           if(start == -1)
               break;
           s1.substring(start);
           int end = s1.indexOf("\">");
           if(end != -1)
           {
               // The ID runs from just after `<img src="` up to the first `">`, which is the exact
               // form Html.toHtml writes for an image span. A non-numeric ID throws
               // NumberFormatException, and the caller's catch then drops the whole send.
               String faceId = s1.substring(start + "<img src=\"".length(), end);
               String faceName = m_FacesMap.get(Integer.parseInt(faceId));
               // Each pass splices one tag out, so the next indexOf finds the next tag. For
               // example, with 123 mapped to "/微笑/", `a<img src="123">b` becomes `a/微笑/b`.
               s1 = s1.substring(0,start) + faceName + s1.substring(end+"\">".length());
           }else
               break;
       }

       return s1;
   }
}
