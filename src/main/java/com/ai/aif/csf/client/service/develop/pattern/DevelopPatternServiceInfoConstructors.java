/*
 * Resolves IDeveplopServiceInfoConstructor implementations by class name and keeps them in one
 * process-wide lazy cache. getInstance builds the single holder with double-checked locking.
 * getConstructor hands the name to the cache, whose loader loads the class, checks that it
 * implements the interface and creates it through its no-argument constructor. Each failing step
 * is reported as a CsfException with its own error code and the class name.
 */
package com.ai.aif.csf.client.service.develop.pattern;

import com.ai.aif.csf.api.develop.serviceinfo.constructor.IDeveplopServiceInfoConstructor;
import com.ai.aif.csf.common.container.LazyLoadCacheMap;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;

public class DevelopPatternServiceInfoConstructors {
    /**
     * Volatile so that a thread that skips the lock in getInstance sees a fully constructed object
     * with its cache already set.
     */
    private static volatile DevelopPatternServiceInfoConstructors INSTANCE = null;
    private static Object LOCKER = new Object();

    private LazyLoadCacheMap<String, IDeveplopServiceInfoConstructor> developConstructorCache = null;

    private DevelopPatternServiceInfoConstructors() {
        // the cache key is the implementation class name; it is loaded and instantiated on first access
        developConstructorCache = new LazyLoadCacheMap<String, IDeveplopServiceInfoConstructor>(new LazyLoadCacheMap.IValueLoader<String, IDeveplopServiceInfoConstructor>() {
            @Override
            public IDeveplopServiceInfoConstructor loadByKey(String key) throws CsfException {
                Class<?> developClazz = null;
                try {
                    developClazz = ClassTools.loadClass(key);
                } catch (ClassNotFoundException ex) {
                    throw new CsfException(CsfError.CLASS_NOT_FOUND, new Object[]{key}, ex);
                }

                // Checked before the cast, so a class of the wrong type reports
                // CLASS_NOT_IMPL_INTERFACE with its name rather than failing with a
                // ClassCastException.
                if (!IDeveplopServiceInfoConstructor.class.isAssignableFrom(developClazz)) {
                    throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{key, "IDeveplopServiceInfoConstructor"});
                }

                try {
                    // Needs an accessible no-argument constructor; any Exception raised here,
                    // including one thrown by that constructor, becomes CLASS_INSTANCE_ERROR.
                    return (IDeveplopServiceInfoConstructor) developClazz.newInstance();
                } catch (Exception ex) {
                    throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{key}, ex);
                }
            }
        });
    }

    public static DevelopPatternServiceInfoConstructors getInstance() {
        if (INSTANCE == null) {
            synchronized (LOCKER) {
                if (INSTANCE == null) {
                    INSTANCE = new DevelopPatternServiceInfoConstructors();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * The name must be a fully qualified class name that the loader above can resolve.
     */
    public IDeveplopServiceInfoConstructor getConstructor(String name) throws CsfException  {
        return developConstructorCache.get(name);
    }
}
