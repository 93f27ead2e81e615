/*
 * Exercises the tools tab and the screens its tiles open under Robolectric, with a ShopBackend
 * started on a free port for each test. click, dialog and message are imported from
 * CardScreensTest, and await and login are static here. login sends the S0002 request straight
 * through the activity's JsonService and stores the reply in AppUtility, skipping the login form.
 * tearDown resets the backend's paid flag and drops the AppUtility instance; both are set through
 * static calls and so would otherwise carry into the next test.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.valvalio.QHwoyx.CardScreensTest.click;
import static com.valvalio.QHwoyx.CardScreensTest.dialog;
import static com.valvalio.QHwoyx.CardScreensTest.message;

import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.S0002Request;
import com.valvalio.app.mapp.model.rsp.S0002Response;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShopBackend;

/** The tools tab and the screens its tiles open, against the shop backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BusinessToolsTest {
	private ShopBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
		PrefUtility.put("first_start", false);
	}

	@After
	public void tearDown() {
		backend.stop();
		ShopBackend.setPaid(false);
		AppUtility.setInstance(null); // logged out again
	}

	/** Idles the main looper (where replies arrive) until the condition holds, at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Only tasks already due are run, with 20 ms real sleeps between checks; on timeout the
		// final assert fails the test instead of returning.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** Logs in as the stand-in's demo user, as the login tab does. */
	static void login(BaseActivity activity) throws InterruptedException {
		S0002Request request = new S0002Request();
		request.setUserCode("demo");
		request.setPassWd("123456");
		request.setAppType("31");
		// The callback runs when the reply reaches the main looper, and the await below spins it
		// until the main info is set. An error reply leaves the main info null, so the await fails
		// after 10 s.
		activity.mJsonService.requestS0002(activity, request, true, new JsonService.CallBack<S0002Response>() {
			@Override
			public void oncallback(S0002Response rsp) {
				AppUtility.getInstance().setUserCode(rsp.getUserInfo().getUserCode());
				AppUtility.getInstance().setMainInfo(rsp);
				AppUtility.getInstance().setUserInfo(rsp.getUserInfo());
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
		await(() -> AppUtility.getInstance().getMainInfo() != null);
	}

	@Test
	public void toolsTilesOpenTheirScreens() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity())
				.setup().get();
		((ViewGroup) main.findViewById(R.id.indicator)).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Parallel arrays in click order, not id order: each tile must start the screen at the
		// same index.
		int[] tiles = { R.id.item0, R.id.item2, R.id.item4, R.id.item5, R.id.item3, R.id.item1 };
		Class<?>[] screens = { SmfdActivity.class, XckhActivity.class, CucBarcodeActivity.class, XykdActivity.class,
				SimpleOrderWebViewActivity.class, WoSchoolActivity.class };
		Intent next = null;
		for (int i = 0; i < tiles.length; i++) {
			main.findViewById(tiles[i]).performClick();
			// Some tiles start their screen only after a backend reply, so the loop waits for an
			// intent first. getNextStartedActivity then consumes it, and the next round sees a
			// fresh intent.
			await(() -> shadowOf(main).peekNextStartedActivity() != null);
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Index 4 is item3, the web-view tile. Its intent carries the appweb.do URL and
			// URL-encoded post data whose destUrl points at the local backend.
			if (i == 4) {
				assertTrue(next.getStringExtra("url").endsWith("/cssapp/mapp/appweb.do"));
				assertTrue(next.getStringExtra("postdata").contains("&destUrl=http%3A%2F%2F127.0.0.1"));
			}
		}
		// 沃+校园 opens after the CF0040 permission check, with its marketing method
		assertEquals("2", next.getStringExtra("marketingMethods"));
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void xckhFindsOrdersAndOpensTheirActionsAndClosesOne() throws Exception {
		XckhActivity xckh = Robolectric.buildActivity(XckhActivity.class).setup().get();
		click(xckh, R.id.search);
		// With every search field empty the screen refuses locally with a toast, so no await is
		// needed.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("至少填写一项！"));
		type(xckh, R.id.phone_number, "18609719001");
		click(xckh, R.id.search);
		await(() -> xckh.findViewById(R.id.order_code) != null);
		assertEquals("WX901", ((TextView) xckh.findViewById(R.id.order_code)).getText().toString());

		int[] actions = { R.id.process, R.id.open_card, R.id.note };
		Class<?>[] screens = { XckhProcessActivity.class, XckhOpenCardActivity.class, XckhAddRemarkActivity.class };
		Intent next = null;
		for (int i = 0; i < actions.length; i++) {
			xckh.findViewById(actions[i]).performClick();
			next = shadowOf(xckh).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The process and open-card actions pass order_code WX901, while the remark action
			// passes orderID 901.
			assertEquals(i < 2 ? "WX901" : "901", next.getStringExtra(i < 2 ? "order_code" : "orderID"));
		}
		// The remark screen is built from the recorded intent so it gets the orderID extra;
		// submitting finishes it.
		XckhAddRemarkActivity remark = Robolectric.buildActivity(XckhAddRemarkActivity.class, next).setup().get();
		remark.findViewById(R.id.submitRemark).performClick();
		await(remark::isFinishing);

		xckh.findViewById(R.id.closeOrder).performClick();
		await(() -> "订单WX901已关闭".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void unionPayPaysOnlyWhenTheBankTakesTheCode() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionPayActivity.class).putExtra("order_id", "WX901");
		UnionPayActivity pay = Robolectric.buildActivity(UnionPayActivity.class, intent).setup().get();
		type(pay, R.id.edit_phone_number, "18609719001");
		type(pay, R.id.edit_bank, "6222021234567890");
		click(pay, R.id.mp_get_code);
		await(() -> "未开通银联支付".equals(ShadowToast.getTextOfLatestToast())); // billing: unpaid

		// Once the backend reports the account as paid, the same request sends a code and the
		// button stops being clickable.
		ShopBackend.setPaid(true);
		click(pay, R.id.mp_get_code);
		await(() -> !pay.findViewById(R.id.mp_get_code).isClickable());
		type(pay, R.id.verify_code_edit, "000000"); // not the code sent: no payment
		click(pay, R.id.submit);
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(pay, R.id.verify_code_edit, "123456");
		click(pay, R.id.submit);
		// Only the matching code leads to the success dialog, and its OK button closes the screen.
		await(() -> dialog() != null && "支付成功!".equals(message()));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(pay::isFinishing);
	}

	@Test
	public void woSchoolChecksTheNumberAndItsSmsCode() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WoSchoolActivity.class)
				.putExtra("marketingMethods", "2");
		WoSchoolActivity school = Robolectric.buildActivity(WoSchoolActivity.class, intent).setup().get();
		type(school, R.id.edit_phone_number, "18609710002");
		// Typing the number alone triggers the check, and the blacklist dialog appears without any
		// button being clicked.
		await(() -> dialog() != null && "该号码属于黑名单".equals(message()));
		dialog().dismiss();

		type(school, R.id.edit_phone_number, "18609710001");
		// A number that is accepted gets its city filled in from the backend.
		await(() -> "西宁".equals(((TextView) school.findViewById(R.id.city_value)).getText().toString()));
		click(school, R.id.mp_get_code);
		await(() -> !school.findViewById(R.id.mp_get_code).isClickable());
		type(school, R.id.verify_code_edit, "000000");
		click(school, R.id.btn_verify_code);
		await(() -> dialog() != null && "验证码错误".equals(message()));
		dialog().dismiss();
		type(school, R.id.verify_code_edit, "123456");
		click(school, R.id.btn_verify_code);
		// verify_code_ok becoming visible marks the code as accepted.
		await(() -> school.findViewById(R.id.verify_code_ok).getVisibility() == android.view.View.VISIBLE);
	}

	@Test
	public void uploadTestPostsThePictureChosen() throws Exception {
		// This 40 by 40 PNG in the app cache is the picture the chooser result will point to.
		java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
			android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		TestUpLoadActivity upload = Robolectric.buildActivity(TestUpLoadActivity.class).setup().get();
		upload.findViewById(R.id.btn).performClick();
		// The upload button opens a popup window, and its add_nomal entry starts the file chooser,
		// which is recorded as the next started activity.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.add_nomal).performClick(); // 从文件中选择
		Intent chooser = shadowOf(upload).getNextStartedActivity();
		shadowOf(upload).receiveResult(chooser, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(png)));
		await(() -> backend.getUploaded() != null);
		// Decoding the bytes the backend received back into a bitmap shows that the posted body is
		// a readable image.
		assertNotNull(android.graphics.BitmapFactory.decodeByteArray(backend.getUploaded(), 0,
				backend.getUploaded().length));
	}

	@Test
	public void woSchoolPromotionOrderGoesToPay() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WoSchoolActivity.class)
				.putExtra("marketingMethods", "1"); // promotion: name and ID typed, no SMS code
		WoSchoolActivity school = Robolectric.buildActivity(WoSchoolActivity.class, intent).setup().get();
		// a blacklisted number is refused at submit, without an SMS code to stop it
		type(school, R.id.edit_phone_number, "18609710002");
		await(() -> dialog() != null && "该号码属于黑名单".equals(message()));
		dialog().dismiss();
		click(school, R.id.submit);
		// Submit is refused with a toast straight away, from the earlier blacklist result.
		assertEquals("该号码属于黑名单", ShadowToast.getTextOfLatestToast());

		type(school, R.id.edit_phone_number, "18609710001");
		await(() -> "西宁".equals(((TextView) school.findViewById(R.id.city_value)).getText().toString()));
		type(school, R.id.area_address, "八一");
		android.widget.AutoCompleteTextView street = (android.widget.AutoCompleteTextView) school
				.findViewById(R.id.area_address);
		await(() -> street.getAdapter().getCount() == 1); // CF0029
		// A separate ListView over the street field's adapter lets onItemClick be called directly
		// with position 0, as a tap on the only suggestion would.
		android.widget.ListView suggestions = new android.widget.ListView(school);
		suggestions.setAdapter(street.getAdapter());
		school.onItemClick(suggestions, null, 0, 0); // the user taps the street
		TextView pkg = (TextView) school.findViewById(R.id.package_value);
		await(() -> "10M宽带 50元/月".equals(pkg.getText().toString())); // CF0035, then CF0046
		type(school, R.id.name_value, "赵六");
		type(school, R.id.identity_value, "630102199202021234");
		type(school, R.id.address_detail_value, "3号楼");
		type(school, R.id.contact_phone, "18609710001");
		click(school, R.id.submit);
		// An identity number that does not match the phone is refused with a dialog. The one the
		// backend pairs with the phone lets submit go on to create the order.
		await(() -> dialog() != null && "手机和身份证不一致".equals(message()));
		dialog().dismiss();

		type(school, R.id.identity_value, "630102199001011234");
		click(school, R.id.submit);
		await(() -> shadowOf(school).peekNextStartedActivity() != null); // CF0026, then pay
		Intent next = shadowOf(school).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
		// The pay screen gets the order as a serializable extra, and the school screen finishes
		// itself.
		assertNotNull(next.getSerializableExtra("order"));
		assertTrue(school.isFinishing());
	}
}
