/*
 * Checks stock and payment rules against a ShopBackend server that each test starts on a local
 * port, with its address stored under "dev_url" before any activity is built. The first test opens
 * goods details through GoodsOrderTest.detail and idles the main looper until the screen reflects
 * the server's reply. The second test submits OrderToFillActivity through form and follows the
 * started intents into the pay page. It then uses ShopBackend.setPaid to show that a payment
 * reaches the completion page only once the server reports the order paid.
 */
package com.valvalio.QHwoyx;

import static com.valvalio.QHwoyx.GoodsOrderTest.awaitStarted;
import static com.valvalio.QHwoyx.GoodsOrderTest.awaitText;
import static com.valvalio.QHwoyx.GoodsOrderTest.detail;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.app.mapp.model.OrderData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.ShopBackend;

/** The rules the goods and order jobs rest on: stock, missing goods, and payments that stay unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest {
	private ShopBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		// The value start(0) returns becomes the port of the base URL the app requests, so this
		// must run before any activity is built.
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
	}

	@After
	public void tearDown() {
		// setPaid is called on the class, so its flag outlives the instance; resetting it here
		// keeps a paid state from leaking into the next test.
		ShopBackend.setPaid(false);
		backend.stop();
	}

	@Test
	public void soldOutGoodsCannotBeBoughtAndMissingGoodsShowNoContent() throws Exception {
		GoodsDetailActivity activity = detail("50010", "1005");
		View root = activity.getWindow().getDecorView();
		awaitText(root, R.id.title, "售罄配件");
		// Sold-out goods show the no-inventory text, and pressing buy only raises a toast and
		// starts no activity.
		assertEquals(activity.getString(R.string.no_inventory), ((TextView) root.findViewById(R.id.inventory)).getText());
		root.findViewById(R.id.btn_buy).performClick();
		assertEquals("暂时无货，请选择其他商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// An unknown goods id: the loop idles the main looper in 20 ms steps for up to 10 s until
		// the reply hides the bottom bar, then checks the no-content view replaced the title.
		activity = detail("99999", "1004");
		root = activity.getWindow().getDecorView();
		long end = System.currentTimeMillis() + 10000;
		while (root.findViewById(R.id.bottom_layout).getVisibility() != View.GONE && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(View.GONE, root.findViewById(R.id.bottom_layout).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.nocontent).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.title).getVisibility());
	}

	/**
	 * Builds the order form with an empty OrderData, fills receiver and certificate fields, checks
	 * the given payment button and submits; callers pass the result to awaitStarted to get the
	 * intent the submit launched.
	 */
	private static OrderToFillActivity form(int payType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderToFillActivity.class)
				.putExtra("data", new OrderData());
		OrderToFillActivity form = Robolectric.buildActivity(OrderToFillActivity.class, intent).setup().get();
		// fields and ids are paired by index, so both arrays must keep the same length and order.
		String[] fields = { "王五", "18609710000", "西宁市城西区", "王五", "630102199001011234" };
		int[] ids = { R.id.receiver_name, R.id.receiver_phone, R.id.receiver_address, R.id.cert_name, R.id.cert_num };
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(fields[i]);
		}
		((RadioButton) form.findViewById(payType)).setChecked(true);
		form.findViewById(R.id.submit).performClick();
		return form;
	}

	@Test
	public void everyPaymentLeavesTheOrderUnpaidUnlessSetPaid() throws Exception {
		// Offline payment skips the pay page and opens WebViewActivity on the completion URL with
		// payType=2.
		Intent wo = awaitStarted(form(R.id.pay_offline)); // the Wo-school pay page
		assertEquals(WebViewActivity.class.getName(), wo.getComponent().getClassName());
		assertTrue(wo.getStringExtra("url").contains("/emallcardorder/completion.do?payType=2&orderCode=WX"));

		Intent online = awaitStarted(form(R.id.pay_online));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, online).setup().get();
		ListView ways = (ListView) pay.findViewById(R.id.list);
		// The first payment way fails at once with a toast and leaves the order unpaid.
		shadowOf(ways).performItemClick(0); // WeChat
		assertEquals("微信支付未完成", ShadowToast.getTextOfLatestToast());
		shadowOf(ways).performItemClick(1); // Alipay web pay: the stand-in answers "error"
		long end = System.currentTimeMillis() + 10000;
		// The second way's reply arrives on the main looper, so the loop idles it in 20 ms steps
		// for up to 10 s until the error toast shows.
		while (!"订单校验支付生成错误!".equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("订单校验支付生成错误!", ShadowToast.getTextOfLatestToast());
		// A failed payment keeps PayActivity open so another way can be picked.
		assertFalse(pay.isFinishing());

		// With the server now reporting paid, the same click leads to DetailWebViewActivity on the
		// completion URL with payType=1.
		ShopBackend.setPaid(true);
		shadowOf(ways).performItemClick(1);
		Intent paid = awaitStarted(pay);
		assertEquals(DetailWebViewActivity.class.getName(), paid.getComponent().getClassName());
		assertTrue(paid.getStringExtra("url").contains("completion.do?payType=1&orderCode=WX"));
	}
}
