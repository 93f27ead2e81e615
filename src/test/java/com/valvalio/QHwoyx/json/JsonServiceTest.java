package com.valvalio.QHwoyx.json;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.valvalio.QHwoyx.BaseActivity;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.S0002Request;
import com.valvalio.app.mapp.model.rsp.S0002Response;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class JsonServiceTest {
	private ShopBackend backend;
	private BaseActivity activity;
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		backend = new ShopBackend();
		PrefUtility.put("dev_url", "http://127.0.0.1:" + backend.start(0));
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private void login(String password) {
		S0002Request request = new S0002Request();
		request.setUserCode("demo");
		request.setPassWd(password);
		request.setAppType("31");
		activity.mJsonService.requestS0002(activity, request, true, new JsonService.CallBack<S0002Response>() {
			@Override
			public void oncallback(S0002Response response) {
				results.add(response);
			}

			@Override
			public void onErro(GXCHeader header) {
				results.add(header == null ? "no header" : header);
			}
		});
	}

	/** Idles the main looper (where AQuery delivers) until a callback came or an alert shows. */
	private void await(boolean forAlert) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && (forAlert
				? ShadowAlertDialog.getLatestAlertDialog() == null
						|| ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog
				: results.isEmpty())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loginRoundTrip() throws Exception {
		login("123456");
		await(false);
		assertEquals(1, results.size());
		S0002Response response = (S0002Response) results.get(0);
		assertEquals("1001", response.getUserInfo().getUserId());
		assertEquals("演示营业员", response.getUserInfo().getUserName());
	}

	@Test
	public void errorHeaderGoesToOnErro() throws Exception {
		login("wrong");
		await(false);
		assertEquals(1, results.size());
		GXCHeader header = (GXCHeader) results.get(0);
		assertEquals("0002", header.getRespCode());
		assertEquals("用户名或密码错误", header.getRespDesc());
	}

	@Test
	public void networkFailureRetriesThenAsks() throws Exception {
		final AtomicInteger hits = new AtomicInteger();
		HttpServer down = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		down.createContext("/", exchange -> {
			hits.incrementAndGet();
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		down.start();
		try {
			PrefUtility.put("dev_url", "http://127.0.0.1:" + down.getAddress().getPort());
			login("123456");
			await(true);
			assertEquals("three attempts before asking", 3, hits.get());
			assertTrue(results.isEmpty());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, results.size());
			assertEquals("no header", results.get(0));
		} finally {
			down.stop(0);
		}
	}
}
