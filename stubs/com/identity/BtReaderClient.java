package com.identity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import standin.reader.IdCard;
import standin.reader.StandInReader;

/**
 * Stand-in for the SS reader SDK (com.identity), which is not to be had, with the members SSReader
 * calls. Together with its device it stands in for the reader: connectBt reaches the StandInReader
 * registered under the address (Bluetooth must be on); id2ReadCard (0 read, -1 no card or not
 * connected) takes that device's ID card, whose 256-byte UCS-2LE text GetCardInfoBytes gives and
 * the Get* methods cut into fields; GetPic writes the photo (a placeholder) as zp.bmp into the first
 * folder and answers 1, or -1 when it cannot.
 */
public class BtReaderClient {
    public interface BtStateCallback {
        void onBtState(int state, int arg1, Activity activity);
    }

    private final Activity activity;
    private BtStateCallback callBack;
    private volatile StandInReader device;
    private byte[] info;

    public BtReaderClient(Activity activity) {
        this.activity = activity;
    }

    public void setCallBack(BtStateCallback callBack) {
        this.callBack = callBack;
    }

    public void Start() {
    }

    public boolean connectBt(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter != null && adapter.isEnabled() && mac != null ? StandInReader.at(mac) : null;
        if (callBack != null) {
            callBack.onBtState(device != null ? 1 : 0, 0, activity);
        }
        return device != null;
    }

    public void disconnect() {
        device = null;
    }

    public int id2ReadCard() {
        StandInReader d = device;
        IdCard card = d == null ? null : d.card;
        info = card == null ? null : card.text();
        return info == null ? -1 : 0;
    }

    public byte[] GetCardInfoBytes() {
        return info;
    }

    public String GetName(byte[] info) throws UnsupportedEncodingException {
        return field(info, 0, 30);
    }

    public String GetIndentityCard(byte[] info) throws UnsupportedEncodingException {
        return field(info, 122, 36);
    }

    public String GetAddress(byte[] info) throws UnsupportedEncodingException {
        return field(info, 52, 70);
    }

    public String GetEndDate(byte[] info) throws UnsupportedEncodingException {
        return field(info, 204, 16);
    }

    private static String field(byte[] info, int off, int len) throws UnsupportedEncodingException {
        return new String(info, off, len, "UTF-16LE");
    }

    public int GetPic(String wltPath, String bmpPath) throws IOException {
        if (info == null || !new File(wltPath).isDirectory()) {
            return -1;
        }
        try (FileOutputStream out = new FileOutputStream(new File(wltPath, "zp.bmp"))) {
            IdCard.placeholderPhoto().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return 1;
    }
}
