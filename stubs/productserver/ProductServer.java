/*
 * Stand-in for the product server, which can't be had here. A small HTTP server on localhost:
 * POST /productList answers with the catalogue file beside this one (productList.json), and
 * GET /NAME serves files/NAME for each file name that the catalogue gives.
 * Run from the project's root: java stubs/productserver/ProductServer.java [port]
 * The port defaults to the one in server_url (src/main/res/values/strings.xml).
 */
package productserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProductServer {

    private static final Path HOME = Paths.get("stubs", "productserver");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : settingPort();
        start(port);
        System.out.println("product server on http://localhost:" + port + "/");
    }

    public static int settingPort() throws IOException {
        String strings = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("\"server_url\">http://localhost:(\\d+)").matcher(strings);
        if (!matcher.find()) {
            throw new IOException("no localhost server_url in strings.xml");
        }
        return Integer.parseInt(matcher.group(1));
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ProductServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        exchange.getRequestBody().readAllBytes();
        String catalogue = new String(Files.readAllBytes(HOME.resolve("productList.json")), StandardCharsets.UTF_8);
        String name = exchange.getRequestURI().getPath().substring(1);
        if (name.equals("productList") && exchange.getRequestMethod().equals("POST")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, catalogue.getBytes(StandardCharsets.UTF_8));
        } else if (!name.isEmpty() && catalogue.contains("\"" + name + "\"") && exchange.getRequestMethod().equals("GET")) {
            send(exchange, 200, Files.readAllBytes(HOME.resolve("files").resolve(name)));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
