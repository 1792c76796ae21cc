// Stand-in for the app's VPN/config service (www.vpnservice.example / www.service.example), served from data.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves vpn/client/recommend, preuser, connect?ip=&port= and config?pkgname= as {code,msg,data}, and listens on
 * 127.0.0.1 for each server of the data file (port 0 there = a free port chosen at start).
 */
public class VpnServiceServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final JsonObject data;
    private final List<JsonObject> servers = new ArrayList<JsonObject>();
    private final List<ServerSocket> sockets = new ArrayList<ServerSocket>();
    private boolean serversListening = true;
    private HttpServer http;

    public VpnServiceServer(String dataJson) {
        data = GSON.fromJson(dataJson, JsonObject.class);
        for (JsonElement region : data.getAsJsonArray("regions")) {
            for (JsonElement server : region.getAsJsonObject().getAsJsonArray("servers")) {
                servers.add(server.getAsJsonObject());
            }
        }
    }

    public static VpnServiceServer fromFile(File file) throws IOException {
        return new VpnServiceServer(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** Starts the HTTP server (0 = a free port) and the servers' ports; returns the HTTP port. */
    public synchronized int start(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        try {
            openServers();
        } catch (IOException e) {
            stop();
            throw e;
        }
        http.start();
        return http.getAddress().getPort();
    }

    /** false: the data's servers keep their ports but nothing accepts on them (unreachable). */
    public synchronized void setServersListening(boolean listening) throws IOException {
        serversListening = listening;
        if (http != null) {
            closeServers();
            openServers();
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        closeServers();
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void openServers() throws IOException {
        synchronized (servers) {
            for (JsonObject server : servers) {
                openServer(server);
            }
        }
    }

    private void openServer(JsonObject server) throws IOException {
        int port = server.get("port").getAsInt();
        if (!serversListening && port != 0) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.bind(new InetSocketAddress(server.get("ip").getAsString(), port));
        server.addProperty("port", socket.getLocalPort());
        if (!serversListening) {
            socket.close();
            return;
        }
        sockets.add(socket);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        socket.accept().close();
                    } catch (IOException e) {
                        // closed by stop
                    }
                }
            }
        }, "vpn-server-" + socket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void closeServers() {
        for (ServerSocket socket : sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        sockets.clear();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonElement result;
        synchronized (servers) {
            result = route(path, query);
        }
        if (result == null) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found");
        } else {
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(result));
        }
    }

    private JsonObject route(String path, Map<String, String> query) {
        if (path.equals("/vpn/client/recommend")) {
            return result(0, "ok", recommend());
        } else if (path.equals("/vpn/client/preuser")) {
            return result(0, "ok", data.get("preuser"));
        } else if (path.equals("/vpn/client/connect")) {
            JsonObject user = connectUser(query.get("ip"), query.get("port"));
            return user != null ? result(0, "ok", user) : result(1, "no such server", null);
        } else if (path.equals("/vpn/client/config")) {
            JsonObject config = new JsonObject();
            config.addProperty("packageConfig", encode(GSON.toJson(data.get("config"))));
            return result(0, "ok", config);
        }
        return null;
    }

    private JsonArray recommend() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("regions")) {
            JsonObject region = element.getAsJsonObject();
            JsonArray datas = new JsonArray();
            for (JsonElement serverElement : region.getAsJsonArray("servers")) {
                JsonObject server = serverElement.getAsJsonObject();
                JsonObject vpn = new JsonObject();
                vpn.add("ip", server.get("ip"));
                vpn.add("port", server.get("port"));
                vpn.add("region", server.has("region") ? server.get("region") : region.get("region"));
                datas.add(encode(GSON.toJson(vpn)));
            }
            JsonObject entry = new JsonObject();
            entry.add("region", region.get("region"));
            entry.add("name", region.get("name"));
            entry.add("datas", datas);
            list.add(entry);
        }
        return list;
    }

    private JsonObject connectUser(String ip, String port) {
        int portNumber;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            return null;
        }
        for (JsonObject server : servers) {
            if (server.get("ip").getAsString().equals(ip) && server.get("port").getAsInt() == portNumber) {
                JsonObject user = data.getAsJsonObject("preuser").deepCopy();
                if (server.has("password")) {
                    user.add("password", server.get("password"));
                }
                return user;
            }
        }
        return null;
    }

    private static JsonObject result(int code, String msg, JsonElement payload) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", payload);
        return result;
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        VpnServiceServer server = fromFile(file);
        server.start(port);
        System.out.println(server.baseUrl());
    }
}
