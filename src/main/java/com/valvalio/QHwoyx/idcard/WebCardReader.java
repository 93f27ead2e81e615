package com.valvalio.QHwoyx.idcard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.EncryptUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.mellemex.cloud.common.User;
import com.mellemex.cloud.common.enumerate.ConnectType;
import com.mellemex.cloud.common.enumerate.NetType;
import com.mellemex.cloud.common.enumerate.OperateType;
import com.mellemex.cloud.common.reader.IDReader;
import com.mellemex.cloud.common.reader.SIMReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import kaer.cardreader.IdentityCardZ;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request at a time; the fields below are shared between the main thread, background
 * tasks and the reader handlers, and are never synchronised.
 */
@SuppressLint("HandlerLeak")
public class WebCardReader {
	private WebView mWebView;
	private Context mContext;
	/**
	 * JavaScript function names taken from the request; callback gets the JSON result and
	 * callback1 gets the ID photo as a data URL.
	 */
	String callback;
	String callback1;
	/**
	 * Values of mCurrAction; the same ints are passed as operate codes and as the SimTask
	 * parameter.
	 */
	private final int ACTION_NONE = 0;
	private final int ACTION_READID = 1;
	private final int ACTION_READICCID = 2;
	private final int ACTION_WRITESIM = 3;
	/**
	 * Acts as a busy flag: anything other than ACTION_NONE makes processUrl ignore new requests
	 * until a callback or the dialog's cancel resets it.
	 */
	private int mCurrAction;
	private Handler mHandler;

	private BluetoothAdapter btAdapter;
	/**
	 * Filled in selectDevice and read again in mHandler, so the dialog index only maps to the
	 * right device if the set keeps the same iteration order in between.
	 */
	private Set<BluetoothDevice> pairedDevices;
	private IDReader reader;
	private ReadResult readResult;
	private User user;

	AsyncTask<String, String, ReadResult> mTask;
	KT8003Reader mKT8003Reader;
	
	AsyncTask<Integer, Integer, ReadResult> mKT8003Task;

	private ProgressDialog progressDialog;
	private final String TAG = "WebCardReader";

	/**
	 * Message code sent from the device dialog to mHandler, with the chosen item index in arg1.
	 */
	private static final int SETDEVICE = 1;

	private SIMReader simReader;

	private EncryptUtil encoder;

	/**
	 * Values to write to the SIM; each is null when the request lacked it or gave an empty string.
	 */
	String mImsi;
	String mImsi2;
	String mSmsc;
	



	/**
	 * url前缀
	 */
	private String nativePrefix = "callnative://";
	/**
	 * Both spellings are 13 characters long, so cutting nativePrefix.length() characters in
	 * processUrl strips either prefix.
	 */
	private String NativePrefix = "callNative://";

