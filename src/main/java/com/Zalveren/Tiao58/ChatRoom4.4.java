package com.Zalveren.Tiao58;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import com.Global.UserStatus;
import com.NordaTra.AVModule;
import com.ui.AutoScrollTextView;
import java.util.ArrayList;
import java.util.List;

public class ChatRoom4 extends Activity {

	
	private Bitmap m_BackBitmap = null;
	private ViewGroup.LayoutParams m_VideoLayoutParams;
	private AVModule m_avmodule = null;
	private String showMicID = null;
	
	Handler workHandler;
	
    private TextView onMicName;
    private TextView onMicCount;

	private EditText publicChatBlock;
	private EditText privateChatBlock;
	private EditText hornChatBlock;
	private boolean m_bAvModuleInited = false;
	private RelativeLayout publicChatBlockTab;
	private RelativeLayout privateChatBlockTab;
	private RelativeLayout hornChatBlockTab;
	private TextView privateNewMsgCount;
	private TextView hornNewMsgCount;
	private TextView publicChatTitle;
	private TextView privateChatTitle;
	private TextView hornChatTitle;

	private TabHost chatBlockTabHost;

	private SeekBar soundBar;

	
	/**
	 * One anchor ID per pager slot, indexed like videoViews. A null entry means that slot has no
	 * anchor.
	 */
	private String[] anchorIDList = new String[3];
	
    
    private boolean m_bLinked = false;
    private boolean isVideoOpen = true;
    
    private boolean isAudioOpen = true; 
    
    private AudioManager audiomanage;
    /**
     * A volume at or below minVolume is treated as muted. defaultVolume is what a near-silent
     * stream is raised to when the room opens.
     */
    private static int minVolume = 2;
    private static int defaultVolume = 10;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager videoPager;
    private VideoPagerAdapter videoAdapter;
    private LayoutInflater videoInflater;
    private ImageView playBtn1,playBtn2,playBtn3;
    private LinearLayout videoLayout1,videoLayout2,videoLayout3;
    private ImageView videoBack1,videoBack2,videoBack3;
    private ImageView micPhone;
    
    
    private int privateNewMsgCountNum = 0;
    private AutoScrollTextView m_BigItemRunning = null;    
    /**
     * Builds the three mic video pages from one layout and wires the arrows, the play and close
     * taps, and the volume bar. It looks views up with findViewById, so it needs the activity's
     * content view in place.
     */
    private void initVideoComponent()
    {
    	
    	videoPager = (ViewPager) findViewById(R.id.roomVideoViewPager);
    	videoViews = new ArrayList<View>();
    	
    	videoInflater = getLayoutInflater();
    	
    	micVideo1 = videoInflater.inflate(R.layout.chatroom4_video,null);
    	micVideo2 = videoInflater.inflate(R.layout.chatroom4_video,null);
    	micVideo3 = videoInflater.inflate(R.layout.chatroom4_video,null);
    	
    	videoViews.add(micVideo1);
    	videoViews.add(micVideo2);
    	videoViews.add(micVideo3);
    	
    	videoAdapter = new VideoPagerAdapter(this, videoViews);
    	videoPager.setAdapter(videoAdapter);
    	
    	
    	videoBack1 = (ImageView) micVideo1.findViewById(R.id.roomVideoImage);
    	videoBack2 = (ImageView) micVideo2.findViewById(R.id.roomVideoImage);
    	videoBack3 = (ImageView) micVideo3.findViewById(R.id.roomVideoImage);
    	
    	videoLayout1 = (LinearLayout) micVideo1.findViewById(R.id.roomVideoLinearLayout);
        videoLayout2 = (LinearLayout) micVideo2.findViewById(R.id.roomVideoLinearLayout);
        videoLayout3 = (LinearLayout) micVideo3.findViewById(R.id.roomVideoLinearLayout);
    	
    	playBtn1 = (ImageView) micVideo1.findViewById(R.id.playImage);
    	playBtn2 = (ImageView) micVideo2.findViewById(R.id.playImage);
    	playBtn3 = (ImageView) micVideo3.findViewById(R.id.playImage);
    	
    	
        try {

        	// If decoding runs out of memory, m_BackBitmap stays null and setup carries on.
        	m_BackBitmap = loadBitmap(this.getResources().getDrawable(
	    			R.drawable.back_video_loading));
        	
		} 
        catch (OutOfMemoryError e) {
			System.gc();
			e.printStackTrace();
		}
    	// All three pages are inflated from the same layout, so the size of page one is taken as
    	// the size for every video view.
    	m_VideoLayoutParams = new ViewGroup.LayoutParams(videoLayout1.getLayoutParams().width, videoLayout1.getLayoutParams().height);
       
        
        // 动态的创建视频显示控件
        m_avmodule = new AVModule(ChatRoom4.this);
        
        leftArrow = (ImageView) findViewById(R.id.roomVideoLeftArrow);
    	rightArrow = (ImageView) findViewById(R.id.roomVideoRightArrow);
    	onMicName = (TextView) findViewById(R.id.roomVidioMicText);
    	onMicCount = (TextView) findViewById(R.id.roomVidioMicCount);
        
    	micPhone = (ImageView) findViewById(R.id.roomVideoOnMicImage);
        
        soundBar = (SeekBar) findViewById(R.id.soundbar);
        
       
        // The pager starts at item 300 rather than 0. Since 300 % 3 = 0, the first slot ("1麦") is
        // shown, and the left arrow can step back many times before reaching item 0.
        videoPager.setCurrentItem(300);
        
        
        videoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				if(UserStatus.DeBUG){
					Log.v("ChatRoom4", "onPageSelected arg0:"+arg0);
				}
				// Reduces the pager position to a slot in 0..2. For example, position 301 gives
				// slot 1, shown as "2麦", and reads anchorIDList[1]. videoViews and anchorIDList
				// must both hold three entries.
				int itemp = arg0%videoViews.size();
				onMicCount.setText((itemp+1)+"麦");
				if(m_bAvModuleInited)
				{
					if(anchorIDList[itemp] != null){
						setMicName(anchorIDList[itemp]);
						if(m_bLinked){
							// Sent only once the module is initialised, this slot has an anchor
							// and m_bLinked is true. An empty slot just clears the mic name.
							workHandler.sendMessage(workHandler.obtainMessage(1143));
						}
					}
					else {
						setMicName(null);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
        
        leftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps the pager position from going below 0.
				if(videoPager.getCurrentItem() >= 1){
					videoPager.setCurrentItem(videoPager.getCurrentItem()-1);
				}
			}
		});
        
