package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend server, which is not part of this project and cannot be reached:
 * a small HTTP server (the JDK's com.sun.net.httpserver and fastjson, no Android classes) that
 * answers the calls of the backend contract. It keeps its state in memory, seeded from a JSON data
 * file (stubs/backend/data.json), and serves blank placeholder images for the images it names.
 * <p>
 * Run: java backend.Backend &lt;port&gt; &lt;data file&gt;
 */
public class Backend {
    /** The status of a successful answer. */
    static final int OK = 10000;

    private final HttpServer server;
    /** The whole state, seeded from the data file. */
    final JSONObject data;
    /** The last code sent to each phone. */
    private final Map<String, String> codes = new HashMap<>();
    /** The user id of each live login token. */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Random random = new Random();

    public Backend(int port, String dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static Backend start(int port, String dataFile) throws IOException {
        Backend backend = new Backend(port, dataFile);
        backend.server.start();
        return backend;
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("backend stand-in on " + backend.url() + " with " + args[1]);
    }

    /** The address to put in internbird.api. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last code sent to a phone, as the SMS gateway would have delivered it. */
    public synchronized String codeSentTo(String phone) {
        return codes.get(phone);
    }

    /** One user of the data, by phone, or null. */
    public synchronized JSONObject userByPhone(String phone) {
        for (Object o : data.getJSONArray("users")) {
            if (phone.equals(((JSONObject) o).getString("phone"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            System.out.println("backend: " + method + " " + path + " " + params);
            Object answer;
            synchronized (this) {
                answer = route(method, path, params, base);
            }
            if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer != null) {
                send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such call: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers one call: a JSON envelope, the bytes of an image, or null for an unknown call. */
    private Object route(String method, String path, Map<String, String> params, String base) {
        if (path.startsWith("/img/")) {
            return placeholder(path.substring(5), params.get("size"));
        }
        if ("GET".equals(method) && "/v1/openScreen".equals(path)) {
            return openScreen(params.get("size"), base);
        }
        if (!"POST".equals(method)) {
            return null;
        }
        JSONObject option = params.containsKey("option") ? JSON.parseObject(params.get("option")) : new JSONObject();
        switch (path) {
            case "/v1/sendCode":
                return sendCode(option.getString("phone"));
            case "/v1/register":
                return register(option);
            case "/v1/login":
                return login(option.getString("user"), option.getString("password"));
            case "/v1/pwd/reset":
                return resetPassword(option);
            default:
                return null;
        }
    }

    /** Sends a 6-digit code by SMS: here it goes to the log and is kept for the check. */
    private JSONObject sendCode(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(20001, "手机号格式错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("backend: SMS to " + phone + ": code " + code);
        return ok(null);
    }

    /** True once when the code is the last one sent to the phone; the code is then used up. */
    private boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private JSONObject register(JSONObject option) {
        String phone = option.getString("phone");
        if (userByPhone(phone) != null) {
            return fail(20002, "该手机号已注册");
        }
        if (!useCode(phone, option.getString("code"))) {
            return fail(20003, "验证码错误");
        }
        long uid = 10000;
        for (Object o : data.getJSONArray("users")) {
            uid = Math.max(uid, ((JSONObject) o).getLongValue("uid"));
        }
        JSONObject user = new JSONObject();
        user.put("uid", uid + 1);
        user.put("phone", phone);
        user.put("password", option.getString("password"));
        user.put("nick_name", phone);
        data.getJSONArray("users").add(user);
        return ok(null);
    }

    private JSONObject login(String account, String password) {
        JSONObject user = account == null ? null : userByPhone(account);
        if (user == null) {
            return fail(20004, "账号不存在");
        }
        if (!user.getString("password").equals(password)) {
            return fail(20005, "密码错误");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getLong("uid"));
        JSONObject answer = new JSONObject();
        answer.put("uid", user.getLong("uid"));
        answer.put("auth_token", token);
        return ok(answer);
    }

    private JSONObject resetPassword(JSONObject option) {
        String phone = option.getString("account_name");
        JSONObject user = phone == null ? null : userByPhone(phone);
        if (user == null) {
            return fail(20004, "账号不存在");
        }
        if (!useCode(phone, option.getString("code"))) {
            return fail(20003, "验证码错误");
        }
        user.put("password", option.getString("password"));
        return ok(null);
    }

    /** The open-screen image at the display's size, or "" when the data file names none. */
    private JSONObject openScreen(String size, String base) {
        JSONObject screen = data.getJSONObject("open_screen");
        String img = screen.getString("img");
        JSONObject answer = new JSONObject();
        answer.put("img", img.isEmpty() ? "" : base + "/img/" + img + (size == null ? "" : "?size=" + size));
        answer.put("redirect_url", screen.getString("redirect_url"));
        return ok(answer);
    }

    /** A blank PNG of one colour, which the name picks, at the size "w*h" (320*480 by default). */
    private static byte[] placeholder(String name, String size) {
        int w = 320;
        int h = 480;
        if (size != null && size.matches("\\d{1,4}\\*\\d{1,4}")) {
            w = Math.max(1, Integer.parseInt(size.split("\\*")[0]));
            h = Math.max(1, Integer.parseInt(size.split("\\*")[1]));
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static JSONObject ok(Object data) {
        JSONObject answer = new JSONObject();
        answer.put("status", OK);
        answer.put("desc", "成功");
        answer.put("data", data == null ? new JSONObject() : data);
        return answer;
    }

    static JSONObject fail(int status, String desc) {
        JSONObject answer = new JSONObject();
        answer.put("status", status);
        answer.put("desc", desc);
        answer.put("data", new JSONObject());
        return answer;
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
