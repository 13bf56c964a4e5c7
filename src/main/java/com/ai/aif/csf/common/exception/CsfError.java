/*
 * Lists the CSF errors, each with a code and a message template; CsfException fills the template
 * with MessageFormat and keeps the code for getMessage.
 */
package com.ai.aif.csf.common.exception;

/**
 * CSF 错误码，desc 为 MessageFormat 格式的描述
 */
public enum CsfError {
    CLASS_NOT_FOUND("CSF-0001", "类{0}没有找到"),
    CLASS_NOT_IMPL_INTERFACE("CSF-0002", "类{0}没有实现接口{1}"),
    CLASS_INSTANCE_ERROR("CSF-0003", "类{0}实例化失败"),
    /**
     * Filled by ExceptionUtils.toCsfException with the side and the original throwable, e.g.
     * CLIENT and the throwable's toString text.
     */
    UNKNOWN_EXCEPTION("CSF-0004", "{0}端发生未知异常:{1}"),
    ZOOKEEPER_OPERATE_ERROR("CSF-0005", "操作注册中心节点{0}失败"),
    CALLER_PARAM_NUM_INVALID("CSF-1001", "调用参数不正确，至少需要服务编码和版本"),
    /**
     * Has no placeholder, so it is raised with no arguments, as CsfUtils.validateParams does.
     */
    SERVICE_CODE_EMPTY("CSF-1002", "服务编码不能为空"),
    CLIENT_SERVICE_BASEINFO_EMPTY("CSF-1003", "没有获取到服务{0}的基本信息"),
    CLIENT_NO_RESPONSE("CSF-1004", "服务{0}没有返回结果"),
    CLIENT_NO_RESULTCODE("CSF-1005", "服务{0}的返回结果中没有resultCode:{1}"),
    NO_USABLE_SERVICE_ADDRESSES("CSF-1006", "服务{0}没有可用的服务地址"),
    INVALID_PROTOCOL_TYPE("CSF-1007", "无效的协议类型:{0}"),
    CAN_NOT_CONNECT_TO_REMOTE("CSF-1008", "无法连接到远程服务:{0}"),
    CONNECT_ERORR("CSF-1009", "连接异常:{0}"),
    SERVICE_DEGRADED("CSF-1010", "服务{0}已降级"),
    SERVICE_CIRCUIT_OPEN("CSF-1011", "服务{0}已熔断"),
    APPLICATION_CIRCUIT_OPEN("CSF-1012", "应用{0}已熔断"),
    INVALID_ROUTER_RULE("CSF-1013", "无效的路由规则:{0}"),
    INVALID_EXPRESSION("CSF-1014", "无效的路由表达式:{0}"),
    DEVELOP_NO_FOUND_CENTER("CSF-1015", "开发模式下没有找到服务{0}的归属中心"),
    DEVELOP_NO_FOUND_URL("CSF-1016", "开发模式下没有找到服务{0}(中心{1})的地址"),
    DEVELOP_NO_SERVICE_INVOKER_INFO("CSF-1017", "开发模式下没有找到服务{0}的调用信息"),
    /**
     * Placeholders are filled by position, not text order: pass class, method, parameter count,
     * e.g. {Foo, run, 2} reads 类Foo中没有找到2个参数的方法run.
     */
    METHOD_NOT_FOUND("CSF-1018", "类{0}中没有找到{2}个参数的方法{1}"),
    BUSINESS_EXECUTE_EXCEPTION("CSF-2001", "服务{0}执行业务异常"),
    SERVER_THREAD_POOL_FULL("CSF-2002", "服务端线程池已满"),
    SERVER_THREAD_POOL_SHUT_DOWN("CSF-2003", "服务端线程池已关闭");

    private final String code;
    private final String desc;

    CsfError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String code() {
        return code;
    }

    public String desc() {
        return desc;
    }
}
