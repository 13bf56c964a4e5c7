/*
 * Adds startWith as a plain alias of startsWith, so both names work.
 */
package com.ai.aif.csf.common.utils;

/**
 * 字符串工具，在 commons-lang 的基础上增加 startWith
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {

    public static boolean startWith(String str, String prefix) {
        return startsWith(str, prefix);
    }
}
