/*
 * Two log states, normal and error, each carrying a Chinese display label that getStatus returns.
 */
package com.ai.bss.log.constant;

public enum LogInfoState {
    /**
     * 正常
     */
    NORMAL("正常"),
    /**
     * 异常
     */
    ERROR("异常");

    private final String status;

    public String getStatus() {
        return status;
    }

    LogInfoState(String status) {
        this.status = status;
    }
}
