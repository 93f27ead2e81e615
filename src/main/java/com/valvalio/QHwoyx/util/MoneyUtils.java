/*
 * Formats prices by adding the yuan sign in front.
 */
package com.valvalio.QHwoyx.util;

import java.math.BigDecimal;

/**
 * Prices as shown: yuan with the ¥ sign.
 */
public class MoneyUtils {
	public static final String UNIT = "¥";

	/** "1999" gives "¥1999"; null or empty text gives "". */
	public static String AddUnitPrefix(String price) {
		return StringUtil.isNullString(price) ? "" : UNIT + price;
	}

	/** An amount in thousandths of a yuan, as yuan with two decimals: 50000 gives "¥50.00". */
	public static String formatToMoney1000(long amount) {
		// Rounds half up to two places: 12345 becomes 12.345 and then ¥12.35.
		return AddUnitPrefix(BigDecimal.valueOf(amount).movePointLeft(3).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString());
	}
}
