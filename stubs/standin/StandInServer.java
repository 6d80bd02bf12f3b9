/*
 * Stand-in for the servers the app talks to, which can't be had here: the soil-test server
 * (API-SERVICE/), the upload server (APP-SERVICE/dtccserver), the weather API (weather/) and the
 * app's web site (version, qr.png, readme/index.html). One com.sun.net.httpserver program on
 * 127.0.0.1; every answer is computed from the request and the small data files beside this one
 * (read from stubs/standin/ under the working directory).
 *
 * Fertilizer plan (formulaserver/{crop}/{n},{p},{k},{target},{crop params}), nutrient balance:
 *   n, p, k   soil 碱解氮, 有效磷, 速效钾 (mg/kg); target yield (kg/亩)
 *   uN,uP,uK  the first three crop params: N, P2O5, K2O uptake (kg) per 1000 kg of yield
 *   eff       the last crop param: fertilizer use efficiency
 *   supply_i  = soil value × 0.15 × 0.3 (kg/亩)
 *   removal_i = target × u_i / 1000
 *   need_i    = max(0.3 × removal_i, removal_i − supply_i) / eff   (kg/亩 of N, P2O5, K2O; at
 *               least 30 % of the removal is given back even on a rich soil)
 *   SMB (suggested yield) = the crop's reference yield (crops.txt: medium soil N 120, P 20,
 *               K 120 mg/kg with a standard dressing) × (0.6 + 0.8 × Σ w_i × supply_i /
 *               (supply_i + ref supply_i)), w_i = u_i / (uN + uP + uK): the soil's supply moves it.
 *   h6:h7:h8 = shifiNPK_N/P/KBiLi = 1 : p/n : k/n
 *   N is split 60 % base / 40 % top dressing, K 70 % / 30 %, P all base. Products:
 *   碳铵 17 % N, 尿素 46 % N, 过磷酸钙 12 % P2O5, 氯化钾 60 % K2O (kg/亩):
 *   j6 = base N as 碳铵, j8 = base N as 尿素, k7 = P as 过磷酸钙, l8 = base K as 氯化钾,
 *   m6 = n6 = top N as 尿素, n8 = o8 = top K as 氯化钾; danZhiFei* name j6, k7, l8, m6, n8.
 *   All rounded to 2 decimals.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String[] NUTRIENTS = {"N", "P", "K"};
    private static final double[] REF_SOIL = {120, 20, 120};   // medium soil, mg/kg

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    // data files, read once at start
    private final List<String[]> soil = rows("soil.csv");         // province..village, lon, lat, nx, px, kx, ph, yjz
    private final List<String[]> crops = rows("crops.txt");       // code, name, reference yield
    private final List<String[]> accounts = rows("weather-apps.txt"); // urlAppId signAppId signKey
    private final List<String[]> weather = rows("weather.csv");   // obs,... and day,...

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String weatherApiUrl() {
        return url() + "weather/?areaid=";
    }

    /** {urlAppId, signAppId, signKey} of the first account. */
    public String[] weatherAccount() {
        return accounts.get(0).clone();
    }

    /** The dtccserver records received so far, in order. */
    public List<Map<String, String>> uploads() {
        synchronized (uploads) {
            return new ArrayList<Map<String, String>>(uploads);
        }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** An answer other than 200, thrown from a route. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/API-SERVICE/npkserver/")) {
                send(ex, 200, JSON, npk(path.substring(23)));
            } else if (path.startsWith("/API-SERVICE/formulaserver/")) {
                send(ex, 200, JSON, formula(path.substring(27)));
            } else if (path.equals("/API-SERVICE/npkserverbyextent") && post) {
                send(ex, 200, TEXT, extent(parseFlat(body(ex))));
            } else if (path.equals("/APP-SERVICE/dtccserver") && post) {
                uploads.add(parseFlat(body(ex)));
                send(ex, 200, TEXT, "");
            } else if (path.equals("/weather/")) {
                send(ex, 200, JSON, weather(ex));
            } else if (path.equals("/version")) {
                Map<String, String> v = new LinkedHashMap<String, String>();
                for (String[] r : rows("version.txt")) {
                    String[] kv = r[0].split("=", 2);
                    v.put(kv[0].trim(), kv[1].trim());
                }
                send(ex, 200, JSON, json("versionCode", Integer.valueOf(v.get("versionCode")),
                        "versionName", v.get("versionName"), "url", url() + "download/" + v.get("file")).toString());
            } else if (path.equals("/qr.png")) {
                send(ex, 200, "image/png", file("qr.png"));
            } else if (path.equals("/readme/index.html")) {
                send(ex, 200, "text/html; charset=utf-8", file("readme.html"));
            } else {
                throw new Fail(404, "not found: " + path);
            }
        } catch (Fail f) {
            send(ex, f.status, TEXT, f.getMessage());
        } catch (Exception e) {
            send(ex, 500, TEXT, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- soil server ----

    /** {crop}/{lon},{lat} → nearest sample; {crop}/{province},{city},{county},{town},{village} → that one. */
    private String npk(String rest) throws IOException {
        int slash = rest.indexOf('/');
        if (slash < 0) throw new Fail(400, "no crop or place");
        crop(rest.substring(0, slash));
        String[] f = decode(rest.substring(slash + 1)).split(",", -1);
        if (f.length == 2) {
            double lon = number(f[0]), lat = number(f[1]);
            String[] best = null;
            double bestKm = Double.MAX_VALUE;
            for (String[] s : soil) {
                double km = haversine(lon, lat, number(s[5]), number(s[6]));
                if (km < bestKm) {
                    bestKm = km;
                    best = s;
                }
            }
            return sample(best, bestKm);
        }
        if (f.length != 5) throw new Fail(400, "expected lon,lat or province,city,county,town,village");
        for (String[] s : soil) {
            if (String.join(",", s[0], s[1], s[2], s[3], s[4]).equals(String.join(",", f))) return sample(s, 0);
        }
        throw new Fail(404, "no sample for " + String.join(",", f));
    }

    private static String sample(String[] s, double km) {
        return json("nx", number(s[7]), "px", number(s[8]), "kx", number(s[9]), "ph", number(s[10]),
                "yjz", number(s[11]), "distance", round(km, 4), "dsmc", s[1], "xmc", s[2], "xzm", s[3], "cmc", s[4]).toString();
    }

    private static double haversine(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The plan of the top comment. */
    private String formula(String rest) throws IOException {
        int slash = rest.indexOf('/');
        if (slash < 0) throw new Fail(400, "no crop or params");
        String[] c = crop(rest.substring(0, slash));
        String[] f = decode(rest.substring(slash + 1)).split(",");
        if (f.length < 8) throw new Fail(400, "need n,p,k,target and at least four crop params");
        double[] v = new double[f.length];
        for (int i = 0; i < f.length; i++) {
            v[i] = number(f[i]);
            if (v[i] < 0) throw new Fail(400, "negative value: " + f[i]);
        }
        double target = v[3], eff = v[v.length - 1], uSum = v[4] + v[5] + v[6];
        if (target <= 0 || eff <= 0 || uSum <= 0) throw new Fail(400, "target, uptake and efficiency must be positive");
        double[] need = new double[3];
        double fertility = 0;
        for (int i = 0; i < 3; i++) {
            double supply = v[i] * 0.15 * 0.3, removal = target * v[4 + i] / 1000;
            need[i] = Math.max(0.3 * removal, removal - supply) / eff;
            fertility += v[4 + i] / uSum * supply / (supply + REF_SOIL[i] * 0.15 * 0.3);
        }
        double smb = number(c[2]) * (0.6 + 0.8 * fertility);
        double n = round(need[0], 2), p = round(need[1], 2), k = round(need[2], 2);
        double h7 = n > 0 ? round(p / n, 2) : 0, h8 = n > 0 ? round(k / n, 2) : 0;
        double j6 = round(0.6 * n / 0.17, 2), j8 = round(0.6 * n / 0.46, 2), k7 = round(p / 0.12, 2);
        double l8 = round(0.7 * k / 0.6, 2), m6 = round(0.4 * n / 0.46, 2), n8 = round(0.3 * k / 0.6, 2);
        return json("SMB", round(smb, 2), "n", n, "p", p, "k", k, "h6", 1.0, "h7", h7, "h8", h8,
                "j6", j6, "j8", j8, "k7", k7, "l8", l8, "m6", m6, "n6", m6, "n8", n8, "o8", n8,
                "danZhiFeiJiFeiTanAn", j6, "danZhiFeiJiFeiGuoLinSuanGai", k7, "danZhiFeiJiFeiLvHuaJia", l8,
                "danZhiFeiZhuiFeiNiaoSu", m6, "danZhiFeiZhuiFeiLvHuaJia", n8,
                "shifiNPK_NBiLi", 1.0, "shifiNPK_PBiLi", h7, "shifiNPK_KBiLi", h8).toString();
    }

    /** The planting-area form: names the crops and sizes the extent ("SE lon,SE lat,NW lon,NW lat"). */
    private String extent(Map<String, String> form) {
        String[] e = String.valueOf(form.get("extent")).split(",");
        double[] x = new double[4];
        try {
            if (e.length != 4) throw new NumberFormatException();
            for (int i = 0; i < 4; i++) x[i] = Double.parseDouble(e[i].trim());
        } catch (NumberFormatException ex) {
            throw new Fail(400, "错误：范围须为四个数字（东南角经度,纬度,西北角经度,纬度），收到 " + form.get("extent"));
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(x[i]) || Math.abs(x[i]) > (i % 2 == 0 ? 180 : 90)) throw new Fail(400, "错误：经纬度超出范围：" + e[i]);
        }
        List<String> names = new ArrayList<String>();
        for (String code : String.valueOf(form.get("lx")).split(",")) {
            String[] c = findCrop(code.trim());
            if (c == null) throw new Fail(400, "错误：未知的作物代码 " + code);
            names.add(c[1]);
        }
        double km = Math.abs(x[0] - x[2]) * 111.32 * Math.cos(Math.toRadians((x[1] + x[3]) / 2))
                * Math.abs(x[1] - x[3]) * 110.57;
        return String.format(Locale.ROOT, "已收到%s的种植导航申请：作物 %s；范围 东南角(%s,%s) 至 西北角(%s,%s)，"
                        + "约 %.3f 平方公里（%.0f 亩）；种植面积 %s 亩，目标产量 %s 公斤/亩，区域 %s。",
                form.get("xm"), String.join("、", names), e[0].trim(), e[1].trim(), e[2].trim(), e[3].trim(),
                km, km * 1500, form.get("zzmj"), form.get("mbcl"), form.get("cjmc"));
    }

    private String[] crop(String code) {
        String[] c = findCrop(code);
        if (c == null) throw new Fail(404, "unknown crop: " + code);
        return c;
    }

    private String[] findCrop(String code) {
        for (String[] c : crops) if (c[0].equals(code)) return c;
        return null;
    }

    // ---- weather API ----

    /** observe or forecast3d, after checking the signed key (raw, not URL-decoded). */
    private String weather(HttpExchange ex) throws Exception {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String part : (raw == null ? "" : raw).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) q.put(part.substring(0, eq), part.substring(eq + 1));
        }
        String code = q.get("areaid"), type = q.get("type"), date = q.get("date"), key = q.get("key");
        if (code == null || key == null || date == null || !date.matches("\\d{12}")
                || !("observe".equals(type) || "forecast3d".equals(type))) {
            throw new Fail(400, "need areaid, type=observe|forecast3d, date=yyyyMMddHHmm, appid, key");
        }
        String[] account = null;
        for (String[] a : accounts) if (a[0].equals(q.get("appid"))) account = a;
        if (account == null) throw new Fail(403, "unknown appid");
        String signed = "http://" + ex.getRequestHeaders().getFirst("Host") + "/weather/?areaid=" + code
                + "&type=" + type + "&date=" + date + "&appid=" + account[1];
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(account[2].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))).trim();
        if (!expected.equals(key)) throw new Fail(403, "bad key");

        String[] obs = null;
        List<JSONObject> days = new ArrayList<JSONObject>();
        for (String[] r : weather) {
            if (r[0].equals("obs") && r[1].equals(code)) obs = r;
            if (r[0].equals("day") && r[1].equals(code)) {
                days.add(json("fa", r[2], "fb", r[3], "fc", r[4], "fd", r[5], "fe", r[6], "ff", r[7],
                        "fg", r[8], "fh", r[9], "fi", r[10]));
            }
        }
        if (obs == null) throw new Fail(404, "unknown area: " + code);
        if (type.equals("observe")) {
            // the latest hourly observation before the request's time
            return json("l", json("l1", obs[3], "l2", obs[4], "l3", obs[5], "l4", obs[6],
                    "l7", date.substring(8, 10) + ":00")).toString();
        }
        return json("c", json("c1", code, "c3", obs[2]), "f", json("f0", date, "f1", days)).toString();
    }

    // ---- small helpers: data files, numbers, JSON, HTTP ----

    private static byte[] file(String name) throws IOException {
        return Files.readAllBytes(new File("stubs/standin", name).toPath());
    }

    /** The comma-separated lines of a data file, less blanks and # comments. */
    private static List<String[]> rows(String name) {
        try {
            List<String[]> out = new ArrayList<String[]>();
            for (String line : new String(file(name), StandardCharsets.UTF_8).split("\r?\n")) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) out.add(line.split(line.contains(",") ? "," : "\\s+"));
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file missing: stubs/standin/" + name, e);
        }
    }

    private static String decode(String s) throws IOException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new Fail(400, "bad URL encoding: " + s);
        }
    }

    private static double number(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new NumberFormatException();
            return d;
        } catch (NumberFormatException e) {
            throw new Fail(400, "not a number: " + s);
        }
    }

    private static double round(double d, int places) {
        return BigDecimal.valueOf(d).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /** {"k1":v1,...} from alternating keys and values (Number, text, JSONObject or List of them). */
    private static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1] instanceof List ? new JSONArray((List<?>) kv[i + 1]) : kv[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A flat JSON object's values as text. */
    private static Map<String, String> parseFlat(String s) {
        try {
            JSONObject o = new JSONObject(s);
            Map<String, String> out = new LinkedHashMap<String, String>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                out.put(key, o.getString(key));
            }
            return out;
        } catch (JSONException e) {
            throw new Fail(400, "expected a JSON object: " + e.getMessage());
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // an empty body goes chunked, so that clients still see an (empty) entity
        ex.sendResponseHeaders(status, body.length == 0 ? 0 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
