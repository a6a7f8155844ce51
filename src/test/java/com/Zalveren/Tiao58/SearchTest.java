/*
 * Tests room search from the area header. Too-short ids and names are refused with toasts. Ids and
 * name parts find rooms whose icons match the server's files, and a result opens ChatRoom4.
 * Keywords build a history for the user that can be cleared. Native graphics mode gives bitmaps
 * real pixels for sameAs.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import com.Global.UserStatus;
import java.util.List;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Room search by id and by part of a name, with the user's keyword history. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest extends AppTest {

	/**
	 * Types the keyword and presses search, as a user would.
	 */
	private void search(String key) throws Exception {
		host.step("type search_edit " + key);
		host.step("click search_view");
	}

	@Test
	public void roomsAreFoundByIdAndNameAndEachKeywordIsKeptPerUser() throws Exception {
		login("alice", "alice123");
		host.step("click areaHeadRightButton");
		search("10");
		// A two-digit id and a two-character name are each refused with their own toast, while the
		// three-character 星光舞 below is accepted.
		assertEquals(app().getString(R.string.search_roomID_require), ShadowToast.getTextOfLatestToast());
		search("星光");
		assertEquals(app().getString(R.string.search_roomName_require), ShadowToast.getTextOfLatestToast());
		search("无此房间");
		// An accepted name that matches no room shows the 暂无匹配结果 toast.
		assertEquals("暂无匹配结果", ShadowToast.getTextOfLatestToast());

		host.step("type search_edit 10004");
		// performClick is used instead of a step so the button can be checked right away. It stays
		// disabled while the search runs and is enabled again once the result arrives.
		host.find("search_view").performClick();
		assertFalse(host.find("search_view").isEnabled()); // the screen goes on while it searches
		host.idle(500);
		assertTrue(host.find("search_view").isEnabled());
		assertTrue(host.texts().containsAll(List.of("10004", "缘分天空", "0/100")));
		ImageView icon = (ImageView) ((GridView) host.find("search_result_view")).getChildAt(0).findViewById(R.id.roomGridItemImage);
		// sameAs requires the shown icon to equal the decoded file pixel for pixel.
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/data/icon/10004.png")));
		search("星光舞");
		assertTrue(host.texts().containsAll(List.of("10002", "星光舞台")));
		host.step("item search_result_view 0");
		assertEquals(ChatRoom4.class, host.current(ChatRoom4.class).getClass());
		assertEquals(10002, UserStatus.intentRoom.getRid());
		host.step("back");
		// Leaving the room returns to the area screen, from which search is opened again.
		host.step("click areaListCurrentRoom_exit");

		host.step("click areaHeadRightButton");
		GridView history = (GridView) host.find("search_history_view");
		// The newest keyword comes first: 星光舞 was searched after 10004.
		assertEquals(List.of("星光舞", "10004"), List.of(history.getAdapter().getItem(0), history.getAdapter().getItem(1)));
		// Tapping history item 1 brings back 10004, and searching again finds the same room.
		host.step("item search_history_view 1");
		host.step("click search_view");
		assertTrue(host.texts().containsAll(List.of("10004", "缘分天空")));
		host.step("type search_edit ");
		// With the box emptied, clearing leaves the history adapter empty, and reopening search
		// shows it stays empty.
		host.step("click search_history_clear");
		assertEquals(0, history.getAdapter().getCount());
		host.step("back");
		host.step("click areaHeadRightButton");
		assertEquals(0, ((GridView) host.find("search_history_view")).getAdapter().getCount());
	}
}
