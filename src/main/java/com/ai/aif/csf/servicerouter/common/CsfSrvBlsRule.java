/*
 * Bean that fastjson fills from the bls policy node; blsDetail holds the detail array as raw JSON
 * text, left unparsed.
 */
package com.ai.aif.csf.servicerouter.common;

/**
 * 中心的负载均衡策略：策略名与明细(JSON 数组)
 */
public class CsfSrvBlsRule {

    private String blsPolicy;

    private String blsDetail;

    public String getBlsPolicy() {
        return blsPolicy;
    }

    public void setBlsPolicy(String blsPolicy) {
        this.blsPolicy = blsPolicy;
    }

    public String getBlsDetail() {
        return blsDetail;
    }

    public void setBlsDetail(String blsDetail) {
        this.blsDetail = blsDetail;
    }
}
