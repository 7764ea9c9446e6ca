// Stand-in for com.thortech.xl.util.ESAPIPlatformUtil, from the legacy operations API (no registry serves it).
package com.thortech.xl.util;

import org.apache.commons.lang.StringEscapeUtils;

/** Encodes text for HTML pages. */
public class ESAPIPlatformUtil {

    public static String encodeForHTML(String text) {
        return StringEscapeUtils.escapeHtml(text);
    }

    /** Encodes each character but letters and digits as a numeric character reference. */
    public static String encodeForHTMLAttribute(String text) {
        StringBuilder encoded = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                encoded.append(c);
            } else {
                encoded.append("&#x").append(Integer.toHexString(c)).append(';');
            }
        }
        return encoded.toString();
    }
}
