/*
 * Reads "order_code", shows it above the list, and sends it in a CF0052 request. Each returned
 * status becomes one row, in server order. A null list gives no rows, and a failed request sets no
 * adapter, so in both cases the empty view shows.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0052Request;
import com.valvalio.app.mapp.model.rsp.CF0052Response;
import com.valvalio.app.mapp.model.rsp.OrderIomStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The progress of the order sent as "order_code" (CF0052): each step with its time.
 */
public class XckhProcessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("订单进度");
		String orderCode = getIntent().getStringExtra("order_code");
		TextView summary = (TextView) findViewById(R.id.summary);
		summary.setVisibility(View.VISIBLE);
		// A missing extra shows as "null" after the label, because string concatenation prints
		// null that way.
		summary.setText("订单号：" + orderCode);
		final ListView listView = (ListView) findViewById(R.id.list);
		// Set before the request, so the empty text shows until rows arrive.
		listView.setEmptyView(findViewById(R.id.empty_text));
		CF0052Request request = new CF0052Request();
		request.setOrderCode(orderCode);
		mJsonService.requestCF0052(this, request, true, new JsonService.CallBack<CF0052Response>() {
			@Override
			public void oncallback(CF0052Response response) {
				List<String> rows = new ArrayList<String>();
				if (response.getOrderList() != null) {
					for (OrderIomStatus status : response.getOrderList()) {
						// Each row is the step's time, two spaces, then its status.
						rows.add(status.getIomTime() + "  " + status.getIomStatus());
					}
				}
				listView.setAdapter(new ArrayAdapter<String>(XckhProcessActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}
}
