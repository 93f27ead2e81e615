/*
 * Scans every network interface and its addresses in enumeration order and returns the first IPv4
 * address that is not loopback, as dotted text.
 */
package com.mellemex.cloud.common;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {

	/**
	 * 本机第一个非回环IPv4地址，没有时为null
	 */
	public static String getLocalHostIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
				for (InetAddress addr : Collections.list(ni.getInetAddresses()))
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) return addr.getHostAddress();
		} catch (Exception e) {
			// Errors, including a null interface enumeration, are printed and end in a null
			// result.
			e.printStackTrace();
		}
		return null;
	}
}
