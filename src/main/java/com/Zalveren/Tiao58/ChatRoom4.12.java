package com.Zalveren.Tiao58;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.Global.GiftItem;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.dorraro.adapter.ColourBarAdapter;
import com.dorraro.entity.ColourBarEntity;
import com.dorraro.net.AsyncDownLoadGiftFireCode;
import com.dorraro.net.AsyncDownLoadValidateCode;
import com.ui.AutoScrollTextView;
import com.ui.FireCodeDialog;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoom4 extends Activity{

		//大喇叭
		private AutoScrollTextView m_BigItemRunning = null;  //滚动条控件指针
	    
	  //颜色表情条

		private GridView colorBarTable;//颜色条
		private RelativeLayout faceLayout;//接收切换Layout
		private RelativeLayout personLayout;//接收切换Layout
		private RelativeLayout roomChioceLayout;//接收切换Layout
		private RelativeLayout inputLayout;//输入框
		private EditText publicChatBlock;//公聊内容
		private GridView faceTable;//表情
		private GridView giftTable;//礼物表
	    private RelativeLayout giftNumLayout;//礼物数量
		private CheckBox isPrivateChechBox; //私密信件
		private Spinner choiceUserSpinner; //用户选择
	    private Map<String, String> choiceUserMap = null;
	   
        private ChatFont m_Font = new ChatFont();    //聊天室字体

        RoomSocket m_Socket = null;
	
  //=====================颜色条相关=====================
  	private ColourBarAdapter colorBarAdapter;
  	
  	
  	
    private ArrayList<ColourBarEntity> colourBarList = new ArrayList<ColourBarEntity>();
    /**
     * Starting at 0 makes the first colour bar send always pass every cooldown check.
     */
    private long lastPauseTime=0;    //用来减缓过度发送颜色条的时间
    private Object m_ChatRoomMapLock = new Object();
  	
  	DisplayMetrics screenDpx;
  
  	//颜色牌--------------------------------------------
    // 初始化颜色条列表
	private void initColourBarList(){
		// The four arrays are parallel: index i gives one entry's id, drawable, title and image
		// file, so they must stay the same length and in the same order. The ids are deliberately
		// not sequential.
		int colourBarIds[] = { 10, 7, 4, 1, 8, 5, 2, 9, 6, 3 };
		int colourBarRes[] = { R.drawable.colourbar_best,R.drawable.colourbar_moved,R.drawable.colourbar_smile,
				 			   R.drawable.colourbar_nice,R.drawable.colourbar_qiang,R.drawable.colourbar_cheer,
				 			   R.drawable.colourbar_great,R.drawable.colourbar_applause,R.drawable.colourbar_good,
				 			   R.drawable.colourbar_papapa};
		String colourBarTitle[] = {"真好听","感动","笑脸","赞","强悍","加油","非常棒","掌声","红心","啪啪啪"};
		
		String colourBarImageName[] = {"colourbar_best_2.png","colourbar_moved_2.png","colourbar_smile_2.png",
				                       "colourbar_nice_2.png","colourbar_qiang_2.png","colourbar_cheer_2.png",
	                                   "colourbar_great_2.png","colourbar_applause_2.png","colourbar_good_2.png",
				                       "colourbar_papapa_2.png"};

		// The loop length comes from colourBarIds. If another array were shorter, the index error
		// would be caught here and that entry skipped.
		for( int i=0; i<colourBarIds.length; i++){
			try {
	            ColourBarEntity colourBarEntity = new ColourBarEntity();
	            
	            colourBarEntity.id   	  = colourBarIds[i];
	            colourBarEntity.title     = colourBarTitle[i];
	            colourBarEntity.imageName = colourBarImageName[i];
	            colourBarEntity.resources = colourBarRes[i];
	            colourBarList.add(colourBarEntity);
	        } catch(Exception except){
	            except.printStackTrace();
	        }
		}
	}
  
	// 初始颜色条
	private void initColourBarGridView() {
		
		// The list is built only once. Later calls reuse the entries already loaded.
		if(colourBarList.isEmpty())
			initColourBarList();
		
		// 转载颜色牌
		colorBarAdapter = new ColourBarAdapter(this,colourBarList);
		
		// 初始颜色条
		colorBarTable.setAdapter(colorBarAdapter);
		colorBarTable.setVisibility(View.VISIBLE);
		// 颜色条监听
		colorBarTable.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id){
				
				// Cooldown depends on level: below 11 it is 5 minutes, 11 to 29 it is 30 seconds,
				// and 30 or more it is 10 seconds. Example: level 5, sent 40.9 s ago, so elapsed
				// seconds truncate to 40 and the user sees 300 - 40 = 260.
				long time = System.currentTimeMillis();
				//以下是根据不同等级设置发送间隔
				if(m_Socket.m_myInfo.GetLevel() < 11){
					//根据时间差判断是不是在冷却中
					if((time-lastPauseTime)<5L*60L*1000L){
						String sMessage = "离下次发送彩条还剩"
								+ (5 * 60 - (time - lastPauseTime) / 1000) + "秒！";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								1132, 0, 0, sMessage));
						faceLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.GONE);
						roomChioceLayout.setVisibility(View.VISIBLE);
						return;
					}
				}else if(m_Socket.m_myInfo.GetLevel() < 30){
					//根据时间差判断是不是在冷却中
					if((time-lastPauseTime)<30L*1000L){
						String sMessage = "离下次发送彩条还剩"
								+ (30 - (time - lastPauseTime) / 1000) + "秒！";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								1132, 0, 0, sMessage));
						faceLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.GONE);
						roomChioceLayout.setVisibility(View.VISIBLE);
						return;
					}
				}else{
					//根据时间差判断是不是在冷却中
					if((time-lastPauseTime)<10L*1000L){
						String sMessage = "离下次发送彩条还剩"
								+ (10 - (time - lastPauseTime) / 1000) + "秒！";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								1132, 0, 0, sMessage));
						faceLayout.setVisibility(View.GONE);
						personLayout.setVisibility(View.GONE);
						roomChioceLayout.setVisibility(View.VISIBLE);
						return;
					}
				}
				
				
				
				//如果能走到这里，说明没在冷却中，更新上次发送彩条的时间为当前时间
				lastPauseTime = time;//记录发送彩条的时间
	
				// position indexes colourBarList directly, so the adapter must show the list in
				// its stored order. The cooldown clock was already reset above, before this send
				// is attempted.
				onClick_sendColourBar(colourBarList.get(position).id,position);
				// 隐藏表情和人员Layout，显示房间选择Layout
				faceLayout.setVisibility(View.GONE);
				personLayout.setVisibility(View.GONE);
				roomChioceLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	// 发送颜色条
	private void onClick_sendColourBar(int index,int position) {
		// When logged out, nothing is sent and the login flow starts instead.
		if(((UserStatus)this.getApplicationContext()).GetLoginStatus()){
			int nToUserID = 0;
			try{
				// A null selection throws here and is caught below, so nothing is sent.
				String sUserName = choiceUserSpinner.getSelectedItem().toString();
				
				// This display name is the broadcast choice and maps to user id -1.
				if("所有人".equals(sUserName)){
					nToUserID = -1;//表示对所有发送
					m_Socket.SendColorMessage(index, nToUserID);
					onDisplayColorBarMessage(sUserName, nToUserID,position);
				}else{
					// The map is copied under the lock so that iteration does not race with
					// updates. Lookup is by display name, and HashMap order is unspecified, so
					// with duplicate names any one match may win. If no name matches, nToUserID
					// stays 0.
					synchronized (m_ChatRoomMapLock) {
						Map<String, String> mapUserList = new HashMap<String, String>(
								choiceUserMap);
						for (String sID : mapUserList.keySet()) {
							try {
								// A null name or a non-numeric id throws and is caught for that
								// entry only, so the search continues.
								if (mapUserList.get(sID).equals(sUserName)) {
									nToUserID = Integer.parseInt(sID);
									break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					
					//不能给自己发彩条
					if(nToUserID==m_Font.colorFromUser){
						String sMessage = "不能给自己发彩条...";
						uiHandler.sendMessage(uiHandler.obtainMessage(
								1132, 0, 0, sMessage));
					}else{
						m_Socket.SendColorMessage(index, nToUserID);
						onDisplayColorBarMessage(sUserName, nToUserID,position);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Login(0);
		}
	}
	
	// 颜色条按钮事件
	private void onButtonAddColourBar() {

		try {
			
			// Every other input panel is hidden first, so only the colour bar shows.
			if(isPrivateChechBox.getVisibility()==View.VISIBLE){
				isPrivateChechBox.setVisibility(View.GONE);
			}
			if(faceTable.getVisibility()==View.VISIBLE){
				faceTable.setVisibility(View.GONE);
			}
			if(giftTable.getVisibility()==View.VISIBLE){
				giftTable.setVisibility(View.GONE);
			}
			if(giftNumLayout.getVisibility() == View.VISIBLE){
				giftNumLayout.setVisibility(View.GONE);
			}
			if(inputLayout.getVisibility()==View.VISIBLE){
				inputLayout.setVisibility(View.GONE);
			}
			if(roomChioceLayout.getVisibility()==View.VISIBLE){
				roomChioceLayout.setVisibility(View.GONE);
			}
			
			// A null adapter means the grid was never set up. initColourBarGridView both builds it
			// and makes it visible.
			if(colorBarAdapter!=null){
				//显示颜色条
				if(colorBarTable.getVisibility()==View.GONE){
					colorBarTable.setVisibility(View.VISIBLE);
				}
			}else{
				
				initColourBarGridView();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}


	// 滚动条展示
	private void runningTextShow(GiftItem giftItem,String itemUnitName,String itemName,String picName) {
		try {
			
			String[] m_BigItemRunstr = {// 设置滚动条的内容：发送者、送给、受赠者、数量及单位、礼物名
					giftItem.m_sFromUserName, "送给", giftItem.m_sToUserName,
					giftItem.m_nSendNum + itemUnitName, itemName };
			// These are ARGB colours, one for each text segment above. Both arrays must keep five
			// entries in the same order.
			int[] m_BigItemRuncolour = {0xFFFF6600, 0xFF2F243A,
					0xFFFF6600, 0xFF2F243A, 0xFFFF0000 };
			int[] m_BigItemRuntextsize = new int[5];
			
			// Text size follows screen width: up to 240 px gives 15, up to 320 px gives 20, and
			// wider gives 25.
			if(screenDpx.widthPixels <= 240)
			{
				m_BigItemRuntextsize[0] = 15;
				m_BigItemRuntextsize[1] = 15;
				m_BigItemRuntextsize[2] = 15;
				m_BigItemRuntextsize[3] = 15;
				m_BigItemRuntextsize[4] = 15;
			}
			else if(screenDpx.widthPixels <= 320)
			{
				m_BigItemRuntextsize[0] = 20;
				m_BigItemRuntextsize[1] = 20;
				m_BigItemRuntextsize[2] = 20;
				m_BigItemRuntextsize[3] = 20;
				m_BigItemRuntextsize[4] = 20;
			}
			else
			{
				m_BigItemRuntextsize[0] = 25;
				m_BigItemRuntextsize[1] = 25;
				m_BigItemRuntextsize[2] = 25;
				m_BigItemRuntextsize[3] = 25;
				m_BigItemRuntextsize[4] = 25;
			}
			
			try {
				// When picName has no cached bitmap, the banner is started text-only.
				Bitmap bitmap = UserStatus.m_ItemsBitmapMap.get(picName);
				if (bitmap != null) {
					// 存在
					m_BigItemRunning.init(this.getWindowManager(), bitmap,
										  m_BigItemRunstr, m_BigItemRuncolour,
										  m_BigItemRuntextsize);
				} else {
					m_BigItemRunning.init(this.getWindowManager(),
										  m_BigItemRunstr, m_BigItemRuncolour,
										  m_BigItemRuntextsize);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			m_BigItemRunning.setVisibility(View.VISIBLE);
			m_BigItemRunning.setLap(1);               // 设置滚动条运行的圈数
			m_BigItemRunning.getBackground().setAlpha(180);// 背景透明度
			m_BigItemRunning.setSpeed(1.0F);          // 设置滚动条速度
			m_BigItemRunning.startScroll();           // 开始滚动
			uiHandler.sendMessage(uiHandler.obtainMessage(
					1170));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
	public void getRunningState() {
			// This is polled. Once the banner has finished scrolling, it posts message 1156.
			if (m_BigItemRunning.bDone == true) {
				uiHandler.sendMessage(uiHandler.obtainMessage(1156,
						0, 0, 0));
				return;
			}
	}

	// 属性转换
	private String getVipStarResourcce(int nUserID) {
		String resource = "";
	try{
		
		String sUserID = String.valueOf(nUserID).trim();
		
		if (sUserID != null) {
			UserInfo user = m_Socket.m_RoomInfo.m_mapUserList.get(sUserID);

			if (user != null) {
				int popedomLevel = user.GetLevel();

				// Only levels 30 to 129 get a rank icon. A resource id of 0 means no icon.
				if(popedomLevel >= 30 && popedomLevel < 130){
					int starLevel = user.GetWeekStar();
					String txt = user.GetSex();
					int popedomResource = Level.GetPopedomLevel(popedomLevel, txt);

					if(popedomResource != 0){
						resource = "<img src='" + popedomResource + "'/>";
					}
				}
				
				int starLevel = user.GetWeekStar();

				// The weekly star icon is appended after any rank icon. The result is img tags
				// whose src is a drawable id, or "" when neither applies.
				if (starLevel >= 1000) {
					int starResource = Level.GetWeekStarLevel(starLevel);

					if (starResource != 0) {
						resource += "<img src='" + starResource + "'/>";
					}

				}
			}
		}
	} catch(Exception e){
		e.printStackTrace();
	}
	return resource;
	}
	
	//---------------------------送花，使用道具---------------------------
	private AsyncDownLoadValidateCode validateCodeTask;
	private AsyncDownLoadGiftFireCode giftFireCodeTask;
	private FireCodeDialog dialog;
	/**
	 * These are static, so they are shared by every instance. time marks the start of the 60 s
	 * answer window used in showFireCodeOther.
	 */
	public static int  giftFireCodeType;
	public static Bitmap giftFireCodeBitmap = null;
	public static long time , time_other;

	// 下载并显示烟花验证码
	private void showFireCode(int result, int flag, String strCodeBase) {
		if (UserStatus.DeBUG) {
			Log.i("com.shou", "showFireCode()::result=" + result + " ,flag=" + flag + " ,strCodeBase=" + strCodeBase);
		}
		try {
			URL giftFireCodeUrl = new URL("http://getcode.example/active/getcode/getcode_s.aspx?type=2&coid="
					+ strCodeBase);
			// Only a validation code download that is actually running is cancelled. A pending one
			// is left alone.
			if (validateCodeTask != null && validateCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
				validateCodeTask.cancel(true);
			}
			giftFireCodeTask = new AsyncDownLoadGiftFireCode(this, result);
			giftFireCodeTask.execute(new URL[] { giftFireCodeUrl });
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// 处理烟花验证码结果：-1 弹出验证码对话框或提示失败，-2 超时
	private void showFireCodeOther(int result, int errorNum, Object object) {
		try {
			// -1 with a bitmap means a code image is available. The user gets up to 3 attempts
			// (errorNum 0 to 2), then the bitmap is recycled.
			if (result == -1 && giftFireCodeBitmap != null) {
				if (UserStatus.DeBUG) {
					Log.i("com.shou", "showFireCodeOther()::result==-1");
				}
				if (errorNum < 3) {
					String flag = "giftFireCode";
					// The placeholder text is fully covered by the image span, so only the picture
					// shows.
					SpannableString ss = new SpannableString(flag);
					ImageSpan span = new ImageSpan(giftFireCodeBitmap, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, 0, flag.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					time_other = System.currentTimeMillis();
					//剩余时间
					long surplus_time = 60000L - (time_other - time);
					dialog = new FireCodeDialog(this, ss, giftFireCodeType, errorNum, surplus_time);
					dialog.show();
				} else {
					// Type 0 is fireworks and 1 is the wealth god. Any other type shows no toast.
					if (giftFireCodeType == 0) {
						Toast.makeText(this, "很遗憾，您没能及时接住烟花，下次努力吧！",
								Toast.LENGTH_SHORT).show();
					} else if (giftFireCodeType == 1) {
						Toast.makeText(this, "很遗憾，您没能及时接住财神，下次努力吧！",
								Toast.LENGTH_SHORT).show();
					}
					giftFireCodeBitmap.recycle();
				}
			} else if (result == -2) {
				if (UserStatus.DeBUG) {
					Log.i("com.shou", "时间已到");
				}
				if (giftFireCodeType == 0) {
					Toast.makeText(this, "很遗憾，您没能及时接住烟花，下次努力吧！",
							Toast.LENGTH_SHORT).show();
				} else if (giftFireCodeType == 1) {
					Toast.makeText(this, "很遗憾，您没能及时接住财神，下次努力吧！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (UserStatus.DeBUG) {
				Log.i("com.shou", "showFireCodeOther()::else");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在公聊区显示烟花消息
	private void showItemFire(int arg1, int arg2, Object object) {
		try {
			GiftItem fire = (GiftItem) object;
			StringBuffer message = new StringBuffer(10000);
			// Item 200 is addressed to the room's admins and 201 to all users.
			if (fire.m_nItemIndex == 200) {
				message.append(fire.m_sFromUserName);
				message.append("(");
				message.append(fire.m_nFromUserID);
				message.append(")为\"");
				message.append(fire.m_sToUserName);
				message.append("\"房间所有管理员绽放了一束小烟花小烟花");
			} else if (fire.m_nItemIndex == 201) {
				message.append(fire.m_sFromUserName);
				message.append("(");
				message.append(fire.m_nFromUserID);
				message.append(")为\"");
				message.append(fire.m_sToUserName);
				message.append("\"房间所有用户绽放了一束大烟花大烟花");
			}
			publicChatBlock.append("\n");
			SpannableString spannableStringTitle = new SpannableString(
					Html.fromHtml("<FONT COLOR=\"#FF6600\">系统提示：</FONT>"));
			// The message ends with the effect name written twice. The span below replaces its
			// last three characters with the firework image, leaving the first copy as text.
			SpannableString spannableString = new SpannableString(message.toString());
			//最后三个字替换为烟花图片
			spannableString.setSpan(new ImageSpan(this, R.drawable.item_74), spannableString.length() - 3,
					spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			publicChatBlock.append(spannableStringTitle);
			publicChatBlock.append(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This rebuilds every list from scratch. Each source collection is copied under m_mapLock, and
	 * the copy is iterated outside the lock.
	 */
	private void initUserList() {
		mUserList = new ArrayList<Map<String, Object>>();//所有人
		userList = new ArrayList<Map<String, Object>>();//房间成员
		manageUserList = new ArrayList<Map<String, Object>>();//管理员
		micColumnUserList = new ArrayList<Map<String, Object>>();///麦序成员
		searchUserList = new ArrayList<Map<String, Object>>();
		// The code shown here sets this flag only to false.
		isUserListInited = false;
		
		Map<String, UserInfo> mapUserList = null;
		//  房间 列表
		try {
			//拷贝房间内所有人员列表
			synchronized (m_Socket.m_mapLock) {
				mapUserList = new HashMap<String, UserInfo>(
						m_Socket.m_RoomInfo.m_mapUserList);
			}
			//拷贝完毕
			for (String UserID : mapUserList.keySet()) {
				try {
					Map<String, Object> map = getForListMap(UserID);

					if (map != null) {
						//写入map
						userList.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
        try {
			for (int i = 0; i < userList.size(); i++)
				if (userList.get(i) == null)
					userList.remove(i);

			// The result of compareList replaces userList.
			userList = compareList(userList);

		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // In this method, mUserList is filled from room members only.
        mUserList.addAll(userList);

		//  管理 列表
		try {
			synchronized (m_Socket.m_mapLock) {
				mapUserList = new HashMap<String, UserInfo>(
						m_Socket.m_RoomInfo.m_mapAllAdmin);
			}
			//归入manageUserList
			for (String UserID : mapUserList.keySet()) {
				try {
					Map<String, Object> map = getForListMap(UserID);
					if (map != null) {
						manageUserList.add(map);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
        try {
        	for (int i = 0; i < manageUserList.size(); i++)
				if (manageUserList.get(i) == null)
					manageUserList.remove(i);

        	manageUserList = compareList(manageUserList);

		} catch (Exception e) {
			e.printStackTrace();
		}
        
        //    麦位 列
		try {
			// The mic list is copied as a list, so queue order is kept, and it is not passed
			// through compareList.
			List<UserInfo> mapUserList1;
			synchronized (m_Socket.m_mapLock) {
				mapUserList1 = new ArrayList<UserInfo>(
						m_Socket.m_RoomInfo.m_listMicList);
			}
			
			for (int i = 0; i < mapUserList1.size(); i++) {
				try {
					String UserID = mapUserList1.get(i).GetID();
					Map<String, Object> map = getForListMap(UserID);

					if (map != null) {
						micColumnUserList.add(map);
					}
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Message 1147 is posted only after all lists are built.
		uiHandler.sendMessage(uiHandler.obtainMessage(1147,0,0,0));
	}
	
	
	private List<Map<String, Object>> mUserList;//所有人,房主，管理员
	private List<Map<String, Object>> userList;//房间成员
	private List<Map<String, Object>> manageUserList;//管理员
	private List<Map<String, Object>> micColumnUserList;//麦序成员
	private List<Map<String, Object>> searchUserList;         //搜索
	private boolean isUserListInited = false;
}
