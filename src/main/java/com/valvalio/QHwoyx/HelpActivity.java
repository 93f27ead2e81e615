/*
 * Shows help content in a WebView. If the extras carry "HELPID" equal to Constants.HELP_BLUETOOTH,
 * inline HTML with step-by-step Bluetooth card-reader pairing instructions is rendered. Any other
 * value, or no extras at all, loads the server menu page for the current user. A WebViewClient
 * shows a progress dialog when a page starts loading and dismisses it when the page finishes.
 */
package com.valvalio.QHwoyx;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DialogUtil;

public class HelpActivity extends BaseActivity {

	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_center);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		WebView webView = (WebView) findViewById(R.id.HelpwebView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setAllowFileAccess(true);
		String showType;
		// With no extras the type falls back to "ALL", which matches no case and so reaches the
		// default branch.
		if (bundle != null) {
			showType = bundle.getString("HELPID");
		} else {
			showType = "ALL";
		}
		switch (showType) {
		case Constants.HELP_BLUETOOTH:
			String bluetooth = "<html>" + "<body> " + "<strong>" + "手机绑定蓝牙读卡器设备步骤" + "</strong><p>"
					+ "第一步：找到手机桌面上的“设置”图标，并点击“设置”图标" + "</p> " + "<p>" + "第二步：在“设置”界面里，选择蓝牙开通" + "</p> " + "<p>"
					+ "第三步：在蓝牙界面，选择“开启蓝牙”和“开放检测”两个开关,这时会看到”可用设备”下显示可连接的蓝牙设备" + "</p> " + "<p>"
					+ "第四步:点击可用设备中的蓝牙设备,本例子选择的是蓝牙读卡器设备，系统如果提示输入配对密码,则默认输入是1234,输入密码后点击确认即开始配对蓝牙设备." + "</p> " + "<p>"
					+ "第六步：如果系统绑定蓝牙成功则手机界面中会体现已经已成功配对的蓝牙设备" + "</p> " + "<p>" + "第七步：回到沃易销受理系统相关操作界面，这是就可以通过界面进行读取身份证或者写卡了。" + "</p>" + " "
					+ "</body> " + "</html>";
			// The page is a Java string rather than a URL, so there is no base URL, and UTF-8 is
			// named explicitly for the Chinese text.
			webView.loadDataWithBaseURL(null, bluetooth, "text/html", "UTF-8", null);
			break;

		default:
			// The URL is the RequestURL header plus the servlet path, the logged-in user's code
			// and a fixed menu id.
			String url = RequestURL.getURLHeader() + "/CssAppMenuServlet?userCode="
					+ AppUtility.getInstance().getUserCode() + "&menuId=" + "20031821";
			webView.loadUrl(url);
			break;
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (mProgressDialog == null) {
					DialogUtil.showCustomerProgressDialog(HelpActivity.this);
					view.setEnabled(false);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Closes the dialog that DialogUtil opened in onPageStarted.
				DialogUtil.dismissDialog();
				super.onPageFinished(view, url);
			}
		});

	}
}
