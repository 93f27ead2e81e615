/*
 * Wraps a Bluetooth reader client behind IdCardReader, reading identity cards and ICCIDs and
 * writing an IMSI and a message-centre number. The constructor creates the client with
 * management-server settings from PrefUtility and then sets the SAM server, passing a key and a
 * default string for each value. Links are made only through connect, using the address stored by
 * init; isConnected always reports false and disconnect does nothing. Each operation starts a
 * fresh ReadResult and maps the client's return codes to messages, and both write methods share
 * getErrorMsg.
 */
package com.valvalio.QHwoyx.idcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.valvalio.QHwoyx.util.PrefUtility;

import java.util.Map;

import sunrise.bluetooth.SRBluetoothCardReader;

public class RwReader extends IdCardReader {
    private String mac;
    private Context context;
    /**
     * An empty Handler subclass handed to the client; nothing here acts on the messages it
     * receives.
     */
    private Handler dummyHandler = new Handler() {
    };
    private SRBluetoothCardReader bluecardreader;

    public RwReader(Context context) {
        this.context = context;
        // 管控系统及SAM服务器地址取自应用设置
        bluecardreader = new SRBluetoothCardReader(dummyHandler, context, PrefUtility.get("reader_manage_host", "203.0.113.20"),
                Integer.parseInt(PrefUtility.get("reader_manage_port", "6100")), "reader_user", "YOUR_PASSWORD");
        // Integer.parseInt throws NumberFormatException if a stored port is not numeric, which
        // makes construction fail.
        bluecardreader.setTheServer(PrefUtility.get("reader_sam_host", "203.0.113.20"), Integer.parseInt(PrefUtility.get("reader_sam_port", "6000")));
    }

    @Override
    public void init(Map<String, Object> params) {
        if (params != null)  {
            mac = (String) params.get("address");
        }
    }

    @Override
    public boolean connect() {
        // Returns the client's registration result directly; if init never ran, the address is
        // null.
        return bluecardreader.registerBlueCard(mac);
    }

    @Override
    public boolean isConnected() {
        // Always false, and no method in this class relies on it.
        return false;
    }

    @Override
    public void disconnect() {
    }


    @Override
    public ReadResult readIdCard() {
        ReadResult result = new ReadResult();
        // readCardSync returns the whole card in one call; null means the read failed.
        IdentityCardZ cardInfo = bluecardreader.readCardSync();
        if ( cardInfo != null) {
            // On this path the result code keeps its default of 0.
            IdentityInfo info = new IdentityInfo();
            result.result = info;
            info.name = cardInfo.name;
            info.number = cardInfo.cardNo;
            info.address = cardInfo.address;
            // No expiry date is copied; the field is set to an empty string.
            info.expDate = "";
            try {
                // A null avatar throws at .length; the exception is caught and logged, which
                // leaves photo unset while the code stays 0.
                Bitmap pic =  BitmapFactory.decodeByteArray(cardInfo.avatar, 0, cardInfo.avatar.length);
                info.photo = pic;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //身份证错误
            result.resultCode = 999;
            result.resultMsg = "获取身份证失败";
        }
        return result;
    }

    @Override
    public ReadResult readIccid() {
        ReadResult result = new ReadResult();
        // Starts as failure; only retCode "0" sets the code to 0.
        result.resultCode = 999;
        IDReadCardInfo cardInfo = bluecardreader.readCardInfo();
        if ( cardInfo != null) {
            // A retCode outside the four listed values leaves code 999 with a null message.
            switch ( cardInfo.retCode ) {
                case "0":
                    result.result = cardInfo.ICCID;
                    result.resultCode = 0;
                    break;
                case "-1":
                    result.resultMsg = "获取ICCID出错";
                    break;
                case "-2":
                    result.resultMsg = "此卡非白卡";
                    break;
                case "-3":
                    result.resultMsg = "未检测到写卡器";
                    break;
            }
        } else {
            result.resultMsg = "获取ICCID出错";
        }

        return result;
    }

    @Override
    public ReadResult writeImsi(String[] imsi) {
        ReadResult result = new ReadResult();
        result.resultCode = 999;
        // Only the first element is written; an empty array throws ArrayIndexOutOfBoundsException
        // and a null one throws NullPointerException.
        int ret = bluecardreader.writeIMSI(imsi[0]);
        // Only 1 counts as success for the write calls, while readIccid uses "0".
        if ( ret != 1 ) {
            result.resultMsg = getErrorMsg(ret,"写Imsi失败");
        } else {
            result.resultCode = 0;
        }
        return result;
    }

    @Override
    public ReadResult writSmsc(String msgNumber, byte index) {
        ReadResult result = new ReadResult();
        result.resultCode = 999;
        // The number must be exactly 11 characters; a null number throws. The phone number is left
        // as it is (null), and the link, which the sunrise reader closes after each operation, is
        // opened again.
        if ( msgNumber.length() != 11) {
            result.resultMsg = "短信中心号码不正确";
        } else {
            connect();
            int ret = bluecardreader.writeMSGNumber(msgNumber,  null);
            if ( ret != 1 ) {
                result.resultMsg = getErrorMsg(ret, "写入短信中心号码失败");
            } else {
                result.resultCode = 0;
            }
        }
        return result;
    }

    /**
     * Maps client return codes to messages and falls back to defaultMsg for 0 and for any unlisted
     * code. For example, -4 gives the device-not-connected text, while 7 returns defaultMsg
     * unchanged.
     */
    private String getErrorMsg(int error, String defaultMsg) {
        String resultMsg = defaultMsg;
        switch( error ) {
            case 2:
                resultMsg = "卡未插入";
                break;

            case 3:
                resultMsg = "不识别的SIM卡";
                break;

            case 4:
                resultMsg = "sim卡插入但还未初始化";
                break;

            case -3:
                resultMsg = "超时";
                break;

            case -4:
                resultMsg = "设备未连接";
                break;

            case -5:
                resultMsg = "无法发送信息";
                break;

            case 0:
                break;
        }
        return resultMsg;
    }
}