        rightArrow.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				videoPager.setCurrentItem(videoPager.getCurrentItem()+1);
			}
		});
        
        videoLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Tapping any video area closes the video once. The flag is cleared before
                // cancelVideoShow, so further taps do nothing until play is pressed.
                if (isVideoOpen) {
                    isVideoOpen = false;
                    if (m_avmodule != null) {
                            cancelVideoShow(true);
                    }
                }
            }
        });
        
        videoLayout2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                if (isVideoOpen) {
                    isVideoOpen = false;
                    if (m_avmodule != null) {
                            cancelVideoShow(true);
                    }
                }
			}
		});
        
        videoLayout3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                if (isVideoOpen) {
                    isVideoOpen = false;
                    if (m_avmodule != null) {
                            cancelVideoShow(true);
                    }
                }
			}
		});

        playBtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The play buttons only act while the video is closed, which mirrors the close
				// taps above.
				if(!isVideoOpen){
					isVideoOpen = true;
		    		if(m_avmodule != null){
		    			openVideoShow(true);
		    		}
				}
			}
		});
        
        
        playBtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isVideoOpen){
					isVideoOpen = true;
		    		if(m_avmodule != null){
		    			openVideoShow(true);
		    		}
				}
			}
		});
        
        playBtn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!isVideoOpen){
					isVideoOpen = true;
		    		if(m_avmodule != null){
		    			openVideoShow(true);
		    		}
				}
			}
		});
        
        audiomanage = (AudioManager) getSystemService(AUDIO_SERVICE);
    	int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	soundBar.setMax(maxVolume);
    	int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
    	// The initial progress is set before the seek bar listener is attached below. This keeps
    	// the first setProgress from calling cancelAudioShow or openAudioShow.
    	if (isAudioOpen) {
    		if(currentVolume <= minVolume){
    			soundBar.setProgress(defaultVolume);
    			try {
    				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume, 0);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}else {
				soundBar.setProgress(currentVolume);
			}
        }
        else{
        	soundBar.setProgress(minVolume);
    		try {
    			audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, minVolume, 0);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
        
        soundBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				int currentVolume;
				try {
					audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
							progress, 0);
					currentVolume = audiomanage
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// Moves the bar to the volume the system actually applied. If that equals the
					// current progress, no further change callback follows.
					soundBar.setProgress(currentVolume);
				} catch (Exception e) {
					// If the volume call throws, the requested progress is used to decide muting
					// instead.
					currentVolume = progress;
					e.printStackTrace();
				}
				// Audio toggles only when the volume crosses minVolume. For example, dragging from
				// 5 to 2 cancels audio, and dragging back to 3 reopens it for showMicID.
				// isAudioOpen stops repeated calls while the bar stays on one side.
				if (isAudioOpen && currentVolume <= minVolume) {
					isAudioOpen = false;
					cancelAudioShow();
				} else if (!isAudioOpen && currentVolume > minVolume) {
					isAudioOpen = true;
					openAudioShow(showMicID);
				}				
			}
		});
        
        // isVideoOpen is still true here, so the sound bar starts hidden. It only decides whether
        // the bar is visible at this point.
        if(isVideoOpen){
        	soundBar.setVisibility(View.GONE);
        }else{
        	soundBar.setVisibility(View.VISIBLE);
        }
    }
    
    

    /**
     * Builds the public, private and horn chat tabs and their title colours. It also makes the
     * scrolling banner background transparent.
     */
    private void initChatBlock()
    {
    	
    	publicChatBlockTab = (RelativeLayout) LayoutInflater.from(this).inflate(
    			R.layout.chatroom_chat_public_tabwidget, null); 
    	publicChatTitle = (TextView) publicChatBlockTab.findViewById(R.id.roomChatBlockTabText);
    	publicChatTitle.setText("公聊");
    	publicChatTitle.setTextColor(0xffe7feff);
    	
    	privateChatBlockTab = (RelativeLayout) LayoutInflater.from(this).inflate(
    			R.layout.chatroom_chat_private_tabwidget, null); 	
    	privateChatTitle = (TextView) privateChatBlockTab.findViewById(R.id.roomChatBlockTabText);
    	privateChatTitle.setText("私聊");
    	privateNewMsgCount = (TextView) privateChatBlockTab.findViewById(R.id.roomChatBlockTabCount);
    	privateNewMsgCount.setVisibility(View.GONE);
    	
    	hornChatBlockTab = (RelativeLayout) LayoutInflater.from(this).inflate(
    			R.layout.chatroom_chat_horn_tabwidget, null); 
    	hornChatTitle = (TextView) hornChatBlockTab.findViewById(R.id.roomChatBlockTabText);
    	hornChatTitle.setText("喇叭");
    	hornNewMsgCount = (TextView) hornChatBlockTab.findViewById(R.id.roomChatBlockTabCount);
    	hornNewMsgCount.setVisibility(View.GONE); 
    	
    	// 得到TabHost对象chatBlockTabHost
    	chatBlockTabHost = (TabHost) findViewById(R.id.roomChatBlockTab);
    	// 准备TabHost
        chatBlockTabHost.setup();
        
        // 公聊标签设置
        TabHost.TabSpec publicChatTab = chatBlockTabHost.newTabSpec("publicChat");
        // 设置视图
        publicChatTab.setIndicator(publicChatBlockTab);
        // 设置资源视图
        publicChatTab.setContent(R.id.roomChatPublicBlockLayout);
        // 添加到tabHost
        chatBlockTabHost.addTab(publicChatTab);
        // 获得公聊频道的文本显示组件
        publicChatBlock = (EditText) findViewById(R.id.roomChatPublicBlockEditText);
        publicChatBlock.setHeight(publicChatBlock.getMeasuredHeight());
        
        // 私聊标签设置
        TabHost.TabSpec privateChatTab = chatBlockTabHost.newTabSpec("privateChat");
        // 设置视图
        privateChatTab.setIndicator(privateChatBlockTab);
        // 设置资源视图
        privateChatTab.setContent(R.id.roomChatPrivateBlockLayout);
        // 添加到tabHost
        chatBlockTabHost.addTab(privateChatTab);
        // Get the privateChatBlock textview
        privateChatBlock = (EditText) findViewById(R.id.roomChatPrivateBlockEditText);
        privateChatBlock.setHeight(privateChatBlock.getMeasuredHeight());
       
        // 喇叭标签设置
        TabHost.TabSpec hornChatTab = chatBlockTabHost.newTabSpec("hornChat");
        // 设置视图
        hornChatTab.setIndicator(hornChatBlockTab);
        // 设置资源视图
        hornChatTab.setContent(R.id.roomChatHornBlockLayout);
        // 添加到tabHost
        chatBlockTabHost.addTab(hornChatTab);
        // Get the hornChatBlock textview
        hornChatBlock = (EditText) findViewById(R.id.roomChatHornBlockEditText);
        hornChatBlock.setHeight(hornChatBlock.getMeasuredHeight());
        
        // set tabchange listener
        chatBlockTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// The selected tab's title gets the light colour and the other two get grey.
				if(tabId == "publicChat") { 
					publicChatTitle.setTextColor(0xffe7feff);					
				}
				else{
					publicChatTitle.setTextColor(0xff4d4d4d);				
				}
				if(tabId == "privateChat") {
					privateChatTitle.setTextColor(0xffe7feff);
					// 清除私聊新消息提示
					if(privateNewMsgCountNum > 0){
						privateNewMsgCount.setVisibility(View.GONE);
						privateNewMsgCountNum = 0;
					}
				}
				else{					
					privateChatTitle.setTextColor(0xff4d4d4d);
				}
				if(tabId == "hornChat") {
					hornChatTitle.setTextColor(0xffe7feff);
				}
				else{					
					hornChatTitle.setTextColor(0xff4d4d4d);
				}
			}
		});
        
        try {
        	// 全局滚动文本
        	m_BigItemRunning = (AutoScrollTextView)findViewById(R.id.roomBigItemRunText);
        	// Alpha 0 makes the banner background fully transparent. Any exception here, including
        	// a missing view or background, is caught so that the chat tabs above stay usable.
        	m_BigItemRunning.getBackground().setAlpha(0); // 0~255透明度值
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private List<View> videoViews;  
    private View micVideo1,micVideo2,micVideo3;   
}
