package com.Zalveren.Tiao58;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.Global.GiftItem;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.Socket.Struct;
import com.dorraro.entity.ColourBarEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Renders gift, colour bar, lucky win and horn messages into the public, private and horn chat
 * blocks.
 */
public class ChatRoom4 extends Activity {

	private TabHost chatBlockTabHost;

	private EditText publicChatBlock;
	private EditText privateChatBlock;
	private EditText hornChatBlock;

	private TextView privateNewMsgCount;
	private int privateNewMsgCountNum = 0;

	private ChatFont m_Font = new ChatFont();

	private Map<String,Face> m_FaceHotKeyMap = new HashMap<String,Face>();

	private ArrayList<ColourBarEntity> colourBarList = new ArrayList<ColourBarEntity>();
	private int m_nGiftSize = 30;

	RoomSocket m_Socket = null;

	/**
	 * A face hot-key entry. m_sPath is a file name whose last four characters are an extension.
	 */
	public class Face {
		public String m_sHotKey;
		public String m_sPath;
		public String m_sName;
		public int m_nType;
	}

	/*********************************************************************************/
	// 功能：直播间显示豪华道具信息
	/*********************************************************************************/
	private void onDisplayLuxuriousItemMessage(GiftItem Item) {
		try {

			String ItemName = String.valueOf(Item.m_nItemIndex);
			String ItemPicName = "";
			String ItemUnitName = "个";

			String picname = null;

			boolean isFileExist = false;
			boolean isImageExists = true;

			for (GiftItemEntity gift : UserStatus.m_ItemsList) {
				// A non-numeric sIndex throws NumberFormatException, and the outer catch then
				// drops the message.
				if (Integer.valueOf(gift.sIndex).intValue() == Item.m_nItemIndex) {
					ItemName = gift.sItemname;
					ItemPicName = gift.sPicname;
					picname = gift.sPicname;
					ItemUnitName = gift.sUnitname;
					break;
				}
			}
			// An item missing from UserStatus.m_ItemsList keeps an empty picture name, so unknown
			// items are never shown, even though ItemName has a numeric fallback.
			if (TextUtils.isEmpty(ItemPicName)) {
				return;
			}

			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				public Drawable getDrawable(String source) {
					// The source is the resource id that reflection wrote into the img tag, so
					// parseInt reads it back.
					int id = Integer.parseInt(source);
					Drawable d = null;
					try {
						d = getResources().getDrawable(id);
						// Every gift icon is scaled to an m_nGiftSize square, 30 by 30 by default.
						d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
					return d;
				}
			};

			Html.ImageGetter otherimageGetter = new Html.ImageGetter() {
				public Drawable getDrawable(String source) {
					Drawable d = null;
					// Only OutOfMemoryError is handled inside the getter. Any other exception
					// leaves getDrawable and reaches the catch around Html.fromHtml, which
					// rebuilds the line without the image.
					try {
						d = Drawable.createFromPath(source);
						d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
					} catch (OutOfMemoryError e) {
						System.gc();
						e.printStackTrace();
					}
					return d;
				}

			};

			StringBuffer message = new StringBuffer(10000);
		    
			String tempItemPicName = ItemPicName;
			// The stored picture name is taken to end in a four-character extension, so "rose.png"
			// becomes the resource name "item_rose". A name shorter than four characters throws
			// here, and the outer catch drops the whole message.
			ItemPicName = "item_"+ ItemPicName.substring(0, ItemPicName.length() - 4);
			
			if(Item.m_nFromUserID != 0){
				message.append(getVipStarResourcce(Item.m_nFromUserID));
			}
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(Item.m_sFromUserName));
			message.append("</FONT>");
			message.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
			
			if(Item.m_nToUserID != 0){
				message.append(getVipStarResourcce(Item.m_nToUserID));
			}
			
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(Item.m_sToUserName));
			message.append("</FONT>");

