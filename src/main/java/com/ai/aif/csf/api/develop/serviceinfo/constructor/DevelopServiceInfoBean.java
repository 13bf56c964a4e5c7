/*
 * Immutable pair naming the implementation class and method to invoke locally;
 * ClientServiceInfoBean can carry one.
 */
package com.ai.aif.csf.api.develop.serviceinfo.constructor;

/**
 * 本地调用服务的信息：实现类名与方法名
 */
public class DevelopServiceInfoBean {

    private final String implClassName;

    private final String methodName;

    public DevelopServiceInfoBean(String implClassName, String methodName) {
        this.implClassName = implClassName;
        this.methodName = methodName;
    }

    public String getImplClassName() {
        return implClassName;
    }

    public String getMethodName() {
        return methodName;
    }
}
