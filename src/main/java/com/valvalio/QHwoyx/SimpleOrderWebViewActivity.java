/*
 * Hosts a web page whose URL, optional POST body and title come from the launching intent, and
 * lets that page start an ID-card read over Bluetooth. The page calls the "woyx" JavaScript
 * bridge, and readIdentity hops to the UI thread to check the Bluetooth adapter and list bonded
 * devices in a dialog. The tapped index goes through mHandler to setBtDevice, which runs an
 * AsyncTask that connects the card reader when needed, reads the card and passes the result to
 * refreshIdentity. refreshIdentity calls the page's refreshWebView function. onPause disconnects
 * the reader, cancels a running read and drops the cached device set, so the next read queries
 * bonded devices again.
 */
package com.valvalio.QHwoyx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ai.yunxiao.util.PromotionParseUtil;
import com.valvalio.QHwoyx.idcard.CardReaderFactory;
import com.valvalio.QHwoyx.idcard.IdCardReader;
import com.valvalio.QHwoyx.idcard.IdentityInfo;
import com.valvalio.QHwoyx.idcard.ReadResult;
import com.valvalio.QHwoyx.util.DialogUtil;
import com.valvalio.QHwoyx.util.Helper;
import com.valvalio.QHwoyx.util.LocationUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.PrefUtility;
import com.valvalio.QHwoyx.util.ToastUtil;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

@SuppressLint("NewApi")
public class SimpleOrderWebViewActivity extends BaseActivity {

  private WebView webView;
  private String url;
  private IdCardReader mCardReader;
  /**
   * Holds the read in progress; onPostExecute sets it back to null, and onPause cancels it if it
   * is still set.
   */
  AsyncTask<String, String, ReadResult> mTask;
  private ProgressDialog progressDialog;
  private BluetoothAdapter btAdapter;
  /**
   * Device the reader is connected to now; a read for the same address skips reconnecting, and
   * disconnect() clears it.
   */
  private BluetoothDevice mCurrentDevice;
  /**
   * Bonded devices cached when the choice dialog opens. The handler finds the picked device by
   * counting through this same set, so the dialog's item order and the handler's count must come
   * from one iteration order.
   */
  private Set<BluetoothDevice> pairedDevices;

  private Handler mHandler;
  private final static int SETDEVICE = 1;

  @Override
  protected void onCreate(Bundle SavedInstanceState) {
    super.onCreate(SavedInstanceState);
    getLoacation = true;
    setContentView(R.layout.activity_imple_order);
    // The intent must carry extras with a "url" entry; the code reads it with no null check.
    url = getIntent().getExtras().getString("url");
    initWebView();
    LogUtil.e("loadUrl --> " + url);

    // A URL ending in an empty developId parameter gets the stored username added, so
    // "...?developId=" with username user01 becomes "...?developId=user01"; an unset username
    // appends an empty string.
    if (url.endsWith("developId=")) {
      url += PrefUtility.get("username", "");
    }

    LogUtil.e("loadUrl ---------------> " + url);
    String postData = getIntent().getStringExtra("postdata");
    if (postData != null) {
      LogUtil.e("postData = " + postData);
      // When a postdata extra is present the page is fetched by POST with those bytes instead of a
      // plain GET.
      webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
    } else {
      webView.loadUrl(url);
    }

    if (getIntent().getStringExtra("title") != null) {
      setTitle(getIntent().getStringExtra("title"));
    }

    initReadId();
  }

  @SuppressLint({"NewApi", "JavascriptInterface"})
  private void initWebView() {
    webView = (WebView) findViewById(R.id.pull_refresh_webview);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setSupportZoom(true);
    webView.getSettings().setBuiltInZoomControls(true);
    if (Helper.getSDKVersion() >= 12) {
      try {
        webView.getSettings().setDisplayZoomControls(false); // 隐藏缩放控件
      } catch (Exception e) {
        LogUtil.e("NoSuchMethodError------------");
      }

    }
    webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);// 设置默认缩放
    webView.getSettings().setDefaultFontSize(16);// 默认字号
    webView.getSettings().setAllowFileAccess(true);// 允许访问文件
    webView.getSettings().setUseWideViewPort(true);// 支持HTML里的viewport meta标记
    webView.getSettings().setSavePassword(false);// 不保存密码

