/*
 * Stand-in for the admin server's client runtime: asks a service which security providers it
 * requires.
 */
package com.systinet.wasp.bc;

import org.garnetor.webservice.client.WebServiceLookupException;
import org.systinet.wasp.webservice.LookupException;
import org.systinet.wasp.webservice.ServiceClient;

public class SysServices {

    /**
     * Calls the service without credentials: a Basic challenge gives {"HttpBasic"}, an open
     * service no provider.
     */
    public static String[] getAnRequirementsForEndpoint(String server, String serviceName) throws WebServiceLookupException {
        try {
            String challenge = new ServiceClient(server, serviceName).getChallenge();
            if (challenge != null && challenge.startsWith("Basic")) {
                return new String[] {"HttpBasic"};
            }
            return new String[0];
        } catch (LookupException e) {
            throw new WebServiceLookupException(e.getMessage());
        }
    }
}
