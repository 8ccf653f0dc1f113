/*
 * Drives the account screens under Robolectric against the stub web service, which is reseeded
 * before each test. The tests cover login on MineActivity, registration and password recovery with
 * the SMS code, password change, and profile editing. Each test types into fields with type,
 * presses buttons, and then checks toasts, the user_info preferences, or the stub's users table.
 * await and awaitToast run the main looper until the asynchronous replies are handled. Stored
 * passwords are compared with MD5 applied twice to the plain text.
 */
package com.drameren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dosion.http.RegisterCodeTimerService;
import com.drameren.util.MD5Crypt;
import com.drameren.util.S;
import com.drameren.view.FindPaswordActivity;
import com.drameren.view.MineActivity;
import com.drameren.view.PaschangeActivity;
import com.drameren.view.RegActivity;
import com.drameren.view.UserInfoAcitivity;
import com.jallero.drameren.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Reads the password the stub holds for a mobile number; get() throws if no user has that
	 * number.
	 */
	private static String passwordOf(String mobile) {
		return server.table("users").asList().stream().filter(u -> u.getAsJsonObject().get("Mobile").getAsString().equals(mobile))
				.findFirst().get().getAsJsonObject().get("Password").getAsString();
	}

	@Test
	public void loginRefusesEmptyAndWrongThenShowsTheUsersMenu() {
		MineActivity mine = launch(MineActivity.class, null);
		Button login = new Button(mine);
		// The Button is passed as the clicked view, so its enabled state can be checked after the
		// request.
		mine.login(login);
		assertEquals("请填写手机号后再试", toast());
		type(mine, R.id.mobile, MOBILE);
		mine.login(login);
		assertEquals("请填写密码后再试", toast());
		type(mine, R.id.password, "wrong");
		mine.login(login);
		awaitToast("密码错误");
		// After a refused login the button is still enabled, so the user can try again.
		assertTrue(login.isEnabled());

		prefs().edit().putInt(S.SYS_NOTIFICATION_NUMBERS, 2).commit();
		type(mine, R.id.password, PASSWORD);
		mine.login(login);
		// tv_user_name is found only once the logged-in view is shown, so its appearance marks the
		// login reply as handled.
		await(() -> mine.findViewById(R.id.tv_user_name) != null);
		assertEquals("张同学", ((TextView) mine.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals(MOBILE, ((TextView) mine.findViewById(R.id.tv_phone)).getText().toString());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_mine_edititon).getVisibility());
		// The token stored after login matches the one the stub seeds, which AppTest.login writes
		// too.
		assertEquals("seed-token-1", prefs().getString(S.USER_TOKEN, ""));

		// rows and screens are parallel. rl_buy_limit and lv_free_listen both open
		// MyBookCourseActivity, and each click's intent is taken in turn from the started-activity
		// queue.
		int[] rows = { R.id.rl_course_orders, R.id.rl_help_choose_course, R.id.rl_collect_cyclopedia, R.id.rl_comment_bonus,
				R.id.rl_buy_limit, R.id.lv_free_listen, R.id.rl_collect_organ, R.id.rl_notification, R.id.rl_collect_course,
				R.id.iv_for_infor };
		String[] screens = { "MyCourseOrderActivity", "HelpIcourseActivity", "CollectCyclopediaActivity",
				"ApplyBonusActivity", "MyBookCourseActivity", "MyBookCourseActivity", "CollectOrganazitionActivity",
				"NotificationActivity", "CollectCourseActivity", "UserInfoAcitivity" };
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(screens[i], screenOf(shadowOf(mine).getNextStartedActivity()));
		}
	}

	@Test
	public void registerChecksThePhoneAndTheCodeThenTheNewPasswordLogsIn() {
		RegActivity reg = launch(RegActivity.class, null);
		View next = reg.findViewById(R.id.btn_next);
		next.performClick();
		assertEquals("手机号不能为空", toast());
		// Seven digits fail the format check before any request is made, so the toast is already
		// there without awaiting.
		type(reg, R.id.et_phone, "1390000");
		next.performClick();
		assertEquals("请输入正确的手机号", toast());
		type(reg, R.id.et_phone, MOBILE);
		next.performClick();
		awaitToast("手机号码已注册");

		// A number not in the seed passes the registered check and moves the screen to the code
		// step.
		type(reg, R.id.et_phone, "13700000000");
		next.performClick();
		await(() -> reg.findViewById(R.id.et_code) != null);
		// Robolectric only records the started service, so the test builds it from that intent and
		// runs its start command itself.
		Intent timer = shadowOf(reg).getNextStartedService();
		assertEquals(RegisterCodeTimerService.class.getName(), timer.getComponent().getClassName());
		Robolectric.buildService(RegisterCodeTimerService.class, timer).create().startCommand(0, 1);
		// After 2 s of looper time the resend button counts down and is disabled; after 60 s more
		// it offers a new code.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Button resend = (Button) reg.findViewById(R.id.btn_get_code);
		assertTrue(resend.getText().toString().endsWith("秒后重发"));
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", resend.getText().toString());

		// S.code holds the code the app expects; the "x" prefix makes the entry wrong.
		type(reg, R.id.et_code, "x" + S.code);
		reg.findViewById(R.id.btn_commit_code).performClick();
		assertEquals("验证码不正确", toast());
		type(reg, R.id.et_code, S.code);
		reg.findViewById(R.id.btn_commit_code).performClick();
		type(reg, R.id.et_pasword, "secret1");
		type(reg, R.id.et_again_pasword, "secret2");
		reg.findViewById(R.id.btn_finish).performClick();
		assertEquals("两次密码不一致", toast());
		type(reg, R.id.et_again_pasword, "secret1");
		reg.findViewById(R.id.btn_finish).performClick();
		Intent back = started(reg);
		// Tab 2 of UxbBarActivity is MineActivity, where the new account can log in.
		assertEquals(2, back.getIntExtra("tab", 0));
		// The new account's stored password is MD5 of MD5 of the typed text.
		assertEquals(MD5Crypt.md5(MD5Crypt.md5("secret1")), passwordOf("13700000000"));
	}

	@Test
	public void findPasswordRefusesAnUnknownPhoneAndResetsAKnownOne() {
		FindPaswordActivity find = launch(FindPaswordActivity.class, null);
		type(find, R.id.et_phone, "13600000000");
		find.findViewById(R.id.btn_next).performClick();
		// An unknown number is refused with a toast, and the screen stays at the phone step.
		awaitToast("手机尚未激活");
		type(find, R.id.et_phone, MOBILE);
		find.findViewById(R.id.btn_next).performClick();
		await(() -> find.findViewById(R.id.et_code) != null);
		type(find, R.id.et_code, S.code);
		find.findViewById(R.id.btn_commit_code).performClick();
		type(find, R.id.et_pasword, "newpass");
		type(find, R.id.et_again_pasword, "newpass");
		find.findViewById(R.id.btn_finish).performClick();
		awaitToast("重置密码成功");
		assertEquals(MD5Crypt.md5(MD5Crypt.md5("newpass")), passwordOf(MOBILE));
	}

	@Test
	public void changePasswordNeedsTheOldOne() {
		// Marks the seeded user as logged in through preferences alone, without a login request.
		login("北京大学");
		PaschangeActivity change = launch(PaschangeActivity.class, null);
		View finish = change.findViewById(R.id.change_finish_btn);
		finish.performClick();
		assertEquals("密码不能为空!", toast());
		type(change, R.id.et_old_password, "bad");
		type(change, R.id.et_new_password, "abc123");
		type(change, R.id.et_sure_password, "abc124");
		finish.performClick();
		assertEquals("两次输入密码不一致!", toast());
		type(change, R.id.et_sure_password, "abc123");
		finish.performClick();
		// The server refuses a wrong old password, so the stored password stays unchanged until
		// the next try.
		awaitToast("密码未设置成功");
		type(change, R.id.et_old_password, PASSWORD);
		finish.performClick();
		awaitToast("更改密码成功");
		assertEquals(MD5Crypt.md5(MD5Crypt.md5("abc123")), passwordOf(MOBILE));
	}

	@Test
	public void userInfoSavesNameSexSchoolAndAvatar() throws Exception {
		// Without a stored login the screen finishes at once.
		assertTrue(launch(UserInfoAcitivity.class, null).isFinishing());
		login("北京大学");
		UserInfoAcitivity info = launch(UserInfoAcitivity.class, null);
		assertEquals("北京大学", ((TextView) info.findViewById(R.id.tv_school)).getText().toString());
		info.showNameDialog(null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_edit)).setText("李同学");
		confirm();
		await(() -> "李同学".equals(prefs().getString(S.USER_NAME, "")));
		info.showSexDialog(null);
		Dialog sex = ShadowDialog.getLatestDialog();
		sex.findViewById(R.id.girl).performClick();
		confirm();
		await(() -> "女".equals(prefs().getString(S.USER_SEX, "")));
		// The sex choice reaches the server's first user row as well as the local preferences.
		assertEquals("女", server.table("users").get(0).getAsJsonObject().get("Sex").getAsString());

		ListView schools = (ListView) info.findViewById(R.id.net_listview);
		// The school list fills asynchronously, so the test waits for its adapter before choosing.
		await(() -> schools.getAdapter() != null);
		info.chooseSchool(null);
		// Position 2 of the seeded school list is 北京师范大学.
		schools.performItemClick(null, 2, 2);
		await(() -> "北京师范大学".equals(prefs().getString(S.USER_SCHOOL, "")));

		// A real image file is placed in the album folder so that the picked URI can be read.
		File photo = new File(S.ALBUM_PATH, "photo.png");
		Files.copy(Paths.get("stubs/files/placeholder.png"), photo.toPath());
		info.selectAlbum(null);
		// Feeds the picker's result back as if the user chose the copied photo.
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		await(() -> prefs().getString(S.USER_AVATAR, "").startsWith("upload/avatar1_"));
	}
}
