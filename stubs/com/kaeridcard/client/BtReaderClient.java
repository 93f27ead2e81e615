package com.kaeridcard.client;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import standin.reader.IdCard;
import standin.reader.Sim;
import standin.reader.StandInReader;

/**
 * Stand-in for the Kaer KT8000 reader SDK (com.kaeridcard.client), which is not to be had, with the
 * members HddReader calls. Together with its device it stands in for the reader: connectBt reaches the
 * StandInReader registered under the address (Bluetooth must be on), and the reads and writes go to
 * that device's ID card and SIM. readICCID answers hex: AA AA AA 96 69 00 | length | ASCII ICCID, or
 * length 1 and error 01 without a SIM. The writes answer 1 (done), 2 (no SIM) or 0 (not connected).
 */
public class BtReaderClient {
    private IClientCallBack callBack;
    private volatile StandInReader device;

    public BtReaderClient(Context context) {
    }

    public void setCallBack(IClientCallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
    }

    public boolean connectBt(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter != null && adapter.isEnabled() && mac != null ? StandInReader.at(mac) : null;
        if (callBack != null) {
            callBack.onBtState(device != null);
        }
        return device != null;
    }

    public boolean getBtState() {
        return device != null;
    }

    public void disconnectBt() {
        device = null;
    }

    public IdCardItem readIDCard() {
        IdCardItem item = new IdCardItem();
        StandInReader d = device;
        IdCard card = d == null ? null : d.card;
        item.result_code = d == null ? 3 : card == null ? 2 : 0;
        if (card != null) {
            item.name = card.name;
            item.id_num = card.number;
            item.address = card.address;
            item.useful_e_date = card.validTo;
            item.picBitmap = IdCard.placeholderPhoto();
            if (callBack != null) {
                callBack.onIddataHandle(item);
            }
        }
        return item;
    }

    public String readICCID() {
        StandInReader d = device;
        if (d == null) {
            return null;
        }
        Sim sim = d.sim;
        StringBuilder hex = new StringBuilder("AAAAAA966900");
        if (sim == null) {
            return hex.append("0101").toString();
        }
        String iccid = sim.iccid();
        hex.append(String.format("%02X", iccid.length()));
        for (char c : iccid.toCharArray()) {
            hex.append(String.format("%02X", (int) c));
        }
        return hex.toString();
    }

    public int WriteIMSI(byte[] imsi2G, byte[] imsi3G) {
        Sim sim = sim();
        if (sim == null) {
            return device == null ? 0 : 2;
        }
        sim.setImsi(new String(imsi2G != null ? imsi2G : imsi3G));
        return 1;
    }

    public int WriteSMSC(String number, byte index) {
        Sim sim = sim();
        if (sim == null) {
            return device == null ? 0 : 2;
        }
        sim.setSmsc(number);
        return 1;
    }

    private Sim sim() {
        StandInReader d = device;
        return d == null ? null : d.sim;
    }
}