	public WebCardReader(Context ctx, WebView wv) {
		mContext = ctx;
		mWebView = wv;
		mCurrAction = ACTION_NONE;
		// Runs on the thread that built this object, so the reader calls below start from the main
		// thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SETDEVICE:
					// 连接设备
					int arg1 = msg.arg1;
					// Walks the set in the same order used to build the dialog items until it
					// reaches position arg1; e.g. arg1 2 selects the third device returned by the
					// iterator.
					int index = 0;
					for (BluetoothDevice d : pairedDevices) {
						if (index == arg1) {
							if (mCurrAction == ACTION_READID) {
								
								// The device name decides the driver: "ID_Reader" uses the
								// IDReader/SIMReader library, "KT8003" the KT8003 reader, anything
								// else the generic reader from CardReaderFactory.
								if(d.getName().startsWith("ID_Reader")){
									idReaderOperate(d,ACTION_READID);
								}else if(d.getName().startsWith("KT8003")){
									KT8003ReaderOperate(d,ACTION_READID);
								}else{
									readIdCard(d);
								}
							} else if (mCurrAction == ACTION_READICCID) {
								
								if(d.getName().startsWith("ID_Reader")){
									idReaderOperate(d,ACTION_READICCID);
								}else if(d.getName().startsWith("KT8003")){
									KT8003ReaderOperate(d,ACTION_READICCID);
								}else{
									readIccid(d);
								}
							} else if (mCurrAction == ACTION_WRITESIM) {
								
								if(d.getName().startsWith("ID_Reader")){
									idReaderOperate(d,ACTION_WRITESIM);
								}else if(d.getName().startsWith("KT8003")){
									KT8003ReaderOperate(d,ACTION_WRITESIM);
								}else{
									writeSim(d);
								}
							}
							// Stops after the matching device so only one operation starts.
							break;
						}
						index++;
					}
					break;

				}

			}

		};
		progressDialog = new ProgressDialog(mContext);
	}

	/**
	 * url解析
	 * 
	 * @param url
	 */
	public boolean processUrl(String url) {
		// Returns true for every URL with either prefix, even when it is ignored or its JSON fails
		// to parse, so the caller treats it as handled.
		boolean isMatch = true;
		String method, src;
		if (url.startsWith(nativePrefix) || url.startsWith(NativePrefix)) {
			// A second request while one is running is logged and dropped; the page gets no
			// callback for it.
			if (mCurrAction != ACTION_NONE) {
				Log.w("processUrl", "Last action is running,can't start another");
				return isMatch;
			}
			src = url.substring(nativePrefix.length(), url.length());
			try {
				Log.i("url", url);
				JSONObject object = new JSONObject(src);
				method = object.get("method").toString();
				callback = object.get("callbackFun").toString();
				// callbackFun1 is optional; without it callback1 keeps whatever an earlier request
				// set.
				if (object.has("callbackFun1")) {
					callback1 = object.get("callbackFun1").toString();
				}
			System.out.println(method+","+callback);
				if ("readIDData".equals(method)) {
					mCurrAction = ACTION_READID;
					selectDevice();
				} else if ("readIccid".equals(method)) {
					mCurrAction = ACTION_READICCID;
					selectDevice();
				} else if ("writeSim".equals(method)) {
					mImsi = null;
					mImsi2 = null;
					mSmsc = null;
					if (object.has("imsi")) {
						mImsi = object.get("imsi").toString();
						// Empty strings are treated the same as absent keys.
						if (mImsi.length() == 0) {
							mImsi = null;
						}
					}
					if (object.has("imsi2")) {
						mImsi2 = object.get("imsi2").toString();
						if (mImsi2.length() == 0) {
							mImsi2 = null;
						}
					}
					if (object.has("smsc")) {
						mSmsc = object.get("smsc").toString();
						if (mSmsc.length() == 0) {
							mSmsc = null;
						}
					}
					if (mImsi != null) {
						Log.i("imsi", mImsi);
					}
					if (mImsi2 != null) {
						Log.i("imsi2", mImsi2);
					}
					if (mSmsc != null) {
						Log.i("smsc", mSmsc);
					}

					// A writeSim request with no IMSI, IMSI2 or SMSC starts nothing, leaves
					// mCurrAction unchanged and sends no callback.
					if (mImsi != null || mImsi2 != null || mSmsc != null) {
						mCurrAction = ACTION_WRITESIM;
						selectDevice();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			isMatch = false;
		}
		return isMatch;
	}

	/**
	 * 将图片转化成string
	 * 
	 * @param bitmap
	 *            图片
	 * @return 图片的string值
	 */
	public String bitmaptoString(Bitmap bitmap) {
		// 将Bitmap转换成字符串
		StringBuffer string = new StringBuffer();
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 70 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 70, bStream);

		byte[] bytes = bStream.toByteArray();
		try {
			bStream.flush();
			bStream.close();
			// NO_WRAP keeps line breaks out of the text, which is later placed inside a
			// single-quoted JavaScript string.
			string.append(Base64.encodeToString(bytes, Base64.NO_WRAP));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		System.out.println("string.."+string.length());
		return string.toString();
	}

	/**
	 * 选择蓝牙设备
	 */
	public boolean selectDevice() {
		boolean ret = true;
		// On devices with no Bluetooth hardware getDefaultAdapter returns null.
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!btAdapter.isEnabled()) {
			ToastUtil.show(mContext, "蓝牙未打开，请打开手机的蓝牙功能");
			readResult = new ReadResult();
			readResult.resultCode = 999;
			readResult.resultMsg = "蓝牙未打开，请打开手机的蓝牙功能！";
			// Both failure paths answer through readIdCardCallback whatever the action was, which
			// also resets mCurrAction to ACTION_NONE.
			readIdCardCallback(readResult);
			ret = false;
		} else {
			pairedDevices = btAdapter.getBondedDevices();
			if (pairedDevices == null || pairedDevices.size() == 0) {
				ToastUtil.show(mContext, "您的手机未与蓝牙设备配对，请到手机设置菜单进行蓝牙配对");
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = "您的手机未与蓝牙设备配对，请到手机设置菜单进行蓝牙配对！";
				readIdCardCallback(readResult);
				ret = false;
			} else {
				// Item i of the dialog is the i-th device of the iteration; mHandler relies on
				// that order.
				CharSequence[] items = new CharSequence[pairedDevices.size()];
				int i = 0;
				for (BluetoothDevice d : pairedDevices) {
					items[i] = d.getName();
					i++;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择一个蓝牙设备");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The chosen index goes through mHandler rather than being handled here,
						// and the dialog closes afterwards.
						Message msg = mHandler.obtainMessage(SETDEVICE,
								which, 0);
						mHandler.sendMessage(msg);
						dialog.dismiss();
					}
				}).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// no device chosen: the page may ask again
						mCurrAction = ACTION_NONE;
					}
				});
				builder.create().show();
			}
		}
		return ret;
	}
	
	/**
	 * Uses the vendor reader classes: results arrive later as messages on mIdReaderHandler or
	 * mSimReaderHandler, not as return values.
	 */
	private void idReaderOperate(BluetoothDevice device,int operate){
		String mac = device.getAddress();
		switch (operate) {
		case ACTION_READID:
			// 处理读取身份证信息

			reader = null;
			// A fresh reader is built on each request, bound to mIdReaderHandler, which receives
			// its progress and result messages.
			reader = new IDReader(mContext, mIdReaderHandler);
			reader.SetNetType(NetType.publicNetwork);
			progressDialog.setMessage("正连接读卡器设备中。。。");
			progressDialog.show();
			// Connects by MAC address; the library then reports through the handler.
			reader.connect(ConnectType.BLUETOOTH, mac);

			break;
		case ACTION_READICCID:

			simReader = null;
			simReader = new SIMReader(mContext, mSimReaderHandler);
			simReader.type = OperateType.ReadCardNo;
			progressDialog.setMessage("正连接读卡器设备中。。。");
			progressDialog.show();
			simReader.connect(ConnectType.BLUETOOTH, mac);

			break;
		case ACTION_WRITESIM:
			simReader = null;
			simReader = new SIMReader(mContext, mSimReaderHandler);
			simReader.type = OperateType.WriteCard;
			// Only the SMSC and the first IMSI are passed to the library.
			simReader.SetWriteInfo(null, mSmsc, null, mImsi);
			simReader.connect(ConnectType.BLUETOOTH, mac);

			break;
		}
	
	}
	
	private void KT8003ReaderOperate(BluetoothDevice d,int operate){
		// The reader is created once and reused; later calls only re-run init with the new device
		// address.
		if(mKT8003Reader == null){
			mKT8003Reader =(KT8003Reader) CardReaderFactory.getReader(mContext, d.getName(),mKt8003ReaderHandler);
		}
		HashMap<String, Object> initParams = new HashMap<String, Object>();
		initParams.put("address", d.getAddress());

		// init has to run before the tasks below start, because they read from mKT8003Reader off
		// the main thread.
		mKT8003Reader.init(initParams);
		switch (operate) {
		case ACTION_READID:
			
			progressDialog.show();
			progressDialog.setMessage("正在读取身份证。。。");
			
			mKT8003Task = new ExecTask();
			
			 // From API 11 on, plain execute() runs tasks one after another on a shared serial
			 // executor; the thread pool lets this read run beside other tasks.
			 if (Build.VERSION.SDK_INT >= 11) {
				 mKT8003Task.executeOnExecutor(
					 AsyncTask.THREAD_POOL_EXECUTOR);
			 } else {
				 mKT8003Task.execute();
			 }
			
			

			break;
		case ACTION_READICCID:
			progressDialog.setMessage("正连接读卡器设备中。。。");
			progressDialog.show();
			// The action code is the task's argument; SimTask uses it to choose reading or
			// writing.
			new SimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ACTION_READICCID);

			break;
		case ACTION_WRITESIM:
			progressDialog.setMessage("正写卡中。。。");
			progressDialog.show();
			new SimTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ACTION_WRITESIM);
			
			break;
		}
		progressDialog.dismiss();
	}
	
	
	
	/**
	 * Runs the KT8003 ID-card read off the main thread; the card data itself is posted to
	 * mKt8003ReaderHandler, so this task only reports errors.
	 */
	class ExecTask extends AsyncTask<Integer, Integer, ReadResult> {

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ReadResult doInBackground(Integer... params) {
			// Blocks the worker thread until the reader returns.
			ReadResult result =  mKT8003Reader.readIdCardKT8003();
			
			return  result;
		}

		@Override
		protected void onPostExecute(final ReadResult result) {
			progressDialog.dismiss();
			// A non-zero code shows a local alert; a null result or code 0 only clears the task,
			// leaving the page answer to the handler.
			if (result != null && result.resultCode != 0) {
				DialogAnotherUtil.showOkAlertDialog(mContext, result.resultMsg,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								DialogAnotherUtil.dismissDialog();
							}
						});
			}else {
				mKT8003Task = null;
			}
			
		
		}

	}
	
	
	

	/** The KT8003's ICCID read or SIM write, off the main thread; its answer goes to the page. */
	class SimTask extends AsyncTask<Integer, Integer, ReadResult> {

		@Override
		protected ReadResult doInBackground(Integer... params) {
			// Any value other than ACTION_READICCID means writing, and only mImsi and mSmsc are
			// written.
			return params[0] == ACTION_READICCID ? mKT8003Reader.readIccid()
					: mKT8003Reader.writeImsiSmscKT8003(mImsi, mSmsc);
		}

		@Override
		protected void onPostExecute(ReadResult result) {
			// Reading and writing both answer through readIccidCallback, whose JSON has the same
			// shape as writeSimCallback's.
			readIccidCallback(result);
		}
	}

	Handler mKt8003ReaderHandler = new Handler(){
		
		public void handleMessage(Message msg){
			// Message codes outside -300..300 are ignored: no callback and no disconnect.
			if(msg.what >= -300 && msg.what <= 300){
				switch (msg.what) {
				case 0:
					//用户身份证信息
					readResult = new ReadResult();
					readResult.resultCode = 0;
					if (msg.obj != null) {
						IdentityCardZ mIdentityCardZ = (IdentityCardZ) msg.obj;
						IdentityInfo identiInfo =new IdentityInfo();
						identiInfo.name = mIdentityCardZ.name ;
						identiInfo.number = mIdentityCardZ.cardNo;
						identiInfo.address = mIdentityCardZ.address;
						// The three substrings join into characters 9 to 16 of period; a period
						// shorter than 17 characters throws StringIndexOutOfBoundsException here.
						identiInfo.expDate = mIdentityCardZ.period.substring(9, 13)+mIdentityCardZ.period.substring(13, 15)+mIdentityCardZ.period.substring(15, 17);
						identiInfo.photo = mIdentityCardZ.picBitmap;  
						readResult.result = identiInfo;
					}
					readResult.resultMsg = "成功";
					progressDialog.dismiss();
					readIdCardCallback(readResult);

					break;
				
				case -4:
					readResult = new ReadResult();
					readResult.resultCode = 999;
					readResult.resultMsg = "无法读取到身份证信息，请把身份证放到读卡器的读卡处正中间，然后重新操作读取身份证信息！";
					progressDialog.dismiss();
					readIdCardCallback(readResult);
					break;
					
				default:
					readResult = new ReadResult();
					readResult.resultCode = 999;
					readResult.resultMsg = "读取异常，请重试！";
					progressDialog.dismiss();
					readIdCardCallback(readResult);
					break;
				}
				// The reader is disconnected after every handled code, success or failure.
				if(mKT8003Reader != null&&mKT8003Reader.isConnected() ){
					mKT8003Reader.disconnect();
				}
			}
				
		}
		
	};

	
	Handler mIdReaderHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 100 is a progress notice only; the spinner stays until 101 or 10 arrives.
			case 100:
				progressDialog.setMessage("正在读卡中，请稍等");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				break;
			// A non-null strErrorMsg means failure even with card data present; on success
			// resultMsg becomes that null message and the page gets an empty result_msg.
			case 101:
				readResult = new ReadResult();
				if (reader.strErrorMsg != null) {
					readResult.resultCode = 999;
				} else {
					readResult.resultCode = 0;
					if (msg.obj != null) {
						user = (User) msg.obj;
					}
					IdentityInfo info = new IdentityInfo();
					info.name = user.getName();
					info.number = user.getId();
					info.address = user.getAddress();
					info.expDate = user.getExper2();
					// The photo arrives as encoded image bytes and is decoded to a Bitmap for
					// bitmaptoString.
					info.photo = BitmapFactory.decodeByteArray(user.headImg, 0,
							user.headImg.length);
					readResult.result = info;
				}
				readResult.resultMsg = reader.strErrorMsg;
				progressDialog.dismiss();
				readIdCardCallback(readResult);
				break;
			// 10 is the failure code, and the reader's error text goes to the page.
			case 10:
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = reader.strErrorMsg;
				progressDialog.dismiss();
				readIdCardCallback(readResult);
				break;
			}
		}
	};

	Handler mSimReaderHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = "连接设备失败";
				readIccidCallback(readResult);
				break;
			case 100:
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = "读卡失败";
				readIccidCallback(readResult);
				break;
			case 101:
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = "写卡失败";
				// Only this write-failure path disconnects simReader here.
				writeSimCallback(readResult);
				simReader.disconnect();
				break;
			case 1001:
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = "请插入SIM卡";
				readIccidCallback(readResult);
				break;
			case 1002:
				readResult = new ReadResult();
				readResult.resultCode = 999;
				readResult.resultMsg = "当前非白卡";
				writeSimCallback(readResult);
				break;
			case 1003:
				// arg1 1 is the ICCID; the SMS centre, phone number and IMSI that follow are not the page's
				if (msg.arg1 != 1) break;
				readResult = new ReadResult();
				readResult.resultCode = 0;
				readResult.resultMsg = "读卡成功";
				readResult.result = msg.obj.toString();
				readIccidCallback(readResult);
				break;
			case 1004:
				readResult = new ReadResult();
				readResult.resultCode = 0;
				readResult.resultMsg = "写卡成功";
				writeSimCallback(readResult);
				break;
			}
		}
	};

	/**
	 * 读取身份证信息
	 * 
	 * @param device
	 *            蓝牙设备
	 */
	public void readIdCard(final BluetoothDevice device) {

		// Assigns the shared mReader field, which the background work below uses.
		mReader = CardReaderFactory.getReader(mContext, device.getName()); 
		mTask = new AsyncTask<String, String, ReadResult>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected ReadResult doInBackground(String... params) {
				ReadResult result = new ReadResult();
				try {
					HashMap<String, Object> initParams = new HashMap<String, Object>();
					initParams.put("address", device.getAddress());

					mReader.init(initParams);

					publishProgress("正在连接");
					// connect() returning false becomes result code 999 naming the device instead
					// of an exception.
					if (mReader.connect()) {
						publishProgress("正在获取身份证", device.getName());

						result = mReader.readIdCard();

						// The reader is disconnected on every path that connected, including the
						// exception path below.
						mReader.disconnect();
						
					} else {
						Log.e("", "Can't connect bluetooth: " + device.getName());
						result.resultMsg = "无法连接到" + device.getName();
						result.resultCode = 999;
					}

				} catch (Exception e) {
					e.printStackTrace();
					result.resultMsg = "获取身份证失败";
					result.resultCode = 999;
					mReader.disconnect();
				}
				return result;
			}

			protected void onProgressUpdate(String... values) {
				progressDialog.setMessage(values[0]);
			};

			protected void onPostExecute(ReadResult result) {
				progressDialog.dismiss();
				readIdCardCallback(result);
			};
		};
		if (Build.VERSION.SDK_INT >= 11) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}

	/**
	 * 读取ICCID
	 * 
	 * @param device
	 *            蓝牙设备
	 */
	public void readIccid(final BluetoothDevice device) {

		mReader = CardReaderFactory.getReader(mContext, device.getName());
		mTask = new AsyncTask<String, String, ReadResult>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected ReadResult doInBackground(String... params) {
				ReadResult result = new ReadResult();
				try {
					HashMap<String, Object> initParams = new HashMap<String, Object>();
					initParams.put("address", device.getAddress());

					mReader.init(initParams);

					publishProgress("正在连接");
					if (mReader.connect()) {
						publishProgress("正在获取iccid", device.getName());
						result = mReader.readIccid();
						mReader.disconnect();
					} else {
						Log.e("", "Can't connect bluetooth: " + device.getName());
						result.resultMsg = "无法连接到" + device.getName();
						result.resultCode = 999;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.resultMsg = "获取iccid失败";
					result.resultCode = 999;
					mReader.disconnect();
				}
				return result;
			}

			protected void onProgressUpdate(String... values) {
				progressDialog.setMessage(values[0]);
			};

			protected void onPostExecute(ReadResult result) {
				progressDialog.dismiss();
				readIccidCallback(result);
			};
		};

		if (Build.VERSION.SDK_INT >= 11) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}

	/**
	 * 写IMSI、SMSC
	 * 
	 * @param device
	 *            蓝牙设备
	 */
	public void writeSim(final BluetoothDevice device) {
		mReader = CardReaderFactory.getReader(mContext, device.getName());

		mTask = new AsyncTask<String, String, ReadResult>() {

			@Override
			protected void onPreExecute() {
				progressDialog.show();
			}

			@Override
			protected ReadResult doInBackground(String... params) {
				ReadResult result = new ReadResult();
				try {
					HashMap<String, Object> initParams = new HashMap<String, Object>();
					initParams.put("address", device.getAddress());

					mReader.init(initParams);

					publishProgress("正在连接");
					if (mReader.connect()) {
						publishProgress("正在写卡", device.getName());
						// Counts the IMSIs present so the array has no null slots; e.g. only
						// mImsi2 set gives cnt 1 and imsis {mImsi2}.
						int cnt = 0;
						if (mImsi != null) {
							cnt++;
						}
						if (mImsi2 != null) {
							cnt++;
						}
						if (cnt > 0) {
							String[] imsis = new String[cnt];
							int pos = 0;
							if (mImsi != null) {
								imsis[pos] = mImsi;
								pos++;
							}
							if (mImsi2 != null) {
								imsis[pos] = mImsi2;
								pos++;
							}
							result = mReader.writeImsi(imsis);
						}
						// The SMSC is written only when the IMSI step returned null or code 0; a
						// failed IMSI write skips it and its error reaches the page.
						if (result == null || result.resultCode == 0) {
							if (mSmsc != null) {
								result = mReader.writSmsc(mSmsc, (byte) 1);
							}
						}
						mReader.disconnect();
					} else {
						Log.e("", "Can't connect bluetooth: "
								+ device.getName());
						result.resultMsg = "无法连接到" + device.getName();
						result.resultCode = 999;
					}
				} catch (Exception e) {
					e.printStackTrace();
					result.resultMsg = "写卡失败";
					result.resultCode = 999;
					mReader.disconnect();
				}
				return result;
			}

			protected void onProgressUpdate(String... values) {
				progressDialog.setMessage(values[0]);
			};

			protected void onPostExecute(ReadResult result) {
				progressDialog.dismiss();
				writeSimCallback(result);
			};
		};

		if (Build.VERSION.SDK_INT >= 11) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}

	/**
	 * 停止任务
	 */
	public void cancel() {
		// Only the generic-reader task is cancelled; the KT8003 tasks and the vendor reader
		// connections are not touched.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	/**
	 * Shared by readIdCard, readIccid and writeSim; the latest call replaces it.
	 */
	private IdCardReader mReader = null;

	/**
	 * 读取身份证回调，并在webview中回传
	 * 
	 * @param result
	 *            读取身份证
	 */
	public void readIdCardCallback(ReadResult result) {
		try {
			JSONObject jObject = new JSONObject();
			// Code 0 means result holds an IdentityInfo; the photo field must be a Bitmap or the
			// cast throws.
			if (result.resultCode == 0) {
				jObject.put("result_code", result.resultCode);
				jObject.put("result_msg", "");
				IdentityInfo info = (IdentityInfo) result.result;
				jObject.put("name", info.name);
				jObject.put("number", info.number);
				jObject.put("address", info.address);
				jObject.put("expDate", info.expDate);
				// The JSON object's text is spliced directly into the script, e.g.
				// f({"result_code":0,...}).
				mWebView.loadUrl("javascript:" + callback + "(" + jObject + ")");
				Bitmap bitmap = (Bitmap) info.photo;
				
				
				// The photo goes in a second call to callback1 as a PNG data URL, after the text
				// fields have been sent.
				String retStr = bitmaptoString(bitmap);
				mWebView.loadUrl("javascript:" + callback1
						+ "('data:image/png;base64," + retStr + "')");
			} else {
				jObject.put("result_code", result.resultCode);
				if (result.resultMsg != null) {
					jObject.put("result_msg", result.resultMsg);
				}
				mWebView.loadUrl("javascript:" + callback + "(" + jObject + ")");

				
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Clearing the task and action is what lets processUrl accept the next request.
		mTask = null;
		mCurrAction = ACTION_NONE;
	}

	/**
	 * 读取SIM卡，在WEB中回传ICCID
	 * 
	 * @param result
	 *            读卡结果
	 */
	public void readIccidCallback(ReadResult result) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("result_code", result.resultCode);
			if (result.resultMsg != null) {
				jObject.put("result_msg", result.resultMsg);
			}
			if (result.result != null) {
				// Sent only when the result carries a value, which must be a String such as the
				// ICCID.
				jObject.put("iccid", (String) result.result);
			}
			mWebView.loadUrl("javascript:" + callback + "(" + jObject + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mTask = null;
		mCurrAction = ACTION_NONE;
	}

	/**
	 * 写入SIM卡信息，并通过WEB回传结果
	 * 
	 * @param result
	 *            写卡结果
	 */
	public void writeSimCallback(ReadResult result) {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("result_code", result.resultCode);
			if (result.resultMsg != null) {
				jObject.put("result_msg", result.resultMsg);
			}
			if (result.result != null) {
				jObject.put("iccid", (String) result.result);
			}
			mWebView.loadUrl("javascript:" + callback + "(" + jObject + ")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// As in the other callbacks, the page answer comes first and mCurrAction is reset last.
		mTask = null;
		mCurrAction = ACTION_NONE;
	}
}
