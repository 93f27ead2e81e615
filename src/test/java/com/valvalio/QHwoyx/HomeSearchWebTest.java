/*
 * Starts the app from LogoActivity into MainActivity and exercises the home feed tiles, the search
 * box and history, the located city, the more menu, help and the WebView pages. It runs against a
 * ShopBackend whose base URL each test keeps and compares against. setUp stores that base under
 * dev_url and sets first_start to false before any screen is built. Screens load in the
 * background, so await polls the main looper for up to ten seconds. findText and tap find and
 * press a shown view by its exact text, climbing to the parent that takes the click.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DesEncrypt;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.app.mapp.model.rsp.C0004Response;
import com.valvalio.app.mapp.model.rsp.CF0036Response;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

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

/** Home feed, search, more menu, help, web pages and location, from where the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchWebTest {
	private ShopBackend backend;
	private String base;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		// base is kept so that tests can check that started URLs point at this backend.
		base = "http://127.0.0.1:" + backend.start(0);
		PrefUtility.put("dev_url", base);
		PrefUtility.put("first_start", false);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Idles and sleeps 20 ms per pass for up to ten seconds; the final assertTrue checks once
		// more, so a timeout fails as an assertion.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static MainActivity startMain() {
		return startMainController().get();
	}

	private static ActivityController<MainActivity> startMainController() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// LogoActivity starts MainActivity after a delay; idling 1.5 s of looper time fires it,
		// and the intent it started builds MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		return Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity()).setup();
	}

	/** The first shown view under root whose text is the given one. */
	private static TextView findText(View root, String text) {
		// Depth first in child order: a view matches only with exactly this text and while shown,
		// so hidden copies on other pages are skipped.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the view showing text (or the nearest parent that takes the tap). */
	private static void tap(View root, String text) {
		View v = findText(root, text);
		assertNotNull(text, v);
		// Climbs the parents until one has a click listener, since the text view itself is often
		// not the clickable one.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String latestDialogText() {
		// getLatestAlertDialog is the last alert dialog created, showing or not; null when there
		// is none.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void homeFeedTilesRouteToWebPageAndUnsetLinkIsRefused() throws Exception {
		// the saved user is checked (C0003) before the feed is shown; a refused one is told to log in again
		PrefUtility.put("username", "demo");
		// The password is stored DES-encrypted through DesEncrypt, as the app keeps it, and its
		// plain value is one the backend refuses.
		PrefUtility.put("password", DesEncrypt.encryptDES("wrong", "changeme"));
		MainActivity main = startMain();
		await(() -> "获取用户信息失败，您需要重新登陆!".equals(ShadowToast.getTextOfLatestToast()));
		final View feed = main.findViewById(R.id.home_recylerView);
		// The feed is still filled after the refused login; the backend supplies three tiles.
		await(() -> ((android.support.v7.widget.RecyclerView) feed).getAdapter().getItemCount() == 3);
		tap(feed, "缴费充值");
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// A web tile opens WebViewActivity with a URL on the backend's base.
		assertTrue(web.getStringExtra("url").startsWith(base));

		// a tile with no link gets the router's notice and opens nothing
		tap(feed, "实名返档");
		assertEquals("当前未配置商品！", latestDialogText());
		assertNull(shadowOf(main).getNextStartedActivity());
		// a link the router does not know, when it may not open a web page, is not taken
		assertFalse(PromotionParseUtil.parsePromotionUrl(main, "foo://unknown?gopage=none", false));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void searchBoxShowsGroupsAndHistoryAndOpensSearch() throws Exception {
		ActivityController<MainActivity> controller = startMainController();
		final MainActivity main = controller.get();
		main.findViewById(R.id.home_search).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening search swaps the toolbar's custom view for the search view.
		assertSame(main.getSearchView(), main.getActionBarToolbar().getCustomView());
		final ViewGroup panel = (ViewGroup) main.findViewById(R.id.list_pannel);
		await(() -> panel.getChildCount() == 2); // CF0036's group and the history
		View content = main.findViewById(R.id.list_content);
		// a keyword tapped is searched
		ListView list = (ListView) content;
		// Row 0 is the backend's keyword; tapping it starts a search with exactly that text.
		assertEquals("演示手机", ((CF0036Response.SearchItem) list.getItemAtPosition(0)).getItemName());
		list.performItemClick(null, 0, 0);
		assertEquals("演示手机", shadowOf(main).getNextStartedActivity().getStringExtra(Constants.PARAM_SEARCH));

		// an empty query opens nothing
		EditText box = (EditText) main.getSearchView().findViewById(R.id.search_edit);
		// A query of only spaces is empty after trimming, so no search starts.
		box.setText("   ");
		main.getSearchView().findViewById(R.id.search).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());

		box.setText(" 宽带 ");
		main.getSearchView().findViewById(R.id.search).performClick();
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The query is trimmed before it is sent.
		assertEquals("宽带", search.getStringExtra(Constants.PARAM_SEARCH));

		// the history panel lists it and clears it
		panel.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Resuming reloads the history, which now lists the newest search first.
		controller.pause().resume(); // back from SearchActivity
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("宽带", ((CF0036Response.SearchItem) list.getItemAtPosition(0)).getItemName());
		// The keyword tapped earlier is in the history too, below the typed query.
		assertEquals("演示手机", ((CF0036Response.SearchItem) list.getItemAtPosition(1)).getItemName());
		assertEquals(1, list.getFooterViewsCount());
		// The clear-history footer is not an item, and the adapter reports it disabled so item
		// clicks skip it.
		assertFalse("the footer's row is no item", list.getAdapter().isEnabled(list.getCount() - 1));
		tap(content, "清除历史记录");
		assertEquals(0, list.getFooterViewsCount());
		// Clearing writes an empty string under search_history in prefs_search rather than
		// removing the key.
		assertEquals("", main.getSharedPreferences("prefs_search", 0).getString("search_history", null));

		// back takes the search page off and gives the title bar back
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(main.getSearchView(), main.getActionBarToolbar().getCustomView());
		assertEquals("首页", ((TextView) main.findViewById(R.id.home_title)).getText().toString());
	}

	@Test
	public void locatedCityShownInTitleBar() throws Exception {
		// the location client is made once a process; earlier tests' application is gone
		java.lang.reflect.Field client = com.valvalio.QHwoyx.util.LocationUtil.class.getDeclaredField("mLocationClient");
		client.setAccessible(true);
		// Setting the static field to null makes LocationUtil build a new client for this test's
		// application.
		client.set(null, null);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("location", "36.62,101.78,西宁市,城中区").commit();
		final MainActivity main = startMain();
		final Spinner city = (Spinner) main.findViewById(R.id.home_city_spinner);
		await(() -> city.isShown() && city.getSelectedItem() != null);
		assertEquals("西宁市", city.getSelectedItem());
	}

	@Test
	public void businessPageCallsCardReaderAndLoadsOtherLinks() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", base + "/CssAppMenuServlet?userCode=demo&menuId=20031805");
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		// A callnative URL with a JSON body is taken by the client, which returns true to call the
		// card reader.
		assertTrue(client.shouldOverrideUrlLoading(web,
				"callnative://{\"method\":\"readIDData\",\"callbackFun\":\"cb\",\"callbackFun1\":\"cb1\"}"));
		// An ordinary backend URL returns false, so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(web, base + "/emallorder/choiceTreaty.do"));
	}

	@Test
	public void helpShowsBluetoothPairingOrHelpMenuPage() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class).putExtra("HELPID", "1");
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		WebView web = (WebView) help.findViewById(R.id.HelpwebView);
		// HELPID 1 loads inline HTML on pairing the reader, while HELPID 2 loads a menu page from
		// the backend.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("手机绑定蓝牙读卡器设备步骤"));

		help = Robolectric.buildActivity(HelpActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				HelpActivity.class).putExtra("HELPID", "2")).setup().get();
		web = (WebView) help.findViewById(R.id.HelpwebView);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "/CssAppMenuServlet?"));
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("menuId=20031821"));
	}

	@Test
	public void moreMenuOpensMenuPageAfterPermissionCheck() throws Exception {
		MainActivity main = startMain();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TextView) main.findViewById(R.id.login_account_input_edit)).setText("demo");
		((TextView) main.findViewById(R.id.login_psw_input_edit)).setText("123456");
		main.findViewById(R.id.login_btn).performClick();
		// The login has been answered once AppUtility holds the main info, which the more menu
		// needs for its permission check.
		await(() -> AppUtility.getInstance().getMainInfo() != null);

		ArrayList<C0004Response.Item> items = new ArrayList<C0004Response.Item>();
		for (String name : new String[] { "扫码返档", "实名返档", "缴费充值" }) {
			C0004Response.Item item = new C0004Response.Item();
			item.setName(name);
			items.add(item);
		}
		HomeMenuMoreActivity more = Robolectric.buildActivity(HomeMenuMoreActivity.class,
				new Intent(main, HomeMenuMoreActivity.class).putExtra("items", items)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		android.widget.GridView grid = (android.widget.GridView) more.findViewById(R.id.list);
		grid.performItemClick(null, 0, 0);
		// Position 0 opens SmfdActivity directly, without waiting on the backend.
		assertEquals(SmfdActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		grid.performItemClick(null, 1, 1);
		// Position 1 first waits on the backend's permission check, then opens the menu page with
		// the item's title.
		await(() -> shadowOf(more).peekNextStartedActivity() != null);
		Intent web = shadowOf(more).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").startsWith(base + "/CssAppMenuServlet?userCode=demo&menuId=20031805&title=实名返档"));
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void iphoneSixOpensUserPageWhoseBackBridgeCloses() throws Exception {
		IPhoneSixActivity six = Robolectric.buildActivity(IPhoneSixActivity.class).setup().get();
		six.findViewById(R.id.newUserProcessButton).performClick();
		Intent intent = shadowOf(six).getNextStartedActivity();
		assertEquals("new", intent.getStringExtra("user"));
		// The screen finishes itself after starting the user page.
		assertTrue(six.isFinishing());
		UserWebViewActivity page = Robolectric.buildActivity(UserWebViewActivity.class, intent).setup().get();
		Object woyx = shadowOf((WebView) page.findViewById(R.id.userWebView)).getJavascriptInterface("woyx");
		// getMethod needs the method to be public, and setAccessible covers a bridge class that is
		// not.
		java.lang.reflect.Method onBack = woyx.getClass().getMethod("onBack");
		onBack.setAccessible(true);
		onBack.invoke(woyx);
		// Idling runs whatever onBack posted to the main thread, after which the page is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.isFinishing());
	}
}
