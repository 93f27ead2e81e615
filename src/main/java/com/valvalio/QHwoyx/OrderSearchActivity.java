/*
 * The search button sends the trimmed phone number in a CF0041 request for the first 20 orders.
 * The callback keeps the orders in mOrders and shows one two-line row per order, so row positions
 * match list indexes. An item click passes that order's code as "order_code" to
 * XckhProcessActivity. A failed request leaves the previous list showing.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0041Request;
import com.valvalio.app.mapp.model.rsp.CF0041Response;
import com.valvalio.app.mapp.model.rsp.OrderData;

import java.util.ArrayList;
import java.util.List;

/**
 * The order list of a link's "qry" page: the orders of the number typed (CF0041, first 20); tapping
 * one shows its progress (XckhProcessActivity).
 */
public class OrderSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private EditText mPhoneEdit;
	private ListView mListView;
	/**
	 * Kept in step with the adapter's rows; it starts empty, and no row can be clicked before the
	 * first answer arrives.
	 */
	private List<OrderData> mOrders = new ArrayList<OrderData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("订单查询");
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		mPhoneEdit = (EditText) findViewById(R.id.search_edit);
		mPhoneEdit.setHint("下单手机号码");
		findViewById(R.id.search_btn).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty_text));
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// An empty field stops here with a toast and sends no request; spaces alone pass this
		// check but trim to an empty phone.
		if (TextUtils.isEmpty(mPhoneEdit.getText())) {
			ToastUtil.show(this, "请输入手机号码");
			return;
		}
		CF0041Request request = new CF0041Request();
		request.setPhone(mPhoneEdit.getText().toString().trim());
		// Start 0 with count 20 asks for the first page only, and no later page is ever requested.
		request.setStart(0);
		request.setCount(20);
		mJsonService.requestCF0041(this, request, true, new JsonService.CallBack<CF0041Response>() {
			@Override
			public void oncallback(CF0041Response response) {
				// A null list becomes empty, so the loop runs safely and the empty view shows.
				mOrders = response.getOrderData() != null ? response.getOrderData() : new ArrayList<OrderData>();
				List<String> rows = new ArrayList<String>();
				for (OrderData order : mOrders) {
					// Each row is the order code, two spaces and the status name, then on the next
					// line the customer name, two spaces and the creation time.
					rows.add(order.getOrderCode() + "  " + order.getOrderStatuName() + "\n" + order.getCustName() + "  "
							+ order.getCreateTime());
				}
				mListView.setAdapter(new ArrayAdapter<String>(OrderSearchActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putString("order_code", mOrders.get(position).getOrderCode());
		launch(XckhProcessActivity.class, bundle);
	}
}
