package com.kaeridcard.client;

import android.graphics.Bitmap;

/** Stand-in for the Kaer KT8000 SDK's ID-card result (the SDK is not to be had): see BtReaderClient. */
public class IdCardItem {
    /** 0 read, 1 data error, 2 timeout (no card), 3 not connected */
    public int result_code;
    public String name;
    public String id_num;
    public String address;
    public String useful_e_date;
    public Bitmap picBitmap;
}
