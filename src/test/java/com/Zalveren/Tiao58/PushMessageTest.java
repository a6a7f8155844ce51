/*
 * Covers push messages. The alarm step fires the app's fetch, and its results are stored. They are
 * shown as a notification when MainTab is in the background and flagged by a badge on the Msg tab.
 * The Msg tab lists the stored messages by type, and MessageEditor deletes them. A message
 * inserted directly into PDataBase for another user checks that deleting only touches the current
 * user's messages.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import com.dorraro.db.PDataBase;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Push messages: the hourly alarm fetches them, the Msg tab lists them, MessageEditor deletes them. */
public class PushMessageTest extends AppTest {

	/**
	 * Visibility of the new-message badge on tab index 2, the Msg tab.
	 */
	private int marker() {
		return ((MainTab) host.current()).tabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tab_image_new).getVisibility();
	}

	@Test
	public void theAlarmFetchesTheLastUsersMessagesMarksTheTabAndNotifiesWhenTheAppIsBehind() throws Exception {
		login("alice", "alice123");
		assertEquals(View.GONE, marker());
		host.step("back"); // MainTab's Back goes to the home screen
		host.step("alarm");
		// The notification is looked up by the id the app posts it with, the hashCode of the
		// string notificationId.
		host.idle(1500);

		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification("notificationId".hashCode());
		assertEquals("VIP提醒", n.extras.get(Notification.EXTRA_TITLE));
		assertEquals("爱丽丝，您的红色VIP将于2026年底到期。", n.extras.get(Notification.EXTRA_TEXT));
		assertEquals(View.VISIBLE, marker());
	}

	@Test
	public void theMessageTabListsOneRowPerTypeAndReadingATypeMarksItRead() throws Exception {
		login("alice", "alice123");
		host.step("tab 2");
		// Before any fetch the tab has nothing to list and shows the pushMsg_empty toast.
		assertEquals(app().getString(R.string.pushMsg_empty), ShadowToast.getTextOfLatestToast());

		host.step("alarm");
		host.idle(1000);
		host.step("tab 0");
		// Leaving and re-entering the tab reloads the list: one row per type, with its unread
		// count, latest time and latest text.
		host.step("tab 2");
		assertEquals(List.of("消息", "活动消息", "1", "2024-05-02 20:30:00", "本周六晚八点“午夜歌声”房间举行歌会，欢迎参加。",
				"系统消息", "2", "2024-05-03 09:15:00", "爱丽丝，您的红色VIP将于2026年底到期。"), host.texts());

		host.step("text 系统消息");
		assertEquals(MessageContent.class, host.current().getClass());
		assertTrue(host.texts().containsAll(List.of("系统消息", "VIP提醒", "系统公告", "欢迎来到聊天室，请文明聊天，快乐交友！")));
		host.step("click msgContentBack");
		// Reading 系统消息 sets its unread count from 2 to 0, while 活动消息 stays at 1.
		assertEquals(List.of("消息", "活动消息", "1", "2024-05-02 20:30:00", "本周六晚八点“午夜歌声”房间举行歌会，欢迎参加。",
				"系统消息", "0", "2024-05-03 09:15:00", "爱丽丝，您的红色VIP将于2026年底到期。"), host.texts());
	}

	@Test
	public void theEditorDeletesTheTickedMessagesOrAllOfAType() throws Exception {
		login("alice", "alice123");
		host.step("alarm");
		host.idle(1000);
		host.step("tab 2");
		host.step("text 系统消息");
		host.step("click msgContentEditor");
		host.step("item msg_editor_list 1");
		host.step("click msg_editor_delete");
		// After the ticked row is deleted, only the VIP提醒 message remains of this type.
		assertEquals(List.of("全部删除", "系统消息", "取消", "VIP提醒", "2024-05-03 09:15:00", "爱丽丝，您的红色VIP将于2026年底到期。", "删除选中"),
				host.texts());
		host.step("click msg_editor_cancel");
		host.step("click msgContentBack");

		PDataBase db = PDataBase.getInstance(app());
		db.open();
		db.insertMessage(10087, 9, "周末歌会", "小波，周六见。", 0, 1); // stored for bob on this phone
		db.close();
		host.step("text 活动消息");
		host.step("click msgContentEditor");
		// 全部删除 removes all 活动消息 messages of the current user. The type's row then disappears from
		// the list, while the message stored for user 10087 stays.
		host.step("click msg_editor_allDelete");
		host.step("click msg_editor_cancel");
		host.step("click msgContentBack");
		assertEquals(List.of("消息", "系统消息", "0", "2024-05-03 09:15:00", "爱丽丝，您的红色VIP将于2026年底到期。"), host.texts());
		db.open();
		assertEquals(1, db.getMessageLimitCountByType(10087, 1, 10).size()); // bob keeps his
		db.close();
	}
}
