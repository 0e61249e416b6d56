/*
 * Stands in for the SDK's server: a small in-memory replacement that listens on loopback
 * (127.0.0.1). It speaks the SDK's protocol: each request is a form-urlencoded POST to
 * base + "/" + path whose field "ginfo" is TNEncrypt.encryptDInfo(KEY1, KEY2, json), and each
 * reply body is TNEncrypt.encryptDInfo(KEY1, KEY2, {"state": n, "data": {...}, "msg": "..."}),
 * with state 1 for success, 0 for failure and 2 for an error. Accounts, binds and orders live in
 * memory, per server instance.
 */
package com.mt.sdk.server;

import com.mt.sdk.framework.safe.TNEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {

    private static final String KEY1 = "api.sdk.example";
    private static final String KEY2 = "newgames";
    private static final Set<String> PATHS = Set.of("yk/visiterreg", "user/reg", "user/login",
            "self/loginreg", "bind/visiter", "order/mbuy", "order/sbuy", "answer/index/google");

    /** An account; bid/btype name the one identity bound to it (null when unbound). */
    private static final class User {
        String uid, uname, upwd, token, bid, btype;
        boolean guest;
    }

    private static final class Order {
        String moid, uid, payid, money, doid;
        boolean delivered;
    }

    private final Object lock = new Object();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, User> binds = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Order> uuids = new HashMap<>();
    private long nextUid = 10001;
    private long nextOrder = 1;
    private HttpServer server;
    private String baseUrl;

    public SdkServer() {
    }

    /** Binds 127.0.0.1 on a free port and returns the base URL, without a trailing slash. */
    public synchronized String start() {
        if (server != null) {
            return baseUrl;
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the SDK server", e);
        }
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if (!PATHS.contains(path)) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req;
            try {
                String ginfo = form(body).get("ginfo");
                req = new JSONObject(TNEncrypt.decryptDInfo(KEY1, KEY2, ginfo));
            } catch (Exception e) {
                req = null;
            }
            JSONObject reply;
            synchronized (lock) {
                reply = req == null ? reply(0, null, "ginfo is missing or does not decrypt to JSON")
                        : dispatch(path, req);
            }
            byte[] out = TNEncrypt.encryptDInfo(KEY1, KEY2, reply.toString()).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } finally {
            ex.close();
        }
    }

    private JSONObject dispatch(String path, JSONObject req) {
        return switch (path) {
            case "yk/visiterreg" -> visiterReg();
            case "user/reg" -> register(req);
            case "user/login" -> login(req);
            case "self/loginreg" -> loginReg(req);
            case "bind/visiter" -> bindVisiter(req);
            case "order/mbuy" -> orderMbuy(req);
            case "order/sbuy" -> orderSbuy(req);
            default -> googleAnswer(req);
        };
    }

    private JSONObject visiterReg() {
        User u = newUser("guest", randomPassword(), true);
        return reply(1, userData(u, true, false), "success");
    }

    private JSONObject register(JSONObject req) {
        String uname = req.optString("uname", "");
        String upwd = req.optString("upwd", "");
        if (uname.isBlank() || upwd.isEmpty()) {
            return reply(0, null, "user name and password are required");
        }
        if (usersByName.containsKey(uname)) {
            return reply(0, null, "user name already exists");
        }
        User u = addUser(uname, upwd, false);
        return reply(1, userData(u, true, false), "success");
    }

    private JSONObject login(JSONObject req) {
        User u = checkPassword(req);
        if (u == null) {
            return reply(0, null, "wrong user name or password");
        }
        u.token = newToken();
        return reply(1, userData(u, true, false), "success");
    }

    private JSONObject loginReg(JSONObject req) {
        String btype = req.optString("btype", "");
        JSONObject bdata = parse(req.optString("bdata", ""));
        if ("4".equals(btype)) {
            User u = checkPassword(req);
            if (u == null) {
                return reply(0, null, "wrong user name or password");
            }
            String bid = bdata == null ? "" : bdata.optString("bid", "");
            String bt = bdata == null ? "" : bdata.optString("btype", "");
            if ((!bid.isEmpty() && !bid.equals(u.bid)) || (!bt.isEmpty() && !bt.equals(u.btype))) {
                return reply(0, null, "the bind information does not match this account");
            }
            u.token = newToken();
            return reply(1, userData(u, true, true), "success");
        }
        if (!"1".equals(btype) && !"2".equals(btype)) {
            return reply(0, null, "unsupported login type");
        }
        String id = identityId(btype, bdata);
        if (id.isEmpty()) {
            return reply(0, null, "missing " + idField(btype));
        }
        User u = binds.get(btype + ":" + id);
        if (u == null) {
            u = newUser("1".equals(btype) ? "google" : "facebook", randomPassword(), false);
            bind(u, btype, id);
        }
        u.token = newToken();
        return reply(1, userData(u, false, true), "success");
    }

    private JSONObject bindVisiter(JSONObject req) {
        User u = usersByName.get(req.optString("uname", ""));
        if (u == null || u.token == null || !u.token.equals(req.optString("token", ""))) {
            return reply(0, null, "please login again");
        }
        String btype = req.optString("btype", "");
        if (!"1".equals(btype) && !"2".equals(btype)) {
            return reply(0, null, "unsupported bind type");
        }
        String id = identityId(btype, parse(req.optString("bdata", "")));
        if (id.isEmpty()) {
            return reply(0, null, "missing " + idField(btype));
        }
        User owner = binds.get(btype + ":" + id);
        if (owner != null && owner != u) {
            return reply(0, null, "this account is already bound to another user");
        }
        bind(u, btype, id);
        return reply(1, userData(u, false, true), "success");
    }

    private JSONObject orderMbuy(JSONObject req) {
        User u = usersByName.get(req.optString("uname", ""));
        if (u == null || !u.uid.equals(req.optString("uid", ""))) {
            return reply(0, null, "unknown account, please login again");
        }
        if (u.guest && u.bid == null) {
            return reply(2, null, "please bind your account before paying");
        }
        Order o = new Order();
        o.moid = "MO" + (nextOrder++);
        o.uid = u.uid;
        o.payid = req.optString("payid", "");
        o.money = req.optString("money", req.optString("dmoney", ""));
        o.doid = req.optString("doid", "");
        orders.put(o.moid, o);
        return reply(1, obj("moid", o.moid, "money", o.money), "success");
    }

    private JSONObject orderSbuy(JSONObject req) {
        User u = usersByName.get(req.optString("uname", ""));
        if (u == null || !u.uid.equals(req.optString("uid", "")) || u.token == null
                || !u.token.equals(req.optString("token", ""))) {
            return reply(0, null, "please login again");
        }
        Order o = orders.get(req.optString("moid", ""));
        if (o == null || !o.uid.equals(u.uid)) {
            return reply(0, null, "unknown order");
        }
        if (o.delivered) {
            return reply(0, null, "this order has already been paid");
        }
        String uuid = newToken();
        uuids.put(uuid, o);
        return reply(1, obj("productid", o.payid, "uuid", uuid), "success");
    }

    private JSONObject googleAnswer(JSONObject req) {
        String verify = req.optString("verify", "");
        JSONObject data = obj("verify", verify);
        JSONObject purchase = parse(verify);
        if (purchase == null) {
            return reply(0, data, "invalid purchase data");
        }
        Order o = uuids.get(purchase.optString("developerPayload", ""));
        if (o == null) {
            return reply(0, data, "unknown order");
        }
        if (!o.payid.equals(purchase.optString("productId", ""))) {
            return reply(0, data, "the product does not match the order");
        }
        if (o.delivered) {
            return reply(0, data, "this purchase has already been delivered");
        }
        o.delivered = true;
        return reply(1, data, "success");
    }

    private User checkPassword(JSONObject req) {
        User u = usersByName.get(req.optString("uname", ""));
        return u != null && u.upwd.equals(req.optString("upwd", "")) ? u : null;
    }

    private User newUser(String prefix, String upwd, boolean guest) {
        String uname = prefix + nextUid;
        for (int n = 1; usersByName.containsKey(uname); n++) {
            uname = prefix + nextUid + "_" + n;
        }
        return addUser(uname, upwd, guest);
    }

    private User addUser(String uname, String upwd, boolean guest) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.uname = uname;
        u.upwd = upwd;
        u.guest = guest;
        u.token = newToken();
        usersByName.put(uname, u);
        return u;
    }

    /** An account holds one identity; binding another replaces the old one. */
    private void bind(User u, String btype, String id) {
        if (u.bid != null) {
            binds.remove(u.btype + ":" + u.bid);
        }
        u.bid = id;
        u.btype = btype;
        binds.put(btype + ":" + id, u);
    }

    /** Google ("1") identities are keyed by playerID, Facebook ("2") ones by userID. */
    private static String idField(String btype) {
        return "1".equals(btype) ? "playerID" : "userID";
    }

    private static String identityId(String btype, JSONObject bdata) {
        return bdata == null ? "" : bdata.optString(idField(btype), "").trim();
    }

    /** {token, uid, uname}, plus upwd and/or bid + btype ("" when unbound) when asked for. */
    private static JSONObject userData(User u, boolean withPassword, boolean withBind) {
        return obj("token", u.token, "uid", u.uid, "uname", u.uname, "upwd", withPassword ? u.upwd : null,
                "bid", withBind ? (u.bid == null ? "" : u.bid) : null,
                "btype", withBind ? (u.btype == null ? "" : u.btype) : null);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String randomPassword() {
        return newToken().substring(0, 10);
    }

    /** The reply envelope; state 1 success, 0 failure, 2 error. A null data is left out. */
    private static JSONObject reply(int state, JSONObject data, String msg) {
        return obj("state", state, "data", data, "msg", msg);
    }

    /** A JSON object from key/value pairs; pairs whose value is null are left out. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) {
                    o.put((String) keysAndValues[i], keysAndValues[i + 1]);
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static JSONObject parse(String text) {
        try {
            return text == null || text.isEmpty() ? null : new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Decodes an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
