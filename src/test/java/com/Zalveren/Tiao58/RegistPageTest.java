/*
 * Tests registration. RegistPage loads the sign-up URL in a WebView. signUp does the page's part:
 * it posts the form to that URL and passes the RegistResult arguments found in the answer to the
 * JavaScript bridge named Android. A taken name keeps the user on RegistPage with the fail toast.
 * A new name opens Login with both fields filled, reports the sign-up to the statistics log, and
 * can then log in.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import com.dorraro.net.HttpUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Register: the sign-up page in RegistPage's WebView, and its call back into the app. */
public class RegistPageTest extends AppTest {

	/** What the page does: posts its form, and its answer calls Android.RegistResult(status, name, id, pwd). */
	private void signUp(String name, String pwd) throws Exception {
		WebView web = (WebView) host.find("regist_webView");
		// The form goes to the URL the WebView last loaded, with name and pwd as fields.
		String answer = HttpUtil.postRequest(shadowOf(web).getLastLoadedUrl(), Map.of("name", name, "pwd", pwd));
		// Finds the RegistResult call in the answer. The greedy group takes everything up to the
		// last ");" on that line.
		Matcher call = Pattern.compile("RegistResult\\((.*)\\);").matcher(answer);
		assertTrue(answer, call.find());
		List<String> a = new ArrayList<String>();
		// Collects each double-quoted argument in order, so "a","b","c","d" gives four strings in
		// the order status, name, id, pwd.
		for (Matcher arg = Pattern.compile("\"([^\"]*)\"").matcher(call.group(1)); arg.find();) {
			a.add(arg.group(1));
		}
		// Calls the object the WebView registered under Android directly, as the page's script
		// would.
		RegistPage.JavaScriptInterface bridge = (RegistPage.JavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
		bridge.RegistResult(a.get(0), a.get(1), a.get(2), a.get(3));
		host.idle(500);
	}

	@Test
	public void aNewAccountOpensLoginFilledInAndATakenNameFails() throws Exception {
		host.step("click areaHeadLeftButton");
		host.step("click login_registButton");
		assertEquals(RegistPage.class, host.current().getClass());
		assertEquals("http://mobile.showsite.example/ShowSite/reg.aspx",
				shadowOf((WebView) host.find("regist_webView")).getLastLoadedUrl());

		signUp("alice", "secret1");
		assertEquals(app().getString(R.string.regist_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(RegistPage.class, host.current().getClass());

		Path stats = Path.of("target/stub-state/statistics.tsv");
		// The current size is taken so that only the bytes this sign-up appends are read; it is 0
		// while the file does not exist yet.
		long before = Files.exists(stats) ? Files.size(stats) : 0;
		signUp("dave", "dave123");
		assertEquals(Login.class, host.current().getClass());
		assertEquals("dave", ((EditText) host.find("login_account")).getText().toString());
		assertEquals("dave123", ((EditText) host.find("login_password")).getText().toString());
		host.idle(500); // StatisticsAPI.regist reports on its own thread
		byte[] all = Files.readAllBytes(stats);
		// Decodes only the new tail; with 120 bytes before and 180 now, that is 60 bytes from
		// offset 120.
		String reported = new String(all, (int) before, all.length - (int) before, "UTF-8");
		// The appended line must hold the page name, the new login name and its id among its
		// tab-separated fields.
		assertTrue(reported, List.of(reported.trim().split("\t")).containsAll(List.of("mobile_login.aspx", "userid=dave", "useridx=10089")));

		host.step("click login_loginButton");
		assertEquals(MainTab.class, host.current(MainTab.class).getClass());
		assertEquals("10089", app().m_UserInfo.GetID());
	}
}
