/*
 * Builds a summary from whichever parts of the OrderData extra are set. On submit it checks the
 * receiver and owner fields, builds a CF0026 request from the form and the OrderData, and sends
 * it. The response and the chosen pay type then go to OrderHelper.pay. The pay type is read once
 * before the request, so the callback uses the choice made at submit time.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.MoneyUtils;
import com.valvalio.QHwoyx.util.OrderHelper;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.OrderData;
import com.valvalio.app.mapp.model.req.CF0026Request;
import com.valvalio.app.mapp.model.rsp.CF0026Response;

/**
 * The order form for the purchase sent as "data" (an OrderData): receiver, owner's ID and pay
 * type. Submitting places the order (CF0026) and goes on to OrderHelper.pay with that pay type.
 */
public class OrderToFillActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The purchase from the previous screen; its parts may be null, and the summary checks each
	 * one before using it.
	 */
	private OrderData mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_to_fill);
		setTitle("填写订单");
		mData = (OrderData) getIntent().getSerializableExtra("data");
		StringBuilder summary = new StringBuilder();
		if (mData.cf0011Response != null && mData.cf0011Response.getProductDetail() != null) {
			summary.append(mData.cf0011Response.getProductDetail().getName());
		}
		if (mData.number != null) {
			summary.append("\n号码：").append(mData.number.getPhoneNum());
		}
		if (mData.contactPackage != null) {
			summary.append("\n套餐：").append(mData.contactPackage.getPackageName());
		}
		if (mData.broadBandPkg != null) {
			summary.append("\n宽带：").append(mData.broadBandPkg.getPackDesc());
		}
		if (mData.address != null) {
			summary.append("\n装机地址：").append(mData.address.getAreaName());
		}
		if (mData.soldPrice != null) {
			summary.append("\n价格：").append(MoneyUtils.AddUnitPrefix(mData.soldPrice));
		}
		((TextView) findViewById(R.id.order_summary)).setText(summary.toString().trim());
		findViewById(R.id.submit).setOnClickListener(this);
	}

	/**
	 * Returns the trimmed text of the TextView with that id; both the checks and the request
	 * builder read the form only through this.
	 */
	private String text(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	private String getPayType() {
		// With no button checked the id is -1, which falls to the default, online payment.
		switch (((RadioGroup) findViewById(R.id.pay_type_rg)).getCheckedRadioButtonId()) {
		case R.id.pay_offline:
			return Constants.PAY_TYPE_OFFLINE;
		case R.id.pay_unionpay:
			return Constants.PAY_TYPE_UNIONPAY;
		default:
			return Constants.PAY_TYPE_ONLINE;
		}
	}

	@Override
	public void onClick(View v) {
		// The receiver phone must be exactly 11 characters after trimming, so 10 or 12 characters
		// fail.
		if (TextUtils.isEmpty(text(R.id.receiver_name)) || text(R.id.receiver_phone).length() != 11
				|| TextUtils.isEmpty(text(R.id.receiver_address))) {
			ToastUtil.show(this, "请填写收件人姓名、11位手机号和地址");
			return;
		}
		if (TextUtils.isEmpty(text(R.id.cert_name)) || TextUtils.isEmpty(text(R.id.cert_num))) {
			ToastUtil.show(this, "请填写机主姓名和身份证号");
			return;
		}
		// Read here and captured by the callback, so OrderHelper.pay gets the same type the
		// request carried even if the radio changes meanwhile.
		final String payType = getPayType();
		mJsonService.requestCF0026(this, createRequest(payType), true, new JsonService.CallBack<CF0026Response>() {
			@Override
			public void oncallback(CF0026Response response) {
				OrderHelper.pay(OrderToFillActivity.this, payType, response);
			}

			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}

	private CF0026Request createRequest(String payType) {
		CF0026Request.AddrInfo addrInfo = new CF0026Request.AddrInfo();
		addrInfo.setName(text(R.id.receiver_name));
		addrInfo.setPhoneNum(text(R.id.receiver_phone));
		addrInfo.setAddress(text(R.id.receiver_address));
		if (mData.city != null) {
			addrInfo.setCityId(mData.city.getAreaCode());
			addrInfo.setCityName(mData.city.getAreaName());
		}
		CF0026Request.ProductInfo productInfo = new CF0026Request.ProductInfo();
		if (mData.cf0011Response != null) {
			productInfo.setModuleId(mData.cf0011Response.getModuleId());
			productInfo.setProductId(mData.cf0011Response.getProductDetail().getProductId());
		} else {
			// Without a cf0011Response the order is treated as broadband, which is the case when
			// XykdActivity builds the OrderData.
			productInfo.setModuleId(Constants.ID_BROADBAND);
		}
		if (mData.sku != null) {
			productInfo.setSkuId(mData.sku.getSkuId());
		}
		productInfo.setCertName(text(R.id.cert_name));
		productInfo.setCertNum(text(R.id.cert_num));
		if (mData.number != null) {
			productInfo.setCardNum(mData.number.getPhoneNum());
		}
		if (mData.contactPackage != null) {
			productInfo.setPkgId(mData.contactPackage.getPkgId());
		}
		// This comes after the contact package, so a broadband package's code overwrites any pkgId
		// set just above.
		if (mData.broadBandPkg != null) {
			productInfo.setPkgId(mData.broadBandPkg.getPackCode());
			productInfo.setTablepkgId(mData.broadBandPkg.getTablepkgId());
		}
		productInfo.setRemark(text(R.id.order_remark));
		CF0026Request.PayInfo payInfo = new CF0026Request.PayInfo();
		payInfo.setPayType(payType);
		// The pay way is always "1", whatever the pay type.
		payInfo.setPayWay("1");
		CF0026Request request = new CF0026Request();
		request.setAddrInfo(addrInfo);
		request.setProductInfo(productInfo);
		request.setPayInfo(payInfo);
		return request;
	}
}
