package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evtevex.TestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The transport, the queue, the response cache and the server setting, against a local server. */
public class NetworkLayerTest extends TestSupport {
    /**
     * A result code, a total size and two chapter leaves with names and ids, parsed into a
     * ComicInfo with two chapters.
     */
    static final String CATALOGUE = "<QueryCategoryContentsRsp><resultCode>000000</resultCode><totalSize>2</totalSize>"
            + "<category><categoryleaf><name>第一话</name><categoryId>c1</categoryId></categoryleaf>"
            + "<categoryleaf><name>第二话</name><categoryId>c2</categoryId></categoryleaf></category>"
            + "</QueryCategoryContentsRsp>";
    /**
     * Filled in startServer with i*7 cut to a byte, so any offset slip in a ranged read shows as a
     * byte mismatch; index 40 gives 280, stored as 24.
     */
    static final byte[] FILE = new byte[40000];

    static HttpServer server;
    /**
     * Copy-on-write because the server's pool threads append while test threads read.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Counted down only in stopServer, so each /slow handler blocks for up to ten seconds until
     * then.
     */
    static final CountDownLatch release = new CountDownLatch(1);

    Context context;

    @BeforeClass
    public static void startServer() throws IOException {
        for (int i = 0; i < FILE.length; i++) {
            FILE[i] = (byte) (i * 7);
        }
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", NetworkLayerTest::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        release.countDown();
        server.stop(0);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // An absent header logs as "null", which the direct-route assertion relies on.
        received.add(path + " " + ex.getRequestHeaders().getFirst("x-online-host"));
        OutputStream out = ex.getResponseBody();
        if (path.equals("/catalogue")) {
            byte[] body = CATALOGUE.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            out.write(body);
        } else if (path.equals("/file")) {
            // Drops the six-character "bytes=" prefix and splits on the dash; "bytes=1000-30999"
            // gives from 1000 and to 30999. A /file request without a Range header throws here.
            String[] range = ex.getRequestHeaders().getFirst("Range").substring(6).split("-");
            int from = Integer.parseInt(range[0]);
            int to = Integer.parseInt(range[1]);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + FILE.length);
            // The range is inclusive, so 1000-30999 sends 30000 bytes with status 206.
            ex.sendResponseHeaders(206, to - from + 1);
            out.write(FILE, from, to - from + 1);
        } else if (path.equals("/slow")) {
            // Length 0 makes the reply chunked, so these 100 bytes can be flushed while the reply
            // stays open, giving the client a first chunk before the handler blocks.
            ex.sendResponseHeaders(200, 0);
            out.write(new byte[100]);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
        } else {
            // Length -1 sends no body.
            ex.sendResponseHeaders(404, -1);
        }
        out.close();
    }

    static String url(String path) {
        return "http://203.0.113.20:" + server.getAddress().getPort() + path;
    }

    void setNetwork(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null leaves no active network.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    static NetworkInfo network(int type, String apn) {
        // A connected network of the given type whose extra info carries the APN; the test below
        // shows only the CMWAP APN yields NETWORK_WAP.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    /** Records what a RequestResultListener is told. */
    static class Recorder implements RequestResultListener {
        final List<Object> results = new CopyOnWriteArrayList<>();
        final List<Integer> codes = new CopyOnWriteArrayList<>();

        public void onData(Object data) {
        }

        public void onDataCode(Object data, int code) {
            codes.add(code);
        }

        public void onError(Object data) {
            results.add(data);
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // received is static and shared by all tests, so it is emptied before each one.
        received.clear();
    }

    @Test
    public void aCatalogueRequestOnWifiGoesDirectAndIsParsedAndCached() throws Exception {
        setNetwork(network(ConnectivityManager.TYPE_WIFI, null));
        Recorder callback = new Recorder();
        ApiRequest request = new ApiRequest(url("/catalogue"), null, callback, 11, 0, true);
        RequestManager.getInstance(context).requestWithCache(request, "content-1", true, false, true);

        waitFor("the parsed catalogue", () -> !callback.results.isEmpty());
        // On wifi the download mode stays at the direct default.
        assertEquals(HttpRequest.defaultMode, AppConfig.downloadMode);
        ComicInfo info = (ComicInfo) callback.results.get(0);
        assertEquals("000000", info.bookId);
        assertEquals(2, info.chapters.size());
        // The cache write can lag the callback, so it is awaited on its own.
        waitFor("the cached reply", () -> CacheManager.getInstance(context).get("content-1", true) != null);
        assertEquals(CATALOGUE, new String(CacheManager.getInstance(context).get("content-1", true), StandardCharsets.UTF_8));

        // a later request with the cache allowed is answered from it at once, then refreshed with the token
        AppConfig.tempPath = "t1";
        Recorder cached = new Recorder();
        RequestManager.getInstance(context).requestWithCache(
                new ApiRequest(url("/catalogue"), null, cached, 11, 0, true), "content-1", false, false, true);
        // Read without waiting, so the cached reply is delivered during the call; chapters are
        // maps keyed by "name".
        assertEquals("第二话", ((HashMap) ((ComicInfo) cached.results.get(0)).chapters.get(1)).get("name"));
        waitFor("the refresh, handed on raw", () -> cached.results.size() == 2);
        // The refresh is handed on as the raw HttpRequest, its URL carrying tokenid from
        // AppConfig.tempPath.
        assertTrue(((HttpRequest) cached.results.get(1)).getUrl().endsWith("/catalogue?tokenid=t1"));
    }

    @Test
    public void anUpdateReplyWithAnEmptyNoteReachesItsCaller() {
        Recorder callback = new Recorder();
        String reply = "<SingleVersionRsp><resultCode>000000</resultCode><versionFile><path>p</path><descript></descript>"
                + "<version>2.0</version></versionFile></SingleVersionRsp>";
        // Parses a fixed reply without the network; the empty descript element must not stop the
        // UpdateInfo reaching the callback.
        new ResponseParser(context, null, new ApiRequest(url("/"), callback, 17), callback, 17)
                .parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)), "UTF-8", false);
        assertEquals("2.0", ((UpdateInfo) callback.results.get(0)).remoteVersion);
    }

    @Test
    public void withoutANetworkNothingIsSentAndTheCallerHearsCode2() {
        setNetwork(null);
        Recorder callback = new Recorder();
        RequestManager.getInstance(context).requestWithCache(
                new ApiRequest(url("/catalogue"), null, callback, 11, 0, true), null, true, false, true);
        // Exactly one code 2, no result, and nothing reached the server.
        assertEquals(Arrays.asList(2), callback.codes);
        assertTrue(callback.results.isEmpty());
        assertTrue(received.isEmpty());
        assertEquals(HttpRequest.NO_NETWORK, RequestManager.getNetworkKind(context));
    }

    @Test
    public void onlyTheCmwapApnTakesTheGatewayAndWifiGoesDirect() throws Exception {
        setNetwork(network(ConnectivityManager.TYPE_WIFI, null));
        assertNotEquals(HttpRequest.NETWORK_WAP, RequestManager.getNetworkKind(context));
        assertNotEquals(HttpRequest.NO_NETWORK, RequestManager.getNetworkKind(context));
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, "cmnet"));
        assertNotEquals(HttpRequest.NETWORK_WAP, RequestManager.getNetworkKind(context));
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, "CMWAP"));
        assertEquals(HttpRequest.NETWORK_WAP, RequestManager.getNetworkKind(context));

        // The gateway route, with this machine standing in for the gateway: the real host and
        // port (after the server setting) travel in x-online-host.
        HttpRequest viaGateway = new HttpRequest(url("/catalogue").replace(":" + server.getAddress().getPort(), ":9595"));
        viaGateway.setMode(HttpRequest.ACCESS_PROXY);
        viaGateway.setHost("127.0.0.1");
        viaGateway.setPort(server.getAddress().getPort());
        viaGateway.setHostHeader("x-online-host");
        // execute runs the request on this thread and reports success.
        assertTrue(RequestManager.getRequestQueue().execute(viaGateway));
        assertEquals("/catalogue 127.0.0.1:9595", received.get(0));

        // direct access with the server setting: 203.0.113.20 becomes 127.0.0.1, the port stays
        HttpRequest direct = new HttpRequest(url("/catalogue"));
        assertTrue(RequestManager.getRequestQueue().execute(direct));
        // The direct route sends no x-online-host.
        assertEquals("/catalogue null", received.get(1));
        assertEquals(CATALOGUE, new String(direct.getResponseData(), StandardCharsets.UTF_8));
        // A URL whose host is not the mapped one comes back unchanged, even when its query
        // contains the mapped address.
        assertEquals("http://example.org:81/a?b=203.0.113.20", HttpRequest.resolveUrl("http://example.org:81/a?b=203.0.113.20"));
    }

    /** Records the DownloadListener calls in order. */
    static class Chunks implements DownloadListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final CountDownLatch firstChunk = new CountDownLatch(1);
        final CountDownLatch end = new CountDownLatch(1);
        /**
         * -1 until the end callback; volatile because a worker thread sets it.
         */
        volatile int endFlag = -1;

        public void onData(RequestQueue queue, HttpRequest request, byte[] chunk, byte flag) {
            events.add("chunk");
            synchronized (data) {
                data.write(chunk, 0, chunk.length);
            }
            firstChunk.countDown();
        }

        public boolean shouldRetry(RequestQueue queue, HttpRequest request, byte flag) {
            events.add("headers " + request.getResponseCode());
            return true;
        }

        public boolean shouldRetryWithCode(RequestQueue queue, HttpRequest request, byte flag, int code) {
            events.add("end " + flag + " " + code);
            endFlag = flag;
            end.countDown();
            return false;
        }

        public void onError(RequestQueue queue, HttpRequest request, Throwable error) {
        }
    }

    @Test
    public void aRangedDownloadReportsHeadersChunksAndItsEnd() throws Exception {
        HttpRequest request = new HttpRequest(url("/file"));
        // The JDK server looks headers up case-insensitively, so the upper-case name still reaches
        // the Range parser.
        request.addHeader("RANGE", "bytes=1000-30999");
        request.setCacheEnabled(false);
        Chunks listener = new Chunks();
        request.setListener(listener);
        new RequestQueue(3, 1).enqueue(request, true, true);

        assertTrue(listener.end.await(10, TimeUnit.SECONDS));
        assertEquals("headers 206", listener.events.get(0));
        assertEquals("end 0 206", listener.events.get(listener.events.size() - 1));
        // More than three events means the 30000 bytes arrived in several chunks between headers
        // and end.
        assertTrue(listener.events.size() > 3);
        assertArrayEquals(Arrays.copyOfRange(FILE, 1000, 31000), listener.data.toByteArray());
        // The response header is looked up by its lower-case name.
        assertEquals("bytes 1000-30999/40000", request.getHeader("content-range").getValue());
        // The streamed bytes went only to the listener; the request keeps no body.
        assertNull(request.getResponseData());
    }

    @Test
    public void shutdownCancelsTheRunningRequestAndTheQueueStaysUsable() throws Exception {
        HttpRequest slow = new HttpRequest(url("/slow"));
        Chunks listener = new Chunks();
        slow.setListener(listener);
        RequestManager.getRequestQueue().enqueue(slow, false, true);
        // Shutdown has to come mid-stream: after the first 100 bytes, while the handler is
        // blocked.
        assertTrue(listener.firstChunk.await(10, TimeUnit.SECONDS));

        RequestManager.shutdown();
        assertTrue(listener.end.await(10, TimeUnit.SECONDS));
        // The cancelled request ends with flag 2; the completed one below ends with 0.
        assertEquals(2, listener.endFlag);
        assertTrue(slow.isCancelled());

        HttpRequest next = new HttpRequest(url("/file"));
        next.addHeader("Range", "bytes=0-9");
        Chunks nextListener = new Chunks();
        next.setListener(nextListener);
        // The queue obtained after shutdown still runs requests.
        RequestManager.getRequestQueue().enqueue(next, false, true);
        assertTrue(nextListener.end.await(10, TimeUnit.SECONDS));
        assertEquals(0, nextListener.endFlag);
        // Unlike the ranged test, caching was left on, so the 10 bytes of range 0-9 are kept on
        // the request.
        assertArrayEquals(Arrays.copyOfRange(FILE, 0, 10), next.getResponseData());
    }
}
