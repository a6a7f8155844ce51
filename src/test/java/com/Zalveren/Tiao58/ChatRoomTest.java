/*
 * Runs end-to-end chat room checks. Each test logs in from the hall, opens a room by class title
 * and grid position, and acts on the room's views with host.step. The peer step starts a second
 * client in the same room. Results are read from view text, from the messages the peer received in
 * host.peerGot, and from the tab-separated files the stub server writes under target/stub-state.
 * Engine shadows AVModule so that one test can see which users' audio the room switched.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import com.NordaTra.AVModule;
import com.Socket.ChatFont;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stub.AVEngine;
import stub.Host;

/** The chat room, entered from the hall, with a second client (host.peer) in the same room. */
public class ChatRoomTest extends AppTest {

	/**
	 * Logs in first, since several room actions are refused to guests; position counts from 0 in
	 * the room grid of the chosen class.
	 */
	private void enter(String classTitle, int position) throws Exception {
		login("alice", "alice123");
		host.step("text " + classTitle);
		host.step("item areaRoomListGrid " + position);
		host.current(ChatRoom4.class);
		host.idle(1000);
	}

	/**
	 * Resolves a plain id name through reflection on R.id; an unknown name throws
	 * NoSuchFieldException, which fails the test.
	 */
	private String text(String id) throws Exception {
		return ((TextView) host.current().findViewById(R.id.class.getField(id).getInt(null))).getText().toString();
	}

	/**
	 * Returns the first message the peer got with that what, or null, so a missing message fails
	 * at the following dereference.
	 */
	private ChatFont peerGot(int what) {
		for (Message m : host.peerGot) {
			if (m.what == what) {
				return (ChatFont) m.obj;
			}
		}
		return null;
	}

	/**
	 * Reads a state file written by the stub server, as UTF-8.
	 */
	private String state(String file) throws Exception {
		return new String(Files.readAllBytes(new File("target/stub-state/" + file).toPath()), "UTF-8");
	}

	/**
	 * Opens the online list and taps the peer's name, which makes the peer the target of the next
	 * chat, gift or colour bar.
	 */
	private void chooseBob() throws Exception {
		host.step("click roomHeadOnlineButton");
		host.step("text 小波");
	}

