/*
 * Holds three five-slot integer tables for the login, room list and chat room screens. Each getter
 * reads by index, so a choice outside 0 to 4 throws ArrayIndexOutOfBoundsException.
 */
package com.ui;

public class ThemesView {
	public static final int VIEWTHEMES_DEFAULT = 0; //默认主题
	public static final int VIEWTHEMES_BLUE = 1;	//蓝色
	
	//登录界面
	private int[] n_LoginView = new int[5];

	//房间列表界面
	private int[] n_RoomListView = new int[5];

	//房间主界面
	private int[] n_ChatRoomView = new int[5];

	public int getLoginView(int ViewChoice){
		return n_LoginView[ViewChoice];
	}
	public int getRoomListView(int ViewChoice){
		return n_RoomListView[ViewChoice];
	}	
	public int getChatRoomView(int ViewChoice){
		return n_ChatRoomView[ViewChoice];
	}		
}
