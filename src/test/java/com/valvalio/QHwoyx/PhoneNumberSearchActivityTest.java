/*
 * Checks that PhoneNumberSearchActivity lists the numbers for its productId extra, narrows the
 * list through the search box, and finishes with RESULT_OK and the picked PhoneNums under
 * "selectphonenum". A ShopBackend server on a local port answers the requests. Replies are
 * delivered on the main looper, so each step waits through awaitRows before it checks the list.
 */
package com.valvalio.QHwoyx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.app.mapp.model.rsp.CF0025Response.PhoneNums;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.ShopBackend;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberSearchActivityTest {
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

	/** Idles the main looper (where the replies arrive) until the list shows rows rows. */
	private void awaitRows(ListView list, int rows) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The adapter stays null until the first reply, so both cases keep the loop going; after
		// 10 s the final assert fails and reports the count that was last seen.
		while (System.currentTimeMillis() < end && (list.getAdapter() == null || list.getAdapter().getCount() != rows)) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(rows, list.getAdapter().getCount());
	}

	@Test
	public void listsNumbersFiltersAndReturnsThePickedOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneNumberSearchActivity.class)
				.putExtra("productId", "30091");
		PhoneNumberSearchActivity activity = Robolectric.buildActivity(PhoneNumberSearchActivity.class, intent)
				.setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The server's list for product 30091 holds three numbers; searching for "8888" leaves one
		// of them.
		awaitRows(list, 3);

		((EditText) activity.findViewById(R.id.search_edit)).setText("8888");
		activity.findViewById(R.id.search_btn).performClick();
		awaitRows(list, 1);
		// Clicking row 0 of the filtered list must return that row, not the first row of the full
		// list.
		shadowOf(list).performItemClick(0);

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		PhoneNums picked = (PhoneNums) shadow.getResultIntent().getSerializableExtra("selectphonenum");
		assertEquals("18609718888", picked.getPhoneNum());
	}
}