	@Test
	public void enteringShowsTheRoomItsUsersAndWhoJoinsAndLeaves() throws Exception {
		enter("热门推荐", 0);
		assertEquals(ChatRoom4.class, host.current().getClass());
		assertEquals("欢乐大厅", text("roomHeadName"));
		// Before any peer joins, the online count shows only the logged-in user.
		assertEquals("1", text("roomHeadOnlineButton"));

		// The peer step takes a user id, a password, then a room id and port, matching the rid and
		// port pairs HallTest finds stored.
		host.step("peer 10087 bob123 10001 9101");
		host.idle(1000);
		// The online button toggles the list: the first click opens it and the second closes it.
		host.step("click roomHeadOnlineButton");
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("爱丽丝", "10086", "小波", "10087")));
		host.step("click roomHeadOnlineButton");
		assertEquals("2", text("roomHeadOnlineButton"));

		host.step("peer quit");
		host.idle(1000);
		host.step("click roomHeadOnlineButton");
		assertFalse(host.texts().contains("小波"));
		// The search box filters by part of a name: a fragment of the first user's name keeps
		// their id listed, and another fragment drops it.
		host.step("type roomUsersIsWhereEditText 丽丝");
		host.step("click roomUsersIsWhereButton");
		assertTrue(host.texts().contains("10086"));
		host.step("type roomUsersIsWhereEditText 小");
		host.step("click roomUsersIsWhereButton");
		assertFalse(host.texts().contains("10086"));
	}

	@Test
	public void aPasswordRoomAsksAgainUntilThePasswordIsRight() throws Exception {
		enter("交友聊天", 0);
		// A wrong password brings the same prompt back rather than entering the room.
		assertTrue(host.texts().contains("该房间需要密码："));
		host.step("type EditText_roomPassword 1234");
		host.step("text 确定");
		host.idle(1000);
		assertTrue(host.texts().contains("该房间需要密码："));
		host.step("type EditText_roomPassword 8888");
		host.step("text 确定");
		host.idle(1000);
		assertEquals("私密小屋", text("roomHeadName"));
	}

	@Test
	public void publicChatReachesTheOtherClientAndBack() throws Exception {
		enter("热门推荐", 0);
		host.step("peer 10087 bob123 10001 9101");
		host.idle(1000);
		host.step("click roomChioceChat");
		host.step("click roomInputButton");
		// An empty send is refused locally with a notice in the public block.
		assertTrue(text("roomChatPublicBlockEditText").contains("不能发送空消息..."));

		host.step("type roomInputEditText 你好小波");
		host.step("click roomInputButton");
		host.idle(1000);
		// The sender's own public line appears in the private block, while the peer's lines land
		// in the public block.
		assertTrue(text("roomChatPrivateBlockEditText").contains("您 对 所有人 说：你好小波"));
		assertTrue(peerGot(1126).sChatContent.contains("你好小波"));

		host.step("peer say 大家好");
		host.idle(1000);
		assertTrue(text("roomChatPublicBlockEditText").contains("小波 对 所有人 说：大家好"));
	}

	@Test
	public void aGuestWhoWouldChatIsAskedToLogIn() throws Exception {
		// No login first, so the room is entered as a guest.
		host.step("text 热门推荐");
		host.step("item areaRoomListGrid 0");
		host.current(ChatRoom4.class);
		host.idle(1000);
		host.step("click roomChioceChat");
		assertTrue(host.texts().contains("游客无法发言，请登录或注册！"));
		host.step("text 确定");
		// Confirming the guest prompt opens Login.
		assertEquals(Login.class, host.current().getClass());
	}

	@Test
	public void privateChatGoesToTheChosenUserOnly() throws Exception {
		enter("热门推荐", 0);
		host.step("peer 10087 bob123 10001 9101");
		host.idle(1000);
		host.step("click roomChioceChat");
		chooseBob();
		// The checkbox turns the message private, and the peer receives it under a different
		// message id than public chat.
		host.step("click roomPersonCheckBox");
		host.step("type roomInputEditText 悄悄话");
		host.step("click roomInputButton");
		host.idle(1000);
		assertTrue(peerGot(1125).sChatContent.contains("悄悄话"));

		// The peer whispers back to the logged-in user's id.
		host.step("peer to 10086 回你悄悄话");
		host.idle(1000);
		assertTrue(text("roomChatPrivateBlockEditText").contains("回你悄悄话"));
	}

	@Test
	public void aFaceGoesIntoTheInputAndShowsAsAnImage() throws Exception {
		enter("热门推荐", 0);
		host.step("click roomChioceChat");
		host.step("click roomInputFace");
		host.step("item roomFaceGridView 0");
		Spanned input = ((EditText) host.current().findViewById(R.id.roomInputEditText)).getText();
		// The chosen face is inserted as exactly one ImageSpan in the input.
		assertEquals(1, input.getSpans(0, input.length(), ImageSpan.class).length);
		host.step("click roomInputButton");
		host.idle(1000);
		Spanned shown = ((EditText) host.current().findViewById(R.id.roomChatPublicBlockEditText)).getText();
		assertTrue(shown.getSpans(0, shown.length(), ImageSpan.class).length > 0);
	}

	@Test
	public void aGiftLowersTheSendersCashAndReachesTheRoom() throws Exception {
		enter("热门推荐", 0);
		host.step("peer 10087 bob123 10001 9101");
		host.idle(1000);
		chooseBob();
		host.step("click roomChioceGift");
		host.step("item roomGiftGridView 1");
		host.idle(1000);
		// The cash view drops right after the gift, and the server records a line for sender,
		// receiver and a third field in gifts.tsv.
		assertEquals("99990", text("roomGiftNum"));
		assertTrue(host.peerGot.stream().anyMatch(m -> m.what == 1128));
		assertTrue(state("gifts.tsv").contains("10086\t10087\t2"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aFireItemBringsTheCodeDialogAndTheAnswerIsChecked() throws Exception {
		enter("热门推荐", 0);
		host.step("click roomChioceGift");
		// The fire item is picked by its label with no target chosen; the longer idle lets the
		// code picture arrive.
		host.step("text 小烟花");
		host.idle(1500);
		Spanned code = (Spanned) ((TextView) host.find("gift_firecode_tv")).getText();
		// The code is shown as a single image span, not as text.
		assertEquals(1, code.getSpans(0, code.length(), ImageSpan.class).length);
		host.step("type gift_firecode_edit 12");
		host.step("click gift_firecode_ok");
		host.idle(1000);
		// A short wrong answer costs one of the attempts and says how many are left.
		assertTrue(host.texts().contains("输入错误！您还有2次机会哦"));

		// The server's fireCodes map is read by reflection, and its first entry gives the asked
		// key and the expected digits.
		Map.Entry<String, String> asked = ((Map<String, String>) ReflectionHelpers.callInstanceMethod(server, "fireCodes")).entrySet().iterator().next();
		host.step("type gift_firecode_edit 12345678901");
		host.step("click gift_firecode_ok");
		// An 11-digit answer gets a toast instead of the attempts notice.
		assertEquals("答案有误,请重新输入答案", ShadowToast.getTextOfLatestToast());
		host.step("type gift_firecode_edit " + asked.getValue()); // the digits of the picture
		host.step("click gift_firecode_ok");
		host.idle(1000);
		// The right answer is recorded by the server as caught for the logged-in user.
		assertTrue(state("firecodes.tsv").contains("10086\t" + asked.getKey() + "\tcaught"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the countdowns would be over
		// The latest toast is unchanged, so nothing more is toasted once the timers run out.
		assertEquals("答案有误,请重新输入答案", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aGiftBeyondTheSendersCashGivesTheSystemNotice() throws Exception {
		// The second account logs in here; per the test name, this gift is beyond its cash.
		login("bob", "bob123");
		host.step("text 热门推荐");
		host.step("item areaRoomListGrid 0");
		host.current(ChatRoom4.class);
		host.idle(1000);
		// The first account joins as the peer, so it can be chosen as the gift target.
		host.step("peer 10086 alice123 10001 9101");
		host.idle(1000);
		host.step("click roomHeadOnlineButton");
		host.step("text 爱丽丝");
		host.step("click roomChioceGift");
		host.step("item roomGiftGridView 2");
		host.idle(1000);
		assertTrue(text("roomChatPublicBlockEditText").contains("您的币不足，请充值!"));
	}

	@Test
	public void theColourBarShowsTheColourWordToTheChosenUser() throws Exception {
		enter("热门推荐", 0);
		host.step("peer 10087 bob123 10001 9101");
		host.idle(1000);
		chooseBob();
		host.step("click roomChioceColourBar");
		host.step("item roomColorBarGridView 0");
		host.idle(1000);
		// The colour bar line is addressed from the logged-in user to the chosen user.
		assertTrue(text("roomChatPublicBlockEditText").contains("爱丽丝 对 小波 说："));
	}

	@Test
	public void theHeartStoresTheRoomAsAFavourite() throws Exception {
		// Grid position 1 is room 10002, which favorites.tsv pairs with the user id.
		enter("热门推荐", 1);
		host.step("click roomHeadFavour");
		host.idle(1000);
		assertTrue(new String(Files.readAllBytes(new File("target/stub-state/favorites.tsv").toPath()), "UTF-8").contains("10086\t10002"));
	}

	@Test
	public void theHallsExitLeavesTheRoomAndADroppedServerDoesNotCrash() throws Exception {
		enter("热门推荐", 0);
		host.step("peer 10087 bob123 10001 9101");
		host.idle(1000);
		// Back returns to the hall while the room stays current, as the current-room bar text
		// shows.
		host.step("back");
		assertEquals(MainTab.class, host.current().getClass());
		assertTrue(host.texts().contains("(10001)欢乐大厅"));
		host.step("click areaListCurrentRoom_exit");
		host.idle(1000);
		// On exit, the peer is told the user left, with the id padded, hence the trim.
		assertTrue(host.peerGot.stream().anyMatch(m -> m.what == 1131 && "10086".equals(((String) m.obj).trim())));
		assertFalse(host.texts().contains("(10001)欢乐大厅"));

		// After an exit the room can be entered again; dropping the server afterwards must leave
		// ChatRoom4 open.
		host.step("item areaRoomListGrid 0");
		host.current(ChatRoom4.class);
		host.idle(1000);
		assertEquals("欢乐大厅", text("roomHeadName"));
		server.stop();
		host.idle(1500);
		assertEquals(ChatRoom4.class, host.current().getClass());
	}

	/** The engine stand-in, telling which users' sound the room turned on (1) or off (0). */
	@Implements(value = AVModule.class, isInAndroidSdk = false)
	public static class Engine extends AVEngine {
		/**
		 * Static, because Robolectric creates the shadow instances itself; the test clears it at
		 * start since it outlives a single test.
		 */
		static final Map<Integer, Integer> audio = new HashMap<Integer, Integer>();

		@Implementation
		@Override
		protected void AVSetAudioStatus(int handle, int userid, int bAudio) {
			audio.put(userid, bAudio);
		}
	}

	@Test
	@Config(shadows = Engine.class)
	public void theAnchorShowsOnVideoTheSoundBarMutesAndACallMutesTheRoom() throws Exception {
		Engine.audio.clear();
		login("alice", "alice123");
		// The peer enters room 10002 before the user does, so its stream is already there on
		// entry.
		host.step("peer 10087 bob123 10002 9102");
		host.idle(1000);
		host.step("text 热门推荐");
		host.step("item areaRoomListGrid 1");
		host.current(ChatRoom4.class);
		host.idle(1000);
		assertEquals("小波", text("roomVidioMicText"));
		// The peer's output view is drawn off-screen and its centre pixel compared with the
		// loading drawable; a summed RGB difference under 20 allows for 565 rounding.
		View video = ((AVModule) ReflectionHelpers.getField(host.current(), "m_avmodule")).GetOutputView(10087);
		Bitmap shown = Bitmap.createBitmap(video.getWidth(), video.getHeight(), Bitmap.Config.ARGB_8888);
		video.draw(new Canvas(shown));
		int frame = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		int loading = BitmapFactory.decodeResource(app().getResources(), R.drawable.back_video_loading).getPixel(32, 24);
		assertTrue(Math.abs(Color.red(frame) - Color.red(loading)) + Math.abs(Color.green(frame) - Color.green(loading))
				+ Math.abs(Color.blue(frame) - Color.blue(loading)) < 20); // the default frame, in RGB 565
		// Entering the room turns the peer's audio on.
		assertEquals(Integer.valueOf(1), Engine.audio.get(10087));

		host.step("click roomVideoLinearLayout");
		// Soundbar position 1 mutes the peer and position 8 turns it back on.
		host.step("select soundbar 1");
		assertEquals(Integer.valueOf(0), Engine.audio.get(10087));
		host.step("select soundbar 8");
		assertEquals(Integer.valueOf(1), Engine.audio.get(10087));

		host.step("back");
		host.step("call ring");
		// A ringing call mutes the room; after the call goes idle, tapping the hall's current-room
		// bar returns to the room, where the soundbar shows progress 2.
		assertEquals(Integer.valueOf(0), Engine.audio.get(10087));
		host.step("call idle");
		host.step("text (10002)星光舞台");
		assertEquals(2, ((SeekBar) host.find("soundbar")).getProgress());
	}

	@Test
	public void theRechargeButtonOpensRechargePage() throws Exception {
		enter("热门推荐", 0);
		host.step("click roomChioceGift");
		host.step("click roomRechargeButton");
		// The recharge button in the gift panel leaves the room for RechargePage.
		assertEquals(RechargePage.class, host.current().getClass());
	}
}
