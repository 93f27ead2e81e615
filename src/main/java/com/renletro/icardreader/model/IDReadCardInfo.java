/*
 * Holder with public fields for the result of a SIM card read; the constants are the possible
 * retCode strings.
 */
package com.renletro.icardreader.model;

/**
 * Result of reading a SIM card's numbers: retCode is one of the RES_CARD_ codes, ICCID the card's
 * number and CARDTYPE "0" for a blank card (IMSI not yet written), "1" otherwise.
 */
public class IDReadCardInfo {

	public static final String RES_CARD_SUCCESS = "0";

	public static final String RES_CARD_FAILED = "-1";

	public static final String RES_CARD_NO_DERVICE = "-3";

	public String retCode;

	public String ICCID;

	public String CARDTYPE;
}
