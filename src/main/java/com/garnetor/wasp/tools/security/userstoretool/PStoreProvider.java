package com.garnetor.wasp.tools.security.userstoretool;

import com.systinet.wasp.bc.SysServices;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.NoSuchProviderException;

import javax.security.auth.login.FailedLoginException;

import org.garnetor.security.pstore.BadPasswordException;
import org.garnetor.util.RuntimeWrappedException;
import org.garnetor.webservice.client.WebServiceLookupException;
import org.systinet.wasp.webservice.LookupException;
import org.systinet.wasp.webservice.ServiceClient;

/**
 * Opens protected stores: the current WASP's, one from a file, or a server's.
 */
public class PStoreProvider {

    /** Name of the admin server's service that holds its pstore. */
    private static final String PSTORE_SERVICE = "PStore";

    /**
     * Opens <wasp.location>/conf/pstore.xml; a RuntimeException says why when it can't.
     */
    public IPStore getPStoreCurrent() throws BadPasswordException {
        String waspLocation = System.getProperty("wasp.location");
        if (waspLocation == null) {
            throw new IllegalStateException("The wasp.location system property is not set.");
        }
        File file = new File(new File(waspLocation, "conf"), "pstore.xml");
        try {
            return getPStoreFromFile(file.getPath(), false);
        } catch (IOException e) {
            throw new RuntimeWrappedException("Can't read " + file + ": " + e, e);
        }
    }

    /**
     * Opens a pstore.xml file. A missing file is an IOException, or an empty store with create.
     */
    public IPStore getPStoreFromFile(String file, boolean create) throws IOException, BadPasswordException {
        File pstoreFile = new File(file);
        String xml = (create && !pstoreFile.exists()) ? "<pstore/>" : Files.readString(pstoreFile.toPath());
        return new PStore(xml, pstoreFile, null);
    }

    /**
     * Opens the pstore of the admin server at url. A null provider is autodetected from the
     * server's security requirements.
     */
    public IPStore getPStoreRemote(String url, String username, String password, String provider) throws NoSuchProviderException, BadPasswordException, LookupException {
        if (provider == null) {
            try {
                String[] providers = SysServices.getAnRequirementsForEndpoint(url, PSTORE_SERVICE);
                if (providers.length > 0) {
                    provider = providers[0];
                }
            } catch (WebServiceLookupException e) {
                throw new LookupException(e.getMessage());
            }
        }
        ServiceClient service = new ServiceClient(url, PSTORE_SERVICE, username, password, provider);
        try {
            return new PStore(service.get(), null, service);
        } catch (FailedLoginException e) {
            throw new BadPasswordException(e.getMessage());
        }
    }
}
