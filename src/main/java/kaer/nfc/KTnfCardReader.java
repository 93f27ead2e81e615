/*
 * Reads an identity card over NFC-B on Android as a subclass of KTCardReader. The activity turns
 * on foreground dispatch with EnableSystemNFCMessage, then passes each tag intent to
 * readCardWithIntent, which checks for NfcB, launches the timer, connects the tag and then the
 * server. doInBackground sends a command to the tag with transceive and feeds each reply to
 * handleDataWithCB, whose return value decides what is sent next. finishBackround closes the tag,
 * and failures go out as readResult codes.
 */
package kaer.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.NfcB;
import android.os.Handler;

import java.io.IOException;
import java.util.Arrays;

import kaer.cardreader.DeviceInfo;
import kaer.cardreader.KTCardReader;
import kaer.utils.Base64;
import kaer.utils.ByteUtils;
import kaer.utils.DeviceInfoUtils;
import kaer.utils.LogUtils;

public class KTnfCardReader extends KTCardReader {
	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	/**
	 * The filter and tech list limit foreground dispatch to tags that expose NfcB.
	 */
	private IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
	private IntentFilter[] techFilters = { techFilter };
	private String[][] techLists = { new String[] { NfcB.class.getName() } };
	private NfcB nfcTag;// NFC卡
	public KTnfCardReader(Handler h, Context c) {
		// context comes from the superclass, so it is set before the PendingIntent and
		// getDeviceInfo use it.
		super(h, c);
		setReaderInstance(this);

		// Create a PendingIntent object so the Android system can
		// populate it with the details of the tag when it is scanned.
		pendingIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, context.getClass())
			.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		getDeviceInfo();
	}
	/**
	 * 
	 * <b>描述:</b>
	 * 检查是否打开了NFC接收权限
	 * @param context
	 * @return boolean 是否打开了NFC接收权限
	 */
	public boolean checkNfcEnable(Context context){
		// Fetches the adapter on every call and stores it in nfcAdapter for the enable and disable
		// methods.
		nfcAdapter = NfcAdapter.getDefaultAdapter(context);
		boolean b = false;
		if (null != nfcAdapter) {
			// Does the device support NFC?
			// Is NFC switched on?
			if (nfcAdapter.isEnabled()) {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 使能NFC前台调度接收权限
	 */
	public boolean EnableSystemNFCMessage() {
		boolean b = false;
		if (checkNfcEnable(context)) {
			// Casts context to Activity, so the reader must be built with an Activity or a
			// ClassCastException is thrown; Android requires this call while the activity is
			// resumed.
			nfcAdapter.enableForegroundDispatch((Activity) context, pendingIntent, techFilters, techLists);
			b = true;
		}
		return b;
	}
	/**
	 * 关闭NFC前台调度接收权限 <br/>
	 * 
	 */
	public boolean DisableSystemNFCMessage() {
		boolean b = false;
		if (checkNfcEnable(context)) {
			nfcAdapter.disableForegroundDispatch((Activity) context);
			b = true;
		}
		// readFlag is cleared whether or not NFC is available.
		readFlag = false;
		return b;
	}
	@Override
	protected void finishBackround() {
		// nfcTag is nulled only after a successful close, so a failed close keeps the reference.
		if(nfcTag != null && nfcTag.isConnected()){
			try {
				nfcTag.close();
				nfcTag = null;
			} catch (IOException e) {
				LogUtils.e("close tag exce " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	@Override
	protected void doInBackground(byte[] m) {
			try {
				// The reply and the command bytes taken from it by getCommandB go to
				// handleDataWithCB.
				byte[] r = nfcTag.transceive(m);
				if(r != null){
					byte[] c = getCommandB(r);
					int res = handleDataWithCB(c, r);
					// Results 3 and 5 are handled alike: one empty frame is sent to the tag and
					// its reply is handled the same way.
					if(res == 3){
						byte[] n = new byte[]{};
						r = nfcTag.transceive(n);
						c = getCommandB(r);
						handleDataWithCB(c, r);
					}else
					if(res == 5){
						byte[] n = new byte[]{};
						r = nfcTag.transceive(n);
						c = getCommandB(r);
						handleDataWithCB(c, r);
					}
					else 
					if(res == 7 && Arrays.equals(cmd_correct, r)){
						
						// Only when the result is 7 and the reply equals cmd_correct is each
						// Base64 entry of nCmdArr sent, in order.
						for(int i =0; i < nCmdArr.length; i++){
							r = nfcTag.transceive(Base64.decode(nCmdArr[i]));
							byte[] a = Base64.decode(nCmdArr[i]);
							// For a command starting 0x80 0xB0 the reply should be three bytes
							// longer than the command's last byte, so a last byte of 0x10 expects
							// 19 bytes; on a mismatch the command is sent once more and both are
							// logged.
							if(a[0] == (byte)0x80 && a[1] == (byte)0xB0){
								if((a[a.length - 1] + 3) != r.length){
									r = nfcTag.transceive(a);
									LogUtils.e("" + i + " " + ByteUtils.formatData(a) + "\n" + ByteUtils.formatData(r));
								}
							}

							c = getCommandB(r);//handleDataWithCB能返回已执行命令条数,如果为最后一条则在handleDataWithCB处理完后就读卡成功
							// With five entries in nCmdArr, the loop stops as soon as
							// handleDataWithCB returns 12.
							if(handleDataWithCB(c, r) == 7 + nCmdArr.length){
								break;
							}
						}
					}
				}
			} catch (TagLostException e) {
				LogUtils.e("lost tag");
				readResult(209, null);
			} catch (IOException e) {
				readResult(3, null);
			} catch (NullPointerException e) {
				readResult(209, null);
			}

	}
	@Override
	public DeviceInfo getDeviceInfo(){
		// Reuses mDeviceInfo if it exists but refreshes every field on each call.
		if(mDeviceInfo == null)
			mDeviceInfo = new DeviceInfo((byte)0x02);
		//设备型号
		mDeviceInfo.deviceType = DeviceInfoUtils.getDeviceName();
		//软件版本号
		mDeviceInfo.softVersion = DeviceInfoUtils.getSDK();
		//硬件版本号
		mDeviceInfo.hardwareVersion = DeviceInfoUtils.getOsVersion();
		//设备Id
		String d = DeviceInfoUtils.getImei(context);
		final String fus = "0";
		// Appending sixteen '0' characters means substring(0, 16) never runs short; a 15-digit
		// IMEI becomes those digits plus one '0'.
		StringBuilder sb = new StringBuilder(d);
		sb.append(fus).append(fus).append(fus).append(fus).append(fus).append(fus).append(fus).append(fus)
		.append(fus).append(fus).append(fus).append(fus).append(fus).append(fus).append(fus).append(fus);
		mDeviceInfo.id = ByteUtils.getBytes(sb.substring(0, 16), "UTF-8");
		return mDeviceInfo;
	}
	/**
	 * 是否为NFC卡
	 */
	public boolean isNFC(Intent intent){
		// Only a TECH_DISCOVERED intent whose tag lists NfcB counts; any other action returns
		// false.
		boolean r = false;
		String action = intent.getAction();
		if(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)){
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			String[] techList = tag.getTechList();
			String searchedTech = NfcB.class.getName();
			r = Arrays.asList(techList).contains(searchedTech);
		}
		return r;
	}
	public void readCardWithIntent(Intent intent, int timeout) {

		if (isNFC(intent)) {
			Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			nfcTag = NfcB.get(tag);
			// The timer is launched before the connect step; a nonzero code from that step is
			// reported at once, and a non-NfcB intent reports 211.
			launchTimer(timeout);
			int re = closeSocket();
			if(re != 0){
				readResult(re, null);
			}
		}else{
			readResult(211, null);
		}
	}
	// Connects the tag and then the server; returns 0 on success or an error code
	private int closeSocket(){
		// Proceeds only when checkReadClientStatus returns 0; otherwise that code is returned and
		// nfcTag is dropped. A missing tag, a tag left unconnected or any exception gives 213.
		int result = checkReadClientStatus();
		if(result == 0){
			if(nfcTag == null){
				return 213;
			}
			try {
				nfcTag.connect();
				if(nfcTag.isConnected()){
					connectServer();
				}else{
					result = 213;
				}
			} catch (Exception e) {
				result = 213;
				e.printStackTrace();
			}
		}
		else{
			nfcTag = null;
		}
		return result;
	}
}
