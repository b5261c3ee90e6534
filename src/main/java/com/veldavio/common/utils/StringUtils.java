/*
 * Inherits every static check from StringUtil and adds one more name for formatText.
 */
package com.veldavio.common.utils;

import com.veldavio.common.util.StringUtil;

/**
 * StringUtil under the name this family uses (isEmpty comes from StringUtil).
 */
public class StringUtils extends StringUtil {
    public static String formatContent(String text) {
        return formatText(text);
    }
}
