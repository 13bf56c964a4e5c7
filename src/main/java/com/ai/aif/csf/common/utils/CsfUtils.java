/*
 * Small helpers for service-code validation, centers-entry parsing and reflective creation of
 * configured extension classes.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

import java.util.Map;

public class CsfUtils {

    private CsfUtils() {
    }

    /**
     * 字符串中是否恰好包含一个指定字符
     */
    public static boolean containsOnlyOne(String str, char c) {
        // countMatches of a null string is 0, so null gives false; 'a;b' with ';' gives true and
        // 'a;b;c' gives false.
        return StringUtils.countMatches(str, String.valueOf(c)) == 1;
    }

    /**
     * 从 csf.integrated.centers 的一项中取中心编码
     */
    public static String getCenterCode(String centersEntry) {
        return StringUtils.trim(centersEntry);
    }

    public static void validateParams(String serviceCode, Map sysMap, Map busiMap) throws CsfException {
        // Blank covers null, empty and whitespace-only codes.
        if (StringUtils.isBlank(serviceCode)) {
            throw new CsfException(CsfError.SERVICE_CODE_EMPTY);
        }
    }

    /**
     * 加载类，检查是否实现了 type，并创建实例
     */
    public static Object instanceObject(String className, Class<?> type) throws CsfException {
        // Trimmed so names taken from config with spaces still load, e.g. ' com.x.Foo '.
        String name = StringUtils.trim(className);
        Class<?> clazz = ClassTools.loadClassWithExceptionInfo(name, CsfError.CLASS_NOT_FOUND);
        if (!type.isAssignableFrom(clazz)) {
            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{name, type.getSimpleName()});
        }
        try {
            // Needs an accessible no-argument constructor; any failure, including an exception
            // thrown by the constructor, becomes CLASS_INSTANCE_ERROR.
            return clazz.newInstance();
        } catch (Exception e) {
            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{name}, e);
        }
    }
}