    webView.requestFocus();
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格
    webView.setWebViewClient(new WebViewClient() {

      // 拦截页面内的链接跳转
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.e("on_loadUrl --> " + url);
        // These schemes go to an external app through ACTION_VIEW, and a dialog appears when no
        // app can take them.
        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")
            || url.startsWith("sms:") || url.startsWith("tencent:")) { // tencent://message?... -- QQ聊天
          Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          try {
            startActivity(intent);
          } catch (Exception e) {
            DialogUtil.showOkAlertDialog(SimpleOrderWebViewActivity.this, "提示", "没有能应用打开链接", null);
          }
        } else {
          // The logout and user-index checks do not return, so the URL still goes on to the
          // promotion check below.
          if (url != null && url.contains("sessionLogout")) {
            launch(LogoActivity.class);
            finish();
          }
          if (url != null && url.contains("login/userIndex"))
          {
            launch(MainActivity.class);
            onBackPressed();
          }

          // PromotionParseUtil gets the first claim on the URL; when it returns false the URL
          // loads in this same WebView. Returning true below keeps the WebView from loading it a
          // second time.
          if (!PromotionParseUtil.parsePromotionUrl(SimpleOrderWebViewActivity.this, url, false)) {
            webView.loadUrl(url);
          }
        }

        return true;
      }

      public void onReceivedError(WebView view, int errorCode, String description,
          String failingUrl) {
        // Shows the error as "code/description" and stops the failed load.
        ToastUtil.show(SimpleOrderWebViewActivity.this, errorCode + "/" + description);
        webView.stopLoading();
        super.onReceivedError(view, errorCode, description, failingUrl);
      }

