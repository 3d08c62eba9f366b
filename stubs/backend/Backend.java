/*
 * Stand-in for the app's ad-params and feedback backend (not to be had here): one small HTTP server
 * on 127.0.0.1. A GET whose last path segment is an id listed in ad_params.properties answers
 * {"params":{...}}, any other id {}; a GET on .../feedback answers 200.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Backend {
    public static Properties defaultParams() throws Exception {
        Properties params = new Properties();
        try (InputStream in = Backend.class.getResourceAsStream("ad_params.properties")) {
            params.load(in);
        }
        return params;
    }

    public static HttpServer start(int port, Properties adParams) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String id = path.substring(path.lastIndexOf('/') + 1);
            String body;
            if (id.equals("feedback")) {
                body = "ok";
            } else {
                String params = adParams.getProperty(id);
                body = params == null ? "{}" : "{\"params\":" + params + "}";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
