// Stand-in for the app's backend server: loopback HTTP server; SMS gateway replaced by console output; billing answers unpaid unless a test marks an order paid; OCR by Debian's tesseract.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

public class BackendServer {
    // Seven-segment captcha digits: segment bits a..g per digit, and each segment's {dx, dy, w, h}.
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final int[][] SEGS = {{0, 0, 16, 3}, {13, 0, 3, 14}, {13, 14, 3, 14}, {0, 25, 16, 3}, {0, 14, 3, 14}, {0, 0, 3, 14}, {0, 13, 16, 3}};

    static class Task { final String token; volatile String status = "未处理", text; Task(String t) { token = t; } }
    static class Order { final String title, price, phone; volatile boolean paid; Order(String t, String p, String ph) { title = t; price = p; phone = ph; } }

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, Boolean> vip = new ConcurrentHashMap<>();
    private final Set<String> bound = ConcurrentHashMap.newKeySet();
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final AtomicLong orderSeq = new AtomicLong();
    private final SecureRandom random = new SecureRandom();
    private volatile String lastOrderId;
    private HttpServer server;
    private ExecutorService pool;

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.pool = Executors.newCachedThreadPool();
        b.server.setExecutor(b.pool);
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public String smsCode(String phone) { return smsCodes.get(phone); }

    public String lastOrderId() { return lastOrderId; }

    // The only way an order becomes paid; its phone's account becomes VIP.
    public void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o != null) { o.paid = true; if (o.phone != null) vip.put(o.phone, true); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
        System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = parse(ex.getRequestURI().getRawQuery());
            if (!path.equals("/ocr/upload")) f.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            String secs = String.valueOf(System.currentTimeMillis() / 1000), phone = f.get("phone"), oid = f.get("orderid");
            Task t = tasks.get(String.valueOf(f.get("tasktag")));
            Order o = orders.get(String.valueOf(oid));
            if (path.equals("/time")) {
                reply(ex, "code", 10000, "msg", secs);
            } else if (path.equals("/ocr/params")) {
                if (f.getOrDefault("filename", "").isEmpty() || f.getOrDefault("filesize", "").isEmpty()) { say(ex, 10001, "参数错误"); return; }
                String tag = uuid(), token = uuid();
                tasks.put(tag, new Task(token));
                reply(ex, "code", 10000, "message", "成功", "tasktag", tag, "tasktoken", token, "timestamp", secs);
            } else if (path.equals("/ocr/upload")) {
                if (t == null || !t.token.equals(f.get("tasktoken"))) { say(ex, 10002, "任务校验失败"); return; }
                File img = File.createTempFile("ocr", ".img");
                Files.write(img.toPath(), body);
                t.status = "正在处理";
                pool.execute(() -> recognise(t, img));
                say(ex, 10000, "上传成功");
            } else if (path.equals("/ocr/progress")) {
                if (t == null) say(ex, 10003, "处理失败");
                else if (t.status.equals("处理成功")) reply(ex, "code", 10000, "message", t.status, "txtconent", t.text);
                else say(ex, 10000, t.status);
            } else if (path.equals("/captcha")) {
                String code = String.format("%04d", random.nextInt(10000));
                reply(ex, "code", 10000, "imgcode", code, "img", Base64.getEncoder().encodeToString(captcha(code)));
            } else if (path.equals("/sms")) {
                if (phone == null || !phone.matches("^1[3-9]\\d{9}$")) { say(ex, 10004, "手机号错误"); return; }
                String sms = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, sms);
                System.out.println("SMS to " + phone + ": " + sms);
                say(ex, 10000, "发送成功");
            } else if (path.equals("/login")) {
                if (!codeOk(phone, f.get("smscode"))) { say(ex, 10005, "短信验证码错误"); return; }
                vip.putIfAbsent(phone, false);
                reply(ex, "code", 10000, "message", "登录成功", "isauth", vip.get(phone) ? 1 : 0, "mobile", phone);
            } else if (path.equals("/bind")) {
                reply(ex, "message", !codeOk(phone, f.get("smscode")) ? "短信验证码错误" : bound.add(phone) ? "success" : "existed");
            } else if (path.equals("/order")) {
                if (!signOk(f)) { say(ex, 10006, "签名错误"); return; }
                String id = secs + orderSeq.incrementAndGet();
                orders.put(id, new Order(f.get("title"), f.get("price"), phone));
                lastOrderId = id;
                reply(ex, "code", 10000, "orderid", id, "url", "http://127.0.0.1:" + server.getAddress().getPort() + "/h5pay?orderid=" + id);
            } else if (path.equals("/alipay")) {
                if (!signOk(f)) { say(ex, 10006, "签名错误"); return; }
                if (o == null) { say(ex, 10008, "订单不存在"); return; }
                String s = "out_trade_no=" + oid + "&subject=" + o.title + "&total_amount=" + o.price;
                reply(ex, "code", 10000, "orderstr", s + "&sign=" + md5(s + "stand-in-secret"));
            } else if (path.equals("/paystatus")) {
                if (o != null && o.paid) reply(ex, "code", 10000, "orderid", oid, "status", "paid");
                else reply(ex, "code", 10007, "orderid", oid, "status", "unpaid", "message", "未支付");
            } else if (path.equals("/h5pay")) {
                send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body><p>订单 " + oid
                        + (o == null ? "" : " " + o.title + " ¥" + o.price)
                        + "</p><a href=\"weixin://wap/pay?orderid=" + oid + "\">微信支付</a></body></html>");
            } else {
                send(ex, 404, "application/json", "{}");
            }
        } finally {
            ex.close();
        }
    }

    private void recognise(Task t, File img) {
        try {
            Process p = new ProcessBuilder("tesseract", img.getAbsolutePath(), "stdout", "-l", "chi_sim+eng")
                    .redirectError(new File("/dev/null")).start();
            String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) { t.status = "处理失败"; return; }
            t.text = out.trim();
            t.status = "处理成功";
        } catch (Exception e) {
            t.status = "处理失败";
        } finally {
            img.delete();
        }
    }

    private boolean codeOk(String phone, String code) {
        return phone != null && code != null && code.equals(smsCodes.get(phone));
    }

    private static boolean signOk(Map<String, String> f) {
        String ts = f.get("timestamp");
        return ts != null && md5("waphudunpay" + ts).substring(0, 10).equals(f.get("sign"));
    }

    private static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++)
            for (int s = 0; s < 7; s++)
                if ((DIGITS[code.charAt(i) - '0'] >> s & 1) != 0) g.fillRect(12 + i * 27 + SEGS[s][0], 6 + SEGS[s][1], SEGS[s][2], SEGS[s][3]);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void say(HttpExchange ex, int code, String message) throws IOException {
        reply(ex, "code", code, "message", message);
    }

    // JSON object from key/value pairs: Integers bare, the rest as strings.
    private static void reply(HttpExchange ex, Object... kv) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            sb.append(i == 0 ? "\"" : ",\"").append(kv[i]).append("\":");
            sb.append(kv[i + 1] instanceof Integer ? kv[i + 1] : "\"" + esc(String.valueOf(kv[i + 1])) + "\"");
        }
        send(ex, 200, "application/json", sb.append('}').toString());
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + ";charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String uuid() { return UUID.randomUUID().toString().replace("-", ""); }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
