/*
 * Runs a screen that takes a phone number, reads an identity card over Bluetooth and submits both
 * as a YX001 request. A read starts at readIDCard: getBtDevice lists bonded devices whose names
 * match reader prefixes, and the picked entry is turned back into its position in pairedDevices
 * and posted to mHandler, which calls setBtDevice. setBtDevice takes one of three paths by device
 * name: an IDReader answering on mIdReaderHandler, a KT8003Reader reported through ExecTask and
 * mKt8003ReaderHandler, or a generic IdCardReader polled in an AsyncTask. Each success ends in
 * refreshIdentity filling the views and ExpDate. Submit runs check, asks for confirmation, then
 * request, which reads those same views back.
 */
package com.valvalio.QHwoyx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.valvalio.QHwoyx.idcard.CardReaderFactory;
import com.valvalio.QHwoyx.idcard.IdCardReader;
import com.valvalio.QHwoyx.idcard.IdentityInfo;
import com.valvalio.QHwoyx.idcard.KT8003Reader;
import com.valvalio.QHwoyx.idcard.ReadResult;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DialogAnotherUtil;
import com.valvalio.QHwoyx.util.DialogUtil;
import com.valvalio.QHwoyx.util.EncryptUtil;
import com.valvalio.QHwoyx.util.HandlerErroUtil;
import com.valvalio.QHwoyx.util.LogUtil;
import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.CustomDialog;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.CustInfo;
import com.valvalio.app.mapp.model.req.DeveloperInfo;
import com.valvalio.app.mapp.model.req.YX001Request;
import com.valvalio.app.mapp.model.rsp.YX001Response;
import com.mellemex.cloud.common.User;
import com.mellemex.cloud.common.entity.Server;
import com.mellemex.cloud.common.enumerate.ConnectType;
import com.mellemex.cloud.common.enumerate.NetType;
import com.mellemex.cloud.common.reader.IDReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kaer.cardreader.IdentityCardZ;

public class SmfdActivity extends BaseActivity
{
	@InjectView(R.id.number_value)
	EditText mPhoneEdit;
	@InjectView(R.id.identity_btn)
	Button mIdentityButton;
	@InjectView(R.id.name_value)
	TextView mNameText;
	@InjectView(R.id.id_value)
	TextView mIdText;
	@InjectView(R.id.address_value)
	TextView mAddressText;
	@InjectView(R.id.photo)
	ImageView mPhotoView;
	@InjectView(R.id.comment)
	TextView mCommentText;
	@InjectView(R.id.connect_status)
	TextView mConnectStatusText;

