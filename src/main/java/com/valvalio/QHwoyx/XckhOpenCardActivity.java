/*
 * Runs a card-opening flow for one order. CF0048 loads the customer data; when that data is
 * missing, an ID card is read over a Bluetooth reader. Submitting reads the SIM's ICCID, sends
 * CF0043, writes the returned IMSI onto the card and reports the write through CF0044. Bluetooth
 * steps pass through mHandler: a bonded-device list is shown, and the pick posts CONNECTDEVICE
 * carrying the list position and the read to run next. connectBtDevice connects in the background
 * and then posts that read code. mSubmitBtn stays disabled while a submit runs, and onPause
 * disconnects and cancels every task.
 */
package com.valvalio.QHwoyx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.valvalio.QHwoyx.idcard.CardReaderFactory;
import com.valvalio.QHwoyx.idcard.IdCardReader;
import com.valvalio.QHwoyx.idcard.IdentityInfo;
import com.valvalio.QHwoyx.idcard.ReadResult;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CF0043Request;
import com.valvalio.app.mapp.model.req.CF0044Request;
import com.valvalio.app.mapp.model.req.CF0048Request;
import com.valvalio.app.mapp.model.rsp.CF0043Response;
import com.valvalio.app.mapp.model.rsp.CF0044Response;
import com.valvalio.app.mapp.model.rsp.CF0048Response;

import java.util.HashMap;
import java.util.Set;

public class XckhOpenCardActivity extends BaseActivity {
    /**
     * Message.what codes. READIDENTITY and READICCID also travel as arg2 of a CONNECTDEVICE
     * message to name the read that follows the connection.
     */
    private static final int CONNECTDEVICE = 1;
    private static final int READIDENTITY = 2;
    private static final int WRITEIMSI = 3;
    private static final int READICCID = 4;
    private BluetoothAdapter btAdapter;
    /**
     * Single reader from CardReaderFactory, shared by the connect, ID, ICCID and IMSI tasks.
     */
    private IdCardReader mCardReader;
    @InjectView(R.id.check_identity_layout)
    View mCheckIdentityLayout;
    @InjectView(R.id.name_value)
    TextView mNameText;
    @InjectView(R.id.id_value)
    TextView mIdText;
    @InjectView(R.id.address_value)
    TextView mAddressText;
    @InjectView(R.id.connect_status)
    TextView mConnectStatusText;
    @InjectView(R.id.submit)
    Button mSubmitBtn;

    /**
     * Cached bonded devices. Their iteration order defines the dialog positions, and onPause sets
     * the field back to null.
     */
    private Set<BluetoothDevice> pairedDevices;
    private Handler mHandler;
    private ProgressDialog progressDialog;

    /**
     * Device of the last successful connect. connectBtDevice skips reconnecting when the chosen
     * device has the same address, and disconnect clears it.
     */
    private BluetoothDevice mCurrentDevice;

