/*
 * Drives the account screens under Robolectric against a ShopBackend started on a free port for
 * each test, with its address stored in the dev_url preference. Backend replies come back on the
 * main looper, so each step clicks a view and then spins the looper with await until the expected
 * view, toast, dialog or activity state shows up. Login state lives in shared singletons
 * (AppUtility's main info and user code, MyApplication.isLogin), so setUp and tearDown clear the
 * main info and every test starts logged out. Activities that a screen starts are built by hand
 * from the intent it recorded, after checking that the intent names the expected class.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.util.AQUtility;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.PrefUtility;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopBackend;

/** The account screens as a user reaches them: login, logout, settings, messages, organisation, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private ShopBackend backend;
	private ActivityController<MainActivity> mainController;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
		PrefUtility.put("first_start", false);
		AppUtility.getInstance().setMainInfo(null);
		AppUtility.getInstance().setUserCode(null);
	}

	@After
	public void tearDown() {
		backend.stop();
		AppUtility.getInstance().setMainInfo(null); // the next tests start logged out
	}

	/** Runs the main looper (where AQuery answers, and the tab's 0.5 s refresh) until done, at most 10 s. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Each round advances the paused main looper by 50 ms of clock time, so delayed posts such
		// as the tab refresh get to run. It then sleeps 20 ms of real time so that replies from
		// the backend thread can arrive. The final assert fails the test once 10 s pass without
		// the condition.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/**
	 * The assertion catches a screen that started some other activity. The intent itself is passed
	 * on, so its extras reach the activity being built.
	 */
	private static <T extends Activity> T start(Class<T> clazz, Intent intent) {
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** Waits for the dialog with this message and presses its 确定. */
	private static void confirm(String message) throws InterruptedException {
		// Matches the latest dialog by its message, so an older dialog with other text keeps the
		// wait going. Idling after the click runs whatever the button's handler posted.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MainActivity on its user tab (3), showing the login form or the settings. */
	private void openUserTab() {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		main = mainController.get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void login(String user, String password) {
		type(main, R.id.login_account_input_edit, user);
		type(main, R.id.login_psw_input_edit, password);
		// Only starts the request; callers await the outcome because the reply comes back through
		// the looper.
		main.findViewById(R.id.login_btn).performClick();
	}

	private void loginAsDemo() throws InterruptedException {
		openUserTab();
		login("demo", "123456");
		// submit_btn belongs to the settings view that replaces the form after login, so its
		// appearance marks the login as done.
		await(() -> main.findViewById(R.id.submit_btn) != null);
	}

	@Test
	public void loginRemembersPasswordSetsPushAliasAndShowsSettings() throws Exception {
		openUserTab();
		// registration gives the new user's name back into the form
		main.findViewById(R.id.regist).performClick();
		// Registration is started for a result. receiveResult hands back a username extra as the
		// registration screen would, and the form then shows that name.
		Intent regist = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MPRegisteredActivity.class.getName(), regist.getComponent().getClassName());
		shadowOf(main).receiveResult(regist, Activity.RESULT_OK, new Intent().putExtra("username", "newuser"));
		assertEquals("newuser", text(main, R.id.login_account_input_edit));
		main.findViewById(R.id.forget_password).performClick();
		assertEquals(ResetPasswordActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the switch shows the password as typed
		main.findViewById(R.id.pw_switch).performClick();
		// Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
		// whatever class and flag bits the field also carries.
		assertEquals(android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((TextView) main.findViewById(R.id.login_psw_input_edit)).getInputType() & android.text.InputType.TYPE_MASK_VARIATION);
		((android.widget.CheckBox) main.findViewById(R.id.cb_remember_password)).setChecked(true);
		login("demo", "123456");
		await(() -> main.findViewById(R.id.submit_btn) != null);
		assertEquals("我的沃云销", text(main, R.id.home_title));
		assertTrue(main.findViewById(R.id.home_setting).isShown());
		// The push alias is the value the backend gives for demo, distinct from the user code
		// "demo" checked next.
		assertEquals("1001", JPushInterface.getAlias());
		assertEquals("demo", AppUtility.getInstance().getUserCode());
		assertTrue(MyApplication.isLogin);
		await(() -> "当前1.0版，已最新".equals(text(main, R.id.woyx_version)));

		// the next start fills in the remembered account and password
		AppUtility.getInstance().setMainInfo(null);
		openUserTab();
		assertEquals("demo", text(main, R.id.login_account_input_edit));
		assertEquals("123456", text(main, R.id.login_psw_input_edit));
	}

	@Test
	public void emptyFieldsAndWrongPasswordKeepTheLoginForm() throws Exception {
		openUserTab();
		// Empty fields are refused locally and the toast is there at once, without await; only the
		// wrong password needs the backend's reply.
		login("", "");
		assertEquals("您没有输入用户名", ShadowToast.getTextOfLatestToast());
		login("demo", "");
		assertEquals("您没有输入密码", ShadowToast.getTextOfLatestToast());
		login("demo", "654321");
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// One more second of looper time lets any late reply or refresh run before checking that
		// the form is still shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(AppUtility.getInstance().getMainInfo());
		assertEquals("用户登录", text(main, R.id.home_title));
		assertNotNull(main.findViewById(R.id.login_btn));
	}

	@Test
	public void loginActivityLogsInAsAnOrganisation() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_jg).performClick();
		type(login, R.id.login_account_input_edit, "demo");
		type(login, R.id.login_psw_input_edit, "bad");
		login.findViewById(R.id.login_btn).performClick();
		await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.login_psw_input_edit, "123456");
		login.findViewById(R.id.login_btn).performClick();
		// A successful login finishes the activity with RESULT_OK and stores the username in
		// preferences.
		await(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("demo", PrefUtility.get("username", ""));
		assertEquals("demo", AppUtility.getInstance().getUserCode());
	}

	@Test
	public void logoutFromTheUserTabAndFromTheSettingsScreen() throws Exception {
		loginAsDemo();
		// On the user tab after login, submit_btn is the logout button; confirm waits for its
		// question and presses OK.
		main.findViewById(R.id.submit_btn).performClick();
		confirm("确定退出登录?");
		await(() -> main.findViewById(R.id.login_btn) != null && "用户登录".equals(text(main, R.id.home_title)));
		assertNull(AppUtility.getInstance().getMainInfo());
		assertFalse(MyApplication.isLogin);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // Q0015's answer
		// A logout from the tab leaves no toast behind.
		assertNull(ShadowToast.getTextOfLatestToast());

		// the title bar's logout (Q0015, then the login form)
		login("demo", "123456");
		await(() -> main.findViewById(R.id.submit_btn) != null);
		main.findViewById(R.id.logout).performClick();
		await(() -> main.findViewById(R.id.login_btn) != null);
		assertNull(AppUtility.getInstance().getMainInfo());

		// the title bar's setting button opens the settings screen; logging out there closes it
		login("demo", "123456");
		await(() -> main.findViewById(R.id.submit_btn) != null);
		main.findViewById(R.id.home_setting).performClick();
		// The main activity is paused and stopped while the settings screen is on top and
		// restarted after it finishes; the asserts after the restart show the tab back on the
		// login form with the setting button hidden.
		mainController.pause().stop();
		WoyxSettingActivity setting = start(WoyxSettingActivity.class, shadowOf(main).getNextStartedActivity());
		setting.findViewById(R.id.submit_btn).performClick();
		confirm("确定退出登录?");
		await(setting::isFinishing);
		mainController.restart().resume();
		await(() -> main.findViewById(R.id.login_btn) != null && "用户登录".equals(text(main, R.id.home_title)));
		assertFalse(main.findViewById(R.id.home_setting).isShown());
	}

	@Test
	public void settingsShowVersionAndOpenTheirScreens() throws Exception {
		loginAsDemo();
		main.findViewById(R.id.home_setting).performClick();
		WoyxSettingActivity setting = start(WoyxSettingActivity.class, shadowOf(main).getNextStartedActivity());
		await(() -> "当前1.0版，已最新".equals(text(setting, R.id.woyx_version)));
		setting.findViewById(R.id.update_version).performClick();
		confirm("您现在的版本1.0已是最新版本");

		// Parallel arrays: each button must start the screen at the same index.
		int[] buttons = { R.id.woyx_about, R.id.message_center, R.id.join_organization };
		Class<?>[] screens = { WoyxAbout.class, MessageCenerActivity.class, JoinOrganizationActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			setting.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		}

		// A 100-byte file in AQuery's cache directory gives clear_cache something to delete; the
		// await then waits until it is gone.
		File cached = new File(AQUtility.getCacheDir(setting), "page");
		java.nio.file.Files.write(cached.toPath(), new byte[100]);
		setting.findViewById(R.id.clear_cache).performClick();
		confirm("确定清除缓存！");
		await(() -> !cached.exists());
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageCentreListsTheOperatorsMessagesByPageAndFilter() throws Exception {
		loginAsDemo();
		main.findViewById(R.id.message_center).performClick();
		MessageCenerActivity centre = start(MessageCenerActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) centre.findViewById(R.id.messageinfo);
		await(() -> list.getAdapter().getCount() == 3); // demo's three, not another operator's
		assertEquals("系统通知\n六月新品上市\n点击查看>>",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_text)).getText().toString());

		// scrolled to the end: the next page, which is empty
		list.layout(0, 0, 480, 2000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// The empty page leaves the three rows in place.
		assertEquals(3, list.getAdapter().getCount());

		// the filter: the order and express number of one message, then empty fields (all of them again)
		type(centre, R.id.message_order_code, "WX902");
		type(centre, R.id.message_express_code, "SF1001");
		centre.findViewById(R.id.message_filter).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("物流通知\n订单WX902已发货，运单SF1001",
				((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_text)).getText().toString());
		type(centre, R.id.message_order_code, "");
		type(centre, R.id.message_express_code, "");
		centre.findViewById(R.id.message_filter).performClick();
		await(() -> list.getAdapter().getCount() == 3);
	}

	@Test
	public void joinOrganisationByItsCode() throws Exception {
		loginAsDemo();
		main.findViewById(R.id.join_organization).performClick();
		JoinOrganizationActivity join = start(JoinOrganizationActivity.class, shadowOf(main).getNextStartedActivity());
		// Before any join, org_code shows the no-organisation text. An unknown code leaves it
		// unchanged and shows a notice; only a known code replaces it with the organisation's
		// name.
		await(() -> "无".equals(text(join, R.id.org_code)));
		type(join, R.id.org_code_editor, "QH999");
		join.findViewById(R.id.submit).performClick();
		await(() -> "机构代码不存在".equals(text(join, R.id.notice)));
		assertEquals("无", text(join, R.id.org_code));
		type(join, R.id.org_code_editor, "QH001");
		join.findViewById(R.id.submit).performClick();
		await(() -> "西宁城东营业厅".equals(text(join, R.id.org_code)));
		assertEquals("已加入西宁城东营业厅", text(join, R.id.notice));
	}

	@Test
	public void feedbackNeedsLoginAndText() throws Exception {
		// Opened while logged out, the screen toasts and finishes at once; this depends on setUp
		// having cleared the main info.
		WoyxFeedBackActivity loggedOut = Robolectric.buildActivity(WoyxFeedBackActivity.class).setup().get();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(loggedOut.isFinishing());

		loginAsDemo();
		WoyxFeedBackActivity feedback = Robolectric.buildActivity(WoyxFeedBackActivity.class).setup().get();
		assertEquals("演示营业员(demo)", text(feedback, R.id.feedback_username_textView));
		// With no text entered, the screen answers with a dialog and the feedback is not sent.
		feedback.findViewById(R.id.feedback_button).performClick();
		confirm("亲，请输入反馈的信息！");
		type(feedback, R.id.feedback_textView, "查询太慢");
		feedback.findViewById(R.id.feedback_button).performClick();
		confirm("亲，反馈成功！");
		assertTrue(feedback.isFinishing());
	}
}
