/*
 * Lists the integrated center codes from configuration.
 */
package com.ai.aif.csf.config.common.process;

import com.ai.aif.csf.configure.factory.XConfig;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 进程信息配置
 */
public class CfgProcInfo {

    /**
     * csf.integrated.centers：与本进程集成部署的中心，以 , 或 ; 分隔
     */
    public List<String> centers() {
        // Any run of commas and semicolons splits, so 'crm,;bill' gives crm and bill; unset gives
        // an empty list, and the list is fixed-size.
        return Arrays.asList(StringUtils.split(XConfig.getProperty("csf.integrated.centers", ""), ",;"));
    }
}
