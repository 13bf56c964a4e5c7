/*
 * Framework exception carrying a CSF error code and optionally a service code; getMessage prefixes
 * both to the formatted text.
 */
package com.ai.aif.csf.common.exception;

import java.text.MessageFormat;
import java.util.Map;

/**
 * CSF 框架异常
 */
public class CsfException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum Side {
        CLIENT, SERVER
    }

    private final String exceptionCode;

    private String serviceCode;

    public CsfException(CsfError error, Object... args) {
        super(MessageFormat.format(error.desc(), args));
        this.exceptionCode = error.code();
    }

    /**
     * The arguments come as an explicit array so the cause stays separate from the format
     * arguments.
     */
    public CsfException(CsfError error, Object[] args, Throwable cause) {
        super(MessageFormat.format(error.desc(), args), cause);
        this.exceptionCode = error.code();
    }

    private CsfException(String exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    /**
     * 由服务返回的结果构造异常：错误码取 resultCode，信息取 resultMsg
     */
    public static CsfException build(Map rtn) {
        // A missing resultCode or resultMsg becomes the text null through String.valueOf.
        return new CsfException(String.valueOf(rtn.get("resultCode")), String.valueOf(rtn.get("resultMsg")));
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    /**
     * Mutates and returns this exception so it can be thrown inline; a second call overwrites the
     * service code.
     */
    public CsfException appendServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
        return this;
    }

    @Override
    public String getMessage() {
        String msg = "[" + exceptionCode + "]" + super.getMessage();
        // e.g. SERVICE_DEGRADED for echo gives [CSF-1010]服务echo已降级, and after
        // appendServiceCode("echo") it gives 服务编码:echo,[CSF-1010]服务echo已降级.
        return serviceCode == null ? msg : "服务编码:" + serviceCode + "," + msg;
    }
}
