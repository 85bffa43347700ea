// Stands in for the game's backend server, which cannot be had here: the device/channel registry, the content
// filter (audit mode), the app update check and its APK, WeChat binding, splash eCPM reports and the policy,
// agreement and examine pages. A small HTTP/1.1 server on a free loopback port; the app reaches it through
// UrlConfig's setting app.baseUrl. Run alone: see README "Backend stand-in".
package com.tornetra.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One accept thread on a cached pool of daemon threads hands each connection to serve, which reads
 * the request line, the headers and a body of Content-Length bytes, routes the request, and writes
 * one response with Connection: close. POST bodies are parsed as JSON, and their phead object
 * supplies the device, channel and version. GET and HEAD serve the APK and generated HTML pages.
 * The public fields can be changed while the server runs. The update check builds its download URL
 * from the request's Host header, so the APK path follows latestVersionCode. A runtime error while
 * routing becomes a 400 response carrying the exception text.
 */
public class StubBackend {
    /** Channels the content filter keeps in audit mode (setting stub.auditChannels, comma separated). */
    public final Set<String> auditChannels = ConcurrentHashMap.newKeySet();
    /** The newest version (settings stub.versionCode, stub.versionName, stub.forceUpdate). */
    public volatile int latestVersionCode = Integer.getInteger("stub.versionCode", 2);
    public volatile String latestVersionName = System.getProperty("stub.versionName", "1.0.3");
    public volatile boolean forceUpdate = Boolean.getBoolean("stub.forceUpdate");
    public volatile String updateDescription = "修复已知问题，优化游戏体验";
    /** The newest version's APK bytes. */
    public volatile byte[] apk = new byte[256 * 1024];
    /** Serve a Content-Md5 that does not match the APK. */
    public volatile boolean wrongApkMd5;

    /** Each device (phoneid, else deviceid) with the channel of its first request. */
    public final Map<String, String> originalChannels = new ConcurrentHashMap<>();
    private final Map<String, String> wechatBindings = new ConcurrentHashMap<>();
    private final List<Integer> ecpms = new CopyOnWriteArrayList<>();
    private ServerSocket serverSocket;
    private ExecutorService workers;
    private String baseUrl;

