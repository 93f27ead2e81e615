/*
 * A two-valued choice between a public and a private network.
 */
package com.mellemex.cloud.common.enumerate;

public enum NetType {
	publicNetwork, privateNetwork
}
