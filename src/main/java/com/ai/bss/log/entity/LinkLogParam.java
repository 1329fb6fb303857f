/*
 * Carries filters for link log queries: level, category and client id, a time window that Jackson
 * reads and writes as yyyy-MM-dd HH:mm:ss, and page number and page size.
 */
package com.ai.bss.log.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 链路日志查询条件
 */
@Data
public class LinkLogParam {

    // 日志级别
    private String state;

    // 日志类别
    private String operate;

    // 客户端id
    private String clientId;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime startTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime endTime;

    private Integer pageNum;

    private Integer size;
}