    /**
     * Null until CF0048 answers; update0048Data treats null like a customer who is not real-name
     * verified.
     */
    private CF0048Response mCf0048Response;
    //订单号
    private String mOrderCode;
    /**
     * Set by readIccidAsync, then sent with both CF0043 and CF0044.
     */
    private String mIccid;
    /**
     * The tasks are kept in fields so onPause can cancel them: mTask connects, mIdTask reads the
     * ID card, iccidTask reads the ICCID, imsiTask writes the IMSI.
     */
    AsyncTask<String, String, ReadResult> mTask;
    AsyncTask<String, String, ReadResult> mIdTask;
    AsyncTask<String, String, ReadResult> iccidTask;
    AsyncTask<String, String, ReadResult> imsiTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xckh_open_card);
        // getStringExtra gives null when the extra is absent, and that null goes out as the order
        // code.
        mOrderCode = getIntent().getStringExtra("order_code");
        mCardReader = CardReaderFactory.getReader(this);
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        // The handler is created in onCreate, so its messages run on the UI thread. That lets a
        // read started from connectBtDevice's result touch views and start new tasks.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case READIDENTITY:
                        readIdentityAsync();
                        break;
                    case READICCID:
                        readIccidAsync();
                        break;
                    case CONNECTDEVICE:
                        // arg1 is the picked list position and arg2 the follow-up code. For
                        // example, picking the third entry while submitting gives arg1 2 and arg2
                        // READICCID, so the device at iteration position 2 is connected and
                        // READICCID follows.
                        int index = msg.arg1;
                        int i = 0;
                        // The index counts in pairedDevices iteration order, the same order used
                        // to build the dialog items in getBtDevice; a pause while the dialog was
                        // open dropped the set, so the bonded devices are read again.
                        if (pairedDevices == null) {
                            pairedDevices = btAdapter.getBondedDevices();
                        }
                        for(BluetoothDevice d:pairedDevices){
                            if(i==index){
                                connectBtDevice(d,msg.arg2);
                                break;
                            }
                            i++;
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("等待连接");
        // Fetched once per creation; the answer either fills the identity fields or shows the
        // ID-card section.
        request0048();
    }

    @Override
    protected  void onPause(){
        // The reader is disconnected first, then each running task is cancelled. Their onCancelled
        // callbacks re-enable submit, or, for the IMSI write, still report to CF0044.
        disconnect();
        if (mTask != null) {
            mTask.cancel(true);
        }
        if (mIdTask != null) {
            mIdTask.cancel(true);
        }
        if (iccidTask != null) {
            iccidTask.cancel(true);
        }
        if (imsiTask != null) {
            imsiTask.cancel(true);
        }
        progressDialog.dismiss();
        pairedDevices = null;
        super.onPause();
    }

    @OnClick({R.id.submit,R.id.identity_btn})
    void onClick(View view){
        switch (view.getId()){
            case R.id.submit:
                beforeSubmit();
                break;
            case R.id.identity_btn:
                readIDCard();
                break;
        }
    }

    /**
     * The old response is cleared first, so a failed request falls back to showing the ID-card
     * section.
     */
    private void request0048(){
        mCf0048Response = null;
        CF0048Request request = new CF0048Request();
        request.setOrderCode(mOrderCode);
        mJsonService.requestCF0048(this, request, true, new JsonService.CallBack<CF0048Response>() {
            @Override
            public void oncallback(CF0048Response cf0048Response) {
                mCf0048Response = cf0048Response;
                update0048Data();
            }

            @Override
            public void onErro(GXCHeader header) {
                update0048Data();
            }
        });
    }

    private void update0048Data() {
        // Only IsRealName "0" counts as verified. For example, "1" or a failed request shows the
        // section and leaves the three fields empty until a card is read, so beforeSubmit refuses
        // to submit.
        if (mCf0048Response == null || !"0".equals(mCf0048Response.getIsRealName())) {
            mCheckIdentityLayout.setVisibility(View.VISIBLE);
            return;
        } else {
            mCheckIdentityLayout.setVisibility(View.GONE);
            mNameText.setText(mCf0048Response.getCustName());
            mIdText.setText(mCf0048Response.getCustNo());
            mAddressText.setText(mCf0048Response.getCustAddr());
        }
    }

    /**
     * Name, number and address must all be non-empty, whether they came from CF0048 or from a card
     * read. Submit is then disabled. A connected reader goes straight to the ICCID read; otherwise
     * the device list is offered with READICCID as the follow-up. When no list could be shown, the
     * button is enabled again.
     */
    private void beforeSubmit() {
        if (TextUtils.isEmpty(mNameText.getText().toString())
                || TextUtils.isEmpty(mIdText.getText().toString())
                || TextUtils.isEmpty(mAddressText.getText().toString())) {
            ToastUtil.show(this, "请先获取身份证信息");
        } else {
            mSubmitBtn.setEnabled(false);
            if (mCardReader.isConnected()) {
                readIccidAsync();
            } else if (!chooseBtDevice(READICCID)) {
                mSubmitBtn.setEnabled(true);
            }
        }
    }

    /**
     * Reads the SIM's ICCID off the UI thread. A non-zero code shows its message and re-enables
     * submit; code 0 stores result.result as the ICCID and continues with CF0043.
     */
    private void readIccidAsync() {
        iccidTask = new AsyncTask<String, String, ReadResult>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected ReadResult doInBackground(String... params) {
                // Created before the try so the catch can fill it when readIccid throws before any
                // result is assigned; 999 marks that failure.
                ReadResult result = new ReadResult();
                try {
                    result = mCardReader.readIccid();
                } catch (Exception e) {
                    e.printStackTrace();
                    result.resultMsg = "读取iccid失败";
                    result.resultCode = 999;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReadResult result) {
                if (result.resultCode != 0) {
                    ToastUtil.show(XckhOpenCardActivity.this,result.resultMsg);
                    mSubmitBtn.setEnabled(true);
                } else {
                    mIccid = (String) result.result;
                    request0043();
                }
            }

            @Override
            protected void onCancelled() {
                // stopped at a pause: the user may submit again
                mSubmitBtn.setEnabled(true);
            }
        };

        // From Honeycomb on, execute() runs tasks one after another, so the thread pool is named
        // to let this task run beside the others. Older releases use plain execute().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            iccidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            iccidTask.execute();
        }
    }

    /**
     * The displayed fields are sent, not the CF0048 response, so card-read values and server
     * values go through the same path.
     */
    private void request0043() {
        CF0043Request request = new CF0043Request();
        request.setOrderCode(mOrderCode);
        request.setCustName(mNameText.getText().toString());
        request.setCustNo(mIdText.getText().toString());
        request.setCustAddr(mAddressText.getText().toString());
        request.setIccid(mIccid);
        mJsonService.requestCF0043(this, request, true, new JsonService.CallBack<CF0043Response>() {
            @Override
            public void oncallback(CF0043Response cf0043Response) {
                XckhOpenCardActivity.this.updateData(cf0043Response);
            }

            @Override
            public void onErro(GXCHeader header) {
                mSubmitBtn.setEnabled(true);
            }
        });
    }

    /**
     * The response code decides whether the IMSI must be written, the card is already open, or
     * opening failed. A null description falls back to a fixed failure text.
     */
    private void updateData(CF0043Response cf0043Response) {
        String msg = cf0043Response.getRespDesc();
        if (msg == null) {
            msg = "开卡失败";
        }
        // String.valueOf turns the code into text for the switch. Any value other than 0, 1 or 2
        // takes the default branch.
        switch (String.valueOf(cf0043Response.getRespCode())) {
            case "0":
                String IMSI = cf0043Response.getIMSI();
                writeImsiAsync(IMSI);
                break;
            case "1":
                ToastUtil.show(XckhOpenCardActivity.this,msg);
                mSubmitBtn.setEnabled(true);
                break;
            // For an account that is already open, the IMSI write is skipped and success ("0")
            // goes straight to CF0044.
            case "2":
                //已开户
                LogUtil.d("已开户写卡");
                request0044("0");
                break;
            default:
                ToastUtil.show(XckhOpenCardActivity.this,msg);
                mSubmitBtn.setEnabled(true);
                break;
        }
    }
    /**
     * Reads the ID card behind a progress dialog and hands the result to refreshIdentity. mIdTask
     * is cleared when done so onPause has nothing to cancel.
     */
    private void readIdentityAsync() {
        mIdTask = new AsyncTask<String, String, ReadResult>() {
            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("正在获取身份证");
                progressDialog.show();
            }

            @Override
            protected ReadResult doInBackground(String... params) {
                ReadResult result = new ReadResult();
                try {
                    result = mCardReader.readIdCard();
                } catch (Exception e) {
                    e.printStackTrace();
                    result.resultMsg = "获取身份证失败";
                    result.resultCode = 999;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReadResult identityInfo) {
                progressDialog.dismiss();
                refreshIdentity(identityInfo);
                mIdTask = null;
            }
        };

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mIdTask.execute();
        }
    }

    /**
     * Two writes run in order: the SMS centre first, then the IMSI, which runs only if the first
     * returned code 0. When the first write fails, its result is the one reported. Either outcome
     * ends in CF0044: failure sends "1" and success sends "0".
     */
    private void writeImsiAsync(final String imsi){
        imsiTask = new AsyncTask<String, String, ReadResult>() {
            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("正在写Imsi");
                progressDialog.show();
            }

            @Override
            protected ReadResult doInBackground(String... params) {
                ReadResult result = new ReadResult();
                try {
                    //写短信中心号
                    result = mCardReader.writSmsc("13010591500", (byte) 1);
                    if (result.resultCode == 0) {
                        String HeimsiSecret = imsi;
                        // The same IMSI fills both slots of the array passed to writeImsi.
                        String[] ImsiSecrets = new String[]{imsi, HeimsiSecret};
                        result = mCardReader.writeImsi(ImsiSecrets);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    result.resultMsg = "写Imsi失败";
                    result.resultCode = 999;
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReadResult result) {
                progressDialog.dismiss();
                if (result.resultCode != 0) {
                    ToastUtil.show(XckhOpenCardActivity.this,result.resultMsg);
                    LogUtil.d("写Imsi失败:"+result.resultMsg);
                    request0044("1");
                } else {
                    LogUtil.d("写Imsi成功");
                    request0044("0");
                }
            }

            @Override
            protected void onCancelled(ReadResult result) {
                // Stopped at a pause: the write's outcome, or a failure when it never ran, still
                // goes to CF0044.
                if (result == null) {
                    result = new ReadResult();
                    result.resultMsg = "写Imsi失败";
                    result.resultCode = 999;
                }
                onPostExecute(result);
            }
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            imsiTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            imsiTask.execute();
        }
    }

    /**
     * Reports the write outcome for mIccid. A response code of "0" shows the success text, and
     * anything else shows the failure text; each falls back to a fixed message when the
     * description is null. Every answer or error re-enables submit, ending the flow.
     */
    private void request0044(String status){
        CF0044Request request = new CF0044Request();
        request.setStatus(status);
        request.setIccid(mIccid);
        mJsonService.requestCF0044(this, request, true, new JsonService.CallBack<CF0044Response>() {
            @Override
            public void oncallback(CF0044Response cf0044Response) {
                if ("0".equals(cf0044Response.getRespCode())) {
                    String msg = cf0044Response.getRespDesc();
                    if (msg == null) {
                        msg = "开卡成功";
                    }
                    DialogAnotherUtil.showOkAlertDialog(XckhOpenCardActivity.this, msg,null);
                } else {
                    String msg = cf0044Response.getRespDesc();
                    if (msg == null) {
                        msg = "开卡失败";
                    }
                    DialogAnotherUtil.showOkAlertDialog(XckhOpenCardActivity.this, msg,null);
                }
                mSubmitBtn.setEnabled(true);
            }

            @Override
            public void onErro(GXCHeader header) {
                mSubmitBtn.setEnabled(true);
            }
        });
    }

    /**
     * A null result is ignored. A failed read only shows its message and leaves the old field
     * values in place, and a good one casts result.result to IdentityInfo.
     */
    private void refreshIdentity(ReadResult result) {
        if (result != null) {
            if (result.resultCode != 0) {
                ToastUtil.show(this,result.resultMsg);
            } else {
                IdentityInfo info = (IdentityInfo) result.result;
                mNameText.setText(info.name);
                mIdText.setText(info.number);
                mAddressText.setText(info.address);
            }
        }
    }

    /**
     * The device list is always shown here, even when connected. Picking the current device again
     * makes connectBtDevice skip the reconnect.
     */
    private void readIDCard() {
        chooseBtDevice(READIDENTITY);
    }

    /**
     * Returns true only when Bluetooth is on and a device list was shown; the actual connection
     * happens later via mHandler.
     */
    private boolean chooseBtDevice(int msg){
        boolean ret = false;
        if (btAdapter == null) {
            ToastUtil.show(this, "没有蓝牙");
            // Device does not support Bluetooth
        } else {
            // With Bluetooth off, the system enable screen is opened and false returned, so the
            // user has to start the action again after enabling.
            if (!btAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivity(enableBtIntent);
            } else {
                BluetoothDevice dev = getBtDevice(msg);
                ret = pairedDevices != null && pairedDevices.size() > 0;
            }
        }
        return ret;
    }

    /**
     * Shows the bonded devices by name and leaves the connection to mHandler. With no bonded
     * devices, only a log line and a toast result and no dialog appears.
     */
    private BluetoothDevice getBtDevice(int msg){
        BluetoothDevice device = null;
        if (pairedDevices == null) {
            // Read only when the cache is empty, so the positions shown match the set mHandler
            // later walks unless a pause cleared it in between.
            pairedDevices = btAdapter.getBondedDevices();
        }
        if (pairedDevices != null) {
            if (pairedDevices.size() > 0) {
                CharSequence[] items = new CharSequence[pairedDevices.size()];
                int i = 0;
                for (BluetoothDevice d : pairedDevices) {
                    items[i++] = d.getName();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("选择设备")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The position and follow-up code ride in arg1 and arg2; the
                                // handler walks pairedDevices in the same order to find the device
                                // again.
                                Message m = mHandler.obtainMessage(CONNECTDEVICE, i, msg);
                                mHandler.sendMessage(m);
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();

            } else {
                LogUtil.e("No bonded device!");
                ToastUtil.show(this, "没有配对的设备");
            }
        }
        return device;
    }

    /**
     * Connects the reader to the device and, on success, posts msg to mHandler to start the
     * follow-up read. For a different device, the reader is disconnected, given the new address
     * through init and connected; a refused connect or an exception gives code 999 with a message
     * naming the device.
     */
    private void connectBtDevice(final BluetoothDevice device,final int msg){
        mTask = new AsyncTask<String, String, ReadResult>() {
            @Override
            protected void onPreExecute() {
                progressDialog.setMessage("等待连接");
                progressDialog.show();
            }

            @Override
            protected ReadResult doInBackground(String... params) {
                boolean connected = false;
                ReadResult result = new ReadResult();
                if (mCurrentDevice != null && mCurrentDevice.getAddress().equals(device.getAddress())) {
                    connected = true;
                } else {
                    // Two values also update the status label; the empty name blanks it while
                    // disconnecting.
                    publishProgress("正在断开连接", "");
                    mCardReader.disconnect();
                }

                if (!connected) {
                    try {
                        HashMap<String, Object> properties = new HashMap<>();
                        properties.put("address", device.getAddress());
                        mCardReader.init(properties);
                        // One value changes only the dialog text and leaves the status label as it
                        // is.
                        publishProgress("正在连接");
                        if (!mCardReader.connect()) {
                            LogUtil.e("Can't connect bluetooth: " + device.getName());
                            connected = false;
                            result.resultMsg = "无法连接到" + device.getName();
                            result.resultCode = 999;
                        } else {
                            // Recorded only after connect() succeeds, so a failed attempt leaves
                            // the next pick retrying the connection.
                            mCurrentDevice = device;
                            publishProgress("正在连接", device.getName());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.resultMsg = "无法连接到" + device.getName();
                        result.resultCode = 999;
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(ReadResult identityInfo) {
                progressDialog.dismiss();
                // Failures set code 999; code 0 covers both an existing connection and a fresh
                // one.
                if(identityInfo.resultCode==0){
                    mHandler.sendEmptyMessage(msg);
                } else {
                    ToastUtil.show(XckhOpenCardActivity.this, identityInfo.resultMsg);
                    mSubmitBtn.setEnabled(true);
                }
                mTask = null;
            }

            @Override
            protected void onCancelled() {
                // stopped at a pause: the user may submit again
                mSubmitBtn.setEnabled(true);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                progressDialog.setMessage(values[0]);
                // Status text changes only for two-value updates, as in the disconnect and
                // connect-done calls above.
                if (values.length >= 2) {
                    refreshConnectStatus(values[1]);
                }
            }
        };
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            mTask.execute();
        }
    }

    /**
     * Clearing mCurrentDevice makes the next connectBtDevice reconnect instead of trusting an
     * address whose link was closed here.
     */
    private void disconnect() {
        mCardReader.disconnect();
        mCurrentDevice = null;
    }

    /**
     * Shows the connected device's name in the status label; an empty string clears it.
     */
    private void refreshConnectStatus(String deviceName) {
        mConnectStatusText.setText(deviceName);
    }
}
