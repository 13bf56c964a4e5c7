/*
 * Maps a degrade setting, either a tag or a class name, to an IDegradeCallback through a
 * LazyLoadCacheMap whose loader does the resolution. A blank key or the tag exception gives
 * ThrowExceptionCallback, null gives ReturnNullCallback, log gives LogCallback, and anything else
 * is loaded by reflection. A loading failure is logged and replaced by ThrowExceptionCallback, so
 * a bad class name makes the degraded call throw rather than making the lookup fail.
 */
package com.ai.aif.csf.client.service.callback;

import com.ai.aif.csf.api.client.degrade.callback.IDegradeCallback;
import com.ai.aif.csf.common.container.LazyLoadCacheMap;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;
import com.ai.aif.csf.common.utils.StringUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 非容错标记请求进行的降级服务
 */
public class DegradedServiceManager {

    private static final transient Log LOGGER = LogFactory.getLog(DegradedServiceManager.class);

    private static final LazyLoadCacheMap<String, IDegradeCallback> INSTANCE_MAP = new LazyLoadCacheMap<String, IDegradeCallback>(
            new LazyLoadCacheMap.IValueLoader<String, IDegradeCallback>() {
                @Override
                public IDegradeCallback loadByKey(String key) throws CsfException {
                    // Tags are compared against the trimmed key, while the blank test uses the raw
                    // key; a key of " Log " therefore resolves to LogCallback.
                    String className = StringUtils.trim(key);
                    if (StringUtils.isBlank(key)
                            || StringUtils.equalsIgnoreCase("exception", className)) {
                        return new ThrowExceptionCallback();
                    }

                    if (StringUtils.equalsIgnoreCase("null", className)) {
                        return new ReturnNullCallback();
                    }

                    if (StringUtils.equalsIgnoreCase("log", className)) {
                        return new LogCallback();
                    }

                    try {
                        return this.load(className);
                    } catch (Throwable t) {
                        LOGGER.error("加载自定义降级回掉失败，将默认抛出异常", t);
                        return new ThrowExceptionCallback();
                    }
                }

                private IDegradeCallback load(String className) throws CsfException {
                    Class degradeClass = null;
                    try {
                        degradeClass = ClassTools.loadClass(className);
                    } catch (ClassNotFoundException e) {
                        throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[] { className },
                                e);
                    }
                    // Checked before instantiation, so a class that is not an IDegradeCallback is
                    // rejected with CLASS_NOT_IMPL_INTERFACE instead of failing at the cast.
                    if (!IDegradeCallback.class.isAssignableFrom(degradeClass)) {
                        throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[] {
                                className, "IDegradeCallback" });
                    }
                    try {
                        // newInstance needs an accessible no-argument constructor; if there is
                        // none, or if the constructor throws, the failure becomes
                        // CLASS_INSTANCE_ERROR.
                        return (IDegradeCallback) degradeClass.newInstance();
                    } catch (Exception e) {
                        throw new CsfException(CsfError.CLASS_INSTANCE_ERROR,
                                new Object[] { className }, e);
                    }
                }

            });

    /**
     * 获取降级服务
     * 
     * @param classNameOrTag 降级回调类名或标记(exception、null、log)
     * @return 降级回调
     * @throws CsfException
     */
    public static IDegradeCallback getDegradeCallback(String classNameOrTag) throws CsfException {
        return INSTANCE_MAP.get(classNameOrTag);
    }

}
