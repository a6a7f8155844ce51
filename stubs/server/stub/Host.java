package stub;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import com.Socket.ChatFont;
import com.Socket.RoomSocket;
import com.Zalveren.Tiao58.R;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Android device: starts the stand-in server, places its baseconfig.xml as the
 * app's files/baseconfig.xml, launches StartPage under Robolectric and does the system's part:
 * runs the main looper, follows each activity and service the app starts, finishes what the app
 * finishes, puts the app in the background on Home and ends its process on System.exit, fires
 * its alarms. It reads steps from -Dhost.script (a file, or steps split by ';'), prints each
 * screen's visible texts, toasts, notifications and dialogs, and writes a PNG of each screen under
 * target/screens/.
 * Steps: wait MS | click ID | text TEXT | type ID TEXT | item ID POS | select ID POS (a list or a
 * seek bar) | tab N | menu ID (or number) | back | launch CLASS | network wifi|mobile | alarm (the
 * alarms the app set go off) | call ring|idle | shot | peer ... (a second client in a room, see
 * peer). A step that acts on a view, a list, the tabs or the menu first waits (until) for it on the
 * current screen. Tests use the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

	public final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	public final List<Service> services = new ArrayList<Service>();
	private int toasts;
	private final List<Notification> notes = new ArrayList<Notification>();
	private int shots;
	private boolean background;
	private boolean gone;

	static {
		// Android's resolver ignores thread interrupts; the JDK reads the hosts file through an
		// interruptible channel on each lookup, so a task cancelled with cancel(true) fails it and
		// "unknown host" is cached for all. Each stand-in name is resolved once, for good.
		Security.setProperty("networkaddress.cache.ttl", "-1");
		try {
			for (String line : Files.readAllLines(new File(System.getProperty("jdk.net.hosts.file")).toPath())) {
				InetAddress.getAllByName(line.trim().split("\\s+")[1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The device is on Wi-Fi, or on mobile data with -Dhost.network=mobile or step "network mobile". */
	public Host() {
		network(System.getProperty("host.network", "wifi"));
	}

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start(new File("stubs/data"));
		try {
			placeConfig();
			launch("com.Zalveren.Tiao58.StartPage");
			String script = System.getProperty("host.script", "wait 3000");
			if (new File(script).isFile()) {
				script = new String(Files.readAllBytes(new File(script).toPath()), "UTF-8");
			}
			for (String step : script.split("[;\n]")) {
				if (step.trim().length() > 0) {
					System.out.println("> " + step.trim());
					step(step.trim());
				}
			}
			if (!stack.isEmpty()) {
				shot();
			}
		} finally {
			quit();
			server.stop();
		}
	}

	/** The stand-in's baseconfig.xml becomes the app's files/baseconfig.xml, as runs do. */
	public static void placeConfig() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		files.mkdirs();
		Files.copy(new File("stubs/data/baseconfig.xml").toPath(), new File(files, "baseconfig.xml").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	public void step(String step) throws Exception {
		try {
			act(step);
		} catch (ProcessExit e) {
			exited();
		}
	}

	private void act(String step) throws Exception {
		String[] w = step.split(" ", 3);
		String verb = w[0];
		if (verb.equals("wait")) {
			idle(Integer.parseInt(w[1]));
		} else if (verb.equals("click")) {
			until(() -> find(w[1])).performClick();
		} else if (verb.equals("text")) {
			clickText(step.substring(5));
		} else if (verb.equals("type")) {
			((EditText) until(() -> find(w[1]))).setText(w.length > 2 ? w[2] : "");
		} else if (verb.equals("item")) {
			int pos = Integer.parseInt(w[2]);
			AdapterView<?> list = (AdapterView<?>) until(() -> find(w[1]));
			View row = until(() -> list.getChildAt(pos - list.getFirstVisiblePosition()));
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		} else if (verb.equals("select")) {
			View view = until(() -> find(w[1]));
			if (view instanceof SeekBar) { // a bar is dragged to that position
				((SeekBar) view).setProgress(Integer.parseInt(w[2]));
			} else {
				((AdapterView<?>) view).setSelection(Integer.parseInt(w[2]));
			}
		} else if (verb.equals("call")) { // a phone call rings or ends
			// A ringing call always reports the same fixed incoming number, where a device reports
			// the real caller's number.
			shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
					.setCallState(w[1].equals("ring") ? TelephonyManager.CALL_STATE_RINGING : TelephonyManager.CALL_STATE_IDLE, "13800000000");
		} else if (verb.equals("tab")) {
			((TabHost) until(() -> current().findViewById(android.R.id.tabhost))).setCurrentTab(Integer.parseInt(w[1]));
		} else if (verb.equals("menu")) {
			int id = w[1].matches("\\d+") ? Integer.parseInt(w[1]) : R.id.class.getField(w[1]).getInt(null);
			until(() -> shadowOf(current()).clickMenuItem(id));
		} else if (verb.equals("back")) {
			Dialog dialog = dialog();
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			for (KeyEvent key : new KeyEvent[] { down, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK) }) {
				if (dialog != null) {
					dialog.dispatchKeyEvent(key);
				} else if (!current().dispatchKeyEvent(key) && key != down && (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0) {
					// as Activity.onKeyUp does for a tracked Back (an onKeyDown of the app may keep it)
					current().onBackPressed();
				}
			}
		} else if (verb.equals("peer")) {
			peer(step.substring(5));
		} else if (verb.equals("network")) {
			network(w[1]);
		} else if (verb.equals("launch")) {
			launch(w[1].contains(".") ? w[1] : "com.Zalveren.Tiao58." + w[1]);
		} else if (verb.equals("alarm")) {
			ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
			// Every scheduled alarm goes off now, in one go, whatever its trigger time or repeat
			// interval, where a device fires each one only when it comes due.
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				alarms.fireAlarm(alarm);
			}
		} else if (verb.equals("shot")) {
			shot();
			return;
		} else {
			throw new IllegalArgumentException("unknown step: " + step);
		}
		idle(300);
	}

	/** Another person's phone in the same room, through the app's own RoomSocket. */
	public RoomSocket peer;
	public final List<Message> peerGot = new ArrayList<Message>();

	/** peer ID PASSWORD ROOMID PORT | peer say TEXT | peer to USERID TEXT | peer quit */
	public void peer(String args) {
		String[] w = args.split(" ", 4);
		if (w[0].equals("quit")) {
			peer.QuitRoom();
		} else if (w[0].equals("say") || w[0].equals("to")) {
			boolean to = w[0].equals("to");
			ChatFont font = new ChatFont();
			font.sFromUser = peer.m_myInfo.GetName();
			font.colorFromUser = Integer.parseInt(peer.m_myInfo.GetID());
			font.colorToUser = to ? Integer.parseInt(w[1]) : -1;
			font.sToUser = to ? peer.m_RoomInfo.m_mapUserList.get(w[1]).GetName() : "所有人";
			font.sTime = "0";
			peer.SendMessage(font, to ? args.split(" ", 3)[2] : args.substring(4), to);
		} else {
			peer = new RoomSocket();
			peer.SetHandler(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					peerGot.add(Message.obtain(msg));
					System.out.println("peer got " + msg.what + (msg.obj instanceof String ? ": " + msg.obj : ""));
				}
			});
			peer.SetContext(RuntimeEnvironment.getApplication());
			peer.SetUserInfo(w[0], w[1]);
			peer.SetRoomInfo("127.0.0.1", Integer.parseInt(w[3]), w[2], null);
			peer.ConnectServer("127.0.0.1", Integer.parseInt(w[3]));
			peer.EnterRoom(null);
		}
	}

	/** The app leaves the device: every activity is destroyed, top first, and the peer leaves. */
	public void quit() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
			try {
				top.pause().stop().destroy();
			} catch (RuntimeException e) {
				System.out.println("quit: " + e);
			}
		}
		if (peer != null) {
			peer.QuitRoom();
		}
	}

	private static void network(String type) {
		boolean wifi = type.equals("wifi");
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo active = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// Switching networks sends no CONNECTIVITY_ACTION broadcast, unlike a device, so receivers
		// are not told of the change.
		cm.setActiveNetworkInfo(active);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi ? active : ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	public Activity current() {
		return stack.get(stack.size() - 1).get();
	}

	public void launch(String className) throws Exception {
		if (System.getSecurityManager() == null) {
			System.setSecurityManager(new ExitGuard());
		}
		gone = false;
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName(RuntimeEnvironment.getApplication(), className);
		// the device is online: receivers of CONNECTIVITY_ACTION get its sticky broadcast
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		start(intent);
		idle(300);
	}

	/**
	 * Runs the looper as idle does until need gives what a step needs on the current screen (not
	 * null or false), up to 15 s; then gives its last answer, or throws its last error.
	 */
	public <T> T until(Callable<T> need) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				T got = need.call();
				if (got != null && !Boolean.FALSE.equals(got) || gone || System.currentTimeMillis() > end) {
					return got;
				}
			} catch (RuntimeException e) {
				if (gone || System.currentTimeMillis() > end) {
					throw e;
				}
			}
			idle(50);
		}
	}

	/** The current screen once it is a cls, after a start, a login or a return (as until waits). */
	public Activity current(Class<? extends Activity> cls) throws Exception {
		until(() -> cls.isInstance(current()));
		return current();
	}

	/** Runs the main looper in step with the clock for ms, following what the app starts. */
	public void idle(long ms) throws Exception {
		if (gone) { // an ended process runs nothing more
			return;
		}
		long end = System.currentTimeMillis() + ms;
		try {
			do {
				// Each pass moves the app's clock 50 ms but sleeps only 20 ms of wall time, so app
				// time runs ahead of the clock, unlike on a device. With little work per pass,
				// idle(300) makes about 15 passes, which is up to 750 ms of app time, and the
				// final idle() then runs what is due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				follow();
				Thread.sleep(20);
			} while (System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			follow();
		} catch (ProcessExit e) {
			exited();
		}
		while (ShadowToast.shownToastCount() > toasts) {
			toasts++;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (Notification n : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (!notes.contains(n)) {
				notes.add(n);
				System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
			}
		}
	}

	/** System.exit while the host drives the app (only a SecurityManager can refuse it): the process ends. */
	static class ProcessExit extends SecurityException {
	}

	static class ExitGuard extends SecurityManager {
		@Override
		public void checkPermission(java.security.Permission perm) {
		}

		@Override
		public void checkPermission(java.security.Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
				if (e.getClassName().equals(Host.class.getName())) {
					// Only an exit whose calling thread has Host on its stack becomes a
					// ProcessExit. An exit from any other thread passes this check and ends the
					// whole JVM.
					throw new ProcessExit();
				}
			}
		}
	}

	/** The process is gone: its screens and services with it, without callbacks. */
	private void exited() {
		System.out.println("process exited");
		gone = true;
		stack.clear();
		services.clear();
	}

	/** What ActivityManager tells of the app's process: in front while one of its screens shows. */
	private static void front(boolean front) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(),
				android.os.Process.myPid(), null);
		info.importance = front ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(info));
	}

	private void follow() throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		while ((intent = app.getNextStartedActivity()) != null) {
			start(intent);
		}
		while ((intent = app.getNextStartedService()) != null) {
			ComponentName component = intent.getComponent();
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
			String name = component != null ? component.getClassName() : info != null ? info.serviceInfo.name : null;
			if (name != null) {
				// Each start builds a new Service and calls onCreate again, always with startId 1.
				// A device instead sends onStartCommand to the instance already running, with a
				// rising startId, and creates the service only once.
				Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create()
						.startCommand(0, 1).get();
				services.add(service);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				boolean top = i == stack.size() - 1;
				ActivityController<? extends Activity> done = stack.remove(i);
				// The finishing screen is paused, stopped and destroyed before the one below
				// restarts, whereas a device resumes the one below before it stops and destroys
				// the finishing screen.
				done.pause().stop().destroy();
				System.out.println("finished: " + done.get().getLocalClassName());
				if (top && !stack.isEmpty()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			System.out.println("started outside the app: " + intent);
			// Intents for other apps open nothing here, unlike on a device. Only a Home intent has
			// an effect: it sends the app to the background.
			if (intent.hasCategory(Intent.CATEGORY_HOME) && !stack.isEmpty() && !background) {
				stack.get(stack.size() - 1).pause().stop();
				background = true;
				front(false);
			}
			return;
		}
		boolean stopped = background;
		background = false;
		front(true);
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
		for (int i = 0; i < stack.size(); i++) {
			boolean same = stack.get(i).get().getClass().getName().equals(component.getClassName()) && !stack.get(i).get().isFinishing();
			// a singleInstance activity is a task of its own: it comes to the front and stays when another task does
			if (same && info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE && i < stack.size() - 1) {
				stack.get(stack.size() - 1).pause().stop();
				stack.add(stack.remove(i));
				i = stack.size() - 1;
			}
			// FLAG_ACTIVITY_CLEAR_TOP counts here only when that activity is already on top. On a
			// device it also closes the screens above an instance lower in the stack.
			if (same && (info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
					|| (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) && i == stack.size() - 1)) {
				while (stack.size() > i + 1) {
					ActivityController<? extends Activity> above = stack.remove(stack.size() - 1).pause().stop();
					if (above.get().getPackageManager().getActivityInfo(above.get().getComponentName(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
						stack.add(0, above);
						i++;
					} else {
						above.destroy();
					}
				}
				stack.get(i).newIntent(intent);
				stack.get(i).restart().resume();
				System.out.println("screen: " + current().getLocalClassName() + " (new intent)");
				return;
			}
		}
		// The screen below is paused and stopped before the new one is created. A device pauses it
		// first but stops it only after the new screen has resumed.
		if (!stack.isEmpty() && !stopped) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		// A device gives an app that targets API 27 or lower a first focused view, as it shows the window.
		current().getWindow().getDecorView().requestFocus();
		System.out.println("screen: " + current().getLocalClassName());
	}

	/** The last dialog still showing over the current screen (its activity or one of its tabs). */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context owner = shown.get(i).getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			if (shown.get(i).isShowing() && (owner == current() || owner instanceof Activity && ((Activity) owner).getParent() == current())) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View root() {
		Dialog dialog = dialog();
		return dialog != null ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView();
	}

	/** The first shown view with that R.id name, in the open dialog or else on the screen. */
	public View find(String idName) throws Exception {
		int id = R.id.class.getField(idName).getInt(null);
		View view = find(root(), id, null);
		if (view == null && dialog() != null) {
			view = find(current().getWindow().getDecorView(), id, null);
		}
		if (view == null) {
			throw new IllegalStateException("no view " + idName);
		}
		return view;
	}

	public void clickText(String text) throws Exception {
		View view = until(() -> find(root(), 0, text));
		if (view == null) {
			throw new IllegalStateException("no view shows " + text);
		}
		View v = view;
		while (v.getParent() instanceof View && !v.isClickable()) {
			if (v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int pos = list.getPositionForView(v);
				list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View view, int id, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (text == null ? view.getId() == id : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts shown now, in the open dialog or else on the screen. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		texts(root(), texts);
		return texts;
	}

	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	public void shot() throws Exception {
		String name = String.format("%02d-%s", ++shots, current().getLocalClassName());
		View root = current().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View decor = dialog.getWindow().getDecorView();
			// The dialog is laid out at nine tenths of the screen width and centred, ignoring the
			// size and gravity its window would take on a device. On a 480-wide screen it is 432
			// wide and drawn from x = 24.
			int width = root.getWidth() * 9 / 10;
			decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.AT_MOST));
			decor.layout(0, 0, width, decor.getMeasuredHeight());
			canvas.translate((root.getWidth() - width) / 2, (root.getHeight() - decor.getMeasuredHeight()) / 2);
			decor.draw(canvas);
			name += "-dialog";
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen " + file + ": " + texts());
	}
}
