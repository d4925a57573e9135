/*
 * Checked exception with the four usual Exception constructors, each passing its message, its
 * cause or both straight to the superclass.
 */
package com.priberio.qccheck.core.exception.e;

public class ServerResponseException extends Exception {

    public ServerResponseException() {
        super();
    }
    public ServerResponseException(String message) {
        super(message);
    }
    public ServerResponseException(String message, Throwable cause) {
        super(message, cause);
    }
    public ServerResponseException(Throwable cause) {
        super(cause);
    }

}
