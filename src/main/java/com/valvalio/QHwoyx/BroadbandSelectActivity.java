/*
 * Drives a two-step list. A search fills it with addresses from CF0029, tapping an address asks
 * CF0035 for its packages and swaps the list to them, and tapping a package returns the choice.
 * mBroadband tells the modes apart: null means addresses are shown, otherwise packages. A new
 * search always goes back to address mode.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0029Request;
import com.valvalio.app.mapp.model.req.CF0035Request;
import com.valvalio.app.mapp.model.rsp.Area;
import com.valvalio.app.mapp.model.rsp.CF0029Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response.BroadBandPkg;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadband choice: a city of "cities", an address found by the words typed (CF0029), then one of
 * the address's packages in module "moduleId" (CF0035). Returns "city", "address", "package" and
 * the whole CF0035 reply as "broadband". The previous "city" and "address" are offered again.
 */
public class BroadbandSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * The spinner shows these in the same order, so a spinner position indexes this list.
	 */
	private List<Area> mCities;
	private Spinner mCitySpinner;
	private EditText mAddressEdit;
	private ListView mListView;
	/**
	 * The latest search result, in the order the list shows it; never null after a search.
	 */
	private List<Area> mAddrs;
	/**
	 * The address whose packages are shown; it is set together with mBroadband.
	 */
	private Area mAddr;
	private CF0035Response mBroadband;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("选择宽带");
		mCities = (List<Area>) getIntent().getSerializableExtra("cities");
		List<String> names = new ArrayList<String>();
		for (Area city : mCities) {
			names.add(city.getAreaName());
		}
		mCitySpinner = (Spinner) findViewById(R.id.city_spinner);
		mCitySpinner.setVisibility(View.VISIBLE);
		mCitySpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, names));
		Area city = (Area) getIntent().getSerializableExtra(Constants.PARAM_CITY);
		// The earlier city is matched by name; if it is absent, the spinner keeps its first entry.
		if (city != null && names.indexOf(city.getAreaName()) >= 0) {
			mCitySpinner.setSelection(names.indexOf(city.getAreaName()));
		}
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		mAddressEdit = (EditText) findViewById(R.id.search_edit);
		mAddressEdit.setHint("街道、小区名称");
		Area address = (Area) getIntent().getSerializableExtra(Constants.PARAM_ADDRESS);
		if (address != null) {
			mAddressEdit.setText(address.getAreaName());
		}
		findViewById(R.id.search_btn).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty_text));
		mListView.setOnItemClickListener(this);
	}

	private Area getCity() {
		return mCities.get(mCitySpinner.getSelectedItemPosition());
	}

	/** Looks the typed address up in the chosen city. */
	@Override
	public void onClick(View v) {
		// An empty city list or an empty box stops here, before getCity or any request is reached.
		if (mCities.isEmpty() || TextUtils.isEmpty(mAddressEdit.getText())) {
			ToastUtil.show(this, "请选择地市并输入地址");
			return;
		}
		CF0029Request request = new CF0029Request();
		request.setCity(getCity().getAreaName());
		request.setAddrInfo(mAddressEdit.getText().toString().trim());
		// Asks for at most ten matching addresses.
		request.setMaxRows("10");
		mJsonService.requestCF0029(this, request, true, new JsonService.CallBack<CF0029Response>() {
			@Override
			public void oncallback(CF0029Response response) {
				// A reply without addresses shows an empty list. Clearing mBroadband returns the
				// list to address mode even if packages were shown.
				mAddrs = response.getAddrs() != null ? response.getAddrs() : new ArrayList<Area>();
				mBroadband = null;
				List<String> names = new ArrayList<String>();
				for (Area addr : mAddrs) {
					names.add(addr.getAreaName());
				}
				show(names);
			}

			// On error, the list and the mode stay as they were.
			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}

	private void show(List<String> names) {
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/** The list shows addresses until one is tapped, then that address's packages. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions index mAddrs in address mode and the package list in package mode, since both
		// were shown in reply order.
		if (mBroadband == null) {
			requestPackages(mAddrs.get(position));
		} else {
			Intent data = new Intent();
			// The city returned is the one selected in the spinner now.
			data.putExtra(Constants.PARAM_CITY, getCity());
			data.putExtra(Constants.PARAM_ADDRESS, mAddr);
			data.putExtra(Constants.PARAM_PACKAGE, mBroadband.getBroadbandPackage().getBroadBandPkg().get(position));
			data.putExtra(Constants.PARAM_BROADBAND, mBroadband);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void requestPackages(final Area addr) {
		CF0035Request request = new CF0035Request();
		request.setCityCode(getCity().getAreaCode());
		request.setAddrId(addr.getAreaCode());
		request.setModuleId(getIntent().getStringExtra(Constants.PARAM_MODULEID));
		mJsonService.requestCF0035(this, request, true, new JsonService.CallBack<CF0035Response>() {
			@Override
			public void oncallback(CF0035Response response) {
				// With no packages, the screen stays in address mode so another address can be
				// tapped.
				if (response.getBroadbandPackage() == null || response.getBroadbandPackage().getBroadBandPkg() == null) {
					ToastUtil.show(BroadbandSelectActivity.this, "该地址暂无宽带套餐");
					return;
				}
				mAddr = addr;
				mBroadband = response;
				// The box shows the chosen address's full name, so a later search starts from it.
				mAddressEdit.setText(addr.getAreaName());
				List<String> names = new ArrayList<String>();
				for (BroadBandPkg pkg : response.getBroadbandPackage().getBroadBandPkg()) {
					names.add(pkg.getPackDesc());
				}
				show(names);
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}
}
