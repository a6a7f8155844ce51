/*
 * Tests the My info tab: the user's favourites and their icons, and the history list built from
 * visits written straight into PDataBase. It also covers the account page's fields, the recharge
 * intents it sends, and RechargePage's WebView URLs. Rooms are tapped with
 * GridView.performItemClick. The started intent is taken from the shadow application without being
 * launched, and UserStatus.intentRoom shows which room was chosen. Native graphics mode gives
 * decoded bitmaps real pixels, so icons can be compared with the server's PNG files.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import com.Global.UserStatus;
import com.dorraro.db.PDataBase;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** My info (MainTab's second tab): favourites, history, the account, and the recharge page it opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest extends AppTest {

	/** Taps a room of a grid as a person does; the room screen it asks for is not followed. */
	private Intent tapRoom(String grid, int pos) throws Exception {
		// performItemClick is given the child view, so the grid must already be laid out with at
		// least pos + 1 children.
		GridView view = (GridView) host.find(grid);
		view.performItemClick(view.getChildAt(pos), pos, 0);
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * Samples the centre pixel using integer division; for a 100×100 bitmap that is the pixel at
	 * (50, 50).
	 */
	private int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void favouritesShowTheUsersRoomsWithTheirIconsAndOpenOne() throws Exception {
		host.step("tab 1");
		// A guest sees the nologin text on the tab instead of any favourites.
		assertTrue(host.texts().contains(app().getString(R.string.nologin)));
		host.step("back");

		host.step("tab 0");
		login("alice", "alice123");
		host.step("tab 1");
		// Favourites and their icons load in the background, so the test waits before reading
		// them.
		host.idle(1000);
		List<String> texts = host.texts();
		assertTrue(texts.toString(), texts.containsAll(List.of("10001", "欢乐大厅", "10003", "私密小屋")));
		// Child 1 of the grid is room 10003, so its icon must match 10003.png at the centre.
		ImageView icon = (ImageView) ((GridView) host.find("userInfo_favorite")).getChildAt(1).findViewById(R.id.roomGridItemImage);
		assertEquals(centre(BitmapFactory.decodeFile("stubs/data/icon/10003.png")),
				centre(((BitmapDrawable) icon.getDrawable()).getBitmap()));

		Intent room = tapRoom("userInfo_favorite", 1);
		assertEquals(ChatRoom4.class.getName(), room.getComponent().getClassName());
		// The tap records the room in UserStatus.intentRoom and asks for ChatRoom4.
		assertEquals(10003, UserStatus.intentRoom.rid);
	}

	@Test
	public void comingBackToTheTabLeavesNoLoadingDialogOverTheFavourites() throws Exception {
		login("bob", "bob123");
		host.step("tab 1");
		host.idle(1000);
		host.step("click userInfo_header_history");
		// Switching to history, then away and back, reloads the favourites. No loading dialog may
		// remain once they are shown.
		host.step("tab 0");
		host.step("tab 1");
		host.idle(1000);
		assertNull(host.dialog());
		assertTrue(host.texts().containsAll(List.of("10002", "星光舞台")));
	}

	/** Records a visit as ChatRoom4 does when a room is entered. */
	private void visit(long rid) throws Exception {
		PDataBase db = PDataBase.getInstance(app());
		db.open();
		db.beginTransaction();
		db.insertRecentVisitRoom(Long.parseLong(app().m_UserInfo.GetID()), rid, Calendar.getInstance().getTimeInMillis());
		db.endTransaction();
		db.close();
		// The short sleep gives the next visit a later timestamp, so newest-first order is strict.
		Thread.sleep(5);
	}

	@Test
	public void historyListsTheVisitedRoomsNewestFirst() throws Exception {
		login("alice", "alice123");
		host.step("tab 1");
		host.idle(500);
		host.step("click userInfo_header_history");
		// With no visits yet, the history button only shows the empty-history toast.
		assertEquals(app().getString(R.string.userInfo_visit_history_empty), ShadowToast.getTextOfLatestToast());

		visit(10002);
		visit(10001);
		// Switching to favourites and back to history reloads the list from the database.
		host.step("click userInfo_header_favorite");
		host.idle(500);
		host.step("click userInfo_header_history");
		List<String> texts = host.texts();
		// After the first three texts, 10001 comes first because it was visited last, then 10002;
		// each room shows its member count out of its capacity.
		assertEquals(List.of("10001", "欢乐大厅", "0/100", "10002", "星光舞台", "0/50"), texts.subList(3, texts.size()));

		Intent room = tapRoom("userInfo_history", 1);
		assertEquals(ChatRoom4.class.getName(), room.getComponent().getClassName());
		// Row 1 is the older visit, room 10002.
		assertEquals(10002, UserStatus.intentRoom.rid);
	}

	@Test
	public void myAccountShowsTheUserAndAsksRechargeForItsCase() throws Exception {
		login("carol", "carol123");
		host.step("tab 1");
		host.idle(500);
		host.step("click userInfo_header_myself");
		host.idle(500);
		// This account has level 2 with 30 of 100 experience, no VIP and zero points. Each label
		// is followed by its value.
		assertEquals(List.of("用户名：", "carol", "账号ID：", "10088", "身份：", "普通", "VIP到期：", "未开通vip", "升级VIP", "等级：",
				"2级", "(30/100 已有经验/升级要求)", "我的点数：", "0", "充值"), host.texts().subList(3, host.texts().size()));

		host.find("myself_vip_recharge").performClick();
		Intent upgrade = shadowOf(app()).getNextStartedActivity();
		assertEquals(RechargePage.class.getName(), upgrade.getComponent().getClassName());
		// The VIP button sends vip_new 2 for this account and the points button sends 0. A result
		// of -1 would mean the extra was missing.
		assertEquals(2, upgrade.getIntExtra("vip_new", -1));
		host.find("myself_points_recharge").performClick();
		assertEquals(0, shadowOf(app()).getNextStartedActivity().getIntExtra("vip_new", -1));
	}

	@Test
	public void rechargePageOpensThePayPageOfTheCaseForTheUser() throws Exception {
		login("alice", "alice123");
		host.step("tab 1");
		host.idle(500);
		host.step("click userInfo_header_myself");
		host.idle(500);
		host.step("click myself_vip_recharge");
		assertEquals(RechargePage.class, host.current().getClass());
		// A loading message covers the page at first. Back dismisses it and leaves only the header
		// texts.
		assertTrue(host.texts().contains("正在加载网页,请稍后..."));
		host.step("back");
		assertEquals(List.of("返回", "续VIP"), host.texts());
		WebView web = (WebView) host.find("webView1");
		// The pay URL carries the user's login name as userid. The VIP and points buttons lead to
		// different pages.
		assertEquals("http://mobile.showsite.example/newpay/payVip.aspx?userid=alice", shadowOf(web).getLastLoadedUrl());

		host.step("click backButton");
		assertEquals(MainTab.class, host.current().getClass());
		host.idle(500);
		host.step("click myself_points_recharge");
		host.step("back");
		assertEquals(List.of("返回", "充值"), host.texts());
		assertEquals("http://mobile.showsite.example/newpay/pay_new.aspx?userid=alice",
				shadowOf((WebView) host.find("webView1")).getLastLoadedUrl());
	}
}
