// Stand-in for the site's server: home/login pages, session, user and live endpoints on 127.0.0.1,
// in-memory state seeded from /sitestub/site-data.json; every answer is computed from the request.
package sitestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class SiteServer {
    private static final String SESSION = "KZ_SESSION";
    private static final String JSSDK = "<script src=\"http://kzcdn.itc.cn/res/mobile/js/lib/kzjssdk.js\"></script>";

    /** One live stream of a site, with its chat room and scene config. */
    public static class Stream {
        public String siteId;
        public String streamName;
        public String ownerId;
        public String roomId;
        public int status;
        public String videoUrl;
        public String pullUrl;
        public String pushUrl;
        public long createdAt;
        public long lastActive;
        public String sceneName;
        public String introduce;
        public List<String> members = new CopyOnWriteArrayList<>();
        public List<String> acks = new CopyOnWriteArrayList<>();

        synchronized void ack(int newStatus, String sent) {
            status = newStatus;
            lastActive = now();
            acks.add(sent);
        }

        /** Returns the room id it replaces, or null. */
        synchronized String openRoom(String owner, String room) {
            String old = roomId;
            ownerId = owner;
            roomId = room;
            members.clear();
            members.add(owner);
            return old;
        }

        synchronized void join(String member) {
            if (!members.contains(member)) {
                members.add(member);
            }
        }

        synchronized void leave(String member) {
            members.remove(member);
        }

        synchronized void setScene(String name, String intro) {
            sceneName = name;
            introduce = intro;
        }

        synchronized void setVideoUrl(String url) {
            videoUrl = url;
        }

        synchronized Map<String, Object> toJson(boolean withMembers) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("siteId", siteId);
            map.put("streamName", streamName);
            map.put("ownerId", ownerId);
            map.put("roomId", roomId);
            map.put("status", status);
            map.put("videoUrl", videoUrl);
            map.put("pullUrl", pullUrl);
            map.put("createdAt", createdAt);
            map.put("lastActive", lastActive);
            if (withMembers) {
                map.put("members", new ArrayList<>(members));
            }
            return map;
        }
    }

    private final SiteData mData = SiteData.load();
    private final SecureRandom mRandom = new SecureRandom();
    private final byte[] mAvatarPng = avatarPng();
    private final Map<String, Stream> mStreams = new LinkedHashMap<>();
    private final Map<String, Stream> mRooms = new HashMap<>();
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, String[]> mTickets = new HashMap<>();
    private int mStreamCount;
    private int mRoomCount;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public static SiteServer start(int port) throws IOException {
        final SiteServer site = new SiteServer();
        site.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        site.mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                site.handle(ex);
            }
        });
        site.mExecutor = Executors.newCachedThreadPool();
        site.mServer.setExecutor(site.mExecutor);
        site.mServer.start();
        return site;
    }

    public static void main(String[] args) throws IOException {
        SiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : 8321);
        // The server's threads keep the JVM running.
        System.out.println(site.url());
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public synchronized Stream stream(String streamName) {
        return mStreams.get(streamName);
    }

    public synchronized String sessionUser(String token) {
        return mSessions.get(token);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
        } catch (Http.Failure f) {
            Http.error(ex, f.mCode, f.getMessage());
        } catch (RuntimeException e) {
            Http.error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path) throws IOException {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (get && path.equals("/account/login")) {
            login(ex);
        } else if (get && path.equals("/account/login/confirm")) {
            confirm(ex);
        } else if (get && path.equals("/account/logout")) {
            logout(ex);
        } else if (get && path.equals("/club/apiv1/me")) {
            me(ex);
        } else if (get && path.equals("/api/v1/user/session")) {
            session(ex);
        } else if (get && path.equals("/api/v1/user/info")) {
            userInfo(ex);
        } else if (get && path.startsWith("/avatar/") && path.endsWith(".png")) {
            avatar(ex, path);
        } else if (get && path.equals("/live/store/zhibo/validSite")) {
            Http.json(ex, 200, Collections.singletonMap("valid", site(Http.query(ex)).live));
        } else if (get && path.equals("/live/store/zhibo/validPhone")) {
            validPhone(ex);
        } else if (post && path.equals("/live/store/stream/create")) {
            createStream(ex);
        } else if (post && path.equals("/live/store/stream/ack")) {
            ack(ex);
        } else if (post && path.equals("/live/store/chat/room/create")) {
            createRoom(ex);
        } else if (get && path.equals("/live/store/stream/scene/room")) {
            Http.json(ex, 200, stream(Http.query(ex)).toJson(true));
        } else if (post && path.equals("/live/store/chat/room/join")) {
            Map<String, String> form = Http.form(ex);
            room(form).join(user(Http.need(form, "memberId")).userId);
            Http.empty(ex);
        } else if (post && path.equals("/live/store/chat/room/leave")) {
            Map<String, String> form = Http.form(ex);
            room(form).leave(user(Http.need(form, "memberId")).userId);
            Http.empty(ex);
        } else if (post && path.equals("/live/store/stream/scene/config")) {
            Map<String, String> form = Http.form(ex);
            stream(form).setScene(Http.need(form, "sceneName"), Http.need(form, "introduce"));
            Http.empty(ex);
        } else if (get && path.equals("/live/store/stream/scene/config")) {
            sceneConfig(ex);
        } else if (get && path.equals("/live/qcloud/appsign")) {
            Http.json(ex, 200, Collections.singletonMap("sign", appSign()));
        } else if (post && path.equals("/live/store/stream/scene/videoUrl")) {
            Map<String, String> form = Http.form(ex);
            stream(form).setVideoUrl(Http.need(form, "videoUrl"));
            Http.empty(ex);
        } else if (get && path.equals("/live/store/stream/list/all")) {
            list(ex);
        } else if (get && path.equals("/")) {
            homePage(ex);
        } else if (get && path.equals("/passport")) {
            passportPage(ex);
        } else if (get && (path.startsWith("/club/") || path.startsWith("/page/"))) {
            Http.html(ex, page(path.startsWith("/club/") ? "社区" : "页面", "", "<h1>" + path + "</h1>"
                    + "<p><a href=\"" + url() + "/\">首页</a></p>"));
        } else {
            throw new Http.Failure(404, "no such page: " + path);
        }
    }

    // ---- login and session ----

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> query = Http.query(ex);
        SiteData.User user = mData.user(query.get("user"));
        if (user == null) {
            throw new Http.Failure(403, "unknown user");
        }
        String target = absolute(query.get("redirect"));
        if ("2".equals(query.get("hop"))) {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            synchronized (this) {
                mTickets.put(ticket, new String[] {user.userId, target});
            }
            Http.redirect(ex, url() + "/account/login/confirm?ticket=" + ticket, null);
        } else {
            Http.redirect(ex, target, newSession(user.userId));
        }
    }

    private void confirm(HttpExchange ex) throws IOException {
        String[] ticket;
        synchronized (this) {
            ticket = mTickets.remove(Http.query(ex).get("ticket"));
        }
        if (ticket == null) {
            throw new Http.Failure(404, "unknown ticket");
        }
        Http.redirect(ex, ticket[1], newSession(ticket[0]));
    }

    private void logout(HttpExchange ex) throws IOException {
        String token = Http.cookie(ex, SESSION);
        if (token != null) {
            synchronized (this) {
                mSessions.remove(token);
            }
        }
        Http.redirect(ex, absolute(Http.query(ex).get("redirect")), SESSION + "=; Max-Age=0; Path=/");
    }

    private void me(HttpExchange ex) throws IOException {
        SiteData.User user = mData.user(sessionUser(Http.cookie(ex, SESSION)));
        if (user == null) {
            throw new Http.Failure(401, "not login");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userId", user.userId);
        map.put("nickyName", user.nickyName);
        map.put("mobile", user.mobile);
        Http.json(ex, 200, map);
    }

    private void session(HttpExchange ex) throws IOException {
        String userId = sessionUser(Http.query(ex).get("sessionId"));
        if (userId == null) {
            throw new Http.Failure(401, "not login");
        }
        Http.json(ex, 200, Collections.singletonMap("userDetail", Collections.singletonMap("userId", userId)));
    }

    private void userInfo(HttpExchange ex) throws IOException {
        SiteData.User user = user(Http.query(ex).get("userId"));
        Map<String, Object> avatar = new LinkedHashMap<>();
        avatar.put("tiny", url() + "/avatar/" + user.userId + "_tiny.png");
        avatar.put("large", url() + "/avatar/" + user.userId + "_large.png");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("userId", user.userId);
        map.put("nickyName", user.nickyName);
        map.put("avatar", avatar);
        Http.json(ex, 200, map);
    }

    private void avatar(HttpExchange ex, String path) throws IOException {
        String name = path.substring("/avatar/".length(), path.length() - ".png".length());
        int cut = name.lastIndexOf('_');
        user(cut < 0 ? name : name.substring(0, cut));
        Http.send(ex, 200, "image/png", mAvatarPng);
    }

    private String newSession(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (this) {
            mSessions.put(token, userId);
        }
        return SESSION + "=" + token + "; Path=/";
    }

    // ---- live ----

    private void validPhone(HttpExchange ex) throws IOException {
        Map<String, String> query = Http.query(ex);
        SiteData.Site site = site(query);
        boolean valid = site.live && site.liveMobiles.contains(Http.need(query, "phone"));
        Http.json(ex, 200, Collections.singletonMap("valid", valid));
    }

    private void createStream(HttpExchange ex) throws IOException {
        SiteData.Site site = site(Http.form(ex));
        if (!site.live) {
            throw new Http.Failure(403, "live not allowed");
        }
        Stream stream = new Stream();
        synchronized (this) {
            stream.siteId = site.siteId;
            stream.streamName = "s" + (++mStreamCount);
            stream.pushUrl = "rtmp://127.0.0.1/live/" + stream.streamName;
            stream.pullUrl = url() + "/live/" + stream.streamName + ".m3u8";
            stream.createdAt = now();
            stream.lastActive = stream.createdAt;
            mStreams.put(stream.streamName, stream);
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("streamName", stream.streamName);
        map.put("pushUrl", stream.pushUrl);
        map.put("pullUrl", stream.pullUrl);
        Http.json(ex, 200, map);
    }

    private void ack(HttpExchange ex) throws IOException {
        Map<String, String> form = Http.form(ex);
        Stream stream = stream(form);
        String status = Http.need(form, "status");
        if (!status.equals("1") && !status.equals("2") && !status.equals("3")) {
            throw new Http.Failure(400, "bad status " + status);
        }
        stream.ack(Integer.parseInt(status), status);
        Map<String, Object> full = stream.toJson(false);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("streamName", full.get("streamName"));
        map.put("status", full.get("status"));
        map.put("lastActive", full.get("lastActive"));
        Http.json(ex, 200, map);
    }

    private void createRoom(HttpExchange ex) throws IOException {
        Map<String, String> form = Http.form(ex);
        Stream stream = stream(form);
        String ownerId = user(Http.need(form, "ownerId")).userId;
        String roomId;
        synchronized (this) {
            roomId = "r" + (++mRoomCount);
            mRooms.remove(stream.openRoom(ownerId, roomId));
            mRooms.put(roomId, stream);
        }
        Http.json(ex, 200, Collections.singletonMap("roomId", roomId));
    }

    private void sceneConfig(HttpExchange ex) throws IOException {
        Stream stream = stream(Http.query(ex));
        Map<String, Object> map = new LinkedHashMap<>();
        synchronized (stream) {
            if (stream.sceneName == null) {
                throw new Http.Failure(404, "no scene config for " + stream.streamName);
            }
            map.put("sceneName", stream.sceneName);
            map.put("introduce", stream.introduce);
        }
        Http.json(ex, 200, map);
    }

    private void list(HttpExchange ex) throws IOException {
        Map<String, String> query = Http.query(ex);
        SiteData.Site site = site(query);
        int offset;
        try {
            offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        } catch (NumberFormatException e) {
            throw new Http.Failure(400, "bad offset");
        }
        List<Map<String, Object>> items = new ArrayList<>();
        synchronized (this) {
            for (Stream stream : mStreams.values()) {
                if (stream.siteId.equals(site.siteId)) {
                    items.add(0, stream.toJson(false));
                }
            }
        }
        // Stable sort: newest createdAt first; among equal times the later stream comes first.
        Collections.sort(items, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return Long.compare((Long) b.get("createdAt"), (Long) a.get("createdAt"));
            }
        });
        int from = Math.max(0, Math.min(offset, items.size()));
        Http.json(ex, 200, items.subList(from, Math.min(from + 20, items.size())));
    }

    private String appSign() {
        long now = now();
        String plain = "t=" + now + "&e=" + (now + 3600) + "&r=" + mRandom.nextInt(Integer.MAX_VALUE);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(mData.secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] hash = mac.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] fields = plain.getBytes(StandardCharsets.UTF_8);
            byte[] all = new byte[hash.length + fields.length];
            System.arraycopy(hash, 0, all, 0, hash.length);
            System.arraycopy(fields, 0, all, hash.length, fields.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- lookups (unknown ids -> 404) ----

    private SiteData.Site site(Map<String, String> params) {
        SiteData.Site site = mData.site(Http.need(params, "siteId"));
        if (site == null) {
            throw new Http.Failure(404, "unknown site " + params.get("siteId"));
        }
        return site;
    }

    private Stream stream(Map<String, String> params) {
        SiteData.Site site = site(params);
        Stream stream = stream(Http.need(params, "streamName"));
        if (stream == null || !stream.siteId.equals(site.siteId)) {
            throw new Http.Failure(404, "unknown stream " + params.get("streamName"));
        }
        return stream;
    }

    private Stream room(Map<String, String> params) {
        SiteData.Site site = site(params);
        Stream stream;
        synchronized (this) {
            stream = mRooms.get(Http.need(params, "roomId"));
        }
        if (stream == null || !stream.siteId.equals(site.siteId)) {
            throw new Http.Failure(404, "unknown room " + params.get("roomId"));
        }
        return stream;
    }

    private SiteData.User user(String userId) {
        SiteData.User user = mData.user(userId);
        if (user == null) {
            throw new Http.Failure(404, "unknown user " + userId);
        }
        return user;
    }

    // ---- pages ----

    private void homePage(HttpExchange ex) throws IOException {
        SiteData.User user = mData.user(sessionUser(Http.cookie(ex, SESSION)));
        String home = enc(url() + "/");
        String body = user == null
                ? "<p><a href=\"" + url() + "/passport?redirect=" + home + "\">登录</a></p>"
                : "<p>你好，" + user.nickyName + "</p><p><a href=\"" + url() + "/account/logout?redirect=" + home
                        + "\">退出</a></p>";
        Http.html(ex, page("首页", "<meta name=\"kz-page\" content=\"index\">", "<h1>首页</h1>" + body
                + "<p><a href=\"" + url() + "/club/\">社区</a></p>"));
    }

    private void passportPage(HttpExchange ex) throws IOException {
        String target = enc(absolute(Http.query(ex).get("redirect")));
        StringBuilder body = new StringBuilder("<h1>登录</h1><ul>");
        for (SiteData.User user : mData.users) {
            body.append("<li><a href=\"").append(url()).append("/account/login?user=").append(user.userId)
                    .append("&redirect=").append(target).append("\">").append(user.nickyName).append("</a></li>");
        }
        Http.html(ex, page("登录", "", body.append("</ul>").toString()));
    }

    private String page(String title, String meta, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" + meta + "<title>" + title + "</title>"
                + JSSDK + "</head><body>" + body + "</body></html>";
    }

    // ---- small helpers ----

    /** The redirect target as an absolute url; home when none is given. */
    private String absolute(String redirect) {
        if (redirect == null || redirect.isEmpty()) {
            return url() + "/";
        }
        return redirect.startsWith("/") ? url() + redirect : redirect;
    }

    private static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static byte[] avatarPng() {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, 0xFBE373);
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
}
