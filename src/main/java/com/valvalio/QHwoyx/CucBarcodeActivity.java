/*
 * Reuses the list layout only for its search bar. The typed or pasted code text is trimmed and
 * passed to PromotionParseUtil, which decides what to open.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.QHwoyx.util.ToastUtil;

/**
 * Scan to buy: the text of a product's code (a product or page link, as a scanner gives it, or
 * typed) is opened the way the app opens its links (PromotionParseUtil).
 */
public class CucBarcodeActivity extends BaseActivity implements View.OnClickListener {
	private EditText mCodeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		setTitle("扫码购");
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		mCodeEdit = (EditText) findViewById(R.id.search_edit);
		mCodeEdit.setHint("商品码内容（链接）");
		findViewById(R.id.search_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Empty input shows a hint and sends nothing.
		if (TextUtils.isEmpty(mCodeEdit.getText())) {
			ToastUtil.show(this, "请输入商品码内容");
			return;
		}
		// This screen is not finished here, so the user can come back and enter another code.
		PromotionParseUtil.parsePromotionUrl(this, mCodeEdit.getText().toString().trim());
	}
}
