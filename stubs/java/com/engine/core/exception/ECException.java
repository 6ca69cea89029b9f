/* Stand-in for the OA host's com.engine.core.exception.ECException (the host is not available): the engine's unchecked exception. */
package com.engine.core.exception;

public class ECException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ECException(String message) {
        super(message);
    }

    public ECException(String message, Throwable cause) {
        super(message, cause);
    }
}