	private IDReader reader;
	private BluetoothAdapter btAdapter;
	private final static String TAG = "BT_TEST";
	/**
	 * Message code for mHandler; arg1 carries the chosen device's position in pairedDevices.
	 */
	private static final int SETDEVICE = 1;
	private static BluetoothDevice remoteDevice = null;
	/**
	 * Bonded devices cached by getBtDevice and dropped in onPause. The list dialog and mHandler
	 * both count positions through this same set, so it must not be replaced between the click and
	 * the message.
	 */
	private Set<BluetoothDevice> pairedDevices;
	private User user;
	private ProgressDialog progressDialog;
	private String mDeviceAddress = "";
	/**
	 * Card expiry from the last successful read. It is not shown on screen, is sent as the
	 * certificate expiry in request, and is reset by clearIdentity.
	 */
	private String ExpDate = "";
	String[] macItems;
	private BluetoothDevice mCurrentDevice;
	/**
	 * Generic reader task started in setBtDevice; cancelled in onPause and set to null when it
	 * finishes.
	 */
	AsyncTask<String, String, ReadResult> mTask;
	/**
	 * Reader names shown in the device dialog, in the same order as the matching devices in
	 * pairedDevices; the click listener reads the chosen name back from here.
	 */
	private CharSequence[] mitems_new = new CharSequence[0];
	private EncryptUtil encoder;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smfd);

		try
		{
			btAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		catch (Exception e)
		{
		}
		// getDefaultAdapter gives null on devices without Bluetooth, so the enable prompt appears
		// only when an adapter exists but is off.
		if (btAdapter != null && !btAdapter.isEnabled())
		{
			Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			startActivity(intent);
		}

		// The selection is posted here instead of calling setBtDevice inside the dialog callback,
		// so the dialog dismisses first. The handler walks pairedDevices to position arg1.
		// Example: with bonded devices phone, KT8003-A and SS-01, choosing SS-01 gives arg1 2 and
		// the third device is used. If arg1 equals the set size, no device matches and nothing
		// happens.
		mHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				switch (msg.what)
				{
				case SETDEVICE:
					int position = msg.arg1;
					int i = 0;
					for (BluetoothDevice d : pairedDevices)
					{
						if (i == position)
						{
							setBtDevice(d);
							break;
						}
						i++;
					}
					break;
				}
			};
		};

		// Created once here and reused by every read path; onPause dismisses it, so it must exist
		// before the first pause.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("等待连接");
	}

	@Override
	protected void onPause()
	{
		// Pausing ends any read in progress. The generic task is cancelled, the dialog is closed,
		// and the bonded-device cache is dropped so the next read lists devices afresh.
		disconnect();
		if (mTask != null)
		{
			mTask.cancel(true);
		}
		progressDialog.dismiss();
		pairedDevices = null;
		// The KT8003 reader object is kept across reads, so only its connection is closed here.
		if (mKT8003Reader != null && mKT8003Reader.isConnected())
		{
			mKT8003Reader.disconnect();
		}
		super.onPause();
	}

	private void refreshIdentity(ReadResult result)
	{
		// A null result is ignored. A non-zero resultCode shows resultMsg in a dialog and leaves
		// the views as they are. Zero means result holds an IdentityInfo, whose fields fill the
		// views and ExpDate.
		if (result != null)
		{
			if (result.resultCode != 0)
			{
				DialogAnotherUtil.showOkAlertDialog(this, result.resultMsg, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						DialogAnotherUtil.dismissDialog();
					}
				});
			}
			else
			{
				IdentityInfo info = (IdentityInfo) result.result;
				mNameText.setText(info.name);
				mIdText.setText(info.number);
				mAddressText.setText(info.address);
				ExpDate = info.expDate;
				mPhotoView.setImageBitmap(info.photo);
			}
		}
	}

	/**
	 * 清空所有信息
	 */
	private void clearAllInfo()
	{
		// Called after a successful submit, so the next entry starts from an empty form.
		mPhoneEdit.setText("");
		clearIdentity();
	}

	/**
	 * 清空身份证信息
	 */
	private void clearIdentity()
	{
		// Emptying the name, id and address makes check refuse a submit until another card is
		// read.
		mNameText.setText("");
		mIdText.setText("");
		mAddressText.setText("");
		ExpDate = "";
		mPhotoView.setImageBitmap(null);
		mCommentText.setText("");
	}

	@OnClick({ R.id.submit, R.id.identity_btn })
	void onClick(View view)
	{
		// Dispatches for the two views wired in the injector; any other id falls through and does
		// nothing.
		switch (view.getId())
		{
		case R.id.submit:
			submit();
			break;
		case R.id.identity_btn:
			readIDCard();
			break;
		}
	}

	private void submit()
	{
		// Nothing is sent unless check passes and the user confirms the number in the yes/no
		// dialog; only the yes button calls request.
		if (check())
		{
			String msg = "确认返档号码：" + mPhoneEdit.getText();
			DialogAnotherUtil.showYesNoAlertDialog(SmfdActivity.this, msg, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					request();
					dialog.dismiss();
				}
			}, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
		}
	}

	private void request()
	{
		// Operator, province, city and channel come from the logged-in user held by AppUtility.
		// The typed number is used both as the serial number and as the contact phone.
		YX001Request mRequest = new YX001Request();
		mRequest.setOperatorId(AppUtility.getInstance().getMainInfo().getUserInfo().getUserCode());
		mRequest.setProvince(AppUtility.getInstance().getMainInfo().getUserInfo().getProvince());
		mRequest.setCity(AppUtility.getInstance().getMainInfo().getUserInfo().getCity());
		mRequest.setChannelId(AppUtility.getInstance().getMainInfo().getUserInfo().getChannelId());
		mRequest.setSerialNumber(mPhoneEdit.getText().toString());
		// Fixed codes and empty strings are sent as they stand. The lists hold exactly one
		// CustInfo built from the read card and one blank DeveloperInfo.
		mRequest.setServiceClassCode("0000");
		mRequest.setOperTag("02");
		mRequest.setDistrict("");
		mRequest.setExtOrderId("");
		mRequest.setAreaCode("");
		mRequest.setCheckCode("");
		List<CustInfo> custInfoList = new ArrayList<CustInfo>();
		CustInfo custInfo = new CustInfo();
		custInfo.setCustId("0000");
		custInfo.setCustName(mNameText.getText().toString());
		custInfo.setCertAddr(mAddressText.getText().toString());
		custInfo.setCertType("");
		custInfo.setCertNum(mIdText.getText().toString());
		custInfo.setCertExpDate(ExpDate);
		custInfo.setPostAddress("");
		custInfo.setContactName("");
		custInfo.setContactPhone(mPhoneEdit.getText().toString());
		custInfo.setCustCertPictureUrl("");
		custInfo.setCustCertPictureName("");
		custInfo.setCheckType("");
		custInfoList.add(custInfo);
		mRequest.setCustInfo(custInfoList);
		List<DeveloperInfo> developerInfoList = new ArrayList<DeveloperInfo>();
		DeveloperInfo developerInfo = new DeveloperInfo();
		developerInfo.setDeveloperId("");
		developerInfo.setDeveloperName("");
		developerInfo.setDeveloperPhone("");
		developerInfo.setAgentChannelId("");
		developerInfoList.add(developerInfo);
		mRequest.setDeveloperInfo(developerInfoList);
		mJsonService.requestYX001(this, mRequest, true, new JsonService.CallBack<YX001Response>()
		{

			@Override
			public void oncallback(YX001Response result)
			{
				// A non-empty menu id means the order goes on in a menu page. The URL joins the
				// user code, menu id and order id, opens through PromotionParseUtil, and the form
				// is cleared at once. Otherwise a success dialog clears the form when its button
				// is pressed.
				if (result.getMenu_id() != null && !result.getMenu_id().equals(""))
				{
					String url =
							RequestURL.getURLHeader() + "/CssAppMenuServlet?userCode="
									+ AppUtility.getInstance().getUserCode() + "&menuId=" + result.getMenu_id()
									+ "&cssOrderId=" + result.getCssOrderId() + "&title=产品订购";
					PromotionParseUtil.parsePromotionUrl(SmfdActivity.this, url, true, false);
					clearAllInfo();
				}
				else
				{
					DialogAnotherUtil.showOkAlertDialog(SmfdActivity.this, "订单提交成功！",
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									clearAllInfo();
									dialog.dismiss();
								}
							});
				}
			}

			@Override
			public void onErro(GXCHeader header)
			{
				// Failures are shown from the response header with a fixed failure text; the form
				// is kept, so the user can submit again.
				HandlerErroUtil.showError(SmfdActivity.this, header, "实名返档不成功!");
			}
		});
	}

	private boolean check()
	{
		// Checks run in order and stop at the first failure: empty number, then a length other
		// than 11, then any empty identity view. Example: a 10-character number gets the length
		// prompt even if no card has been read. Only the length is tested, not the characters.
		boolean result = false;
		if (TextUtils.isEmpty(mPhoneEdit.getText()))
		{
			ToastUtil.showCenter(SmfdActivity.this, "请输入返档号码");
			mPhoneEdit.requestFocus();
		}
		else if (mPhoneEdit.getText().length() != 11)
		{
			ToastUtil.showCenter(SmfdActivity.this, "返档号码必须是11位长度的手机号码");
			mPhoneEdit.requestFocus();
		}
		else
		{
			if (TextUtils.isEmpty(mNameText.getText()) || TextUtils.isEmpty(mIdText.getText())
					|| TextUtils.isEmpty(mAddressText.getText()))
			{
				ToastUtil.showCenter(SmfdActivity.this, "请先读取身份证信息");
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	private void readIDCard()
	{
		// A number is required before reading. The previous card's fields are cleared first, so a
		// failed read leaves nothing that check would accept.
		if (TextUtils.isEmpty(mPhoneEdit.getText()))
		{
			ToastUtil.showCenter(SmfdActivity.this, "请输入返档号码");
			mPhoneEdit.requestFocus();
		}
		else
		{
			clearIdentity();
			chooseBtDevice();
		}
	}

	private void chooseBtDevice()
	{
		// When Bluetooth is off, the enable prompt is shown and this read stops; the user taps the
		// button again once Bluetooth is on.
		if (btAdapter == null)
		{
			ToastUtil.show(SmfdActivity.this, "您的手机不支持蓝牙功能，请使用有蓝牙功能的手机！");
		}
		else if (!btAdapter.isEnabled())
		{
			Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			startActivity(intent);
		}
		else
		{
			// getBtDevice returns null on every path, so the device reaches setBtDevice through
			// the list dialog and mHandler instead.
			BluetoothDevice device = getBtDevice();
			if (device != null)
			{
				setBtDevice(device);
			}
		}
	}

	private BluetoothDevice getBtDevice()
	{
		BluetoothDevice device = null;
		if (pairedDevices == null)
		{
			// The bonded set is fetched once and reused until onPause drops it.
			pairedDevices = btAdapter.getBondedDevices();
		}
		if (pairedDevices != null)
		{
			int i = 0;
			if (pairedDevices.size() > 0)
			{
				// items is sized for every bonded device, but only matching names are stored, at
				// positions 0 to i-1; those i names are then copied into mitems_new. Example:
				// three bonded devices with two reader names give items of length 3 and mitems_new
				// of length 2.
				CharSequence[] items = new CharSequence[pairedDevices.size()];
				for (BluetoothDevice d : pairedDevices)
				{
					// a device whose name is not known yet is no reader to list
					String name = String.valueOf(d.getName());
					if (name.startsWith("SS") || name.startsWith("KT")
							|| name.startsWith("SR") || name.startsWith("ID_Reader"))
					{
						items[i++] = d.getName();
					}
				}

				mitems_new = new CharSequence[i];
				for (int j = 0; j < i; j++)
				{
					mitems_new[j] = items[j];
				}
			}
			// i counts matched readers. With none, a prompt explains pairing and offers the help
			// screen instead of the list.
			if (i > 0)
			{
				CustomDialog.Builder builder =
						new CustomDialog.Builder(this).setTitle("选择读卡设备").setItems(mitems_new,
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										int i = 0;
										if (pairedDevices == null) // dropped at a pause while the list was open
										{
											pairedDevices = btAdapter.getBondedDevices();
										}
										// The chosen name is turned back into its position in the
										// full bonded set, which counts non-reader devices too.
										// With two bonded devices of the same name, the first
										// one's position is used.
										for (BluetoothDevice d : pairedDevices)
										{
											if (mitems_new[which].equals(d.getName()))
											{
												break;
											}
											i++;
										}
										Message msg = mHandler.obtainMessage(SETDEVICE, i, 0);
										mHandler.sendMessage(msg);
										dialog.dismiss();
									}
								}).setCancelable(true);
				builder.create().show();
			}
			else
			{
				DialogAnotherUtil.showCustomAlertDialogWithMessage(this,
						"提示",
						"您的手机号码未与蓝牙身份证读卡器配对，请到手机设置菜单进行蓝牙配对，详见帮助菜单。",
						"帮助",
						"关闭",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								help();
							}
						},
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						});

				DialogUtil.dismissDialog();
			}
		}
		return device;
	}

	/**
	 * Opens HelpActivity with the Bluetooth help id in its extras.
	 */
	private void help()
	{
		Intent intent = new Intent(this, HelpActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("HELPID", Constants.HELP_BLUETOOTH);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void idReaderOperate(BluetoothDevice device, int typeFlag)
	{
		// A new IDReader is made on each read and reports through mIdReaderHandler. The second
		// SetNetType call names the decoding server, using the Constants values when the
		// preferences are unset.
		reader = new IDReader(this, mIdReaderHandler);
		reader.SetNetType(NetType.publicNetwork);
		// 私网解码服务器是设置项（默认首选项 mellemex_decoder_host / mellemex_decoder_port）
		android.content.SharedPreferences pref = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		reader.SetNetType(NetType.privateNetwork, new Server(pref.getString("mellemex_decoder_host", Constants.ID_READER_SERVER),
				pref.getInt("mellemex_decoder_port", Constants.ID_READER_PORT)));
		encoder = new EncryptUtil();
		reader.SetEncoder(encoder);

		String mac = device.getAddress();

		// Only typeFlag 1 connects, and setBtDevice always passes 1; any other value leaves the
		// reader set up but unconnected.
		switch (typeFlag)
		{
		case 1:
			progressDialog.setMessage("正连接读卡器设备中。。。");
			progressDialog.show();
			reader.connect(ConnectType.BLUETOOTH, mac);
			break;
		default:
		}
	}

	KT8003Reader mKT8003Reader = null;
	AsyncTask<Integer, Integer, ReadResult> mKT8003Task;

	private void kt8003ReaderOperate(BluetoothDevice device, int typeFlag)
	{
		// The KT8003 reader is built once per activity and reused, but init receives the current
		// device address on every call.
		if (mKT8003Reader == null)
		{
			mKT8003Reader =
					(KT8003Reader) CardReaderFactory.getReader(this, device.getName(), mKt8003ReaderHandler);
		}
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("address", device.getAddress());
		mKT8003Reader.init(p);

		switch (typeFlag)
		{
		case 1:
			// The read runs off the main thread. ExecTask reports only failures; a card that is
			// read is handled when mKt8003ReaderHandler gets what 0.
			progressDialog.show();
			progressDialog.setMessage("正在读取身份证。。。");
			mKT8003Task = new ExecTask();
			// From HONEYCOMB on, execute uses a serial executor, so the thread pool is named to
			// let the read run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mKT8003Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				mKT8003Task.execute();
			}
			break;
		default:
		}
	}

	class ExecTask extends AsyncTask<Integer, Integer, ReadResult>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected ReadResult doInBackground(Integer... params)
		{
			ReadResult result = mKT8003Reader.readIdCardKT8003();
			return result;
		}

		@Override
		protected void onPostExecute(ReadResult result)
		{
			progressDialog.dismiss();
			// A null result or resultCode 0 clears mKT8003Task; a failure shows resultMsg and
			// keeps the task reference.
			if (result != null && result.resultCode != 0)
			{
				DialogAnotherUtil.showOkAlertDialog(SmfdActivity.this, result.resultMsg,
						new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialogInterface, int i)
					{
						DialogAnotherUtil.dismissDialog();
					}
				});
			}
			else
			{
				mKT8003Task = null;
			}
		}
	}

	private void setBtDevice(BluetoothDevice device)
	{
		// The device name chooses the path. KT8003 is tested before the generic branch, so only
		// other names, such as SS, SR or other KT readers, reach CardReaderFactory.getReader here.
		int operate = 1;
		String name = device.getName();
		if (name.startsWith("ID_Reader"))
		{
			idReaderOperate(device, operate);
		}
		else if (name.startsWith("KT8003"))
		{
			kt8003ReaderOperate(device, operate);
		}
		else
		{
			// The generic reader is fetched on the main thread and then used from the background
			// task.
			final IdCardReader cardReader = CardReaderFactory.getReader(SmfdActivity.this, name);
			mTask = new AsyncTask<String, String, ReadResult>()
			{
				@Override
				protected void onPreExecute()
				{
					progressDialog.show();
				}

				@Override
				protected ReadResult doInBackground(String... params)
				{
					// Up to 5 attempts, each re-initialising with the address and connecting. A
					// failed connect sets code 999 and the loop goes round again; a failed read
					// disconnects and retries; resultCode 0 stops the loop. Example: fail, fail,
					// success returns the third read; five failures return the last failure.
					int had_done = 0;
					ReadResult result = new ReadResult();
					while (had_done < 5)
					{// 读卡失败时最多重复读5次
						had_done++;
						try
						{
							HashMap<String, Object> p = new HashMap<String, Object>();
							p.put("address", device.getAddress());
							cardReader.init(p);
							publishProgress("正连接读卡器设备中。。。");
							if (!cardReader.connect())
							{
								LogUtil.e("Can't connect bluetooth: " + device.getName());
								result.resultMsg = "无法连接到读卡器设备‘" + device.getName() + "’请确认读卡器设备和手机的蓝牙是否打开，"
										+ "如果已经打开请把手机靠近读卡器重新进行读卡！";
								result.resultCode = 999;
							}
							else
							{
								publishProgress("正在读取身份证。。");
								result = cardReader.readIdCard();
								if (result.resultCode != 0)
								{
									cardReader.disconnect();
									continue;
								}
								else
								{
									break;
								}
							}
						}
						catch (Exception e)
						{
							// Any exception counts as one attempt: the result becomes code 999
							// with a retry message, and the reader is disconnected before the next
							// try.
							e.printStackTrace();
							result.resultMsg = "读取身份证失败，请手机靠近读卡器重新进行读卡！";
							result.resultCode = 999;
							cardReader.disconnect();
							continue;
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(ReadResult identityInfo)
				{
					// Runs on the main thread, so the views can be filled here; mTask is cleared
					// so onPause has nothing to cancel.
					progressDialog.dismiss();
					refreshIdentity(identityInfo);
					mTask = null;
				}

				@Override
				protected void onProgressUpdate(String... values)
				{
					// values[0] is the dialog message, and a second value, when present, updates
					// the connect status line. The calls in doInBackground pass one value each.
					progressDialog.setMessage(values[0]);
					if (values.length >= 2)
					{
						refreshConnectStatus(values[1]);
					}
				}
			};

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				mTask.execute();
			}
		}
	}

	private void disconnect()
	{
	}

	private void refreshConnectStatus(String deviceName)
	{
		mConnectStatusText.setText(deviceName);
	}

	/**
	 * Messages from the IDReader: 100 shows a spinner while a card is read, 101 ends the read, and
	 * 10 only reports an error. The reader's strErrorMsg decides between the error dialog and the
	 * result.
	 */
	@SuppressLint("HandlerLeak")
	Handler mIdReaderHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 100:
				progressDialog.setMessage("正在读卡中，请稍等");
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				break;
			case 101:
				progressDialog.dismiss();
				if (reader.strErrorMsg != null)
				{
					DialogAnotherUtil.showOkAlertDialog(SmfdActivity.this, reader.strErrorMsg,
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							DialogAnotherUtil.dismissDialog();
						}
					});
				}
				else
				{
					// msg.obj, when set, replaces user; otherwise the user from an earlier read is
					// used. The head image bytes are decoded into the photo, and the result goes
					// through refreshIdentity like the other paths.
					if (msg.obj != null)
					{
						user = (User) msg.obj;
					}
					ReadResult result = new ReadResult();
					IdentityInfo info = new IdentityInfo();
					info.name = user.getName();
					info.number = user.getId();
					info.address = user.getAddress();
					info.expDate = user.getExper2();
					info.photo =
							BitmapFactory.decodeByteArray(user.headImg, 0, user.headImg.length);
					result.result = info;
					result.resultCode = 0;
					result.resultMsg = "读取成功";
					progressDialog.dismiss();
					refreshIdentity(result);
				}
				break;
			case 10:
				if (reader.strErrorMsg != null)
				{
					progressDialog.dismiss();
					DialogAnotherUtil.showOkAlertDialog(SmfdActivity.this, reader.strErrorMsg,
							new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							DialogAnotherUtil.dismissDialog();
						}
					});
				}
				break;
			default:
				break;
			}
		};
	};
	Handler mKt8003ReaderHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			Log.d("BT_TEST", "KT8003 handler:" + String.valueOf(msg.what));
			// Codes outside -300 to 300 are logged and ignored, and they also skip the disconnect
			// at the end.
			if (msg.what < -300 || msg.what > 300)
				return;
			switch (msg.what)
			{
			case 0:
			{
				if (msg.obj != null)
				{
					mIdentityCardZ = (IdentityCardZ) msg.obj;
					ReadResult result = new ReadResult();
					IdentityInfo info = new IdentityInfo();
					info.name = mIdentityCardZ.name;
					info.number = mIdentityCardZ.cardNo;
					info.address = mIdentityCardZ.address;
					// Expiry is the 8 characters at positions 9 to 16 of period, so period needs
					// at least 17 characters. Example: "20100115-20300115" gives 2030, 01 and 15,
					// joined as "20300115".
					info.expDate =
							mIdentityCardZ.period.substring(9, 13)
									+ mIdentityCardZ.period.substring(13, 15)
									+ mIdentityCardZ.period.substring(15, 17);
					info.photo = mIdentityCardZ.picBitmap;
					result.result = info;
					result.resultCode = 0;
					result.resultMsg = "读取成功";
					progressDialog.dismiss();
					refreshIdentity(result);
				}
			}
				break;
			case -4:
				DialogAnotherUtil.showOkAlertDialog(SmfdActivity.this,
						"无法读取到身份证信息，请把身份证放到读卡器的读卡处正中间，然后重新操作读取身份证信息！".toString(),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								DialogAnotherUtil.dismissDialog();
							}
						});
				break;
			default:
				DialogAnotherUtil.showOkAlertDialog(SmfdActivity.this,
						"读取异常，请重试！".toString(),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								DialogAnotherUtil.dismissDialog();
							}
						});
			}
			// Every handled code ends the KT8003 connection, so the next read starts from a
			// disconnected reader.
			if (mKT8003Reader != null && mKT8003Reader.isConnected())
			{
				mKT8003Reader.disconnect();
			}
		};
	};
	IdentityCardZ mIdentityCardZ;

	@Override
	protected void onDestroy()
	{
		// Repeats the KT8003 disconnect from onPause; the isConnected check skips it when the
		// connection is already closed.
		if (mKT8003Reader != null && mKT8003Reader.isConnected())
		{
			mKT8003Reader.disconnect();
		}
		super.onDestroy();
	}
}
