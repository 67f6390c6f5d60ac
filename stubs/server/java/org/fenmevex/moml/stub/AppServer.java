// Stand-in for the hosts of the MOML application server (app-host.example, ca.vendor.example) and the
// order server: serves the files of one folder over HTTP on 127.0.0.1, at their paths below that folder; the order
// server's calls it hands to OrderServer, with the order file of their folder.
// It is also the stand-in for AutoUpdateApp's APK host, serving a folder that holds the APK, and for
// the servers that scripts POST to with the http object: it answers a POST with the body it was sent.
package org.fenmevex.moml.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppServer {
    private final File root;
    private HttpServer server;

    public AppServer(File root) {
        this.root = root;
    }

    /** Binds a free port and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /**
     * GET, and POST answered with the body it sent; a path that leaves the folder or names no file (an
     * order call: no order file) is 404.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] sent = exchange.getRequestBody().readAllBytes();
                exchange.sendResponseHeaders(200, sent.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(sent);
                }
                return;
            }
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            String path = exchange.getRequestURI().getPath();
            File file = new File(root, path).getCanonicalFile();
            String call = file.getName();
            boolean order = call.equals(OrderServer.LIST) || call.equals(OrderServer.ONE);
            if (order) file = new File(file.getParentFile(), OrderServer.ORDER_FILE);
            if (!file.getPath().startsWith(root.getCanonicalPath() + File.separator) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".xml") ? "text/xml; charset=UTF-8"
                    : name.endsWith(".json") ? "application/json; charset=UTF-8" : "application/octet-stream";
            byte[] body = order ? OrderServer.answer(file, call, exchange.getRequestURI().getRawQuery()) : Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }
}
