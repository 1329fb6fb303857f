/*
 * Reads and changes Logback logger levels at runtime under "logLevel". The SLF4J factory is cast
 * once to Logback's LoggerContext, and loggers are then looked up by name; changing the root level
 * also triggers a plumelog server-info send.
 */
package com.ai.bss.log.controller;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;

import com.ai.bss.log.common.ResponseResult;
import com.plumelog.logback.job.ServerInfoJob;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("logLevel")
public class LogLevelController {
    private static final Logger log = LoggerFactory.getLogger(LogLevelController.class);

    /**
     * The cast succeeds only when Logback is the SLF4J binding; otherwise the controller fails
     * while being constructed.
     */
    LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();

    @GetMapping(value = "getLevel")
    public ResponseResult getLevel() {
        try {
            ch.qos.logback.classic.Logger logger = loggerContext.getLogger("root");
            // Uses the explicit level, not the effective one; a null level would throw here and
            // yield a bare error response.
            String levelStr = logger.getLevel().levelStr;
            return ResponseResult.sucess(levelStr);
        } catch (Exception e) {
            log.error("获得日志等级错误", e);
            return ResponseResult.error();
        }
    }

    @GetMapping(value = "packageLevel")
    public ResponseResult getLevel(@RequestParam("packageName") String packageName) {
        try {
            ch.qos.logback.classic.Logger logger = loggerContext.getLogger(packageName);
            // getLogger creates unknown loggers, so any name is accepted. The effective level
            // comes from the nearest ancestor with a level set; for example, "com.ai" with none
            // set reports the root level.
            String levelStr = logger.getEffectiveLevel().levelStr;
            return ResponseResult.sucess(levelStr);
        } catch (Exception e) {
            log.error("获得日志等级错误", e);
            return ResponseResult.error();
        }
    }


    @GetMapping(value = "level")
    public ResponseResult setLevel(@RequestParam(value = "level") String level) {
        try {
            ch.qos.logback.classic.Logger logger = loggerContext.getLogger("root");
            // Level.toLevel falls back to DEBUG for an unrecognised string, so "inf" sets DEBUG
            // rather than failing.
            logger.setLevel(Level.toLevel(level));
            ServerInfoJob serverInfoJob = new ServerInfoJob();
            serverInfoJob.sendServerInfo();
            return ResponseResult.sucess();
        } catch (Exception e) {
            log.error("设置日志等级错误", e);
            return ResponseResult.error();
        }
    }
}
