/*
 * Fails fast with an IllegalArgumentException naming the argument when it is null.
 */
package com.ai.aif.csf.common.utils;

/**
 * 参数校验
 */
public class Args {

    private Args() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            throw new IllegalArgumentException(name + " 不能为空");
        }
    }
}
