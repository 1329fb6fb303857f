/*
 * Unchecked business exception that carries a message together with the cause it wraps.
 */
package com.ai.bss.log.common;

/**
 * 业务异常
 */
public class BaseException extends RuntimeException {

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
