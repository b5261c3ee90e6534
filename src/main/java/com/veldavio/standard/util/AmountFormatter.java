/*
 * Formats a money amount for display; format does the work, and formatAmount is the same call
 * under another name.
 */
package com.veldavio.standard.util;

import java.math.BigDecimal;

public class AmountFormatter {
    /**
     * At most two decimals, no trailing zeros: 50.0 gives "50", 12.50 gives "12.5".
     */
    public static String format(Number amount) {
        if (amount == null) {
            return "0";
        }
        // Parsing the number's own string keeps a double's binary expansion out of the result, so
        // 2.345 rounds half up to "2.35". toPlainString keeps 50 from printing as 5E+1 once its
        // zeros are stripped.
        return new BigDecimal(amount.toString()).setScale(2, BigDecimal.ROUND_HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static String formatAmount(Number amount) {
        return format(amount);
    }
}
