package com.Zalveren.Tiao58;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.Global.UserInfo;
import com.Global.UserStatus;
import com.Socket.RoomSocket;
import com.NordaTra.AVModule;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatRoom4 extends Activity {

	private static int minVolume = 2;

	private AudioManager audiomanage;

	// 视频默认背景位图
	private Bitmap m_BackBitmap = null;

	private AVModule m_avmodule = null;

	private ViewPager videoPager; // 对应的viewPager

	private int videoNumber = 0;

	private LinearLayout videoLayout1; // 视频窗口布局
	private LinearLayout videoLayout2; // 视频窗口布局
	private LinearLayout videoLayout3; // 视频窗口布局

	private List<View> videoViews;// 视频模块 Layout 集合

	private String showMicID = null;

	private ImageView leftArrow;
	private ImageView rightArrow;

	private ImageView micPhone;

	private TextView onMicName;

	private int m_nAnchorUserid = 0;
	private boolean m_bAvModuleInited = false;

	private ViewGroup.LayoutParams m_VideoLayoutParams;

	private String[] anchorIDList = new String[3];
	private List<String> anchorOnMicList = new ArrayList<String>();

	private boolean convertMicphone = true;

	private Map<String, String> choiceUserMap = null;

	/**
	 * 将Drawable绘制并转换为Bitmap，失败时返回null
	 * */
	private static Bitmap loadBitmap(Drawable sprite, Bitmap.Config config) {
		Bitmap bitmap = null;

		try {
			// Drawables without an intrinsic size report -1. createBitmap then throws, and the
			// catch below returns null.
			int nDrawableWidth = sprite.getIntrinsicWidth();
			int nDrawableHeight = sprite.getIntrinsicHeight();

			bitmap = Bitmap
					.createBitmap(nDrawableWidth, nDrawableHeight, config);
			Canvas canvas = new Canvas(bitmap);
			sprite.setBounds(0, 0, nDrawableWidth, nDrawableHeight);
			sprite.draw(canvas);
		} catch (NullPointerException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * The 2-byte RGB_565 format here sets the buffer size used in initVideoShow.
	 */
	private static Bitmap loadBitmap(Drawable sprite) {
		return loadBitmap(sprite, Bitmap.Config.RGB_565);
	}

	private String userID;

	RoomSocket m_Socket = null;
	private Spinner choiceUserSpinner;
	private ArrayAdapter<String> choiceUserAdapter;
	private String roomID;

	/**
	 * 第一次打开视频播放,恢复默认状态初始化视频播放。
	 */
	private void initVideoShow() {
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "initVideoShow start");
		}
		if (m_avmodule == null)
			m_avmodule = new AVModule(this);

		try {
			// Room and user IDs are parsed here. A non-numeric value throws NumberFormatException,
			// which the outer catch absorbs, leaving the module uninitialised.
			if (!m_avmodule.Init(
					m_Socket.m_RoomInfo.m_sTransIP,
					m_Socket.m_RoomInfo.m_nTransPort,
					Integer.parseInt(roomID),
					Integer.parseInt(userID),
					2000,
					m_Socket.m_RoomInfo.m_videoInfo.nCodecType,
					m_Socket.m_RoomInfo.m_videoInfo.nCapWidth,
					m_Socket.m_RoomInfo.m_videoInfo.nCapHeight,
					m_Socket.m_RoomInfo.m_videoInfo.nCapFrame,
					m_Socket.m_RoomInfo.m_videoInfo.nBitRate,
					0,
					m_Socket.m_RoomInfo.m_audioInfo.nCodecType,
					m_Socket.m_RoomInfo.m_audioInfo.nSample,
					m_Socket.m_RoomInfo.m_audioInfo.nChannels,
					m_Socket.m_RoomInfo.m_audioInfo.nBitRate,
					m_Socket.m_RoomInfo.m_audioInfo.nBitSample,
					0)) {
				if (UserStatus.DeBUG) {
					Log.e("ChatRoom4", "initVideoShow m_avmodule1 Init Failed");
				}
				// On Init failure the module is closed and dropped, so the next call to
				// initVideoShow or onChangeAnchor creates a fresh AVModule.
				m_avmodule.Close();
				m_avmodule = null;

			} else {
				try {
					int width = m_Socket.m_RoomInfo.m_videoInfo.nCapWidth;
					int height = m_Socket.m_RoomInfo.m_videoInfo.nCapHeight;
					Bitmap newBitmap = Bitmap.createScaledBitmap(m_BackBitmap,
							width, height, false);
					// RGB_565 stores 2 bytes per pixel, so the buffer holds width * height * 2
					// bytes (320 x 240 gives 153600). copyPixelsToBuffer throws if the scaled
					// bitmap uses a wider pixel format than this buffer allows.
					byte[] buffer = new byte[width * height * 2];
					ByteBuffer bBuffer = ByteBuffer.wrap(buffer);
					newBitmap.copyPixelsToBuffer(bBuffer);
					m_avmodule.SetBitmap(buffer);
					// Set only after SetBitmap succeeds. If it throws, no outputs are inserted and
					// the mic name is cleared below.
					m_bAvModuleInited = true;
					if (anchorIDList[0] != null) {
						m_avmodule.InsertOutput(Integer
								.valueOf(anchorIDList[0]), videoLayout1,
								m_VideoLayoutParams);
					}
					if (anchorIDList[1] != null) {
						m_avmodule.InsertOutput(Integer
								.valueOf(anchorIDList[1]), videoLayout2,
								m_VideoLayoutParams);
					}
					if (anchorIDList[2] != null) {
						m_avmodule.InsertOutput(Integer
								.valueOf(anchorIDList[2]), videoLayout3,
								m_VideoLayoutParams);
					}

					if (isVideoOpen) {
						openVideoShow(true);
					} else {
						cancelVideoShow(true);
					}
					if (!isAudioOpen) {
						cancelAudioShow();
					}

				} catch (OutOfMemoryError e) {
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"initVideoShow m_avmodule SetBitmap OutOfMemoryError.");
					}
					System.gc();
					e.printStackTrace();
				} catch (Exception e) {
					if (UserStatus.DeBUG) {
						Log.e("ChatRoom4",
								"initVideoShow m_avmodule SetBitmap error.");
					}
					e.printStackTrace();

				}
				// 设置主播视频对应的麦序名称信息
				if (m_bAvModuleInited) {
					if (videoNumber > 0) {

						leftArrow.setVisibility(View.VISIBLE);
						rightArrow.setVisibility(View.VISIBLE);
						if (anchorIDList[0] != null) {
							m_nAnchorUserid = Integer.valueOf(anchorIDList[0]);
							setMicName(anchorIDList[0]);
						} else if (anchorIDList[1] != null) {
							// Slot 0 is empty, so the pager is moved to the first occupied slot
							// instead of setting the name directly.
							videoPager.setCurrentItem(301);
						} else {
							videoPager.setCurrentItem(302);
						}

					} else {
						setMicName((String) null);
					}
				} else {
					setMicName((String) null);
				}
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "initVideoShow end");
				}
			}
		} catch (OutOfMemoryError e) {
			if (UserStatus.DeBUG) {
				Log.e("ChatRoom4", "initVideoShow OutOfMemoryError.");
			}
			System.gc();
			e.printStackTrace();
		} catch (Exception e) {
			if (UserStatus.DeBUG) {
				Log.e("ChatRoom4", "initVideoShow error.");
			}
			e.printStackTrace();

		}
	}

	/**
	 * Shows the anchor's name and mic icon. It also adds the name to the spinner adapter and the
	 * ID to choiceUserMap, each only when absent, so repeats add no duplicates. A null ID, an
	 * unknown user or any exception clears the name and hides the icon.
	 */
	private void setMicName(String micID) {
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "setMicName micID:" + micID);
		}
		if (micID != null) {
			try {
				UserInfo micInfo = m_Socket.m_RoomInfo.m_mapUserList
						.get(String.valueOf(micID));
				if (micInfo != null) {
					String userName = micInfo.GetName();

					onMicName.setText(userName);
					if (anchorOnMicList.indexOf(micID) != -1) {
						micPhone.setVisibility(View.VISIBLE);
					} else {
						micPhone.setVisibility(View.GONE);
					}
					if (choiceUserAdapter != null) {
						if (choiceUserAdapter.getPosition(userName) < 0) {
							choiceUserAdapter.add(userName);
						}
					}
					if (choiceUserMap != null) {
						if (choiceUserMap.get(micID) == null) {
							choiceUserMap.put(micID, userName);
						}
					}
					if (choiceUserSpinner != null) {
						// Selected after the add above, so a newly added name is found.
						choiceUserSpinner.setSelection(choiceUserAdapter
								.getPosition(userName));
					}

					return;

				}
			} catch (Exception e) {
				if (UserStatus.DeBUG) {
					Log.w("ChatRoom4", "setMicName(String micID) failed:"
							+ micID);
				}
			}
		}
		onMicName.setText("");
		micPhone.setVisibility(View.GONE);
	}

	/**
	 * Same as the String version. IDs of 0 or below count as no user and clear the display.
	 */
	private void setMicName(int micID) {
		if (UserStatus.DeBUG) {
			Log.i("ChatRoom4", "setMicName micID:" + micID);
		}
		if (micID > 0) {
			try {
				UserInfo micInfo = m_Socket.m_RoomInfo.m_mapUserList
						.get(String.valueOf(micID));
				if (micInfo != null) {
					String userName = micInfo.GetName();
					onMicName.setText(userName);
					if (anchorOnMicList.indexOf(String.valueOf(micID)) != -1) {
						micPhone.setVisibility(View.VISIBLE);
					} else {
						micPhone.setVisibility(View.GONE);
					}
					if (choiceUserAdapter != null) {
						if (choiceUserAdapter.getPosition(userName) < 0) {
							choiceUserAdapter.add(userName);
						}
					}
					if (choiceUserMap != null) {
						if (choiceUserMap.get(String.valueOf(micID)) == null) {
							choiceUserMap.put(String.valueOf(micID), userName);
						}
					}
					if (choiceUserSpinner != null) {
						choiceUserSpinner.setSelection(choiceUserAdapter
								.getPosition(userName));
					}
					return;
				}
			} catch (Exception e) {
				if (UserStatus.DeBUG) {
					Log.w("ChatRoom4", "setMicName(String micID) failed:"
							+ micID);
				}
			}
		}
		onMicName.setText("");
		micPhone.setVisibility(View.GONE);
	}

	private void initAnchorList() {
		videoNumber = 0;
		anchorIDList[0] = null;
		anchorIDList[1] = null;
		anchorIDList[2] = null;
		if (m_nAnchorUserid != 0) {
			m_nAnchorUserid = 0;
		}
		if (anchorOnMicList.size() > 0) {
			anchorOnMicList.clear();
		}
		try {
			int[] AnchorList = m_Socket.m_RoomInfo.m_nCompereID;
			// Slot i mirrors compere position i, so an anchor's slot index equals its pager page.
			// Zero or negative IDs leave the slot null and are not counted.
			for (int i = 0; i < AnchorList.length; i++) {
				if (AnchorList[i] > 0) {
					anchorIDList[i] = String.valueOf(AnchorList[i]);
					videoNumber++;
				}
			}
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4",
						"initAnchorList m_Socket.m_RoomInfo.m_nCompereID: --> "
								+ AnchorList[0] + "," + AnchorList[1] + ","
								+ AnchorList[2]);
			}
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4",
						"initAnchorList anchorIDList:videoNumber --> "
								+ anchorIDList[0] + "," + anchorIDList[1] + ","
								+ anchorIDList[2] + ":" + videoNumber);
			}
		} catch (Exception e) {
			if (UserStatus.DeBUG) {
				Log.w("ChatRoom4",
						"initAnchorList error, please check exception. "
								+ anchorIDList[0] + "," + anchorIDList[1] + ","
								+ anchorIDList[2] + ":" + videoNumber);
			}
			e.printStackTrace();
		}
	}

	/**
	 * 视频翻页，切换主播
	 * 
	 * @param index
	 *            视频选择当前范围参数：0，1，2 范围内的值
	 */
	private synchronized void onChangeAnchor(int index) {
		// 空处理处理
		if ((index >= 0) && (index < anchorIDList.length)
				&& anchorIDList[index] != null) {
			int nAnchorUserid = Integer.valueOf(anchorIDList[index]);
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4", "onChangeAnchor index,anchorIDList[index]:"
						+ index + "," + nAnchorUserid);
			}
			// 不是当前视频主播时才切换
			if (nAnchorUserid != m_nAnchorUserid) {
				if (m_avmodule == null) {
					m_avmodule = new AVModule(this);
				}
				if (!m_bAvModuleInited) {
					// first open video
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"onChangeAnchor initFirstVideoShow nAnchorUserid:"
										+ nAnchorUserid);
					}
					initVideoShow();
					// Assigned after initVideoShow, so the requested anchor replaces the one
					// initVideoShow picks from slot 0.
					m_nAnchorUserid = nAnchorUserid;
				} else {
					// 切换到视频主播处理处理
					m_nAnchorUserid = nAnchorUserid;
					try {
						// An output is inserted only once per anchor. Its layout follows the slot
						// index, so slot 0 uses videoLayout1, and so on.
						if (m_avmodule.GetOutput(nAnchorUserid) == null) {
							switch (index) {
							case 0:
								m_avmodule.InsertOutput(nAnchorUserid,
										videoLayout1, m_VideoLayoutParams);
								break;
							case 1:
								m_avmodule.InsertOutput(nAnchorUserid,
										videoLayout2, m_VideoLayoutParams);
								break;
							case 2:
								m_avmodule.InsertOutput(nAnchorUserid,
										videoLayout3, m_VideoLayoutParams);
								break;

							default:
								break;
							}

						}
						if (isVideoOpen) {
							openVideoShow(false);
						} else {
							cancelVideoShow(false);
						}
						if (!isAudioOpen) {
							cancelAudioShow();
						}
					} catch (OutOfMemoryError e) {
						if (UserStatus.DeBUG) {
							Log.e("ChatRoom4",
									"onChangeAnchor m_avmodule InsertOutput OutOfMemoryError.");
						}
						System.gc();
						e.printStackTrace();
					} catch (Exception e) {
						if (UserStatus.DeBUG) {
							Log.e("ChatRoom4",
									"onChangeAnchor m_avmodule InsertOutput error.");
						}
						e.printStackTrace();

					}

				}

			}

		}
	}

	/**
	 * @param sUserID
	 *            检查主播ID的index值
	 */
	private int getIndexOfAnchorIDList(String sUserID) {
		int indexValue = -1;
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] != null
					&& anchorIDList[i].equals(sUserID)) {
				indexValue = i;
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "检查主播ID的index值:" + indexValue);
				}
				break;
			}
		}
		return indexValue;
	}

	/**
	 * @param AnchorList
	 *            检查主播ID的index值
	 */
	private int getIndexOfAnchorIDList(int userID, int[] AnchorList) {
		int indexValue = -1;
		for (int i = 0; i < AnchorList.length; i++) {
			// Non-positive entries never match, so a userID of 0 returns -1.
			if (AnchorList[i] > 0 && AnchorList[i] == userID) {
				indexValue = i;
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "检查主播ID的index值,AnchorList:" + indexValue);
				}
				break;
			}
		}
		return indexValue;
	}

	/**
	 * 寻找主播列表的空缺位置
	 * 
	 * @return 空缺位置（index值）
	 */
	private int getNullOfAnchorIDList() {
		// Returns the first empty slot, or -1 when all slots are taken.
		int indexValue = -1;
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] == null) {
				indexValue = i;
				break;
			}
		}
		return indexValue;
	}

	/**
	 * 寻找主播列表的存在位置
	 * 
	 * @return 存在位置（index值）
	 */
	private int getOneOfAnchorIDList() {
		// Returns the first occupied slot, or -1 when no anchor is present.
		int indexValue = -1;
		for (int i = 0; i < anchorIDList.length; i++) {
			if (anchorIDList[i] != null) {
				indexValue = i;
				break;
			}
		}
		return indexValue;
	}

	/**
	 * 视频窗口Anchor增加
	 * 
	 * @param sUserID
	 *            Anchor用户ID
	 */
	private void addAnchorList(String sUserID) {
		try {
			if (sUserID != null) {
				if (getIndexOfAnchorIDList(sUserID) == -1) {
					int[] AnchorList = m_Socket.m_RoomInfo.m_nCompereID;
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "增加主播 AnchorList:" + AnchorList[0]
								+ "," + AnchorList[1] + "," + AnchorList[2]);
					}
					// The slot comes from the anchor's position in the room's compere list, not
					// from the first free slot. IDs missing from that list are ignored.
					int index = getIndexOfAnchorIDList(Integer
							.valueOf(sUserID), AnchorList); // 检查主播ID的index值
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4", "增加主播 check index:" + index);
					}

					if ((index >= 0) && (index < anchorIDList.length)) {
						anchorIDList[index] = sUserID;

						videoNumber++;
						if (UserStatus.DeBUG) {
							Log.i("ChatRoom4",
									"addAnchorList sUserID,index of anchorIDList:"
											+ sUserID + ", " + index);
						}
						// This is the first anchor present. If the pager already shows its slot,
						// the name is set and message 1143 carries the slot index. Otherwise the
						// pager is moved to it.
						if (videoNumber == 1) {// 进来的是第一个主播，则直接打开视频.如果当前有打开的主播，则将切换进入主播
							if (getCurrentVideoItem() != index) { // 将直接切换到当前进入主播

								// Pager positions start at 300 + slot. getCurrentVideoItem maps
								// them back by modulo, so with 3 views 301 % 3 = 1. The page
								// change is left to move the shown anchor instead of posting the
								// message here.
								videoPager.setCurrentItem(index + 300);
							} else {
								setMicName(sUserID);
								uiHandler
										.sendMessage(uiHandler
												.obtainMessage(
														1143,
														index, 0));
							}
							if (UserStatus.DeBUG) {
								Log.i("ChatRoom4",
										"addAnchorList 进来的是第一个主播，则直接打开视频.");
							}
						} else {
							// When more anchors are present, only an anchor landing on the visible
							// slot updates the name and posts the message.
							if (index == getCurrentVideoItem()) { // 将直接打开增加推流

								setMicName(sUserID);
								uiHandler
										.sendMessage(uiHandler
												.obtainMessage(
														1143,
														index, 0));
								if (UserStatus.DeBUG) {
									Log.i("ChatRoom4",
											"addAnchorList 当前视频空缺的话，打开视频;.");
								}
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 视频窗口Anchor删除
	 * 
	 * @param sUserID
	 *            Anchor用户ID
	 */
	private void removeAnchorList(String sUserID) {
		if (sUserID != null) {
			try {
				int nUserID = Integer.parseInt(sUserID);

				// Removed from the room's compere list first, even when no video slot holds this
				// anchor.
				m_Socket.m_RoomInfo.RemoveCompere(nUserID); // 删除主播ID

				int index = getIndexOfAnchorIDList(sUserID); // 检查主播ID的index值
				if (index != -1) { // 视频窗口中有这个Anchor
					if (UserStatus.DeBUG) {
						Log.i("ChatRoom4",
								"removeAnchorList sUserID，index:" + sUserID
										+ ", " + index);
					}
					
					// DeleteOutput is called only for an existing output, since the module may be
					// null or may not have inserted this anchor yet.
					if(m_avmodule != null && m_avmodule.GetOutput(nUserID)!=null)
					{
						m_avmodule.DeleteOutput(nUserID); // 清除原视频人物视图
					}
					anchorIDList[index] = null;
					videoNumber--;
					if (index == getCurrentVideoItem()) {
						setMicName((String) null);
					}
					if (m_nAnchorUserid == nUserID) { // 当前删除的视频
						
						// When other anchors remain, the pager moves to the previous neighbour
						// first, then the next one. When none remain, the current anchor and the
						// count are reset.
						if (videoNumber > 0 && videoNumber <= anchorIDList.length) {
							if (anchorIDList[getPreviousVideoItem()] != null) {
								// 将直接切换到上一视频主播
								videoPager
										.setCurrentItem(videoPager
												.getCurrentItem() - 1);
							} else if (anchorIDList[getNextVideoItem()] != null) {
								// 将直接切换到下一视频主播
								videoPager
										.setCurrentItem(videoPager
												.getCurrentItem() + 1);
							}
						} else {
							m_nAnchorUserid = 0;
							videoNumber = 0;
						}
					}

					if (anchorOnMicList.indexOf(sUserID) != -1) {
						anchorOnMicList.remove(sUserID);
					}

				}
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4", "Anchor exit: " + sUserID + "," + index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 视频窗口Anchor语音状态改变
	 * 
	 * @param userID
	 *            Anchor用户ID
	 * @param status
	 *            状态
	 */
	private void changeAudioState(int userID, int status) {
		String id = String.valueOf(userID);
		switch (status) {
		// Leaving the mic. Only an anchor already in anchorOnMicList triggers any change.
		case 0:// 下麦
		{

			if (anchorOnMicList.indexOf(id) != -1) {
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4",
							"changeAudio Anchor removed: " + userID + " , "
									+ status + " , " + anchorOnMicList);
				}
				anchorOnMicList.remove(id);
				cancelAudioShow();

				if (anchorIDList[getCurrentVideoItem()] != null
						&& anchorIDList[getCurrentVideoItem()].equals(id)) {
					micPhone.setVisibility(View.GONE);
				}

				// With auto-switching on and video open, audio follows another speaker. The
				// current slot is tried first, then the previous one, then the next.
				if (convertMicphone && isVideoOpen && anchorOnMicList.size() > 0) {

					if (anchorIDList[getCurrentVideoItem()] != null
							&& anchorOnMicList.indexOf(anchorIDList
									[getCurrentVideoItem()]) != -1) {
						micPhone.setVisibility(View.VISIBLE);
						openAudioShow(anchorIDList
								[getCurrentVideoItem()]);
					} else if (anchorIDList[getPreviousVideoItem()] != null
							&& anchorOnMicList
									.indexOf(anchorIDList
											[getPreviousVideoItem()]) != -1) {

						videoPager.setCurrentItem(videoPager
								.getCurrentItem() - 1);
						openAudioShow(anchorIDList
								[getPreviousVideoItem()]);
					} else if (anchorIDList[getNextVideoItem()] != null
							&& anchorOnMicList.indexOf(anchorIDList
									[getNextVideoItem()]) != -1) {

						videoPager.setCurrentItem(videoPager
								.getCurrentItem() + 1);
						openAudioShow(anchorIDList
								[getNextVideoItem()]);
					}
				}

			}
			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4", "changeAudio Anchor removed end: " + userID
						+ " , " + status);
			}
		}
			break;
		// Joining the mic. A repeated join for an ID already in the list is ignored.
		case 1:// 上麦
		{
			if (anchorOnMicList.indexOf(id) == -1) {
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4",
							"changeAudio Anchor added: " + userID + " , "
									+ status + " , " + anchorOnMicList);
				}
				anchorOnMicList.add(id);
				// The volume is read only for logging.
				int currentVolume = audiomanage
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				if (UserStatus.DeBUG) {
					Log.i("ChatRoom4",
							"changeAudio Anchor added:currentVolume,minVolume: "
									+ currentVolume + "," + minVolume);
				}
				showMicID = id;
				if (isAudioOpen) {
					openAudioShow(id);
				} else {
					cancelAudioShow();
				}
				if (anchorIDList[getCurrentVideoItem()] != null
						&& anchorIDList[getCurrentVideoItem()].equals(id)) {
					micPhone.setVisibility(View.VISIBLE);
				} else if (convertMicphone && isVideoOpen) {
					if (anchorIDList[getPreviousVideoItem()] != null
							&& anchorIDList[getPreviousVideoItem()].equals(id)) {
						videoPager
								.setCurrentItem(videoPager.getCurrentItem() - 1);
					} else if (anchorIDList[getNextVideoItem()] != null
							&& anchorIDList[getNextVideoItem()].equals(id)) {
						videoPager
								.setCurrentItem(videoPager.getCurrentItem() + 1);
					}
				}
			}

			if (UserStatus.DeBUG) {
				Log.i("ChatRoom4", "changeAudio Anchor added end: " + userID
						+ " , " + status);
			}
		}

			break;
		default:
			break;
		}
	}

	/**
	 * 返回当前item
	 * 
	 * @return 当前视频在主播列表中的位置
	 */
	private int getCurrentVideoItem() {
		// Maps the pager position to an anchor slot, for example 302 % 3 = 2. videoViews must not
		// be empty, since its size is the divisor.
		int index = videoPager.getCurrentItem() % videoViews.size();
		return index;
	}

	/**
	 * 是否打开声音
	 */
	private boolean isAudioOpen = true;

	/**
	 * 是否打开视频
	 */
	private boolean isVideoOpen = true;

}
