/*
 * Stand-in for the admin server's client runtime: the small HTTP client that reads and replaces
 * the text a service of the admin server holds. See AdminServer for the protocol.
 */
package org.systinet.wasp.webservice;

import com.garnetor.wasp.config.SecurityModuleConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchProviderException;
import java.util.Base64;

import javax.security.auth.login.FailedLoginException;

public class ServiceClient {

    private final String endpoint;
    private String authorization;

    /** A client that sends no credentials. */
    public ServiceClient(String server, String serviceName) {
        endpoint = (server.endsWith("/") ? server : server + "/") + serviceName.replace(" ", "");
    }

    /**
     * A client that logs in through the provider; a null provider or a blank user sends no
     * credentials.
     */
    public ServiceClient(String server, String serviceName, String username, String password, String provider) throws NoSuchProviderException {
        this(server, serviceName);
        if (provider == null) {
            return;
        }
        SecurityModuleConfig.SecurityProvider[] providers = SecurityModuleConfig.getCurrentConfig().getSecurityProviders();
        int i = 0;
        while (i < providers.length && !providers[i].getProviderName().equals(provider)) {
            i++;
        }
        if (i == providers.length) {
            throw new NoSuchProviderException("No such security provider: " + provider);
        }
        if (username != null && username.length() > 0) {
            String credentials = username + ":" + (password != null ? password : "");
            authorization = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Returns the service's text. */
    public String get() throws LookupException, FailedLoginException {
        HttpURLConnection connection = checkLogin(send("GET", null));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new LookupException(endpoint + ": " + e);
        }
    }

    /** Replaces the service's text. */
    public void put(String text) throws LookupException, FailedLoginException {
        checkLogin(send("PUT", text));
    }

    /** Returns the service's authentication challenge, or null when it let the request in. */
    public String getChallenge() throws LookupException {
        return send("GET", null).getHeaderField("WWW-Authenticate");
    }

    /** Sends a request; an answer other than success or 401 is a lookup failure. */
    private HttpURLConnection send(String method, String text) throws LookupException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint).openConnection();
            connection.setRequestMethod(method);
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (text != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(text.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2 && status != HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new LookupException(endpoint + ": HTTP " + status + " " + connection.getResponseMessage());
            }
            return connection;
        } catch (IOException e) {
            throw new LookupException(endpoint + ": " + e);
        }
    }

    private HttpURLConnection checkLogin(HttpURLConnection connection) throws FailedLoginException {
        if (connection.getHeaderField("WWW-Authenticate") != null) {
            throw new FailedLoginException("Login rejected by " + endpoint);
        }
        return connection;
    }
}
