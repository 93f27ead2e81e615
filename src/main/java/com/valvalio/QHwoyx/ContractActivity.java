/*
 * Loads the contract packages with one CF0024 call in onCreate and keeps the reply in mResponse.
 * Every tap then indexes the same package list that built the rows. Taps can only come after the
 * reply, since the list is empty until then.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.MoneyUtils;
import com.valvalio.app.mapp.model.ContractTypeProp;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0024Request;
import com.valvalio.app.mapp.model.rsp.CF0024Response;
import com.valvalio.app.mapp.model.rsp.CF0024Response.PackageTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract packages of the SKU in "params" (skuId, productId, moduleId, developerId; JsonService
 * sends them with CF0024). Tapping one returns the contract type as "selectedId", the package as
 * "package" and the month bill it binds to as "lowcost"; the package sent in is shown checked.
 */
public class ContractActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private CF0024Response mResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("选择合约");
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty_text));
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setOnItemClickListener(this);
		mJsonService.requestCF0024(this, new CF0024Request(), true, new JsonService.CallBack<CF0024Response>() {
			@Override
			public void oncallback(CF0024Response response) {
				showPackages(response);
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}

	private void showPackages(CF0024Response response) {
		mResponse = response;
		PackageTypes current = (PackageTypes) getIntent().getSerializableExtra(Constants.PARAM_PACKAGE);
		List<String> names = new ArrayList<String>();
		for (PackageTypes t : getTypes()) {
			// Each row reads: name, calls, data, and the month range price with a unit prefix from
			// MoneyUtils.
			names.add(t.getPackageName() + "，通话" + t.getPackageInlandVoice() + "，流量" + t.getPackageInlandFlow()
					+ "，" + MoneyUtils.AddUnitPrefix(t.getSelectMonthData().getRangePrice()));
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		// Without a current package no row is ticked; otherwise only rows whose pkgId is equal are
		// ticked.
		for (int i = 0; current != null && i < names.size(); i++) {
			mListView.setItemChecked(i, getTypes().get(i).getPkgId().equals(current.getPkgId()));
		}
	}

	private List<PackageTypes> getTypes() {
		// A reply without package types gives an empty list rather than null.
		return mResponse.getPackageType() != null ? mResponse.getPackageType() : new ArrayList<PackageTypes>();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long bill = 0;
		try {
			// A missing or non-numeric month bill makes parseLong throw NumberFormatException,
			// which leaves bill at 0.
			bill = Long.parseLong(mResponse.getPackageMonthBill());
		} catch (NumberFormatException e) {
			// no month bill: 0
		}
		Intent data = new Intent();
		// The selected id is always the contract property's value, whichever row was tapped.
		data.putExtra(Constants.PARAM_SELECTEDID, ContractTypeProp.PROP_CONTRACT.getPropertyValueId());
		data.putExtra(Constants.PARAM_PACKAGE, getTypes().get(position));
		// The text is ready to show: a fixed label plus the bill as formatted by MoneyUtils.
		data.putExtra(Constants.PARAM_LOWCOST, "月最低消费" + MoneyUtils.formatToMoney1000(bill));
		setResult(RESULT_OK, data);
		finish();
	}
}
