/* Stand-in for the clouds the app calls over HTTP and HTTPS (see README, stubs/): one small server on 127.0.0.1.
   start() points the JVM's proxy settings at it (http.proxyHost/Port, https.proxyHost/Port; http.nonProxyHosts
   keeps 127.* direct) and makes the JVM trust its certificate (javax.net.ssl.trustStore, a key pair made at run
   time by the JDK's keytool), so the app's own URLs reach it and nothing leaves the machine. A proxied request
   names its host; an https one comes through a CONNECT tunnel. It routes on host and path and answers from the
   data files in stubs/http (or the folder the system property "stubs.http" names) and from what the app sent
   before; an unknown route answers 404. It also starts the UDP cloud code service (CloudCode). */
package stubs.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import stubs.lan.AlarmHost;
import stubs.lan.Meters;

public final class HttpStandIn {
    /* The route table: host patterns (space-separated, '*' = any characters), path prefix, route name. The first
       row whose host and path match answers, through the case of that name in answer().
       To add a route: add a row here and a case in answer() that computes the reply from the request (Req: method,
       host, path, params = query and form fields, headers, body) with the data files (json(), file()) and the
       state kept here. Return a JsonElement, a String or a File; null answers 404. Data files go in stubs/http/. */
    private static final String[][] ROUTES = {
            {"update.example ir-cloud.example cloud-code.example", "/", "file"},
            {"firmware.example cloud.example firmware-cloud.example cloud.vendor-cloud.example", "/version/", "firmware"},
            {"updates.example firmware.example cloud.vendor-cloud.example", "/sw/musicbox/stable/version.html", "musicbox"},
            {"energy.example data.example meter.example stats.example", "/dataservice/v2/device/", "meter"},
            {"203.0.113.10", "/statistics/status", "meterStats"},
            {"api.qingting.fm", "/api/tongli/", "qingting"},
            {"3rd.ximalaya.com", "/", "ximalaya"},
            {"gw.api.taobao.com", "/router/rest", "xiami"},
            {"ms1.vendor-cloud.example", "/spkchannel", "netRadio"},
            {"*-clouddb.*", "/sensor/getinfo", "s1Sensors"},
            {"*-clouddb.*", "/sensor/history/", "s1History"},
            {"*-ifttt.*", "/sensor/tasklist/", "s1Rules"},
            {"*-push.*", "/push/", "push"},
            {"ebackup.vendor-iot.example", "/rest/1.0/share", "rmTemplates"},
            {"api.ircloud.example", "/open/m2.php", "irLibrary"},
    };
    static final Charset UTF8 = Charset.forName("UTF-8");
    private static HttpStandIn running;

    /** What the app sent before: S1 linkage rules by id, push registrations by token, IR library devices,
        downloads of shared RM templates by path. */
    private final Map<String, JsonObject> rules = new HashMap<String, JsonObject>();
    private final Map<String, JsonElement> pushes = new HashMap<String, JsonElement>();
    private final Set<String> irDevices = new HashSet<String>();
    private final Map<String, Integer> downloads = new HashMap<String, Integer>();
    private final ServerSocket server;
    private final SSLContext tls;

    /** A request as a route sees it. */
    static final class Req {
        String method, host, path;
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] body = new byte[0];

        String p(String key, String dflt) {
            String v = params.get(key);
            return v == null ? dflt : v;
        }

        int i(String key, int dflt) {
            return Integer.parseInt(p(key, String.valueOf(dflt)));
        }

