/*
 * Loads classes by name and turns not-found into a CsfException with a chosen error.
 */
package com.ai.aif.csf.common.utils;

import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;

/**
 * 类加载工具：先用线程上下文类加载器，再用 Class.forName
 */
public class ClassTools {

    private ClassTools() {
    }

    public static Class<?> loadClass(String className) throws ClassNotFoundException {
        // A null context loader, as on some threads, skips straight to Class.forName.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return loader.loadClass(className);
            } catch (ClassNotFoundException e) {
                // 交给 Class.forName
            }
        }
        // Uses ClassTools's own loader and, unlike loader.loadClass, initializes the class.
        return Class.forName(className);
    }

    public static Class<?> loadClassWithExceptionInfo(String className, CsfError error) throws CsfException {
        try {
            return loadClass(className);
        } catch (ClassNotFoundException e) {
            // The class name is the only format argument, matching CLASS_NOT_FOUND's {0}.
            throw new CsfException(error, new Object[]{className}, e);
        }
    }
}
