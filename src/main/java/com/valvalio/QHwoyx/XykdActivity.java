/*
 * Has no layout of its own. On create it asks CF0009 for the cities and passes them, with the
 * broadband module id, to BroadbandSelectActivity for a result. A successful result packs the
 * city, address, broadband package and broadband into a new OrderData for OrderToFillActivity.
 * This screen finishes in every case, and also when CF0009 fails, so it only relays.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.OrderData;
import com.valvalio.app.mapp.model.req.CF0009Request;
import com.valvalio.app.mapp.model.rsp.Area;
import com.valvalio.app.mapp.model.rsp.CF0009Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response;

import java.util.ArrayList;

/**
 * Campus broadband order: a broadband of one of the cities (CF0009) is chosen in
 * BroadbandSelectActivity, then the order is filled in OrderToFillActivity.
 */
public class XykdActivity extends BaseActivity {
	/**
	 * Request code for the BroadbandSelectActivity call; onActivityResult does not check it and
	 * treats any result as the answer.
	 */
	private static final int GET_BROADBAND = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJsonService.requestCF0009(this, new CF0009Request(), true, new JsonService.CallBack<CF0009Response>() {
			@Override
			public void oncallback(CF0009Response response) {
				Bundle bundle = new Bundle();
				// Copied into an ArrayList so putSerializable gets a Serializable list; a null
				// list becomes empty.
				bundle.putSerializable("cities", response.getCities() != null ? new ArrayList<Area>(response.getCities())
						: new ArrayList<Area>());
				bundle.putString(Constants.PARAM_MODULEID, Constants.ID_BROADBAND);
				launchForResult(BroadbandSelectActivity.class, GET_BROADBAND, bundle);
			}

			@Override
			public void onErro(GXCHeader header) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			OrderData order = new OrderData();
			order.city = (Area) data.getSerializableExtra(Constants.PARAM_CITY);
			order.address = (Area) data.getSerializableExtra(Constants.PARAM_ADDRESS);
			order.broadBandPkg = (CF0035Response.BroadBandPkg) data.getSerializableExtra(Constants.PARAM_PACKAGE);
			order.broadband = (CF0035Response) data.getSerializableExtra(Constants.PARAM_BROADBAND);
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", order);
			launch(OrderToFillActivity.class, bundle);
		}
		// Finishing after the launch leaves only the order form on the stack; a cancelled
		// selection leaves nothing behind.
		finish();
	}
}
