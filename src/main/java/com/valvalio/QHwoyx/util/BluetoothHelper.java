/*
 * Lets the user pick one of the already paired Bluetooth devices and reports the choice to a
 * DeviceListener. chooseBtDevice checks that an adapter exists and is switched on, then shows a
 * dialog listing the bonded devices. The listener is called from the dialog's click handler. The
 * bonded list is fetched once and cached until removeDevice clears it.
 */
package com.valvalio.QHwoyx.util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothHelper {
	private DeviceListener mListener;
	private BluetoothAdapter btAdapter;
	private List<BluetoothDevice> pairedDevices;
	private Context context;

	public static interface DeviceListener {

		/**
		 * 当蓝牙选择完成
		 * 
		 * @param device
		 *            蓝牙数据
		 */
		void onChooseDevices(BluetoothDevice device);

	}

	public BluetoothHelper(Context context, DeviceListener listener) {
		this.context = context;
		mListener = listener;
		btAdapter = BluetoothAdapter.getDefaultAdapter();

	}

	/**
	 * 选择蓝牙
	 */
	public void chooseBtDevice() {
		if (btAdapter == null) {
			ToastUtil.show(context, "没有蓝牙");
			return;
		}
		// When Bluetooth is off, only the system enable request is started. The caller has to
		// invoke chooseBtDevice again once it is on.
		if (!btAdapter.isEnabled()) {
			Intent intent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			context.startActivity(intent);
			return;
		}
		// getBtDevice never assigns device, so it returns null and this direct call does not fire.
		// The selection arrives through the dialog instead.
		BluetoothDevice device = getBtDevice();
		if (device != null && mListener != null) {
			mListener.onChooseDevices(device);
		}
	}

	/**
	 * 弹出蓝牙选择框
	 * 
	 */
	private BluetoothDevice getBtDevice() {
		BluetoothDevice device = null;
		if (pairedDevices == null) {
			pairedDevices = new ArrayList<BluetoothDevice>();
			Set<BluetoothDevice> temp = btAdapter.getBondedDevices();
			if (temp != null) {
				pairedDevices.addAll(temp);
			}
		}

		if (pairedDevices != null) {
			if (pairedDevices.size() > 0) {
				int i = 0;
				CharSequence[] items = new CharSequence[pairedDevices.size()];
				// Items are filled in list order, so the dialog's which index maps straight back
				// to pairedDevices.get(which).
				for (BluetoothDevice d : pairedDevices) {
					items[i] = d.getName();
					i++;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle("选择设备")
						.setItems(items,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (mListener != null)
											mListener
													.onChooseDevices(pairedDevices
															.get(which));
									}
								}).setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				// An adapter with no bonded devices shows no dialog, so the listener is not
				// called.
				LogUtil.e("No bonded device!");
				ToastUtil.show(context, "没有配对的设备");
			}
		}
		return device;
	}

	/**
	 * 清楚缓存
	 */
	public void removeDevice() {
		// The next chooseBtDevice call reads the bonded devices from the adapter again, so newly
		// paired ones appear.
		pairedDevices = null;
	}
}
