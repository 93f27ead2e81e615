/*
 * Lets the user pick or type a remark for one order and sends it as a CF0055 request. The radio
 * listener keeps remarkString in step with the four preset choices and shows the free-text field
 * only for the fifth. On submit, the fifth choice takes the typed text instead. The order id comes
 * from the orderID extra of the starting intent, and the screen closes only when the reply code is
 * 0.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.StringUtils;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0055Request;
import com.valvalio.app.mapp.model.rsp.CF0055Response;

public class XckhAddRemarkActivity extends BaseActivity {
	private RadioGroup radioGroup;
	private Button submitButton;
	private EditText otherRemark;
	private RadioButton otherRemarkRatioButton;
	private String remarkString;
	private JsonService mJsonService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xckh_add_remark);
		initView();
	}
	private void initView(){
		radioGroup = (RadioGroup) findViewById(R.id.remarkRadioGroup);
		submitButton = (Button) findViewById(R.id.submitRemark);
		otherRemark = (EditText) findViewById(R.id.otherTextView);
		otherRemarkRatioButton  = (RadioButton) findViewById(R.id.radioButton5);
		remarkString = new String();
		mJsonService = new JsonService(XckhAddRemarkActivity.this);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton1:
					otherRemark.setVisibility(View.GONE);
					remarkString = "用户改约";
					break;
				case R.id.radioButton2:
					otherRemark.setVisibility(View.GONE);
					remarkString = "联系不到用户";
					break;
				case R.id.radioButton3:
					otherRemark.setVisibility(View.GONE);
					remarkString = "设备开户失败";
					break;
				case R.id.radioButton4:
					otherRemark.setVisibility(View.GONE);
					remarkString = "超过配送范围";
					break;
				// Choosing free text keeps the previous preset in remarkString; submit replaces it
				// with the typed text.
				case R.id.radioButton5:
					otherRemark.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// Checked after the listener is attached, so the first preset remark is already set when
		// the screen opens.
		radioGroup.check(R.id.radioButton1);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(otherRemarkRatioButton.isChecked()){
					remarkString = otherRemark.getText().toString();
				}
				// An empty remark can only come from the free-text option and is refused with a
				// toast. Without an orderID extra, the click sends nothing.
				if(StringUtils.isEmpty(remarkString)){
					ToastUtil.show(XckhAddRemarkActivity.this, "备注不能为空！");
				} else{
					if(!StringUtils.isEmpty((String)getIntent().getStringExtra("orderID" ))){
						addRemark((String)getIntent().getStringExtra("orderID" ),remarkString);
					}
				}
			}
		});
	}
	
	private void addRemark(String orderID,String remark){
		CF0055Request cf0055Request = new CF0055Request();
		cf0055Request.setOrderId(orderID);
		cf0055Request.setRemark(remark);
		mJsonService.requestCF0055(XckhAddRemarkActivity.this, cf0055Request, true, new JsonService.CallBack<CF0055Response>() {
			@Override
			public void oncallback(CF0055Response result) {
				// Any code other than 0 shows the failure toast and leaves the screen open so the
				// user can submit again.
				if("0".equals(result.getRespCode())){
					ToastUtil.show(XckhAddRemarkActivity.this,"添加成功，请重新查询！");
					finish();
				} else {
					ToastUtil.show(XckhAddRemarkActivity.this,"添加失败!");
				}
			}
			@Override
			public void onErro(GXCHeader msg) {
			}
		});
	}
}
