/*
 * Stand-in for the Lucky7 app's HTTPS API server (https://lottery-api.example/113/, contract in
 * shared/api.md). It keeps its state in memory, seeded from stubs/seed.json each time it starts,
 * and computes every reply from that state and the request. All endpoints are POST with a JSON
 * object body; every reply is HTTP 200 with a JSON object whose values are all strings.
 *
 * TLS key and the certificate the app pins were made with (run in the project folder):
 *   keytool -genkeypair -alias lucky7 -keyalg RSA -keysize 2048 -validity 36500 \
 *       -dname CN=lottery-api.example -ext SAN=dns:lottery-api.example \
 *       -storetype PKCS12 -keystore stubs/server.p12 -storepass lucky7stub -keypass lucky7stub
 *   keytool -exportcert -rfc -alias lucky7 -keystore stubs/server.p12 -storepass lucky7stub \
 *       -file src/main/res/raw/bluediamond7_com.crt
 * stubs/hosts maps lottery-api.example to 127.0.0.1 (-Djdk.net.hosts.file=stubs/hosts); the server
 * listens on whatever address that name resolves to, so the app's own URL reaches it.
 */
package com.zenvilor.lucky7.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final String PASS = "lucky7stub";
    private static final String DIR = System.getProperty("lucky7.stubs", "stubs");

    // Refusal words, in check order: member, agent, member agent inactive, over lock time,
    // blocked codes, allow limit, single limit, hot number limit, wallet.
    private static final String[] SELL = {"notactive", "agentnotactive", "memberagentnotactive",
            "overdatetime", "blocked", "barlimit", "singlebarlimit", "hotnumbBarLimit", "notenoughwallet"};
    private static final String[] EDIT = {"ownnotactive", "agentnotactive", "membagentnotactive",
            "overdatetime", "blocked", "barlimited", "singlebarlimit", "singlebarlimit", "notenoughwallet"};
    private static final String[] DELETE = {"notactiveown", "notactiveagent", "notactivememagent", "blocked"};
    private static final String[] EU = {"euTotalAmt", "euNumbLimit", "euBorrow", "euGive"};
    private static final String[] EU_EDIT = {"resEachUserTotalAmt", "resEachUserEachLimit",
            "resEachUserBorrowAmt", "resEachUserGaveAmt"};

    private static class Item {
        String id, code;
        double amt;
    }

    /** One entered line: a desc row with its items (display units until stored). */
    private static class Desc {
        String id, text, created;
        double total;
        List<Item> items = new ArrayList<>();
    }

    private static class Order {
        String id, numb, date, per, role, created;
        JSONObject user;
        Map<String, Desc> descs = new LinkedHashMap<>();

        double total() {
            double t = 0;
            for (Desc d : descs.values()) {
                t += d.total;
            }
            return t;
        }
    }

    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();  // by bz_user_id
    private final Map<String, JSONObject> draws = new HashMap<>();        // by "date period"
    private final Map<String, String> openLogs = new HashMap<>();         // login log id -> user id
    private final List<JSONObject> trans = new ArrayList<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();      // an order without lines is dead
    private final Map<String, JSONObject> patches = new HashMap<>();      // by path, see patch
    private long seq = 1000;
    private HttpsServer server;
    private ExecutorService pool;

    private ApiServer() throws IOException, JSONException {
        seed = new JSONObject(new String(Files.readAllBytes(Paths.get(DIR, "seed.json")), StandardCharsets.UTF_8));
        JSONArray a = seed.getJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            users.put(a.getJSONObject(i).getString("bz_user_id"), a.getJSONObject(i));
        }
        a = seed.getJSONArray("draws");
        for (int i = 0; i < a.length(); i++) {
            draws.put(a.getJSONObject(i).getString("date") + " " + a.getJSONObject(i).getString("period"), a.getJSONObject(i));
        }
        a = seed.getJSONArray("transactions");
        for (int i = 0; i < a.length(); i++) {
            // "today-N HH:mm:ss" is N days before the day the server starts.
            JSONObject t = a.getJSONObject(i);
            String dtm = t.getString("tran_created_dtm");
            if (dtm.startsWith("today-")) {
                int sp = dtm.indexOf(' ');
                t.put("tran_created_dtm", day(-Integer.parseInt(dtm.substring(6, sp))) + dtm.substring(sp));
            }
            trans.add(t);
        }
        a = seed.getJSONArray("orders");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            JSONObject u = users.get(o.getString("user"));
            newOrder(u, o.getString("date"), o.getString("period"), "4", parse(o.getString("lines")), unit(u), o.getString("created"));
        }
    }

    /** Starts a server with fresh state from stubs/seed.json on lottery-api.example:port. */
    public static ApiServer start(int port) throws Exception {
        ApiServer s = new ApiServer();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "server.p12"))) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        s.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("lottery-api.example"), port), 0);
        s.server.setHttpsConfigurator(new HttpsConfigurator(ctx));
        s.server.createContext("/113/", s::handle);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "lucky7-api-stub");
            t.setDaemon(true);
            return t;
        });
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        start(port);
        System.out.println("Lucky7 API stub on https://lottery-api.example:" + port + "/113/");
    }

    // ---- accessors for tests (live records: changes take effect at once) ----

    /** The user record of the seed (password, bz_wallet_amount, active flags, lock times...). */
    public synchronized JSONObject user(String username) {
        for (JSONObject u : users.values()) {
            if (u.optString("bz_user_name").equals(username)) {
                return u;
            }
        }
        return null;
    }

    /** The draw record of (date, period), made on demand; keys lucky, hot, hot_limit, blocked. */
    public synchronized JSONObject draw(String date, String period) throws JSONException {
        JSONObject d = draws.get(date + " " + period);
        if (d == null) {
            d = new JSONObject().put("date", date).put("period", period);
            draws.put(date + " " + period, d);
        }
        return d;
    }

    public synchronized int openLogins(String username) {
        return Collections.frequency(openLogs.values(), user(username).optString("bz_user_id"));
    }

    /** Sets keys in the replies of a path (after /113/); a JSONObject.NULL value leaves the key out. */
    public synchronized void patch(String path, JSONObject keys) {
        patches.put(path, keys);
    }

    /** Orders of the user that still have lines. */
    public synchronized int liveOrders(String username) {
        int n = 0;
        for (Order o : orders.values()) {
            n += o.user == user(username) && !o.descs.isEmpty() ? 1 : 0;
        }
        return n;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            JSONObject req;
            try {
                req = new JSONObject(body.toString("UTF-8"));
            } catch (JSONException e) {
                req = new JSONObject();
            }
            JSONObject res = null;
            if ("POST".equals(ex.getRequestMethod())) {
                synchronized (this) {
                    String path = ex.getRequestURI().getPath().substring("/113/".length());
                    res = call(path, req);
                    JSONObject p = res == null ? null : patches.get(path);
                    for (Iterator<String> it = p == null ? Collections.<String>emptyIterator() : p.keys(); it.hasNext(); ) {
                        String k = it.next();
                        res.put(k, p.isNull(k) ? null : p.get(k));
                    }
                }
            }
            send(ex, res == null ? 404 : 200, res == null ? "{}" : res.toString());
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{}");
        }
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    private JSONObject call(String path, JSONObject q) throws JSONException {
        switch (path) {
            case "version/wiwjnswvka":
                return reply("success", "").put("version", seed.optString("version", "1.13"));
            case "lucky/fzncsmvgappt":
                return lucky(q);
            case "authen/cfkhhgzcyvcn":
                boolean open = q.optString("userId").equals(openLogs.get(q.optString("serverId")));
                return reply("success", "").put("logstatus", open ? "0" : "1");
            case "authen/leitznouceam":
                openLogs.remove(q.optString("serverId"));
                return reply("success", "");
            case "authen/vghqzwqjmg":
                return login(q);
            case "products/pwarcudmeiic":
                JSONArray p = new JSONArray();
                for (int i = 0; i < 100; i++) {
                    p.put(new JSONObject().put("product_id", String.valueOf(i + 1)).put("product_code", String.format("%02d", i)));
                }
                return reply("success", "").put("product_list", p);
            case "orders/imeroytnefeg":
                return snapshot(q, false);
            case "orders/ydqhcksyksfb":
                return snapshot(q, true);
            case "authen/xtalkegotemj":
                JSONObject u = users.get(q.optString("userId"));
                if (u == null || q.optString("newPass").isEmpty()) {
                    return reply("failure", "Please try again!");
                }
                u.put("password", q.optString("newPass"));
                return reply("success", "");
            case "orders/wgnozfxelzie":
                return sell(q);
            case "editorder/mhyyvbythjgd":
                return edit(q);
            case "manageorders/xycwatlnmhwi":
                return delete(q);
            case "report/tlnmissdmzny":
                return report(q);
            case "transaction/goyvmcrglu":
                u = users.get(q.optString("memberId"));
                return reply(u == null ? "failure" : "success", u == null ? "Unknown member!" : "")
                        .put("wakkgpnntst", u == null ? "0" : u.getString("bz_wallet_amount"));
            case "transaction/autzmmavou":
                return reply("success", "").put("payment_method_list", seed.getJSONArray("payment_methods"))
                        .put("transaction_list", tranList(q.optString("memberId"), q.optString("memAgentId"),
                                q.optString("dateFrom"), q.optString("dateTo")));
            default:
                return null;
        }
    }

    // ---- endpoints ----

    private JSONObject lucky(JSONObject q) throws JSONException {
        String date = q.optString("ordered_date"), per = q.optString("ordered_period");
        String lucky = str(dv(date, per, "lucky"));
        JSONObject u = users.get(q.optString("userId"));
        return reply(lucky.length() == 2 ? "success" : "notdrawn", "")
                .put("lucky_number", lucky).put("hot_number", str(dv(date, per, "hot")))
                .put("wakkgpnntst", u == null ? "0" : u.getString("bz_wallet_amount"));
    }

    private JSONObject login(JSONObject q) throws JSONException {
        JSONObject u = user(q.optString("username"));
        if (u == null || !u.getString("password").equals(q.optString("password"))) {
            return reply("failure", "Incorrect username or password!");
        }
        if (openLogs.containsValue(id(u))) {
            return reply("notallow", "Already logged in at another device!");
        }
        String log = next();
        openLogs.put(log, id(u));
        JSONObject r = reply("success", "");
        for (Iterator<String> it = u.keys(); it.hasNext(); ) {
            String k = it.next();
            if (k.startsWith("bz_")) {
                r.put(k, u.getString(k));
            }
        }
        String from = day(-7), to = day(0);
        return r.put("bz_login_log_id", log).put("bz_tran_date_from", from).put("bz_tran_date_to", to)
                .put("payment_method_list", seed.getJSONArray("payment_methods"))
                .put("transaction_list", tranList(id(u), u.getString("bz_user_member_agent_id"), from, to));
    }

    /** 7 and 12 (12 also checks the login): the member's live orders of one draw. */
    private JSONObject snapshot(JSONObject q, boolean checkLogin) throws JSONException {
        JSONObject u = users.get(q.optString("memberId"));
        String date = q.optString("date"), per = q.optString("ampm");
        JSONObject r = u == null || checkLogin && !loggedIn(q, u)
                ? reply("failure", "Please login again!") : reply("success", "");
        eu(r, u, date, per, EU);
        r.put("luckyNumber", str(dv(date, per, "lucky")))
                .put("memCommi", u == null ? "" : u.optString("bz_" + per + "_commission"))
                .put("memPrize", u == null ? "" : u.optString("prize"));
        JSONArray ol = new JSONArray(), dl = new JSONArray(), il = new JSONArray();
        for (Order o : drawOrders(u, date, per)) {
            ol.put(orderJson(new JSONObject(), o, true));
            for (Desc d : o.descs.values()) {
                dl.put(descJson(o, d, "res_desc_"));
                for (Item i : d.items) {
                    il.put(itemJson(o, d, i, true));
                }
            }
        }
        return r.put("order_list", ol).put("item_desc_list", dl).put("order_item_list", il);
    }

    /** 9: Sell and Carry. */
    private JSONObject sell(JSONObject q) throws JSONException {
        JSONObject u = users.get(q.optString("member_id"));
        if (u == null || !loggedIn(q, u)) {
            return reply("failure", "Please login again!");
        }
        String date = q.optString("ordered_date"), per = q.optString("ordered_am_pm");
        int k = factor(q, u);
        List<Desc> lines = parse(q.optString("ordered_number_list"));
        if (lines == null) {
            return reply("invalid", "Invalid number list!");
        }
        double sum = 0;
        for (Desc l : lines) {
            sum += l.total;
        }
        String[] no = check(u, date, per, lines, null, k, round(sum * k), SELL);
        if (no != null) {
            return reply(no[0], no[1]);
        }
        String role = q.optString("ordered_role_id");
        Order o = newOrder(u, date, per, role.isEmpty() ? u.getString("bz_user_role_id") : role, lines, k, now());
        if (walletUser(u)) {
            tran(u, "4", -o.total(), o, "Play Deducted");
        }
        JSONObject r = eu(orderJson(reply("success", ""), o, false), u, date, per, EU);
        JSONArray dl = new JSONArray(), il = new JSONArray();
        for (Desc d : o.descs.values()) {
            dl.put(descJson(o, d, "desc_"));
            for (Item i : d.items) {
                il.put(itemJson(o, d, i, false));
            }
        }
        return r.put("item_desc_list", dl).put("order_item_list", il);
    }

    /** 10: replaces one line of an order. A repeat of the same request changes nothing more. */
    private JSONObject edit(JSONObject q) throws JSONException {
        Order o = orders.get(q.optString("orderId"));
        Desc d = o == null ? null : o.descs.get(q.optString("descId"));
        String[] no = {"tryagain", "Please try again!"};
        JSONArray il = new JSONArray();
        if (d != null && loggedIn(q, o.user)) {
            JSONObject u = o.user;
            int k = factor(q, u);
            Desc line = pairs(q.optString("descNumbList"));
            double amt = dbl(q.optString("descAmt"));
            if (line != null && amt > 0) {
                line.text = q.optString("descDesc");
                line.total = amt;
                double diff = round(amt * k) - d.total;
                no = check(u, o.date, o.per, Collections.singletonList(line), d, k, diff, EDIT);
                if (no == null) {
                    no = new String[] {"success", ""};
                    fill(d, line, k, now());
                    if (walletUser(u) && diff != 0) {
                        tran(u, "5", -diff, o, "Edit Voucher");
                    }
                    for (Item i : d.items) {
                        il.put(itemJson(o, d, i, false));
                    }
                }
            }
        }
        JSONObject r = reply(no[0], no[1]).put("resGrand", o == null ? "0" : num(o.total()))
                .put("resDescAmt", d == null ? "0" : num(d.total)).put("order_item_list", il);
        return o == null ? eu(r, null, "", "", EU_EDIT) : eu(r, o.user, o.date, o.per, EU_EDIT);
    }

    /** 11: deletes lines of an order; ids already gone are skipped, so a repeat is harmless. */
    private JSONObject delete(JSONObject q) throws JSONException {
        Order o = orders.get(q.optString("order_id"));
        String[] no = {"tryagain", "Please try again!"};
        if (o != null) {
            no = gate(o.user, o.date, o.per, DELETE);
            if (no == null) {
                no = new String[] {"success", ""};
                double refund = 0;
                for (String id : q.optString("descIdList").split(",")) {
                    Desc d = o.descs.remove(id.trim());
                    refund += d == null ? 0 : d.total;
                }
                if (walletUser(o.user) && refund != 0) {
                    tran(o.user, "6", refund, o, "Deleted Voucher");
                }
            }
        }
        JSONObject r = reply(no[0], no[1]).put("grandTotal", o == null ? "0" : num(o.total()));
        return o == null ? eu(r, null, "", "", EU) : eu(r, o.user, o.date, o.per, EU);
    }

    /** 13: one row per draw with live orders in [dateFrom, dateTo], display units. */
    private JSONObject report(JSONObject q) throws JSONException {
        JSONObject u = users.get(q.optString("memberId"));
        if (u == null) {
            return reply("failure", "Unknown member!").put("allGrand", "0").put("allCommi", "0")
                    .put("allPrize", "0").put("allFinal", "0");
        }
        int k = factor(q, u);
        String from = q.optString("dateFrom"), to = q.optString("dateTo");
        Map<String, double[]> rows = new TreeMap<>();  // "date am" sorts before "date pm"
        for (Order o : orders.values()) {
            if (o.user == u && !o.descs.isEmpty() && "4".equals(o.role)
                    && o.date.compareTo(from) >= 0 && o.date.compareTo(to) <= 0) {
                double[] v = rows.computeIfAbsent(o.date + " " + o.per, x -> new double[2]);
                String lucky = str(dv(o.date, o.per, "lucky"));
                for (Desc d : o.descs.values()) {
                    v[0] += d.total;
                    for (Item i : d.items) {
                        v[1] += i.code.equals(lucky) ? i.amt : 0;
                    }
                }
            }
        }
        double prize = dbl(u.optString("prize")), allGrand = 0, allCommi = 0, allPrize = 0;
        JSONArray list = new JSONArray();
        for (Map.Entry<String, double[]> e : rows.entrySet()) {
            String[] dp = e.getKey().split(" ");
            double grand = e.getValue()[0] / k, stake = e.getValue()[1] / k;
            double percent = dbl(u.optString("bz_" + dp[1] + "_commission"));
            double commi = grand * percent / 100, cal = stake * prize;
            list.put(new JSONObject().put("ordered_date", dp[0]).put("ordered_period", dp[1])
                    .put("dailyGrand", num(grand)).put("dailyCommiPercent", num(percent))
                    .put("dailyPrizeAmt", num(stake)).put("dailyPrizePercent", num(prize))
                    .put("dailyCalPrizeAmt", num(cal)).put("dailyFinal", num(grand - commi - cal)));
            allGrand += grand;
            allCommi += commi;
            allPrize += cal;
        }
        return reply("success", "").put("allGrand", num(allGrand)).put("allCommi", num(allCommi))
                .put("allPrize", num(allPrize)).put("allFinal", num(allGrand - allCommi - allPrize))
                .put("result_list", list);
    }

    // ---- rules ----

    private String[] gate(JSONObject u, String date, String per, String[] w) {
        if (!"1".equals(u.optString("active"))) {
            return new String[] {w[0], "Your account is NOT Active!"};
        } else if (!"1".equals(u.optString("agent_active"))) {
            return new String[] {w[1], "Agent is NOT Active!"};
        } else if (!"1".equals(u.optString("member_agent_active"))) {
            return new String[] {w[2], "Member Agent is NOT Active!"};
        }
        // Past the lock time: an earlier day, or today at or after the period's lock time.
        String lock = u.optString("bz_user_" + per + "_lock_time");
        int c = date.compareTo(day(0));
        if (lock.isEmpty() || c < 0 || c == 0 && now().substring(11).compareTo(lock) >= 0) {
            return new String[] {w[3], "Ordered Date & AM/PM is over!"};
        }
        return null;
    }

    /**
     * Checks new lines (display units) against the draw; skip = the line being replaced.
     * charge = wallet amount needed (stored units). Returns {status, errorMsg} or null if allowed.
     */
    private String[] check(JSONObject u, String date, String per, List<Desc> lines, Desc skip, int k,
                           double charge, String[] w) throws JSONException {
        String[] no = gate(u, date, per, w);
        if (no != null) {
            return no;
        }
        Map<String, Double> add = new LinkedHashMap<>();
        double sum = 0;
        for (Desc l : lines) {
            sum += l.total;
            for (Item i : l.items) {
                add.merge(i.code, i.amt, Double::sum);
            }
        }
        List<String> hit = new ArrayList<>();
        JSONArray blocked = (JSONArray) dv(date, per, "blocked");
        for (int i = 0; blocked != null && i < blocked.length(); i++) {
            if (add.containsKey(blocked.getString(i))) {
                hit.add(blocked.getString(i));
            }
        }
        if (!hit.isEmpty()) {
            return new String[] {w[4], String.join(",", hit)};
        }
        // Stored totals of the draw without the skipped line; "" = all codes.
        Map<String, Double> have = new HashMap<>();
        for (Order o : drawOrders(u, date, per)) {
            for (Desc d : o.descs.values()) {
                if (d != skip) {
                    have.merge("", d.total, Double::sum);
                    for (Item i : d.items) {
                        have.merge(i.code, i.amt, Double::sum);
                    }
                }
            }
        }
        if (have.getOrDefault("", 0d) / k + sum > dbl(u.optString("bz_user_allow_limit"))) {
            return new String[] {w[5], "Over limit than allow limit!"};
        }
        for (String code : add.keySet()) {
            if (have.getOrDefault(code, 0d) / k + add.get(code) > dbl(u.optString("bz_user_single_allow_limit"))) {
                return new String[] {w[6], code};
            }
        }
        double hotLimit = dbl(str(dv(date, per, "hot_limit")));
        for (String code : str(dv(date, per, "hot")).split("[^0-9]+")) {
            if (add.containsKey(code) && have.getOrDefault(code, 0d) / k + add.get(code) > hotLimit) {
                return new String[] {w[7], code};
            }
        }
        if (walletUser(u) && charge > dbl(u.getString("bz_wallet_amount"))) {
            return new String[] {w[8], "Not enough Wallet Amount!"};
        }
        return null;
    }

    /** "key whh-whh pairs whh-whh amount" lines joined by "amh-amh"; null if malformed. */
    private static List<Desc> parse(String list) {
        List<Desc> lines = new ArrayList<>();
        for (String l : list.split("amh-amh", -1)) {
            String[] p = l.split("whh-whh", -1);
            Desc d = p.length == 3 ? pairs(p[1]) : null;
            if (d == null || !(dbl(p[2]) > 0)) {
                return null;
            }
            d.text = p[0];
            d.total = dbl(p[2]);
            lines.add(d);
        }
        return lines;
    }

    /** "NN-amt,NN-amt"; null if malformed. */
    private static Desc pairs(String s) {
        Desc d = new Desc();
        for (String pair : s.split(",", -1)) {
            Item i = new Item();
            i.code = pair.length() > 3 ? pair.substring(0, 2) : "";
            i.amt = pair.length() > 3 ? dbl(pair.substring(3)) : 0;
            if (!i.code.matches("[0-9]{2}") || pair.charAt(2) != '-' || !(i.amt > 0)) {
                return null;
            }
            d.items.add(i);
        }
        return d;
    }

    private Order newOrder(JSONObject u, String date, String per, String role, List<Desc> lines, int k, String created) {
        Order o = new Order();
        o.id = next();
        o.numb = String.valueOf(100000 + Long.parseLong(o.id));
        o.user = u;
        o.date = date;
        o.per = per;
        o.role = role;
        o.created = created;
        for (Desc l : lines) {
            Desc d = new Desc();
            d.id = next();
            fill(d, l, k, created);
            o.descs.put(d.id, d);
        }
        orders.put(o.id, o);
        return o;
    }

    /** Stores line (display units) into d, times k, with new item ids. */
    private void fill(Desc d, Desc line, int k, String created) {
        d.text = line.text;
        d.total = round(line.total * k);
        d.created = created;
        d.items = new ArrayList<>();
        for (Item l : line.items) {
            Item i = new Item();
            i.id = next();
            i.code = l.code;
            i.amt = round(l.amt * k);
            d.items.add(i);
        }
    }

    /** Adds a transaction of amt (signed, + credits the wallet) and moves the balance. */
    private void tran(JSONObject u, String cat, double amt, Order o, String notes) throws JSONException {
        String id = next();
        trans.add(new JSONObject().put("tran_id", id).put("tran_mem_agent_id", u.getString("bz_user_member_agent_id"))
                .put("tran_member_id", id(u)).put("tran_order_numb", "TR" + id).put("tran_amount", num(amt))
                .put("tran_category", cat).put("tran_pay_meth_id", "0").put("tran_notes", notes)
                .put("tran_created_dtm", now()).put("tran_ps_ord_numb", o.numb).put("tran_ps_play_date", o.date)
                .put("tran_ps_play_period", o.per).put("tran_ps_play_amount", num(o.total())).put("tran_status", "1"));
        u.put("bz_wallet_amount", num(dbl(u.getString("bz_wallet_amount")) + amt));
    }

    private JSONArray tranList(String member, String memAgent, String from, String to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : trans) {
            String date = t.optString("tran_created_dtm").substring(0, 10);
            if (t.optString("tran_member_id").equals(member) && t.optString("tran_mem_agent_id").equals(memAgent)
                    && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                list.add(t);
            }
        }
        list.sort((a, b) -> {
            int c = b.optString("tran_created_dtm").compareTo(a.optString("tran_created_dtm"));
            return c != 0 ? c : Long.compare(Long.parseLong(b.optString("tran_id")), Long.parseLong(a.optString("tran_id")));
        });
        return new JSONArray(list);
    }

    // ---- JSON shapes ----

    private JSONObject orderJson(JSONObject r, Order o, boolean snap) throws JSONException {
        JSONObject u = o.user;
        return r.put("res_order_id", o.id).put("res_order_numb", o.numb)
                .put("res_admin_id", u.getString("bz_user_admin_id")).put("res_agent_id", u.getString("bz_user_agent_id"))
                .put("res_member_agent_id", u.getString("bz_user_member_agent_id")).put("res_member_id", id(u))
                .put(snap ? "res_order_role" : "res_ordered_role_id", o.role)
                .put("res_ordered_date", o.date).put("res_ordered_period", o.per)
                .put("res_subTotal", num(o.total())).put("res_taxTotal", "0").put("res_grandTotal", num(o.total()))
                .put(snap ? "res_created_user" : "res_created_user_id", id(u)).put("res_created_datetime", o.created)
                .put(snap ? "res_status" : "res_order_status", "1");
    }

    private JSONObject descJson(Order o, Desc d, String p) throws JSONException {
        return common(p, o, d, "ordered_period").put(p + "id", d.id).put(p + "orders_id", o.id)
                .put(p + "description", d.text).put(p + "total_amount", num(d.total));
    }

    private JSONObject itemJson(Order o, Desc d, Item i, boolean snap) throws JSONException {
        String p = snap ? "res_item_" : "item_";
        return common(p, o, d, snap ? "ordered_am_pm" : "ordered_period").put(p + "id", i.id)
                .put(p + "order_id", o.id).put(p + "desc_id", d.id).put(p + "pcode", i.code)
                .put(p + (snap ? "amount" : "pamt"), num(i.amt));
    }

    private static JSONObject common(String p, Order o, Desc d, String perKey) throws JSONException {
        JSONObject u = o.user;
        return new JSONObject().put(p + "ordered_date", o.date).put(p + perKey, o.per)
                .put(p + "admin_id", u.getString("bz_user_admin_id")).put(p + "agent_id", u.getString("bz_user_agent_id"))
                .put(p + "member_agent_id", u.getString("bz_user_member_agent_id")).put(p + "member_id", id(u))
                .put(p + "ordered_role_id", o.role).put(p + "created_user_id", id(u)).put(p + "created_datetime", d.created);
    }

    /** The member's draw figures: total in display units, single limit, nothing borrowed or given. */
    private JSONObject eu(JSONObject r, JSONObject u, String date, String per, String[] keys) throws JSONException {
        double total = 0;
        for (Order o : drawOrders(u, date, per)) {
            total += o.total();
        }
        return r.put(keys[0], u == null ? "0" : num(total / unit(u)))
                .put(keys[1], u == null ? "0" : u.getString("bz_user_single_allow_limit"))
                .put(keys[2], "0").put(keys[3], "0");
    }

    // ---- helpers ----

    private List<Order> drawOrders(JSONObject u, String date, String per) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (o.user == u && o.date.equals(date) && o.per.equals(per) && !o.descs.isEmpty()) {
                list.add(o);
            }
        }
        return list;
    }

    /** A draw value: the draw's own, else default_draw's. */
    private Object dv(String date, String per, String key) {
        JSONObject d = draws.get(date + " " + per);
        return d != null && d.has(key) ? d.opt(key) : seed.optJSONObject("default_draw").opt(key);
    }

    private boolean loggedIn(JSONObject q, JSONObject u) {
        String uid = q.optString("logInUserId");
        return uid.equals(id(u)) && uid.equals(openLogs.get(q.optString("logInServerId")));
    }

    private static boolean walletUser(JSONObject u) {
        return "1".equals(u.optString("bz_user_type"));
    }

    /** Stored amount = display amount x 100 when the play unit ("playku") is "1". */
    private static int factor(JSONObject q, JSONObject u) {
        String pk = q.optString("playku");
        return "1".equals(pk.isEmpty() ? u.optString("bz_user_play_unit") : pk) ? 100 : 1;
    }

    private static int unit(JSONObject u) {
        return "1".equals(u.optString("bz_user_play_unit")) ? 100 : 1;
    }

    private static String id(JSONObject u) {
        return u.optString("bz_user_id");
    }

    private static JSONObject reply(String status, String msg) throws JSONException {
        return new JSONObject().put("status", status).put("errorMsg", msg);
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    /** Parses a number ("+100", "100.00"); NaN if not one. */
    private static double dbl(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Plain number text: "5000", "12.5", "-300"; never an exponent. */
    private static String num(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
