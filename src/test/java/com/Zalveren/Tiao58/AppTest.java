/*
 * Base class for end-to-end app tests. Before each test it clears the static singletons, starts
 * StubServer on stubs/data, places the config and launches StartPage until MainTab is current.
 * After each test it quits the host and then stops the server. Subclasses act only through
 * host.step strings, and login repeats the hall's login flow.
 */
package com.Zalveren.Tiao58;

import com.Global.UserStatus;
import com.dorraro.db.PDataBase;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import stub.Host;
import stub.StubServer;

/** The app started as a person starts it, against the stand-in server in stubs/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	protected StubServer server;
	protected final Host host = new Host();

	/** A device starts each app process afresh: no singleton of an earlier test survives. */
	static void freshProcess() {
		// dbInstance is a private static, so it is cleared by reflection.
		ReflectionHelpers.setStaticField(PDataBase.class, "dbInstance", null);
		UserStatus.currentRoomInstance = null;
		UserStatus.intentRoom = null;
		UserStatus.appRunningEnvironment = false;
	}

	@Before
	public void startServerAndApp() throws Exception {
		freshProcess();
		server = StubServer.start(new File("stubs/data"));
		// The config is placed before the launch, so it is already there when StartPage starts.
		Host.placeConfig();
		host.launch("com.Zalveren.Tiao58.StartPage");
		// Waits until MainTab is current before idling, so tests begin in the hall.
		host.current(MainTab.class);
		host.idle(1000);
	}

	@After
	public void stopServer() {
		// The host quits first, so the app does not keep talking to a server that has stopped.
		host.quit();
		server.stop();
	}

	protected UserStatus app() {
		return (UserStatus) RuntimeEnvironment.getApplication();
	}

	/** From the hall's login button, as a person logs in. */
	protected void login(String account, String password) throws Exception {
		host.step("click areaHeadLeftButton");
		host.step("type login_account " + account);
		host.step("type login_password " + password);
		host.step("click login_loginButton");
		// Login returns to MainTab, and the idle lets the hall refresh before the test goes on.
		host.current(MainTab.class);
		host.idle(500);
	}
}
