/*
 * Checks over loopback that the first 132 bytes LoginSocket sends hold the name and password
 * unshortened at offsets 16 and 36, and that its receive thread ends once the server resets the
 * connection.
 */
package com.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** LoginSocket against a login server that takes the login and then resets the connection. */
@RunWith(RobolectricTestRunner.class)
public class LoginSocketTest {

	@Test
	public void aChineseNameGoesOutWholeAndAResetConnectionEndsTheReader() throws Exception {
		// Port 0 asks the system for any free port, so parallel runs do not clash.
		try (ServerSocket server = new ServerSocket(0)) {
			LoginSocket login = new LoginSocket();
			login.SetLoginInfo("1", "小明", "密码123", 1, null);
			login.ConnectServer("127.0.0.1", server.getLocalPort());
			Socket client = server.accept();
			byte[] sent = new byte[132];
			new DataInputStream(client.getInputStream()).readFully(sent);
			assertArrayEquals("小明".getBytes(), Arrays.copyOfRange(sent, 16, 16 + "小明".getBytes().length));
			assertArrayEquals("密码123".getBytes(), Arrays.copyOfRange(sent, 36, 36 + "密码123".getBytes().length));

			// Linger 0 makes close send a reset rather than an orderly shutdown.
			client.setSoLinger(true, 0);
			client.close(); // RST: every later read fails
			// The reader thread is private, so it is fetched by reflection; the join bounds the
			// wait at 3 s.
			Thread reader = ReflectionHelpers.getField(login, "m_ReceiveThread");
			reader.join(3000);
			assertFalse(reader.isAlive());
		}
	}
}
