/*
 * Answers the app's HTTP calls from a JDK HttpServer running on a cached thread pool. For each
 * call, handle merges the query parameters with the form-body parameters of a POST, then routes
 * the call while holding the instance lock; the public readers take the same lock. Every route but
 * images and files answers with a JSON envelope of status, desc and data, where OK marks success.
 * A logged-in user is the one whose uid header matches the user of the auth_token header.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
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
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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
    /** Upload tokens handed out, and the files uploaded with them, by key. */
    private final Set<String> upTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();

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

    /** One list of the data, such as the feedback received. */
    public synchronized JSONArray records(String name) {
        return data.getJSONArray(name);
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
            byte[] body = ex.getRequestBody().readAllBytes();
            // Qiniu's form upload takes token, key and file as multipart form fields and answers
            // with the file's hash as well as its key. This handler differs: it reads token and
            // key from the query string, stores the whole raw request body as the file, and
            // answers with the key alone.
            if ("/upload".equals(path)) {
                synchronized (this) {
                    // The upload host's side: a file with the key and token it was given.
                    if (upTokens.contains(params.get("token"))) {
                        files.put(params.get("key"), body);
                        send(ex, 200, "application/json", JSON.toJSONString(new JSONObject().fluentPut("key", params.get("key"))).getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
                    }
                }
                return;
            }
            if ("POST".equals(method)) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            System.out.println("backend: " + method + " " + path + " " + params);
            Object answer;
            synchronized (this) {
                answer = route(method, path, params, base, ex.getRequestHeaders());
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
    private Object route(String method, String path, Map<String, String> params, String base, Headers headers) {
        if (path.startsWith("/img/")) {
            return placeholder(path.substring(5), params.get("size"));
        }
        if (path.startsWith("/files/")) {
            return files.get(path.substring(7));
        }
        JSONObject user = user(headers);
        if (user == null && path.matches("/v1/(private|favorite|sub|user|account|upload)/.*|/v1/(quitLogin|sendEmail)")) {
            return fail(20006, "请先登录");
        }
        if ("GET".equals(method)) {
            if (path.startsWith("/v1/job/status/")) {
                return jobStatus(path.substring(15), user, base);
            }
            if (path.startsWith("/v1/company/status/")) {
                return companyStatus(path.substring(19), user, base);
            }
            switch (path) {
                case "/v1/openScreen":
                    return openScreen(params.get("size"), base);
                case "/v1/ad/list":
                    return ads(params.get("category_id"), base);
                case "/v1/b2/j/search":
                    return searchJobs(params, headers, base);
                case "/v1/c/search":
                    return searchCompanies(params, headers, base);
                case "/v1/getCity":
                    return ok(new JSONObject().fluentPut("city", data.getJSONArray("provinces")));
                case "/v1/getJobType":
                    return ok(new JSONObject().fluentPut("job_type", data.getJSONArray("job_types")));
                case "/v1/getHotWords":
                    return ok(new JSONObject().fluentPut("hotWords", data.getJSONArray("hot_words")));
                case "/v1/j/search/suggest":
                    return suggest(params.get("key"));
                case "/v1/private/resume/get":
                    return ok(resumeOf(user));
                case "/v1/user/getInfo":
                    return userInfo(user);
                case "/v1/upload/upToken":
                    String token = UUID.randomUUID().toString();
                    upTokens.add(token);
                    return ok(new JSONObject().fluentPut("uptoken", token));
                case "/v1/favorite/list":
                    return favoriteList(user, params, headers, base);
                case "/v1/private/getConditionList":
                    return deliveries(user, params, headers, base, false);
                case "/v1/private/getOutList":
                    return deliveries(user, params, headers, base, true);
                case "/v1/private/fast/list":
                    return fastList(user, number(params, "status"));
                case "/v1/private/visit/list":
                    return visits(user);
                case "/v1/private/notice/list":
                    return notices(user);
                case "/v1/sub/getInfo":
                    return ok(new JSONObject().fluentPut("isSub", user.containsKey("sub")).fluentPut("sub", user.get("sub")));
                default:
                    return null;
            }
        }
        if (!"POST".equals(method)) {
            return null;
        }
        JSONObject option = params.containsKey("option") ? JSON.parseObject(params.get("option")) : new JSONObject();
        if (path.startsWith("/v1/private/resume/update/")) {
            return updateResume(user, path.substring(26), option);
        }
        switch (path) {
            case "/v1/sendCode":
                return sendCode(option.getString("phone"));
            case "/v1/register":
                return register(option);
            case "/v1/login":
                return login(option.getString("user"), option.getString("password"));
            case "/v1/pwd/reset":
                return resetPassword(option);
            case "/v1/favorite/add":
                return addFavorite(user, option);
            case "/v1/favorite/cancel":
                return cancelFavorite(user, option);
            case "/v1/private/resume/delivery":
                return deliver(user, option);
            case "/v1/sub/setting":
                return subscribe(user, option);
            case "/v1/private/fast/deal":
                return dealFast(user, option.getLongValue("id"), option.getIntValue("status"));
            case "/v1/favorite/empty":
                favorites(user, option.getString("type")).clear();
                return ok(null);
            case "/v1/user/updateBase":
                for (String key : new String[]{"avatar", "nick_name"}) {
                    if (option.containsKey(key)) {
                        user.put(key, option.getString(key));
                    }
                }
                return ok(null);
            case "/v1/account/updatePass":
                if (!user.getString("password").equals(option.getString("old_pass"))) {
                    return fail(20016, "原密码错误");
                }
                user.put("password", option.getString("new_pass"));
                return ok(null);
            case "/v1/user/updatePhone":
                return updatePhone(user, option.getString("phone"), option.getString("code"));
            case "/v1/sendEmail":
                // The mail gateway is an outside service: the confirmation goes to the log, and the address counts as confirmed.
                System.out.println("backend: mail to " + option.getString("address") + ": confirm your address");
                user.put("email", option.getString("address"));
                user.put("email_validated", true);
                return ok(null);
            case "/v1/quitLogin":
                tokens.remove(headers.getFirst("auth_token"));
                return ok(null);
            case "/v1/feedback":
                if (!data.containsKey("feedback")) {
                    data.put("feedback", new JSONArray());
                }
                data.getJSONArray("feedback").add(option.fluentPut("uid", headers.getFirst("uid")));
                return ok(null);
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

    /** The logged-in user of a call (headers uid and auth_token), or null. */
    private JSONObject user(Headers headers) {
        String uid = headers.getFirst("uid");
        Long owner = tokens.get(headers.getFirst("auth_token"));
        return uid == null || owner == null || !uid.equals(owner.toString()) ? null : find("users", "uid", owner);
    }

    /** The item of a data array whose key has the value id, or null. */
    private JSONObject find(String array, String key, long id) {
        for (Object o : data.getJSONArray(array)) {
            if (((JSONObject) o).getLongValue(key) == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static int number(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private String cityName(int cityId) {
        for (Object p : data.getJSONArray("provinces")) {
            for (Object c : ((JSONObject) p).getJSONArray("city")) {
                if (((JSONObject) c).getIntValue("city_id") == cityId) {
                    return ((JSONObject) c).getString("city_name");
                }
            }
        }
        return "";
    }

    /** The sub type of a job with its group and parent type. */
    private JSONObject typeOf(JSONObject job) {
        for (Object p : data.getJSONArray("job_types")) {
            JSONObject parent = (JSONObject) p;
            for (Object g : parent.getJSONArray("sub_types")) {
                for (Object s : ((JSONObject) g).getJSONArray("group_values")) {
                    JSONObject sub = (JSONObject) s;
                    if (sub.getIntValue("sub_type_id") == job.getIntValue("sub_type_id")) {
                        JSONObject type = new JSONObject();
                        type.put("type", sub.getString("sub_type_name"));
                        type.put("type_id", sub.getIntValue("sub_type_id"));
                        type.put("group_id", ((JSONObject) g).getIntValue("group_id"));
                        type.put("parent_type", parent.getString("parent_type_name"));
                        type.put("parent_type_id", parent.getIntValue("parent_type_id"));
                        return type;
                    }
                }
            }
        }
        throw new IllegalStateException("no sub type for job " + job.getLongValue("jid"));
    }

    private static boolean online(JSONObject job) {
        return job.getIntValue("state") == 1;
    }

    /** A job as the lists show it. */
    private JSONObject jobItem(JSONObject job, String base) {
        JSONObject company = find("companies", "cid", job.getLongValue("company_id"));
        JSONObject type = typeOf(job);
        JSONObject item = new JSONObject(true);
        item.put("jid", job.getLongValue("jid"));
        item.put("status", 0);
        item.put("type", type.get("type"));
        item.put("type_id", type.get("type_id"));
        item.put("parent_type", type.get("parent_type"));
        item.put("parent_type_id", type.get("parent_type_id"));
        for (String key : new String[]{"name", "min_payment", "max_payment", "workdays"}) {
            item.put(key, job.get(key));
        }
        item.put("city", cityName(job.getIntValue("city_id")));
        for (String key : new String[]{"education", "company_id", "user_id", "refresh_time", "create_time"}) {
            item.put(key, job.getLongValue(key));
        }
        item.put("delivery_time", 0);
        item.put("address", job.getString("address"));
        item.put("company_avatar", base + "/img/" + company.getString("avatar"));
        item.put("company_name", company.getString("name"));
        for (String key : new String[]{"channel_type", "redirect_uri", "hr_email", "hr_phone"}) {
            item.put(key, job.get(key));
        }
        item.put("interview_time", 0);
        return item;
    }

    /** A company as the lists show it. */
    private JSONObject companyItem(JSONObject company, String base) {
        JSONObject item = new JSONObject(true);
        item.put("cid", company.getLongValue("cid"));
        item.put("avatar", base + "/img/" + company.getString("avatar"));
        item.put("name", company.getString("name"));
        item.put("type", company.getString("type"));
        item.put("city", cityName(company.getIntValue("city_id")));
        item.put("scale_type", company.getIntValue("scale_type"));
        return item;
    }

    /** The list time of a call: page 1 starts a list now, later pages send it back in intern_list_ts. */
    private static long listTime(Map<String, String> params, Headers headers) {
        String ts = headers.getFirst("intern_list_ts");
        return number(params, "page") > 1 && ts != null && !ts.isEmpty() ? Long.parseLong(ts) : System.currentTimeMillis();
    }

    /** One page (10 items) of a list, with the count of pages and the list time. */
    private static JSONObject page(String name, List<JSONObject> items, Map<String, String> params, long time) {
        int from = (Math.max(1, number(params, "page")) - 1) * 10;
        JSONObject answer = new JSONObject();
        answer.put(name, items.subList(Math.min(from, items.size()), Math.min(from + 10, items.size())));
        answer.put("pages", (items.size() + 9) / 10);
        answer.put("timestamp", time);
        return ok(answer);
    }

    private JSONObject ads(String categoryId, String base) {
        JSONArray ads = new JSONArray();
        for (Object o : data.getJSONArray("ads")) {
            JSONObject ad = (JSONObject) o;
            if (categoryId == null || categoryId.equals(ad.getString("category_id"))) {
                JSONObject item = new JSONObject(true);
                item.put("type_id", ad.getIntValue("type_id"));
                item.put("title", ad.getString("title"));
                item.put("url", ad.getString("url"));
                item.put("image", new JSONObject().fluentPut("url", base + "/img/" + ad.getString("image")));
                ads.add(item);
            }
        }
        return ok(new JSONObject().fluentPut("ads", ads));
    }

    /** Pay bands in yuan a day: 0-50, 50-100, 100-200, 200-500, 500+ (lower bound included). */
    private static final int[] BANDS = {0, 50, 100, 200, 500, Integer.MAX_VALUE};

    /** True when the job's pay a day overlaps the band; a job without pay (面议) matches no band. */
    private static boolean inBand(JSONObject job, int band) {
        double payDays = job.getIntValue("channel_type") >= 3 ? 250 : 1;
        double min = job.getIntValue("min_payment") / payDays;
        double max = job.getIntValue("max_payment") / payDays;
        return max > 0 && min < BANDS[band] && max >= BANDS[band - 1];
    }

    private JSONObject searchJobs(Map<String, String> params, Headers headers, String base) {
        long time = listTime(params, headers);
        int city = number(params, "cid");
        String ct = params.get("ct");
        List<String> channels = ct == null || ct.isEmpty() ? null : List.of(ct.split(","));
        String k = params.get("k");
        int group = number(params, "jt");
        int band = number(params, "pt");
        int workdays = number(params, "wk");
        int education = number(params, "et");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : data.getJSONArray("jobs")) {
            JSONObject job = (JSONObject) o;
            JSONObject type = typeOf(job);
            String companyName = find("companies", "cid", job.getLongValue("company_id")).getString("name");
            if (online(job) && job.getLongValue("refresh_time") <= time
                    && (city == 0 || job.getIntValue("city_id") == city)
                    && (channels == null || channels.contains(job.getString("channel_type")))
                    && (k == null || k.isEmpty() || job.getString("name").contains(k) || type.getString("type").contains(k)
                        || type.getString("parent_type").contains(k) || companyName.contains(k))
                    && (group == 0 || type.getIntValue("group_id") == group)
                    && (band < 1 || band > 5 || inBand(job, band))
                    && (workdays == 0 || job.getIntValue("workdays") == workdays)
                    && (education == 0 || job.getIntValue("education") == education)) {
                found.add(job);
            }
        }
        found.sort(Comparator.comparingLong((JSONObject job) -> job.getLongValue("refresh_time")).reversed());
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject job : found) {
            items.add(jobItem(job, base));
        }
        return page("jobs", items, params, time);
    }

    private JSONObject searchCompanies(Map<String, String> params, Headers headers, String base) {
        int city = number(params, "cid");
        List<JSONObject> items = new ArrayList<>();
        for (Object o : data.getJSONArray("companies")) {
            JSONObject company = (JSONObject) o;
            if (city == 0 || company.getIntValue("city_id") == city) {
                items.add(companyItem(company, base));
            }
        }
        items.sort(Comparator.comparingLong(company -> company.getLongValue("cid")));
        return page("companies", items, params, listTime(params, headers));
    }

    /** Names of online jobs that contain the key. */
    private JSONObject suggest(String key) {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (Object o : data.getJSONArray("jobs")) {
            JSONObject job = (JSONObject) o;
            if (key != null && !key.isEmpty() && names.size() < 10 && online(job) && job.getString("name").contains(key)) {
                names.add(job.getString("name"));
            }
        }
        return ok(new JSONObject().fluentPut("suggestion", names));
    }

    /** The user's favorite ids of a type ("job", "company" or "det"), made empty on first use. */
    private static JSONArray favorites(JSONObject user, String type) {
        if (!user.containsKey("favorites")) {
            user.put("favorites", new JSONObject());
        }
        JSONObject all = user.getJSONObject("favorites");
        if (!all.containsKey(type)) {
            all.put(type, new JSONArray());
        }
        return all.getJSONArray(type);
    }

    /** A page of the user's favorites of one type, newest first: jobs for job and det, companies for company. */
    private JSONObject favoriteList(JSONObject user, Map<String, String> params, Headers headers, String base) {
        String type = params.get("type");
        List<JSONObject> items = new ArrayList<>();
        JSONArray ids = favorites(user, type);
        for (int i = ids.size() - 1; i >= 0; i--) {
            long id = ids.getLongValue(i);
            items.add("company".equals(type) ? companyItem(find("companies", "cid", id), base) : jobItem(find("jobs", "jid", id), base));
        }
        return page("favorites", items, params, listTime(params, headers));
    }

    /** Binds a new phone to the account with the code sent to it. */
    private JSONObject updatePhone(JSONObject user, String phone, String code) {
        JSONObject owner = phone == null ? null : userByPhone(phone);
        if (owner != null && owner != user) {
            return fail(20002, "该手机号已注册");
        }
        if (!useCode(phone, code)) {
            return fail(20003, "验证码错误");
        }
        user.put("phone", phone);
        return ok(null);
    }

    private static boolean isFavorite(JSONObject user, String type, long id) {
        JSONArray ids = user == null ? null : favorites(user, type);
        return ids != null && ids.stream().anyMatch(o -> ((Number) o).longValue() == id);
    }

    private boolean delivered(JSONObject user, long jid) {
        return user != null && data.getJSONArray("deliveries").stream().anyMatch(o ->
                ((JSONObject) o).getLongValue("uid") == user.getLongValue("uid") && ((JSONObject) o).getLongValue("jid") == jid);
    }

    private JSONObject jobStatus(String jidText, JSONObject user, String base) {
        JSONObject job = jidText.matches("\\d{1,18}") ? find("jobs", "jid", Long.parseLong(jidText)) : null;
        if (job == null) {
            return fail(20007, "职位不存在");
        }
        long jid = job.getLongValue("jid");
        JSONObject company = find("companies", "cid", job.getLongValue("company_id"));
        JSONObject info = new JSONObject(true);
        info.put("company_id", job.getLongValue("company_id"));
        info.put("user_id", job.getLongValue("user_id"));
        info.put("name", job.getString("name"));
        info.put("company_name", company.getString("name"));
        info.put("remarks", JSON.toJSONString(job.getJSONObject("remarks")));
        info.put("address", job.getString("address"));
        info.put("company_avatar", base + "/img/" + company.getString("avatar"));
        info.put("state", job.getIntValue("state"));
        JSONObject answer = new JSONObject(true);
        answer.put("isDelivered", delivered(user, jid) ? 1 : 0);
        answer.put("isFavorite", isFavorite(user, "job", jid) ? 1 : 0);
        answer.put("job", info);
        return ok(answer);
    }

    private JSONObject companyStatus(String cidText, JSONObject user, String base) {
        JSONObject company = cidText.matches("\\d{1,18}") ? find("companies", "cid", Long.parseLong(cidText)) : null;
        if (company == null) {
            return fail(20008, "公司不存在");
        }
        long cid = company.getLongValue("cid");
        long onlineJobs = data.getJSONArray("jobs").stream()
                .filter(o -> ((JSONObject) o).getLongValue("company_id") == cid && online((JSONObject) o)).count();
        JSONObject info = new JSONObject(true);
        info.put("name", company.getString("name"));
        info.put("title", company.getString("title"));
        info.put("job_online_num", onlineJobs);
        info.put("avatar", base + "/img/" + company.getString("avatar"));
        JSONObject answer = new JSONObject(true);
        answer.put("isFavorite", isFavorite(user, "company", cid) ? 1 : 0);
        answer.put("company", info);
        return ok(answer);
    }

    /** The fields of a resume, with their values before the user fills them in. */
    private static final String RESUME = "{rid:0,name:'',male:0,birthday:0,address:'',phone:'',email:'',self_desc:'',"
            + "education_detail:[],project_exp:[],school_exp:[],inter_exp:[],skill:[],intern_expect_cid:0,intern_expect_city:'',"
            + "intern_expect_position:'',intern_expect_position_type:'',intern_expect_min_payment:0,intern_expect_days_type:0,"
            + "intern_expect_dur_type:0,is_public:0,refresh_time:0}";

    /** The user's resume with every field; rid 0 when the user has none yet. */
    private static JSONObject resumeOf(JSONObject user) {
        JSONObject resume = JSON.parseObject(RESUME);
        if (user.containsKey("resume")) {
            resume.putAll(user.getJSONObject("resume"));
        }
        return resume;
    }

    /** Stores the fields of a resume that the option names; rid 0 creates the user's resume. */
    private JSONObject updateResume(JSONObject user, String ridText, JSONObject option) {
        long rid = ridText.matches("\\d+") ? Long.parseLong(ridText) : -1;
        JSONObject resume = user.getJSONObject("resume");
        if (rid == 0 && resume == null) {
            long last = 0;
            for (Object o : data.getJSONArray("users")) {
                JSONObject other = ((JSONObject) o).getJSONObject("resume");
                last = Math.max(last, other == null ? 0 : other.getLongValue("rid"));
            }
            resume = new JSONObject(true).fluentPut("rid", last + 1);
            user.put("resume", resume);
        } else if (resume == null || rid != 0 && resume.getLongValue("rid") != rid) {
            return fail(20015, "简历不存在");
        }
        JSONObject fields = JSON.parseObject(RESUME);
        for (String key : option.keySet()) {
            Object value = option.get(key);
            if (fields.get(key) instanceof JSONArray && value instanceof String) {
                value = JSON.parseArray((String) value);
            }
            if (fields.containsKey(key) && !"rid".equals(key)) {
                resume.put(key, value);
            }
        }
        return ok(null);
    }

    /** The account's state as the 我的 tab shows it. */
    private static JSONObject userInfo(JSONObject user) {
        JSONObject resume = resumeOf(user);
        JSONObject info = new JSONObject(true);
        info.put("nick_name", user.getString("nick_name"));
        info.put("avatar", user.containsKey("avatar") ? user.getString("avatar") : "");
        info.put("hasResume", user.containsKey("resume") ? 1 : 0);
        info.put("resume_id", resume.getLongValue("rid"));
        info.put("is_public", resume.getIntValue("is_public"));
        info.put("hasRefresh", LocalDate.now().equals(Instant.ofEpochMilli(resume.getLongValue("refresh_time"))
                .atZone(ZoneId.systemDefault()).toLocalDate()) ? 1 : 0);
        info.put("phone_validated", user.containsKey("phone"));
        info.put("email_validated", user.getBooleanValue("email_validated"));
        return ok(new JSONObject().fluentPut("user", info));
    }

    /** Keeps the user's subscription: its keyword, city and the education, days and pay it asks for. */
    private static JSONObject subscribe(JSONObject user, JSONObject option) {
        JSONObject sub = new JSONObject(true);
        sub.put("key", option.getString("key"));
        sub.put("city", option.getString("city"));
        for (String key : new String[]{"city_id", "education", "workdays", "min_payment"}) {
            sub.put(key, option.getIntValue(key));
        }
        user.put("sub", sub);
        return ok(null);
    }

    private JSONObject addFavorite(JSONObject user, JSONObject option) {
        String type = option.getString("type");
        long id = option.getLongValue("id");
        JSONObject target = "job".equals(type) ? find("jobs", "jid", id) : "company".equals(type) ? find("companies", "cid", id) : null;
        if (target == null) {
            return fail(20009, "收藏对象不存在");
        }
        if (isFavorite(user, type, id)) {
            return fail(20010, "已收藏");
        }
        favorites(user, type).add(id);
        return ok(null);
    }

    private JSONObject cancelFavorite(JSONObject user, JSONObject option) {
        long id = option.getLongValue("id");
        JSONArray ids = favorites(user, option.getString("type"));
        if (ids == null || !ids.removeIf(o -> ((Number) o).longValue() == id)) {
            return fail(20011, "未收藏");
        }
        return ok(null);
    }

    private JSONObject deliver(JSONObject user, JSONObject option) {
        if (user.getJSONObject("resume") == null) {
            return fail(20012, "请先完善简历");
        }
        long jid = option.getLongValue("job_id");
        JSONObject job = find("jobs", "jid", jid);
        if (job == null) {
            return fail(20007, "职位不存在");
        }
        if (!online(job)) {
            return fail(20013, "职位已下线");
        }
        if (delivered(user, jid)) {
            return fail(20014, "已投递，不可重复投递");
        }
        JSONObject delivery = new JSONObject(true);
        delivery.put("uid", user.getLongValue("uid"));
        delivery.put("jid", jid);
        delivery.put("status", 1);
        delivery.put("delivery_time", System.currentTimeMillis());
        delivery.put("interview_time", 0);
        data.getJSONArray("deliveries").add(delivery);
        return ok(null);
    }

    /** The records of the user in a list of the data, newest first by the time field. */
    private List<JSONObject> recordsOf(JSONObject user, String name, String time) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : data.getJSONArray(name)) {
            if (((JSONObject) o).getLongValue("uid") == user.getLongValue("uid")) {
                out.add((JSONObject) o);
            }
        }
        out.sort((a, b) -> Long.compare(b.getLongValue(time), a.getLongValue(time)));
        return out;
    }

    /**
     * A page of the user's deliveries as jobs with their status and times: status 1 lists all, 2, 3 and 4 those in
     * that state; the outside list holds the deliveries to jobs of channels 2 and 4.
     */
    private JSONObject deliveries(JSONObject user, Map<String, String> params, Headers headers, String base, boolean outside) {
        long time = listTime(params, headers);
        int status = number(params, "status");
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject delivery : recordsOf(user, "deliveries", "delivery_time")) {
            JSONObject job = find("jobs", "jid", delivery.getLongValue("jid"));
            boolean out = job.getIntValue("channel_type") % 2 == 0;
            if (delivery.getLongValue("delivery_time") <= time && (outside ? out : status <= 1 || delivery.getIntValue("status") == status)) {
                JSONObject item = jobItem(job, base);
                for (String key : new String[]{"status", "delivery_time", "interview_time"}) {
                    item.put(key, delivery.getLongValue(key));
                }
                items.add(item);
            }
        }
        return page("jobs", items, params, time);
    }

    /** The quick-recruit requests companies sent the user, in one state: 1 waiting, 2 accepted, 3 refused, 4 expired. */
    private JSONObject fastList(JSONObject user, int status) {
        JSONArray fasts = new JSONArray();
        for (JSONObject fast : recordsOf(user, "fasts", "time")) {
            if (fast.getIntValue("status") == status) {
                JSONObject job = find("jobs", "jid", fast.getLongValue("jid"));
                JSONObject item = new JSONObject(true);
                item.put("id", fast.getLongValue("id"));
                item.put("name", job.getString("name"));
                item.put("time", fast.getLongValue("time"));
                item.put("company_name", find("companies", "cid", job.getLongValue("company_id")).getString("name"));
                item.put("city", cityName(job.getIntValue("city_id")));
                for (String key : new String[]{"workdays", "min_payment", "max_payment"}) {
                    item.put(key, job.getIntValue(key));
                }
                item.put("contact", fast.getString("contact"));
                fasts.add(item);
            }
        }
        return ok(new JSONObject().fluentPut("fasts", fasts));
    }

    /** Accepts (2) or refuses (3) a waiting request. */
    private JSONObject dealFast(JSONObject user, long id, int status) {
        for (JSONObject fast : recordsOf(user, "fasts", "time")) {
            if (fast.getLongValue("id") == id) {
                if (fast.getIntValue("status") != 1 || (status != 2 && status != 3)) {
                    return fail(20017, "该邀请已处理");
                }
                fast.put("status", status);
                return ok(null);
            }
        }
        return fail(20018, "邀请不存在");
    }

    /** The companies that looked at the user's resume, with today's and all visits. */
    private JSONObject visits(JSONObject user) {
        int today = 0;
        int all = 0;
        JSONArray visits = new JSONArray();
        for (JSONObject visit : recordsOf(user, "visits", "time")) {
            int count = visit.getIntValue("count");
            all += count;
            if (LocalDate.now().equals(Instant.ofEpochMilli(visit.getLongValue("time")).atZone(ZoneId.systemDefault()).toLocalDate())) {
                today += count;
            }
            visits.add(new JSONObject(true).fluentPut("company_name", find("companies", "cid", visit.getLongValue("company_id")).getString("name"))
                    .fluentPut("count", count).fluentPut("time", visit.getLongValue("time")));
        }
        return ok(new JSONObject().fluentPut("today_count", today).fluentPut("all_count", all).fluentPut("visits", visits));
    }

    private JSONObject notices(JSONObject user) {
        JSONArray notices = new JSONArray();
        for (JSONObject notice : recordsOf(user, "notices", "time")) {
            notices.add(new JSONObject(true).fluentPut("content", notice.getString("content")).fluentPut("time", notice.getLongValue("time")));
        }
        return ok(new JSONObject().fluentPut("notices", notices));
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
