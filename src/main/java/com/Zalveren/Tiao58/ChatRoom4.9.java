package com.Zalveren.Tiao58;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.Global.GiftItem;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.Socket.Struct;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天室
 * 主界面
 */
public class ChatRoom4 extends Activity {

    private EditText publicChatBlock;
    private EditText privateChatBlock;
    private TextView accountNum;
    private TabHost chatBlockTabHost;

    public class Face {
        public int m_nType;
        public String m_sHotKey;
        public String m_sName;
        public String m_sPath;
    }

    private Map<String, Face> m_FaceHotKeyMap = new HashMap<String, Face>();

    private int m_nGiftSize = 30; //礼物大小

    RoomSocket m_Socket = null;

    private boolean m_bPaused = false;

    private static String htmlName(String name) {
        return name == null ? null : TextUtils.htmlEncode(name);
    }


    /**
     * 显示临时公告
     *
     * @param m_Info
     * @param bPrivate
     */
    private void onDisplayTempPost(Struct.AVTempPost m_Info,
                                   boolean bPrivate) {
        String sFromUserName = null;

        String sMessage = null;

        StringBuffer message = new StringBuffer(10000);
        try
        {
            sMessage = new String(m_Info.szContent, "GB2312");
            sMessage=sMessage.trim();
        }
        catch (UnsupportedEncodingException ex)
        {
            ex.printStackTrace();
        }

        message.append("<FONT COLOR=\"#FF6600\">" + "临时公告：" + "</FONT>");
        message.append("<FONT COLOR=\"#474747\">");
        message.append(sMessage);
        message.append("</FONT>");
        checkPrivateEditTextMSG();
        try {
            privateChatBlock.append("\n");
            sFromUserName = m_Socket.m_RoomInfo.m_mapUserList
                    .get(String.valueOf(m_Info.nFromUserIdx)).GetName();

            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(" --[");
            message.append(htmlName(sFromUserName));
            message.append("] 发布");
            message.append("</FONT>");
            String s1=message.toString();
            //表情的处理
            int sLen = s1.length();
            int ei=0;//从左往右的当前字符位置

            for(int i = 0; i<sLen-3; i++)
            {
                if(message.charAt(i)=='/'){
                    ei = i+4;
                    try {
                        String structName = message.substring(i, ei);
                        if(structName.lastIndexOf("/")==3)
                        {
                            Face face = m_FaceHotKeyMap.get(structName);
                            if(face == null)continue;
                            String tempFaceFileName=face.m_sPath;
                            tempFaceFileName = "face" + tempFaceFileName.substring(0, tempFaceFileName.length()-4);
                            String faceName = face.m_sName;
                            try {
                                if(R.raw.class.getField(tempFaceFileName)!=null){
                                    Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                    Matcher m=p.matcher(s1);
                                    s1=m.replaceAll("<img src='"+Integer.valueOf(R.raw.class.getField(tempFaceFileName).get(ChatRoom4.this).toString())+"'/>");
                                } else {
                                    Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                    Matcher m=p.matcher(s1);
                                    s1=m.replaceAll("["+faceName+"]");
                                }

                            } catch (Exception e) {
                                Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                Matcher m=p.matcher(s1);
                                s1=m.replaceAll("["+faceName+"]");
                                if(UserStatus.DeBUG)Log.w("ChatRoom4", "onDisplayBroadCastMessage face："+faceName+" can not find.");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Spanned spannedText = Html.fromHtml(s1,
                    msgImageGetter, null);
            privateChatBlock.append(spannedText);

            onPrivateChatNewMessagePrompt();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示聊天内容
     *
     * @param m_Font
     * @param bPrivate
     * @param isMy
     */
    private void onDisplayMessage(ChatFont m_Font, boolean bPrivate,
                                  boolean isMy) {
        try {
            if (UserStatus.DeBUG) {
                Log.i("ChatRoom4", "======bPrivate======" + bPrivate); // 添加打印出来的bprivate
            }

            if (m_Font.colorFromUser == 0 && m_Font.colorToUser == 0) {
                return;
            }

            String sFromUserName = m_Font.sFromUser;
            String sToUserName = m_Font.sToUser;
            StringBuffer message = new StringBuffer(10000);// 添加该缓存char 和color
            // 如果该消息为自己发的消息，就替换为您
            if (TextUtils.equals(sFromUserName, m_Socket.m_myInfo.GetName())) {
                sFromUserName = "您"; // You
            }
            else
            {
                if(m_Font.colorFromUser != 0){
                    message.append(getVipStarResourcce(m_Font.colorFromUser));
                }
            }

            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sFromUserName));
            message.append("</FONT>");
            message.append("<FONT COLOR=\"#a5a5a5\"> 对 </FONT>");
            if(m_Font.colorToUser != 0){
                message.append(getVipStarResourcce(m_Font.colorToUser));
            }
            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sToUserName));
            message.append("</FONT>");
            if (bPrivate) {
                message.append(" 悄悄的说：");
            }else {
                message.append(" 说：");
            }
            Spanned	spannedTitleText = null;
            try{
                spannedTitleText = Html.fromHtml(message.toString(),
                        msgTitleImageGetter, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
                spannedTitleText = Html.fromHtml(message.toString());
            }
            if (bPrivate||isMy) { // 私聊

                checkPrivateEditTextMSG();
                privateChatBlock.append("\n");
                if (!m_Socket.m_RoomInfo.m_mapUserList.containsKey(String
                        .valueOf(m_Font.colorFromUser))
                        || !m_Socket.m_RoomInfo.m_mapUserList
                        .containsKey(String
                                .valueOf(m_Font.colorToUser)))
                {
                    privateChatBlock.append(spannedTitleText);
                }
                else
                {
                    try{
                        SpannableString spanableInfo = getMyClickableSpan(spannedTitleText, sFromUserName, sToUserName, m_Font.colorFromUser, m_Font.colorToUser);
                        privateChatBlock.append(spanableInfo);
                        privateChatBlock
                                .setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        privateChatBlock.append(spannedTitleText);
                    }
                }

                if (isMy) {
                    chatBlockTabHost.setCurrentTabByTag("privateChat");
                }
            } else { // 普通聊天

                checkPublicEditTextMSG();
                publicChatBlock.append("\n");
                if (m_Socket.m_RoomInfo.m_mapUserList
                        .get(String.valueOf(m_Font.colorFromUser))
                        .GetName() == null
                        || m_Font.colorToUser == -1
                        || m_Socket.m_RoomInfo.m_mapUserList
                        .get(String.valueOf(m_Font.colorToUser))
                        .GetName() == null) {
                    publicChatBlock.append(spannedTitleText);
                } else {
                    try{
                        SpannableString spanableInfo = getMyClickableSpan(spannedTitleText, sFromUserName, sToUserName, m_Font.colorFromUser, m_Font.colorToUser);
                        publicChatBlock.append(spanableInfo);
                        publicChatBlock
                                .setMovementMethod(LinkMovementMethod.getInstance());
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        publicChatBlock.append(spannedTitleText);
                    }
                }

            }

            String ChatContent = m_Font.sChatContent;
            String notificationMessage = "";
            boolean isReceiveMsg = true;
            if (UserStatus.setAttribute != null) {
                isReceiveMsg = UserStatus.setAttribute.receiveMsg;
            }
            if (m_bPaused && bPrivate && isReceiveMsg) {
                ChatContent = Pattern
                        .compile("%nick", Pattern.LITERAL)
                        .matcher(ChatContent)
                        .replaceAll(m_Socket.m_myInfo.GetName());
                ChatContent = Pattern
                        .compile("%room", Pattern.LITERAL)
                        .matcher(ChatContent)
                        .replaceAll(m_Socket.m_RoomInfo.GetName());
                notificationMessage = Html.fromHtml(
                        message.toString() + ChatContent, null, null).toString();

            }

            String s = m_Font.sChatContent;
            int sLen = s.length();
            int ei=0;//从左往右的当前字符位置
            String structName;
            for(int i = 0; i<sLen-3; i++)
            {

                //检测每一次在字符串中截出 /xx/ 这样的表情词，然后判断其是否能匹配有效的词库
                if(s.charAt(i)=='/'){
                    ei = i+4;
                    try {
                        structName = m_Font.sChatContent.substring(i, ei);
                        if(structName.lastIndexOf("/")==3){
                            Face face = m_FaceHotKeyMap.get(structName);
                            if(face == null)continue;
                            String tempFaceFileName=face.m_sPath;
                            tempFaceFileName="face"+tempFaceFileName.substring(0, tempFaceFileName.length()-4);
                            String faceName=face.m_sName;
                            try {
                                if(R.raw.class.getField(tempFaceFileName)!=null){
                                    Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                    Matcher m=p.matcher(ChatContent);
                                    ChatContent=m.replaceAll("<img src='"+Integer.valueOf(R.raw.class.getField(tempFaceFileName).get(ChatRoom4.this).toString())+"'/>");
                                }

                            } catch (Exception e) {
                                Pattern p=Pattern.compile(structName, Pattern.LITERAL);
                                Matcher m=p.matcher(ChatContent);
                                ChatContent=m.replaceAll("["+faceName+"]");
                                if(UserStatus.DeBUG)Log.w("ChatRoom4", "onDisplayMessage face："+faceName+" can not find.");
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            ChatContent = Pattern.compile("%nick", Pattern.LITERAL).matcher(ChatContent).replaceAll(m_Socket.m_myInfo.GetName());
            ChatContent = Pattern.compile("%room", Pattern.LITERAL).matcher(ChatContent).replaceAll(m_Socket.m_RoomInfo.GetName());

            ChatContent = "<FONT COLOR=\"#474747\">" + ChatContent + "</FONT>";
            Spanned spannedText = Html.fromHtml(ChatContent, msgImageGetter,
                    null);

            if (m_bPaused && bPrivate && isReceiveMsg) {
                if (notificationMessage.equals("")) {
                    sendMyNotification(spannedTitleText.toString()+spannedText.toString());
                } else {
                    sendMyNotification(notificationMessage);
                }
            }

            if (bPrivate||isMy) {

                privateChatBlock.append(spannedText);
                privateChatBlock.setSelection(privateChatBlock.getText()
                        .length(), privateChatBlock.getText().length());
                onPrivateChatNewMessagePrompt();
            } else {

                publicChatBlock.append(spannedText);

                publicChatBlock.setSelection(publicChatBlock.getText()
                        .length(), publicChatBlock.getText().length());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示群发礼物的系统信息
     *
     * @param nIndex
     * @param nUserIDX
     * @param nSendtype
     */
    private void onDisplayGItemMessage(int nIndex, int nUserIDX, int nSendtype) {
        StringBuffer sMessage = new StringBuffer(10000);
        UserInfo m_UserInfo = m_Socket.m_RoomInfo.GetUser(String.valueOf(nUserIDX));
        if (m_UserInfo != null) {
            String sItemname = "";
            String sUnitname = "个";
            do {
                if (UserStatus.m_ItemsList.isEmpty()) {
                    break;
                }
                for (GiftItemEntity gift : UserStatus.m_ItemsList) {
                    if (Integer.valueOf(gift.sIndex) == nIndex) {
                        sItemname = gift.sItemname;
                        sUnitname = gift.sUnitname;
                        break;
                    }
                }
            } while (false);

            if (!TextUtils.isEmpty(sItemname)) {
                if (nSendtype == 2) {
                    sMessage.append(m_UserInfo.GetName()).append("赠予所有管理员每人一")
                            .append(sUnitname).append(sItemname); // 额外礼品赠予
                } else if (nSendtype == 3) {
                    sMessage.append(m_UserInfo.GetName()).append("赠予所有用户每人一")
                            .append(sUnitname).append(sItemname); // 额外礼品赠予
                }
                onDisplaySysInfoMessage(sMessage.toString());
            }
        }
    }

    /**
     * 显示礼物信息
     *
     * @param Item
     */
    private void onDisplayItemMessage(GiftItem Item) {
        try {
            String ItemName = String.valueOf(Item.m_nItemIndex);
            String ItemPicName = "";
            String ItemUnitName = "个";
            boolean image_flag = false;
            boolean isImageExists = true;
            for (GiftItemEntity gift : UserStatus.m_ItemsList) {
                if (Integer.valueOf(gift.sIndex) == Item.m_nItemIndex) {
                    ItemName = gift.sItemname;
                    ItemPicName = gift.sPicname;
                    ItemUnitName = gift.sUnitname;
                    break;
                }
            }
            if(TextUtils.isEmpty(ItemPicName))return;
            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    int id = Integer.parseInt(source);
                    Drawable d = null;
                    try
                    {
                        d = getResources().getDrawable(id);
                        d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
                    }
                    catch(OutOfMemoryError e)
                    {
                        System.gc();
                        e.printStackTrace();
                    }

                    return d;

                }
            };
            Html.ImageGetter otherimageGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {

                    Drawable d = null;
                    try
                    {
                        d = Drawable.createFromPath(source);
                        d.setBounds(0, 0, m_nGiftSize, m_nGiftSize);
                    }
                    catch(OutOfMemoryError e)
                    {
                        System.gc();
                        e.printStackTrace();
                    }
                    return d;

                }
            };




            String sFromUserName = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(Item.m_nFromUserID)).GetName();
            String sToUserName = m_Socket.m_RoomInfo.m_mapUserList.get(String.valueOf(Item.m_nToUserID)).GetName();

            StringBuffer message = new StringBuffer(10000);
            String image_docu_path=ItemPicName;
            ItemPicName="item_"+ItemPicName.substring(0, ItemPicName.length()-4);

            if(Item.m_nFromUserID != 0){
                message.append(getVipStarResourcce(Item.m_nFromUserID));
            }
            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sFromUserName));
            message.append("</FONT>");
            message.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
            if(Item.m_nToUserID != 0){
                message.append(getVipStarResourcce(Item.m_nToUserID));
            }
            message.append("<FONT COLOR=\"#a5a5a5\">");
            message.append(htmlName(sToUserName));
            message.append("</FONT>");




            Spanned spannedText = null;
            StringBuffer message1 = new StringBuffer(10000);
            Spanned spannedTitleText = null;
            try{
                spannedTitleText = Html.fromHtml(message.toString(),
                        msgTitleImageGetter, null);
            }
            catch(Exception ex){
                ex.printStackTrace();
                message1 = new StringBuffer(10000);
                message1.append("<FONT COLOR=\"#a5a5a5\">");
                message1.append(htmlName(sFromUserName));
                message1.append("</FONT>");
                message1.append("<FONT COLOR=\"#a5a5a5\"> 送给 </FONT>");
                message1.append("<FONT COLOR=\"#a5a5a5\">");
                message1.append(htmlName(sToUserName));
                message1.append("</FONT>");
                spannedTitleText = Html.fromHtml(message1.toString());
            }

            checkPublicEditTextMSG();
            publicChatBlock.append("\n");

            try{
                if(m_Socket.m_RoomInfo.m_mapUserList
                        .containsKey(String.valueOf(Item.m_nFromUserID)) && Item.m_nToUserID != -1
                        && m_Socket.m_RoomInfo.m_mapUserList
                        .containsKey(String.valueOf(Item.m_nToUserID))){
                    SpannableString spanableInfo = getMyClickableSpan(spannedTitleText, sFromUserName, sToUserName, Item.m_nFromUserID, Item.m_nToUserID);
                    publicChatBlock.append(spanableInfo);
                    publicChatBlock
                            .setMovementMethod(LinkMovementMethod.getInstance());

                }
                else{
                    publicChatBlock.append(spannedTitleText);
                }

            }
            catch(Exception ex){
                ex.printStackTrace();
                publicChatBlock.append(spannedTitleText);
            }

            message1 = new StringBuffer(10000);
            message1.append(ItemName);

            try
            {
                File itemFile=new File(getFilesDir().getAbsolutePath() + "/"+image_docu_path);

                if(itemFile.exists()){
                    message1.append("<img src='");
                    message1.append(getFilesDir().getAbsolutePath() + "/"+image_docu_path);
                    message1.append("'/>");
                    image_flag=true;
                }
                else if (R.drawable.class.getField(ItemPicName) != null) {

                    message1.append("<img src='");
                    message1.append(R.drawable.class.getField(ItemPicName).get(this));
                    message1.append("'/>");
                }
                else
                {
                    isImageExists = false;
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                isImageExists = false;
            }
            message1.append("<b>");
            message1.append(String.valueOf(Item.m_nSendNum));
            message1.append("</b>");
            message1.append(ItemUnitName);//"个"
            message1.append(",共");
            message1.append(String.valueOf(Item.m_nItemNum));
            message1.append(ItemUnitName);
            try
            {
                if(isImageExists)
                {
                    if(!image_flag){

                        spannedText = Html.fromHtml(message1.toString(), imageGetter,
                                null);
                    }
                    else{

                        spannedText = Html.fromHtml(message1.toString(), otherimageGetter,
                                null);
                    }

                    publicChatBlock.append(spannedText);

                }
                else
                {
                    spannedText = Html.fromHtml(message1.toString());
                    publicChatBlock.append(spannedText);
                }
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                publicChatBlock.setSelection(
                        publicChatBlock.getText().length(),
                        publicChatBlock.getText().length());
            }


            String sCash = String.valueOf(m_Socket.m_myInfo.GetUserCash());
            accountNum.setText(sCash);
            ((UserStatus)getApplicationContext()).SetUserCash(m_Socket.m_myInfo.GetUserCash());




        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }





}
