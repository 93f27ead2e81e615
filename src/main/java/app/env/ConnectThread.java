/*
 * Opens the RFCOMM socket to one reader device off the caller's thread. The constructor chooses
 * how to create the socket from DeviceCompat and falls back by SDK level when that leaves no
 * socket. run connects the socket and either hands it to the owning Transport through connected or
 * reports connectionFailed. cancel closes the socket from another thread.
 */
package app.env;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import compat.DeviceCompat;

final class ConnectThread extends Thread {
    private Transport owner;
    private BluetoothSocket socket;
    public ConnectThread(final Transport owner, final BluetoothDevice device) {
        super();
        this.owner = owner;
        this.setName("Reader-Connector");
        this.setDaemon(true);
        BluetoothSocket socket = null;
        try {
            // There are three ways to make the socket: by reflection on a fixed channel number, by
            // secure service-record lookup, or by insecure lookup. The reflective path swallows
            // its exceptions and can leave socket null.
            if (DeviceCompat.shouldUseFixChannel()) {
            	AppLog.log("DeviceDependency:shouldUseFixChannel");
            	Log.e(this.owner.tag, "DeviceDependency:shouldUseFixChannel");
            	try {
            		Class clazz = device.getClass();
            		Method method = clazz.getMethod("createInsecureRfcommSocket", new Class[] { int.class });
            		socket = (BluetoothSocket) method.invoke(device, new Object[] { 6 });
            	} catch (SecurityException e) {
            		e.printStackTrace();
            	} catch (NoSuchMethodException e) {
            		e.printStackTrace();
            	} catch (IllegalArgumentException e) {
            		e.printStackTrace();
            	} catch (IllegalAccessException e) {
            		e.printStackTrace();
            	} catch (InvocationTargetException e) {
            		e.printStackTrace();
            	}
            	Log.e(this.owner.tag, "DeviceDependency:shouldUseFixChannel");
            	AppLog.log("DeviceDependency:shouldUseFixChannel");
            } else if (DeviceCompat.shouldUseSecure()) {
            		Log.e(this.owner.tag, "DeviceDependency:shouldUseSecure");
            		AppLog.log("DeviceDependency:shouldUseSecure");
            		socket = device.createRfcommSocketToServiceRecord(BluetoothReader.sppUuid);
            } else {
            		Log.e(this.owner.tag, "DeviceDependency:else");
            		AppLog.log("DeviceDependency:else");
            		socket = device.createInsecureRfcommSocketToServiceRecord(BluetoothReader.sppUuid);
            }
            // Reached when reflection failed: SDK 10 and above get the insecure socket, older
            // versions the secure one.
            if (socket == null) {
            	int v = Build.VERSION.SDK_INT;
            	AppLog.log("DeviceDependency:SDK-" + v);
            	if (v >= 10) {
            		socket = device.createInsecureRfcommSocketToServiceRecord(BluetoothReader.sppUuid);
            	} else {
            		socket = device.createRfcommSocketToServiceRecord(BluetoothReader.sppUuid);
            	}
            }
        } catch (IOException e) {
            Log.e(this.owner.tag, "create() failed", e);
            AppLog.log(e.getMessage());
        }
        this.socket = socket;
    }

    /**
     * Closing the socket makes a connect blocked in run throw, which then takes the failure path.
     */
    public final void cancel() {
        try {
            this.socket.close();
        } catch (IOException e) {
            Log.e(this.owner.tag, "close() of connect socket failed", e);
            AppLog.log("close() of connect socket failed " + e.getMessage());
        }
    }

    @Override
    public final void run() {
        // A null socket returns here before the try, so setConnectThread(null) is not called on
        // this path.
        if (this.socket == null) {
            this.owner.connectionFailed();
            return;
        }
        Log.i(this.owner.tag, "BEGIN mConnectThread");
        AppLog.log("BEGIN mConnectThread");
        // Discovery is stopped before connecting because it slows a Bluetooth connect.
        this.owner.adapter.cancelDiscovery();
        try {
            this.socket.connect();
            this.owner.connected(this.socket);
            return;
        } catch (IOException e) {
            e.printStackTrace();
            this.owner.connectionFailed();
            try {
                this.socket.close();
            } catch (IOException e1) {
                Log.e(this.owner.tag, "unable to close() socket during connection failure", e1);
                AppLog.log("unable to close() socket during connection failure " + e1.getMessage());
            }
        } finally {
            // Clears the owner's reference to this thread after both success and failure.
            this.owner.setConnectThread(null);
        }
    }
}
