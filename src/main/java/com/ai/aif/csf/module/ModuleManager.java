/*
 * Lazily creates one shared instance per class through its no-argument constructor and keeps it in
 * a concurrent map for the life of the class loader.
 */
package com.ai.aif.csf.module;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 模块管理：每个类缓存一个实例
 */
public class ModuleManager {

    private static final ConcurrentMap<Class<?>, Object> MODULES = new ConcurrentHashMap<Class<?>, Object>();

    private ModuleManager() {
    }

    public static <T> T get(Class<T> clazz) {
        Object module = MODULES.get(clazz);
        if (module == null) {
            try {
                // Two threads can both construct an instance here; putIfAbsent keeps the first
                // one, and the reread below returns it, so every caller gets the same object.
                MODULES.putIfAbsent(clazz, clazz.newInstance());
            } catch (Exception e) {
                // Nothing is cached on failure, so a later call tries to construct the class
                // again.
                throw new IllegalStateException("无法创建模块:" + clazz.getName(), e);
            }
            module = MODULES.get(clazz);
        }
        return clazz.cast(module);
    }
}
