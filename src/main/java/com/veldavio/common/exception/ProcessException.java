/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.veldavio.common.exception;

/**
 * A step that failed with a message to show to the user.
 */
public class ProcessException extends Exception {
    public ProcessException(String message) {
        super(message);
    }
}
