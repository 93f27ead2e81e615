/*
 * Plain holder for the fields read from an ID card, plus a callback interface that delivers a
 * filled instance.
 */
package com.valvalio.QHwoyx.idcard;

import android.graphics.Bitmap;

/**
 * 身份证数据
 */
public class IdentityInfo {
    public String name;        //姓名
    public String number;    //号码
    public String address;    //地址
    public String expDate; //有效期
    public Bitmap photo;    //照片

    public interface OnDataReadListener {
        void onGetData(IdentityInfo result);
    }
}
