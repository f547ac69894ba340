/*
 * Stand-in for the admin server's client runtime: the unchecked exception that wraps a cause.
 */
package org.garnetor.util;

public class RuntimeWrappedException extends RuntimeException {

    public RuntimeWrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
