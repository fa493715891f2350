/*
 * Walks account tasks through the app's real activities under Robolectric, against a
 * StubServerRule server whose store the tests read and edit directly. Screens are chained by hand:
 * a click leaves an Intent with the shadow, start() builds the activity it names, and results are
 * fed back with receiveResult so the earlier screens refresh. idleUntil waits for background
 * requests and posted work. Before each test the app's static database objects and current login
 * are cleared. Seeded users 1001 and 1002 are signed in either through the forms or directly by
 * loggedIn.
 */
package com.obsazo.ui;

import static com.obsazo.StubServerRule.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obsazo.GlobalApplication;
import com.obsazo.GlobalCurrentData;
import com.obsazo.StubServerRule;
import com.obsazo.UserCommon;
import com.obsazo.android.R;
import com.obsazo.db.DBHelper;
import com.obsazo.db.MessageDBAdapter;
import com.obsazo.db.UserDBAdapter;
import com.obsazo.dialog.ChangeHeadDialogHelper;
import com.obsazo.net.JsonResult;
import com.obsazo.net.JsonToItemHelper;
import com.obsazo.net.RequestHelper;
import com.obsazo.live.ui.activity.ChangeAccountActivity;
import com.obsazo.ui.activity.ChangeNickAcitivity;
import com.obsazo.ui.activity.DayLoginActivity;
import com.obsazo.ui.activity.LoginActivity;
import com.obsazo.ui.activity.RegisterFillInfoActivity;
import com.obsazo.ui.activity.TextActivity;
import com.obsazo.widget.DialogWebView;
import com.obsazo.widget.WXWebView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import com.obsazo.ui.fragment.NaviFragment;
import com.obsazo.ui.model.SocialItem;
import com.obsazo.ui.model.UserItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The account jobs through the app's screens, against the back-end stand-in: register, log out,
 * log in, change the nickname, the level page. The phone is set up in China, as the number
 * fields expect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class AccountsTest {

	/**
	 * JUnit requires rule fields to be public; tests reach the server's store through
	 * server.server.
	 */
	@Rule
	public StubServerRule server = new StubServerRule();

	/**
	 * The app's database helper and adapters are statics that outlive a test's application (whose
	 * start may already have read the last test's login through them): each test starts afresh.
	 */
	@Before
	public void freshDatabase() throws Exception {
		// The field is set through reflection with a null owner, which works only because it is
		// static.
		Field helper = DBHelper.class.getDeclaredField("sDBHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		UserDBAdapter.mAdapter = null;
		MessageDBAdapter.mAdapter = null;
		// Drops the in-memory user as well, so no test begins logged in unless it calls loggedIn
		// or goes through a form.
		GlobalApplication.getInstance().setCurrentLoginUser(null);
	}

	/**
	 * Set by navi(); tests that never call it must not use home or navi.
	 */
	private FragmentActivity home;
	private Fragment navi;

	/** The menu (NaviFragment), in an activity of its own. */
	private void navi() {
		// A bare FragmentActivity hosts the menu, so no other home screen content gets in the way.
		home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		navi = new NaviFragment();
		// commitNow attaches the fragment synchronously, so navi.getView() is non-null as soon as
		// navi() returns.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, navi).commitNow();
	}

	/** Starts the screen the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T start(Intent intent) throws Exception {
		// A click that started nothing leaves a null intent; failing here says so, rather than a
		// NullPointerException below.
		assertNotNull(intent);
		// The class comes from the intent's component, so the cast is unchecked: a caller
		// expecting the wrong screen gets a ClassCastException at its assignment.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen the activity starts, once it has started one. */
	private static <T extends Activity> T next(Activity from) throws Exception {
		// peek leaves the intent in place and get then removes it, so a second next() on the same
		// activity waits for a further start.
		assertTrue(idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null));
		return start(shadowOf(from).getNextStartedActivity());
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Presses the latest dialog's right (ok) button. */
	private static void confirm() {
		// Fails with a NullPointerException when the latest dialog has no view of this id.
		ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_button1).performClick();
	}

	/** The message of the latest dialog, or "" for a dialog without one. */
	private static String dialogMessage() {
		View message = ShadowDialog.getLatestDialog().findViewById(R.id.zhikendialog_message);
		return message == null ? "" : ((TextView) message).getText().toString();
	}

	private static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Signs a seeded user in as LoginActivity does. */
	private static void loggedIn(String phone, String password) {
		Context app = RuntimeEnvironment.getApplication();
		// No screen is involved: the request blocks on the test thread and its user is stored
		// through GlobalCurrentData.login.
		JsonResult result = new JsonResult(RequestHelper.getUserLoginNew(app, phone, password));
		GlobalCurrentData.login(app, JsonToItemHelper.toUserItem(result));
	}

	/**
	 * Kept as fields so results can later be fed back to home for toLogin and to login for toForm.
	 */
	private Intent toLogin, toForm;
	private UserLoginNewActivity login;

	/** Opens the phone/password form from the menu, through the login screen. */
	private LoginActivity loginForm() throws Exception {
		navi.getView().findViewById(R.id.navi_username).performClick();
		// Each hop takes its intent before starting the screen, so the intent is still at hand for
		// receiveResult.
		toLogin = shadowOf(home).getNextStartedActivity();
		login = start(toLogin);
		login.findViewById(R.id.icon_starwill).performClick();
		toForm = shadowOf(login).getNextStartedActivity();
		return start(toForm);
	}

	@Test
	public void registersAPhoneNumberAndIsLoggedIn() throws Exception {
		navi();
		navi.getView().findViewById(R.id.navi_username).performClick();
		toLogin = shadowOf(home).getNextStartedActivity();
		login = start(toLogin);

		login.findViewById(R.id.btn_register).performClick();
		FillPhoneNumActivity phone = next(login);
		type(phone, R.id.fillphonenum_phonenumber, "13912345678");
		phone.findViewById(R.id.fillphonenum_submit).performClick();
		// The checksum screen is awaited only after the dialog's ok is pressed.
		confirm();

		FillChecksumActivity checksum = next(phone);
		// The code the server generated is read from its codes table, keyed by phone number.
		JsonObject sms = server.server.store().find("codes", "phone", "13912345678");
		type(checksum, R.id.fillchecksum_checksum, sms.get("code").getAsString());
		checksum.findViewById(R.id.fillchecksum_submit).performClick();

		RegisterFillInfoActivity info = next(checksum);
		type(info, R.id.et_nickname, "小新");
		type(info, R.id.et_password, "secret1");
		type(info, R.id.et_password_repeat, "secret1");
		info.findViewById(R.id.tv_next).performClick();

		// The login screen finishes with RESULT_OK once registration completes; that result is
		// then handed to home so the menu shows the new nick.
		assertTrue(idleUntil(login::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(home).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals("小新", text(navi, R.id.navi_username));
		// The server's record proves the nick was sent, not only shown on the phone.
		JsonObject user = server.server.store().find("users", "pnum", "13912345678");
		assertEquals("小新", user.get("nick").getAsString());
	}

	@Test
	public void logsOutAndTheSessionEnds() throws Exception {
		// Already logged in, so the menu's name click opens settings rather than the login screen.
		loggedIn("13800000002", "654321");
		navi();
		navi.getView().findViewById(R.id.navi_username).performClick();
		Intent toSets = shadowOf(home).getNextStartedActivity();
		AppsSetsActivity sets = start(toSets);
		sets.findViewById(R.id.appssets_logout).performClick();
		confirm();

		assertTrue(idleUntil(sets::isFinishing));
		// The settings screen's own result code is forwarded, whatever it is, as the system would
		// deliver it.
		shadowOf(home).receiveResult(toSets, shadowOf(sets).getResultCode(), null);
		// 登录/注册 is the menu's text once no one is logged in.
		assertEquals("登录/注册", text(navi, R.id.navi_username));
		assertFalse(UserCommon.isLogged());
		// The logout must also reach the server: user 1002's stored session is gone.
		assertFalse(server.server.store().find("users", "id", 1002).has("session"));
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		navi();
		LoginActivity form = loginForm();
		type(form, R.id.et_username, "13800000002");
		type(form, R.id.et_password, "123456");
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_password));
		form.findViewById(R.id.tv_confirm).performClick();

		// 123456 is not user 1002's password, which is 654321, so the error dialog appears and the
		// form stays open.
		assertTrue(idleUntil(() -> dialogMessage().equals("用户名或密码错误")));
		assertFalse(form.isFinishing());
		assertFalse(UserCommon.isLogged());
	}

	@Test
	public void logsInWithTheRightPassword() throws Exception {
		navi();
		LoginActivity form = loginForm();
		type(form, R.id.et_username, "13800000002");
		type(form, R.id.et_password, "654321");
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_password));
		form.findViewById(R.id.tv_confirm).performClick();

		// Results flow back one screen at a time: from the form to login, which finishes in turn,
		// then from login to home.
		assertTrue(idleUntil(form::isFinishing));
		shadowOf(login).receiveResult(toForm, shadowOf(form).getResultCode(), null);
		assertTrue(login.isFinishing());
		shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("阿杰", text(navi, R.id.navi_username));
		assertEquals(1002, GlobalCurrentData.getLogin().id);
	}

	@Test
	public void changesTheNicknameShownInTheMenu() throws Exception {
		loggedIn("13800000002", "654321");
		navi();
		navi.getView().findViewById(R.id.navi_username).performClick();
		Intent toSets = shadowOf(home).getNextStartedActivity();
		AppsSetsActivity sets = start(toSets);
		sets.findViewById(R.id.appssets_account).performClick();
		Intent toInfo = shadowOf(sets).getNextStartedActivity();
		UserMdfInfActivity info = start(toInfo);
		info.findViewById(R.id.usermdfinf_nick).performClick();
		Intent toNick = shadowOf(info).getNextStartedActivity();
		ChangeNickAcitivity nick = start(toNick);
		type(nick, R.id.et_nick, "杰哥");
		nick.findViewById(R.id.bt_save).performClick();

		assertTrue(idleUntil(nick::isFinishing));
		// Result codes and result intents are both passed back at each step, as the system would
		// deliver them.
		shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
		// The back buttons finish info and settings, so their results can be forwarded up to the
		// menu.
		info.findViewById(R.id.iv_back).performClick();
		shadowOf(sets).receiveResult(toInfo, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		sets.findViewById(R.id.iv_back).performClick();
		shadowOf(home).receiveResult(toSets, shadowOf(sets).getResultCode(), null);
		assertEquals("杰哥", text(navi, R.id.navi_username));
		assertEquals("杰哥", server.server.store().find("users", "id", 1002).get("nick").getAsString());
		// the login kept in the database has it too
		GlobalApplication.getInstance().setCurrentLoginUser(null);
		assertEquals("杰哥", GlobalCurrentData.getLogin().nick);
	}

	@Test
	public void opensTheLevelPageWithTheServersLevel() throws Exception {
		// Set in the store before logging in; the menu shows it only after some posted work, hence
		// idleUntil.
		server.server.store().find("users", "id", 1002).addProperty("level", 12);
		loggedIn("13800000002", "654321");
		navi();
		assertTrue(idleUntil(() -> text(navi, R.id.tv_level).equals("12")));
		navi.getView().findViewById(R.id.rl_level).performClick();

		BaseWebPageActivity page = next(home);
		// Robolectric's WebView loads nothing, so its last URL is fetched directly; the page
		// served there must show level 12.
		String url = shadowOf(((WXWebView) page.findViewById(R.id.appswebpage_wxwebview)).getWebView()).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("等级 Lv.12"));
		}
	}

	@Test
	public void uploadsAHeadPictureFromTheAlbum() throws Exception {
		loggedIn("13800000002", "654321");
		// a card is mounted (Robolectric files manifest receivers by action only, so no card path)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Broadcast, then idle, so any receiver for this action runs before the screen opens.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		shadowOf(Looper.getMainLooper()).idle();
		UserMdfInfActivity info = start(new Intent(RuntimeEnvironment.getApplication(), UserMdfInfActivity.class));
		info.findViewById(R.id.filluserinfo_head).performClick();
		// Item 1 of the head dialog leads to the album; item 0, used in the next test, to the
		// camera.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent album = shadowOf(info).getNextStartedActivity();
		// Any content URI serves as the picked image; the screen then starts a crop.
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// the cropper writes the picture where it was asked to
		Intent crop = shadowOf(info).getNextStartedActivity();
		byte[] picture = "a cropped picture".getBytes(StandardCharsets.UTF_8);
		// Writes the file the crop would have produced, under the external files dir at
		// FILE_PATH_AVATAR, before its result is delivered.
		Files.write(new File(info.getExternalFilesDir(null), ChangeHeadDialogHelper.FILE_PATH_AVATAR).toPath(), picture);
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

		JsonObject user = server.server.store().find("users", "id", 1002);
		// The wait ends once the upload has given headImage a value.
		assertTrue(idleUntil(() -> !user.get("headImage").getAsString().isEmpty()));
		try (InputStream in = new URL(user.get("headImage").getAsString()).openStream()) {
			// The bytes served back from the new URL must equal those written.
			assertArrayEquals(picture, in.readAllBytes());
		}
		// The local login takes up the server's URL after a further step, hence a second wait.
		assertTrue(idleUntil(() -> user.get("headImage").getAsString().equals(GlobalCurrentData.getLogin().getHeadImage())));
	}

	@Test
	public void cropsTheCameraPhotoOnceTheProfileScreenIsRecreated() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<FillUserInfoActivity> screen = Robolectric.buildActivity(FillUserInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FillUserInfoActivity.class)).setup();
		screen.get().findViewById(R.id.filluserinfo_head).performClick();
		// Item 0 starts the camera, whose intent carries the output URI in EXTRA_OUTPUT.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		// the system drops the screen while the camera is in front
		FillUserInfoActivity fill = screen.recreate().get();
		// The camera result carries no data; the recreated screen must still know where the photo
		// was written.
		shadowOf(fill).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(fill).getNextStartedActivity();
		assertNotNull(crop);
		// The crop must read the very URI the camera was told to write.
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
	}

	@Test
	public void refusesAWrongChecksum() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Asks the server for a code and sets the temporary user the checksum screen reads,
		// skipping the phone screen.
		RequestHelper.checkPhone(app, "13912345678");
		UserItem tmp = new UserItem();
		tmp.phoneNumber("13912345678");
		GlobalCurrentData.setTmpUser(tmp);
		Intent intent = new Intent(app, FillChecksumActivity.class).putExtra("phone", "13912345678")
				.putExtra(FillPhoneNumActivity.SIGN, FillPhoneNumActivity.SIGN_REGIST);
		FillChecksumActivity checksum = start(intent);
		String code = server.server.store().find("codes", "phone", "13912345678").get("code").getAsString();
		// Types whichever of two fixed codes differs from the real one, so the code is wrong for
		// any code the server picked.
		type(checksum, R.id.fillchecksum_checksum, code.equals("000000") ? "111111" : "000000");
		checksum.findViewById(R.id.fillchecksum_submit).performClick();

		assertTrue(idleUntil(() -> dialogMessage().equals("验证码错误")));
		// A refused code starts no further screen.
		assertNull(shadowOf(checksum).getNextStartedActivity());
	}

	/** The threads running a checksum screen's countdown. */
	private static Set<Thread> countdownThreads() {
		Set<Thread> threads = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				// A thread counts when any frame of its current stack belongs to
				// FillChecksumActivity's nested CountDownTimerTask.
				if (frame.getClassName().equals(FillChecksumActivity.class.getName() + "$CountDownTimerTask")) {
					threads.add(e.getKey());
				}
			}
		}
		return threads;
	}

	@Test
	public void leavingTheChecksumScreenEndsItsCountdown() throws Exception {
		// Countdowns already running from earlier screens are taken first, so only this screen's
		// threads are checked.
		Set<Thread> before = countdownThreads();
		ActivityController<FillChecksumActivity> screen = Robolectric.buildActivity(FillChecksumActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FillChecksumActivity.class).putExtra("phone", "13912345678"))
				.setup();
		assertTrue(idleUntil(() -> countdownThreads().size() > before.size()));
		Set<Thread> countdown = countdownThreads();
		countdown.removeAll(before);
		// After the screen is taken down to destroy, each of its countdown threads must end within
		// 5 seconds.
		screen.pause().stop().destroy();
		for (Thread thread : countdown) {
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}

	@Test
	public void changesThePasswordAndStaysLoggedIn() throws Exception {
		loggedIn("13800000002", "654321");
		UserMdfInfActivity info = start(new Intent(RuntimeEnvironment.getApplication(), UserMdfInfActivity.class));
		info.findViewById(R.id.rl_usermdfinf_ppwd_lbl).performClick();
		UserMdfPwdActivity pwd = next(info);
		type(pwd, R.id.usermdfpwd_passwordold, "654321");
		type(pwd, R.id.usermdfpwd_passwordnew, "newpass1");
		type(pwd, R.id.usermdfpwd_passwordnew_re, "newpass1");
		pwd.findViewById(R.id.usermdfpwd_finish).performClick();

		assertTrue(idleUntil(pwd::isFinishing));
		// The store holds the password as typed, so it is compared directly.
		assertEquals("newpass1", server.server.store().find("users", "id", 1002).get("password").getAsString());
		// A later request still answers errcode 0, so the session survived the change.
		assertEquals(0, new JsonResult(RequestHelper.getDynamicInfo(info)).getErrcode());
	}

	@Test
	public void findsAForgottenPasswordByPhone() throws Exception {
		navi();
		LoginActivity form = loginForm();
		form.findViewById(R.id.tv_forget_password).performClick();
		FillPhoneNumActivity phone = next(form);
		type(phone, R.id.fillphonenum_phonenumber, "13800000002");
		phone.findViewById(R.id.fillphonenum_submit).performClick();
		confirm();
		FillChecksumActivity checksum = next(phone);
		type(checksum, R.id.fillchecksum_checksum,
				server.server.store().find("codes", "phone", "13800000002").get("code").getAsString());
		checksum.findViewById(R.id.fillchecksum_submit).performClick();
		UserMdfPwdActivity pwd = next(checksum);
		// This path asks for no old password; only the new field and its repeat are filled.
		type(pwd, R.id.usermdfpwd_passwordnew, "found12");
		type(pwd, R.id.usermdfpwd_passwordnew_re, "found12");
		pwd.findViewById(R.id.usermdfpwd_finish).performClick();

		// Once the new password is set the app opens the login form again, where it must work.
		LoginActivity again = next(pwd);
		type(again, R.id.et_username, "13800000002");
		type(again, R.id.et_password, "found12");
		shadowOf(again).setCurrentFocus(again.findViewById(R.id.et_password));
		again.findViewById(R.id.tv_confirm).performClick();
		assertTrue(idleUntil(again::isFinishing));
		assertEquals(1002, GlobalCurrentData.getLogin().id);
	}

	@Test
	public void setsAnAccountNameToLogInWith() throws Exception {
		loggedIn("13800000002", "654321");
		UserMdfInfActivity info = start(new Intent(RuntimeEnvironment.getApplication(), UserMdfInfActivity.class));
		info.findViewById(R.id.rl_account).performClick();
		ChangeAccountActivity account = next(info);
		type(account, R.id.et_account, "ajie");
		account.findViewById(R.id.bt_save).performClick();

		assertTrue(idleUntil(account::isFinishing));
		// The local user holds the account name, and the server accepts it in place of the phone
		// number at login.
		assertEquals("ajie", GlobalCurrentData.getLogin().getAccount());
		assertEquals(0, new JsonResult(RequestHelper.getUserLoginNew(account, "ajie", "654321")).getErrcode());
	}

	@Test
	public void bindsAPhoneNumberToASocialAccount() throws Exception {
		// signed in with QQ, as LoginDialog does once the sign-in service has answered
		Context app = RuntimeEnvironment.getApplication();
		SocialItem qq = new SocialItem(2);
		qq.setUid("qq-77");
		qq.setScreen_name("小Q");
		GlobalCurrentData.setSocialItem(qq);
		// With null for the other arguments, getCreateBinded's answer is stored as the login; the
		// store later shows a user named 小Q.
		GlobalCurrentData.login(app, JsonToItemHelper.toUserItem(new JsonResult(RequestHelper.getCreateBinded(app, qq, null, null))));

		BindAcctsActivity accounts = start(new Intent(app, BindAcctsActivity.class));
		accounts.findViewById(R.id.ll_activity_myaccount_pnum).performClick();
		Intent toPhone = shadowOf(accounts).getNextStartedActivity();
		BindPhoneNumActivity phone = start(toPhone);
		type(phone, R.id.fillphonenum_phonenumber, "13712345678");
		phone.findViewById(R.id.fillphonenum_submit).performClick();
		confirm();
		BindChecksumActivity checksum = next(phone);
		type(checksum, R.id.fillchecksum_checksum,
				server.server.store().find("codes", "phone", "13712345678").get("code").getAsString());
		checksum.findViewById(R.id.fillchecksum_submit).performClick();

		assertTrue(idleUntil(checksum::isFinishing));
		// The result handed back is a cancel, yet the new number is expected on screen all the
		// same.
		shadowOf(accounts).receiveResult(toPhone, Activity.RESULT_CANCELED, null);
		assertEquals("13712345678", ((TextView) accounts.findViewById(R.id.activity_myaccount_pnum)).getText().toString());
		// The user the server finds by the new number is the one created from the QQ sign-in.
		assertEquals("小Q", server.server.store().find("users", "pnum", "13712345678").get("nick").getAsString());
	}

	@Test
	public void bindsANewPhoneNumberWithoutASocialAccount() throws Exception {
		// an account without a phone number, signed in by its name and password
		GlobalCurrentData.setSocialItem(null);
		JsonObject user = server.server.store().find("users", "id", 1002);
		// With pnum removed and an account name set, this user can log in only by name.
		user.remove("pnum");
		user.addProperty("account", "ajie");
		loggedIn("ajie", "654321");
		BindAcctsActivity accounts = start(new Intent(RuntimeEnvironment.getApplication(), BindAcctsActivity.class));
		accounts.findViewById(R.id.ll_activity_myaccount_pnum).performClick();
		BindPhoneNumActivity phone = start(shadowOf(accounts).getNextStartedActivity());
		type(phone, R.id.fillphonenum_phonenumber, "13712345670");
		phone.findViewById(R.id.fillphonenum_submit).performClick();
		confirm();
		BindChecksumActivity checksum = next(phone);
		String code = server.server.store().find("codes", "phone", "13712345670").get("code").getAsString();
		// As in refusesAWrongChecksum, one of two fixed codes that differs from the real one.
		type(checksum, R.id.fillchecksum_checksum, code.equals("000000") ? "000001" : "000000");
		checksum.findViewById(R.id.fillchecksum_submit).performClick();
		assertTrue(idleUntil(() -> "验证码错误".equals(dialogMessage())));

		// Retried on the same screen with the real code after the refusal.
		type(checksum, R.id.fillchecksum_checksum, code);
		checksum.findViewById(R.id.fillchecksum_submit).performClick();
		assertTrue(idleUntil(checksum::isFinishing));
		assertEquals(1002, server.server.store().find("users", "pnum", "13712345670").get("id").getAsInt());
	}

	@Test
	public void takesTheDailyLoginReward() throws Exception {
		loggedIn("13800000002", "654321");
		TextActivity test = start(new Intent(RuntimeEnvironment.getApplication(), TextActivity.class));
		test.findViewById(R.id.button).performClick();
		DayLoginActivity day = next(test);
		String url = shadowOf(((DialogWebView) day.findViewById(R.id.wv_daylogin)).getWebView()).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("每日登录"));
		}
		day.findViewById(R.id.iv_close).performClick();

		JsonObject user = server.server.store().find("users", "id", 1002);
		// The first entry of the daycoins_list setting is the reward; the wait expects the user's
		// 20 stamina plus that entry.
		int first = server.server.store().setting("daycoins_list").getAsJsonArray().get(0).getAsInt();
		assertTrue(idleUntil(() -> user.get("stamina").getAsLong() == 20 + first));
	}

	@Test
	public void completesAProfileWithoutANick() throws Exception {
		// With an empty nick, the login form leads to FillUserInfoActivity instead of finishing.
		server.server.store().find("users", "id", 1001).addProperty("nick", "");
		navi();
		LoginActivity form = loginForm();
		type(form, R.id.et_username, "13800000001");
		type(form, R.id.et_password, "123456");
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_password));
		form.findViewById(R.id.tv_confirm).performClick();
		FillUserInfoActivity fill = next(form);
		type(fill, R.id.filluserinfo_nick, "鱼儿");
		fill.findViewById(R.id.filluserinfo_gender_f).performClick();
		fill.findViewById(R.id.filluserinfo_submit).performClick();

		// Completing the profile finishes the login screen that led to the form.
		assertTrue(idleUntil(login::isFinishing));
		shadowOf(home).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("鱼儿", text(navi, R.id.navi_username));
		assertEquals("鱼儿", server.server.store().find("users", "id", 1001).get("nick").getAsString());
	}
}
