/*
 * Blank checks, a mobile number pattern, and preparing text for HTML display.
 */
package com.veldavio.common.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks on text.
 */
public class StringUtil {
    /**
     * A 1, then a digit from 3 to 9, then nine more digits: eleven digits, with nothing before or
     * after.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * The text, or "" for null.
     */
    public static String safeText(String text) {
        return text == null ? "" : text;
    }

    /**
     * User text for Html.fromHtml: markup characters escaped, line breaks kept.
     */
    public static String formatText(String text) {
        // Escaping must come first; replacing newlines first would turn each <br> into escaped
        // text.
        return TextUtils.htmlEncode(safeText(text)).replace("\n", "<br>");
    }
}
