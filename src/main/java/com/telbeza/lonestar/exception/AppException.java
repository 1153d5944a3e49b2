/*
 * Unchecked exception that carries only a message, so callers needn't declare it.
 */
package com.telbeza.lonestar.exception;

public class AppException extends RuntimeException {

    public AppException(String msg) {
        super(msg);
    }
}
