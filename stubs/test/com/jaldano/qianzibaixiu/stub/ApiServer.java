/*
 * Stands in for the vendor's HTTP API (accounts with emailed captchas, profile, day records, ECG
 * reports, feedback, app and firmware versions), which can't be reached here: a small working
 * replacement written from the app's calls, on the JDK's com.sun.net.httpserver, started in-process
 * on a free loopback port, state kept in memory. Tests and the start point the system property
 * api.host at url(). Answers {"ret":0,"message":...,"data":...}; a failure has a non-zero ret:
 * 401 bad or missing token, 10102 no such user, 10103 wrong password, 10109 email already
 * registered, 10104 wrong captcha (a code the app doesn't know; it shows the message).
 */
package com.jaldano.qianzibaixiu.stub;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class ApiServer {

    private static final String[] FLAGS = {"arrhythmia", "tachycardia", "bradycardia", "asystole", "missed_beat", "premature"};
    private static final String[] HRV = {"psy_stress", "phy_stree", "stress_index", "phy_quality", "heart_func_age", "heart_rate"};

    private static class Account {
        int id;
        String password;
        final Map<String, Object> profile = new LinkedHashMap<>();
        final List<Map<String, Object>> records = new ArrayList<>();
        final List<Map<String, Object>> reports = new ArrayList<>();
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int appVersion = 1;
    private String appUrl;
    private String firmwareVersion;
    private String firmwareTime;
    private byte[] firmware;

    private ApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server with no accounts on a free loopback port. */
    public static ApiServer start() throws IOException {
        ApiServer api = new ApiServer();
        api.server.start();
        return api;
    }

    /** Scheme, host and port, e.g. "http://127.0.0.1:41234": the value for api.host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an account as user/signup would and returns a fresh access token of it. */
    public synchronized String addUser(String email, String password) {
        return login(newAccount(email, password)).get("access_token").toString();
    }

    /** The code of the last captcha mail sent to email, or null. */
    public synchronized String lastCaptcha(String email) {
        return outbox.get(email);
    }

    /** Newest app version that support/appversion tells (1 until set). */
    public synchronized void setAppVersion(int version, String downloadUrl) {
        appVersion = version;
        appUrl = downloadUrl;
    }

    /** Newest band firmware that app/hardver/1 tells; the file is served at url() + "/firmware.bin". */
    public synchronized void setFirmware(String version, String updateTime, byte[] file) {
        firmwareVersion = version;
        firmwareTime = updateTime;
        firmware = file;
    }

    /** The stored profile fields of email's account (live, empty until user/update). */
    public synchronized Map<String, Object> profile(String email) {
        return accounts.get(email).profile;
    }

    /** The stored day records of email's account (live). */
    public synchronized List<Map<String, Object>> records(String email) {
        return accounts.get(email).records;
    }

    /** The stored ECG reports of email's account in upload order (live). */
    public synchronized List<Map<String, Object>> reports(String email) {
        return accounts.get(email).reports;
    }

    /** The feedback received, each with contact and content. */
    public synchronized List<Map<String, String>> feedback() {
        return feedback;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/firmware.bin") && firmware != null) {
            send(ex, 200, "application/octet-stream", firmware);
            return;
        }
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object answer;
        try {
            answer = answer(path, p);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (answer == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object answer(String path, Map<String, String> p) {
        String email = p.get("email");
        Account account = email == null ? null : accounts.get(email);
        boolean codeOk = p.get("code") != null && p.get("code").equals(outbox.get(email));
        switch (path) {
            case "/app/hardver/1":
                Map<String, Object> fw = new LinkedHashMap<>();
                if (firmware != null) {
                    fw.put("ios_file", url() + "/firmware.bin");
                    fw.put("ios_version", firmwareVersion);
                    fw.put("update_time", firmwareTime);
                }
                return fw;
            case "/user/captcha":
                if ("1".equals(p.get("type")) && account != null) return error(10109, "email already registered");
                if ("2".equals(p.get("type")) && account == null) return error(10102, "no such user");
                outbox.put(email, String.format("%06d", random.nextInt(1000000)));
                return ok(null);
            case "/user/signup":
                if (account != null) return error(10109, "email already registered");
                if (!codeOk) return error(10104, "wrong captcha");
                return ok(login(newAccount(email, p.get("password"))));
            case "/user/login":
                if (account == null) return error(10102, "no such user");
                if (!account.password.equals(p.get("password"))) return error(10103, "wrong password");
                return ok(login(account));
            case "/user/resetpwd":
                if (account == null) return error(10102, "no such user");
                if (!codeOk) return error(10104, "wrong captcha");
                account.password = p.get("password");
                return ok(null);
        }
        Account user = tokens.get(p.get("access_token"));
        if (user == null) return error(401, "not logged in");
        switch (path) {
            case "/user/view":
                Map<String, Object> data = new LinkedHashMap<>(user.profile);
                data.put("id", user.id);
                return ok(data);
            case "/user/update":
                for (Map.Entry<String, String> e : p.entrySet()) {
                    String k = e.getKey();
                    if (!k.equals("access_token")) {
                        user.profile.put(k, k.startsWith("menses_") ? Integer.valueOf(e.getValue()) : e.getValue());
                    }
                }
                return ok(null);
            case "/record/upload":
                List<Map<String, Object>> days = gson.fromJson(p.get("data"), new TypeToken<List<Map<String, Object>>>() {}.getType());
                int stored = 0;
                for (Map<String, Object> day : days) {
                    day.put("user_id", user.id);
                    // a day the server already holds for that band is kept as it is
                    if (user.records.stream().noneMatch(r -> r.get("date").equals(day.get("date")) && r.get("identifier").equals(day.get("identifier")))) {
                        user.records.add(day);
                        stored++;
                    }
                }
                return ok(stored);
            case "/record/meta":
                List<Map<String, Object>> ofDate = new ArrayList<>();
                for (Map<String, Object> r : user.records) {
                    if (r.get("date").equals(p.get("date"))) ofDate.add(r);
                }
                return ok(ofDate);
            case "/ecg/upload":
                Map<String, Object> report = new LinkedHashMap<>();
                report.put("user_id", user.id);
                report.put("measure_time", p.get("measure_time"));
                int abnormal = 0;
                for (String k : FLAGS) {
                    int v = Integer.parseInt(p.get(k));
                    report.put(k, v);
                    if (v != 0) abnormal = 1;
                }
                report.put("is_abnormal", abnormal);
                for (String k : HRV) report.put(k, Integer.parseInt(p.get(k)));
                report.put("nerve", Double.parseDouble(p.get("nerve")));
                user.reports.add(report);
                return ok(null);
            case "/ecg/list":
                List<Map<String, Object>> list = new ArrayList<>(user.reports);
                Collections.reverse(list);
                list.sort(Comparator.comparing((Map<String, Object> r) -> (String) r.get("measure_time")).reversed());
                int limit = p.containsKey("limit") ? Integer.parseInt(p.get("limit")) : list.size();
                return ok(list.subList(0, Math.min(limit, list.size())));
            case "/support/feedback":
                Map<String, String> fb = new LinkedHashMap<>();
                fb.put("contact", p.get("contact"));
                fb.put("content", p.get("content"));
                feedback.add(fb);
                return ok(null);
            case "/support/appversion":
                Map<String, Object> version = new LinkedHashMap<>();
                version.put("version", appVersion);
                version.put("download_url", appUrl);
                return ok(version);
        }
        return null;
    }

    private Account newAccount(String email, String password) {
        Account account = new Account();
        account.id = accounts.size() + 1;
        account.password = password;
        accounts.put(email, account);
        return account;
    }

    private Map<String, Object> login(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("access_token", token);
        data.put("is_first", account.profile.isEmpty() ? 1 : 0);
        return data;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = error(0, "success");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> error(int ret, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ret", ret);
        m.put("message", message);
        return m;
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
