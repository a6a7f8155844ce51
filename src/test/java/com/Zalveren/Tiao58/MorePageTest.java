/*
 * Exercises the More tab: per-user settings, how they are stored in PDataBase and restored at the
 * next start, feedback, the help and sing pages, the version check, and leaving the app.
 * Assertions read Robolectric shadows for the alarm manager, started intents, toasts and
 * notifications. They also read the server's TSV logs under target. The settings test clears
 * UserStatus.setAttribute before relaunching, so cached settings cannot hide what was actually
 * stored. The update test restarts the server on a copied data tree with a higher version in
 * baseconfig.xml.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.CheckBox;
import com.Global.UserStatus;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Attribute;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;
import stub.StubServer;

/** The More tab: settings, feedback, help, sing, the update check, and leaving the app. */
public class MorePageTest extends AppTest {

	/**
	 * Holds the copied server data for the update test. JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private boolean checked(String id) throws Exception {
		return ((CheckBox) host.find(id)).isChecked();
	}

	/**
	 * Counts the alarms scheduled on the shadow AlarmManager. Turning message receiving on adds
	 * one, and turning it off removes it.
	 */
	private int alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size();
	}

	@Test
	public void settingsAreStoredPerUserAndReadAtTheNextStart() throws Exception {
		host.step("tab 3");
		// A guest first gets a dialog on this tab, dismissed with 取消. 设置 then only shows the
		// nologin toast.
		host.step("text 取消");
		host.step("text 设置");
		assertEquals(app().getString(R.string.nologin), ShadowToast.getTextOfLatestToast());

		host.step("tab 0");
		login("alice", "alice123");
		host.step("tab 3");
		host.step("text 设置");
		// A logged-in user starts with receiving on, so one alarm is already scheduled.
		assertEquals(1, alarms());
		host.step("click set_video_checkbox");
		host.step("click set_receive_checkbox");
		// Each toggle of the receive box adds or removes the alarm. The three clicks end with
		// receiving off and video off.
		assertEquals(0, alarms());
		host.step("click set_receive_checkbox");
		assertEquals(1, alarms());
		host.step("click set_receive_checkbox");
		// The network row opens the system wireless settings screen, seen as the next started
		// activity's action.
		host.find("set_network_layout").performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		host.step("click setBackButton");

		PDataBase db = PDataBase.getInstance(app());
		db.open();
		Attribute stored = db.getSetAttributeByUID(10086);
		db.close();
		// After settings are left, the row stored for user 10086 has video and receive off and the
		// other three flags on.
		assertFalse(stored.roomVideo || stored.receiveMsg);
		assertTrue(stored.roomVoice && stored.msgSound && stored.msgShake);

		UserStatus.setAttribute = null; // the next start is a new process
		host.launch("com.Zalveren.Tiao58.StartPage");
		host.current(MainTab.class);
		host.step("tab 3");
		host.step("text 设置");
		assertFalse(checked("set_video_checkbox") || checked("set_receive_checkbox"));
		assertTrue(checked("set_room_voice_checkbox") && checked("set_sound_checkbox") && checked("set_shake_checkbox"));
		// Receiving was read back as off, so the restarted app scheduled no alarm.
		assertEquals(0, alarms());
	}

	@Test
	public void feedbackIsSentWithTheUsersIdAndStored() throws Exception {
		login("bob", "bob123");
		host.step("tab 3");
		host.step("text 意见反馈");
		host.step("type umeng_feedback_content 房间列表能按人数排序吗");
		host.step("text Send");
		// Sending goes out in the background, so the test waits before reading the server's
		// feedback log. Its last line must carry user id 10087 and the typed text.
		host.idle(500);

		List<String> lines = Files.readAllLines(new File("target/stub-state/feedback.tsv").toPath());
		assertTrue(lines.get(lines.size() - 1).endsWith("\tfeedback\t用户ID=10087\tcontent=房间列表能按人数排序吗"));
	}

	@Test
	public void helpShowsItsTextsAndSingOpensItsPage() throws Exception {
		host.step("tab 3");
		host.step("text 取消");
		host.step("text 使用说明");
		assertEquals(AboutPage.class, host.current().getClass());
		// Text 2 is the help text and text 3 the FAQ; only their beginnings are checked.
		assertTrue(host.texts().get(2).startsWith("使用说明\n\n跳舞吧视频交友V1.0.6"));
		assertTrue(host.texts().get(3).startsWith("常见问题"));
		host.step("click header_left");

		host.step("text 哼唱");
		assertEquals(SimpleBrowse.class, host.current().getClass());
		// 哼唱 opens SimpleBrowse, whose WebView last loaded the sing page.
		assertEquals("http://mobile.showsite.example/ShowSite/sing.aspx",
				shadowOf((WebView) host.find("web")).getLastLoadedUrl());
	}

	@Test
	public void theUpdateCheckSaysWhenTheAppIsUpToDateAndOffersANewerVersion() throws Exception {
		host.step("tab 3");
		host.step("text 取消");
		host.step("text 版本更新");
		host.idle(1000);
		// The server's stock config has version 1, the same as the app's, so the dialog says it is
		// up to date.
		assertEquals(List.of("版本更新", "当前已是最新版本\nV1.0", "确定"), host.texts());
		host.step("text 确定");

		// the server now serves a baseconfig.xml of version 2
		Path from = new File("stubs/data").toPath(), data = tmp.getRoot().toPath();
		// Copies the data tree file by file, creating parent directories first. The checked-in
		// files stay untouched when the version is changed.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				if (!Files.isDirectory(f)) {
					Files.createDirectories(data.resolve(from.relativize(f)).getParent());
					Files.copy(f, data.resolve(from.relativize(f)));
				}
			}
		}
		Path config = data.resolve("baseconfig.xml");
		// Only the Version element changes, from 1 to 2. The rest of the config is served as
		// before.
		Files.writeString(config, Files.readString(config).replace("<Version>1</Version>", "<Version>2</Version>"));
		server.stop();
		// Reassigning `server` makes every later use of the field refer to the instance serving
		// the copy.
		server = StubServer.start(data.toFile());

		host.step("text 版本更新");
		host.idle(1000);
		assertEquals(List.of("版本更新", "发现新版本，是否立即更新？", "更新", "取消"), host.texts());
		((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the button's handler start the download VIEW intent before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://mobile.showsite.example/ShowSite/download.aspx", view.getDataString());
	}

	@Test
	public void exitLeavesTheAppFromTheMenuAndFromBackOnTheStartPage() throws Exception {
		login("alice", "alice123");
		Activity main = host.current();
		// menu 0 is the exit item. 取消 closes the prompt and leaves MainTab in place.
		host.step("menu 0");
		assertEquals(List.of("退出", "确定要退出吗？", "确定", "取消"), host.texts());
		host.step("text 取消");
		assertEquals(main, host.current());

		host.step("menu 0");
		host.step("text 确定");
		// Confirming finishes MainTab, empties host's activity stack and cancels every
		// notification.
		assertTrue(main.isFinishing());
		assertTrue(host.stack.isEmpty());
		assertTrue(shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

		host.launch("com.Zalveren.Tiao58.StartPage");
		// Back on StartPage also leaves the app with no activity on the stack.
		host.step("back");
		assertTrue(host.stack.isEmpty());
	}
}
