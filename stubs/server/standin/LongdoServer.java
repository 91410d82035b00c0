/*
 * Stand-in for the Longdo dictionary server, which can't be had here: a small working
 * replacement. GET /mobile.php?search=W answers an HTML page with W's translations from
 * longdo_words.txt beside this file, a link to a related word and a sound link; a word it lacks
 * gets a page saying so. Run from the project's root: java stubs/server/standin/LongdoServer.java
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class LongdoServer {

    public static HttpServer start(int port) throws IOException {
        Map<String, String[]> words = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/longdo_words.txt"))) {
            if (!line.startsWith("#") && !line.isBlank()) {
                String[] fields = line.split("\\|");
                words.put(fields[0], fields);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mobile.php", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String word = query != null && query.startsWith("search=")
                    ? URLDecoder.decode(query.substring(7), StandardCharsets.UTF_8).trim() : "";
            String[] entry = words.get(word.toLowerCase());
            String body;
            if (entry == null) {
                body = "<p>No result for <b>" + word + "</b></p>";
            } else {
                String encoded = URLEncoder.encode(entry[0], StandardCharsets.UTF_8);
                body = "<h3>" + entry[0] + "</h3><p>" + entry[1] + "</p>"
                        + "<p><a href=\"http://dict.longdo.com/sound/" + encoded + ".mp3\">sound</a></p>"
                        + "<p>See also: <a href=\"http://dict.longdo.com//mobile.php?search="
                        + URLEncoder.encode(entry[2], StandardCharsets.UTF_8) + "\">" + entry[2] + "</a></p>";
            }
            byte[] page = ("<html><head><meta charset=\"utf-8\"><style type=\"text/css\">"
                    + "body { font-family: sans-serif; }</style></head><body>" + body + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
    }
}
