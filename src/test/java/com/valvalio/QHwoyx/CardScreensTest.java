/*
 * Drives the Bluetooth card-reading screens under Robolectric, with ShadowReaderSocket in place of
 * the reader socket so that StandInReader answers with the IdCard and Sim set in setUp. setUp
 * starts a ShopBackend on a free port and stores its base URL under dev_url. It also grants
 * BLUETOOTH_CONNECT and points the decoder host and port preferences at a local DecoderServer;
 * tearDown releases all three and logs out. Each test pairs a reader by name with pair, taps
 * through click and picks from the reader list with pick. It then waits on the background read
 * with BusinessToolsTest.await and checks the fields, dialogs, started intents or the Sim.
 */
package com.valvalio.QHwoyx;

import static com.valvalio.QHwoyx.BusinessToolsTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.PrefUtility;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ShopBackend;
import standin.reader.DecoderServer;
import standin.reader.IdCard;
import standin.reader.ShadowReaderSocket;
import standin.reader.Sim;
import standin.reader.StandInReader;

/** The screens that read a card over Bluetooth, against the reader, decoder and shop backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowReaderSocket.class)
public class CardScreensTest {
	/**
	 * The one hardware address used by StandInReader, pair and getRemoteDevice, so the bonded
	 * device and the reader that answers on the socket are the same one.
	 */
	private static final String MAC = "00:15:83:6D:58:07";
	private ShopBackend backend;
	private StandInReader device;
	private DecoderServer decoder;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		// start(0) lets the backend take any free port and returns it; dev_url has to hold this
		// base URL before any screen is built.
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
		// Granted on the shadow application before each screen is built, so the screens' Bluetooth
		// calls run with BLUETOOTH_CONNECT held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		device = new StandInReader(MAC);
		// The card the reader returns; the name and ID number fields checked after a read must
		// match this card.
		device.card = new IdCard("王五", "1", "01", "19850505", "西宁市城东区八一路1号", "630102198505051234",
				"西宁市公安局", "20150101", "20350101");
		// The SIM's ICCID is what the open-card screen reads, and the IMSI and SMSC it is given
		// are written back into this Sim.
		device.sim = new Sim("89860114831012345678");
		decoder = new DecoderServer();
		// commit rather than apply writes the decoder settings synchronously, so the screens see
		// them as soon as they are built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("mellemex_decoder_host", "127.0.0.1").putInt("mellemex_decoder_port", decoder.getPort())
				.commit();
	}

	@After
	public void tearDown() throws Exception {
		// Every resource started in setUp is released, so the next test gets fresh ports and a
		// fresh reader.
		device.remove();
		decoder.close();
		backend.stop();
		AppUtility.setInstance(null); // logged out again
	}

	/**
	 * Enables the shadow adapter and makes the device at MAC its only bonded device under the
	 * given name; each test passes the name its screen expects to list.
	 */
	private static void pair(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice d = adapter.getRemoteDevice(MAC);
		shadowOf(d).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(d));
	}

	/**
	 * Walks the shown dialogs newest first and returns the top one still showing, skipping a
	 * ProgressDialog so a spinner is never taken for the result. Returns null when none is up, so
	 * message and pick need a dialog already showing.
	 */
	static AlertDialog dialog() {
		java.util.List<android.app.Dialog> shown = ShadowAlertDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof android.app.ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** A tap; ButterKnife takes the next one after the main looper has run. */
	static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String message() {
		// Throws NullPointerException when no dialog is showing; call it only after a dialog is
		// known to be up.
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** The user picks the first reader in the list. */
	private static void pick(AlertDialog picker) {
		// No row view is passed, only position 0, so the first bonded reader in the list is
		// chosen.
		picker.getListView().performItemClick(null, 0, 0);
	}

	private static String text(BaseActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void smfdReadsTheCardAndSendsYx001ThenOpensTheMenuPage() throws Exception {
		pair("ID_Reader_0001");
		// a bonded device whose name is not known yet is left out of the list
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// The unnamed device is first in iteration order, so the one-row list checked below shows
		// that it was dropped rather than the named reader.
		shadowOf(adapter).setBondedDevices(new java.util.LinkedHashSet<BluetoothDevice>(
				java.util.Arrays.asList(adapter.getRemoteDevice("00:15:83:6D:58:99"), adapter.getRemoteDevice(MAC))));
		org.robolectric.android.controller.ActivityController<SmfdActivity> screen =
				Robolectric.buildActivity(SmfdActivity.class).setup();
		SmfdActivity smfd = screen.get();
		// The login comes first because the submitted order carries the user, seen as
		// userCode=demo in the menu URL checked at the end.
		BusinessToolsTest.login(smfd);
		click(smfd, R.id.identity_btn);
		// With the number field empty, the identity button only raises a toast and opens no reader
		// list.
		assertEquals("请输入返档号码", ShadowToast.getTextOfLatestToast());

		((EditText) smfd.findViewById(R.id.number_value)).setText("18609719001");
		click(smfd, R.id.identity_btn);
		assertEquals(1, dialog().getListView().getCount());
		screen.pause().resume(); // the screen went off while the list was open
		pick(dialog());
		// The card is read off the main thread; a non-empty ID field means the decoder has
		// answered.
		await(() -> text(smfd, R.id.id_value).length() > 0);
		assertEquals("王五", text(smfd, R.id.name_value).trim());
		assertEquals("630102198505051234", text(smfd, R.id.id_value));

		click(smfd, R.id.submit);
		// The positive button of the confirm dialog sends the order, which then starts the menu
		// page.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent queued, so getNextStartedActivity can still take it below.
		await(() -> shadowOf(smfd).peekNextStartedActivity() != null);
		String url = shadowOf(smfd).getNextStartedActivity().getStringExtra("url");
		// The URL itself is the failure message, so a mismatch shows what was built.
		assertTrue(url, url.contains("/CssAppMenuServlet?userCode=demo&menuId=20031808&cssOrderId=CSS"));
		// A successful submit clears the number field for the next customer.
		assertEquals("", text(smfd, R.id.number_value));
	}

	@Test
	public void smfdShowsWhyTheCardCannotBeRead() throws Exception {
		// The adapter is on but nothing is bonded, so the first tap reaches the not-paired dialog.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		org.robolectric.android.controller.ActivityController<SmfdActivity> screen =
				Robolectric.buildActivity(SmfdActivity.class).setup();
		SmfdActivity smfd = screen.get();
		((EditText) smfd.findViewById(R.id.number_value)).setText("18609719001");
		click(smfd, R.id.identity_btn);
		assertTrue(message().contains("未与蓝牙身份证读卡器配对"));
		// Dismissing this dialog keeps dialog() from returning it in place of the reader picker
		// later.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// the decoder server cannot be reached
		int closed;
		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// decoder connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		PreferenceManager.getDefaultSharedPreferences(smfd).edit().putInt("mellemex_decoder_port", closed).commit();
		pair("ID_Reader_0001"); // in the phone's settings, then back
		screen.pause().resume();
		click(smfd, R.id.identity_btn);
		AlertDialog picker = dialog();
		pick(picker);
		// The picker may still count as showing, so the wait is for a dialog other than it: the
		// decoder failure message.
		await(() -> dialog() != null && dialog() != picker);
		assertEquals("连接解码服务器失败", message());
		// A failed decode leaves the ID field empty.
		assertEquals("", text(smfd, R.id.id_value));
	}

	@Test
	public void xckhOpenCardReadsTheIccidAndWritesTheImsiTheBackendGives() throws Exception {
		// This screen expects a reader under a different name than the identity screen.
		pair("KT8000_1234");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XckhOpenCardActivity.class)
				.putExtra("order_code", "WX901");
		org.robolectric.android.controller.ActivityController<XckhOpenCardActivity> screen =
				Robolectric.buildActivity(XckhOpenCardActivity.class, intent).setup();
		XckhOpenCardActivity open = screen.get();
		await(() -> text(open, R.id.id_value).length() > 0); // CF0048: the customer is verified
		click(open, R.id.submit);
		screen.pause().resume(); // the screen went off while the list was open
		pick(dialog());
		await(() -> dialog() != null && message().equals("开卡成功"));
		// Worked example: the expected IMSI is 46001 followed by "4831012345678".substring(3),
		// which is 1012345678, the last ten digits of the ICCID, giving 460011012345678.
		assertEquals("46001" + "4831012345678".substring(3), device.sim.imsi());
		assertEquals("13010591500", device.sim.smsc());
		// Submit is enabled again after success, so another card can be opened.
		assertTrue(open.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void xckhOpenCardWithoutAPairedReaderLetsTheUserSubmitAgain() throws Exception {
		// No device is bonded, so the submit below finds nothing to pick from.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XckhOpenCardActivity.class)
				.putExtra("order_code", "WX901");
		XckhOpenCardActivity open = Robolectric.buildActivity(XckhOpenCardActivity.class, intent).setup().get();
		await(() -> text(open, R.id.id_value).length() > 0);
		click(open, R.id.submit);
		assertEquals("没有配对的设备", ShadowToast.getTextOfLatestToast());
		// The failure leaves submit enabled, so the user can pair a reader and try again.
		assertTrue(open.findViewById(R.id.submit).isEnabled());
	}

	@Test
	public void simpleOrderPostsItsPageAndAnswersTheBridgesCardRead() throws Exception {
		pair("KT8000_1234");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleOrderWebViewActivity.class)
				.putExtra("url", "http://127.0.0.1/cssapp/mapp/appweb.do").putExtra("postdata", "sessionId=&destUrl=x")
				.putExtra("title", "简易下单");
		org.robolectric.android.controller.ActivityController<SimpleOrderWebViewActivity> screen =
				Robolectric.buildActivity(SimpleOrderWebViewActivity.class, intent).setup();
		SimpleOrderWebViewActivity page = screen.get();
		android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.pull_refresh_webview);
		assertEquals("简易下单", page.getTitle().toString());

		// the page's script calls woyx.readIdentity() on the bridge thread
		Object bridge = shadowOf(web).getJavascriptInterface("woyx");
		// getMethod finds only public methods, and setAccessible is still needed when the bridge's
		// own class is not public.
		java.lang.reflect.Method read = bridge.getClass().getMethod("readIdentity");
		read.setAccessible(true);
		// The thread is joined, so readIdentity has returned before the test waits. The exception
		// is wrapped as unchecked because a Runnable cannot throw checked ones.
		Thread js = new Thread(() -> {
			try {
				read.invoke(bridge);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		js.start();
		js.join();
		await(() -> dialog() != null);
		screen.pause().resume(); // the screen went off while the list was open
		pick(dialog());
		// The page gets the card back as a javascript: URL that calls refreshWebView with the name
		// and the ID number.
		await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:refreshWebView("));
		// Spaces are removed, so the check does not depend on the spacing of the generated call.
		assertEquals("javascript:refreshWebView('王五','630102198505051234')", shadowOf(web).getLastLoadedUrl()
				.replace(" ", ""));
	}
}