			Spanned spannedText;
			checkPublicEditTextMSG();
			Spanned spannedTitleText;
			// msgTitleImageGetter renders the VIP star markup. If that fails, the title is rebuilt
			// without the stars.
			try{
				spannedTitleText = Html.fromHtml(message.toString(), msgTitleImageGetter, null);
			}catch(Exception e){
				StringBuffer message1 = new StringBuffer(10000);
				message1.append("<FONT COLOR=\"#a5a5a5\">");
				message1.append(htmlText(Item.m_sFromUserName));
				message1.append("</FONT>");
				message1.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
				message1.append("<FONT COLOR=\"#a5a5a5\">");
				message1.append(htmlText(Item.m_sToUserName));
				message1.append("</FONT>");
				spannedTitleText = Html.fromHtml(message1.toString());
			}
			publicChatBlock.append("\n");
			try {//开始生成可点击文字信息
				
				SpannableString spanableInfo;
				// Names become clickable only when both users are in the current room's user list
				// and the receiver id is not -1.
				if (m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(Item.m_nFromUserID)) 
						&& Item.m_nToUserID != -1
						&& m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(Item.m_nToUserID))) {
					
					spanableInfo = getMyClickableSpan(spannedTitleText,Item.m_sFromUserName,Item.m_sToUserName,Item.m_nFromUserID,Item.m_nToUserID);
					publicChatBlock.append(spanableInfo);
					// Clickable spans receive taps only with a LinkMovementMethod set.
					publicChatBlock.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					publicChatBlock.append(spannedTitleText);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				publicChatBlock.append(spannedTitleText);
			}
			
			StringBuffer message1 = new StringBuffer(10000);
			
			message1.append(ItemName);
			try {
				String ItemPicName1 = getFilesDir().getAbsolutePath()+"/"+ tempItemPicName;
			    
				// A downloaded copy in the app files directory takes precedence over the bundled
				// drawable. If neither exists, getField throws instead of returning null, and the
				// catch switches to the plain-text rendering below.
				if (new File(ItemPicName1).exists()) {
					message1.append("<img src='");
					message1.append(getFilesDir().getAbsolutePath()+"/"+ tempItemPicName);
					message1.append("'/>");
					isFileExist = true;
				}
				else if(R.drawable.class.getField(ItemPicName) != null) {
					message1.append("<img src='");
					message1.append(R.drawable.class.getField(ItemPicName).get(this));
					message1.append("'/>");
				}
			} catch (Exception e) {
				isImageExists = false;
				e.printStackTrace();
			}

			message1.append("<b>");
			message1.append(String.valueOf(Item.m_nSendNum));
			message1.append("</b>");
			message1.append(ItemUnitName);
			
			try {
				// The getter must match the form of the img src. After a file hit, src is an
				// absolute path. Otherwise it is a drawable id written as a decimal number.
				if (isImageExists) {
					if (!isFileExist) {
						spannedText = Html.fromHtml(message1.toString(),imageGetter, null);
					} else {
						spannedText = Html.fromHtml(message1.toString(),otherimageGetter, null);
					}
					publicChatBlock.append(spannedText);
				} else {
					spannedText = Html.fromHtml(message1.toString());
					publicChatBlock.append(spannedText);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				
				message = new StringBuffer(10000);
			
				message.append(ItemName);
				message.append("<b>");
				message.append(String.valueOf(Item.m_nSendNum));
				message.append("</b>");

				message.append(ItemUnitName);
				

				spannedText = Html.fromHtml(message.toString());
				publicChatBlock.append(spannedText);

				e.printStackTrace();

			} catch (Exception e) {
				
				message = new StringBuffer(10000);

				message.append(ItemName);
				message.append("<b>");
				message.append(String.valueOf(Item.m_nSendNum));
				message.append("</b>");

				message.append(ItemUnitName);

				spannedText = Html.fromHtml(message.toString());
				publicChatBlock.append(spannedText);

				e.printStackTrace();
			} finally {
				// The cursor moves to the end on every path, including the fallbacks, so the
				// newest line stays visible.
				publicChatBlock.setSelection(publicChatBlock.getText().length(),publicChatBlock.getText().length());
			}
			setUserCash();

			// The running text gets the raw picture file name with its extension, not the "item_"
			// resource name.
			runningTextShow(Item, ItemUnitName, ItemName, picname);

		} catch (Exception e) {
			e.printStackTrace();
			if (UserStatus.DeBUG) {
				Log.i("com.shou", "onDisplayLuxuriousItemMessage()::Exception="
						+ e.toString());
			}
		}
	}

	/*********************************************************************************/
	// 功能：直播间显示彩条信息
	/*********************************************************************************/
	private void onDisplayColorBarMessage(String nToUserName, int nToUserID,int position) {
		try {

			// The sender's name and id come from m_Font, not from the parameters. Only the
			// receiver is passed in.
			String sFromUserName = m_Font.sFromUser;
			String sToUserName = nToUserName;

			StringBuffer message = new StringBuffer(10000);

			if(m_Font.colorFromUser != 0){
				message.append(getVipStarResourcce(m_Font.colorFromUser));
			}
			
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(sFromUserName));
			message.append("</FONT>");
			
			message.append(" 对 ");
			
			if(m_Font.colorToUser != 0){
				message.append(getVipStarResourcce(m_Font.colorToUser));
			}
			
			message.append("<FONT COLOR=\"#a5a5a5\">");
			message.append(htmlText(sToUserName));
			message.append("</FONT>");
						
			message.append(" 说：");

			checkPublicEditTextMSG();
			
			publicChatBlock.append("\n");
			
			try {//开始生成可点击文字信息
				
				SpannableString spanableInfo ;
				Spanned spannedTitleText = Html.fromHtml(message.toString(),msgTitleImageGetter, null);
				if (m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(m_Font.colorFromUser)) 
						&& nToUserID != -1
						&& m_Socket.m_RoomInfo.m_mapUserList.containsKey(String.valueOf(nToUserID))) {
					
					spanableInfo = getMyClickableSpan(spannedTitleText,sFromUserName,sToUserName,m_Font.colorFromUser,nToUserID);
					publicChatBlock.append(spanableInfo);
					publicChatBlock.setMovementMethod(LinkMovementMethod.getInstance());
				} else {
					publicChatBlock.append(spannedTitleText);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				message = new StringBuffer(10000);
				
				message.append("<FONT COLOR=\"#a5a5a5\">");
				message.append(htmlText(sFromUserName));
				message.append("</FONT>");
				
				message.append(" 对 ");
				
				message.append("<FONT COLOR=\"#a5a5a5\">");
				message.append(htmlText(sToUserName));
				message.append("</FONT>");
				message.append(" 说：");
				Spanned spannedTitleText = Html.fromHtml(message.toString());
				publicChatBlock.append(spannedTitleText);
			}
			
			
			message = new StringBuffer(10000);

			try {

				String temp_ColourBarPicName = "";
				
				// position must be a valid index into colourBarList. The fallback below reads the
				// same index, so a bad position ends in the outer catch with only the title line
				// shown.
				temp_ColourBarPicName = colourBarList.get(position).imageName;
				// This strips a four-character extension, like the gift picture names.
				temp_ColourBarPicName = temp_ColourBarPicName.substring(0,temp_ColourBarPicName.length() - 4);
				if (R.drawable.class.getField(temp_ColourBarPicName) != null) {
					message.append("<img src='");
					message.append(R.drawable.class.getField(temp_ColourBarPicName).get(this));
					message.append("'/>");
					Spanned spannedText = Html.fromHtml(message.toString(),msgImageGetter, null);
					publicChatBlock.append(spannedText);
				}

			} catch (Exception e) {
				message.append(colourBarList.get(position).title);
				publicChatBlock.append(message.toString());
				
				e.printStackTrace();
			} finally {
				publicChatBlock.setSelection(publicChatBlock.getText().length(),
						publicChatBlock.getText().length());
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/*********************************************************************************/
	// 功能：直播间显示幸运大奖信息
	/*********************************************************************************/
	private void onDisplayLuckyWin(Struct.AVLuckyWin avLuckyWin) {
		StringBuffer sMessage = new StringBuffer(10000);
		UserInfo userInfo = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(avLuckyWin.nFromUseridx));
		// Lucky wins are shown only for senders still in the room's user list.
		if (userInfo == null)
			return;

		try {
			String ItemName = String.valueOf(avLuckyWin.index);
			for (GiftItemEntity gift : UserStatus.m_ItemsList) {
				if (Integer.valueOf(gift.sIndex).intValue() == avLuckyWin.index) {
					ItemName = gift.sItemname;
					break;
				}
			}
			Spanned spannedText;

			// The user's own win is always shown. Wins by others appear only at a multiplier of
			// 500 or more.
			if (avLuckyWin.nFromUseridx == Integer.parseInt(m_Socket.m_myInfo.GetID()) ) {
			
				sMessage.append("恭喜！");
				sMessage.append("您送出的");
				sMessage.append(ItemName);
				sMessage.append("带来了好运，得到");
				sMessage.append(avLuckyWin.nMulti);
				sMessage.append("倍奖金共");
				sMessage.append(avLuckyWin.nCash);
				sMessage.append("币！");

				
				// The user's own balance changed, so the shown cash is refreshed.
				setUserCash();

				
				sMessage.insert(0, "<FONT COLOR=\"#FF6600\">提示：</FONT>");

				spannedText = Html.fromHtml(sMessage.toString());

				checkPrivateEditTextMSG();
				privateChatBlock.append("\n");
				privateChatBlock.append(spannedText);

			} else {
				if (avLuckyWin.nMulti < 500) {
					return;
				}
				
			
				sMessage.append("恭喜");
				
				if(avLuckyWin.nFromUseridx != 0){
					sMessage.append(getVipStarResourcce(avLuckyWin.nFromUseridx));
				}
				
				sMessage.append(htmlText(userInfo.GetName()));
				sMessage.append("送出");
				sMessage.append(ItemName);
				sMessage.append(" 后，得到");
				sMessage.append(avLuckyWin.nMulti);
				sMessage.append("倍奖金共");
				sMessage.append(avLuckyWin.nCash);
				sMessage.append("币！送出幸运礼品，礼金翻倍来！");

				
				sMessage.insert(0, "<FONT COLOR=\"#FF6600\">提示：</FONT>");

				try {
					spannedText = Html.fromHtml(sMessage.toString(),msgTitleImageGetter, null);
				} catch (Exception e1) {
					e1.printStackTrace();
					sMessage.append("恭喜");
					sMessage.append(htmlText(userInfo.GetName()));
					sMessage.append("送出");
					sMessage.append(ItemName);
					sMessage.append(" 后，得到");
					sMessage.append(avLuckyWin.nMulti);
					sMessage.append("倍奖金共");
					sMessage.append(avLuckyWin.nCash);
					sMessage.append("币！送出幸运礼品，礼金翻倍来！");
					spannedText = Html.fromHtml(sMessage.toString());
				}
				checkPrivateEditTextMSG();
				privateChatBlock.append("\n");
				privateChatBlock.append(spannedText);

			}
			// The unread badge counts only messages that reached the private block. Wins by others
			// that are filtered out return before this.
			onPrivateChatNewMessagePrompt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*********************************************************************************/
	// 功能：直播间显示喇叭信息
	/*********************************************************************************/
	private void onDisplayBroadCastMessage(ChatFont tFont, int broadClasses) {
		try {

			// A message is ignored only when it has neither a sender id nor a sender name.
			if (tFont.colorFromUser == 0 && tFont.sFromUser == null)
				return;

			String sFromUserName = htmlText(tFont.sFromUser);
		    int   fromUserID =  tFont.colorFromUser;
			StringBuffer message = new StringBuffer(10000);

			if (broadClasses == 1) {
				message.append("<img src='");
				message.append(R.drawable.broadcast_bigicon);
				message.append("'/> ");
				message.append(sFromUserName);
				message.append("(");
				message.append(fromUserID);
				message.append(")");
				message.append(": ");

	
			} else {
				message.append("<img src='");
				message.append(R.drawable.broadcast_smallicon);
				message.append("'/> ");
				
				message.append(sFromUserName);
				message.append("(");
				message.append(fromUserID);
				message.append(")");
				message.append(": ");
			}

			message.insert(0, "<FONT COLOR=\"#a5a5a5\">");
			message.append("</FONT>");

			Spanned spannedText;
			Spanned spannedTitle;
			try {
				spannedTitle = Html.fromHtml(message.toString(), msgImageGetter,null);
			} catch (Exception e1) {
				StringBuffer message1 = new StringBuffer(10000);
				message1.append(sFromUserName);
				message1.append("(");
				message1.append(fromUserID);
				message1.append(")");
				message1.append(": ");
				message1.insert(0, "<FONT COLOR=\"#a5a5a5\">");
				message1.append("</FONT>");

				spannedTitle = Html.fromHtml(message1.toString());
				e1.printStackTrace();
			}

			// The content is HTML-encoded before any face markup is added, so user text stays text
			// while the inserted img tags still render.
			String sChatContent = TextUtils.htmlEncode(tFont.sChatContent);
			// Indexes are taken on the raw content, and hot keys are encoded again before matching
			// against the encoded text.
			int nContentLength = tFont.sChatContent.length();
			// A face hot key is four characters that start and end with '/', such as "/ab/".
			// Stopping at length - 3 keeps substring(i, i + 4) in range. For a length of 10, the
			// last start is 6, giving substring(6, 10).
			for (int i = 0; i < nContentLength - 3; i++) {
				if (tFont.sChatContent.charAt(i) == '/') {
					// a broken face entry is reported and skipped, the rest of the content is still parsed
					try {
						String sFaceHK = tFont.sChatContent.substring(i, i + 4);
						if (sFaceHK.lastIndexOf("/") == 3) {
							Face face = m_FaceHotKeyMap.get(sFaceHK);
							if (face != null) {
								String sFaceFileName = face.m_sPath;
								// The raw resource name is "face" plus the file name without its
								// four-character extension.
								sFaceFileName = "face"+ sFaceFileName.substring(0,sFaceFileName.length() - 4);
								String sFaceName = face.m_sName;
								try {
									if (R.raw.class.getField(sFaceFileName) != null) {
										// LITERAL stops hot-key characters from acting as regex
										// syntax. replaceAll swaps every occurrence at once.
										sChatContent = Pattern.compile(TextUtils.htmlEncode(sFaceHK),Pattern.LITERAL).matcher(sChatContent).replaceAll("<img src='"+ R.raw.class.getField(sFaceFileName).get(this)+ "'/>");
									}
								} catch (Exception e) {
									try {
										// The face name is quoted because a '$' or '\' in it would
										// otherwise be read as a group reference in the
										// replacement.
										sChatContent = Pattern.compile(TextUtils.htmlEncode(sFaceHK),Pattern.LITERAL).matcher(sChatContent).replaceAll(java.util.regex.Matcher.quoteReplacement("[" + htmlText(sFaceName) + "]"));
										if (UserStatus.DeBUG) {
											Log.w("ChatRoom4","onDisplayBroadCastMessage face："+ sFaceName+ " can not find.");
										}
									} catch (Exception e2) {
										e2.printStackTrace();
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			sChatContent = "<FONT COLOR=\"#474747\">" + sChatContent+ "</FONT>";
			spannedText = Html.fromHtml(sChatContent, msgImageGetter, null);
			checkHornEditTextMSG();
			hornChatBlock.append("\n");
			hornChatBlock.append(spannedTitle);
			hornChatBlock.append(" ");
			hornChatBlock.append(spannedText);

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/*********************************************************************************/
	// 功能：直播间显示喇叭幸运大奖信息
	/*********************************************************************************/
	private void onDisplayBroadCastLuckyWin(Struct.AVLuckyWin avLuckyWin) {
		try {
			StringBuffer sMessage = new StringBuffer(10000);

			String ItemName = String.valueOf(avLuckyWin.index);
			for (GiftItemEntity gift : UserStatus.m_ItemsList) {
				if (Integer.valueOf(gift.sIndex).intValue() == avLuckyWin.index) {
					ItemName = gift.sItemname;
					break;
				}
			}
			sMessage.append("<img src='");
			sMessage.append(R.drawable.level_0);
			sMessage.append("'/> ");

			sMessage.append( "<FONT COLOR=\"#FF6600\">系统提示：</FONT>");
			sMessage.append("  ");
			// The nickname arrives as GBK bytes. A decoding failure falls to the outer catch, and
			// nothing is shown.
			sMessage.append(htmlText(new String(avLuckyWin.szNickName, "GBK")));
			sMessage.append("(");
			sMessage.append(avLuckyWin.nFromUseridx);
			sMessage.append(")");
			sMessage.append("送出的");
			sMessage.append(ItemName);
			sMessage.append("为他赢取了");
			sMessage.append(avLuckyWin.nMulti);
			sMessage.append("倍奖金共");
			sMessage.append(avLuckyWin.nCash);
			sMessage.append("币！");

			Spanned spannedText;
			try {
				spannedText = Html.fromHtml(sMessage.toString(),msgTitleImageGetter, null);
			} catch (Exception e1) {
				spannedText = Html.fromHtml(sMessage.toString());
			}

			checkHornEditTextMSG();
			hornChatBlock.append("\n");
			hornChatBlock.append(spannedText);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void onPrivateChatNewMessagePrompt() {

		// The count grows only while tab 1 is not the current tab.
		if (chatBlockTabHost.getCurrentTab() != 1) {
			privateNewMsgCountNum++;

			// Counts of 100 or more show "N" to keep the badge to at most two characters.
			if (privateNewMsgCountNum >= 100) {
				privateNewMsgCount.setText("N");
			} else {
				privateNewMsgCount.setText("" + privateNewMsgCountNum);
			}

			if (privateNewMsgCountNum > 0) {
				privateNewMsgCount.setVisibility(View.VISIBLE);
			} else {
				privateNewMsgCount.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A null passes through unchanged. Other text is escaped so names and content render as text
	 * instead of markup.
	 */
	private static String htmlText(String text) {
		return text == null ? null : TextUtils.htmlEncode(text);
	}
}
