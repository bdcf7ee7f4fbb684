// Stand-in for the app's server: one Jetty 8 server on port 8081 of this machine for the HTTP API and the event socket,
// over TLS with the certificate in stubs/server/stub.p12 (the app's JVM trusts it through -Djavax.net.ssl.trustStore).
package ir.tortezo.stub.server;

import com.drasatro.fucktor.net.Config;
import com.solnelor.BinaryArray;
import com.solnelor.BinaryBase;
import com.solnelor.BinaryMap;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.WebSocketHandler;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Start with start() (or main), stop with stop(). The activation code it "sends by SMS" is printed and kept
 * for lastCode(phone). The data file is stubs/server/data.json, or the path in -Dstub.data.
 */
public final class StubServer {

    public static final int PORT = 8081;
    static final long IID_SECONDS = 86400, SESSION_TTL = 30L * 86400 * 1000, CODE_TTL = 10 * 60 * 1000;

    private static StubServer running, stopped;

    /** A device registered by reg-device, known by its token; user is set while someone is logged in on it. */
    static final class Session {
        long seen = System.currentTimeMillis();
        String phone;
        int code, sends, tries;
        long codeAt;
        User user;
        ToolsApi.Diag diag;
    }

    static final class User {
        int id;
        String first, last, userName, number, pic = "avatar.png";
    }

    private final Server server = new Server();
    private final ContentApi content;
    private final ToolsApi tools;
    private final StubData data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Long> iids = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Integer> codes = new HashMap<>();
    private final Set<WebSocket.Connection> sockets = new HashSet<>();

    private StubServer() throws Exception {
        data = new StubData(new File(System.getProperty("stub.data", "stubs/server/data.json")));
        content = new ContentApi(data);
        tools = new ToolsApi(data);
        SslContextFactory tls = new SslContextFactory(System.getProperty("stub.keystore", "stubs/server/stub.p12"));
        tls.setKeyStoreType("PKCS12");
        tls.setKeyStorePassword("stubpass");
        SslSelectChannelConnector connector = new SslSelectChannelConnector(tls);
        connector.setHost(host());
        connector.setPort(PORT);
        server.addConnector(connector);
        WebSocketHandler events = new WebSocketHandler() {
            public WebSocket doWebSocketConnect(HttpServletRequest req, String protocol) {
                return connectEvents(req);
            }
        };
        events.setHandler(new AbstractHandler() {
            public void handle(String target, Request base, HttpServletRequest req, HttpServletResponse res) {
                base.setHandled(true);
                serve(target, req, res);
            }
        });
        server.setHandler(events);
    }

    public static synchronized void start() throws Exception {
        if (running != null) return;
        StubServer s = stopped != null ? stopped : new StubServer();
        s.server.start();
        running = s;
        System.out.println("[stub-server] listening on " + host() + ":" + PORT);
    }

