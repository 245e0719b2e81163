/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver. Every POST is dispatched on its form field "action" (the path is not
 * read); answers are computed from the in-memory Store. GET /files/<name> serves stored uploads.
 */
package com.zaldeza.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class StubServer {
    public static final int PORT = 8089;

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public final Store store;
    private final HttpServer http;
    private final Map<String, Handler> actions = new HashMap<>();

    private StubServer(int port) throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort() + "/files/");
        on("login", req -> {
            for (JSONObject u : store.table("users")) {
                if (u.getString("username").equalsIgnoreCase(req.p("username"))
                        && u.getString("password").equals(req.p("password"))) {
                    return new JSONObject().put("status", "1").put("message", "Login successful")
                            .put("user_id", u.getString("id")).put("user_name", store.userName(u.getString("id")))
                            .put("email", u.getString("email")).put("user_type", u.getString("user_type"))
                            .put("safetyHead", u.getString("safetyHead"));
                }
            }
            return status("0", "Invalid user name or password");
        });
        ObservationActions.register(this);
        LearningActions.register(this);
        OpenItemsActions.register(this);
        SocialActions.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
    }

    public static StubServer start(int port) throws IOException, JSONException {
        StubServer s = new StubServer(port);
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException, JSONException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }

    public void on(String action, Handler handler) {
        actions.put(action, handler);
    }

    public static JSONObject status(String status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                byte[] data = store.file(path.substring("/files/".length()));
                if (data == null) {
                    respond(ex, 404, "text/plain", new byte[0]);
                } else {
                    respond(ex, 200, "application/octet-stream", data);
                }
                return;
            }
            Req req = new Req(ex.getRequestHeaders().getFirst("Content-Type"), readAll(ex.getRequestBody()));
            Handler handler = actions.get(req.p("action"));
            Object answer;
            synchronized (store) {
                answer = handler == null ? status("0", "Unknown action") : handler.handle(req);
            }
            respond(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            respond(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void respond(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
