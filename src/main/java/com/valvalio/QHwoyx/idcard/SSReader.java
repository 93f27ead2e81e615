/*
 * Drives a Bluetooth reader client that reads identity cards. The constructor takes the context as
 * an Activity, registers an empty state callback and starts the client. connect links to the
 * address stored by init and waits two seconds, while isConnected always reports false. readIdCard
 * asks the client to read, then takes the name, number, address, end date and a photo out of the
 * returned bytes. readIccid, writeImsi and writSmsc only return code 999.
 */
package com.valvalio.QHwoyx.idcard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.identity.BtReaderClient;

import java.io.IOException;
import java.util.Map;

public class SSReader extends IdCardReader {

    private final String TAG = "SSReader";
    private Context context;
    private BluetoothDevice mDevice;
    private BtReaderClient mClient;
    /**
     * Callback registered with the client; its onBtState ignores every state.
     */
    private ReceiveBtStateData mBtState;
    private BluetoothAdapter btAdapter;
    private String mac;
    private AsyncTask<String, Void, IdentityInfo> mTask = null;
    private static String mResultMsg =  null;

    public SSReader(Context context) {
        this.context = context;
        btAdapter = BluetoothAdapter.getDefaultAdapter();

        // The cast throws ClassCastException when the context is not an Activity, so construction
        // needs an Activity.
        mClient = new BtReaderClient((Activity) context);
        mBtState = new ReceiveBtStateData();
        mClient.setCallBack(mBtState);
        // Start runs once here, before init or connect can be called.
        mClient.Start();
    }

    @Override
    public void init(Map<String, Object> params) {
        if (params != null) {
            mac = (String) params.get("address");
        }
    }

    @Override
    public boolean connect() {
        // Stays false if mClient is null, and in that case no sleep happens.
        boolean bRet = false;
        try {
            if (mClient != null) {
                bRet = mClient.connectBt(mac);
                // give the reader time to finish connecting
                Thread.sleep(2000);
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, becomes a false result.
            bRet = false;
            Log.i(TAG, "Connect device error");
        }
        return bRet;
    }

    @Override
    public boolean isConnected() {
        boolean bret = false;
        // Always false; nothing in this class tracks the link state.
        return bret;
    }

    @Override
    public void disconnect() {
        try {
            if (mClient != null) {
                // Exceptions from the client's disconnect are logged and swallowed.
                mClient.disconnect();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Close device error: " + ex.toString());
        }
    }

    @Override
    public ReadResult readIdCard() {
        ReadResult result = new ReadResult();

        IdentityInfo info = new IdentityInfo();
        // The IdentityInfo is attached even when the read fails, so callers may get an empty or
        // partly filled object.
        result.result = info;

        if (mClient != null) {
            // Field extraction continues only when id2ReadCard returns 0.
            int nRet = mClient.id2ReadCard();
            Log.w("SSReader", "id2ReadCard nRet: " + nRet);
            if ( nRet == 0 ) {
                byte[] cardInfo = mClient.GetCardInfoBytes();
                // Failure unless the card's data came and every field below was read.
                result.resultCode = 999;
                result.resultMsg = "无法读取到身份证信息，请把身份证放到读卡器的读卡处正中间，然后重新操作读取身份证信息！";
                if ( cardInfo != null ) {
                    try {
                        // Spaces are stripped from each text field; a null from a getter would
                        // throw NullPointerException, which the IOException catch does not handle.
                        info.name = mClient.GetName(cardInfo).replace(" ","");
                        info.number = mClient.GetIndentityCard(cardInfo).replace(" ","");
                        info.address = mClient.GetAddress(cardInfo).replace(" ","");
                        info.expDate = mClient.GetEndDate(cardInfo).replace(" ","");

                        String wltPath = "/data/data/com.valvalio.woyx/files/";
                        String termBPath = "/mnt/sdcard/";//保存相片的路径
                        // GetPic receives the two directory paths, and only a positive return
                        // leads to decoding zp.bmp from the first one.
                        int nret = mClient.GetPic(wltPath, termBPath);//得到相片
                        Log.w("ComShell", "In handler GetPic nRet is:" + nret);
                        if (nret > 0) {
                            Bitmap bm = BitmapFactory.decodeFile("/data/data/com.valvalio.woyx/files/" + "zp.bmp");
                            info.photo = bm;
                        }
                        // Reached only after all four text fields were read; a missing photo does
                        // not fail the read.
                        result.resultCode = 0;
                        result.resultMsg = null;
                    } catch (IOException e) {
                        // An IOException leaves the later fields unset, and the read fails.
                        e.printStackTrace();
                    }
                }
            } else {
                Log.i(TAG, "Read ID card failed.");
                //身份证错误
                result.resultCode =999;
                result.resultMsg = "无法读取到身份证信息，请把身份证放到读卡器的读卡处正中间，然后重新操作读取身份证信息！";

            }

        }
        // With mClient null the result keeps code 0, a null message and the empty IdentityInfo.
        return result;
    }


    @Override
    public ReadResult readIccid() {
        // Returns code 999 with no message and without calling the client.
        ReadResult result = new ReadResult();
        result.resultCode = 999;
        return result;
    }

    @Override
    public ReadResult writeImsi(String[] imsi) {
        ReadResult result = new ReadResult();
        result.resultCode = 999;
        return result;
    }

    @Override
    public ReadResult writSmsc(String msgNumber, byte index) {
        ReadResult result = new ReadResult();
        result.resultCode = 999;
        return result;
    }

    class ReceiveBtStateData implements BtReaderClient.BtStateCallback {

        @Override
        public void onBtState(int state, int arg1, Activity activity) {

        }

    }
}