        String text() {
            return new String(body, UTF8);
        }
    }

    public static synchronized void start() {
        if (running != null) return;
        try {
            running = new HttpStandIn();
            CloudCode.start();
        } catch (Exception e) {
            throw new IllegalStateException("stubs.http: cannot start", e);
        }
        String port = String.valueOf(running.server.getLocalPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("datashare.broadcast", "127.0.0.1");
        Thread t = new Thread(new Runnable() {
            public void run() {
                running.accept();
            }
        }, "stubs.http");
        t.setDaemon(true);
        t.start();
    }

    private HttpStandIn() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        File store = File.createTempFile("stubs-http", ".p12");
        store.delete();
        store.deleteOnExit();
        StringBuilder names = new StringBuilder("SAN=dns:localhost");
        for (String[] row : ROUTES)
            for (String h : row[0].split(" "))
                if (!h.contains("*") && h.matches(".*[a-z].*")) names.append(",dns:").append(h);
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stubs.http",
                "-ext", names.toString(), "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "stubs.http")
                .redirectErrorStream(true).start();
        if (p.waitFor() != 0) throw new IllegalStateException(new String(readAll(p.getInputStream()), UTF8));
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "stubs.http".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubs.http".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // The default SSLContext reads these trust store properties when it is first made and
        // keeps them afterwards, so start() has to run before the app's first HTTPS call. From
        // then on, this one generated certificate takes the place of the JDK's own trusted roots
        // for that context.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubs.http");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private void accept() {
        while (true) {
            try {
                final Socket s = server.accept();
                s.setSoTimeout(30000);
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "stubs.http-conn");
                t.setDaemon(true);
                t.start();
            } catch (Exception e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try {
            // Each connection carries only one request, and the socket is closed after the reply.
            // An HTTP/1.1 server would by default keep the connection open for further requests.
            Req r = read(s.getInputStream(), null);
            if ("CONNECT".equals(r.method)) {
                // A real proxy would open a tunnel to the named host. Here the TLS session ends in
                // this process, using the certificate made in the constructor, and the request
                // inside it is answered by the routes like a plain one.
                s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(UTF8));
                s.getOutputStream().flush();
                SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, r.host, s.getPort(), true);
                t.setUseClientMode(false);
                s = t;
                r = read(s.getInputStream(), r.host);
            }
            reply(s.getOutputStream(), r);
        } catch (Exception e) {
            System.err.println("stubs.http: " + e);
        } finally {
            try {
                s.close();
            } catch (Exception e) {
            }
        }
    }

    private static String line(InputStream in) throws Exception {
        StringBuilder b = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) throw new java.io.EOFException();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    /** Reads one request; the host comes from an absolute URL, the CONNECT target or the Host header. */
    private static Req read(InputStream in, String tunnelHost) throws Exception {
        Req r = new Req();
        // The HTTP version at the end of the request line is ignored, and the reply always says
        // HTTP/1.1, whatever version the client used.
        String[] first = line(in).split(" ");
        r.method = first[0];
        String target = first[1];
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int i = h.indexOf(':');
            r.headers.put(h.substring(0, i).trim().toLowerCase(Locale.US), h.substring(i + 1).trim());
        }
        if (target.startsWith("http://")) {
            int slash = target.indexOf('/', 7);
            r.host = target.substring(7, slash < 0 ? target.length() : slash);
            target = slash < 0 ? "/" : target.substring(slash);
        } else {
            r.host = tunnelHost != null ? tunnelHost : r.headers.get("host");
        }
        if (r.host != null) r.host = r.host.replaceAll(":\\d+$", "").toLowerCase(Locale.US);
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        if (q >= 0) form(r, target.substring(q + 1));
        // Only a body with a Content-Length is read. A body sent with Transfer-Encoding: chunked,
        // which HTTP/1.1 allows, is left unread, and the request is routed with an empty body.
        if (r.headers.containsKey("content-length")) {
            r.body = new byte[Integer.parseInt(r.headers.get("content-length"))];
            for (int n = 0, k; n < r.body.length; n += k)
                if ((k = in.read(r.body, n, r.body.length - n)) < 0) throw new java.io.EOFException();
        }
        if (String.valueOf(r.headers.get("content-type")).startsWith("application/x-www-form-urlencoded")) form(r, r.text());
        return r;
    }

    private static void form(Req r, String s) throws Exception {
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void reply(OutputStream out, Req r) throws Exception {
        Object a = null;
        for (String[] row : ROUTES) {
            if (r.path.startsWith(row[1]) && hostMatches(row[0], r.host)) {
                try {
                    synchronized (this) {
                        a = answer(row[2], r);
                    }
                } catch (Exception e) {
                    System.err.println("stubs.http: " + row[2] + ": " + e);
                }
                break;
            }
        }
        byte[] body = a instanceof File ? Files.readAllBytes(((File) a).toPath())
                : (a != null ? a.toString() : "not found: " + r.host + r.path).getBytes(UTF8);
        SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        http.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Every reply carries Connection: close, and every answer that is not a file is labelled
        // as JSON, including String answers and the plain-text 404 message.
        String head = (a != null ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nDate: " + http.format(new Date())
                + "\r\nContent-Type: " + (a instanceof File ? "application/octet-stream" : "application/json; charset=utf-8")
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(UTF8));
        out.write(body);
        out.flush();
    }

    private static boolean hostMatches(String patterns, String host) {
        for (String p : patterns.split(" "))
            if (host != null && host.matches(p.replace(".", "\\.").replace("*", ".*"))) return true;
        return false;
    }

    // ---- data files

    static File file(String path) {
        File root = new File(System.getProperty("stubs.http", "stubs/http"));
        File f = new File(root, path);
        try {
            return f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator) && f.isFile() ? f : null;
        } catch (Exception e) {
            return null;
        }
    }

    static JsonObject json(String name) {
        File f = file(name);
        if (f == null) return new JsonObject();
        try (Reader r = new InputStreamReader(new FileInputStream(f), UTF8)) {
            return new JsonParser().parse(r).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs.http: " + f, e);
        }
    }

    private static JsonArray array(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : null;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], String.valueOf(v));
        }
        return o;
    }

    /** Page (from 1) of a list: {pages: page count, items: the page's entries}. */
    private static JsonObject page(JsonArray all, int size, int page, String items, String pages) {
        JsonArray l = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < all.size() && i < page * size; i++) l.add(all.get(i));
        return obj(pages, (all.size() + size - 1) / size, items, l);
    }

    /** Entries of list whose field contains text (all for empty text; fields joined by spaces). */
    private static JsonArray having(JsonArray list, String text, String... fields) {
        JsonArray r = new JsonArray();
        for (JsonElement e : list) {
            StringBuilder s = new StringBuilder();
            for (String f : fields)
                if (e.getAsJsonObject().has(f)) s.append(e.getAsJsonObject().get(f).getAsString()).append(' ');
            if (s.toString().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) r.add(e);
        }
        return r;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8)))
            b.append(String.format("%02x", x & 0xFF));
        return b.toString();
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    // ---- the routes

    private Object answer(String route, Req r) throws Exception {
        String[] seg = r.path.substring(1).split("/");
        String last = seg[seg.length - 1];
        switch (route) {
            case "file": // a file kept for that host: update info, the APK, AC code files
                return file(r.host + r.path);
            case "firmware": { // GET /version/<name> -> {"list":[newest first]} (firmware.json: name -> releases, oldest first)
                JsonArray l = array(json("firmware.json").get(last));
                if (l == null) return null;
                JsonArray newest = new JsonArray();
                for (int i = l.size() - 1; i >= 0; i--) newest.add(l.get(i));
                return obj("list", newest);
            }
            case "musicbox": { // the music player's newest firmware {version, update, url}
                JsonArray l = array(json("firmware.json").get("musicbox"));
                return l == null ? null : l.get(l.size() - 1);
            }
            case "meter":
                return meter(new JsonParser().parse(r.text()).getAsJsonObject());
            case "meterStats":
                return meterStats(r);
            case "qingting": { // categories/items/programs?id=&pagesize=&curpage= from qingting.json
                JsonObject kind = json("qingting.json").getAsJsonObject(last);
                JsonArray l = kind == null ? null : array(kind.get(r.p("id", "")));
                if (l == null) return null;
                JsonObject o = last.equals("categories") ? obj("data", l)
                        : page(l, r.i("pagesize", 20), r.i("curpage", 1), "data", "totalpage");
                o.addProperty("errorno", 0);
                return o;
            }
            case "ximalaya": { // /categories, /categories/<id>/tags, /categories/<id>/hot_albums, /search/albums|tracks
                JsonObject x = json("ximalaya.json");
                JsonObject o;
                if (r.path.equals("/categories")) {
                    o = obj("categories", x.get("categories"));
                } else if (seg.length == 3 && seg[0].equals("categories")) {
                    JsonArray l = new JsonArray();
                    for (JsonElement e : x.getAsJsonArray("albums"))
                        if (e.getAsJsonObject().get("category_id").getAsString().equals(seg[1])) l.add(e);
                    if (last.equals("tags")) o = obj("tags", x.getAsJsonObject("tags").get(seg[1]));
                    else if (last.equals("hot_albums"))
                        o = page(having(l, r.p("tag_name", ""), "tags"), 20, r.i("page", 1), "albums", "total_page");
                    else return null;
                } else if (seg[0].equals("search") && x.has(last)) {
                    o = page(having(x.getAsJsonArray(last), r.p("q", ""), "title", "tags"), 20, r.i("page", 1), last,
                            "total_page");
                } else {
                    return null;
                }
                o.addProperty("ret", 0);
                return o;
            }
            case "xiami":
                return xiami(r);
            case "netRadio": { // spkchannel?method=getupdatetime|getall from netradio.json
                JsonObject n = json("netradio.json");
                String m = r.p("method", "");
                if (m.equals("getupdatetime")) return obj("code", 0, "updatetime", n.get("updatetime"));
                return m.equals("getall") ? obj("code", 0, "channelinfo", n.get("channelinfo"), "areainfo", n.get("areainfo")) : null;
            }
            case "s1Sensors": { // body "vendorID=..&productID=..&deviceID=..#..." -> the catalogue entries of s1sensors.json
                JsonArray l = new JsonArray(); // (one per product, given the device id asked for)
                for (String one : r.text().split("#")) {
                    Req q = new Req();
                    form(q, one);
                    for (JsonElement e : json("s1sensors.json").getAsJsonArray("sensors")) {
                        JsonObject s = e.getAsJsonObject().deepCopy();
                        s.addProperty("device_id", q.p("deviceID", ""));
                        if (s.get("vendor_id").getAsString().equals(q.p("vendorID", ""))
                                && s.get("product_id").getAsString().equals(q.p("productID", ""))) l.add(s);
                    }
                }
                return obj("code", 200, "list", l);
            }
            case "s1History": { // allstatus (deviceid = host mac) / status|query (+ vendorID, productID, deviceID): newest first
                JsonArray l = new JsonArray();
                List<long[]> h = AlarmHost.history(r.p("deviceid", ""));
                for (int i = h.size() - 1; i >= 0; i--) {
                    long[] e = h.get(i);
                    if (last.equals("allstatus"))
                        l.add(obj("device_id", e[2], "vendor_id", e[3], "product_id", e[4], "time", e[0], "value", e[6]));
                    else if (String.valueOf(e[2]).equals(r.p("deviceID", "")) && String.valueOf(e[3]).equals(r.p("vendorID", ""))
                            && String.valueOf(e[4]).equals(r.p("productID", "")))
                        l.add(obj("time", e[0], "sensor", e[5], "value", e[6]));
                }
                return obj("code", 200, "list", l);
            }
            case "s1Rules": { // upload (header deviceid) / modify (deviceid, md5 = old id) a rule; downapp (taskid) gives it
                String dev = r.headers.get("deviceid"), task = r.headers.get("taskid");
                if (last.equals("downapp") || last.equals("download")) { // (the app / the alarm host)
                    JsonObject rule = rules.get(task);
                    if (rule == null) return obj("code", 404);
                    return obj("code", 200, "md5", task, "devid", rule.get("devid"), "data", rule.get("data"));
                }
                if (!last.equals("upload") && !last.equals("modify") || dev == null) return null;
                if (last.equals("modify") && rules.remove(r.headers.get("md5")) == null) return obj("code", 404);
                String id = md5(dev + r.text());
                rules.put(id, obj("devid", dev, "data", new JsonParser().parse(r.text())));
                return obj("code", 200, "id", id);
            }
            case "push": { // register {deviceToken, mac:[...]} / query {deviceToken} -> the macs registered (201: none yet)
                JsonObject q = new JsonParser().parse(r.text()).getAsJsonObject();
                String token = q.get("deviceToken").getAsString();
                if (last.equals("register")) {
                    pushes.put(token, q.get("mac"));
                    return obj("code", 200);
                }
                if (!last.equals("query")) return null;
                return pushes.containsKey(token) ? obj("code", 200, "mac", pushes.get(token))
                        : obj("code", 201, "mac", new JsonArray());
            }
            case "rmTemplates": { // method=query&keyword= -> rmtemplates.json entries; method=download&path= -> the file
                String path = r.p("path", "");
                if (r.p("method", "").equals("download")) {
                    File f = file("ebackup.vendor-iot.example/" + path);
                    if (f != null) downloads.put(path, downloads.containsKey(path) ? downloads.get(path) + 1 : 1);
                    return f;
                }
                if (!r.p("method", "").equals("query")) return null;
                JsonArray l = having(json("rmtemplates.json").getAsJsonArray("list"), r.p("keyword", ""), "factory", "model",
                        "type");
                for (JsonElement e : l) {
                    JsonObject t = e.getAsJsonObject();
                    Integer n = downloads.get(t.get("path").getAsString());
                    t.addProperty("num_download", String.valueOf(t.get("num_download").getAsInt() + (n == null ? 0 : n)));
                }
                return obj("code", 200, "list", l);
            }
            case "irLibrary":
                return irLibrary(r);
            default:
                return null;
        }
    }

    /** Xiami (Taobao open platform): method= selects the list of xiami.json; my-music methods need a session. */
    private static Object xiami(Req r) {
        JsonObject x = json("xiami.json");
        String m = r.p("method", ""), key = r.p("key", ""), session = r.p("session", "");
        JsonElement data;
        if (m.equals("alibaba.xiami.api.collect.recommend.get")) data = obj("collects", x.get("collects"));
        else if (m.equals("alibaba.xiami.api.radio.info")) data = x.get("radio");
        else if (m.equals("alibaba.xiami.api.rank.index.get")) data = x.get("rank");
        else if (m.equals("alibaba.xiami.api.search.albums.get"))
            data = obj("albums", having(x.getAsJsonArray("albums"), key, "album_name"));
        else if (m.equals("alibaba.xiami.api.search.artists.get"))
            data = obj("artists", having(x.getAsJsonArray("artists"), key, "artist_name"));
        else if (m.startsWith("alibaba.xiami.api.library.") && !session.isEmpty()) // the user's albums or collects
            data = obj(m.split("\\.")[4], x.getAsJsonObject("library").get(m.split("\\.")[4]));
        else return null;
        return obj("user_get_response", obj("data", data));
    }

    /** The IR code library (POST form, c= operation; ykan.json: types, brands with their types, remotes). */
    private Object irLibrary(Req r) {
        JsonObject y = json("ykan.json");
        String c = r.p("c", "");
        if (c.equals("r")) return obj("ret_code", irDevices.add(r.p("appId", "") + "/" + r.p("deviceId", "")) ? "1" : "10011");
        if (c.equals("t")) return obj("rs", y.get("types"));
        if (c.equals("f")) {
            JsonArray l = new JsonArray();
            for (JsonElement e : y.getAsJsonArray("brands"))
                if (e.getAsJsonObject().getAsJsonArray("types").contains(new JsonPrimitive(r.i("t", 0)))) l.add(e);
            return obj("rs", l);
        }
        JsonArray l = new JsonArray();
        for (JsonElement e : y.getAsJsonArray("remotes")) {
            JsonObject o = e.getAsJsonObject();
            if (c.equals("d") ? o.get("rid").getAsString().equals(r.p("r", ""))
                    : o.get("bid").getAsInt() == r.i("bid", 0) && o.get("tId").getAsInt() == r.i("t", 0)
                    && (c.equals("l") || c.equals("m") && o.getAsJsonArray("learned").contains(new JsonPrimitive(r.p("r", ""))))) {
                o = o.deepCopy();
                if (c.equals("d")) o.addProperty("rc_command", o.get("rc_command").toString());
                l.add(o);
            }
        }
        if (c.equals("d")) return l;
        if (c.equals("m") && l.size() == 0) return ""; // a learned code that matches no remote: an empty reply
        return c.equals("l") || c.equals("m") ? obj("sm", l.size(), "rs", l) : null;
    }

    // ---- the energy cloud: readings of the meters of the simulated LAN (stubs.lan.Meters)

    /** report -> {Calendar field, step, raw}: raw readings every 5 minutes, else one per hour/day/month at its end. */
    private static int[] step(String report) {
        if (report.equals("fw_hongyanelec_v1")) return new int[] {Calendar.MINUTE, 5, 1};
        if (report.equals("fw_hydayelec_v1")) return new int[] {Calendar.HOUR_OF_DAY, 1, 0};
        if (report.equals("fw_hymonthelec_v1")) return new int[] {Calendar.DAY_OF_MONTH, 1, 0};
        if (report.equals("fw_hyyearelec_v1")) return new int[] {Calendar.MONTH, 1, 0};
        return null;
    }

    /** Meter counts (0.01 kWh) from start to end (or now), stamped with the start of their period; null for no
        such meter. diff: the energy of each period instead. */
    private static List<long[]> readings(String mac, Date start, Date end, int[] step, boolean diff) {
        List<long[]> l = new ArrayList<long[]>();
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        long now = System.currentTimeMillis(), last = Math.min(end.getTime(), now);
        while (c.getTimeInMillis() <= last) {
            long at = c.getTimeInMillis();
            c.add(step[0], step[1]);
            double wh = Meters.at(mac, step[2] == 1 ? at : Math.min(c.getTimeInMillis(), now));
            if (Double.isNaN(wh)) return null;
            if (diff) wh -= Meters.at(mac, at);
            l.add(new long[] {at, Math.round(wh / 10)});
        }
        return l;
    }

    /** POST {"report":..,"device":[{"did":20 zeros + mac,"start":..,"end":..}]} -> {"table":[{"total","values":
        [{"elec","occurtime"}]}]}; 404 for a device that is no meter on the LAN. */
    private static Object meter(JsonObject q) throws Exception {
        int[] step = step(q.get("report").getAsString());
        if (step == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
        JsonArray table = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("device")) {
            JsonObject d = e.getAsJsonObject();
            List<long[]> l = readings(d.get("did").getAsString().substring(20), f.parse(d.get("start").getAsString()),
                    f.parse(d.get("end").getAsString()), step, false);
            if (l == null) return null;
            JsonArray values = new JsonArray();
            for (long[] v : l) values.add(obj("elec", v[1], "occurtime", f.format(new Date(v[0]))));
            table.add(obj("total", values.size(), "values", values));
        }
        return obj("table", table);
    }

    /** GET ?device_id=&timestart=&timeend=&unit=hour|day|month -> {"code":200,"list":[{"dval":energy (0.01 kWh)}]}. */
    private static Object meterStats(Req r) throws Exception {
        int[] step = step(r.p("unit", "").equals("month") ? "fw_hyyearelec_v1" : r.p("unit", "").equals("day")
                ? "fw_hymonthelec_v1" : "fw_hydayelec_v1");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<long[]> l = readings(r.p("device_id", ""), f.parse(URLDecoder.decode(r.p("timestart", ""), "UTF-8")),
                f.parse(URLDecoder.decode(r.p("timeend", ""), "UTF-8")), step, true);
        JsonArray list = new JsonArray();
        if (l != null) for (long[] v : l) list.add(obj("dval", String.valueOf(v[1])));
        return obj("code", 200, "list", list);
    }
}
