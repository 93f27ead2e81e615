/*
 * Walks the goods detail screen and its choosers under Robolectric against a ShopBackend on a free
 * port. It then follows the OrderData that the buy button passes to the order form and on to
 * payment, and covers share and the goods list. The detail screen starts each chooser for a
 * result. choose builds the chooser from that pending intent, and giveBack hands its result code
 * and intent back to the detail screen and idles the looper. awaitText and awaitStarted poll the
 * main looper for up to ten seconds while backend replies arrive. value reaches the tappable value
 * cells of a PropertyView.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.view.HorizontalListView;
import com.valvalio.QHwoyx.view.PropertyView;
import com.valvalio.app.mapp.model.OrderData;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.HashMap;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import standin.ShopBackend;

/** Goods detail, its choosers, the order and its payment, and share, against the shop backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoodsOrderTest {
	private ShopBackend backend;

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		// start(0) returns the free port it took; dev_url must hold this base URL before any
		// screen is built.
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Idles the main looper until view shows text (bounded). */
	static void awaitText(View root, int id, String text) throws InterruptedException {
		// Each pass idles the main looper, looks the view up again because it may not be inflated
		// yet, and sleeps 20 ms so that replies can arrive; the loop stops after ten seconds.
		long end = System.currentTimeMillis() + 10000;
		TextView view = null;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			view = (TextView) root.findViewById(id);
			if (view != null && view.getText().toString().contains(text)) {
				return;
			}
			Thread.sleep(20);
		}
		// The failure shows the expected text and the last text seen; the latter is null if the id
		// never appeared under root.
		fail("expected " + text + " but was " + (view == null ? null : view.getText()));
	}

	static GoodsDetailActivity detail(String productId, String moduleId) {
		return detailScreen(productId, moduleId).get();
	}

	/**
	 * The detail screen reads its goods from a params HashMap extra. developerId is fixed, while
	 * productId and moduleId pick which goods the backend returns, as the different titles in the
	 * tests show.
	 */
	static ActivityController<GoodsDetailActivity> detailScreen(String productId, String moduleId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("productId", productId);
		params.put("moduleId", moduleId);
		params.put("developerId", "gxlt10016");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class)
				.putExtra("params", params);
		return Robolectric.buildActivity(GoodsDetailActivity.class, intent).setup();
	}

	@Test
	public void detailShowsTheGoodsAndBuysTheChosenSku() throws Exception {
		GoodsDetailActivity activity = detail("30091", "1004");
		View root = activity.getWindow().getDecorView();
		// The title appears only once the backend's goods reply has been applied, so the later
		// checks wait on it.
		awaitText(root, R.id.title, "演示手机");
		assertTrue(((TextView) root.findViewById(R.id.sold_price)).getText().toString().contains("1999"));

		root.findViewById(R.id.btn_buy).performClick();
		// Buying before any value is chosen is refused with the property_not_selected text naming
		// the first property.
		assertEquals(activity.getString(R.string.property_not_selected, "颜色"), ShadowToast.getTextOfLatestToast());

		VerticalViewPager pager = (VerticalViewPager) root.findViewById(R.id.verticalviewpager);
		// Item 1 is the detail page below; the go-to-top button brings the pager back to item 0
		// and hides itself.
		pager.setCurrentItem(1); // the detail page below
		root.findViewById(R.id.goto_top_btn).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, root.findViewById(R.id.goto_top_btn).getVisibility());
		awaitText(root, R.id.reply_content, "谢谢支持"); // the first evaluation with its reply
		assertEquals(View.VISIBLE, root.findViewById(R.id.reply_layout).getVisibility());
		// Picks the second value of the first property row; the index counts cells within the row.
		value((PropertyView) ((ViewGroup) root.findViewById(R.id.property_list)).getChildAt(0), 1).performClick();
		root.findViewById(R.id.btn_buy).performClick();
		// With the property chosen, the next check is the buy type, which is still unset.
		assertEquals("请选择方式", ShadowToast.getTextOfLatestToast());
		value((PropertyView) root.findViewById(R.id.type_layout), 0).performClick(); // the phone alone
		root.findViewById(R.id.btn_buy).performClick();

		// The started intent carries the OrderData; with the second value chosen, its SKU is S2.
		Intent next = shadowOf(activity).getNextStartedActivity();
		OrderData data = (OrderData) next.getSerializableExtra("data");
		assertEquals("S2", data.sku.getSkuId());
		// The form is built from the exact intent the detail screen started, so it gets the same
		// OrderData.
		OrderToFillActivity form = Robolectric.buildActivity(OrderToFillActivity.class, next).setup().get();
		String[] fields = { "王五", "18609710000", "西宁市城西区", "王五", "630102199001011234" };
		int[] ids = { R.id.receiver_name, R.id.receiver_phone, R.id.receiver_address, R.id.cert_name, R.id.cert_num };
		// fields and ids are parallel arrays, filled pairwise: receiver name, phone, address, then
		// certificate name and number.
		for (int i = 0; i < ids.length; i++) {
			((TextView) form.findViewById(ids[i])).setText(fields[i]);
		}
		((RadioButton) form.findViewById(R.id.pay_unionpay)).setChecked(true);
		// The order is posted and payment starts only after the backend answers, so awaitStarted
		// polls for the intent.
		form.findViewById(R.id.submit).performClick();
		Intent pay = awaitStarted(form);
		assertEquals(UnionPayActivity.class.getName(), pay.getComponent().getClassName());
		// The order id that reaches the payment screen comes from the backend and starts with WX.
		assertTrue(pay.getStringExtra("order_id").startsWith("WX"));
	}

	/** Built again (as on a rotation), the screen shows the goods in the fragments its pager restores. */
	@Test
	public void detailBuiltAgainShowsTheGoods() throws Exception {
		ActivityController<GoodsDetailActivity> screen = detailScreen("30091", "1004");
		awaitText(screen.get().getWindow().getDecorView(), R.id.title, "演示手机");
		// After recreate, screen.get() is a new instance, so the root view is looked up again.
		screen.recreate();
		View root = screen.get().getWindow().getDecorView();
		awaitText(root, R.id.title, "演示手机");
		assertTrue(((TextView) root.findViewById(R.id.sold_price)).getText().toString().contains("1999"));
	}

	@Test
	public void broadbandChooserFillsThePackageRowAndMaybeYouLikeOpensTheGoods() throws Exception {
		GoodsDetailActivity activity = detail("40010", "1011");
		View root = activity.getWindow().getDecorView();
		awaitText(root, R.id.title, "校园宽带");
		PropertyView row = (PropertyView) root.findViewById(R.id.broadband_layout);
		value(row, 0).performClick();
		// Tapping the broadband cell does not select it; it starts BroadbandSelectActivity for a
		// result instead.
		assertFalse(value(row, 0).isSelected());
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;

		BroadbandSelectActivity select = Robolectric.buildActivity(BroadbandSelectActivity.class, chooser).setup().get();
		((TextView) select.findViewById(R.id.search_edit)).setText("城东");
		select.findViewById(R.id.search_btn).performClick();
		ListView list = (ListView) select.findViewById(R.id.list);
		// The first list holds the areas matching the search; tapping one loads its packages into
		// the same list.
		awaitText(list, android.R.id.text1, "八一路");
		shadowOf(list).performItemClick(0);
		awaitText(list, android.R.id.text1, "10M宽带");
		shadowOf(list).performItemClick(0);
		// receiveResult delivers the chooser's result as if it had finished, and idling lets the
		// row show it.
		shadowOf(activity).receiveResult(chooser, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The cell shows the package name followed by its monthly fee.
		assertEquals("10M宽带 50元/月", ((TextView) value(row, 0)).getText().toString());
		root.findViewById(R.id.btn_buy).performClick();
		OrderData data = (OrderData) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data");
		assertEquals("K10", data.broadBandPkg.getPackCode());

		HorizontalListView like = (HorizontalListView) root.findViewById(R.id.list);
		// The backend gives one related goods item; tapping it opens another detail screen.
		assertEquals(1, like.getAdapter().getCount());
		like.performItemClick(like.getChildAt(0), 0, 0);
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
	}

	/** Runs the chooser detail started for a result and hands its result back. */
	static <T extends android.app.Activity> T choose(GoodsDetailActivity detail, Class<T> clazz) {
		// getNextStartedActivityForResult takes the pending request off the queue, so each chooser
		// can be taken once.
		Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The class is checked first, so a wrong chooser fails here rather than on a cast.
		assertEquals(clazz.getName(), chooser.getComponent().getClassName());
		return Robolectric.buildActivity(clazz, chooser).setup().get();
	}

	static void giveBack(GoodsDetailActivity detail, android.app.Activity chooser) {
		// chooser.getIntent() is the request intent; receiveResult matches it to the detail
		// screen's pending request to recover the request code.
		shadowOf(detail).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
				shadowOf(chooser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void contractNumberImageAndEvaluationChoosers() throws Exception {
		GoodsDetailActivity activity = detail("30091", "1004");
		View root = activity.getWindow().getDecorView();
		awaitText(root, R.id.title, "演示手机");
		// The first value of the property row and the contract type are chosen; choosing contract
		// starts ContractActivity.
		value((PropertyView) ((ViewGroup) root.findViewById(R.id.property_list)).getChildAt(0), 0).performClick();
		value((PropertyView) root.findViewById(R.id.type_layout), 1).performClick(); // contract

		ContractActivity contract = choose(activity, ContractActivity.class);
		ListView list = (ListView) contract.findViewById(R.id.list);
		awaitText(list, android.R.id.text1, "96元合约套餐");
		// Row 1 is the second contract, whose pkgId H136 is checked in the OrderData below.
		shadowOf(list).performItemClick(1);
		giveBack(activity, contract);
		root.findViewById(R.id.btn_buy).performClick();
		// A contract alone is not enough, because the contract type also needs a number.
		assertEquals("请选择号码", ShadowToast.getTextOfLatestToast());

		value((PropertyView) root.findViewById(R.id.number_layout), 0).performClick();
		PhoneNumberSearchActivity numbers = choose(activity, PhoneNumberSearchActivity.class);
		list = (ListView) numbers.findViewById(R.id.list);
		// Waits for numbers beginning 186 from the number search before picking the first one.
		awaitText(list, android.R.id.text1, "186");
		shadowOf(list).performItemClick(0);
		giveBack(activity, numbers);
		root.findViewById(R.id.btn_buy).performClick();
		OrderData data = (OrderData) shadowOf(activity).getNextStartedActivity().getSerializableExtra("data");
		assertEquals("H136", data.contactPackage.getPkgId());
		// contactType is 2 after value 1 of the type row was chosen.
		assertEquals("2", data.contactType);
		assertNotNull(data.number.getPhoneNum());

		ViewGroup gallery = (ViewGroup) root.findViewById(R.id.image_gallery);
		gallery.getChildAt(0).performClick();
		Intent images = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, images.getStringArrayListExtra("imagelist").size());
		// Built only to check that ImageViewActivity sets up with that image list.
		Robolectric.buildActivity(ImageViewActivity.class, images).setup();

		root.findViewById(R.id.evaluate_layout).performClick();
		EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		// The middle rating tab shows its count from the backend in its label.
		assertEquals("中评(1)", ((TextView) evaluate.findViewById(R.id.evaluate_middle)).getText().toString());
		evaluate.findViewById(R.id.evaluate_middle).performClick();
		awaitText(evaluate.getWindow().getDecorView(), R.id.content, "发货有点慢");
	}

	@Test
	public void cardPackageChooserFillsThePackageRow() throws Exception {
		GoodsDetailActivity activity = detail("20010", "1002");
		View root = activity.getWindow().getDecorView();
		awaitText(root, R.id.title, "沃派上网卡");
		PropertyView row = (PropertyView) root.findViewById(R.id.package_layout);
		value(row, 0).performClick();
		PropertySelectActivity packages = choose(activity, PropertySelectActivity.class);
		// The chooser's title carries the package row's name and its monthly fee.
		assertEquals("套餐(月付58)", packages.getTitle().toString());
		shadowOf((ListView) packages.findViewById(R.id.list)).performItemClick(0);
		giveBack(activity, packages);
		assertEquals("58元上网套餐", ((TextView) value(row, 0)).getText().toString());
		root.findViewById(R.id.btn_buy).performClick();
		assertEquals("请选择号码", ShadowToast.getTextOfLatestToast()); // the package is chosen, the number not yet
	}

	@Test
	public void shareShowsTheGoodsAndTheAppThroughTheSharePanel() throws Exception {
		GoodsDetailActivity activity = detail("30091", "1004");
		View root = activity.getWindow().getDecorView();
		awaitText(root, R.id.title, "演示手机");
		root.findViewById(R.id.share).performClick();
		// OnekeyShare.getLastShown gives the fields of the share panel that was shown last.
		assertEquals("演示手机", OnekeyShare.getLastShown().get("title"));
		assertEquals("http://shop.example/p/30091", OnekeyShare.getLastShown().get("url"));

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The logo screen starts MainActivity after a delay, and idling 1.5 s of looper time fires
		// it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(logo).getNextStartedActivity())
				.setup().get();
		main.findViewById(R.id.home_share).performClick(); // CF0056
		long end = System.currentTimeMillis() + 10000;
		// The home share panel may open only after a backend reply, so the loop idles for at most
		// ten seconds until its title is the app's.
		while (!"营业助手".equals(OnekeyShare.getLastShown().get("title")) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals("营业助手", OnekeyShare.getLastShown().get("title"));
	}

	@Test
	public void goodsListShowsTheModulesListAndItsSearchMenuOpensSearch() throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("moduleId", "1004");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsListActivity.class)
				.putExtra("params", params).putExtra("go_search", true);
		GoodsListActivity activity = Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The list is a WebView fragment in the container, and the fragment's view is the WebView
		// itself.
		WebView web = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/emallorder/choiceTreaty.do?moduleId=1004"));
		// A detail URL is taken over by the app: shouldOverrideUrlLoading returns true and starts
		// GoodsDetailActivity with the productId from the query.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://shop.example/emallorder/choiceTreatyDetail.do?productId=30091&moduleId=1004"));
		Intent goods = shadowOf(activity).getNextStartedActivity();
		assertEquals("30091", ((HashMap<?, ?>) goods.getSerializableExtra("params")).get("productId"));
		// RoboMenuItem drives the options-menu handler without inflating a menu.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search screen receives the same params map that the list was given.
		assertEquals(params, search.getSerializableExtra("params"));
	}

	static View value(PropertyView property, int index) {
		// Child 1 of a PropertyView holds its value cells, so value(row, 0) is the first option of
		// that row.
		return ((ViewGroup) property.getChildAt(1)).getChildAt(index);
	}

	static Intent awaitStarted(android.app.Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		Intent intent = null;
		// Polls for up to ten seconds; getNextStartedActivity removes the intent it returns, so
		// the caller gets it once.
		while (intent == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(activity).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull(intent);
		return intent;
	}
}
