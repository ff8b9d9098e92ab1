package backend;

/*
 * Stands in for the app's own server (which can't be had): a small HTTP server on 127.0.0.1 that
 * answers the app's requests from the catalogue in stubs/backend-data. It reads
 * src/main/assets/endpoints.properties (paths relative to the working directory, the project root)
 * for its port and the AES key; its routes are the ones that file's values point at.
 *
 * Routes, under each live channel path P (live-paths.txt; other candidates get 404):
 *   GET  P                  probe: "ok"
 *   GET  P/guide[?channel=K] guide map {key: [{time, title}]} (K compared trimmed, lower-cased)
 *   GET  P/schedule?channel=NAME  {"content": [{time, title}]} of today, then tomorrow's 00:00
 *   GET  P/play?id=SOURCE   play path "/live/FILE" of a channel source (streams.txt)
 *   GET  P/live/FILE, P/files/FILE, P/thumbs/FILE   stream, media and thumbnail files (a live file
 *                           that streams.txt says P lacks answers 404)
 *   GET  P/media/NAME       302 to P/files/NAME.* (the media file of that name; a .htm one is a page no
 *                           player plays), 404 when there is none
 *   GET  P/medialist        media.json encrypted with the app's CryptoUtils and key (hex)
 *   POST P/st/submit        encrypted BeanStSubmit JSON -> encrypted {"result", "message": query code}
 *   POST P/st/query         encrypted {"code"} -> encrypted {"result", "message": certificate PNG in Base64}
 *   GET  /update/info       {"appname", "version", "size", "sha512", "updateinfo"} of update/ (read per request)
 *   GET  /update/FILE       the update package
 * Run by hand (from the project root, after a build):
 *   java -cp target/classes:target/test-classes:$(cat target/cp.txt) backend.Backend
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import unnamed.CryptoUtils;

public class Backend {
    /** The endpoints.properties entry the app reads its AES key from. */
    private static final String KEY_ENTRY = "61cd77a282dd558e61c54e5b002aa375";

    private final File data = new File("stubs/backend-data");
    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> records = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The live stream requests answered, "PATH/live/FILE CODE", in order (tests read it). */
    public final List<String> liveRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;
    private String key;
    private int port;

    public static Backend start() throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        Backend b = new Backend();
        Properties p = readProperties(new File("src/main/assets/endpoints.properties"));
        b.port = Integer.parseInt(p.getProperty("backend.port", "18080").trim());
        b.key = p.getProperty(KEY_ENTRY, "");
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", b.port), 0);
        b.server.createContext("/", b::handle);
        b.executor = Executors.newCachedThreadPool();
        b.server.setExecutor(b.executor);
        b.server.start();
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        System.out.println("backend on http://127.0.0.1:" + b.port + "/ (Enter stops it)");
        System.in.read();
        b.stop();
    }

    private static Properties readProperties(File f) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return p;
    }

    private List<String> lines(String name) throws IOException {
        List<String> out = new ArrayList<>();
        for (String l : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (!l.trim().isEmpty() && !l.startsWith("#")) out.add(l.trim());
        }
        return out;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/update/")) {
                update(ex, path.substring("/update/".length()));
                return;
            }
            for (String live : lines("live-paths.txt")) {
                if (path.equals(live) || path.startsWith(live + "/")) {
                    channelPath(ex, live, path.substring(live.length()), query);
                    return;
                }
            }
            sendText(ex, 404, "not found");
        } catch (Exception e) {
            try {
                sendText(ex, 500, String.valueOf(e));
            } catch (IOException ignored) {
                // the answer had begun
            }
        } finally {
            ex.close();
        }
    }

    private void channelPath(HttpExchange ex, String live, String rest, Map<String, String> query) throws Exception {
        if (rest.isEmpty() || rest.equals("/")) {
            sendText(ex, 200, "ok");
        } else if (rest.equals("/guide")) {
            Map<String, List<Map<String, String>>> guide = new LinkedHashMap<>();
            String wanted = query.get("channel");
            for (Map.Entry<String, String> c : channels().entrySet()) {
                String guideKey = c.getValue();
                if (wanted == null || wanted.trim().equalsIgnoreCase(guideKey)) guide.put(guideKey, programs(c.getKey()));
            }
            sendJson(ex, gson.toJson(guide));
        } else if (rest.equals("/schedule")) {
            String name = query.get("channel");
            if (name == null || !channels().containsKey(name)) {
                sendText(ex, 404, "no such channel");
                return;
            }
            List<Map<String, String>> content = programs(name);
            if (!content.isEmpty() && "00:00".equals(content.get(0).get("time"))) content.add(content.get(0));
            Map<String, Object> schedule = new HashMap<>();
            schedule.put("content", content);
            sendJson(ex, gson.toJson(schedule));
        } else if (rest.equals("/play")) {
            for (String l : lines("streams.txt")) {
                String[] f = l.split("\\s+");
                if (f[0].equals(query.get("id"))) {
                    sendText(ex, 200, "/live/" + f[1]);
                    return;
                }
            }
            sendText(ex, 404, "no such source");
        } else if (rest.startsWith("/media/")) {
            String name = rest.substring("/media/".length());
            File[] files = new File(data, "files").listFiles();
            for (File f : files == null ? new File[0] : files) {
                if (f.getName().startsWith(name + ".")) {
                    ex.getResponseHeaders().set("Location", live + "/files/" + f.getName());
                    send(ex, 302, "text/plain", new byte[0]);
                    return;
                }
            }
            sendText(ex, 404, "no such media");
        } else if (rest.startsWith("/live/")) {
            boolean lacks = lacksStream(live, rest.substring("/live/".length()));
            liveRequests.add(live + rest + (lacks || !new File(data, rest.substring(1)).isFile() ? " 404" : " 200"));
            if (lacks) sendText(ex, 404, "no such stream on this path");
            else sendFile(ex, rest.substring(1));
        } else if (rest.startsWith("/files/") || rest.startsWith("/thumbs/")) {
            sendFile(ex, rest.substring(1));
        } else if (rest.equals("/medialist")) {
            String list = new String(Files.readAllBytes(new File(data, "media.json").toPath()), StandardCharsets.UTF_8);
            sendText(ex, 200, CryptoUtils.encrypt(key, list));
        } else if (rest.equals("/st/submit") && ex.getRequestMethod().equals("POST")) {
            sendText(ex, 200, CryptoUtils.encrypt(key, submit(CryptoUtils.decrypt(key, body(ex)))));
        } else if (rest.equals("/st/query") && ex.getRequestMethod().equals("POST")) {
            sendText(ex, 200, CryptoUtils.encrypt(key, query(CryptoUtils.decrypt(key, body(ex)))));
        } else {
            sendText(ex, 404, "not found");
        }
    }

    /** Whether streams.txt lists the channel path live among those lacking the stream file. */
    private boolean lacksStream(String live, String file) throws IOException {
        for (String l : lines("streams.txt")) {
            String[] f = l.split("\\s+");
            for (int i = 2; i < f.length; i++) {
                if (f[1].equals(file) && f[i].equals(live)) return true;
            }
        }
        return false;
    }

    /** Channel name to guide key, in file order. */
    private Map<String, String> channels() throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String l : lines("channels.txt")) {
            if (l.startsWith("==")) {
                String[] f = l.substring(2).trim().split("\\s+");
                out.put(f[0], f[1]);
            }
        }
        return out;
    }

    /** The programs {time, title} listed under the channel called name. */
    private List<Map<String, String>> programs(String name) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        boolean in = false;
        for (String l : lines("channels.txt")) {
            if (l.startsWith("==")) {
                in = l.substring(2).trim().split("\\s+")[0].equals(name);
            } else if (in) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("time", l.substring(0, 5));
                item.put("title", l.substring(5).trim());
                out.add(item);
            }
        }
        return out;
    }

    private String submit(String json) {
        JsonObject form;
        try {
            form = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            form = null;
        }
        if (form == null) return feedback("1", "数据无法解读");
        Map<String, String> record = new LinkedHashMap<>();
        for (String field : new String[]{"name", "subject", "smnumber", "email", "address", "content"}) {
            record.put(field, form.has(field) && form.get(field).isJsonPrimitive() ? form.get(field).getAsString().trim() : "");
        }
        if (record.get("name").isEmpty()) return feedback("1", "姓名为空");
        if (record.get("subject").isEmpty()) return feedback("1", "标题为空");
        if (!record.get("smnumber").matches("[1-9]\\d{0,5}")) return feedback("1", "人数须为正整数");
        if (record.get("content").isEmpty()) return feedback("1", "正文为空");
        record.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        String code;
        do {
            code = String.valueOf(10000000 + random.nextInt(90000000));
        } while (records.putIfAbsent(code, record) != null);
        return feedback("0", code);
    }

    private String query(String json) throws IOException {
        JsonObject q;
        try {
            q = gson.fromJson(json, JsonObject.class);
        } catch (Exception e) {
            q = null;
        }
        String code = q != null && q.has("code") && q.get("code").isJsonPrimitive() ? q.get("code").getAsString().trim() : "";
        if (!code.matches("\\d+")) return feedback("1", "查询号码格式错误");
        Map<String, String> record = records.get(code);
        if (record == null) return feedback("1", "查询号码不存在");
        return feedback("0", Base64.getEncoder().encodeToString(certificate(code, record)));
    }

    private String feedback(String result, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("message", message);
        return o.toString();
    }

    /** A PNG certificate drawn from the record; text the font can't show is given as code points. */
    private byte[] certificate(String code, Map<String, String> record) throws IOException {
        BufferedImage img = new BufferedImage(300, 380, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(255, 250, 235));
        g.fillRect(0, 0, 300, 380);
        g.setColor(new Color(170, 30, 30));
        g.setStroke(new BasicStroke(6));
        g.drawRect(8, 8, 284, 364);
        Font title = new Font(Font.SERIF, Font.BOLD, 26);
        Font text = new Font(Font.SANS_SERIF, Font.PLAIN, 15);
        g.setFont(title);
        g.drawString(shown(title, "三退证书", "Certificate"), 40, 60);
        g.setFont(text);
        g.setColor(Color.BLACK);
        String[][] rows = {
                {"编号", "No.", code},
                {"姓名", "Name", record.get("name")},
                {"标题", "Title", record.get("subject")},
                {"人数", "Count", record.get("smnumber")},
                {"日期", "Date", record.get("date")}};
        int y = 120;
        for (String[] r : rows) {
            g.drawString(shown(text, r[0], r[1]) + ": " + shown(text, r[2], codePoints(r[2])), 30, y);
            y += 40;
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String shown(Font f, String s, String fallback) {
        return f.canDisplayUpTo(s) == -1 ? s : fallback;
    }

    private static String codePoints(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            int cp = s.codePointAt(i);
            b.append(cp < 128 ? String.valueOf((char) cp) : String.format("U+%04X ", cp));
        }
        return b.toString().trim();
    }

    private void update(HttpExchange ex, String name) throws Exception {
        Properties info = readProperties(new File(data, "update/info.properties"));
        File pkg = new File(data, "update/" + info.getProperty("package"));
        if (name.equals("info")) {
            byte[] bytes = Files.readAllBytes(pkg.toPath());
            StringBuilder sha = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-512").digest(bytes)) sha.append(String.format("%02X", b));
            JsonObject o = new JsonObject();
            // appname, size and sha512 may be given in info.properties (a server advertising
            // other values); by default they are the app's name and those of the package.
            o.addProperty("appname", info.getProperty("appname", "SoTV"));
            o.addProperty("version", info.getProperty("version"));
            o.addProperty("size", info.getProperty("size", String.valueOf(bytes.length)));
            o.addProperty("sha512", info.getProperty("sha512", sha.toString()));
            o.addProperty("updateinfo", info.getProperty("updateinfo", ""));
            sendJson(ex, o.toString());
        } else if (name.equals(pkg.getName())) {
            sendFile(ex, "update/" + name);
        } else {
            sendText(ex, 404, "not found");
        }
    }

    private void sendFile(HttpExchange ex, String relative) throws IOException {
        File root = data.getCanonicalFile();
        File f = new File(root, relative).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            sendText(ex, 404, "no such file");
            return;
        }
        String n = f.getName();
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".mp4") ? "video/mp4" : n.endsWith(".mp3") ? "audio/mpeg"
                : n.endsWith(".ts") ? "video/mp2t" : n.endsWith(".apk") ? "application/vnd.android.package-archive"
                : n.endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        try (InputStream in = ex.getRequestBody()) {
            while ((n = in.read(b)) != -1) out.write(b, 0, n);
        }
        return out.toString("UTF-8").trim();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
