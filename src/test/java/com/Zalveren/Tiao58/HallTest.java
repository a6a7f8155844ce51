/*
 * Checks the hall starting from the state AppTest leaves: MainTab current and the stub server up.
 * The tests compare what the hall shows with what it stored in PDataBase and the app's files
 * directory. restartHall relaunches StartPage in the same process without freshProcess, so stored
 * data, config and remembered choices carry over to the next start.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import com.Global.UserStatus;
import com.dorraro.db.PDataBase;
import com.dorraro.entity.Room;
import com.dorraro.entity.RoomClass;
import com.dorraro.util.Utility;
import com.ui.RunningEnvironmentDialog;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import stub.StubServer;

/** The hall (AreaList): room classes, rooms, the current room, config and items, the network warning. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HallTest extends AppTest {

	/** The app started again in the same process: a new MainTab and hall. */
	private void restartHall() throws Exception {
		// The idle lets the finish complete before StartPage is launched again.
		host.current().finish();
		host.idle(300);
		host.launch("com.Zalveren.Tiao58.StartPage");
		host.current(MainTab.class);
		host.idle(1000);
	}

	@Test
	public void theHallShowsTheServersRoomClassesAndTheStoredOnesWhenItIsDown() throws Exception {
		List<String> classes = List.of("热门推荐", "交友聊天", "音乐才艺");
		assertTrue(host.texts().containsAll(classes));
		PDataBase db = PDataBase.getInstance(app());
		// The database is opened and closed around the reads, as the app itself does.
		db.open();
		List<String> stored = new ArrayList<String>();
		for (RoomClass c : db.getRoomClassLimitCount(10)) {
			stored.add(c.title);
		}
		db.close();
		// The stored classes match the shown ones, in the same order.
		assertEquals(classes, stored);

		// With the server stopped, the restarted hall still shows the classes and a room name,
		// both taken from storage.
		server.stop();
		restartHall();
		assertTrue(host.texts().containsAll(classes));
		assertTrue(host.texts().contains("欢乐大厅"));
	}

	@Test
	public void aClassShowsItsRoomsWithTheirIconsAndStoresThem() throws Exception {
		host.step("text 交友聊天");
		host.idle(1500);
		assertTrue(host.texts().containsAll(List.of("10003", "私密小屋", "0/20", "10004", "缘分天空", "0/100")));
		ImageView icon = (ImageView) ((GridView) host.find("areaRoomListGrid")).getChildAt(0).findViewById(R.id.roomGridItemImage);
		// sameAs compares the first grid item's icon with the server's file pixel by pixel.
		assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/data/icon/10003.png")));
		// The downloaded icon is cached under files/icon, named by the MD5 of its URL.
		assertTrue(new File(app().getFilesDir(), "icon/" + Utility.md5("http://rooms.example/icon/10003.png")).isFile());

		PDataBase db = PDataBase.getInstance(app());
		db.open();
		List<String> stored = new ArrayList<String>();
		for (Room r : db.getRoomLimitCount(2, 30)) {
			stored.add(r.rid + " " + r.title + " " + r.port);
		}
		db.close();
		// Each stored room is formatted as rid, title and port.
		assertTrue(stored.containsAll(List.of("10003 私密小屋 9103", "10004 缘分天空 9104")));
	}

	@Test
	public void aRoomOpensAndTheCurrentRoomBarReturnsToItOrLeavesIt() throws Exception {
		host.step("item areaRoomListGrid 1");
		assertEquals(ChatRoom4.class, host.current(ChatRoom4.class).getClass());
		ChatRoom4 room = (ChatRoom4) host.current();
		// Opening a grid item records the room as UserStatus.intentRoom.
		assertEquals(10002, UserStatus.intentRoom.getRid());

		host.step("back");
		assertEquals(MainTab.class, host.current().getClass());
		assertTrue(host.texts().contains("(10002)星光舞台"));
		host.step("click areaListCurrentRoomLayout");
		// Returning through the current-room bar shows the same ChatRoom4 instance, not a new one.
		assertSame(room, host.current());

		host.step("back");
		host.step("click areaListCurrentRoom_exit");
		// Exiting from the bar destroys the room and clears currentRoomInstance.
		assertTrue(room.isDestroyed());
		assertNull(UserStatus.currentRoomInstance);
		assertFalse(host.texts().contains("(10002)星光舞台"));
	}

	@Test
	public void theHallFetchesConfigAndItemsAndOffersOnlyANewerVersion() throws Exception {
		File files = app().getFilesDir();
		// No dialog on the first start, because the server's version is not newer.
		assertNull(host.dialog());
		assertTrue(new String(Files.readAllBytes(new File(files, "itemconfig.xml").toPath()), "GB2312").contains("<ver>20240501</ver>"));
		for (String pic : new String[] { "rose.png", "car.png", "fire_b.png" }) {
			assertTrue(pic, new File(files, pic).isFile());
		}

		// The whole stub data tree is copied to a temp directory, so the edits below leave
		// stubs/data as it was.
		Path data = Files.createTempDirectory("hall-data");
		try (Stream<Path> all = Files.walk(new File("stubs/data").toPath())) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = data.resolve(new File("stubs/data").toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		Path config = data.resolve("baseconfig.xml");
		// Raising the version from 1 to 2 is what makes the restarted hall offer the update.
		Files.writeString(config, Files.readString(config).replace("<Version>1</Version>", "<Version>2</Version>"));
		Files.delete(data.resolve("item/pic/rose.png")); // a picture the server does not have
		server.stop();
		// The local copies are deleted so that a fresh fetch can be observed.
		new File(files, "rose.png").delete();
		new File(files, "car.png").delete();
		server = StubServer.start(data.toFile());
		restartHall();
		host.until(() -> new File(files, "car.png").isFile()); // fetched after rose.png
		// The missing picture is skipped, and the pictures after it are still fetched.
		assertFalse(new File(files, "rose.png").exists());
		assertTrue(Files.readString(new File(files, "baseconfig.xml").toPath()).contains("<Version>2</Version>"));
		// The update dialog's text appears only once the newer version is seen.
		assertTrue(host.texts().contains(app().getString(R.string.app_update_dialog_new_found)));
	}

	@Test
	public void onMobileDataTheHallWarnsUntilRememberIsTicked() throws Exception {
		assertNull(host.dialog());
		// On mobile data, every restart shows the warning dialog.
		host.step("network mobile");
		restartHall();
		assertTrue(host.dialog() instanceof RunningEnvironmentDialog);
		// Answering yes without ticking remember does not keep the choice.
		host.step("click button_yes");
		restartHall();
		assertTrue(host.dialog() instanceof RunningEnvironmentDialog);

		// Ticking remember before yes keeps the choice, so later restarts show no dialog.
		host.step("click cbRemember");
		host.step("click button_yes");
		assertNull(host.dialog());
		restartHall();
		assertNull(host.dialog());
	}
}
