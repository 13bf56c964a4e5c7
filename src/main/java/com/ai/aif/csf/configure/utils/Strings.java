/*
 * Blank checks that delegate to Commons Lang, so a null, empty or whitespace-only string counts as
 * blank.
 */
package com.ai.aif.csf.configure.utils;

import org.apache.commons.lang.StringUtils;

public class Strings {

    private Strings() {
    }

    public static boolean isBlank(String str) {
        return StringUtils.isBlank(str);
    }

    public static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }
}