    /** The address that the app's server name points at (through -Djdk.net.hosts.file), else loopback. */
    static String host() {
        try {
            return InetAddress.getByName(Config.SERVER).getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }

    public static synchronized void stop() throws Exception {
        if (running == null) return;
        // the TLS connector leaves open sockets up on stop; a server going away drops them
        synchronized (running) {
            for (WebSocket.Connection socket : new HashSet<>(running.sockets)) socket.disconnect();
        }
        running.server.stop();
        // a restart keeps the devices and users it knew, as a real server's store would
        stopped = running;
        running = null;
    }

    /** The last activation code sent to this phone number (as typed or normalised), or null. */
    public static synchronized Integer lastCode(String phone) {
        if (running == null) return null;
        synchronized (running) {
            return running.codes.get(phone(phone));
        }
    }

    /** An id token as Google sign-in would give it to the app: a JWT (left unsigned) carrying the email and names. */
    public static String idToken(String email, String givenName, String familyName) throws Exception {
        JSONObject claims = new JSONObject().put("email", email).put("given_name", givenName).put("family_name", familyName);
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // Google sign-in gives the app id tokens signed with RS256, but this one has alg none in
        // its header and an empty signature after the last dot. verifyEmail reads only the middle,
        // payload part.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    public static void main(String[] args) throws Exception {
        start();
        running.server.join();
    }

    // ---- HTTP

    private void serve(String target, HttpServletRequest req, HttpServletResponse res) {
        String path = target.replaceFirst("^/+", "");
        int status = 200;
        try {
            byte[] body = read(req.getInputStream());
            Object reply;
            synchronized (this) {
                reply = route(path, req, body);
            }
            if (reply instanceof Integer) {
                status = (Integer) reply;
                res.sendError(status);
            } else if (reply instanceof BinaryBase) {
                send(res, "application/octet-stream", ((BinaryBase) reply).toByteArray());
            } else if (reply instanceof JSONObject) {
                send(res, "application/json; charset=utf-8", ascii(reply.toString()).getBytes(StandardCharsets.US_ASCII));
            } else {
                send(res, "image/png", (byte[]) reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            try {
                res.sendError(500);
            } catch (Exception ignored) {
            }
        }
        System.out.println("[stub-server] " + req.getMethod() + " /" + path + " -> " + status);
    }

    /** A binary or JSON reply, image bytes, or an Integer HTTP status. */
    private Object route(String path, HttpServletRequest req, byte[] body) throws Exception {
        Map<String, String> query = query(req.getQueryString());
        boolean post = "POST".equals(req.getMethod());
        switch (path) {
            case "mobile/device/init":
                String iid = token();
                iids.put(iid, System.currentTimeMillis() + IID_SECONDS * 1000);
                return new JSONObject().put("iid", iid).put("ex", IID_SECONDS);
            case "mobile/device/check-version":
                return checkVersion(query.get("os"), query.get("ver"));
            case "mobile/device/reg-device":
                return regDevice(body);
        }
        if (path.startsWith("content/media/view/") || path.startsWith("content/user/pic/")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            File f = new File(data.media, name);
            return name.matches("[\\w.-]+") && f.isFile() ? Files.readAllBytes(f.toPath()) : 404;
        }
        boolean json = path.startsWith("medical/");
        boolean login = path.equals("im/profile/change-name") || path.equals("im/profile/logout");
        Session s = sessions.get(cookie(req, "token"));
        int error = check(s, req.getHeader("X-IID"), login);
        if (error != 0) {
            String msg = error == -3 ? "ابتدا وارد حساب کاربری شوید" : error == -2 ? "نشست شما منقضی شده است" : "نشست نامعتبر است";
            return json ? ToolsApi.error(error, msg) : map(0, msg).put((byte) 64, ContentApi.map((byte) 65, error));
        }
        switch (path) {
            case "im/profile/register":
                return register(s, (String) BinaryMap.parseBinaryMap(body).get((byte) 28));
            case "im/profile/resend-activation-code":
                return resend(s);
            case "im/profile/activate":
                return activate(s, (Integer) BinaryMap.parseBinaryMap(body).get((byte) 60));
            case "im/profile/verify-email":
                return verifyEmail(s, "" + BinaryArray.parseBinaryArray(body).get(0));
            case "im/profile/change-name":
                BinaryMap names = BinaryMap.parseBinaryMap(body);
                return changeName(s, ContentApi.text(names.get((byte) 25)), names.has((byte) 26) ? ContentApi.text(names.get((byte) 26)) : null);
            case "im/profile/logout":
                s.user = null;
                s.diag = null;
                return map(1, "از حساب کاربری خارج شدید");
            case "content/global":
                return content.search(BinaryArray.parseBinaryArray(body));
            case "content/global/map":
                return content.map(BinaryArray.parseBinaryArray(body));
            case "content/graph/node":
                return content.page(query.containsKey("id") ? query.get("id") : "");
            case "medical/lab-test/list-tests":
                return tools.labTests();
            case "medical/lab-test/mobile-load-form":
                int test;
                try {
                    test = Integer.parseInt(query.get("id"));
                } catch (Exception e) {
                    return ToolsApi.error(400, "شناسه آزمایش نامعتبر است");
                }
                return tools.labForm(test, post ? new JSONObject(utf8(body)) : null);
            case "medical/interaction/search":
                return tools.interactionSearch(query.containsKey("q") ? query.get("q") : "");
            case "medical/interaction/mobile-find":
                return tools.interactionFind(new JSONObject(utf8(body)));
            case "medical/diagnosis/mobile-create":
                s.diag = tools.create(query.get("start"));
                return tools.question(s.diag, true);
            case "medical/diagnosis/mobile-current":
            case "medical/diagnosis/mobile-talk":
                if (s.diag == null) return ToolsApi.error(3, "گفتگوی فعالی وجود ندارد");
                if (path.endsWith("current") || body.length == 0) return tools.question(s.diag, false);
                JSONObject reply = tools.talk(s.diag, new JSONObject(utf8(body)));
                if (s.diag.node == null) s.diag = null;
                return reply;
        }
        String[] parts = path.split("/");
        if (parts.length >= 4 && parts[0].equals("content") && parts[2].equals("view")) {
            try {
                BinaryMap view = content.view(parts[1], Integer.parseInt(parts[parts.length - 1]));
                return view == null ? (Object) 404 : view;
            } catch (NumberFormatException e) {
                return 404;
            }
        }
        return 404;
    }

    /** 0, or the session error: -1 token or init id missing/unknown, -2 expired, -3 login required. */
    private int check(Session s, String iid, boolean login) {
        long now = System.currentTimeMillis();
        if (s == null || iid == null || !iids.containsKey(iid)) return -1;
        if (iids.get(iid) < now || now - s.seen > SESSION_TTL) return -2;
        s.seen = now;
        return login && s.user == null ? -3 : 0;
    }

    private JSONObject checkVersion(String os, String ver) throws Exception {
        JSONObject v = data.root.getJSONObject("version");
        int asked;
        try {
            asked = Integer.parseInt(ver);
        } catch (Exception e) {
            asked = 0;
        }
        int status = !"android".equals(os) || asked >= v.getInt("current") ? 1 : asked >= v.getInt("min") ? 0 : 2;
        return new JSONObject().put("status", status).put("message", v.getString("message")).put("uri", v.getString("uri"));
    }

    // ---- device and profile

    private BinaryMap regDevice(byte[] body) {
        Map<String, Object> device = new HashMap<>();
        try {
            BinaryMap m = BinaryMap.parseBinaryMap(body);
            for (int i = 0; i < m.getEntriesCount(); i++) {
                device.put("" + m.getKeyAtIndex(i), m.getValueAtIndex(i));
            }
        } catch (Exception e) {
            return map(0, "اطلاعات دستگاه نامعتبر است");
        }
        if (!(device.get("brand") instanceof String) || !(device.get("model") instanceof String)) return map(0, "اطلاعات دستگاه ناقص است");
        String token = token();
        sessions.put(token, new Session());
        System.out.println("[stub-server] device " + device.get("brand") + " " + device.get("model") + " registered");
        return map(1, "دستگاه ثبت شد").put((byte) 62, token);
    }

    private BinaryMap register(Session s, String number) {
        String phone = phone(number);
        if (phone == null) return map(0, "شماره موبایل معتبر نیست");
        s.phone = phone;
        s.sends = 0;
        sendCode(s);
        return map(1, "کد فعال‌سازی به شماره " + phone + " پیامک شد");
    }

    private BinaryMap resend(Session s) {
        if (s.phone == null) return map(0, "ابتدا شماره موبایل را وارد کنید");
        if (s.sends >= 5) return map(0, "تعداد درخواست‌ها بیش از حد مجاز است");
        sendCode(s);
        return map(1, "کد فعال‌سازی دوباره پیامک شد");
    }

    private void sendCode(Session s) {
        s.code = 10000 + random.nextInt(90000);
        s.codeAt = System.currentTimeMillis();
        s.tries = 0;
        s.sends++;
        codes.put(s.phone, s.code);
        System.out.println("[stub-server] SMS to " + s.phone + ": کد فعال‌سازی شما " + s.code);
    }

    private BinaryMap activate(Session s, int code) {
        if (s.phone == null || s.code == 0) return map(0, "ابتدا شماره موبایل را وارد کنید");
        if (System.currentTimeMillis() - s.codeAt > CODE_TTL) return map(0, "کد منقضی شده است؛ کد جدید درخواست کنید");
        if (s.tries >= 5) return map(0, "تعداد تلاش‌ها بیش از حد مجاز است؛ کد جدید درخواست کنید");
        if (code != s.code) {
            s.tries++;
            return map(0, "کد فعال‌سازی اشتباه است");
        }
        s.code = 0;
        User u = user("tel:" + s.phone);
        u.number = s.phone;
        s.user = u;
        return map(1, "خوش آمدید").put((byte) 63, profile(u));
    }

    /** A Google id token: a JWT whose payload holds the email (and given_name, family_name, exp). */
    private BinaryMap verifyEmail(Session s, String idToken) {
        JSONObject claims;
        try {
            String[] parts = idToken.split("\\.");
            claims = new JSONObject(utf8(Base64.getUrlDecoder().decode(parts[1])));
        } catch (Exception e) {
            return map(0, "توکن گوگل معتبر نیست");
        }
        String email = claims.optString("email");
        if (!email.contains("@") || !claims.optBoolean("email_verified", true)) return map(0, "ایمیل تایید نشده است");
        if (claims.has("exp") && claims.optLong("exp") * 1000 < System.currentTimeMillis()) return map(0, "توکن گوگل منقضی شده است");
        User u = user("mail:" + email);
        u.userName = email;
        if (u.first == null) {
            u.first = claims.optString("given_name", claims.optString("name", null));
            u.last = claims.optString("family_name", null);
        }
        s.user = u;
        return map(1, "خوش آمدید").put((byte) 63, profile(u));
    }

    private BinaryMap changeName(Session s, String first, String last) {
        first = first == null ? "" : first.trim();
        last = last == null ? "" : last.trim();
        if (first.isEmpty()) return map(0, "نام نمی‌تواند خالی باشد");
        if (first.length() > 50 || last.length() > 50) return map(0, "نام حداکثر ۵۰ حرف است");
        s.user.first = first;
        s.user.last = last.isEmpty() ? null : last;
        return map(1, "نام شما به‌روز شد").put((byte) 63, profile(s.user));
    }

    private User user(String key) {
        User u = users.get(key);
        if (u == null) {
            u = new User();
            u.id = 1000 + users.size() + 1;
            users.put(key, u);
        }
        return u;
    }

    /** User.parseBinary's layout: [unused, Integer id, Byte type, first, last, userName, number, pic, Integer status]. */
    private static BinaryArray profile(User u) {
        return ContentApi.arr(u.id, u.id, (byte) 1, u.first, u.last, u.userName, u.number, u.pic, 1);
    }

    /** A mobile number as 09xxxxxxxxx (from Persian digits, +98 or 98 forms, or without its 0), or null. */
    static String phone(String number) {
        if (number == null) return null;
        String p = StubData.norm(number).replaceAll("[\\s()-]", "").replaceFirst("^(\\+98|0098|98|)(?=9\\d{9}$)", "0");
        return p.matches("09\\d{9}") ? p : null;
    }

    // ---- event socket

    private WebSocket connectEvents(HttpServletRequest req) {
        String token = cookie(req, "token");
        synchronized (this) {
            if (!"/events/x".equals(req.getRequestURI()) || !sessions.containsKey(token)) {
                System.out.println("[stub-server] event socket refused for token " + token);
                return null;
            }
        }
        return new WebSocket.OnTextMessage() {
            Connection open;

            public void onOpen(Connection connection) {
                open = connection;
                connection.setMaxIdleTime(24 * 3600 * 1000);
                synchronized (StubServer.this) {
                    sockets.add(connection);
                }
                System.out.println("[stub-server] event socket open");
            }

            public void onMessage(String message) {
                System.out.println("[stub-server] event socket message: " + message);
            }

            public void onClose(int code, String message) {
                synchronized (StubServer.this) {
                    sockets.remove(open);
                }
                System.out.println("[stub-server] event socket closed " + code);
            }
        };
    }

    // ---- helpers

    static BinaryMap map(int ok, String message) {
        return ContentApi.map((byte) 5, (byte) ok, (byte) 61, message);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String cookie(HttpServletRequest req, String name) {
        Cookie[] cookies = req.getCookies();
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (cookies[i].getName().equals(name)) return cookies[i].getValue();
        }
        return null;
    }

    /** Query parameters; %-escapes are decoded and raw (unescaped) text is kept as sent. */
    private static Map<String, String> query(String q) throws Exception {
        Map<String, String> m = new HashMap<>();
        for (String pair : q == null ? new String[0] : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String utf8(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }

    /** JSON with every non-ASCII char escaped, so the app reads it whatever its platform charset. */
    private static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length());
        for (char c : json.toCharArray()) b.append(c < 128 ? "" + c : String.format("\\u%04x", (int) c));
        return b.toString();
    }

    private static void send(HttpServletResponse res, String type, byte[] bytes) throws Exception {
        res.setContentType(type);
        res.setContentLength(bytes.length);
        res.getOutputStream().write(bytes);
    }
}
