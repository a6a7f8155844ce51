/*
 * Checks a first start with fresh process state, no saved account and no reachable server.
 * StartPage seeds the room hall into PDataBase and opens MainTab, whose hall shows the seeded
 * class and room names. It builds its own Host rather than extending AppTest.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorraro.db.PDataBase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stub.Host;

/** The start: StartPage as the launcher opens it, with no server reachable. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

	@Test
	public void withNoSavedAccountStartPageSeedsTheHallAndOpensMainTab() throws Exception {
		AppTest.freshProcess();
		Host host = new Host();
		host.launch("com.Zalveren.Tiao58.StartPage");

		assertEquals(MainTab.class, host.current(MainTab.class).getClass());
		// host.until is given the check because the hall's names appear only after the seeded data
		// is loaded.
		assertTrue(host.until(() -> host.texts().containsAll(java.util.Arrays.asList("热舞大厅", "K歌之家", "交友聊天", "热舞一号厅"))));
		PDataBase db = PDataBase.getInstance(RuntimeEnvironment.getApplication());
		db.open();
		// Seeding wrote three room classes and two rooms in class 1, each read back with a limit
		// of 10.
		assertEquals(3, db.getRoomClassLimitCount(10).size());
		assertEquals(2, db.getRoomLimitCount(1, 10).size());
		db.close();
	}
}
