/*
 * Loads csf.properties from the classpath once, at class initialization; a missing file or read
 * error leaves it empty, so lookups fall back to System properties and defaults. get hands out
 * per-class instances through ModuleManager.
 */
package com.ai.aif.csf.configure.factory;

import com.ai.aif.csf.module.ModuleManager;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 配置工厂：每个 Cfg 类缓存一个实例；配置值来自 classpath 下的 csf.properties，同名的 System 属性优先
 */
public class XConfig {

    /**
     * Declared before FILE so it is initialized before load() can log a read failure.
     */
    private static final transient Log LOGGER = LogFactory.getLog(XConfig.class);

    private static final Properties FILE = load();

    private XConfig() {
    }

    public static <T> T get(Class<T> clazz) {
        return ModuleManager.get(clazz);
    }

    public static String getProperty(String key, String defaultValue) {
        // The file lookup runs even when a System property exists; e.g. with key=a in the file and
        // -Dkey=b, the result is b.
        return System.getProperty(key, FILE.getProperty(key, defaultValue));
    }

    /**
     * 取出某前缀下的全部配置，key 为去掉前缀后的部分
     */
    public static JSONObject getByPrefix(String prefix) {
        JSONObject result = new JSONObject();
        Properties all = new Properties();
        all.putAll(FILE);
        // System properties are copied after the file so they overwrite equal keys, matching
        // getProperty's precedence.
        all.putAll(System.getProperties());
        for (String key : all.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                result.put(key.substring(prefix.length()), all.getProperty(key));
            }
        }
        return result;
    }

    private static Properties load() {
        Properties p = new Properties();
        try (InputStream in = XConfig.class.getClassLoader().getResourceAsStream("csf.properties")) {
            if (in != null) {
                p.load(in);
            }
        } catch (Exception e) {
            LOGGER.error("读取csf.properties失败", e);
        }
        return p;
    }
}
