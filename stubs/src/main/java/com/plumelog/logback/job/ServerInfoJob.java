package com.plumelog.logback.job;

import ch.qos.logback.classic.Logger;

import com.plumelog.core.util.PortGetter;

import java.net.InetAddress;

import org.slf4j.LoggerFactory;

/**
 * 替代品（stand-in）：plumelog 向其服务端上报本服务信息的任务（公开的 plumelog 包中没有）。
 * 没有 plumelog 服务端，只把本服务的地址、端口和根日志级别写入日志。
 */
public class ServerInfoJob {
    private static final org.slf4j.Logger log = LoggerFactory.getLogger(ServerInfoJob.class);

    public void sendServerInfo() throws Exception {
        Logger root = (Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        log.info("服务信息: {}:{} 日志级别 {}", InetAddress.getLocalHost().getHostAddress(), PortGetter.PORT, root.getLevel());
    }
}
