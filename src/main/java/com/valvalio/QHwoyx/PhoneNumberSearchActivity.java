/*
 * Runs a CF0025 search as soon as the screen opens and again on each button click, using the typed
 * digits. Each answer replaces mNumbers and the list rows, which hold the number strings in the
 * same order. A tap returns the PhoneNums at that index under PARAM_SELECTPHONENUM and closes the
 * screen. A failed request leaves the list unchanged.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0025Request;
import com.valvalio.app.mapp.model.rsp.CF0025Response;
import com.valvalio.app.mapp.model.rsp.CF0025Response.PhoneNums;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the free numbers of the product sent as "productId" (CF0025), narrowed to those holding
 * the digits typed, and returns the number tapped as "selectphonenum" (a PhoneNums).
 */
public class PhoneNumberSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	private EditText mSearchEdit;
	private ListView mListView;
	private List<PhoneNums> mNumbers = new ArrayList<PhoneNums>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("选择号码");
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		mSearchEdit = (EditText) findViewById(R.id.search_edit);
		mSearchEdit.setHint("号码中的数字");
		findViewById(R.id.search_btn).setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setEmptyView(findViewById(R.id.empty_text));
		mListView.setOnItemClickListener(this);
		// The first search runs before anything is typed, so it sends an empty filter.
		search();
	}

	@Override
	public void onClick(View v) {
		search();
	}

	private void search() {
		CF0025Request request = new CF0025Request();
		// The product id is read from the intent on every search; if the extra is missing, null is
		// passed.
		request.setProductId(getIntent().getStringExtra(Constants.PARAM_PRODUCTID));
		request.setPhoneNum(mSearchEdit.getText().toString().trim());
		mJsonService.requestCF0025(this, request, true, new JsonService.CallBack<CF0025Response>() {
			@Override
			public void oncallback(CF0025Response response) {
				// A null list from the server becomes an empty one, so the empty view shows.
				mNumbers = response.getPhoneNums() != null ? response.getPhoneNums() : new ArrayList<PhoneNums>();
				List<String> names = new ArrayList<String>();
				for (PhoneNums number : mNumbers) {
					names.add(number.getPhoneNum());
				}
				mListView.setAdapter(new ArrayAdapter<String>(PhoneNumberSearchActivity.this,
						android.R.layout.simple_list_item_1, names));
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The position indexes mNumbers directly because the adapter rows were built from it in
		// the same order.
		data.putExtra(Constants.PARAM_SELECTPHONENUM, mNumbers.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}
