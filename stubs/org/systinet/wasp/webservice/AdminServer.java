/*
 * Stand-in admin server, for trying and testing the tools: it serves a policy file as the
 * Policy Management service (/PolicyManagement) and a pstore file as /PStore on 127.0.0.1.
 * Every request needs HTTP Basic credentials of the one user (else 401 with a Basic challenge);
 * GET returns the file's text, PUT replaces the file; other paths are 404.
 * Usage: AdminServer PORT POLICY_FILE PSTORE_FILE USER PASSWORD
 */
package org.systinet.wasp.webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

public class AdminServer {

    /** Starts the server; port 0 takes a free one. */
    public static HttpServer start(int port, final File policyFile, final File pstoreFile, String user, String password) throws IOException {
        final String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = path.equals("/PolicyManagement") ? policyFile : path.equals("/PStore") ? pstoreFile : null;
                byte[] body = new byte[0];
                int status;
                if (file == null) {
                    status = 404;
                } else if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"admin server\"");
                    status = 401;
                } else if (exchange.getRequestMethod().equals("GET")) {
                    body = Files.readAllBytes(file.toPath());
                    status = 200;
                } else if (exchange.getRequestMethod().equals("PUT")) {
                    Files.write(file.toPath(), exchange.getRequestBody().readAllBytes());
                    status = 204;
                } else {
                    status = 405;
                }
                exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]), args[3], args[4]);
        System.out.println("Admin server stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
