/*
 * Stand-in for the admin server's client runtime: a web service could not be looked up.
 */
package org.garnetor.webservice.client;

public class WebServiceLookupException extends Exception {

    public WebServiceLookupException(String message) {
        super(message);
    }
}
