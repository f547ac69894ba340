/*
 * Stand-in for the admin server's client runtime: a service endpoint is not there.
 */
package org.systinet.wasp.webservice;

public class LookupException extends Exception {

    public LookupException(String message) {
        super(message);
    }
}
