/*
 * Each request is handled in the synchronized handle method, so requests run one at a time over
 * the shared maps. handle parses the form body into parameters, answer dispatches on the path, and
 * reply wraps the result in the status envelope. A Refusal keeps its own code and message, while
 * any other exception becomes status 500 with the exception's class name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the app's server, on this machine, keeping everything in memory: config, sign-in
 * by email (the first use creates the account, later ones check the password) or by a "g" / "f"
 * provider token, password reset, profile read and update, and referrals (how many accounts gave
 * a user's code at sign-in). Every answer is {"status": 0, "data": ...} or {"status": code,
 * "msg": ...}. Run on its own: java standin.AppServer [port].
 */
public class AppServer {

    /** One account; public so that a run can read what the server holds. */
    public static class Account {
        public String code, name, password, avatar, refBy;
    }

    /** The attribution key that the config gives. */
    public String devKey = "af-dev-key";
    /** Accounts by email or by provider type and token. */
    public final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final HttpServer server;

    public AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        byte[] body = reply(exchange.getRequestURI().getPath(), params).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String reply(String path, Map<String, String> params) {
        try {
            try {
                return new JSONObject().put("status", 0).put("data", answer(path, params)).toString();
            } catch (Refusal refusal) {
                return new JSONObject().put("status", refusal.code).put("msg", refusal.getMessage()).toString();
            }
        } catch (Exception e) {
            return "{\"status\": 500, \"msg\": \"" + e.getClass().getSimpleName() + "\"}";
        }
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Object answer(String path, Map<String, String> p) throws Exception {
        Account user = sessions.get(p.get("session"));
        switch (path) {
            case "/config":
                return new JSONObject().put("devkey", devKey).put("debug", "0").put("ver_c", "3").put("currency", "Coin");
            case "/login":
                return login(p);
            case "/reset":
                return "A reset link has been sent to " + p.get("email");
            case "/profile":
                if (user == null) throw new Refusal(401, "Please sign in again");
                return new JSONObject().put("name", user.name).put("code", user.code);
            case "/update":
                if (user == null) throw new Refusal(401, "Please sign in again");
                if (p.containsKey("av")) {
                    user.avatar = p.get("av");
                } else if ("2".equals(p.get("field"))) {
                    user.name = p.get("value");
                } else if ("4".equals(p.get("field"))) {
                    user.password = p.get("value");
                } else {
                    throw new Refusal(-1, "Nothing to change");
                }
                return "Updated";
            case "/referrals":
                if (user == null) throw new Refusal(401, "Please sign in again");
                long count = accounts.values().stream().filter(a -> user.code.equals(a.refBy)).count();
                return new JSONObject().put("ref", String.valueOf(count)).put("user", "50");
            default:
                throw new Refusal(404, "Unknown request " + path);
        }
    }

    private Object login(Map<String, String> p) throws Refusal, Exception {
        String type = p.get("type");
        boolean email = "e".equals(type);
        if (!email && !"g".equals(type) && !"f".equals(type)) throw new Refusal(400, "Unknown sign-in type");
        String id = email ? p.get("email") : type + ":" + p.get("t");
        if (id == null || id.endsWith(":null")) throw new Refusal(-1, "Missing sign-in details");
        Account account = accounts.get(id);
        if (account == null) {
            account = new Account();
            account.code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
            account.name = email ? id.substring(0, id.indexOf('@')) : "Player";
            account.password = p.get("password");
            account.refBy = p.get("ref_by");
            accounts.put(id, account);
        } else if (email && !account.password.equals(p.get("password"))) {
            throw new Refusal(-1, "Wrong password");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, account);
        return new JSONObject().put("session", session).put("code", account.code);
    }

    public static void main(String[] args) throws IOException {
        AppServer server = new AppServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("App server stand-in at " + server.url());
    }
}
