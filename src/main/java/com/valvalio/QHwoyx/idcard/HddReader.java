/*
 * Bluetooth ID card and SIM reader built on BtReaderClient. The constructor creates and starts the
 * client, init supplies the device address, and connect opens the link. The read and write methods
 * then call the client synchronously and wrap its numeric codes in ReadResult objects with
 * user-facing messages. Reads and connects retry a fixed number of times inside the call, so the
 * caller is blocked until they finish. The static hex helpers decode the ICCID reply.
 */
package com.valvalio.QHwoyx.idcard;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvalio.QHwoyx.util.LogUtil;
import com.kaeridcard.client.BtReaderClient;
import com.kaeridcard.client.IClientCallBack;
import com.kaeridcard.client.IdCardItem;

import java.util.Map;

public class HddReader extends IdCardReader {
	private String mac;
	private final String TAG = "KTReader";
	private BtReaderClient mClient;
	private Context context;
	private AsyncTask<String, Void, IdentityInfo> mTask = null;
	private static String mResultMsg = null;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		};
	};

    public IClientCallBack mCallback = new IClientCallBack() {
    	@Override
    	public void onIddataHandle(IdCardItem iddata) {

    	}

    	@Override
    	public void onBtState(boolean is_connect) {

    	}
    };
	BluetoothAdapter btAdapter;

	/**
	 * The client is started here, before init has supplied any address.
	 */
	public HddReader(Context c) {
		context = c;
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		mClient = new BtReaderClient(context);
		mClient.setCallBack(mCallback);
		mClient.start();
	}

	@Override
	public void init(Map<String, Object> params) {
		// A null map leaves mac unchanged, and a map without an "address" key sets mac to null.
		if (params != null)
			mac = (String) params.get("address");
	}

	@Override
	public boolean connect() {
		boolean bRet = false;
		if (mClient != null) {
			try {
				bRet = mClient.connectBt(mac);
				Thread.sleep(2000);
				if(bRet == false){
					int readCnt = 0;
					while(readCnt < 3){
						bRet = mClient.connectBt(mac);
						Thread.sleep(2000);
						if (true == bRet) {
							//直到连接上时跳出
							break;
						}
						readCnt++;
						Log.d("readIdCard---","重复连接次数："+String.valueOf(readCnt));
					}
				}				
			} catch (Exception e) {
				bRet = false;
				Log.i(TAG, "Connect device error");
			}
		}
		return bRet;
	}

	@Override
	public boolean isConnected() {
		return mClient.getBtState();
	}

	@Override
	public void disconnect() {
		mClient.disconnectBt();
	}

	@Override
	public ReadResult readIdCard() {
		ReadResult result = new ReadResult();
		IdentityInfo info = new IdentityInfo();
		result.result = info;
		boolean readSuccess = false;
		IdCardItem idcard = mClient.readIDCard();
		int readCnt = 0;
		if(idcard.result_code != 0){
			while(!readSuccess && readCnt < 3){
				idcard = mClient.readIDCard();
				if (idcard.result_code == 0) {
					//直到读取成功时跳出
					readSuccess = true;
				}
				readCnt++;
				Log.d("readIdCard---","重复读取次数："+String.valueOf(readCnt));
			}
		}
		if (idcard.result_code == 0) {
			info.name = idcard.name;
			info.number = idcard.id_num;
			info.address = idcard.address;
			info.expDate = idcard.useful_e_date;
			info.photo = idcard.picBitmap;
		} else {
			LogUtil.e("Read card failed! result_code = " +idcard.result_code);
			// Codes 1 to 3 get specific messages, and any other non-zero code gets the generic
			// card-placement hint.
			switch (idcard.result_code) {
				case 1:
					result.resultMsg = "数据解析错误：请确认读卡器设备和手机的蓝牙是否打开，如果已经打开请把手机靠近读卡器重新进行读卡！";
					break;
				case 2:
					result.resultMsg = "读卡超时：无法读取到身份证信息，请把身份证放到读卡器的读卡处正中间，然后重新操作APP读取身份证信息！";
					break;
				case 3:
					result.resultMsg = "无法连接到蓝牙：请确认读卡器设备和手机的蓝牙是否打开，如果已经打开请把手机靠近读卡器重新进行读卡！";
					break;
				default:
					result.resultMsg = "无法读取到身份证信息，请把身份证放到读卡器的读卡处正中间，然后重新操作APP读取身份证信息！";
					break;
			}
			if(idcard.result_code == 2){
			}
		}
		result.resultCode = idcard.result_code;
		return result;
	}

	@Override
	public ReadResult readIccid() {
		ReadResult result = new ReadResult();
		result.resultCode = 999;
		if (!mClient.getBtState()) {
			result.resultMsg = "蓝牙没有连接";
		} else {
			String iccidInfo = "";
			boolean readSuccess = false;
			int readCnt = 0;
			// Makes up to five reads and stops at the first non-null reply. An empty string also
			// counts as a reply and ends the loop, then falls to the failure message.
			while (!readSuccess && readCnt < 5) {
				iccidInfo = mClient.readICCID();
				if (iccidInfo != null) {
					//直到读取成功时跳出
					readSuccess = true;
				}
				readCnt++;
				Log.d("readIccid---","读取次数："+String.valueOf(readCnt));
			}
			if (iccidInfo != null && !iccidInfo.equals("")) {
				// The reply is a hex string whose byte 6 gives a payload length and whose payload
				// starts at byte 7. For example, if byte 6 is 10, bytes 7 to 16 become a
				// ten-character string, while a length of 1 means byte 7 is an error code.
				byte[] resultByte = hexStringToByte(iccidInfo);
				int resultLen = resultByte[6];
				if (1 == resultLen) {
					result.resultCode = 999;
					int error = resultByte[7];
					switch (error) {
						case 1:
							result.resultMsg = "sim卡未插入";
							break;
						case 2:
							result.resultMsg = "sim卡插入但是不识别";
							break;
						case 4:
							result.resultMsg = "sim卡插入但还未成功读取";
							break;
						default:
							result.resultMsg = "读取sim卡失败";
							break;
					}
				} else {
					byte[] tmp = new byte[resultLen];
					for (int i = 0; i < resultLen; i++) {
						tmp[i] = resultByte[i + 7];
					}
					result.result = bytesToASCString(tmp);
					result.resultCode = 0;
				}
			} else {
				result.resultMsg = "读取sim卡失败";
			}
		}

		return result;
	}

	@Override
	public ReadResult writeImsi(String[] imsi) {
		ReadResult result = new ReadResult();
		result.resultCode = 999;
		if (!mClient.getBtState()) {
			result.resultMsg = "蓝牙没有连接";
		} else {
			byte[] szImsi1 = null;
			if (imsi.length > 0) {
				String imsi_2G = imsi[0];
				szImsi1 = imsi_2G.getBytes();
			}
			byte[] szImsi2 = null;
			if (imsi.length > 1) {
				String imsi_3G = imsi[1];
				szImsi2 = imsi_3G.getBytes();
			}
			int writeImsiRes = mClient.WriteIMSI(szImsi1, szImsi2);
			if (1 == writeImsiRes) {
				result.resultCode = 0;
			} else {
				int error = writeImsiRes;
				switch (error) {
					case 0:
						result.resultMsg = "imsi读失败";
						break;
					case 2:
						result.resultMsg = "卡未插入";
						break;
					case 3:
						result.resultMsg = "不识别的SIM卡";
						break;
					case 4:
						result.resultMsg = "sim卡插入但还未初始化";
						break;
					default:
						break;
				}
			}
		}
		return result;
	}

	/* sim短信中心号码位数限制为11位 */
	@Override
	public ReadResult writSmsc(String msgNumber, byte index) {
		ReadResult result = new ReadResult();
		result.resultCode = 999;
		if (!mClient.getBtState()) {
			result.resultMsg = "蓝牙没有连接";
		} else {
			// Only the character count is checked here, not whether the characters are digits.
			if (msgNumber.length() != 11) {
				result.resultMsg = "短信中心号码不正确";
			} else {
				int writeSmscRes = mClient.WriteSMSC(msgNumber, index);
				if (1 == writeSmscRes) {
					result.resultCode = 0;
				} else {
					int error = writeSmscRes;
					switch (error) {
						case 0:
							result.resultMsg = "imsi读失败";
							break;
						case 2:
							result.resultMsg = "卡未插入";
							break;
						case 3:
							result.resultMsg = "不识别的SIM卡";
							break;
						case 4:
							result.resultMsg = "sim卡插入但还未初始化";
							break;
						default:
							break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Casts each byte straight to a char, so bytes above 0x7F sign-extend into chars from U+FF80
	 * upward. An empty array yields null rather than an empty string.
	 */
	public static String bytesToASCString(byte[] src) {
		String result = null;
		int len = src.length;

		if (src != null && len > 0) {
			char[] cret = new char[len];
			for (int i = 0; i < len; i++) {
				cret[i] = (char) src[i];
			}
			result = String.valueOf(cret);
		}
		return result;
	}

	/**
	 * Decodes two characters per byte, so the string must have even length, or charAt(i + 1)
	 * throws on the last character.
	 */
	public static byte[] hexStringToByte(String hex_str) {
		byte[] data_byte;
		data_byte = new byte[hex_str.length() / 2];
		int byte_len = 0;
		for (int i = 0; i < hex_str.length();) {
			data_byte[byte_len] = HexToByte(hex_str.charAt(i),
					hex_str.charAt(i + 1));
			i += 2;
			byte_len++;
		}
		return data_byte;
	}

	/**
	 * Combines a high and a low nibble, and characters that are not hex digits count as 0. For
	 * example, '7','F' gives 7*16+15 = 127. With 'F','F', 240 is narrowed to -16 by the compound
	 * assignment, and then -16+15 gives -1.
	 */
	public static byte HexToByte(char hex1, char hex2) {
		byte result = 0;
		char ch;
		for (int i = 0; i < 2; i++) {
			if (i == 0)
				ch = hex1;
			else
				ch = hex2;
			byte b = 0;
			switch (ch) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
					b = (byte) (ch - '0');
					break;
				case 'a':
				case 'b':
				case 'c':
				case 'd':
				case 'e':
				case 'f':
					b = (byte) (ch + 10 - 'a');
					break;
				case 'A':
				case 'B':
				case 'C':
				case 'D':
				case 'E':
				case 'F':
					b = (byte) (ch + 10 - 'A');
					break;
			}
			if (i == 0) {
				result += b * 16;
			} else {
				result += b;
			}
		}
		return result;
	}
}
