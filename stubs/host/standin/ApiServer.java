/*
 * Stand-in for the shop and delivery API server (the real one can't be had here): a small HTTP
 * server on 127.0.0.1 that answers every path the app's http.user.UserRequest and
 * http.order.OrderRequest post to, with the envelope {"status": int, "msg": "…", "result": …}
 * (status 1 = success; 4001 missing token, 4002 expired token, 4003 unknown token; 0 or -1 with a
 * Chinese message for any other failure).
 *
 * Its state lives in memory, seeded from the data file /standin/seed.json (stubs/host/standin/
 * seed.json): users with passwords, roles and apply_status, orders in every state, customers,
 * settled bills, transfers with their lines, the latest app version. Every answer is computed from
 * that state: login checks the password and issues a token (kept with its issue time; it expires
 * after a TTL), pickup / price entry / cancel / intercept / print change the order, lists filter and
 * page (10 a page) by the parameters the app sends, counts are counted, send codes are generated.
 * Orders belong to one station and are shared by every logged-in user.
 *
 * Parameters are read from the query string and the form-encoded (UTF-8) POST body.
 * GET /download/app.apk serves a small file; GET /public/….png serves a tiny image (carrier logos).
 *
 * Run alone:  java -cp <test classes or javac output>:stubs/host:<gson.jar> standin.ApiServer [port]
 *             (default port 8080; prints its URL and keeps running)
 * In a test:  ApiServer server = ApiServer.start(0); … server.getPort() … server.stop();
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public class ApiServer {

    private static final int PAGE_SIZE = 10;
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final String[] STATE_NAMES = {"", "待揽件", "待录价", "已录价", "已取消", "已拦截"};
    /** The fields of an account that never leave the server. */
    private static final String[] PRIVATE_USER_FIELDS = {"password", "push_id"};
    /** Share of a settled bill kept as the handling fee. */
    private static final BigDecimal TAX_RATE = new BigDecimal("0.006");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final ZoneId zone = ZoneId.systemDefault();

    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Route> routes = new HashMap<>();

    // ---- state (guarded by this) ----
    private final Map<String, JsonObject> carriers = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> customers = new ArrayList<>();
    private final List<JsonObject> bills = new ArrayList<>();
    private final List<JsonObject> transfers = new ArrayList<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Set<String> sendCodes = new LinkedHashSet<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private JsonObject latestVersion = new JsonObject();
    private long tokenTtlSeconds = 7L * 24 * 3600;
    private long codeCounter;
    /** Ids of new accounts keep counting up, so a removed account's id is never given again. */
    private int lastUserId;
    private int lastAdminId;
    private int lastLoginNum;

    private static final class Token {
        final int userId;
        final long issued;
        boolean expired;

        Token(int userId, long issued) {
            this.userId = userId;
            this.issued = issued;
        }
    }

    /** A failure answer: status 0 (or a token code) with its message. */
    private static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private static ApiError fail(String msg) {
        return new ApiError(0, msg);
    }

    /** A success answer: message and result. */
    private static final class Ok {
        final String msg;
        final Object result;

        Ok(String msg, Object result) {
            this.msg = msg;
            this.result = result;
        }
    }

    private static Ok ok(String msg, Object result) {
        return new Ok(msg, result);
    }

    private interface Handler {
        Ok handle(Call call) throws ApiError;
    }

    private static final class Route {
        final boolean auth;
        final Handler handler;

        Route(boolean auth, Handler handler) {
            this.auth = auth;
            this.handler = handler;
        }
    }

    /** One request: its parameters, the account of its token, and the server's base URL. */
    private static final class Call {
        final Map<String, String> params;
        final String base;
        JsonObject user;
        String token;

        Call(Map<String, String> params, String base) {
            this.params = params;
            this.base = base;
        }

        String str(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return !str(key).isEmpty();
        }

        int integer(String key, int def) {
            try {
                return has(key) ? Integer.parseInt(str(key)) : def;
            } catch (NumberFormatException e) {
                return def;
            }
        }

        Long seconds(String key) {
            try {
                return has(key) ? Long.valueOf(Long.parseLong(str(key))) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    // ------------------------------------------------------------------ start / stop

    private ApiServer(int port, JsonObject seed) throws IOException {
        load(seed);
        registerRoutes();
        // Listens on the loopback address only, so it can be reached only from this machine,
        // unlike a real API server that devices reach over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 with a fresh copy of the seed state; port 0 = any free port. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port, readSeed());
        } catch (IOException e) {
            throw new IllegalStateException("API stand-in could not start: " + e, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String getBaseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = start(port);
        System.out.println("API server stand-in listening on " + server.getBaseUrl());
        System.out.println("Point the app at it with -Dapi.server=" + server.getBaseUrl());
        synchronized (server) {
            for (JsonObject u : server.users) {
                System.out.println("  account " + str(u, "loginname") + " / " + str(u, "password")
                        + "  role_id " + integer(u, "role_id") + ", apply_status " + integer(u, "apply_status"));
            }
        }
        Thread.currentThread().join();
    }

    private static JsonObject readSeed() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/standin/seed.json");
        if (in == null) {
            Path file = Paths.get("stubs", "host", "standin", "seed.json");
            if (!Files.exists(file)) {
                throw new IOException("seed.json not found on the class path (/standin/seed.json) nor at " + file);
            }
            in = Files.newInputStream(file);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    // ------------------------------------------------------------------ seed

    private void load(JsonObject seed) {
        long now = now();
        latestVersion = seed.getAsJsonObject("latest_version").deepCopy();
        for (JsonElement e : seed.getAsJsonArray("carriers")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            carriers.put(str(c, "id"), c);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            if (!u.has("logistics_name")) {
                u.addProperty("logistics_name", carrierName(str(u, "logistics_id")));
            }
            if (!u.has("push_id")) {
                u.addProperty("push_id", "");
            }
            users.add(u);
        }
        JsonObject defaults = seed.getAsJsonObject("order_defaults");
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = defaults.deepCopy();
            for (Map.Entry<String, JsonElement> f : s.entrySet()) {
                if (!f.getKey().equals("carrier") && !f.getKey().equals("create")
                        && !f.getKey().equals("lan") && !f.getKey().equals("lu")) {
                    o.add(f.getKey(), f.getValue().deepCopy());
                }
            }
            JsonObject c = carriers.get(str(s, "carrier"));
            if (c == null) {
                throw new IllegalStateException("order " + str(s, "orderNum") + ": unknown carrier");
            }
            o.addProperty("logistics_name", str(c, "name"));
            o.addProperty("kuaidiCom", str(c, "kuaidiCom"));
            o.addProperty("logo", str(c, "logo"));
            o.addProperty("first_buy_weight", str(c, "first_buy_weight"));
            o.addProperty("first_buy_weight_price", str(c, "first_buy_weight_price"));
            o.addProperty("secend_buy_weight_price", str(c, "secend_buy_weight_price"));
            if (!o.has("price")) {
                o.addProperty("price", str(c, "first_buy_weight_price"));
            }
            o.addProperty("create_time", seedTime(str(s, "create"), now));
            o.addProperty("lan_time", s.has("lan") ? seedTime(str(s, "lan"), now) : 0);
            o.addProperty("lu_time", s.has("lu") ? seedTime(str(s, "lu"), now) : 0);
            o.addProperty("order_sn", str(o, "orderNum"));
            o.addProperty("master_order_sn", str(o, "orderNum"));
            setState(o, integer(o, "order_state"));
            if (!str(o, "jijian_code").isEmpty()) {
                sendCodes.add(str(o, "jijian_code"));
            }
            orders.add(o);
        }
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        for (JsonElement e : seed.getAsJsonArray("bills")) {
            JsonObject s = e.getAsJsonObject();
            long at = seedTime(str(s, "day"), now);
            int id = integer(s, "id");
            BigDecimal money = BigDecimal.ZERO;
            for (JsonObject o : orders) {
                if (integer(o, "order_statis_id") == id) {
                    money = money.add(orderMoney(o));
                }
            }
            bills.add(bill(id, money, Instant.ofEpochSecond(at).atZone(zone).format(day), at));
        }
        for (JsonElement e : seed.getAsJsonArray("transfers")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject b = find(bills, x -> integer(x, "id") == integer(s, "bill_id"));
            String money = b == null ? "0.00" : money(new BigDecimal(str(b, "money")).subtract(new BigDecimal(str(b, "taxfee"))));
            JsonObject t = new JsonObject();
            t.addProperty("id", integer(s, "id"));
            t.addProperty("bill_id", integer(s, "bill_id"));
            t.addProperty("money", money);
            t.addProperty("start_time", seedTime(str(s, "start"), now));
            t.addProperty("end_time", str(s, "end").isEmpty() ? 0 : seedTime(str(s, "end"), now));
            t.addProperty("status", integer(s, "status"));
            JsonArray lines = new JsonArray();
            for (JsonElement le : s.getAsJsonArray("lines")) {
                JsonObject l = le.getAsJsonObject();
                JsonObject line = new JsonObject();
                line.addProperty("title", str(l, "title"));
                line.addProperty("money", l.has("money") ? str(l, "money") : money);
                line.addProperty("status", integer(l, "status"));
                line.addProperty("remark", str(l, "remark"));
                line.addProperty("payment_no", str(l, "payment_no"));
                line.addProperty("add_time", seedTime(str(l, "add"), now));
                line.addProperty("payment_time", str(l, "paid").isEmpty() ? 0 : seedTime(str(l, "paid"), now));
                lines.add(line);
            }
            t.add("lines", lines);
            transfers.add(t);
        }
        for (JsonElement e : seed.getAsJsonArray("customers")) {
            customers.add(e.getAsJsonObject().deepCopy());
        }
        for (String code : sendCodes) {
            codeCounter = Math.max(codeCounter, Long.parseLong(code.substring(2)));
        }
        for (JsonObject u : users) {
            lastUserId = Math.max(lastUserId, integer(u, "user_id"));
            lastAdminId = Math.max(lastAdminId, integer(u, "admin_id"));
            lastLoginNum = Math.max(lastLoginNum, integer(u, "login_num"));
        }
    }

    /**
     * "Nd HH:mm" = N days ago at that time, as Unix seconds; a time later than now is clamped to
     * just before now (but not before the start of that day), so seeded times are never in the
     * future.
     */
    private long seedTime(String spec, long now) {
        String[] parts = spec.trim().split("\\s+");
        int daysAgo = Integer.parseInt(parts[0].replace("d", ""));
        String[] hm = parts.length > 1 ? parts[1].split(":") : new String[]{"0", "0"};
        LocalDate date = LocalDate.now(zone).minusDays(daysAgo);
        long dayStart = date.atStartOfDay(zone).toEpochSecond();
        long t = dayStart + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
        if (t > now - 60) {
            t = Math.max(dayStart, now - 60);
        }
        return t;
    }

    // ------------------------------------------------------------------ HTTP

    private void registerRoutes() {
        // shop API (BASE_HOST)
        routes.put("/api/user/login", new Route(false, this::login));
        routes.put("/api/user/register", new Route(false, this::register));
        routes.put("/api/user/send_sms_code", new Route(false, this::sendSmsCode));
        routes.put("/api/app/version", new Route(false, this::version));
        routes.put("/api/app/need_update", new Route(false, this::needUpdate));
        routes.put("/api/user/info", new Route(true, this::userInfo));
        routes.put("/api/user/order_tongji", new Route(true, this::orderTongJi));
        routes.put("/api/user/change_info", new Route(true, this::changeInfo));
        routes.put("/api/user/change_logistics", new Route(true, this::changeLogistics));
        routes.put("/api/user/zhongtong_count", new Route(true, this::zhongtongCount));
        routes.put("/api/user/money_info", new Route(true, this::moneyInfo));
        routes.put("/api/user/withdraw", new Route(true, this::withdraw));
        routes.put("/api/user/express_num", new Route(true, this::expressNum));
        routes.put("/api/user/customer_edit", new Route(true, this::customerEdit));
        routes.put("/api/user/customers", new Route(true, this::customerList));
        routes.put("/api/user/staff_add", new Route(true, this::staffAdd));
        routes.put("/api/user/staffs", new Route(true, this::staffList));
        routes.put("/api/user/staff_remove", new Route(true, this::staffRemove));
        routes.put("/api/user/is_subscribe", new Route(true, this::isSubscribe));
        routes.put("/api/user/is_idcard_check", new Route(true, this::isIdcardCheck));
        routes.put("/api/user/express_apply", new Route(true, this::expressApply));
        routes.put("/api/user/jiesuan_list", new Route(true, this::jieSuanList));
        routes.put("/api/user/weijiesuan_list", new Route(true, this::weiJieSuanList));
        routes.put("/api/user/transfers", new Route(true, this::transferList));
        routes.put("/api/user/transfer_info", new Route(true, this::transferInfo));
        // delivery API (LOGISTICS_BASE_HOST)
        routes.put("/api/order/info", new Route(true, this::orderInfo));
        routes.put("/api/order/lanjian", new Route(true, this::lanJian));
        routes.put("/api/order/import_price", new Route(true, this::importPrice));
        routes.put("/api/order/list", new Route(true, this::orderList));
        routes.put("/api/order/intercept", new Route(true, this::intercept));
        routes.put("/api/order/cancel", new Route(true, this::cancel));
        routes.put("/api/order/print_status", new Route(true, this::printStatus));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null || host.isEmpty() ? getBaseUrl() : "http://" + host;
            if (path.equals("/download/app.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", apkBytes());
                return;
            }
            if (path.startsWith("/public/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", PNG);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        envelope(-1, "接口不存在：" + path, null).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = readParams(ex);
            JsonObject answer;
            synchronized (this) {
                lastRequests.put(path, gson.toJsonTree(params).getAsJsonObject());
                Call call = new Call(params, base);
                try {
                    if (route.auth) {
                        call.token = call.str("token");
                        call.user = authenticate(call.token);
                    }
                    Ok ok = route.handler.handle(call);
                    answer = envelope(1, ok.msg, ok.result);
                } catch (ApiError e) {
                    answer = envelope(e.status, e.getMessage(), null);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    envelope(-1, "服务器内部错误：" + e, null).toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonObject envelope(int status, String msg, Object result) {
        JsonObject env = new JsonObject();
        env.addProperty("status", status);
        env.addProperty("msg", msg == null ? "" : msg);
        env.add("result", result == null ? JsonNull.INSTANCE
                : result instanceof JsonElement ? (JsonElement) result : gson.toJsonTree(result));
        return env;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readParams(HttpExchange ex) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0 && (type == null || !type.toLowerCase().contains("json"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    /**
     * Builds a few kilobytes: the zip signature, one text line naming the version, then 2048
     * filler bytes. Unlike a real app-update download, this is not an installable Android package.
     */
    private byte[] apkBytes() {
        String version;
        synchronized (this) {
            version = str(latestVersion, "version");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{'P', 'K', 3, 4});
        out.writeBytes(("API stand-in download, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < 2048; i++) {
            out.write(i & 0xff);
        }
        return out.toByteArray();
    }

    /** A 1x1 PNG, for the carrier logos. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8/5+hHgAHggJ/PchI7wAAAABJRU5ErkJggg==");

    // ------------------------------------------------------------------ tokens

    private JsonObject authenticate(String token) throws ApiError {
        if (token == null || token.isEmpty()) {
            throw new ApiError(4001, "请先登录");
        }
        Token t = tokens.get(token);
        if (t == null) {
            throw new ApiError(4003, "登录信息无效，请重新登录");
        }
        if (t.expired || now() - t.issued > tokenTtlSeconds) {
            t.expired = true;
            throw new ApiError(4002, "登录已过期，请重新登录");
        }
        JsonObject user = find(users, u -> integer(u, "user_id") == t.userId);
        if (user == null) {
            tokens.remove(token);
            throw new ApiError(4003, "账号不存在，请重新登录");
        }
        return user;
    }

    private String newToken(JsonObject user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        String token = sb.toString();
        tokens.put(token, new Token(integer(user, "user_id"), now()));
        return token;
    }

    // ------------------------------------------------------------------ accounts

    private Ok login(Call c) throws ApiError {
        String name = c.str("loginname");
        if (name.isEmpty()) {
            throw fail("请输入账号");
        }
        if (c.str("password").isEmpty()) {
            throw fail("请输入密码");
        }
        JsonObject user = findUser(name);
        if (user == null) {
            throw fail("账号不存在");
        }
        if (!str(user, "password").equals(c.str("password"))) {
            throw fail("密码错误");
        }
        user.addProperty("push_id", c.str("push_id"));
        return ok("登录成功", userView(user, newToken(user)));
    }

    private Ok register(Call c) throws ApiError {
        String mobile = c.str("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw fail("请输入正确的手机号");
        }
        if (c.str("password").isEmpty()) {
            throw fail("请输入密码");
        }
        if (findUser(mobile) != null) {
            throw fail("该手机号已注册");
        }
        JsonObject user = newUser(mobile, c.str("password"), "", 8);
        user.addProperty("apply_status", 3);
        user.addProperty("belong_id", 0);
        user.addProperty("logistics_id", "0");
        user.addProperty("logistics_name", "");
        user.addProperty("is_subscribe", 0);
        user.addProperty("idcard_check", 0);
        users.add(user);
        return ok("注册成功", userView(user, newToken(user)));
    }

    private Ok sendSmsCode(Call c) throws ApiError {
        String mobile = c.str("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw fail("请输入正确的手机号");
        }
        boolean exists = findUser(mobile) != null;
        if (c.str("scene").equals("1") && exists) {
            throw fail("该手机号已注册");
        }
        if (c.str("scene").equals("6") && !exists) {
            throw fail("该手机号未注册");
        }
        // The code is only kept in smsCodes, where the smsCode accessor reads it. No text message
        // is sent, unlike a real SMS-code endpoint, which delivers the code to the phone.
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(mobile, code);
        return ok("验证码已发送", null);
    }

    private Ok version(Call c) throws ApiError {
        if (!c.has("version")) {
            throw fail("缺少版本号");
        }
        boolean newer = compareVersions(str(latestVersion, "version"), c.str("version")) > 0;
        JsonObject data = new JsonObject();
        data.addProperty("isNew", newer ? 1 : 0);
        data.addProperty("version", str(latestVersion, "version"));
        data.addProperty("content", str(latestVersion, "content"));
        data.addProperty("mustupdate", str(latestVersion, "mustupdate"));
        data.addProperty("url", c.base + "/download/app.apk");
        return ok(newer ? "发现新版本" : "已是最新版本", data);
    }

    private Ok needUpdate(Call c) {
        boolean newer = !c.has("version") || compareVersions(str(latestVersion, "version"), c.str("version")) > 0;
        boolean must = newer && "1".equals(str(latestVersion, "mustupdate"));
        return ok(must ? "需要更新" : "无需更新", new JsonPrimitive(must));
    }

    private Ok userInfo(Call c) {
        return ok("获取成功", userView(c.user, c.token));
    }

    private Ok changeInfo(Call c) throws ApiError {
        JsonObject user = c.user;
        if (c.has("old_pwd") || c.has("new_pwd")) {
            if (!str(user, "password").equals(c.str("old_pwd"))) {
                throw fail("原密码错误");
            }
            if (!c.has("new_pwd")) {
                throw fail("新密码不能为空");
            }
            user.addProperty("password", c.str("new_pwd"));
            return ok("密码修改成功", null);
        }
        if (c.has("price")) {
            if (!isAdmin(user)) {
                throw fail("您没有权限修改起步价");
            }
            BigDecimal price = decimal(c.str("price"));
            if (price == null || price.signum() < 0) {
                throw fail("起步价格式不正确");
            }
            user.addProperty("start_price", price.stripTrailingZeros().toPlainString());
            return ok("起步价修改成功", null);
        }
        throw fail("没有要修改的内容");
    }

    /** The carrier named by logistics_id, once the station's address, name and phone are given too. */
    private JsonObject chosenCarrier(Call c) throws ApiError {
        JsonObject carrier = carriers.get(c.str("logistics_id"));
        if (carrier == null) {
            throw fail("请选择快递公司");
        }
        if (!c.has("logistics_address") || !c.has("nick_name") || !c.has("tel")) {
            throw fail("请填写完整的地址、姓名和电话");
        }
        return carrier;
    }

    private Ok changeLogistics(Call c) throws ApiError {
        JsonObject user = c.user;
        if (!isAdmin(user)) {
            throw fail("您没有权限修改账户信息");
        }
        JsonObject carrier = chosenCarrier(c);
        storeLogistics(user, c, carrier);
        // the station's staff work for the same carrier
        for (JsonObject u : users) {
            if (u != user && integer(u, "belong_id") == integer(user, "admin_id")) {
                u.addProperty("logistics_id", str(carrier, "id"));
                u.addProperty("logistics_name", str(carrier, "name"));
            }
        }
        return ok("修改成功", null);
    }

    private void storeLogistics(JsonObject user, Call c, JsonObject carrier) {
        user.addProperty("logistics_id", str(carrier, "id"));
        user.addProperty("logistics_name", str(carrier, "name"));
        user.addProperty("logistics_address", c.str("logistics_address"));
        user.addProperty("nick_name", c.str("nick_name"));
        user.addProperty("tel", c.str("tel"));
        user.addProperty("account_config", c.str("account_config"));
    }

    private Ok expressApply(Call c) throws ApiError {
        JsonObject user = c.user;
        int status = integer(user, "apply_status");
        if (status == 1) {
            throw fail("您已入驻，无需重复申请");
        }
        if (status == 2) {
            throw fail("入驻申请审核中，请耐心等待");
        }
        if (status == -1) {
            throw fail("您的账号无需入驻");
        }
        JsonObject carrier = chosenCarrier(c);
        storeLogistics(user, c, carrier);
        user.addProperty("role_id", 8);
        user.addProperty("belong_id", integer(user, "admin_id"));
        // The station's own carrier (汇美), or a waybill account the carrier has registered, needs no review.
        if (str(carrier, "id").equals("1") || registeredAccount(carrier, c.str("account_config"))) {
            user.addProperty("apply_status", 1);
            return ok("入驻成功", null);
        }
        user.addProperty("apply_status", 2);
        return ok("入驻申请已提交，请等待审核", null);
    }

    private static boolean registeredAccount(JsonObject carrier, String accountConfig) {
        if (!carrier.has("accounts") || accountConfig == null || accountConfig.isEmpty()) {
            return false;
        }
        try {
            return carrier.getAsJsonArray("accounts").contains(JsonParser.parseString(accountConfig));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Ok isSubscribe(Call c) throws ApiError {
        if (integer(c.user, "is_subscribe") != 1) {
            throw fail("请先关注公众号");
        }
        return ok("已关注公众号", null);
    }

    private Ok isIdcardCheck(Call c) throws ApiError {
        if (integer(c.user, "idcard_check") != 1) {
            throw fail("请先完成身份证校验");
        }
        return ok("身份证已校验", null);
    }

    // ------------------------------------------------------------------ staff and customers

    private Ok staffList(Call c) throws ApiError {
        JsonObject admin = requireAdmin(c.user, "您没有权限管理账号");
        JsonArray list = new JsonArray();
        for (JsonObject u : users) {
            if (u != admin && integer(u, "belong_id") == integer(admin, "admin_id")) {
                JsonObject s = new JsonObject();
                s.addProperty("user_id", integer(u, "user_id"));
                s.addProperty("nick_name", str(u, "nick_name"));
                s.addProperty("mobile", str(u, "mobile"));
                list.add(s);
            }
        }
        return ok("获取成功", list);
    }

    private Ok staffAdd(Call c) throws ApiError {
        JsonObject admin = requireAdmin(c.user, "您没有权限管理账号");
        String mobile = c.str("mobile");
        if (!c.has("nick_name")) {
            throw fail("请填写员工姓名");
        }
        if (!MOBILE.matcher(mobile).matches()) {
            throw fail("请输入正确的手机号");
        }
        if (!c.has("password")) {
            throw fail("请填写员工登录密码");
        }
        if (findUser(mobile) != null) {
            throw fail("该手机号已有账号");
        }
        JsonObject staff = newUser(mobile, c.str("password"), c.str("nick_name"), 9);
        staff.addProperty("apply_status", 1);
        staff.addProperty("belong_id", integer(admin, "admin_id"));
        staff.addProperty("logistics_id", str(admin, "logistics_id"));
        staff.addProperty("logistics_name", str(admin, "logistics_name"));
        staff.addProperty("logistics_address", str(admin, "logistics_address"));
        staff.addProperty("is_subscribe", 1);
        staff.addProperty("idcard_check", 1);
        users.add(staff);
        return ok("添加成功", null);
    }

    private Ok staffRemove(Call c) throws ApiError {
        JsonObject admin = requireAdmin(c.user, "您没有权限管理账号");
        String mobile = c.str("mobile");
        JsonObject staff = find(users, u -> u != admin && str(u, "mobile").equals(mobile)
                && integer(u, "belong_id") == integer(admin, "admin_id"));
        if (staff == null) {
            throw fail("该账号不存在");
        }
        users.remove(staff);
        tokens.values().removeIf(t -> t.userId == integer(staff, "user_id"));
        return ok("移除成功", null);
    }

    private Ok customerList(Call c) {
        List<JsonObject> all = new ArrayList<>(customers);
        all.sort(Comparator.comparingInt((JsonObject o) -> integer(o, "id")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject o : page(all, c.integer("page", 1))) {
            list.add(o.deepCopy());
        }
        return ok("获取成功", list);
    }

    private Ok customerEdit(Call c) throws ApiError {
        if (!c.has("nickname")) {
            throw fail("请填写客户姓名");
        }
        String mobile = c.str("mobile");
        if (!MOBILE.matcher(mobile).matches()) {
            throw fail("请输入正确手机号");
        }
        int level;
        try {
            level = Integer.parseInt(c.str("level"));
        } catch (NumberFormatException e) {
            throw fail("客户等级须为数字");
        }
        JsonObject customer;
        String msg;
        if (c.has("id") && c.integer("id", 0) > 0) {
            int id = c.integer("id", 0);
            customer = find(customers, o -> integer(o, "id") == id);
            if (customer == null) {
                throw fail("客户不存在");
            }
            JsonObject same = customer;
            if (find(customers, o -> o != same && str(o, "mobile").equals(mobile)) != null) {
                throw fail("该手机号的客户已存在");
            }
            msg = "修改成功";
        } else {
            if (find(customers, o -> str(o, "mobile").equals(mobile)) != null) {
                throw fail("该手机号的客户已存在");
            }
            customer = new JsonObject();
            customer.addProperty("id", customers.stream().mapToInt(o -> integer(o, "id")).max().orElse(0) + 1);
            customer.addProperty("store_number", "");
            customer.addProperty("address", "");
            customers.add(customer);
            msg = "添加成功";
        }
        customer.addProperty("nickname", c.str("nickname"));
        customer.addProperty("mobile", mobile);
        customer.addProperty("level", level);
        if (c.params.containsKey("store_number")) {
            customer.addProperty("store_number", c.str("store_number"));
        }
        if (c.params.containsKey("address")) {
            customer.addProperty("address", c.str("address"));
        }
        return ok(msg, customer.deepCopy());
    }

    // ------------------------------------------------------------------ money

    private List<JsonObject> unsettledOrders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            if (integer(o, "order_state") == 3 && integer(o, "pay_state") == 1 && integer(o, "order_statis_id") == 0) {
                list.add(o);
            }
        }
        return list;
    }

    private BigDecimal unsettledSum() {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : unsettledOrders()) {
            sum = sum.add(orderMoney(o));
        }
        return sum;
    }

    private Ok moneyInfo(Call c) {
        JsonObject user = c.user;
        BigDecimal sum = unsettledSum();
        JsonObject data = new JsonObject();
        data.addProperty("user_id", integer(user, "user_id"));
        data.addProperty("nickname", str(user, "nick_name"));
        data.addProperty("realname", str(user, "realname"));
        data.addProperty("mobile", str(user, "mobile"));
        data.addProperty("sum_money", sum.setScale(0, RoundingMode.DOWN).intValue());
        String tips = "";
        int canTransfer = 0;
        if (!isAdmin(user)) {
            tips = "只有站点管理员可以提现";
        } else if (str(user, "realname").isEmpty()) {
            tips = "请先完善实名信息后再提现";
        } else if (sum.signum() <= 0) {
            tips = "暂无可提现金额";
        } else {
            canTransfer = 1;
        }
        data.addProperty("can_transfer", canTransfer);
        data.addProperty("tips", tips);
        return ok("获取成功", data);
    }

    private Ok withdraw(Call c) throws ApiError {
        JsonObject user = requireAdmin(c.user, "只有站点管理员可以提现");
        if (str(user, "realname").isEmpty()) {
            throw fail("请先完善实名信息后再提现");
        }
        List<JsonObject> unsettled = unsettledOrders();
        BigDecimal sum = unsettledSum();
        if (sum.signum() <= 0) {
            throw fail("暂无可提现金额");
        }
        long now = now();
        int billId = bills.stream().mapToInt(b -> integer(b, "id")).max().orElse(0) + 1;
        JsonObject bill = bill(billId, sum, LocalDate.now(zone).format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), now);
        bills.add(bill);
        for (JsonObject o : unsettled) {
            o.addProperty("order_statis_id", billId);
        }
        String money = money(sum.subtract(new BigDecimal(str(bill, "taxfee"))));
        JsonObject t = new JsonObject();
        t.addProperty("id", transfers.stream().mapToInt(x -> integer(x, "id")).max().orElse(0) + 1);
        t.addProperty("bill_id", billId);
        t.addProperty("money", money);
        t.addProperty("start_time", now);
        t.addProperty("end_time", 0);
        t.addProperty("status", 1);
        JsonArray lines = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("title", "结算提现 " + str(user, "realname"));
        line.addProperty("money", money);
        line.addProperty("status", 2);
        line.addProperty("remark", "结算单 " + billId + "，" + unsettled.size() + " 单");
        line.addProperty("payment_no", "");
        line.addProperty("add_time", now);
        line.addProperty("payment_time", 0);
        lines.add(line);
        t.add("lines", lines);
        transfers.add(t);
        return ok("提现申请已提交，请等待到账", transferView(t));
    }

    private JsonObject bill(int id, BigDecimal money, String date, long at) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("money", money(money));
        b.addProperty("taxfee", money(money.multiply(TAX_RATE)));
        b.addProperty("date", date);
        b.addProperty("add_time", at);
        return b;
    }

    private Ok jieSuanList(Call c) {
        List<JsonObject> all = new ArrayList<>(bills);
        all.sort(Comparator.comparingLong((JsonObject b) -> lng(b, "add_time"))
                .thenComparingInt(b -> integer(b, "id")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject b : page(all, c.integer("page", 1))) {
            JsonObject item = new JsonObject();
            item.addProperty("money", str(b, "money"));
            item.addProperty("taxfee", str(b, "taxfee"));
            item.addProperty("date", str(b, "date"));
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok("获取成功", data);
    }

    private Ok weiJieSuanList(Call c) {
        List<JsonObject> all = unsettledOrders();
        all.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject o : page(all, c.integer("page", 1))) {
            list.add(orderView(o, c.base));
        }
        JsonObject data = new JsonObject();
        data.addProperty("sum_money", money(unsettledSum()));
        data.add("list", list);
        return ok("获取成功", data);
    }

    private Ok transferList(Call c) {
        List<JsonObject> all = new ArrayList<>(transfers);
        all.sort(Comparator.comparingLong((JsonObject t) -> lng(t, "start_time"))
                .thenComparingInt(t -> integer(t, "id")).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject t : page(all, c.integer("page", 1))) {
            list.add(transferView(t));
        }
        return ok("获取成功", list);
    }

    private Ok transferInfo(Call c) throws ApiError {
        int id = c.integer("id", 0);
        JsonObject t = find(transfers, x -> integer(x, "id") == id);
        if (t == null) {
            throw fail("转账记录不存在");
        }
        return ok("获取成功", t.getAsJsonArray("lines").deepCopy());
    }

    private static JsonObject transferView(JsonObject t) {
        JsonObject v = t.deepCopy();
        v.remove("lines");
        return v;
    }

    // ------------------------------------------------------------------ statistics

    private Ok orderTongJi(Call c) throws ApiError {
        String type = c.str("type");
        long[] today = dayRange(LocalDate.now(zone), LocalDate.now(zone));
        JsonObject data = new JsonObject();
        if (type.equals("system")) {
            data.addProperty("wait_lan", count(o -> state(o) == 1));
            data.addProperty("is_lan", count(o -> pickedUp(o) && in(lng(o, "lan_time"), today)));
        } else if (type.equals("person")) {
            LocalDate first = LocalDate.now(zone).withDayOfMonth(1);
            long[] month = dayRange(first, first.plusMonths(1).minusDays(1));
            data.addProperty("today_lan_count", count(o -> pickedUp(o) && in(lng(o, "lan_time"), today)));
            data.addProperty("today_lu_count", count(o -> state(o) == 3 && in(lng(o, "lu_time"), today)));
            data.addProperty("month_lan_count", count(o -> pickedUp(o) && in(lng(o, "lan_time"), month)));
            data.addProperty("month_lu_count", count(o -> state(o) == 3 && in(lng(o, "lu_time"), month)));
        } else if (type.equals("all")) {
            Long start = c.seconds("start_time");
            Long end = c.seconds("end_time");
            long[] range = start == null && end == null ? today
                    : new long[]{start == null ? Long.MIN_VALUE : start, end == null ? Long.MAX_VALUE : end};
            Predicate<JsonObject> created = o -> in(lng(o, "create_time"), range);
            data.addProperty("order_count", count(created));
            data.addProperty("cancle_count", count(o -> state(o) == 4 && created.test(o)));
            data.addProperty("wait_lan_count", count(o -> state(o) == 1 && created.test(o)));
            data.addProperty("is_lan_count", count(o -> pickedUp(o) && in(lng(o, "lan_time"), range)));
            data.addProperty("wait_lu_count", count(o -> state(o) == 2 && created.test(o)));
            data.addProperty("is_lu_count", count(o -> state(o) == 3 && in(lng(o, "lu_time"), range)));
            data.addProperty("wait_statis_count", count(o -> state(o) == 3 && integer(o, "pay_state") == 1
                    && integer(o, "order_statis_id") == 0 && in(lng(o, "lu_time"), range)));
            data.addProperty("is_statis_count", count(o -> state(o) == 3 && integer(o, "order_statis_id") > 0
                    && in(lng(o, "lu_time"), range)));
            data.addProperty("transfer_count", (int) transfers.stream().filter(t -> in(lng(t, "start_time"), range)).count());
            Map<String, Integer> perCarrier = new LinkedHashMap<>();
            Map<String, String> logos = new HashMap<>();
            int total = 0;
            for (JsonObject o : orders) {
                if (created.test(o)) {
                    perCarrier.merge(str(o, "logistics_name"), 1, Integer::sum);
                    logos.put(str(o, "logistics_name"), str(o, "logo"));
                    total++;
                }
            }
            List<Map.Entry<String, Integer>> entries = new ArrayList<>(perCarrier.entrySet());
            entries.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> e : entries) {
                JsonObject item = new JsonObject();
                item.addProperty("logo", absolute(c.base, logos.get(e.getKey())));
                item.addProperty("order_num", e.getValue());
                item.addProperty("logistics_name", e.getKey());
                item.addProperty("percen", Math.round(100.0 * e.getValue() / total) + "%");
                list.add(item);
            }
            data.add("order_list", list);
        } else {
            throw fail("统计类型不正确");
        }
        return ok("获取成功", data);
    }

    private Ok zhongtongCount(Call c) {
        return ok("获取成功", count(o -> state(o) != 4
                && (str(o, "logistics_name").contains("中通") || str(o, "kuaidiCom").equals("zhongtong"))));
    }

    // ------------------------------------------------------------------ send codes

    private Ok expressNum(Call c) throws ApiError {
        int count = c.integer("count", 0);
        if (count < 1 || count > 100) {
            throw fail("打印数量须为1-100");
        }
        JsonArray data = new JsonArray();
        for (int i = 0; i < count; i++) {
            String code;
            do {
                codeCounter++;
                code = String.format("HM%08d", codeCounter);
            } while (sendCodes.contains(code));
            sendCodes.add(code);
            data.add("jijian=" + code);
        }
        JsonObject result = new JsonObject();
        result.add("data", data);
        return ok("获取成功", result);
    }

    // ------------------------------------------------------------------ orders

    private Ok orderInfo(Call c) throws ApiError {
        JsonObject o = findOrder(c);
        if (o == null) {
            throw fail("订单不存在");
        }
        return ok("获取成功", orderView(o, c.base));
    }

    /** By the first non-empty of id (express_order_id), order_sn, yt_order_no (waybill), qt_order_no (send code). */
    private JsonObject findOrder(Call c) {
        if (c.has("id")) {
            int id = c.integer("id", -1);
            return find(orders, o -> integer(o, "express_order_id") == id);
        }
        if (c.has("order_sn")) {
            return find(orders, o -> str(o, "orderNum").equals(c.str("order_sn")));
        }
        if (c.has("yt_order_no")) {
            return find(orders, o -> str(o, "express_num").equalsIgnoreCase(c.str("yt_order_no")));
        }
        if (c.has("qt_order_no")) {
            return find(orders, o -> str(o, "jijian_code").equalsIgnoreCase(c.str("qt_order_no")));
        }
        return null;
    }

    private JsonObject orderByNumOrId(Call c, String numKey, String idKey) throws ApiError {
        JsonObject o = null;
        if (c.has(numKey)) {
            o = find(orders, x -> str(x, "orderNum").equals(c.str(numKey)));
        }
        if (o == null && c.has(idKey)) {
            int id = c.integer(idKey, -1);
            o = find(orders, x -> integer(x, "express_order_id") == id);
            if (o == null) {
                // the app may send an order number under the id key
                o = find(orders, x -> str(x, "orderNum").equals(c.str(idKey)));
            }
        }
        if (o == null && !c.has(numKey) && !c.has(idKey)) {
            throw fail("订单号不能为空");
        }
        if (o == null) {
            throw fail("订单不存在");
        }
        return o;
    }

    private Ok lanJian(Call c) throws ApiError {
        JsonObject o;
        if (c.has("orderNum")) {
            o = find(orders, x -> str(x, "orderNum").equals(c.str("orderNum")));
        } else if (c.has("express_num")) {
            o = find(orders, x -> str(x, "express_num").equalsIgnoreCase(c.str("express_num")));
        } else {
            throw fail("订单号不能为空");
        }
        if (o == null) {
            throw fail("订单不存在");
        }
        switch (state(o)) {
            case 1:
                break;
            case 2:
            case 3:
                throw fail("该订单已揽件");
            case 4:
                throw fail("该订单已取消，不能揽件");
            default:
                throw fail("该订单已拦截，不能揽件");
        }
        pickUp(o);
        setState(o, 2);
        return ok("揽件成功", null);
    }

    private void pickUp(JsonObject o) {
        if (lng(o, "lan_time") == 0) {
            o.addProperty("lan_time", now());
        }
        if (str(o, "express_num").isEmpty()) {
            o.addProperty("express_num", newWaybill(o));
        }
    }

    /** A new waybill number in the carrier's form (prefix + digits), unique among the orders. */
    private String newWaybill(JsonObject order) {
        JsonObject carrier = null;
        for (JsonObject c : carriers.values()) {
            if (str(c, "kuaidiCom").equals(str(order, "kuaidiCom"))) {
                carrier = c;
            }
        }
        String prefix = carrier == null ? "HY" : str(carrier, "waybill_prefix");
        int digits = carrier == null ? 12 : integer(carrier, "waybill_digits");
        while (true) {
            StringBuilder sb = new StringBuilder(prefix);
            for (int i = 0; i < digits; i++) {
                sb.append(random.nextInt(10));
            }
            String number = sb.toString();
            if (find(orders, x -> str(x, "express_num").equals(number)) == null) {
                return number;
            }
        }
    }

    private Ok importPrice(Call c) throws ApiError {
        if (!c.has("orderNum")) {
            throw fail("订单号不能为空");
        }
        JsonObject o = find(orders, x -> str(x, "orderNum").equals(c.str("orderNum")));
        if (o == null) {
            throw fail("订单不存在");
        }
        BigDecimal weight = decimal(c.str("weight"));
        if (weight == null || weight.signum() <= 0) {
            throw fail("重量不能小于0");
        }
        BigDecimal price = decimal(c.str("order_price"));
        if (price == null || price.signum() < 0) {
            throw fail("价格不能为空");
        }
        BigDecimal statement = c.has("statement_price") ? decimal(c.str("statement_price")) : null;
        BigDecimal sure = c.has("order_sure_price") ? decimal(c.str("order_sure_price")) : null;
        if ((c.has("statement_price") && statement == null) || (c.has("order_sure_price") && sure == null)) {
            throw fail("保价金额格式不正确");
        }
        String msg;
        int state = state(o);
        if (state == 1 || state == 2) {
            pickUp(o);
            o.addProperty("lu_time", now());
            o.addProperty("is_edit", "no");
            setState(o, 3);
            msg = "录价成功";
        } else if (state == 3 && "no".equals(str(o, "is_edit"))) {
            o.addProperty("is_edit", "yes");
            msg = "改价成功";
        } else if (state == 3) {
            throw fail("该订单已改价，不能再操作此订单");
        } else if (state == 4) {
            throw fail("该订单已取消，不能再操作此订单");
        } else {
            throw fail("该订单已拦截，不能再操作此订单");
        }
        o.addProperty("weight", weight.setScale(0, RoundingMode.CEILING).intValue());
        o.addProperty("order_price", plain(price));
        if (statement != null) {
            o.addProperty("statement_price", plain(statement));
        }
        if (sure != null) {
            o.addProperty("order_sure_price", plain(sure));
        }
        return ok(msg, null);
    }

    private Ok cancel(Call c) throws ApiError {
        JsonObject o = orderByNumOrId(c, "orderNum", "express_order_id");
        int state = state(o);
        if (state == 4) {
            throw fail("该订单已取消");
        }
        if (state == 5) {
            throw fail("该订单已拦截，不能取消");
        }
        if (state == 3 && integer(o, "pay_state") == 1) {
            throw fail("该订单已付款，不能取消");
        }
        setState(o, 4);
        return ok("订单已取消", null);
    }

    private Ok intercept(Call c) throws ApiError {
        JsonObject o = orderByNumOrId(c, "orderNum", "express_order_id");
        int state = state(o);
        if (state == 4) {
            throw fail("该订单已取消，不能拦截");
        }
        if (state == 5) {
            throw fail("该订单已拦截");
        }
        setState(o, 5);
        o.addProperty("lanjie_state", 1);
        if (c.has("lanjie_reason")) {
            o.addProperty("lanjie_reason", c.str("lanjie_reason"));
        }
        return ok("拦截成功", null);
    }

    private Ok printStatus(Call c) throws ApiError {
        JsonObject o = orderByNumOrId(c, "orderNum", "express_order_id");
        String isPrint = c.str("is_print").toLowerCase();
        if (!isPrint.equals("yes") && !isPrint.equals("no")) {
            throw fail("打印状态不正确");
        }
        o.addProperty("is_print", isPrint);
        JsonObject data = new JsonObject();
        data.addProperty("express_order_id", integer(o, "express_order_id"));
        data.addProperty("orderNum", str(o, "orderNum"));
        data.addProperty("is_print", isPrint);
        return ok("打印状态已更新", data);
    }

    private static final Comparator<JsonObject> NEWEST_FIRST =
            Comparator.comparingLong((JsonObject o) -> lng(o, "create_time"))
                    .thenComparingInt(o -> integer(o, "express_order_id")).reversed();

    private Ok orderList(Call c) throws ApiError {
        List<Predicate<JsonObject>> filters = new ArrayList<>();
        String orderState = c.str("order_state").toUpperCase();
        if (orderState.equals("WAITELAN")) {
            filters.add(o -> state(o) == 1);
        } else if (orderState.equals("WAITEPRICE")) {
            filters.add(o -> state(o) == 2);
        } else if (!orderState.isEmpty()) {
            int wanted;
            try {
                wanted = Integer.parseInt(orderState);
            } catch (NumberFormatException e) {
                throw fail("订单状态不正确");
            }
            filters.add(o -> state(o) == wanted);
        }
        String timeField = "create_time";
        if (c.str("is_lan").equals("1")) {
            filters.add(this::pickedUp);
            timeField = "lan_time";
        } else if (c.str("is_lan").equals("0")) {
            filters.add(o -> lng(o, "lan_time") == 0);
        }
        if (c.str("is_lu").equals("1")) {
            filters.add(o -> state(o) == 3);
            timeField = "lu_time";
        }
        if (c.str("is_cancel").equals("1")) {
            filters.add(o -> state(o) == 4);
        }
        if (c.str("is_lanjie").equals("1")) {
            filters.add(o -> state(o) == 5);
        }
        if (c.has("lanjie_state")) {
            int lanjie = c.integer("lanjie_state", -1);
            filters.add(o -> integer(o, "lanjie_state") == lanjie);
        }
        if (c.has("is_print")) {
            String isPrint = c.str("is_print");
            filters.add(o -> str(o, "is_print").equalsIgnoreCase(isPrint));
        }
        if (c.has("keyword")) {
            String k = c.str("keyword").toLowerCase();
            filters.add(o -> {
                for (String f : new String[]{"orderNum", "express_num", "jijian_code", "recName", "recMobile", "sendName", "sendMobile"}) {
                    if (str(o, f).toLowerCase().contains(k)) {
                        return true;
                    }
                }
                return false;
            });
        }
        Long start = c.seconds("start_time");
        Long end = c.seconds("end_time");
        if (start != null || end != null) {
            String field = timeField;
            long[] range = {start == null ? Long.MIN_VALUE : start, end == null ? Long.MAX_VALUE : end};
            filters.add(o -> in(lng(o, field), range));
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject o : orders) {
            if (filters.stream().allMatch(f -> f.test(o))) {
                matching.add(o);
            }
        }
        matching.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject o : page(matching, c.integer("page", 1))) {
            list.add(orderView(o, c.base));
        }
        return ok("获取成功", list);
    }

    private JsonObject orderView(JsonObject o, String base) {
        JsonObject v = o.deepCopy();
        v.addProperty("logo", absolute(base, str(o, "logo")));
        return v;
    }

    private static void setState(JsonObject o, int state) {
        o.addProperty("order_state", state);
        o.addProperty("orderstatus", state >= 1 && state < STATE_NAMES.length ? STATE_NAMES[state] : "");
    }

    private static int state(JsonObject o) {
        return integer(o, "order_state");
    }

    /** Picked up: has a pickup time and was not cancelled. */
    private boolean pickedUp(JsonObject o) {
        return lng(o, "lan_time") > 0 && state(o) != 4;
    }

    /** What the customer paid: freight plus insurance. */
    private static BigDecimal orderMoney(JsonObject o) {
        BigDecimal price = decimal(str(o, "order_price"));
        BigDecimal sure = decimal(str(o, "order_sure_price"));
        return (price == null ? BigDecimal.ZERO : price).add(sure == null ? BigDecimal.ZERO : sure);
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject findUser(String name) {
        return find(users, u -> str(u, "loginname").equals(name) || str(u, "mobile").equals(name));
    }

    private JsonObject newUser(String mobile, String password, String nickName, int roleId) {
        int userId = ++lastUserId;
        int adminId = ++lastAdminId;
        int loginNum = ++lastLoginNum;
        JsonObject u = new JsonObject();
        u.addProperty("user_id", userId);
        u.addProperty("loginname", mobile);
        u.addProperty("password", password);
        u.addProperty("login_num", String.format("%04d", loginNum));
        u.addProperty("nick_name", nickName);
        u.addProperty("realname", "");
        u.addProperty("mobile", mobile);
        u.addProperty("tel", "");
        u.addProperty("logistics_id", "0");
        u.addProperty("logistics_name", "");
        u.addProperty("logistics_address", "");
        u.addProperty("account_config", "");
        u.addProperty("apply_status", 3);
        u.addProperty("role_id", roleId);
        u.addProperty("belong_id", 0);
        u.addProperty("admin_id", adminId);
        u.addProperty("is_subscribe", 0);
        u.addProperty("idcard_check", 0);
        u.addProperty("push_id", "");
        return u;
    }

    /** The station owner: role 8 and belong_id == admin_id (as the app checks it). */
    private static boolean isAdmin(JsonObject user) {
        return integer(user, "role_id") == 8 && integer(user, "belong_id") == integer(user, "admin_id");
    }

    private static JsonObject requireAdmin(JsonObject user, String msg) throws ApiError {
        if (!isAdmin(user)) {
            throw fail(msg);
        }
        return user;
    }

    private static JsonObject userView(JsonObject user, String token) {
        JsonObject v = user.deepCopy();
        for (String f : PRIVATE_USER_FIELDS) {
            v.remove(f);
        }
        v.addProperty("token", token);
        return v;
    }

    private String carrierName(String id) {
        JsonObject c = carriers.get(id);
        return c == null ? "" : str(c, "name");
    }

    private int count(Predicate<JsonObject> p) {
        int n = 0;
        for (JsonObject o : orders) {
            if (p.test(o)) {
                n++;
            }
        }
        return n;
    }

    private long[] dayRange(LocalDate first, LocalDate last) {
        return new long[]{first.atStartOfDay(zone).toEpochSecond(), last.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1};
    }

    private static boolean in(long t, long[] range) {
        return t > 0 && t >= range[0] && t <= range[1];
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static JsonObject find(List<JsonObject> list, Predicate<JsonObject> p) {
        for (JsonObject o : list) {
            if (p.test(o)) {
                return o;
            }
        }
        return null;
    }

    private static String absolute(String base, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? path : "/" + path);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? leadingNumber(x[i]) : 0;
            int q = i < y.length ? leadingNumber(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int leadingNumber(String s) {
        int n = 0;
        for (char ch : s.trim().toCharArray()) {
            if (!Character.isDigit(ch)) {
                break;
            }
            n = n * 10 + (ch - '0');
        }
        return n;
    }

    private static BigDecimal decimal(String s) {
        try {
            return s == null || s.trim().isEmpty() ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String plain(BigDecimal v) {
        String s = v.stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    private static void put(JsonObject o, String field, Object value) {
        if (value == null) {
            o.add(field, JsonNull.INSTANCE);
        } else if (value instanceof JsonElement) {
            o.add(field, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(field, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(field, (Boolean) value);
        } else {
            o.addProperty(field, value.toString());
        }
    }

    // ------------------------------------------------------------------ for tests and operators

    /** A copy of the order with this order number, or null. */
    public synchronized JsonObject order(String orderNum) {
        JsonObject o = find(orders, x -> str(x, "orderNum").equals(orderNum));
        return o == null ? null : o.deepCopy();
    }

    /** A copy of the order with this express_order_id, or null. */
    public synchronized JsonObject orderById(int expressOrderId) {
        JsonObject o = find(orders, x -> integer(x, "express_order_id") == expressOrderId);
        return o == null ? null : o.deepCopy();
    }

    /** Copies of all orders, in seed order. */
    public synchronized List<JsonObject> orders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** Changes one field of an order (e.g. to put it in a state for a test). */
    public synchronized void setOrderField(String orderNum, String field, Object value) {
        JsonObject o = find(orders, x -> str(x, "orderNum").equals(orderNum));
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderNum);
        }
        if (field.equals("order_state")) {
            setState(o, ((Number) value).intValue());
        } else {
            put(o, field, value);
        }
    }

    /** A copy of the account with this login name or mobile (with its password and push_id), or null. */
    public synchronized JsonObject user(String loginname) {
        JsonObject u = findUser(loginname);
        return u == null ? null : u.deepCopy();
    }

    /** Changes one field of an account (e.g. apply_status, is_subscribe, idcard_check). */
    public synchronized void setUserField(String loginname, String field, Object value) {
        JsonObject u = findUser(loginname);
        if (u == null) {
            throw new IllegalArgumentException("no account " + loginname);
        }
        put(u, field, value);
    }

    /** Issues a token for the account without a password, as a login would; null if no such account. */
    public synchronized String issueToken(String loginname) {
        JsonObject u = findUser(loginname);
        return u == null ? null : newToken(u);
    }

    /** Makes the token expired: the next request with it is answered 4002. */
    public synchronized void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.expired = true;
        }
    }

    /** How long a token lives (default 7 days). */
    public synchronized void setTokenTtlSeconds(long seconds) {
        tokenTtlSeconds = seconds;
    }

    /** Whether the token is known and not expired. */
    public synchronized boolean isTokenValid(String token) {
        Token t = tokens.get(token);
        return t != null && !t.expired && now() - t.issued <= tokenTtlSeconds;
    }

    /** Copies of the customers, in the order they were added. */
    public synchronized List<JsonObject> customers() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : customers) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** Copies of the settled bills {id, money, taxfee, date, add_time}. */
    public synchronized List<JsonObject> bills() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : bills) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** Copies of the transfers, each with its "lines". */
    public synchronized List<JsonObject> transfers() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : transfers) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** Changes one field of a transfer (e.g. to mark it paid). */
    public synchronized void setTransferField(int id, String field, Object value) {
        JsonObject t = find(transfers, x -> integer(x, "id") == id);
        if (t == null) {
            throw new IllegalArgumentException("no transfer " + id);
        }
        put(t, field, value);
    }

    /** Every send code known to the server (seeded on orders and generated). */
    public synchronized Set<String> sendCodes() {
        return new LinkedHashSet<>(sendCodes);
    }

    /** The last SMS code sent to this mobile, or null. */
    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    /** The latest version the server offers; the download URL always points at this server. */
    public synchronized void setLatestVersion(String version, String mustupdate, String content) {
        latestVersion.addProperty("version", version);
        latestVersion.addProperty("mustupdate", mustupdate);
        latestVersion.addProperty("content", content);
    }

    /** The parameters of the last request to this path (e.g. "/api/user/login"), or null. */
    public synchronized JsonObject lastRequest(String path) {
        JsonObject o = lastRequests.get(path);
        return o == null ? null : o.deepCopy();
    }
}
