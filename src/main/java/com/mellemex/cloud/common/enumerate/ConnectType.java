/*
 * Lists the links a reader can use: Bluetooth, USB OTG or serial port.
 */
package com.mellemex.cloud.common.enumerate;

public enum ConnectType {
	BLUETOOTH, OTG, SERIALPORT
}
