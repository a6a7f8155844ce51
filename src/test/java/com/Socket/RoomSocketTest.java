/*
 * Tests RoomSocket in two ways. Framed messages are handed straight to Work, and a loopback server
 * socket feeds the reader thread. Everything RoomSocket posts to the handler is copied into
 * posted. whats drains the main looper before reading that list, so assertions always see every
 * message posted so far.
 */
package com.Socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RoomSocket's handling of what a room server sends, as servers.md §3 describes it. */
@RunWith(RobolectricTestRunner.class)
public class RoomSocketTest {

	private final List<Message> posted = new ArrayList<Message>();
	/**
	 * Message.obtain(msg) copies each message, because the looper recycles the original after
	 * dispatch and its fields would be cleared.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			posted.add(Message.obtain(msg));
		}
	};

	/**
	 * A frame is a 16-byte little-endian header (total length including the header, the command,
	 * then two zero ints) followed by the body; a 144-byte body gives a length field of 160.
	 */
	static CBuffer message(int command, byte[] body) {
		ByteBuffer bb = ByteBuffer.allocate(16 + body.length).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(16 + body.length).putInt(command).putInt(0).putInt(0).put(body);
		CBuffer buffer = new CBuffer(bb.capacity());
		System.arraycopy(bb.array(), 0, buffer.m_buffer, 0, bb.capacity());
		buffer.SetPos(0, bb.capacity());
		return buffer;
	}

	/**
	 * The compressed form is a 4-byte little-endian length of the uncompressed GB2312 text,
	 * followed by the zlib stream.
	 */
	static byte[] zipped(String xml) throws Exception {
		byte[] raw = xml.getBytes("GB2312");
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[256];
		// Deflates in 256-byte chunks until the stream is finished, so output of any size is
		// collected.
		while (!deflater.finished()) {
			out.write(chunk, 0, deflater.deflate(chunk));
		}
		return ByteBuffer.allocate(4 + out.size()).order(ByteOrder.LITTLE_ENDIAN).putInt(raw.length).put(out.toByteArray()).array();
	}

	static String base64(String text) throws Exception {
		// Names inside room XML are sent as MyBase64 of their GB2312 bytes, so the test encodes
		// them the same way.
		return new String(MyBase64.MyBase64_Encode(text.getBytes("GB2312")), "US-ASCII");
	}

	private RoomSocket socket() {
		RoomSocket socket = new RoomSocket();
		socket.SetHandler(handler);
		// The password set here is later asserted on m_myInfo, which shows the user list does not
		// overwrite it.
		socket.SetUserInfo("1001", "secret");
		return socket;
	}

	private List<Integer> whats() {
		shadowOf(Looper.getMainLooper()).idle();
		List<Integer> whats = new ArrayList<Integer>();
		for (Message m : posted) {
			whats.add(m.what);
		}
		return whats;
	}

	@Test
	public void enterResultThenUserListFillsTheRoom() throws Exception {
		RoomSocket socket = socket();
		byte[] enter = new byte[144];
		enter[2] = '0';
		socket.Work(message(0x80000220, enter));

		String xml = "<RL><RU><UI><ID>1001</ID><NM>" + base64("小明") + "</NM><SX>1</SX><SW>0</SW><LD>0</LD><LV>12</LV>"
				+ "<CS>500</CS><VP>0</VP></UI><UI><ID>1002</ID><NM>" + base64("小红") + "</NM><SX>0</SX><SW>1</SW>"
				+ "<LD>40</LD><LV>3</LV><CS>90</CS><VP>1</VP></UI></RU><RI><RN>" + base64("一号房") + "</RN></RI></RL>";
		socket.Work(message(102960, zipped(xml)));

		// The enter result is posted before the user list, and in that order.
		assertEquals(List.of(1134, 1127), whats());
		assertEquals(0, posted.get(0).arg1);
		assertEquals(2, socket.m_RoomInfo.m_mapUserList.size());
		assertEquals("小明", socket.m_myInfo.GetName());
		assertEquals(500, socket.m_myInfo.GetUserCash());
		assertEquals("secret", socket.m_myInfo.GetPassword());
		assertEquals("一号房", socket.m_RoomInfo.GetName());
		assertFalse(socket.m_myInfo.GetUserGuest());
		assertTrue(socket.m_RoomInfo.m_mapUserList.get("1002").GetUserGuest());
	}

	@Test
	public void aFireItemThatFailsGivesItsNoticeAndNoFireworks() throws Exception {
		RoomSocket socket = socket();
		byte[] item = new byte[144];
		// Two little-endian ints go at offsets 0 and 8 of the body; the rest stays zero.
		ByteBuffer.wrap(item).order(ByteOrder.LITTLE_ENDIAN).putInt(0, 200).putInt(8, -3);
		socket.Work(message(102963, item));
		// Only the failure notice is posted, with no further message for the item.
		assertEquals(List.of(1132), whats());
		assertEquals("赠送失败，你的赠与对象离开了聊天室!", posted.get(0).obj);
	}

	@Test
	public void aMessageWhoseHandlerFailsIsDroppedAndTheNextIsRead() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			RoomSocket socket = socket();
			socket.ConnectServer("127.0.0.1", server.getLocalPort());
			Socket client = server.accept();
			OutputStream out = client.getOutputStream();
			byte[] gift = new byte[144]; // a luxurious gift whose names are not Base64
			gift[8] = 1;
			System.arraycopy("alice".getBytes(), 0, gift, 32, 5);
			// GetRealBuffer yields the frame bytes as message() built them.
			out.write(message(9217, gift).GetRealBuffer());
			byte[] left = new byte[40];
			System.arraycopy("1002".getBytes(), 0, left, 0, 4);
			out.write(message(581, left).GetRealBuffer());

			// The reader runs on its own thread, so the test polls for up to 3 s, idling the
			// looper on each pass.
			long end = System.currentTimeMillis() + 3000;
			while (!whats().contains(1131) && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			// Only the second message's post appears: the failed first message posted nothing, and
			// reading went on.
			assertEquals(List.of(1131), whats());
			client.setSoLinger(true, 0);
			client.close(); // a reset connection is reported as lost
			end = System.currentTimeMillis() + 3000;
			while (whats().size() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals(List.of(1131, 1133), whats());
			// QuitRoom stops the socket before the try block closes the server.
			socket.QuitRoom();
		}
	}
}