    public StubBackend() {
        for (String channel : System.getProperty("stub.auditChannels", "").split(",")) {
            if (!channel.trim().isEmpty()) auditChannels.add(channel.trim());
        }
        new Random(latestVersionCode).nextBytes(apk);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new StubBackend().start(Integer.getInteger("stub.port", 0)));
        Thread.currentThread().join(); // serves until killed
    }

    /** Starts on a free loopback port; returns the base URL. */
    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(port, 50, loopback);
        baseUrl = "http://" + loopback.getHostAddress() + ":" + serverSocket.getLocalPort();
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        ServerSocket listening = serverSocket;
        workers.execute(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket client = listening.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return baseUrl;
    }

    public synchronized void stop() throws IOException {
        serverSocket.close();
        workers.shutdownNow();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The eCPM values reported so far. */
    public List<Integer> getEcpms() {
        return ecpms;
    }

    /** The WeChat bindings so far, uid to openId. */
    public Map<String, String> getWechatBindings() {
        return wechatBindings;
    }

    private static final class Response {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            InputStream in = new BufferedInputStream(client.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0, n; read < body.length && (n = in.read(body, read, body.length - read)) > 0; ) read += n;
            String method = parts[0];
            String path = parts.length > 1 ? parts[1].split("\\?")[0] : "/";
            String host = headers.containsKey("host") ? "http://" + headers.get("host") : baseUrl;
            Response response;
            try {
                response = route(method, path, host, body);
            } catch (RuntimeException e) {
                response = new Response(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            write(client.getOutputStream(), response, !"HEAD".equals(method));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private Response route(String method, String path, String host, byte[] body) {
        if ("POST".equals(method)) {
            JSONObject request = body.length == 0 ? new JSONObject() : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            JSONObject phead = request.getJSONObject("phead");
            if (phead == null) phead = new JSONObject();
            switch (path) {
                case "/callshow-account/api/user/setDeviceInfo": return setDeviceInfo(phead);
                case "/callshow-account/api/common_filter": return commonFilter(phead);
                case "/callshow-account/api/sys/app/update": return checkUpdate(phead, host);
                case "/fast-account/api/cashOut/bindWeChat": return bindWeChat(request);
                case "/callshow-account/api/user/openScreenECPM": return uploadEcpm(request);
                default: return new Response(404, "text/plain", new byte[0]);
            }
        }
        if (("GET".equals(method) || "HEAD".equals(method))) {
            if (path.equals(apkPath())) return apkFile();
            if (path.startsWith("/pages/") && path.endsWith(".html")) return page(path.substring(7, path.length() - 5));
        }
        return new Response(404, "text/plain", new byte[0]);
    }

    // The device (phoneid, else deviceid) keeps the channel of its first request.
    private Response setDeviceInfo(JSONObject phead) {
        String device = phead.getString("phoneid");
        if (device == null || device.isEmpty()) device = phead.getString("deviceid");
        if (device == null || device.isEmpty()) return result(1, "缺少设备标识", null);
        String channel = phead.getString("channel");
        String original = channel == null || channel.isEmpty()
                ? originalChannels.get(device) : originalChannels.putIfAbsent(device, channel);
        JSONObject data = new JSONObject();
        data.put("originalChannel", original != null ? original : channel);
        return result(0, "ok", data);
    }

    private Response commonFilter(JSONObject phead) {
        String channel = phead.getString("channel");
        JSONObject data = new JSONObject();
        data.put("examine", channel != null && auditChannels.contains(channel));
        return result(0, "ok", data);
    }

    private Response checkUpdate(JSONObject phead, String host) {
        JSONObject data = new JSONObject();
        boolean newer = latestVersionCode > phead.getIntValue("cversion");
        data.put("updateFlag", newer);
        if (newer) {
            JSONObject config = new JSONObject();
            config.put("downUrl", host + apkPath());
            config.put("versionName", latestVersionName);
            int length = apk.length;
            config.put("size", length >= 1 << 20
                    ? String.format(Locale.ROOT, "%.1fMB", length / 1048576.0)
                    : String.format(Locale.ROOT, "%.1fKB", length / 1024.0));
            config.put("forceUpdate", forceUpdate);
            config.put("description", updateDescription);
            data.put("config", config);
        }
        return result(0, "ok", data);
    }

    private Response bindWeChat(JSONObject request) {
        String openId = request.getString("openId");
        if (openId == null || openId.isEmpty()) return result(1, "缺少openid，绑定微信失败", null);
        wechatBindings.put(String.valueOf(request.getString("uid")), openId);
        return result(0, "ok", new JSONObject());
    }

    private Response uploadEcpm(JSONObject request) {
        Integer ecpm = request.getInteger("ecpm");
        if (ecpm == null) return result(1, "缺少ecpm", null);
        ecpms.add(ecpm);
        return result(0, "ok", null);
    }

    private String apkPath() {
        return "/download/app-" + latestVersionCode + ".apk";
    }

    private Response apkFile() {
        byte[] bytes = apk;
        Response response = new Response(200, "application/vnd.android.package-archive", bytes);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(bytes);
            if (wrongApkMd5) md5[0] ^= 1;
            // exact spelling: the app looks the header up by this name
            response.headers.put("Content-Md5", Base64.getEncoder().encodeToString(md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return response;
    }

    private Response page(String name) {
        String title;
        String links = "";
        switch (name) {
            case "policy": title = "隐私政策"; break;
            case "agreement": title = "用户服务协议"; break;
            case "feedback": title = "意见反馈"; break;
            case "examine":
                title = "动物消消乐";
                links = "<p><a href=\"agreement.html\">用户服务协议</a></p><p><a href=\"policy.html\">隐私政策</a></p>"
                        + "<p><a href=\"feedback.html\">意见反馈</a></p>";
                break;
            default: return new Response(404, "text/plain", new byte[0]);
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + links + "</body></html>";
        return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static Response result(int code, String message, Object data) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        json.put("data", data);
        return new Response(200, "application/json; charset=utf-8", json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static void write(OutputStream out, Response response, boolean withBody) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status)
                .append(response.status == 200 ? " OK" : response.status == 404 ? " Not Found" : " Bad Request")
                .append("\r\nContent-Type: ").append(response.type)
                .append("\r\nContent-Length: ").append(response.body.length)
                .append("\r\nConnection: close\r\n");
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (withBody) out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }
}
