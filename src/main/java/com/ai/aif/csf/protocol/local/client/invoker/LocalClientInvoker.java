/*
 * Runs a service call in the current JVM. startRequest finds the implementation class and method
 * name, builds the argument array from the business params, and converts each argument to the
 * method's declared generic type with fastjson. It then invokes the method reflectively and
 * returns a map. Exceptions thrown inside the method become map entries. Lookup, instantiation and
 * conversion failures propagate.
 */
package com.ai.aif.csf.protocol.local.client.invoker;

import com.ai.aif.csf.api.client.service.protocol.invoker.IProtocolClientInvoker;
import com.ai.aif.csf.api.client.service.protocol.invoker.RequestControlBean;
import com.ai.aif.csf.api.develop.serviceinfo.constructor.DevelopServiceInfoBean;
import com.ai.aif.csf.client.service.develop.pattern.DevelopServiceInfoConstructorAdapter;
import com.ai.aif.csf.common.exception.CsfError;
import com.ai.aif.csf.common.exception.CsfException;
import com.ai.aif.csf.common.utils.CsfUtils;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地调用：在当前进程中创建服务实现类并调用其方法
 * <p>调用信息取自系统参数 developInfo，没有时由开发模式的构造器按服务编码给出；
 * 方法参数为业务参数 var_request(Object[])，或 request 一个参数</p>
 */
public class LocalClientInvoker implements IProtocolClientInvoker {

    @Override
    public Map startRequest(RequestControlBean controlInfo, Map sysParams, Map busiParams) throws Exception {
        String serviceCode = controlInfo.getServiceCode();
        // sysParams may be null; a developInfo entry supplied by the caller takes priority over
        // the constructor lookup.
        DevelopServiceInfoBean dev = sysParams == null ? null : (DevelopServiceInfoBean) sysParams.get("developInfo");
        if (dev == null) {
            dev = DevelopServiceInfoConstructorAdapter.getInstance().constructor(serviceCode);
        }
        if (dev == null) {
            throw new CsfException(CsfError.DEVELOP_NO_SERVICE_INVOKER_INFO, serviceCode);
        }
        // With neither key present, the array stays empty and only a zero-parameter method can
        // match.
        Object[] args = new Object[0];
        if (busiParams != null && busiParams.get("var_request") != null) {
            // The array is cloned because the conversion loop writes converted values back into
            // it, so the caller's array stays untouched; var_request wins when both keys are set.
            args = ((Object[]) busiParams.get("var_request")).clone();
        } else if (busiParams != null && busiParams.containsKey("request")) {
            // A request key whose value is null still gives one null argument, so a one-parameter
            // method is looked up.
            args = new Object[]{busiParams.get("request")};
        }
        Object service = CsfUtils.instanceObject(dev.getImplClassName(), Object.class);
        // The method is chosen by name and argument count only, e.g. a two-element var_request
        // needs a two-parameter method.
        Method method = findMethod(service.getClass(), dev.getMethodName(), args.length);
        Type[] types = method.getGenericParameterTypes();
        for (int i = 0; i < args.length; i++) {
            // For example, a Map argument read from JSON becomes an instance of the declared bean
            // type, or a List of its declared element type.
            args[i] = TypeUtils.cast(args[i], types[i], ParserConfig.getGlobalInstance());
        }
        Map rtn = new HashMap();
        try {
            rtn.put("response", method.invoke(service, args));
            // resultCode 0 marks success; failures use the business error code below.
            rtn.put("resultCode", "0");
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            rtn.put("resultCode", CsfError.BUSINESS_EXECUTE_EXCEPTION.code());
            rtn.put("resultMsg", String.valueOf(cause));
            // An Error cause is not an Exception, so the wrapper is stored instead.
            rtn.put("businessException", cause instanceof Exception ? cause : e);
        }
        return rtn;
    }

    /**
     * Returns the first public method, inherited ones included, whose name and parameter count
     * match; overloads with equal counts are not told apart by type.
     */
    private static Method findMethod(Class<?> clazz, String name, int argCount) throws CsfException {
        for (Method m : clazz.getMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == argCount) {
                return m;
            }
        }
        throw new CsfException(CsfError.METHOD_NOT_FOUND, clazz.getName(), name, argCount);
    }
}
