package com.Zalveren.Tiao58;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.Toast;

import com.Global.GiftItem;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.Socket.Struct;
import com.dorraro.net.AsyncDownLoadValidateCode;
import com.ui.AutoScrollTextView;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChatRoom4 extends Activity {

	public static long time;

	private int videoNumber = 0;
	private boolean m_bAvModuleInited = false;
	/**
	 * Holds three anchor slots, indexed 0 to 2. A null entry means the slot is empty.
	 */
	private String[] anchorIDList = new String[3];
	private TimerTask micTimerTask = null;
	private Timer micTimer;
	private AutoScrollTextView m_BigItemRunning = null; // 用于显示滚动即时通知
	private TimerTask bigItemRunTimerTask = null;
	private Timer bigItemRunTimer;

	private UserListViewAdapter m_lv_adapter = null;
	private boolean isSearched = false;

	RoomSocket m_Socket = null;

	private Timer m_Timer;
	private List<Map<String, Object>> mUserList;
	private TimerTask m_TimerTask = null;
	private boolean m_bLoginFinished = false; // 是否完成登录流程
	private boolean m_bLinked = false; // 是否非断开连接状态
	private boolean beKicked = false;

	boolean m_bRECHARGE_HIDE = false;
	boolean m_bBlockSysInfo = false; // 屏蔽系统消息

	private Button onlineButton; // 在线人数

	private EditText privateChatBlock; // 私聊对话框

	private TabHost chatBlockTabHost;

	private SlidingDrawer userListSliding;

	private AsyncDownLoadValidateCode validateCodeTask; // 下载验证码任务Task

	private List<Map<String, Object>> manageUserList;// 用户列表
	private List<Map<String, Object>> userList;
	private List<Map<String, Object>> searchUserList;
	private List<Map<String, Object>> micColumnUserList;

	Handler workHandler;
	/**
	 * Holds 901, 902 or 904; the sort and refresh cases switch on these values.
	 */
	private int isWhichList;// 标记当前所在的列表

	// 主播视频界面
	private ViewPager videoPager;

	// 定时通知工作线程检查连接
	static class CheckConnectionTask extends TimerTask {
		Handler m_WorkHandler;

		public CheckConnectionTask(Handler h) {
			m_WorkHandler = h;

		}

		/**
		 * This runs on the Timer thread and only posts code 1140 to the work handler.
		 */
		public void run() {
			m_WorkHandler.sendMessage(m_WorkHandler
					.obtainMessage(1140));
		}

	}

	/**
	 * Dispatches numeric message codes on the thread that created this activity. Each case casts
	 * msg.obj to the type its sender put there.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int nCommand = msg.what;

			// Any exception in a case is printed and that message is dropped, so later messages
			// are still handled. This includes a null obj, a failed cast, or a bad URL.
			try {

				switch (nCommand) {

				case 1135: // WM_ENTERROOM_FAILED
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_ENTERROOM_FAILED ------");
					}
					String message = "";
					// The message starts empty and is appended to only for the two room-full
					// codes, 8 and 20.
					if (msg.arg1 == 8) {
						message += "房间人数已满，请稍后再试。升级VIP，可进入任意人满房间。";
						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							// A cancelled Timer cannot take new tasks, so every restart below
							// builds a new daemon Timer instead of reusing this one. A full room
							// restarts no timer, so no connection checks follow.
							m_Timer.cancel();
						}
					} else if (msg.arg1 == 20) {
						message += "房间人数已达上限，请稍后再试。";
						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
					} else {
						message = "登录失败，请稍后再试...";
						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
						// After a generic failure, checks start after 1 s and repeat every 3 s.
						// Success uses 5 s and a lost connection uses 2 s.
						m_TimerTask = new CheckConnectionTask(workHandler);
						m_Timer = new Timer(true);
						m_Timer.schedule(m_TimerTask, 1000L, 3000L);// 1秒后开始，每3秒检查一次连接
					}
					onDisplaySysInfoMessage(message);
					// This is set even on failure, so it marks that the login attempt ended, not
					// that it succeeded.
					m_bLoginFinished = true;
					break;
				case 1134: // WM_ENTERROOM_SUCCESS
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_ENTERROOM_SUCCESS ------");
					}
					String sMessage = "登录成功,正在初始化房间用户列表...";
					onDisplaySysInfoMessage(sMessage);
					if (!isWiFi()) {
						String sMessage2 = "您正在使用3G或GPRS网络，本软件将产生一定的流量费用，建议在WIFI环境下使用本软件！";
						onDisplaySysInfoMessage(sMessage2);
					}

					String sMessage3 = "办理升级vip<img src='2130837705'/>、"
							+ "升级皇冠<img src='2130837714'/><img src='"
							+ "2130837713'/><img src='"
							+ "2130837710'/><img src='"
							+ "2130837709'/><img src='"
							+ "2130837707'/>、" + "购买靓号、充值9158币，请到房间成员列表代理<img src='"
							+ "2130837715'/>处咨询购买。";

					if (!m_bRECHARGE_HIDE){
						onDisplaySysInfoMessage(sMessage3);
					}

					initRoomList();

					m_bLinked = true;

					if (m_TimerTask != null) {
						m_TimerTask.cancel();
						m_TimerTask = null;
						m_Timer.cancel();
					}
					m_TimerTask = new CheckConnectionTask(workHandler);
					m_Timer = new Timer(true);
					m_Timer.schedule(m_TimerTask, 1000L, 5000L);

					// Any nonzero arg1 turns on blocking of system messages.
					if (msg.arg1 == 0) {
						m_bBlockSysInfo = false;
					} else {
						m_bBlockSysInfo = true;
					}

					break;
				case 1133: // WM_CONNECTION_LOST
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_CONNECTION_LOST ----- 与服务器断开连接...");
					}
					// Once kicked, a lost connection shows nothing and starts no 2 s timer. The
					// kick case has already scheduled its own delayed checks.
					if (!beKicked) {
						String sMsg = "与服务器断开连接...";
						onDisplaySysInfoMessage(sMsg);

						m_bLinked = false;

						if (m_TimerTask != null) {
							m_TimerTask.cancel();
							m_TimerTask = null;
							m_Timer.cancel();
						}
						m_TimerTask = new CheckConnectionTask(workHandler);
						m_Timer = new Timer(true);
						m_Timer.schedule(m_TimerTask, 1000L,
								2000L);
					}
					break;
				case 1151: // WM_INITITEMGRIDVIEW
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_INITITEMGRIDVIEW");
					}


					break;

				case 1152: // WM_INITGIFTNUMSPINNER
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_INITGIFTNUMSPINNER");
					}

					break;

				case 1150: { // 临时公告
					Struct.AVTempPost avTempPost = (Struct.AVTempPost) msg.obj;
					onDisplayTempPost(avTempPost, true);
					break;
				}

				case 1125: { // WM_DISPLAYPRIVATEMESSAGE
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_DISPLAYPRIVATEMESSAGE -----: "
										+ msg.arg1 + "," + msg.obj);
					}

					ChatFont ac = (ChatFont) msg.obj;

					// Arg2 of 0 and nonzero pass opposite flag pairs to onDisplayMessage.
					if (msg.arg2 == 0) {
						onDisplayMessage(ac, true, false);
					} else {
						onDisplayMessage(ac, false, true);
					}

					break;
				}

				case 1127: { // 登录完成
					m_bLoginFinished = true;
					initTextFont();// 初始化聊天字体下拉选择框
					initGiftSize();

					workHandler.sendMessage(workHandler
							.obtainMessage(1148));
					// The online count comes from the socket's room user map, not from userList.
					int nUserNum = m_Socket.m_RoomInfo.m_mapUserList.size();
					onlineButton.setText(nUserNum + "");



					break;
				}

				case 1144: { // WM_MULTIROOM_PWDERROR
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_MULTIROOM_PWDERROR ------");
					}
					showLoginPassWordDialog();

					break;
				}

				case 1130: { // 用户进入
					String sUserID = (String) msg.obj;

					onAddUser(sUserID);

					break;
				}

				case 1131: { // 用户离开
					String sUserID = (String) msg.obj;
					// The ID is trimmed before lookup, so padded IDs match the stored ones.
					sUserID = sUserID.trim();

					onUserLeaveRoom(sUserID);

					break;
				}

				case 1126: { // 显示聊天消息
					ChatFont sMsg = (ChatFont) msg.obj;
					onDisplayMessage(sMsg, false, false);
					break;
				}

				case 1132: { // 系统消息

					String msg1 = (String) msg.obj;

					onDisplaySysInfoMessage(msg1);// 展示系统信息
					break;
				}

				case 1128: {
					GiftItem Item = (GiftItem) msg.obj;
					onDisplayItemMessage(Item);
					break;
				}

				case 1129: {
					GiftItem Item = (GiftItem) msg.obj;
					onDisplayLuxuriousItemMessage(Item);
					break;
				}

				case 1139: { // 中奖

					Struct.AVLuckyWin avLuckyWin = (Struct.AVLuckyWin) msg.obj;
					onDisplayLuckyWin(avLuckyWin);

					break;
				}

				case 1140: { // 检查连接
					// The worker is asked for 1146 only when the socket checks fine but m_bLinked
					// is still false. Only 1134 sets m_bLinked to true, so later ticks while
					// linked send nothing.
					if (!checkConnection()) {

						m_bLinked = false;

					} else {

						if (!m_bLinked) {
							workHandler
							.sendMessage(workHandler
									.obtainMessage(1146));
						}
					}

					break;
				}

				case 1138: { // WM_COMPERE_LEAVE
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_COMPERE_LEAVE -----");
					}
					String sUserID = (String) msg.obj;
					sUserID = sUserID.trim();

					removeAnchorList(sUserID);
					UserInfo pUser = new UserInfo();
					pUser = m_Socket.m_RoomInfo.GetUser(sUserID);
					String Message = pUser.GetName();
					Message += "停止主持节目";
					onDisplaySysInfoMessage(Message);

					break;
				}
				case 1137: { // WM_AGREE_COMPERE
					String sUserID = (String) msg.obj;
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_AGREE_COMPERE ----- "
								+ sUserID);
					}
					addAnchorList(sUserID);
					String Message = "";

					// 显示系统信息
					UserInfo pUser = m_Socket.m_RoomInfo.GetUser(sUserID);
					Message = pUser.GetName();
					Message += "成为主持人";
					onDisplaySysInfoMessage(Message);

					break;
				}
				case 1174: { // WM_MULTIROOM_KICKED
					int type = msg.arg1;
					int time = msg.arg2;
					StringBuffer kickedMsg = new StringBuffer(1000);
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"uiHandler WM_MULTIROOM_KICKED type1,time:"
										+ type + "," + time);
					}
					beKicked = true;
					// Type 1 is a plain kick; any other type is also reported as an IP ban.
					if (type == 1) {
						kickedMsg.append("您被管理员踢出了房间，");
						kickedMsg.append(time);
						kickedMsg.append("分钟后才能重新进入该房间");
					} else {
						kickedMsg.append("您被管理员踢出了房间并被封IP，");
						kickedMsg.append(time);
						kickedMsg.append("分钟后才能重新进入该房间");
					}
					onDisplaySysInfoMessage(kickedMsg.toString());

					if (m_TimerTask != null) {
						m_TimerTask.cancel();
						m_TimerTask = null;
						m_Timer.cancel();
					}

					m_TimerTask = new CheckConnectionTask(workHandler);
					// The delay is computed in int milliseconds from minutes, so 5 minutes gives
					// 300000 ms. Values above 35791 minutes wrap around. A negative delay makes
					// Timer.schedule throw, and the outer catch swallows it, leaving no check
					// timer running.
					m_Timer = new Timer(true);

					// 延时 time 分钟
					m_Timer.schedule(m_TimerTask, time * 60 * 1000, 2000L);
					break;
				}

				case 1153: // WM_MULTIROOM_LOGINANOTHER
					// 账号在其他地方登录，退出房间
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_MULTIROOM_LOGINANOTHER 账号在其他地方登录，退出房间 ------");
					}
					Toast.makeText(ChatRoom4.this, "您已在其他地方登录，退出房间。", Toast.LENGTH_LONG).show();
					noticeHallClaerRoomInstance();



					// finish() runs in finally, so the activity closes even when closeThread
					// throws.
					try {
						closeThread();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						finish();
					}
					break;

				// 初始化主播列表，并打开主播视频
				case 1136: { // WM_INIT_OUTPUTCTRL

					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_INIT_OUTPUTCTRL 初始化主播列表，并打开主播视频 ------");
					}

					initAnchorList();

					if (!m_bAvModuleInited) {
						initVideoShow();
					} else {
						int one = getOneOfAnchorIDList();

						// When the wanted slot is already on screen, the anchor change is posted
						// directly instead of moving the pager.
						if (one == getCurrentVideoItem()) { // 查看当前的是不是
							// 可用的第一个视频
							setMicName(anchorIDList[one]);

							uiHandler.sendMessage(uiHandler.obtainMessage(
									1143, one, 0, 0));

						} else {
							// Pager pages are anchor slot plus 300, so slot 2 is page 302. This
							// matches the setCurrentItem(300) used for the first slot.
							videoPager.setCurrentItem(one + 300);
						}
					}

					break;
				}

				case 1143: { // WM_ON_CHANGE_ANCHOR 切换主播

					if (m_bAvModuleInited) {

						int index = msg.arg1;
						if (index >= 0 && index < anchorIDList.length
								&& anchorIDList[index] != null) {
							// A non-numeric ID throws NumberFormatException here, and the outer
							// catch drops the message. Only IDs above 0 switch the anchor.
							int nUserID = Integer.valueOf(anchorIDList[index]);
							if (UserStatus.DeBUG) {
								Log.i("ChatRoom4",
										"uiHandler WM_ON_CHANGE_ANCHOR 切换主播 -- nUserID,index:"
												+ nUserID + "," + index);
							}

							if (nUserID > 0) {
								onChangeAnchor(index);
							}
						}

					} else {

						if (videoNumber >= 1 && anchorIDList[0] != null) {

							if (UserStatus.DeBUG) {
								Log.i("ChatRoom4",
										"uiHandler WM_ON_CHANGE_ANCHOR 切换主播   未初始化 -- videoNumber,anchorIDList[0]:"
												+ videoNumber
												+ ","
												+ anchorIDList[0]);
							}

							onChangeAnchor(0);
							videoPager.setCurrentItem(300); // 切到第一个
						}

					}

					// The mic timer is cancelled whatever the branch above did, including when no
					// switch happened.
					if (micTimerTask != null) {
						micTimerTask.cancel();
						micTimerTask = null;
						micTimer.cancel();
						micTimer = null;
					}

				}

				break;

				case 1167: { // 广播消息
					int type = msg.arg1;
					switch (type) {
					case 1:
					case 3:
					case 7: {
						ChatFont sMsg = (ChatFont) msg.obj;
						onDisplayBroadCastMessage(sMsg, type);
						break;
					}
					case 6: {
						Struct.AVLuckyWin luck = (Struct.AVLuckyWin) msg.obj;
						onDisplayBroadCastLuckyWin(luck);
						break;
					}
					default:
						break;
					}
					break;
				}

				case 1169: { // 提示信息
					String info = msg.obj.toString().trim();
					Toast.makeText(ChatRoom4.this, info, Toast.LENGTH_LONG).show();
					break;
				}

				case 1170: { // 开始滚动通知
					if (bigItemRunTimerTask != null) {
						bigItemRunTimerTask.cancel();
						bigItemRunTimerTask = null;
						bigItemRunTimer.cancel();
					}

					// A fresh task and Timer are needed each time because cancelled ones cannot be
					// scheduled again. Polling starts after 15 s and then runs every 2 s.
					bigItemRunTimerTask = new TimerTask() {
						@Override
						public void run() {

							getRunningState();
						}
					};

					// 延时 15s,每 2s 执行一次
					bigItemRunTimer = new Timer(true);
					bigItemRunTimer.schedule(bigItemRunTimerTask, 15 * 1000,
							2 * 1000);

					break;
				}
				case 1156: { // 停止滚动通知
					m_BigItemRunning.InitParameter();
					m_BigItemRunning.postInvalidate();
					m_BigItemRunning.setVisibility(View.GONE);

					if (bigItemRunTimerTask != null) {
						bigItemRunTimerTask.cancel();
						bigItemRunTimerTask = null;
						bigItemRunTimer.cancel();
					}

					break;
				}
				case 1154: {
					int nGLevel = msg.arg1;
					int nGSerial = msg.arg2;
					Integer nGPrice = (Integer) msg.obj;

					onDisplayGItemMessage(nGLevel, nGSerial, nGPrice);
					break;
				}
				case 1155: { // 房间被关闭

					Toast.makeText(ChatRoom4.this, "管理员已关闭房间！", Toast.LENGTH_SHORT).show();

					// As above, the activity is finished even if closing the thread fails.
					try {
						closeThread();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						finish();
					}
					break;

				}

				case 1172: {
					showFireCode(msg.arg1, msg.arg2, (String) msg.obj);
					break;
				}
				case 1173: {
					showFireCodeOther(msg.arg1, msg.arg2, msg.obj);
					break;
				}
				case 1175: {
					showItemFire(msg.arg1, msg.arg2, msg.obj);
					break;
				}

				case 1158: { // WM_REMOVE_FROM_SPINNER
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"uiHandler WM_REMOVE_FROM_SPINNER -----");
					}

					String sUserName = (String) msg.obj;
					choiceUserAdapter.remove(sUserName);
					break;
				}

				case 1164: { // WM_USERLIST_SORT
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "uiHandler WM_USERLIST_SORT -----");
					}

					// A null drawer does not stop the sort; only a drawer that exists and is
					// closed skips it.
					if (userListSliding != null && !userListSliding.isOpened()) {
						break;
					}

					if (!isSearched) {
						switch (isWhichList) {
						case 902:
							mUserList.clear();
							mUserList.addAll(compareList(userList));
							break;
						case 901:
							mUserList.clear();
							mUserList.addAll(compareList(manageUserList));
							break;

						case 904:
							mUserList.clear();
							// The mic column list is copied as is, without compareList.
							mUserList.addAll(micColumnUserList);

							break;
						default:
							break;
						}

					} else {
						// While searching, only searchUserList is re-sorted; mUserList is left as
						// it was.
						searchUserList = compareList(searchUserList);

						if (UserStatus.DeBUG) {
							Log.i("ChatRoom4",
									"uiHandler WM_USERLIST_SORT -----searchUserList");
						}
					}

					m_lv_adapter.notifyDataSetChanged();

					break;
				}

				case 1163: { // 刷新在线人数
					onlineButton.setText("" + userList.size());
					break;
				}

				case 1147: {

					initUserListView();
					break;
				}

				case 1149: { // 用户列表变更
					// The list is rebuilt only while the drawer is open and no search is active.
					if (userListSliding != null
							&& userListSliding.isOpened() && !isSearched) {
						switch (isWhichList) {
						case 902:
							mUserList.clear();
							mUserList.addAll(compareList(userList));
							break;
						case 901:
							mUserList.clear();
							mUserList.addAll(compareList(manageUserList));
							break;

						case 904:
							mUserList.clear();
							mUserList.addAll(micColumnUserList);

							break;
						default:
							break;
						}
						m_lv_adapter.notifyDataSetChanged();


					}
					break;
				}

				case 1162: { // WM_CHANGEAUDIO_STATES
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"uiHandler WM_CHANGEAUDIO_STATES 主播开关麦克风------");
					}

					int nUserID = msg.arg1;
					int nStatus = msg.arg2;

					if (UserStatus.DeBUG)
						Log.e("ChatRoom4", "received changeAudio: " + nUserID + " , "
								+ nStatus);

					changeAudioState(nUserID, nStatus);
					break;
				}

				case 1165: { // 加入麦序
					String id = msg.obj.toString().trim();
					onAddMicList(id, true);
					break;
				}

				case 1166: { // 移出麦序
					String uid = msg.obj.toString().trim();
					onAddMicList(uid, false);
					break;
				}

				case 1161: { // WM_VALIDATE_CODE
					if (UserStatus.DeBUG) {
						Log.i("VALIDATE_CODE", "uiHandler WM_VALIDATE_CODE -----");
					}

					String sCodeBace = null;

					// Arg1 of 1 or 2 carries a code to download. Arg1 of 0 means verification is
					// done, and nothing is downloaded.
					if (msg.arg1 == 1) {
						sCodeBace = (String) msg.obj;

					} else if (msg.arg1 == 2) {
						sCodeBace = (String) msg.obj;

					} else if (msg.arg1 == 0) {

						privateChatBlock
								.append("\n【提示】: "
										+ "完成验证，现在你可以正常与ta进行私聊，祝您愉快！");

						onPrivateChatNewMessagePrompt();

					}

					if (UserStatus.DeBUG) {
						Log.v("VALIDATE_CODE", "sCodeBace::=*********************=="
								+ sCodeBace);
					}

					// 下载验证码
					if (sCodeBace != null && !sCodeBace.equals("")) {

						URL sValidateCodeUrl = new URL(
								"http://code.example/active/getcode/cu_getcode_s.aspx?type=2&coid="
										+ sCodeBace);

						// 取消正在运行的任务，开启新任务
						if (null != validateCodeTask
								&& validateCodeTask.getStatus() == AsyncTask.Status.RUNNING) {
							validateCodeTask.cancel(true);
						}

						validateCodeTask = new AsyncDownLoadValidateCode(
								ChatRoom4.this, privateChatBlock, chatBlockTabHost);
						validateCodeTask.execute(sValidateCodeUrl);

					}

					break;
				}

				default:
					break;

				}


			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

  private ArrayAdapter<String> choiceUserAdapter;


}
