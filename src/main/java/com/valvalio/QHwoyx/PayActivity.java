/*
 * Shows the order code from the "order" extra and lists the two pay names. The tapped row's
 * position indexes PAY_NAMES, and that name goes with the order to OrderHelper.payOnline, which
 * picks the way to pay. The screen stays open afterwards.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.QHwoyx.util.OrderHelper;
import com.valvalio.app.mapp.model.rsp.CF0026Response;

/**
 * Online payment of the order sent as "order" (a CF0026Response): the ways OrderHelper.payOnline
 * knows, by their names; tapping one pays with it.
 */
public class PayActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * These serve both as the list labels and as the keys given to payOnline, so they must match
	 * what payOnline accepts.
	 */
	private static final String[] PAY_NAMES = { OrderHelper.WX_PAY, OrderHelper.ALI_WEB_PAY };
	private CF0026Response mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("订单支付");
		mOrder = (CF0026Response) getIntent().getSerializableExtra("order");
		TextView summary = (TextView) findViewById(R.id.summary);
		summary.setVisibility(View.VISIBLE);
		summary.setText("订单号：" + mOrder.getOrderCode());
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PAY_NAMES));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		OrderHelper.payOnline(this, PAY_NAMES[position], mOrder);
	}
}
