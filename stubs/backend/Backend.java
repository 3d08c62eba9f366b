/*
 * Stand-in for the app's ad-params and feedback backend (not to be had here): one small HTTP server
 * on 127.0.0.1. A GET whose last path segment is an id listed in ad_params.properties answers
 * {"params":{...}}, any other id {}; a GET on .../feedback answers 200. A GET on /cover/ID.png
 * answers a plain placeholder cover, one solid colour per drama id; a POST on /log (the log URL that
 * the stand-in game hands on) prints each log line it carries.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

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
            reply(exchange, body.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/cover/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int id = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
            int[] pixels = new int[90 * 120];
            Arrays.fill(pixels, Color.HSBtoRGB(id * 0.618f % 1, 0.6f, 0.85f));
            BufferedImage cover = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
            cover.setRGB(0, 0, 90, 120, pixels, 0, 90);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(cover, "png", png);
            reply(exchange, png.toByteArray());
        });
        server.createContext("/log", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                JSONArray logs = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) System.out.println("log: " + logs.getString(i));
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply(exchange, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
