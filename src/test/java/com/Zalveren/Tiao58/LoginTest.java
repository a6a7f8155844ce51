/*
 * Drives the login screen, the login StartPage performs for a saved account, and the account
 * manager, through the `host` and `server` fields inherited from AppTest. Screens are driven with
 * host.step commands. host.idle waits long enough for background replies to reach the main thread.
 * Checks read the latest toast, the app's login status and user info, and the saved-account list
 * read straight from PDataBase. Tests that need a logged-in user call the inherited login helper
 * first.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorraro.db.PDataBase;
import com.dorraro.entity.User;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login, auto-login at start and the account manager, against the stand-in login server. */
public class LoginTest extends AppTest {

	/**
	 * Returns the login names in the order getLoginHistory gives them. The database is opened just
	 * for this read and closed again, because the app uses the same PDataBase singleton.
	 */
	private List<String> savedAccounts() {
		PDataBase db = PDataBase.getInstance(app());
		db.open();
		List<String> names = new ArrayList<String>();
		for (User user : db.getLoginHistory()) {
			names.add(user.login_name);
		}
		db.close();
		return names;
	}

	@Test
	public void loginWithTheRightPasswordOpensMainTabLoggedIn() throws Exception {
		host.step("click areaHeadLeftButton");
		host.step("click login_loginButton");
		// Clicking login with both fields empty yields the login_input_empty toast and nothing
		// more.
		assertEquals(app().getString(R.string.login_input_empty), ShadowToast.getTextOfLatestToast());

		host.step("type login_account alice");
		host.step("type login_password wrong");
		host.step("click login_loginButton");
		// The wrong-password reply arrives asynchronously, so the test waits a simulated second
		// before it reads the toast and the status.
		host.idle(1000);
		assertEquals(app().getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(app().GetLoginStatus());

		// The account field still holds alice, so only the password is retyped.
		host.step("type login_password alice123");
		host.step("click login_loginButton");
		assertEquals(MainTab.class, host.current(MainTab.class).getClass());
		assertTrue(app().GetLoginStatus());
		assertEquals("10086", app().m_UserInfo.GetID());
		assertEquals("alice", app().m_UserInfo.GetUserName());
		// Exactly one account is saved: the failed attempt stored nothing.
		assertEquals(List.of("alice"), savedAccounts());
	}

	/**
	 * Counts successful logins of one account in the server's log. It matches lines whose last two
	 * tab-separated fields are the account and ok, so failures and other accounts are not counted.
	 */
	private long logins(String account) throws Exception {
		return Files.readAllLines(new File("target/stub-state/logins.tsv").toPath()).stream().filter(l -> l.endsWith("\t" + account + "\tok")).count();
	}

	@Test
	public void aSavedAccountLogsInAtStartAndAGuestWhenTheServerIsDown() throws Exception {
		login("bob", "bob123");
		// The count is taken first because login() already logged bob in once. The start's own
		// login then shows up as exactly one more.
		long before = logins("bob");
		// With the flag cleared, the logged-in status asserted below can only come from the start
		// itself.
		app().SetLoginStatus(false);
		host.launch("com.Zalveren.Tiao58.StartPage");
		assertEquals(MainTab.class, host.current(MainTab.class).getClass());
		assertTrue(app().GetLoginStatus());
		assertEquals("10087", app().m_UserInfo.GetID());
		// The wait lets any further background login finish, so a second login would show up in
		// the count.
		host.idle(2500);
		assertEquals(before + 1, logins("bob")); // the start logs in once

		// With the server stopped, the start still reaches MainTab. It shows the timeout toast and
		// leaves the user logged out.
		server.stop();
		app().SetLoginStatus(false);
		host.launch("com.Zalveren.Tiao58.StartPage");
		assertEquals(MainTab.class, host.current(MainTab.class).getClass());
		assertEquals(app().getString(R.string.network_connection_outtime), ShadowToast.getTextOfLatestToast());
		assertFalse(app().GetLoginStatus());
	}

	@Test
	public void theAccountManagerSwitchesAddsAndDeletesAccounts() throws Exception {
		login("bob", "bob123");
		host.step("tab 3");
		host.step("text 账号管理");
		host.step("text 添加账号");
		// 添加账号 opens Login on top of the manager, and logging in there switches the current user
		// to 10086.
		assertEquals(Login.class, host.current().getClass());
		host.step("type login_account alice");
		host.step("type login_password alice123");
		host.step("click login_loginButton");
		host.idle(1000);
		assertEquals("10086", app().m_UserInfo.GetID());

		host.step("tab 3");
		host.step("text 账号管理");
		// Both accounts are now saved, the new one first.
		assertEquals(List.of("alice", "bob"), savedAccounts());
		// Tapping a saved account logs in as it and returns to MainTab as user 10087.
		host.step("text bob");
		assertEquals(MainTab.class, host.current(MainTab.class).getClass());
		assertEquals("10087", app().m_UserInfo.GetID());

		host.step("tab 3");
		host.step("text 账号管理");
		// Edit mode shows a delete control on each row. Deleting one row leaves one saved account.
		host.step("click accountManage_header_editor");
		host.step("click accountItem_delete");
		assertEquals(1, savedAccounts().size());
	}
}
