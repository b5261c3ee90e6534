/*
 * Checked exception carrying only a message and no cause, so callers must catch or declare it.
 */
package com.veldavio.common.exception;

/**
 * A request that could not be made, such as one sent with no network.
 */
public class RequestException extends Exception {
    public RequestException(String message) {
        super(message);
    }
}
