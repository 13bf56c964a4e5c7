/*
 * Supplies protocol client invokers by protocol type through a LazyLoadCacheMap whose loader
 * builds them on demand. For each supported type, the loader names a fixed implementation class as
 * a string and loads it by reflection. It then checks that the class implements
 * IProtocolClientInvoker and creates it with its no-argument constructor. Because the classes are
 * named only as strings, no protocol module is referenced at compile time.
 */
package com.ai.aif.csf.client.service.protocol.invoker.factory;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.common.category.Category;
import com.ai.aif.csf.common.container.LazyLoadCacheMap;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.ClassTools;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProtocolInvokerManager {
    private static final transient Log LOGGER = LogFactory.getLog(ProtocolInvokerManager.class);
    /**
     * Static and built in the static block; getInvoker is the only code that reads it.
     */
    private static final LazyLoadCacheMap<Category.ProtocolType,IProtocolClientInvoker> INSTANCE_MAP;
    static{
        INSTANCE_MAP = new LazyLoadCacheMap<Category.ProtocolType, IProtocolClientInvoker>(
                new LazyLoadCacheMap.IValueLoader<Category.ProtocolType, IProtocolClientInvoker>() {
                    @Override
                    public IProtocolClientInvoker loadByKey(Category.ProtocolType k) throws CsfException {
                        Class<?> clazz = null;
                        CsfError error = CsfError.CLASS_NOT_FOUND;
                        // Eight types each have a class. For example, LOCAL, which
                        // ProtocolInvokerFactory picks for services in a local center, loads
                        // LocalClientInvoker. Any other type is logged and rejected with
                        // INVALID_PROTOCOL_TYPE.
                        switch (k){
                            case REMOTE:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.remote.client.invoker.RemoteProtocolClientInvoker", error);
                                break;
                            case SOCKET:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.socket.client.invoker.SocketProtocolClientInvoker", error);
                                break;
                            case HTTP:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.http.client.invoker.HttpProtocolClientInvoker", error);
                                break;
                            case WEB_SERVICE:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.ws.client.invoker.WebServiceProtocolClientInvoker", error);
                                break;
                            case RESTFUL:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.restful.client.invoker.RestfulProtocolClientInvoker",error);
                                break;
                            case EJB:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.ejb.client.invoker.EJBClientInvoker",error);
                                break;
                            case GATEWAY:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.gateway.client.invoker.GatewayClientInvoker",error);
                                break;
                            case LOCAL:
                                clazz = ClassTools.loadClassWithExceptionInfo("com.ai.aif.csf.protocol.local.client.invoker.LocalClientInvoker",error);
                                break;
                            default:
                                LOGGER.error("unknown protocol:" + k);
                                throw new CsfException(CsfError.INVALID_PROTOCOL_TYPE, new Object[]{k});

                        }
                        // Guards the cast below, turning a wrong class into
                        // CLASS_NOT_IMPL_INTERFACE that reports both class names.
                        if (!IProtocolClientInvoker.class.isAssignableFrom(clazz)) {
                            throw new CsfException(CsfError.CLASS_NOT_IMPL_INTERFACE, new Object[]{clazz.getName(), IProtocolClientInvoker.class
                                    .getName()});
                        }
                        try {
                            // Each run of the loader creates a new instance; any failure from the
                            // constructor becomes CLASS_INSTANCE_ERROR.
                            return (IProtocolClientInvoker) clazz.newInstance();
                        } catch (Exception e) {
                            throw new CsfException(CsfError.CLASS_INSTANCE_ERROR, new Object[]{clazz.getName()}, e);
                        }
                    }
                }
        );
    }
    private ProtocolInvokerManager() {
    }
    /**
     * Values come from the lazily loading map, so a loader error for this type surfaces here as a
     * CsfException.
     */
    public static IProtocolClientInvoker getInvoker(Category.ProtocolType type) throws CsfException {
        return INSTANCE_MAP.get(type);
    }
}
