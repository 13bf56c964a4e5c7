/*
 * Holds the framework's enums; three of them offer a lenient lookup that returns UNKNOWN instead
 * of throwing when nothing matches.
 */
package com.ai.aif.csf.common.category;

/**
 * 框架中使用的枚举分类
 */
public class Category {

    private Category() {
    }

    public enum ProtocolType {
        REMOTE, SOCKET, HTTP, WEB_SERVICE, RESTFUL, EJB, GATEWAY, LOCAL, UNKNOWN;

        /**
         * Matches constant names case-insensitively, so 'http' gives HTTP; null matches nothing
         * and yields UNKNOWN, and the text 'unknown' also maps to UNKNOWN.
         */
        public static ProtocolType getProtocolType(String type) {
            for (ProtocolType t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }

    public enum ConditionType {
        SERVICE_CODE("serviceCode"), CENTER_CODE("centerCode"), HOST("host"), SERVER_NAME("serverName"), UNKNOWN("");

        private final String type;

        ConditionType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public static ConditionType getConditionType(String type) {
            // Input is trimmed and null is treated as empty, so ' host ' gives HOST; UNKNOWN's
            // empty type is skipped, so empty input falls through to UNKNOWN.
            String t = type == null ? "" : type.trim();
            for (ConditionType c : values()) {
                if (c != UNKNOWN && c.type.equals(t)) {
                    return c;
                }
            }
            return UNKNOWN;
        }
    }

    public enum OperatorType {
        EQUAL("=="), NOT_EQUAL("!="), UNKNOWN("");

        private final String type;

        OperatorType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public static OperatorType getOperatorType(String type) {
            for (OperatorType o : values()) {
                // Unlike ConditionType, the input is not trimmed, so ' == ' gives UNKNOWN; null
                // also gives UNKNOWN.
                if (o != UNKNOWN && o.type.equals(type)) {
                    return o;
                }
            }
            return UNKNOWN;
        }
    }

    public enum LBSType {
        RANDOM
    }
}
