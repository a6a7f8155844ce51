/*
 * Tests editing personal info. The page loads the user's fields and submits name, birthday and
 * place with updateUserInfo. The server's account records are changed by reflection to force a
 * failed submit, then read the same way to check what was stored. The second test switches to an
 * account with no birthday or place and picks only a place. The stored birthday must stay empty,
 * even though the page had just shown another account's birthday.
 */
package com.Zalveren.Tiao58;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Edit my info (More → 个人信息): name, birthday and place, sent with updateUserInfo. */
public class UserInfoUpdateTest extends AppTest {

	/**
	 * Texts from 账号ID to the end, dropping the header texts before it. If 账号ID is missing, indexOf
	 * gives -1 and subList throws.
	 */
	private List<String> shown() {
		List<String> texts = host.texts();
		return texts.subList(texts.indexOf("账号ID"), texts.size());
	}

	@Test
	public void editMyInfoStoresTheNewNameBirthdayAndPlace() throws Exception {
		login("bob", "bob123");
		host.step("tab 3");
		host.step("click more_menu_myinfo_layout");
		host.idle(700);
		assertEquals(List.of("账号ID", "10087", "昵称", "小波", "性别", "男", "生日", "1988-11-20", ">", "所在地", "北京", "北京", ">"), shown());

		// the server no longer takes the secret the page signs with: it answers false
		Map<Integer, ?> accounts = ReflectionHelpers.getField(server, "accounts");
		// With the account's key changed on the server, the signed submit is refused and the fail
		// toast shows. The original key is put back afterwards so the next submit succeeds.
		ReflectionHelpers.setField(accounts.get(10087), "key", "changed");
		host.step("click userInfoUpdate_submit");
		host.idle(700);
		assertEquals(app().getString(R.string.userInfoUpdate_update_fail), ShadowToast.getTextOfLatestToast());
		ReflectionHelpers.setField(accounts.get(10087), "key", "b2e9d4f0");

		host.step("type userInfoUpdate_screenName 波波");
		host.step("click userInfoUpdate_birthday_Layout");
		DatePickerDialog picker = (DatePickerDialog) host.dialog();
		// The month is zero-based, so 1989, 0, 9 is shown as 1989-01-09.
		picker.updateDate(1989, 0, 9);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pickGuangzhou();
		host.step("click userInfoUpdate_submit");
		host.idle(700);
		assertEquals(app().getString(R.string.userInfoUpdate_update_success), ShadowToast.getTextOfLatestToast());

		host.step("click userInfoUpdate_header_left");
		host.idle(1000); // More opens 个人信息 at most once in 5 s
		host.step("click more_menu_myinfo_layout");
		host.idle(700);
		assertEquals(UserInfoUpdateActivity.class, host.current().getClass());
		assertEquals(List.of("账号ID", "10087", "昵称", "波波", "性别", "男", "生日", "1989-01-09", ">", "所在地", "广东", "广州", ">"), shown());

		host.step("click userInfoUpdate_location_layout"); // the place as it was stored
		host.step("click dialog_button_ok");
		// Confirming without changing anything keeps 广东 and 广州.
		assertEquals(List.of("所在地", "广东", "广州", ">"), place());
	}

	/** 广东, 广州 in the location dialog. */
	private void pickGuangzhou() throws Exception {
		host.step("click userInfoUpdate_location_layout");
		((Spinner) host.find("dialog_province")).setSelection(1); // 广东
		// The wait lets the city list for the new province load before a city is selected.
		host.idle(200);
		((Spinner) host.find("dialog_city")).setSelection(1); // 广州
		host.idle(200);
		host.step("click dialog_button_ok");
	}

	/**
	 * The place section, from 所在地 to the end of the shown texts.
	 */
	private List<String> place() {
		List<String> texts = shown();
		return texts.subList(texts.indexOf("所在地"), texts.size());
	}

	@Test
	public void anAccountWithNoBirthdayOrPlaceStoresOnlyWhatItPicks() throws Exception {
		login("bob", "bob123");
		host.step("tab 3");
		host.step("click more_menu_myinfo_layout"); // bob's birthday is loaded
		host.idle(700);
		host.step("click userInfoUpdate_header_left");
		host.step("tab 3");
		host.step("text 账号管理");
		host.step("text 添加账号");
		host.step("type login_account erin");
		host.step("type login_password erin123");
		host.step("click login_loginButton");
		host.current(MainTab.class);
		host.idle(5000); // More opens 个人信息 at most once in 5 s
		host.step("tab 3");
		host.step("click more_menu_myinfo_layout");
		host.idle(700);
		pickGuangzhou();
		assertEquals(List.of("所在地", "广东", "广州", ">"), place());
		host.step("click userInfoUpdate_submit");
		host.idle(700);
		assertEquals(app().getString(R.string.userInfoUpdate_update_success), ShadowToast.getTextOfLatestToast());
		Map<Integer, ?> accounts = ReflectionHelpers.getField(server, "accounts");
		// Account 10080 is the one just logged in. Its birthday stays empty because only a place
		// was picked.
		assertEquals("", ReflectionHelpers.getField(accounts.get(10080), "birthday"));
	}
}
