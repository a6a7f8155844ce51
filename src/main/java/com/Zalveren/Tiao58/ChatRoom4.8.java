package com.Zalveren.Tiao58;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import com.Global.MyXml;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.NordaTra.AVModule;
import com.dorraro.util.Utility;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRoom4 extends Activity {

	private AVModule m_avmodule = null;
	
	// 主播ID列表
	private String[] anchorIDList = new String[3];
	// 上麦主播ID列表
	private List<String> anchorOnMicList = new ArrayList<String>();
	// 当前显示音频的ID
	private String showMicID = null;
	// 当前用户程序的上次打开视频的标志
	private boolean isVideoOpen = true;

	private int publicChatMessageCount;
	private int privateChatMessageCount;
	private int hornChatMessageCount;

	// 私聊未读消息提示数目
	private int privateNewMsgCountNum = 0;

	private EditText publicChatBlock;
	private EditText privateChatBlock;
	private EditText hornChatBlock;

	private TabHost chatBlockTabHost;
	private TextView privateNewMsgCount;

	private NotificationManager m_NotificationManager;

	// 滑动切换浏览
	private ViewPager videoPager;
	private List<View> videoViews;
	private LinearLayout videoLayout1;
	private ImageView playBtn1;
	private LinearLayout videoLayout2;
	private ImageView playBtn2;
	private LinearLayout videoLayout3;
	private ImageView playBtn3;

	// 滑动条控制音频声音
	private SeekBar soundBar;

	private ChatFont m_Font = new ChatFont();

	public class Face {
		public String m_sHotKey; // 口令
		public String m_sPath; // 路径
		public String m_sName; // 名称
		public int m_nType; // 类型
	}

	/**
	 * Faces are indexed by hot key and by path.
	 */
	private Map<String, Face> m_FaceHotKeyMap = new HashMap<String, Face>();
	private Map<String, Face> m_FacePathMap = new HashMap<String, Face>();

	private int m_nGiftSize = 30;

	RoomSocket m_Socket = null;
	DisplayMetrics screenDpx = null;

	private String userID;

	class rechargClickable extends ClickableSpan { //充值点击器
		private String words;

		public rechargClickable(String key) {
			words = key;
		}

		@Override
		public void onClick(View widget) {
			// Both upgrade keys open the recharge page with vip_new 2, and the coin key opens it
			// with 0. Any other word does nothing.
			if (words.equals("办理升级vip")||words.equals("升级VIP"))
			{
				Intent intent=new Intent();
				intent.putExtra("vip_new", 2);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				startActivity(intent);				
			}else if(words.equals("充值9158币"))
			{
				Intent intent=new Intent();
				intent.putExtra("vip_new", 0);
				intent.setClass(ChatRoom4.this, RechargePage.class);
				startActivity(intent);	
			}
			
		}

	}

	/**
	 * 获得上一个view的位置
	 */
	private int getPreviousVideoItem() {
		// Adding the size before the modulo keeps the result non-negative, so page 0 wraps to the
		// last page: with 3 views, (0 - 1 + 3) % 3 = 2. videoViews must not be empty, or the
		// modulo divides by zero.
		return (videoPager.getCurrentItem() - 1 + videoViews.size()) % videoViews.size();

	}

	/**
	 * 获得下一个view的位置
	 */
	private int getNextVideoItem() {
		// Wraps forward: with 3 views, page 2 gives (2 + 1) % 3 = 0.
		return (videoPager.getCurrentItem() + 1) % videoViews.size();

	}

	/**
	 * 自动关断全部视频项
	 */

	private void cancelVideoShow(boolean isClick) {
		String anchorID = anchorIDList[getCurrentVideoItem()];
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "取消视频cancelVideoShow isVideoOpen," + "获取当前的视频位置item,isClick:"
					+ isVideoOpen + "," + getCurrentVideoItem() + ","
					+ isClick);
		}

		try {
			// With three pages, current, previous and next are all three slots, so every video
			// stream is turned off. A null slot is skipped.
			if (m_avmodule != null)
				if (anchorID != null) {
					m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
				}
			// 上一个
			anchorID = anchorIDList[getPreviousVideoItem()];
			if (m_avmodule != null)
				if (anchorID != null) {
					m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
				}
			// 下一个
			anchorID = anchorIDList[getNextVideoItem()];
			if (m_avmodule != null)
				if (anchorID != null) {
					m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
				}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		// Views change only on a user click. The automatic path only switches stream status.
		if (isClick) {
			videoLayout1.setVisibility(View.GONE);
			playBtn1.setVisibility(View.VISIBLE);
			videoLayout2.setVisibility(View.GONE);
			playBtn2.setVisibility(View.VISIBLE);
			videoLayout3.setVisibility(View.GONE);
			playBtn3.setVisibility(View.VISIBLE);
			soundBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 自动开启全部视频项
	 */
	private void openVideoShow(boolean isClick) {

		if (isClick) {
			videoLayout1.setVisibility(View.VISIBLE);
			playBtn1.setVisibility(View.GONE);
			videoLayout2.setVisibility(View.VISIBLE);
			playBtn2.setVisibility(View.GONE);
			videoLayout3.setVisibility(View.VISIBLE);
			playBtn3.setVisibility(View.GONE);
			soundBar.setVisibility(View.GONE);
		}
		String anchorID = anchorIDList[getCurrentVideoItem()];
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "openVideoShow isOpen，item,isClick:" + isVideoOpen + ","
					+ getCurrentVideoItem() + "," + isClick);
		}
		// Only OutOfMemoryError is caught here, so a non-numeric anchor ID reaches the caller.
		try {
			// 当前
			if (anchorID != null)
				m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 1);
			// 上一个
			anchorID = anchorIDList[getPreviousVideoItem()];
			if (anchorID != null)
				m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
			// 下一个
			anchorID = anchorIDList[getNextVideoItem()];
			if (anchorID != null)
				m_avmodule.SetVideoStatus(Integer.valueOf(anchorID), 0);
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
	}

	/**
	 * 关闭全部音频
	 */
	public void cancelAudioShow() {
		if (UserStatus.DeBUG) {
			Log.v("ChatRoom4", "cancelAudioShow");
		}

		try {
			// 恢复为最初的0值
			for (int i = 0; i < anchorIDList.length; i++) {
				// Only anchors that are on the mic are muted. An anchor ID must be numeric.
				if (anchorOnMicList.indexOf(anchorIDList[i]) != -1) {
					m_avmodule.SetAudioStatus(Integer.valueOf(anchorIDList[i]),
							0);
					if (UserStatus.DeBUG) {
						Log.v("ChatRoom4", "cancelAudioShow i:" + i);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
	}

	/**
	 * 开启上麦音频
	 */

	public void openAudioShow(String id) {
		if (UserStatus.DeBUG) {
			Log.v("ChatRoom4", "openAudioShow start id , anchorOnMicList.size():" + id
					+ "," + anchorOnMicList.size());
		}
		// With nobody on the mic, showMicID is left unchanged.
		if (anchorOnMicList.size() <= 0) {
			if (UserStatus.DeBUG) {
				Log.w("ChatRoom4", "openAudioShow return.");
			}
			return;
		}

		try {
			// 默认第一个上麦ID
			if (id == null) {
				// A null id picks the first on-mic anchor in page-slot order, not in mic-list
				// order. All other on-mic anchors are muted, and the method returns after that
				// first match.
				for (int i = 0; i < anchorIDList.length; i++) {
					if (anchorOnMicList.indexOf(anchorIDList[i]) != -1) {
						m_avmodule.SetAudioStatus(
								Integer.valueOf(anchorIDList[i]), 1);
						if (UserStatus.DeBUG) {
							Log.v("ChatRoom4", "openAudioShow i:" + i);
						}
						showMicID = anchorIDList[i];
						// 关闭音频
						if (anchorOnMicList.size() > 1) {
							for (int j = 0; j < anchorOnMicList.size(); j++) {
								if (!(anchorOnMicList.get(j))
										.equals(anchorIDList[i])) {
									m_avmodule
											.SetAudioStatus(Integer
													.valueOf(anchorOnMicList
															.get(j)), 0);
									if (UserStatus.DeBUG) {
										Log.v("ChatRoom4",
												"openAudioShow close mic anchorOnMicList.get(j):"
														+ (anchorOnMicList
																.get(j)));
									}
								}
							}
						}
						return;
					}
				}

			} else {
				// An id that is not on the mic changes nothing.
				if (anchorOnMicList.indexOf(id) != -1) {
					m_avmodule.SetAudioStatus(Integer.valueOf(id), 1);
					if (UserStatus.DeBUG) {
						Log.v("ChatRoom4", "openAudioShow id:" + id);
					}
					showMicID = id;
					// 关闭音频
					if (anchorOnMicList.size() > 1) {
						for (int i = 0; i < anchorOnMicList.size(); i++) {
							if (!(anchorOnMicList.get(i)).equals(id)) {
								m_avmodule.SetAudioStatus(
										Integer.valueOf(anchorOnMicList.get(i)),
										0);
								if (UserStatus.DeBUG) {
									Log.v("ChatRoom4",
											"openAudioShow close mic anchorOnMicList.get(i):"
													+ (anchorOnMicList.get(i)));
								}
							}
						}
					}
				}
			}

		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
	}

	/**
	 * 公屏，密聊，喇叭，礼物字体初始化
	 */

	private void initTextFont() {
		// 是否加粗
		m_Font.bIsBold = false;
		// 是否斜体
		m_Font.bIsItalics = false;
		// 是否下划线
		m_Font.bIsUnderLine = false;
		// 字体颜色
		m_Font.color = 0;
		// 字体来自于
		m_Font.colorFromUser = Integer.parseInt(userID);
		// 字体大小
		m_Font.nFontSize = 12;
		// 用户等级
		m_Font.nLevel = m_Socket.m_myInfo.GetLevel();
		// 表情
		m_Font.sFacePath = "";
		// 字体类型
		m_Font.sFontType = "Times New Roman";
		// 字体来自于
		m_Font.sFromUser = m_Socket.m_myInfo.GetName();
	}

	/**
	 * 加载Face表情配置表
	 */
	private void loadFaceXml() {
		MyXml FaceXml = new MyXml();
		FaceXml.loadIS(getResources().openRawResource(R.raw.faceconfig),
				"GB2312");
		FaceXml.SelectNodeToList("FC");
		while (FaceXml.QueryNode(false) != null) {
			try {
				Face newFace = new Face();
				String sHotKey = FaceXml.GetValueByName("HK");
				newFace.m_sHotKey = sHotKey;
				String sPath = FaceXml.GetValueByName("FP");
				newFace.m_sPath = sPath;
				newFace.m_sName = FaceXml.GetValueByName("FN");
				String sType = FaceXml.GetValueByName("nType");
				// A non-numeric type throws before either put, so that face goes into neither map.
				newFace.m_nType = Integer.parseInt(sType);

				// Both maps share the same Face object. A duplicate hot key or path overwrites the
				// earlier entry.
				m_FaceHotKeyMap.put(sHotKey, newFace);
				m_FacePathMap.put(sPath, newFace);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化礼物显示的尺寸
	 */
	private void initGiftSize() {
		// Widths up to 240 give 20, up to 320 give 28, and wider screens give 35. Before this runs
		// the field holds 30.
		if (screenDpx.widthPixels <= 240) {
			m_nGiftSize = 20;
		} else if (screenDpx.widthPixels <= 320) {
			m_nGiftSize = 28;
		} else {
			m_nGiftSize = 35;
		}
	}

	/**
	 * 解析礼物赠送的xml文件
	 */
	private void initItemsFromXmlOther() {
		// The item list is held in UserStatus and is parsed only while it is empty, so a later
		// call reuses the first result.
		if (UserStatus.m_ItemsList.isEmpty()) {
			MyXml ItemXml = new MyXml();
			boolean ItembLoad = false;
			try {
				ItembLoad = ItemXml.loadIS(
						openFileInput("itemconfig.xml"), "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The bundled copy is used when the file in app storage is missing or fails to
				// load.
				if (!ItembLoad) {
					// 如果itemconfig.xml文件没有获取到,则从程序内部找File
					ItemXml.loadIS(getResources().openRawResource(
							R.raw.itemconfig), "GB2312");
				}
				ItemXml.SelectNodeToList("item");
				while (ItemXml.QueryNode(false) != null) {
					try {
						String type = ItemXml.GetValueByName("type");
						// Only items with type 4 or below are kept. A non-numeric type throws, and
						// the inner catch skips just that item.
						if (Integer.valueOf(type) <= 4) {
							GiftItemEntity tempEntity = new GiftItemEntity();
							tempEntity.sIndex = ItemXml.GetValueByName("index");
							tempEntity.sPicname = ItemXml
									.GetValueByName("picname");
							tempEntity.sItemvalue = ItemXml
									.GetValueByName("itemvalue");
							tempEntity.sSendtype = ItemXml
									.GetValueByName("sendtype");
							tempEntity.sItemname = ItemXml
									.GetValueByName("itemname");
							tempEntity.sUnitname = ItemXml
									.GetValueByName("unitname");
							tempEntity.sType = type;
							tempEntity.sSort = ItemXml.GetValueByName("sort");
							tempEntity.isLuxurious = ItemXml
									.GetValueByName("luxurious");

							// The bitmap can be null when neither the local file nor the drawable
							// is found.
							UserStatus.m_ItemsBitmapMap.put(
									tempEntity.sPicname,
									getItemBitmap(tempEntity.sPicname));
							UserStatus.m_ItemsList.add(tempEntity);
						}
					} catch (Exception e) {
						if (UserStatus.DeBUG)
							Log.i("ChatRoom4",
									"initItemsFromXmlOther()::Exception="
											+ e.toString());
					}
				}
				// 调整排列
				Utility.compareList(UserStatus.m_ItemsList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加item的图片
	 */

	private Bitmap getItemBitmap(String imageName) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory
					.decodeStream(ChatRoom4.this.openFileInput(imageName));
			if (bitmap == null)
				bitmap = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// 本地文件不存在时,按名称从程序内部资源中查找
			String temp_imageName = "item_"
					+ imageName.substring(0, imageName.length() - 4);
			try {
				Class draw = R.drawable.class;
				Field field;
				field = draw.getField(temp_imageName);
				// The drawable ID is a static field, so the object passed to getInt is ignored.
				int r_id = field.getInt(ChatRoom4.this);
				bitmap = BitmapFactory.decodeResource(getResources(), r_id);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 新消息通知
	 */
	private void sendMyNotification(String str) {
		Notification notification = new Notification(R.drawable.ic_notification,
				str, System.currentTimeMillis());
		// This assignment replaces all flags, so the notification is dismissed once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		try {
			if (UserStatus.setAttribute != null
					&& UserStatus.setAttribute.msgSound) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (UserStatus.setAttribute != null
					&& UserStatus.setAttribute.msgShake) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setClass(ChatRoom4.this, ChatRoom4.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and flags 0 give the same PendingIntent for this intent on every call.
		PendingIntent contentItent = PendingIntent.getActivity(
				ChatRoom4.this, 0, notificationIntent, 0);
		CharSequence contentTitle = getString(R.string.app_name);
		CharSequence contentText = "您有新的消息";
		notification.setLatestEventInfo(ChatRoom4.this, contentTitle,
				contentText, contentItent);
		// The layout ID is a fixed notification ID, so each new message notification replaces the
		// previous one instead of stacking.
		m_NotificationManager.notify(R.layout.chatroom4, notification);

	}

	/**
	 * 单人TextView，获取SpannableString
	 */
	private SpannableString getMyClickableSpan(Spanned spannedText,
			String FromUserName, String ToUserName, int FromUserID,
			int ToUserID) {
		SpannableString spanableInfo = new SpannableString(spannedText);

		// Only the first occurrence of each name gets a span. Both names must appear in the text,
		// because a missing name gives -1 and setSpan then throws.
		int FromUserNameStart = spannedText.toString().indexOf(FromUserName);
		int FromUserNameEnd = FromUserNameStart + FromUserName.length();
		spanableInfo
				.setSpan(new MyClickable(FromUserName, FromUserID),
						FromUserNameStart, FromUserNameEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(Color.parseColor("#a5a5a5")),
				FromUserNameStart, FromUserNameEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int ToUserNameStart = spannedText.toString().indexOf(ToUserName);
		int ToUserNameEnd = ToUserNameStart + ToUserName.length();
		spanableInfo.setSpan(new MyClickable(ToUserName, ToUserID),
				ToUserNameStart, ToUserNameEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanableInfo.setSpan(
				new ForegroundColorSpan(Color.parseColor("#a5a5a5")),
				ToUserNameStart, ToUserNameEnd,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanableInfo;
	}

	/**
	 * 对公聊内容的检测判断,大于30条则清空。
	 */
	private void checkPublicEditTextMSG() {
		// The post-increment compares before counting. From 0, calls 1 to 31 only count, and the
		// 32nd call clears the block. The message that triggered the clear is then appended to the
		// empty block.
		if (publicChatMessageCount++ > 30) {
			publicChatBlock.setText("");
			publicChatMessageCount = 0;
		}
	}

	/**
	 * 对私聊内容的检测判断,当前为私聊页时大于30条、否则大于50条则清空。
	 */
	private void checkPrivateEditTextMSG() {
		// The && skips the first increment when tab 1 is not shown. On tab 1, a call that does not
		// clear increments twice, once in each test. For example, 29 becomes 31 in one call and
		// the next call clears.
		if (chatBlockTabHost.getCurrentTab() == 1 && privateChatMessageCount++ > 30) {
			privateChatBlock.setText("");
			privateChatBlock.setSelection(0);
			privateChatMessageCount = 0;
		} else if (privateChatMessageCount++ > 50) {
			// 清空时同时关闭私聊未读消息提醒
			privateChatBlock.setText("");
			privateChatBlock.setSelection(0);
			privateChatMessageCount = 0;
			// The unread badge is reset only in this branch, so clearing while tab 1 is shown
			// leaves it as it is.
			privateNewMsgCount.setVisibility(View.GONE);
			privateNewMsgCountNum = 0;
		}

	}

	/**
	 * 对喇叭内容的检测判断,大于30条则清空。
	 */
	private void checkHornEditTextMSG() {
		if (hornChatMessageCount++ > 30) {
			hornChatBlock.setText("");
			hornChatBlock.setSelection(0);
			hornChatMessageCount = 0;
		}
	}

	/**
	 * 在公聊框中显示系统提示消息
	 */

	private void onDisplaySysInfoMessage(String sMessage) {
		checkPublicEditTextMSG();
		publicChatBlock.append("\n");
		try {
			Spanned spannedText = Html
					.fromHtml(
							"<FONT COLOR=\"#FF6600\">系统提示："
									+ "</FONT>" + sMessage,
							msgTitleImageGetter, null);
			if (UserStatus.DeBUG)
				Log.i("com.shou", "显示系统消息==" + spannedText.toString());

			// 点击事件
			if (sMessage.contains("办理升级vip")||sMessage.contains("充值9158币")||sMessage.contains("升级VIP，可进入任意人满房间")) {
				SpannableString spanableInfo = new SpannableString(spannedText);
				final String key1 = "办理升级vip";
				final String key2 = "充值9158币";
				final String key3 = "升级VIP";
				
				// The text always starts with the system prompt prefix, so a key that is found
				// never sits at index 0. Only the first occurrence of each key becomes clickable.
				if (spannedText.toString().indexOf(key1) > 0) {
					spanableInfo.setSpan(
							new rechargClickable(key1),spannedText.toString().indexOf(key1),spannedText.toString().indexOf(key1) + key1.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spannedText.toString().indexOf(key2) > 0) {
					spanableInfo.setSpan(
							new rechargClickable(key2),spannedText.toString().indexOf(key2),spannedText.toString().indexOf(key2) + key2.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (spannedText.toString().indexOf(key3) > 0) {
					spanableInfo.setSpan(
							new rechargClickable(key3),spannedText.toString().indexOf(key3),spannedText.toString().indexOf(key3) + key3.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				publicChatBlock.append(spanableInfo);
				// Without LinkMovementMethod, taps never reach the ClickableSpan.
				publicChatBlock.setMovementMethod(LinkMovementMethod
						.getInstance());

			} else {
				publicChatBlock.append(spannedText);
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the message is appended as plain text, without formatting or
			// links.
			publicChatBlock.append(sMessage);
			System.gc();
			e.printStackTrace();
		}
		// Puts the cursor at the end so the block scrolls to the newest message.
		publicChatBlock.setSelection(publicChatBlock.getText().length(),
				publicChatBlock.getText().length());
	}
}
