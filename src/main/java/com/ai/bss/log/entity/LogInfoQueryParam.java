/*
 * Carries filters for operation log queries: level, operator and category, a time window that
 * Jackson reads and writes as yyyy-MM-dd HH:mm:ss, and page number and page size.
 */
package com.ai.bss.log.entity;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作日志查询条件
 */
@Data
public class LogInfoQueryParam {

    // 日志级别
    private String state;

    // 日志执行人/载体
    private String operator;

    // 日志类别
    private String operate;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime startTime;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private LocalDateTime endTime;

    private Integer pageNum;

    private Integer size;
}
