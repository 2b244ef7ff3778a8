/*
 * Stand-in for the content portal http://203.0.113.20:9595 (catalogue, chapter authorisation, the chapter
 * containers, billing, banner and recommendation lists, splash, feedback, update check and download, reports,
 * images), which cannot be had here. A plain HTTP server on the JDK's com.sun.net.httpserver at
 * 127.0.0.1:9595 that computes each reply from stubs/portal/data (catalogue.properties, the page images in
 * pages/<chapter id>/, the files in res/). Billing answers unpaid: only markPaid, called by a test, makes a
 * product paid. Start it from the project root with: java stubs/portal/PortalServer.java
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PortalServer {
    private static final String KEY = "stubs.portal.server";
    private static final String OK = "000000";
    /** The code every billing call answers, as no payment is ever taken here. */
    private static final String UNPAID = "500001";

    private final File dir = new File("stubs/portal/data");
    private final Properties data = new Properties();
    private final List<String> chapterIds;
    private final Map<String, byte[]> containers = new HashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private PortalServer() throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dir, "catalogue.properties").toPath()),
                StandardCharsets.UTF_8)) {
            data.load(in);
        }
        chapterIds = Arrays.asList(get("chapters").split("\\s+"));
        for (String id : chapterIds) {
            File[] files = new File(dir, "pages/" + id).listFiles();
            Arrays.sort(files);
            String[] names = new String[files.length];
            byte[][] images = new byte[files.length][];
            for (int i = 0; i < files.length; i++) {
                names[i] = id + "_" + files[i].getName();
                images[i] = Files.readAllBytes(files[i].toPath());
            }
            containers.put(id, pack(1, chapter(id)[0], names, images));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 9595), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static PortalServer start() {
        Object old = System.getProperties().get(KEY);
        if (old instanceof HttpServer) {
            ((HttpServer) old).stop(0);
        }
        try {
            PortalServer portal = new PortalServer();
            portal.server.start();
            System.getProperties().put(KEY, portal.server);
            return portal;
        } catch (IOException e) {
            throw new IllegalStateException("portal stand-in cannot start", e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        System.getProperties().remove(KEY, server);
    }

    public void markPaid(String productId) {
        paid.add(productId);
    }

    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("portal stand-in on http://127.0.0.1:9595, serving stubs/portal/data");
    }

    /**
     * Packs a chapter container as ComicPageView.parseHeader reads it, ints little-endian: bytes 0-8 unused,
     * int playMode at 9, encryption flag 0 at 13, key id 0 at 14-21, int N = pages + 1 at 36, then N entries
     * {int name length, name, int start, int length} (entry 0 the JSON block, entry k page k), int JSON length,
     * the JSON, int length of the inline first page and the pages back to back. The players read each page as
     * its length + 1 bytes (the next byte comes along) and the last one as its length, so the inline first
     * page is given that way too. The JSON serves both play modes.
     */
    public static byte[] pack(int playMode, String title, String[] fileNames, byte[][] images) {
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < images.length; i++) {
            ByteBuffer png = ByteBuffer.wrap(images[i]);
            pages.append(i == 0 ? "" : ",").append("{\"frameNum\":0,\"desc\":\"\",\"fileName\":\"")
                    .append(fileNames[i]).append("\",\"mobileImgWidth\":").append(png.getInt(16))
                    .append(",\"mobileImgHeight\":").append(png.getInt(20)).append(",\"frame\":[]}");
        }
        byte[] json = ("{\"header\":{\"pageNum\":" + images.length + "},\"pageGroup\":{\"groupNum\":1,\"group\":"
                + "[{\"rangeFrom\":0,\"rangeTo\":" + (images.length - 1) + ",\"name\":\"" + title + "\"}]},\"page\":["
                + pages + "]}").getBytes(StandardCharsets.UTF_8);
        byte[][] names = new byte[images.length + 1][];
        int jsonStart = 40 + 4;
        int size = 0;
        for (int i = 0; i < names.length; i++) {
            names[i] = (i == 0 ? "pages.json" : fileNames[i - 1]).getBytes(StandardCharsets.UTF_8);
            jsonStart += 12 + names[i].length;
            size += i == 0 ? 0 : images[i - 1].length;
        }
        int dataStart = jsonStart + json.length + 4;
        ByteBuffer out = ByteBuffer.allocate(dataStart + size).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(9, playMode);
        out.position(36);
        out.putInt(names.length);
        for (int i = 0, start = dataStart; i < names.length; i++) {
            out.putInt(names[i].length).put(names[i]);
            if (i == 0) {
                out.putInt(jsonStart).putInt(json.length);
            } else {
                out.putInt(start).putInt(images[i - 1].length);
                start += images[i - 1].length;
            }
        }
        out.putInt(json.length).put(json);
        out.putInt(images.length > 1 ? images[0].length + 1 : images[0].length);
        for (byte[] image : images) {
            out.put(image);
        }
        return out.array();
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        synchronized (requests) {
            requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        }
        Map<String, String> q = query(uri.getRawQuery());
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        String host = "http://" + (hostHeader == null ? "127.0.0.1:9595" : hostHeader);
        String user = ex.getRequestHeaders().getFirst("userID");
        boolean loggedIn = user != null && !user.isEmpty();
        String path = uri.getPath();
        try {
            switch (path) {
                case "/portal/services/category/rescontent", "/cmccspm/services/category/rescontent" ->
                        xml(ex, catalogue(q, host));
                case "/portal/services/auth/sub/xml" -> authorise(ex, q, host, loggedIn);
                case "/portal/services/content/chapter" -> chapterBytes(ex, q);
                case "/portal/services/order/spr", "/portal/services/subscribecs/scsx" -> xml(ex,
                        el("SubscribeProductRsp", tx("resultCode", UNPAID), tx("resultMessage", "订购未成功")));
                case "/portal/services/orderx/unspx" -> xml(ex, el("UnsubscribeProductRsp",
                        el("result", tx("resultCode", UNPAID), tx("resultMessage", "退订未成功"))));
                case "/portal/services/whitelist/number" -> xml(ex, el("whiteListNumberRsp",
                        el("result", tx("resultCode", UNPAID), tx("resultMessage", "号码不在白名单内"))));
                case "/portal/services/combopackagex/infox" -> xml(ex, comboPackages(loggedIn));
                case "/portal/services/subscriptionx/listx" -> xml(ex, subscriptions());
                case "/portal/services/lastpage/recommend", "/spm/services/lastpage/recommend" ->
                        xml(ex, neighbours(q.get("categoryId")));
                case "/portal/services/worksrecommendedx/listx" -> xml(ex, works(host));
                case "/portal/services/advertisementx/listx" -> xml(ex, adverts(host));
                case "/appspm/services/startlogx/getPathx" -> file(ex, "splash-" + q.get("resId") + ".png");
                case "/portal/services/feedbackx/fbxml" -> feedback(ex);
                case "/update/services/singleVersion/nsvsx" -> xml(ex, version(ex, host));
                case "/portal/services/onlinewatchx/owx", "/spm/services/onlinewatchx/owx",
                        "/portal/services/visit/login/log", "/portal/services/visit/catalog/log",
                        "/app/services/visit/login/log" ->
                        xml(ex, el("Response", tx("resultCode", OK), tx("resultMsg", "已记录")));
                default -> {
                    if (path.startsWith("/res/")) {
                        file(ex, path.substring(5));
                    } else {
                        send(ex, 404, "text/plain", new byte[0]);
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    // ---- the replies ----

    private String catalogue(Map<String, String> q, String host) {
        if (!get("contentId").equals(q.get("categoryId"))) {
            return el("QueryCategoryContentsRsp", tx("resultCode", "2001"), tx("resultMsg", "没有该内容"));
        }
        int size = number(q.get("pageSize"), chapterIds.size());
        int from = (number(q.get("pageNum"), 1) - 1) * size;
        StringBuilder leaves = new StringBuilder();
        for (int i = from; i < Math.min(from + size, chapterIds.size()); i++) {
            String id = chapterIds.get(i);
            leaves.append(el("categoryleaf", tx("name", chapter(id)[0]), tx("categoryId", id),
                    tx("chargeMode", chapter(id)[1]), tx("fileSize", String.valueOf(containers.get(id).length))));
        }
        String latest = chapterIds.get(chapterIds.size() - 1);
        return el("QueryCategoryContentsRsp", tx("resultCode", OK), tx("resultMsg", "成功"),
                tx("totalSize", String.valueOf(chapterIds.size())),
                el("category", tx("name", get("name")), tx("categoryId", get("contentId")), leaves.toString()),
                el("comicSeriesSubInfo", tx("productId", get("seriesProduct")),
                        tx("subFlag", String.valueOf(paid.contains(get("seriesProduct")))),
                        tx("subInfoPay", get("seriesPrice"))),
                el("viewContent", el("content", tx("author", get("author")),
                        el("name", tx("language", "zh"), tx("value", get("name"))),
                        el("description", tx("language", "zh"), tx("value", get("description"))),
                        tx("comicSeriesCategory", get("category")), tx("serialiseStatus", get("serialiseStatus")),
                        tx("commendDesc", get("commendDesc")), tx("contentCode", get("contentId")),
                        tx("iconUrl", host + "/res/" + get("cover")),
                        el("newCategory", tx("name", chapter(latest)[0]), tx("categoryId", latest),
                                tx("chargeMode", chapter(latest)[1])))));
    }

    /** A free or paid chapter gets its PlayUrl; a charged one gets its products; no user gets "1001". */
    private void authorise(HttpExchange ex, Map<String, String> q, String host, boolean loggedIn) throws IOException {
        String id = q.get("objectID");
        if (!loggedIn) {
            xml(ex, el("SubscribeAuthenticationRsp", tx("resultCode", "1001"), tx("resultMsg", "请先登录")));
        } else if (!containers.containsKey(id)) {
            xml(ex, el("SubscribeAuthenticationRsp", tx("resultCode", "2001"), tx("resultMsg", "没有该章节")));
        } else {
            if ("7".equals(chapter(id)[1])) {
                ex.getResponseHeaders().add("productID", "P" + id);
            }
            if (entitled(id)) {
                xml(ex, el("SubscribeAuthenticationRsp", tx("resultCode", OK), tx("resultMsg", "鉴权成功"),
                        "<PlayUrl><![CDATA[" + host + "/portal/services/content/chapter?contentId="
                                + get("contentId") + "&chapterId=" + id + "]]></PlayUrl>"));
            } else {
                String[] combo = get("combo." + firstCombo()).split("\\|");
                xml(ex, el("SubscribeAuthenticationRsp", tx("resultCode", "2002"), tx("resultMsg", "本话需要订购"),
                        el("SubscribeComic", tx("contentCode", id), tx("gamePointMsg", "单话购买" + chapter(id)[0]),
                                tx("price", get("chapterPrice")), tx("productID", "P" + id), tx("isPoint", "0")),
                        el("SubscribeComicSeries", tx("gamePointMsg", "整部购买《" + get("name") + "》"),
                                tx("price", get("seriesPrice")), tx("productID", get("seriesProduct")),
                                tx("isPoint", "0")),
                        el("SubscribeComboPackage", tx("comboPackageDes", combo[3]), tx("price", combo[1]),
                                tx("productID", firstCombo()), tx("name", combo[0]),
                                tx("defaultDescription", "包月" + combo[2] + "话"))));
            }
        }
    }

    /**
     * The chapter container by ranges. With paycheck=true it also carries the order headers the players read
     * (chaptername URL-encoded, as ByteUtil.decode reads it); a chapter not paid for then answers result-code 1
     * and a message, and without paycheck 403.
     */
    private void chapterBytes(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("chapterId");
        if (!containers.containsKey(id)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean entitled = entitled(id);
        if ("true".equals(q.get("paycheck"))) {
            ex.getResponseHeaders().add("isordered", entitled ? "1" : "0");
            ex.getResponseHeaders().add("chargepos", "0");
            ex.getResponseHeaders().add("customertype", "1");
            ex.getResponseHeaders().add("result-code", entitled ? "0" : "1");
            ex.getResponseHeaders().add("chaptername", URLEncoder.encode(chapter(id)[0], StandardCharsets.UTF_8));
            if (!entitled) {
                send(ex, 200, "text/xml;charset=UTF-8",
                        "<message>本话需要订购后阅读</message>".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (entitled) {
            ranged(ex, containers.get(id), "application/octet-stream");
        } else {
            send(ex, 403, "text/plain", new byte[0]);
        }
    }

    private String comboPackages(boolean loggedIn) {
        if (!loggedIn) {
            return el("ComboPackage3A5Rsp", el("ComboPackageList", tx("resultCode", "000001"),
                    tx("resultMessage", "请先登录")));
        }
        StringBuilder list = new StringBuilder();
        for (String id : get("combos").split("\\s+")) {
            String[] c = get("combo." + id).split("\\|");
            list.append(el("ComboPackage", tx("cpCount", c[2]), tx("cpDes", c[3]), tx("cpName", c[0]),
                    tx("cpProductID", id), tx("cpRentFee", c[1]), tx("cpResidaul", c[2]),
                    tx("subscribeProduct", String.valueOf(paid.contains(id)))));
        }
        return el("ComboPackage3A5Rsp", el("ComboPackageList", tx("resultCode", OK), tx("resultMessage", "成功"),
                list.toString()));
    }

    private String subscriptions() {
        StringBuilder list = new StringBuilder();
        for (String id : paid) {
            list.append(el("SubScriptionInfo", tx("channelID", id), tx("categoryId", get("contentId")),
                    tx("subScriptionState", "1"), tx("subTime", "")));
        }
        return el("SubScriptionListRsp", el("result", tx("resultCode", OK), tx("resultMessage", "成功")),
                el("SubScriptionInfoList", list.toString()));
    }

    private String neighbours(String chapterId) {
        int i = chapterIds.indexOf(chapterId);
        if (i < 0) {
            return el("LastPageRecommendRsp", tx("resultCode", "2001"), tx("resultMsg", "没有该章节"));
        }
        return el("LastPageRecommendRsp", tx("resultCode", OK), tx("resultMsg", "成功"),
                i == 0 ? "" : el("previouscategory", leaf(chapterIds.get(i - 1))),
                i == chapterIds.size() - 1 ? "" : el("nextcategory", leaf(chapterIds.get(i + 1))));
    }

    private String leaf(String id) {
        return tx("categoryId", id) + tx("name", chapter(id)[0]) + tx("chargeMode", chapter(id)[1]);
    }

    private String works(String host) {
        StringBuilder list = new StringBuilder();
        for (String n : get("works").split("\\s+")) {
            String[] w = get("work." + n).split("\\|");
            list.append(el("WorksRecommendedInfo", tx("bookAuthor", w[1]), tx("bookContentId", w[2]),
                    tx("bookCoverUrl", host + "/res/" + w[3]), tx("bookDes", w[4]), tx("bookName", w[0]),
                    tx("bookPath", host + "/res/more.html")));
        }
        return el("WorksRecommendedRsp", el("result", tx("resultCode", OK), tx("resultMessage", "成功")),
                el("WorksRecommendedList", list.toString()));
    }

    private String adverts(String host) {
        StringBuilder list = new StringBuilder();
        String[] ids = get("adverts").split("\\s+");
        for (String n : ids) {
            String[] a = get("advert." + n).split("\\|", -1);
            list.append(el("advertisement", tx("id", n), tx("type", a[0]), tx("sort", n), tx("time", get("bannerTime")),
                    tx("img", urls(host, a[1])), tx("imggotoUrl", urls(host, a[2])), tx("des", a[3]),
                    tx("desgotoUrl", urls(host, a[4]))));
        }
        return el("AdvertisementRsp", el("advertisementList", list.toString()),
                el("advertisementGloble", tx("groupPage", "1"), tx("groupTime", get("bannerTime")), tx("isRandom", "0"),
                        tx("maxNum", String.valueOf(ids.length)), tx("reiterationTime", get("bannerPause"))),
                el("result", tx("resultCode", OK), tx("resultMessage", "成功")));
    }

    private void feedback(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String message = body.startsWith("fbMsg=") ? URLDecoder.decode(body.substring(6), StandardCharsets.UTF_8).trim() : "";
        if (!message.isEmpty()) {
            System.out.println("portal stand-in: feedback \"" + message + "\"");
        }
        xml(ex, el("FeedbackRsp", el("result", tx("resultCode", message.isEmpty() ? "100001" : OK),
                tx("resultMessage", message.isEmpty() ? "反馈内容为空" : "感谢您的反馈"))));
    }

    /** 000000 and the package when the client's version is older than the data's, else 111111. */
    private String version(HttpExchange ex, String host) {
        String client = ex.getRequestHeaders().getFirst("client-version");
        if (!older(client == null ? "0" : client, get("version"))) {
            return el("SingleVersionRsp", tx("resultCode", "111111"), tx("resultMsg", "已是最新版本"));
        }
        return el("SingleVersionRsp", tx("resultCode", OK), tx("resultMsg", "有新版本"),
                el("versionFile", tx("path", host + "/res/" + get("apk")), tx("descript", get("versionNote")),
                        tx("version", get("version")),
                        tx("fileSize", String.valueOf(new File(dir, "res/" + get("apk")).length()))));
    }

    // ---- helpers ----

    private boolean entitled(String chapterId) {
        if (!"7".equals(chapter(chapterId)[1]) || paid.contains("P" + chapterId)
                || paid.contains(get("seriesProduct"))) {
            return true;
        }
        for (String combo : get("combos").split("\\s+")) {
            if (paid.contains(combo)) {
                return true;
            }
        }
        return false;
    }

    private String firstCombo() {
        return get("combos").split("\\s+")[0];
    }

    /** {name, charge mode} of a chapter. */
    private String[] chapter(String id) {
        return get("chapter." + id).split("\\|");
    }

    private String get(String key) {
        return data.getProperty(key, "");
    }

    private static String urls(String host, String names) {
        return names.isEmpty() ? "" : host + "/res/" + names.replace(",", "," + host + "/res/");
    }

    private static boolean older(String client, String current) {
        String[] a = client.split("\\.");
        String[] b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i], 0) : 0;
            int y = i < b.length ? number(b[i], 0) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int number(String text, int otherwise) {
        try {
            int n = Integer.parseInt(text.trim());
            return n > 0 ? n : otherwise;
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String el(String name, String... children) {
        return "<" + name + ">" + String.join("", children) + "</" + name + ">";
    }

    /** A text element; an empty one is left out, as the app's parser skips elements without content. */
    private static String tx(String name, String text) {
        return text.isEmpty() ? "" : el(name, text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    private static void xml(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "text/xml;charset=UTF-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange ex, String name) throws IOException {
        File f = new File(dir, "res/" + name);
        if (name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html;charset=UTF-8"
                : "application/vnd.android.package-archive";
        ranged(ex, Files.readAllBytes(f.toPath()), type);
    }

    /** The whole body, or with "Range: bytes=a-[b]" the bytes a..b (cut at the end) with Content-Range. */
    private static void ranged(HttpExchange ex, byte[] body, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=")) {
            send(ex, 200, type, body);
            return;
        }
        String[] ends = range.substring(6).split("-", -1);
        int from = Integer.parseInt(ends[0].trim());
        int to = ends[1].isBlank() ? body.length - 1 : Math.min(Integer.parseInt(ends[1].trim()), body.length - 1);
        if (from > to) {
            ex.getResponseHeaders().add("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        send(ex, 206, type, Arrays.copyOfRange(body, from, to + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
