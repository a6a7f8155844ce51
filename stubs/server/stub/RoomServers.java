/*
 * Stand-in for the app's login server (TCP 127.0.0.1:7627) and its room servers (one TCP port per
 * room of rooms.tsv). Speaks the binary structs of com.Socket.Struct: a 16-byte header of
 * little-endian ints (total length, command, time, serial), then a fixed body; strings are
 * NUL-padded. Checks passwords, keeps who is in which room, relays chat, charges gifts and
 * fire items, asks and checks fire codes, and names the room's anchor (rooms.tsv) to its users.
 */
package stub;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;

import stub.StubServer.Account;
import stub.StubServer.Item;
import stub.StubServer.Room;

class RoomServers {
	static final int LOGIN_PORT = 7627;
	// commands (Struct.java / RoomSocket.Work)
	static final int LOGIN = 1, LOGIN_RES = 0x80000001, ENTER = 544, ENTER_RES = 0x80000220, USER_LIST = 102960,
			USER_ADD = 576, USER_DEL = 581, TALK = 565, TALK_NOT_VIP = 268538696, COLOUR = 102932, GIFT = 8961,
			GIFT_LUX = 268538518, FIRE_ITEM = 102963, FIRE_CODE = 268538641, FIRE_ANSWER = 268538642,
			BEAT = 17895697, BEAT_REPLY = 286331153, AV_MODE = 268538736, COMPERE_ENTER = 0x80002130, AUDIO = 102980;
	static final long FIRE_CODE_MS = 60000;

	final StubServer data;
	/** coid -> the four digits its picture shows (HttpApi draws it) */
	final Map<String, String> fireCodes = new ConcurrentHashMap<String, String>();
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private final List<Thread> acceptors = new ArrayList<Thread>();
	private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
	private final Random random = new Random();
	private volatile boolean running = true;
	private Thread beat;

	RoomServers(StubServer data) throws IOException {
		this.data = data;
		try {
			listen(LOGIN_PORT, null);
			for (Room r : data.rooms.values())
				listen(r.port, r);
		} catch (IOException e) {
			stop();
			throw e;
		}
		beat = StubServer.daemon("stub heartbeat", () -> { // the client answers with BEAT_REPLY
			try {
				while (running) {
					Thread.sleep(20000);
					for (Room r : data.rooms.values())
						for (Session s : users(r))
							s.send(BEAT, new byte[0]);
				}
			} catch (InterruptedException e) {
			}
		});
	}