      public void onPageFinished(android.webkit.WebView view, String url) {
        super.onPageFinished(view, url);
      }

      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

    });

    // 供页面js调用的接口
    webView.addJavascriptInterface(new Object() {
      @JavascriptInterface
      public void onBack() {
        webView.post(new Runnable() {
          public void run() {
            onBackPressed();
          }
        });
      }

      @JavascriptInterface
      public void readIdentity() {
        webView.post(new Runnable() {
          public void run() {
            readIDCard();
          }
        });
      }

      @JavascriptInterface
      public String getLocation() {
        String cityname = LocationUtil.getCurrentCityName();
        return (cityname != null) ? cityname : "";
      }
    }, "woyx");

  }

  @Override
  protected void onPause() {
    // Frees the reader connection and stops a running read before the activity leaves the screen.
    disconnect();
    if (mTask != null) {
      mTask.cancel(true);
    }
    progressDialog.dismiss();
    // Dropping the cache makes the next dialog or pick query bonded devices again.
    pairedDevices = null;
    super.onPause();
  }

  private void initReadId() {
    mCardReader = CardReaderFactory.getReader(this);
    btAdapter = BluetoothAdapter.getDefaultAdapter();

    // arg1 is the row the user tapped. The loop counts through the set in the same order the
    // dialog used, so tapping row 2 selects the third device.
    mHandler = new Handler() {
      public void handleMessage(Message msg) {
        switch (msg.what) {
          case SETDEVICE:
            int which = msg.arg1;
            int index = 0;
            if (pairedDevices == null) { // dropped at a pause while the device list was open
              pairedDevices = btAdapter.getBondedDevices();
            }
            for (BluetoothDevice d : pairedDevices) {
              if (index == which) {
                setBtDevice(d);
                break;
              }
              index++;
            }
            break;
        }
      }
    };

    // A single dialog is reused for every read; onProgressUpdate swaps its message as each step
    // starts.
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage("等待连接");
  }

  @SuppressWarnings("deprecation")
  private void refreshIdentity(ReadResult result) {
    // A null result is ignored. A nonzero code shows resultMsg as a toast. Code 0 passes the name
    // and number as quoted arguments to the page's refreshWebView function.
    if (result != null) {
      if (result.resultCode != 0) {
        ToastUtil.show(SimpleOrderWebViewActivity.this, result.resultMsg);
      } else {
        IdentityInfo identityInfo = (IdentityInfo) result.result;
        String callFunc = "javascript:refreshWebView('" + escapeJs(identityInfo.name) + "','"
            + escapeJs(identityInfo.number) + "')";
        webView.loadUrl(callFunc);
      }
    }
  }

  /**
   * 转义后放入js单引号字符串中
   */
  private static String escapeJs(Object value) {
    // Backslashes are doubled before the quote is escaped, so escape sequences added later are not
    // doubled again: O'Brien becomes O\'Brien. A null value becomes the text "null".
    String text = String.valueOf(value);
    return text.replace("\\", "\\\\").replace("'", "\\'")
        .replace("\r", "\\r").replace("\n", "\\n");
  }

  /**
   * 读身份证
   */
  private void readIDCard() {
    chooseBtDevice();
  }

  private void chooseBtDevice() {
    if (btAdapter == null) {
      ToastUtil.show(SimpleOrderWebViewActivity.this, "没有蓝牙");
    } else if (!btAdapter.isEnabled()) {
      Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      startActivity(intent);
    } else {
      BluetoothDevice device = getBtDevice();
      if (device != null) {
        setBtDevice(device);
      }
    }
  }

  /**
   * Lists device names in the set's iteration order. The user's pick arrives later through
   * mHandler as arg1, not through the return value.
   */
  private BluetoothDevice getBtDevice() {
    BluetoothDevice device = null;

    if (pairedDevices == null) {
      pairedDevices = btAdapter.getBondedDevices();
    }
    if (pairedDevices != null) {
      if (pairedDevices.size() > 0) {
        CharSequence[] items = new CharSequence[pairedDevices.size()];
        int i = 0;
        for (BluetoothDevice d : pairedDevices) {
          items[i] = d.getName();
          i++;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("选择设备")
            .setItems(items, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Message msg = mHandler.obtainMessage(SETDEVICE, which, 0);
                mHandler.sendMessage(msg);
                dialog.dismiss();
              }
            }).setCancelable(true);
        builder.create().show();
      } else {
        LogUtil.e("No bonded device!");
        ToastUtil.show(SimpleOrderWebViewActivity.this, "没有配对的设备");
      }
    }

    return device;
  }

  private void setBtDevice(final BluetoothDevice device) {
    // The work runs off the UI thread. Every failure comes back as a ReadResult with code 999,
    // which refreshIdentity shows as a toast.
    mTask = new AsyncTask<String, String, ReadResult>() {

      @Override
      protected void onPreExecute() {
        progressDialog.show();
      }

      @Override
      protected ReadResult doInBackground(String... arg0) {
        ReadResult result = new ReadResult();
        boolean connected = false;
        // Addresses are compared, so the same device keeps its open connection. A different device
        // first drops the old connection.
        if (mCurrentDevice != null && mCurrentDevice.getAddress().equals(device.getAddress())) {
          connected = true;
        } else {
          publishProgress(new String[] {"正在断开连接", ""});
          mCardReader.disconnect();
        }

        try {
          if (!connected) {
            HashMap<String, Object> p = new HashMap<String, Object>();
            p.put("address", device.getAddress());
            // The reader has to be given the target address before connect() is called.
            mCardReader.init(p);

            publishProgress(new String[] {"正在连接"});
            if (!mCardReader.connect()) {
              LogUtil.e("Can't connect bluetooth: " + device.getName());
              result.resultMsg = "无法连接到" + device.getName();
              result.resultCode = 999;
              return result;
            }
            // Set only after a successful connect, so a failed attempt leaves no device recorded.
            mCurrentDevice = device;
          }
          publishProgress(new String[] {"正在获取身份证", device.getName()});
          result = mCardReader.readIdCard();
        } catch (Exception e) {
          e.printStackTrace();
          result.resultMsg = "获取身份证失败";
          result.resultCode = 999;
          return result;
        }

        return result;
      }

      @Override
      protected void onPostExecute(ReadResult identityInfo) {
        progressDialog.dismiss();
        refreshIdentity(identityInfo);
        // Clearing the field stops onPause from cancelling a task that has already finished.
        mTask = null;
      }

      @Override
      protected void onProgressUpdate(String... values) {
        // The first value is always the step text shown in the dialog.
        progressDialog.setMessage(values[0]);
        if (values.length >= 2) {
        }
      }
    };

    // On API 11 and later the read runs on the thread pool rather than behind other queued
    // AsyncTasks.
    if (Build.VERSION.SDK_INT >= 11) {
      mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      mTask.execute();
    }
  }

  private void disconnect() {
    mCardReader.disconnect();
    mCurrentDevice = null;
  }

}
