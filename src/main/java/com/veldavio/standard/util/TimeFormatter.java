/*
 * Formats a count of seconds for display. Minutes aren't capped, so 3725 gives "62:05", and the
 * fixed locale keeps the digits independent of the device's locale.
 */
package com.veldavio.standard.util;

import java.util.Locale;

public class TimeFormatter {
    /**
     * Seconds as "mm:ss", e.g. 65 gives "01:05".
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
