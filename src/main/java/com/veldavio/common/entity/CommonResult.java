/*
 * Plain holder for a request's outcome, with getters and setters only. Nothing here keeps success
 * and the error fields consistent with each other. The defaults are false and null, so an
 * untouched result reports no success and no message.
 */
package com.veldavio.common.entity;

/**
 * The outcome of a request: success, or an error message and code; resultData is the reply's data
 * as text.
 */
public class CommonResult {
    private boolean success;
    private String errorMessage;
    private String errorCode;
    private String resultData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }
}
