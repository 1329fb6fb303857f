/*
 * Serves log queries under "log/log". One endpoint handles operation logs and one handles link
 * logs; both delegate to LogInfoUtil.queryLog overloads and turn any exception into a logged error
 * ResponseResult.
 */
package com.ai.bss.log.controller;

import com.ai.bss.log.common.ResponseResult;
import com.ai.bss.log.entity.LinkLogParam;
import com.ai.bss.log.entity.LogInfoQueryParam;
import com.ai.bss.log.utils.LogInfoUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("log/log")
public class LogController {
    private static final Logger log = LoggerFactory.getLogger(LogController.class);


    /**
     * Set through the setter below rather than by field injection, so it stays null until Spring
     * calls setLogInfoUtil.
     */
    LogInfoUtil logInfoUtil;

    @Autowired
    public void setLogInfoUtil(LogInfoUtil logInfoUtil) {
        this.logInfoUtil = logInfoUtil;
    }

    /**
     * 日志查询
     */
    @PostMapping("queryOperateLog")
    public ResponseResult queryLogInfo(@RequestBody LogInfoQueryParam queryParam) {
        try {
            // On success, whatever ResponseResult LogInfoUtil builds is returned unchanged.
            return logInfoUtil.queryLog(queryParam);
        } catch (Exception e) {
            log.error("查询操作日志失败", e);
            return ResponseResult.error("查询操作日志失败");
        }

    }

    /**
     * Same Java name as the operation-log handler; the LinkLogParam parameter type selects the
     * matching queryLog overload.
     */
    @PostMapping("queryLinkLog")
    public ResponseResult queryLogInfo(@RequestBody LinkLogParam linkLogParam) {
        try {
            return logInfoUtil.queryLog(linkLogParam);
        } catch (Exception e) {
            log.error("查询链路日志失败", e);
            return ResponseResult.error("查询链路日志失败");
        }

    }
}
