/*
 * Response envelope carrying a result code, message, optional trace id, total count and payload,
 * built through static factories. All success factories use code "0" and the standard message
 * unless a message is passed. error() and error(msg) use code "1", and the other error factories
 * take the caller's code. The public no-arg constructor and setters let Jackson rebuild the
 * object, and serializing through AbstractModel drops every null field.
 */
package com.ai.bss.log.common;

import com.ai.bss.log.constant.CommonConsts;

/**
 * 结果模型
 *
 */
public class ResponseResult<T> extends AbstractModel {
    private String resultCode;
    private String resultMsg;
    private Long traceId;
    private Long totalResultNumber;
    private T result;

    private ResponseResult(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    private ResponseResult(String resultCode, String resultMsg, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.result = result;
    }

    private ResponseResult(String resultCode, String resultMsg, Long totalResuleNumber, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.totalResultNumber = totalResuleNumber;
        this.result = result;
    }
    private ResponseResult(String resultCode, String resultMsg, Long traceId, Long totalResuleNumber, T result) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.traceId = traceId;
        this.totalResultNumber = totalResuleNumber;
        this.result = result;
    }

    public static <T> ResponseResult<T> sucess() {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_SUCCESSFUL,CommonConsts.RESULT_MSG_SUCCESSFUL);
    }

    /**
     * A String argument binds here rather than to sucess(T), because this overload is more
     * specific; sucess("done") therefore sets the message and leaves result null.
     */
    public static <T> ResponseResult<T> sucess(String resultMsg) {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_SUCCESSFUL,resultMsg);
    }

    /**
     * Standard code and message with a payload; traceId and totalResultNumber stay null, so they
     * are left out of the JSON.
     */
    public static <T> ResponseResult<T> sucess(T result) {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_SUCCESSFUL,CommonConsts.RESULT_MSG_SUCCESSFUL,result);
    }

    /**
     * The primitive count is boxed, so the total is never null here; sucess(3, list) gives code
     * "0", totalResultNumber 3 and the list as result.
     */
    public static <T> ResponseResult<T> sucess(long totalResuleNumber, T result) {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_SUCCESSFUL,CommonConsts.RESULT_MSG_SUCCESSFUL,Long.valueOf(totalResuleNumber),result);
    }
    /**
     * Any of traceId, the total or result may be null and is then omitted when serialized.
     */
    public static <T> ResponseResult<T> sucess(Long traceId, Long totalResuleNumber, T result) {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_SUCCESSFUL,CommonConsts.RESULT_MSG_SUCCESSFUL,traceId,totalResuleNumber,result);
    }

    public static <T> ResponseResult<T> error() {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_FAILED,CommonConsts.RESULT_MSG_FAILED);
    }

    public static <T> ResponseResult<T> error(String errorMsg) {
        return new ResponseResult<>(CommonConsts.RESULT_CODE_FAILED,errorMsg);
    }

    public static <T> ResponseResult<T> error(String resultCode, String errorMsg) {
        return new ResponseResult<>(resultCode,errorMsg);
    }

    /**
     * Sets the total to 0 and result to null, so the JSON carries a count of 0 but no result key.
     */
    public static <T> ResponseResult<T> error(String resultCode, String errorMsg, Long traceId) {
        return new ResponseResult<>(resultCode, errorMsg, traceId, 0L, null);
    }

    /**
     * Used by Jackson, which creates the object this way and then fills it through the setters.
     */
    public ResponseResult() {
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public Long getTraceId() {
        return traceId;
    }

    public Long getTotalResultNumber() {
        return totalResultNumber;
    }

    public T getResult() {
        return result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setTraceId(Long traceId) {
        this.traceId = traceId;
    }

    public void setTotalResultNumber(Long totalResultNumber) {
        this.totalResultNumber = totalResultNumber;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
