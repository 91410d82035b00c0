/*
 * Stand-in for the hangman leaderboard's score server, a game's server that is not rebuilt here.
 * GET /leaderboard/scores/ answers the JSON array of scores.json beside this file when an
 * Authorization header is sent, and 401 without one.
 * Run from the project's root: java stubs/server/standin/ScoreServer.java
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ScoreServer {

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/leaderboard/scores/", exchange -> {
            if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            byte[] scores = Files.readAllBytes(Paths.get("stubs/server/scores.json"));
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, scores.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(scores);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8001);
    }
}
