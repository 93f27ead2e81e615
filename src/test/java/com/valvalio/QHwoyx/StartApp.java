/*
 * Walks the app from LogoActivity to a logged-in MainActivity against a ShopBackend on a local
 * port, building each activity from the intent the previous one started. After each step, show
 * saves a PNG of the window under target/screens and prints its visible texts through print.
 * Replies come back on the main looper, so the waits are fixed counts of looper idles with short
 * sleeps rather than checks on the screen. The native graphics mode is what lets draw put real
 * pixels into the saved bitmap.
 */
package com.valvalio.QHwoyx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.PrefUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.ShopBackend;

/**
 * Not a test (surefire's name patterns leave it out): the app's start for the README. Starts the
 * shop backend stand-in and the app from LogoActivity, as on a first run, and shows what each
 * screen shows: its texts on standard output and a picture in target/screens/.
 *
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ShopBackend backend = new ShopBackend();
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		show(logo, "1-logo");
		// Advances the main looper clock by 1.5 s so any start the logo posts within that time has
		// run before getNextStartedActivity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				shadowOf(logo).getNextStartedActivity()).setup().get();
		show(splash, "2-splash");
		splash.findViewById(R.id.splash_enter).performClick();
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// Fifty rounds of idle plus 20 ms sleep give the reply about one second of real time.
		for (int i = 0; i < 50; i++) { // the version check's answer
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		show(main, "3-main-tab0");
		ViewGroup tabs = (ViewGroup) main.findViewById(R.id.indicator);
		// Starts at 1 because tab 0 was already saved as 3-main-tab0.
		for (int i = 1; i < tabs.getChildCount(); i++) {
			tabs.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			show(main, "4-main-tab" + i);
		}
		// the user tab: log in as the stand-in's demo user
		((TextView) main.findViewById(R.id.login_account_input_edit)).setText("demo");
		((TextView) main.findViewById(R.id.login_psw_input_edit)).setText("123456");
		main.findViewById(R.id.login_btn).performClick();
		// idleFor moves the looper clock 20 ms each round, so over 100 rounds (about 2 s) delayed
		// work such as the tab's 0.5 s refresh also runs.
		for (int i = 0; i < 100; i++) { // the login's answer, then the tab's 0.5 s refresh
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		show(main, "5-main-logged-in");
		backend.stop();
	}

	private static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView().getRootView();
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		// The bitmap takes the laid-out window size; createBitmap throws if either side is zero,
		// so the activity must be set up before this.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
		print(root);
	}

	/** The texts on the screen, in layout order; an empty field shows its hint in brackets. */
	private static void print(View view) {
		// Views that are hidden or have no on-screen area are skipped together with all their
		// children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.length() > 0) {
				System.out.println("  " + text.getText());
			} else if (view instanceof EditText && text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
