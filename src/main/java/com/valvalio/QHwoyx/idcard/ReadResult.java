/*
 * Plain holder for a reader call's payload, status code and message.
 */
package com.valvalio.QHwoyx.idcard;

public class ReadResult {
	public Object result;
	public int resultCode;
	public String resultMsg;
}
