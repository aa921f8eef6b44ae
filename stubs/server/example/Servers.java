// Replacement for the app's two servers, which cannot be had here: http://tips.example/public/...
// (tickets and their tips) and http://ads.example/public/... (adverts and their images). It serves
// what a data folder holds: tickets.json, tips/<ticket id>.json, adverts.json and images/<name>.
// The app's URLs stay as written; the JVM's http.proxyHost and http.proxyPort send them here.
package example;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;

public class Servers {

    static final String IMAGES = "ads.example/public/uploads/items_images/128/";

    public static HttpServer start(final File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String where = uri.getHost() + uri.getPath();
                File file = null;
                byte[] body = null;
                if (where.equals("tips.example/public/api_tickets")) {
                    file = new File(data, "tickets.json");
                } else if (where.equals("tips.example/public/api_ticket_tips")) {
                    file = new File(data, "tips/" + parameter(uri, "id") + ".json");
                    if (!file.isFile()) {
                        body = "[]".getBytes(StandardCharsets.UTF_8);
                    }
                } else if (where.equals("ads.example/public/adverts")) {
                    body = adverts(new File(data, "adverts.json"), Integer.parseInt(parameter(uri, "limit")));
                } else if (where.startsWith(IMAGES)) {
                    file = new File(data, "images/" + where.substring(IMAGES.length()));
                }
                if (body == null && file != null && file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    static String parameter(URI uri, String name) {
        for (String pair : String.valueOf(uri.getQuery()).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    // The first `limit` adverts of the file.
    static byte[] adverts(File file, int limit) throws IOException {
        try {
            JSONArray all = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            JSONArray some = new JSONArray();
            for (int i = 0; i < Math.min(limit, all.length()); i++) {
                some.put(all.get(i));
            }
            return some.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
