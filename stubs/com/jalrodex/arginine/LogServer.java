/*
 * Answers 200 with no body to any request at /log.php, whatever its method or content, and passes
 * on only the form fields named data, URL-decoded.
 */
package com.jalrodex.arginine;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Replacement for the usage log's server, http://logs.example/log.php, which can't be had here.
 * It takes each POST to /log.php, decodes its form field data, hands on the event and answers 200.
 * Run it with `java stubs/com/jalrodex/arginine/LogServer.java PORT` and point the game at it with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT; it prints each event on one line.
 */
public class LogServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), System.out::println);
    }

    public static HttpServer start(int port, Consumer<String> events) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/log.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("data=")) events.accept(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