	private void listen(int port, Room room) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		listeners.add(ss);
		String name = "stub " + (room == null ? "login" : "room " + room.id);
		acceptors.add(StubServer.daemon(name, () -> {
			try {
				while (running) {
					Socket s = ss.accept();
					open.add(s);
					if (!running)
						close(s);
					StubServer.daemon(name + " client", () -> serve(s, room));
				}
			} catch (IOException e) {
				// closed by stop()
			}
		}));
	}

	void stop() {
		running = false;
		if (beat != null)
			beat.interrupt();
		for (ServerSocket ss : listeners)
			close(ss);
		// the JVM frees a port only when the thread in accept() has woken; a restart binds it again
		for (Thread t : acceptors) {
			try {
				t.join(5000);
			} catch (InterruptedException e) {
			}
		}
		synchronized (open) {
			for (Socket s : open)
				close(s);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
		}
	}

	/** Reads whole messages until the client closes; a room client then leaves its room. */
	private void serve(Socket socket, Room room) {
		Session s = new Session(socket, room);
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] head = new byte[16];
			while (running) {
				in.readFully(head);
				int total = i32(head, 0), cmd = i32(head, 4);
				if (total < 16 || total > 1 << 20)
					break;
				byte[] body = new byte[total - 16];
				in.readFully(body);
				if (room == null)
					login(s, cmd, body);
				else
					room(s, cmd, body);
			}
		} catch (IOException e) {
			// closed by the client or by stop()
		} finally {
			open.remove(socket);
			close(socket);
			if (room != null)
				leave(s);
		}
	}

	/** One connection: a login client, or a user of a room once it has entered. */
	class Session {
		final Socket socket;
		final Room room;
		OutputStream out;
		boolean entered, guest;
		String id, name;
		Account account; // null for a guest
		String fireCoid, fireCode; // the fire code asked and not yet answered
		int fireErrors;
		long fireDeadline;

		Session(Socket socket, Room room) {
			this.socket = socket;
			this.room = room;
		}

		int idNum() {
			return Integer.parseInt(id);
		}

		synchronized void send(int cmd, byte[] body) {
			byte[] b = new byte[16 + body.length];
			put32(b, 0, b.length);
			put32(b, 4, cmd);
			put32(b, 8, (int) (System.currentTimeMillis() / 1000));
			System.arraycopy(body, 0, b, 16, body.length);
			try {
				if (out == null)
					out = socket.getOutputStream();
				out.write(b);
				out.flush();
			} catch (IOException e) {
				close(socket);
			}
		}
	}

	// ---- login server ----

	private void login(Session s, int cmd, byte[] body) {
		if (cmd != LOGIN || body.length < 40)
			return;
		String user = str(body, 0, 20), pwd = str(body, 20, 20);
		Account a = data.account(user);
		boolean ok = a != null && a.password.equals(pwd);
		data.record("logins.tsv", user, ok ? "ok" : "refused");
		byte[] res = new byte[141];
		res[0] = (byte) (ok ? 0 : 1);
		putStr(res, 1, 100, (ok ? "" : "用户名或密码错误").getBytes(StubServer.GBK));
		if (ok) {
			putStr(res, 101, 20, String.valueOf(a.id).getBytes());
			putStr(res, 121, 20, a.login.getBytes());
		}
		s.send(LOGIN_RES, res);
	}

	// ---- room servers ----

	private void room(Session s, int cmd, byte[] body) {
		if (cmd == ENTER && body.length >= 100) {
			enter(s, str(body, 0, 20), str(body, 20, 20), str(body, 40, 20), str(body, 60, 20));
			return;
		}
		if (!s.entered)
			return;
		if ((cmd == TALK || cmd == TALK_NOT_VIP) && body.length >= 28 && i32(body, 24) >= 0
				&& 28 + i32(body, 24) <= body.length)
			talk(s, body);
		else if (cmd == COLOUR && body.length >= 36) {
			put32(body, 8, s.idNum());
			for (Session o : users(s.room))
				if (o != s)
					o.send(COLOUR, body);
		} else if (cmd == GIFT && body.length >= 32)
			gift(s, GIFT, body, i32(body, 24) > 0 ? i32(body, 24) : i32(body, 4), i32(body, 16));
		else if (cmd == GIFT_LUX && body.length >= 148)
			gift(s, GIFT_LUX, body, Math.max(1, i32(body, 144)), i32(body, 16));
		else if (cmd == FIRE_ITEM && body.length >= 144)
			gift(s, FIRE_ITEM, body, 1, s.room.id);
		else if (cmd == FIRE_ANSWER && body.length >= 12)
			fireAnswer(s, i32(body, 0), i32(body, 4));
		// BEAT_REPLY and anything else: nothing to do
	}

	private void enter(Session s, String uid, String pwd, String roomId, String roomPwd) {
		Room room = s.room;
		Account a = data.accounts.get((int) HttpApi.num(uid));
		boolean member = a != null && a.password.equals(pwd);
		boolean guest = !member && uid.matches("100\\d{7}") && pwd.equals(uid.substring(3));
		int result = 0;
		if (!member && !guest || !roomId.equals(String.valueOf(room.id)))
			result = 5;
		else if (!room.password.isEmpty() && !room.password.equals(roomPwd))
			result = 2;
		Session old = null;
		synchronized (room.users) {
			for (Session o : room.users)
				if (o.id.equals(uid))
					old = o;
			if (result == 0 && room.users.size() - (old == null ? 0 : 1) >= room.max)
				result = 8;
			byte[] res = new byte[144];
			res[0] = (byte) result;
			res[1] = '0';
			res[2] = '0'; // szReserver[1] == '0': system notices are not blocked (RoomSocket:409)
			s.send(ENTER_RES, res);
			if (result != 0 || s.entered)
				return;
			byte[] mode = new byte[200]; // the room's streams (RoomSocket.DoSetAvModal): 160x120 video, 16-bit mono PCM
			putStr(mode, 0, 200, "<vt>1</vt><vw>160</vw><vh>120</vh><vf>10</vf><vr>100</vr><at>2</at><as>22050</as><ac>1</ac><abs>16</abs><ar>32</ar><ab>1</ab><abt>2000</abt>".getBytes());
			s.send(AV_MODE, mode);
			if (old != null) { // the same user again (a reconnect): the old connection goes quietly
				room.users.remove(old);
				close(old.socket);
			}
			s.id = uid;
			s.account = member ? a : null;
			s.guest = guest;
			s.name = member ? a.name : "游客" + uid.substring(3);
			s.entered = true;
			room.users.add(s);
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RL><RU>");
			boolean anchorIn = false; // the room's anchor is in: on the mic list and on video position 0
			for (Session o : room.users) {
				xml.append(userXml(o));
				anchorIn |= o.id.equals(room.anchor);
			}
			xml.append("</RU><RI><RN>").append(b64(room.title)).append("</RN></RI><PL>")
					.append(anchorIn ? "<ID>" + room.anchor + "</ID></PL><CV><UI><ID>" + room.anchor + "</ID><PS>0</PS></UI>" : "</PL><CV>")
					.append("</CV></RL>");
			byte[] plain = xml.toString().getBytes(StandardCharsets.UTF_8);
			s.send(USER_LIST, sized(plain.length, deflate(plain))); // u32 inflated size + zlib data
			byte[] ui = userXml(s).getBytes(StandardCharsets.UTF_8);
			byte[] compere = new byte[48]; // AVOnlyUserIDRES: nRes 1, szUserID, szReserver, nPos 0
			put32(compere, 0, 1);
			putStr(compere, 4, 20, uid.getBytes());
			byte[] mic = new byte[8]; // AVUserAudioChange: the anchor's mic is on
			put32(mic, 0, anchorIn ? Integer.parseInt(room.anchor) : 0);
			put32(mic, 4, 1);
			if (anchorIn)
				s.send(AUDIO, mic);
			for (Session o : room.users)
				if (o != s && old == null) {
					o.send(USER_ADD, sized(ui.length, ui));
					if (uid.equals(room.anchor)) {
						o.send(COMPERE_ENTER, compere);
						o.send(AUDIO, mic);
					}
				}
		}
	}

	/** A user as RoomSocket.InitRoomUser/AddRoomUser read it. */
	private String userXml(Session s) {
		Account a = s.account;
		String sex = a == null || a.gender == 1 ? "&#30007;" : "&#22899;"; // 男, 女 (the XML is read in the platform charset)
		return "<UI><ID>" + s.id + "</ID><NM>" + b64(s.name) + "</NM><SX>" + sex + "</SX><SW>"
				+ (s.guest ? 1 : 0) + "</SW><LD>" + (a == null ? 0 : a.leader) + "</LD><LV>" + (a == null ? 0 : a.level)
				+ "</LV><CS>" + (a == null ? 0 : a.cash) + "</CS><VP>" + (a == null ? 0 : a.frog) + "</VP><RL>0</RL></UI>";
	}

	private void leave(Session s) {
		if (s.fireCoid != null)
			fireCodes.remove(s.fireCoid);
		synchronized (s.room.users) {
			if (!s.room.users.remove(s))
				return; // never entered, or replaced by a newer connection of the same user
			byte[] del = new byte[40];
			putStr(del, 0, 20, s.id.getBytes());
			for (Session o : s.room.users)
				o.send(USER_DEL, del);
		}
	}

	/** Public chat goes to everyone else, private chat (nType 1) to its target only. */
	private void talk(Session s, byte[] body) {
		String to = str(body, 1, 20);
		for (Session o : users(s.room))
			if (o != s && (body[0] != 1 || o.id.equals(to)))
				o.send(TALK, body);
	}

	/**
	 * Gift (8961), luxurious gift (268538518) and fire item (102963): the sender pays price x count;
	 * the receiver of a gift is credited (the client takes a receiver's cash from the echo too,
	 * RoomSocket:1783). Success goes to the whole room, each copy with the cash of its reader when
	 * that is the receiver, else the sender's; a failure only to the sender.
	 */
	private void gift(Session s, int cmd, byte[] body, int count, int to) {
		Room room = s.room;
		Item item = data.items.get(i32(body, 0));
		Session target = null;
		for (Session o : users(room))
			if (o.id.equals(String.valueOf(to)))
				target = o;
		int ret = 1;
		if (s.account == null || item == null || count <= 0 || count > 100000)
			ret = -2;
		else if (cmd == FIRE_ITEM ? item.index != 200 && item.index != 201 : target == null)
			ret = cmd == FIRE_ITEM ? -2 : -3;
		else if (target == s)
			ret = -2;
		else if (target != null && target.account == null)
			ret = -4;
		synchronized (data.accounts) {
			Account from = s.account;
			long cost = item == null ? 0 : (long) item.price * count;
			if (ret == 1 && from.cash < cost)
				ret = -1;
			if (ret == 1) {
				from.cash -= cost;
				if (target != null)
					target.account.cash += cost;
			}
			put32(body, 8, ret);
			put32(body, 12, s.idNum());
			put32(body, 16, to);
			put32(body, 20, from == null ? 0 : from.cash);
			if (cmd == GIFT) {
				put32(body, 4, count);
				put32(body, 24, count);
			} else {
				put32(body, 4, count);
				putStr(body, 32, 50, b64(s.name, 36).getBytes());
				putStr(body, 82, 50, b64(target != null ? target.name : room.title, 36).getBytes());
			}
		}
		if (ret != 1) {
			s.send(cmd, body);
			return;
		}
		data.saveAccounts();
		data.record("gifts.tsv", s.id, String.valueOf(to), String.valueOf(item.index), item.name, String.valueOf(count),
				String.valueOf((long) item.price * count), "room " + room.id);
		for (Session o : users(room)) {
			byte[] copy = body.clone();
			if (o == target)
				put32(copy, 20, target.account.cash);
			o.send(cmd, copy);
		}
		if (cmd == FIRE_ITEM)
			for (Session o : users(room))
				askFireCode(o);
	}

	/** After fireworks everyone in the room gets a code to type in within 60 s (type 0 = fireworks). */
	private void askFireCode(Session o) {
		synchronized (o) {
			if (o.fireCoid != null)
				fireCodes.remove(o.fireCoid);
			o.fireCoid = String.valueOf(100000000 + random.nextInt(900000000));
			o.fireCode = String.valueOf(1000 + random.nextInt(9000));
			o.fireErrors = 0;
			o.fireDeadline = System.currentTimeMillis() + FIRE_CODE_MS;
			fireCodes.put(o.fireCoid, o.fireCode);
		}
		byte[] b = new byte[104];
		putStr(b, 0, 100, o.fireCoid.getBytes());
		put32(b, 100, 0); // type 0: fireworks (1 would be the wealth god)
		o.send(FIRE_CODE, b);
	}

	/** Answer: 0 caught; -1 wrong (nErrorNum = wrong answers so far, 3 ends it); -2 too late or none asked. */
	private void fireAnswer(Session s, int type, int answer) {
		int result, errors;
		synchronized (s) {
			if (s.fireCoid == null || System.currentTimeMillis() > s.fireDeadline)
				result = -2;
			else if (Integer.parseInt(s.fireCode) == answer)
				result = 0;
			else {
				result = -1;
				s.fireErrors++;
			}
			errors = s.fireErrors;
			if (result != -1 || errors >= 3) {
				if (s.fireCoid != null) {
					fireCodes.remove(s.fireCoid);
					data.record("firecodes.tsv", s.id, s.fireCoid, result == 0 ? "caught" : result == -2 ? "too late" : "failed");
				}
				s.fireCoid = null;
			}
		}
		byte[] b = new byte[12];
		put32(b, 0, type);
		put32(b, 4, result);
		put32(b, 8, errors);
		s.send(FIRE_ANSWER, b);
	}

	private static List<Session> users(Room r) {
		synchronized (r.users) {
			return new ArrayList<Session>(r.users);
		}
	}

	// ---- byte helpers ----

	static int i32(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	static void put32(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> 8 * i);
	}

	/** A NUL-padded field as text (ASCII ids and passwords). */
	static String str(byte[] b, int off, int len) {
		int n = 0;
		while (n < len && b[off + n] != 0)
			n++;
		return new String(b, off, n, StandardCharsets.ISO_8859_1).trim();
	}

	static void putStr(byte[] b, int off, int len, byte[] s) {
		java.util.Arrays.fill(b, off, off + len, (byte) 0);
		System.arraycopy(s, 0, b, off, Math.min(s.length, len - 1));
	}

	/** Base64 of the GB2312 bytes, as the client encodes names; at most maxBytes of them. */
	static String b64(String s, int maxBytes) {
		byte[] b = s.getBytes(StubServer.GBK);
		if (b.length > maxBytes)
			b = new String(b, 0, maxBytes, StubServer.GBK).replace("\ufffd", "").getBytes(StubServer.GBK);
		return Base64.getEncoder().encodeToString(b);
	}

	static String b64(String s) {
		return b64(s, 1000);
	}

	static byte[] sized(int size, byte[] data) {
		byte[] b = new byte[4 + data.length];
		put32(b, 0, size);
		System.arraycopy(data, 0, b, 4, data.length);
		return b;
	}

	static byte[] deflate(byte[] plain) {
		Deflater d = new Deflater();
		d.setInput(plain);
		d.finish();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			out.write(buf, 0, d.deflate(buf));
		d.end();
		return out.toByteArray();
	}
}
