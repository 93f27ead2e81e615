/*
 * Checks startup routing and MainActivity's shell under Robolectric, with a ShopBackend started on
 * a free port for each test. LogoActivity starts its next screen after 1.5 s of looper time, and
 * the tests build the activity named by that recorded intent. The first test expects the splash,
 * while the others set first_start to false and go straight to MainActivity. The last test changes
 * the backend's reply data through reflection to force an upgrade.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.PrefUtility;

import com.google.gson.JsonObject;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopBackend;

/** The app's start: LogoActivity, SplashActivity, MainActivity's tabs and its version check. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private ShopBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Starts the screen the intent names, as the system would. */
	private static <T extends BaseActivity> T start(Class<T> clazz, Intent intent) {
		assertEquals(clazz.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** Idles the main looper (where AQuery answers) until the condition holds, at most 30 s. */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// idle() runs only tasks already due and leaves the clock alone, so posted delays do not
		// elapse here. The 20 ms sleeps let backend replies arrive, and the final assert fails the
		// test after 30 s.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static MainActivity startMain() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// 1500 ms of looper time lets the logo's delayed start fire; otherwise no intent is
		// recorded, and start fails on a null intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return start(MainActivity.class, shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void firstRunShowsSplashThenMainWithFourTabs() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		SplashActivity splash = start(SplashActivity.class, shadowOf(logo).getNextStartedActivity());
		// The logo finishes itself once it has started the next screen.
		assertTrue(logo.isFinishing());
		splash.findViewById(R.id.splash_enter).performClick();

		MainActivity main = start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
		assertEquals("首页", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		assertEquals(4, tabs.getChildCount());
		String[] titles = { "首页", "商城", "服务", "我的" };
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}

		// the next run goes straight to MainActivity; its back key exits only when pressed twice
		main = startMain();
		// The first back press only shows the toast. The second, with no looper time in between,
		// finishes the activity.
		main.onBackPressed();
		assertEquals("再按一次将退出沃云销", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabSwitchShowsItsPageAndBackTakesOffStackedPages() throws Exception {
		PrefUtility.put("first_start", false);
		MainActivity main = startMain();
		// the home page's banner timer, which never ends, leaves the app's serial task queue free
		CountDownLatch ran = new CountDownLatch(1);
		// Waiting for a task on the serial executor shows that no earlier task is holding that
		// queue; after 5 s the assert fails.
		AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("用户登录", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
		View login = main.findViewById(R.id.login_btn);
		assertTrue(login.isShown());

		// a page stacked on the home tab is taken off by back, before any exit
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(0).performClick();
		// The pushed fragment replaces the home page, so home_recylerView is gone. Back pops the
		// fragment, the list is found again, and no exit toast appears.
		main.addStack(new android.support.v4.app.Fragment());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(main.findViewById(R.id.home_recylerView));
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.home_recylerView));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forcedUpgradeWithForeignSignatureIsNotInstalled() throws Exception {
		// this build (1.9) is older than the version the backend requires (1.10), part by part
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
		// The required version is written into ShopBackend's private data JSON under
		// replies.c0001, so the version check's reply asks for 1.10. The field name must match
		// ShopBackend.
		Field data = ShopBackend.class.getDeclaredField("data");
		data.setAccessible(true);
		((JsonObject) data.get(backend)).getAsJsonObject("replies").getAsJsonObject("c0001").addProperty("requiredVersion", "1.10");
		PrefUtility.put("first_start", false);
		final MainActivity main = startMain();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的版本过低，需要升级！", shadowOf(dialog).getMessage().toString());
		// The positive button starts the package download.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		await(() -> "安装包下载失败".equals(ShadowToast.getTextOfLatestToast()));
		// The package file exists, yet the app reports failure and starts no ACTION_VIEW intent,
		// so nothing is handed over for installation.
		assertTrue(new File(MyApplication.getFilePath(), "temp/temp.apk").length() > 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertTrue(next == null || !Intent.ACTION_VIEW.equals(next.getAction()));
		// A failed forced upgrade leaves the main activity open.
		assertFalse(main.isFinishing());
	}
}
