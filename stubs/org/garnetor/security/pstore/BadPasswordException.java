/*
 * Stand-in for the admin server's client runtime: a protected store rejected the login.
 */
package org.garnetor.security.pstore;

public class BadPasswordException extends Exception {

    public BadPasswordException(String message) {
        super(message);
    }
}
