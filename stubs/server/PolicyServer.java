// Stand-in for the policy server: answers POST /api/getPolicyInfo from a data file and GET /m/<name> from a pages folder (run: java PolicyServer.java PORT DATAFILE [PAGES]).
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class PolicyServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        if (args.length > 2) server.createContext("/m/", exchange -> {
            Path page = Paths.get(args[2]).resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
            boolean found = Files.isRegularFile(page);
            byte[] answer = found ? Files.readAllBytes(page) : "not found".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(found ? 200 : 404, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        System.out.println("Policy server on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/getPolicyInfo", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(body.toByteArray(), StandardCharsets.UTF_8).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
            byte[] answer = lookUp(dataFile, form.get("umengid"), form.get("channelId")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    private static String lookUp(String dataFile, String umengid, String channelId) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] row = line.trim().split("\\s+");
            if (row.length < 3 || !row[0].equals(umengid)) continue;
            if (row[1].equals("*") || row[1].equals(channelId)) {
                return "{\"code\":200,\"msg\":\"ok\",\"obj\":{\"pageUrl\":\"" + row[2].replace("\\", "\\\\").replace("\"", "\\\"") + "\"}}";
            }
        }
        return "{\"code\":404,\"msg\":\"unknown umengid\",\"obj\":null}";
    }
}
