/*
 * Runs one HTTP exchange synchronously inside perform, which loops over transfer to retry failed
 * connections and then reports the outcome. Setters and headers must be set before perform runs.
 * cancel may come from another thread; it works through the volatile cancelled flag and by
 * disconnecting the live connection. The response code, headers and kept body are written during
 * transfer and read afterwards through the getters. The listener is called in a fixed order:
 * shouldRetry after the headers, onData for each chunk, onError on a final failure, and
 * shouldRetryWithCode once at the end.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * One HTTP request over HttpURLConnection and its response: code, headers (as Credential) and
 * body. A RequestQueue runs it and reports to its DownloadListener. The body is kept in memory
 * unless setCacheEnabled(false); the listener gets every chunk through onData either way.
 *
 * The access mode decides the route: MODE_WAP (the cmwap APN) goes through the WAP gateway at
 * host:port with the real host in the hostHeader header, or, with setUseProxy(true), through it
 * as a plain HTTP proxy; every other mode connects directly. When the system property
 * server.host is set, it replaces the host 203.0.113.20 of every URL; the port stays.
 */
public class HttpRequest {
    // Network kinds (RequestManager.getNetworkKind) and access modes (AppConfig.downloadMode).
    // Direct access and no network share one value; proxy access and the cmwap kind share one.
    public static final byte MODE_DEFAULT = 0;
    public static final byte MODE_WAP = 1;
    public static final byte MODE_WIFI = 2;
    public static final byte MODE_NET = 3;

    /**
     * These names all equal 0, so a check against any of them also matches the others.
     */
    public static final byte defaultMode = MODE_DEFAULT;
    public static final byte NO_NETWORK = MODE_DEFAULT;
    public static final byte NETWORK_NONE = MODE_DEFAULT;
    public static final byte NET_NONE = MODE_DEFAULT;
    public static final byte MODE_LOW = MODE_DEFAULT;
    public static final byte ACCESS_DIRECT = MODE_DEFAULT;

    /**
     * These names all equal MODE_WAP, so a check against any of them also matches the cmwap kind.
     */
    public static final byte CMWAP = MODE_WAP;
    public static final byte NETWORK_CMWAP = MODE_WAP;
    public static final byte NETWORK_WAP = MODE_WAP;
    public static final byte NET_WAP = MODE_WAP;
    public static final byte CARRIER_NETWORK = MODE_WAP;
    public static final byte IDENTIFIED_NETWORK_KIND = MODE_WAP;
    public static final byte MOBILE_NETWORK = MODE_WAP;
    public static final byte MODE_HIGH = MODE_WAP;
    public static final byte ACCESS_PROXY = MODE_WAP;

    /**
     * Compared exactly with the URL's host in resolveUrl; only URLs naming this host are
     * rewritten.
     */
    static final String FIXED_HOST = "203.0.113.20";

    private String url;
    private String method = "GET";
    private DownloadListener listener;
    private InputStream body;
    private Object attachment;
    private Object tag;
    private final Hashtable headers = new Hashtable();
    /**
     * Only MODE_WAP changes routing in transfer; MODE_WIFI and MODE_NET connect like the default.
     */
    private byte mode = MODE_DEFAULT;
    private String hostHeader;
    private String host;
    private int port;
    private boolean useProxy;
    private boolean direct;
    /**
     * By default the whole body is held in memory as well as passed on in chunks.
     */
    private boolean cacheEnabled = true;
    private boolean logEnabled;
    /**
     * retry allows reconnects, retries caps the extra attempts, and retryCount counts those made.
     * With retries 1, a failing connection is tried twice in all.
     */
    private boolean retry = true;
    private int retries = 1;
    private int retryCount;

    /**
     * volatile so that a cancel from another thread is seen by the loops in perform and transfer.
     */
    private volatile boolean cancelled;
    /**
     * Set at the start of perform and never cleared in this class.
     */
    volatile boolean started;
    /**
     * The connection in use, kept so cancel can disconnect it; disconnect clears it.
     */
    private HttpURLConnection connection;
    private boolean error;
    /**
     * -1 until a response code is read. perform retries only while it is still -1, so a request
     * that got an answer is never sent again.
     */
    private int responseCode = -1;
    /**
     * Headers are added only after a response code is read, and no retry follows that, so the list
     * holds a single response's headers.
     */
    private final Vector responseHeaders = new Vector();
    private byte[] responseData;

    public HttpRequest(String url) {
        this.url = url;
    }

    /**
     * retries is how often a failed connection is tried again while retry is on; cacheEnabled
     * keeps the body in memory. The callback is not used by the transport.
     */
    public HttpRequest(String url, String method, DownloadListener listener, RequestCallback callback,
            InputStream body, Object attachment, byte retries, boolean cacheEnabled, byte mode,
            String hostHeader, String host, int port) {
        this.url = url;
        // setMethod turns a null method into GET.
        setMethod(method);
        this.listener = listener;
        this.body = body;
        this.attachment = attachment;
        this.retries = retries;
        this.cacheEnabled = cacheEnabled;
        this.mode = mode;
        this.hostHeader = hostHeader;
        this.host = host;
        this.port = port;
    }

    public String getUrl() {
        return url;
    }

    public void setMethod(String method) {
        this.method = method == null ? "GET" : method;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    // The gateway's host, port and the header that carries the real host.
    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setHostHeader(String hostHeader) {
        this.hostHeader = hostHeader;
    }

    // Null names and values are dropped.
    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            // A later header with the same name replaces the earlier one, since the table keeps
            // one value per name.
            headers.put(name, value);
        }
    }

    public void setHeaders(Hashtable values) {
        if (values == null) {
            return;
        }
        // Entries are merged into the headers already set rather than replacing them.
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            addHeader(String.valueOf(key), String.valueOf(values.get(key)));
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadListener getListener() {
        return listener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public Object getAttachment() {
        return attachment;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setUseProxy(boolean useProxy) {
        this.useProxy = useProxy;
    }

    // A direct request bypasses any proxy the system sets when it does not use the gateway.
    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public void cancel() {
        // The flag is set before disconnecting, so perform treats an exception caused by the
        // disconnect as a cancel.
        cancelled = true;
        // Read into a local because disconnect may clear the field at the same moment.
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getResponseCode() {
        return responseCode;
    }

    // True when the request failed or the server answered with a code outside 2xx.
    public boolean hasError() {
        return error;
    }

    // The first response header of this name, whatever its case; null when absent.
    public Credential getHeader(String name) {
        // Scans in the order the headers were received, so for a repeated name the first value
        // wins.
        for (int i = 0; i < responseHeaders.size(); i++) {
            Credential header = (Credential) responseHeaders.elementAt(i);
            if (header.matchesName(name)) {
                return header;
            }
        }
        return null;
    }

    // The body kept in memory; null when nothing was kept.
    public byte[] getResponseData() {
        return responseData;
    }

    public InputStream getInputStream() {
        // Each call makes a new stream that starts at the first byte.
        return responseData == null ? null : new ByteArrayInputStream(responseData);
    }

    /**
     * The URL with the server.host setting applied: "http://203.0.113.20:9595/a" becomes
     * "http://127.0.0.1:9595/a" when server.host is 127.0.0.1.
     */
    static String resolveUrl(String url) {
        // Read on every call, so changing the property affects later requests.
        String serverHost = System.getProperty("server.host");
        if (url == null || serverHost == null || serverHost.length() == 0) {
            return url;
        }
        try {
            URL u = new URL(url);
            if (FIXED_HOST.equals(u.getHost())) {
                // The port stays as given, including -1 when the URL names none, so the default
                // port is kept; getFile keeps path and query.
                return new URL(u.getProtocol(), serverHost, u.getPort(), u.getFile()).toString();
            }
        } catch (IOException e) {
            // left as it is; opening it reports the error
        }
        return url;
    }

    /**
     * Sends the request and reads the response, reporting to the listener: headers arrived
     * (shouldRetry with 0), each body chunk (onData with 0), then the end (shouldRetryWithCode
     * with 0 done, 1 failed, 2 cancelled, and the response code). Returns true when done.
     */
    boolean perform(RequestQueue queue) {
        started = true;
        byte flag = 1;
        // Each pass is one attempt; a cancel seen before an attempt ends with flag 2 without
        // connecting.
        while (true) {
            if (cancelled) {
                flag = 2;
                break;
            }
            try {
                // transfer itself returns 0, 1 or 2 when it finishes without an exception.
                flag = transfer(queue);
                break;
            } catch (IOException | RuntimeException e) {
                // a cancel that disconnects inside getResponseCode surfaces as a RuntimeException
                disconnect();
                if (cancelled) {
                    flag = 2;
                    break;
                }
                // Only failures before any response code are retried. With retries 1, a first
                // connect timeout makes retryCount 1; the second attempt's failure sets error and
                // calls onError.
                if (retry && retryCount < retries && responseCode == -1) {
                    retryCount++;
                    continue;
                }
                error = true;
                if (logEnabled) {
                    Log.w("HttpRequest", method + " " + url + " failed: " + e);
                }
                if (listener != null) {
                    listener.onError(queue, this, e);
                }
                break;
            }
        }
        // Runs after every outcome, so no connection stays open. shouldRetryWithCode then gets
        // responseCode, which is -1 when no response came.
        disconnect();
        if (listener != null) {
            listener.shouldRetryWithCode(queue, this, flag, responseCode);
        }
        // Only flag 0, a 2xx body read in full without a cancel, counts as success.
        return flag == 0;
    }

    private byte transfer(RequestQueue queue) throws IOException {
        // The server.host rewrite happens before routing, so the gateway and the host header see
        // the rewritten host.
        URL target = new URL(resolveUrl(url));
        HttpURLConnection conn;
        // Without a gateway host, MODE_WAP falls through to the direct or default branch.
        if (mode == MODE_WAP && host != null) {
            if (useProxy) {
                conn = (HttpURLConnection) target.openConnection(
                        new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port)));
            } else {
                // The gateway gets the same protocol and path; only host and port change. A target
                // with port 8080 sends host:8080 in the header, one without a port sends just the
                // host.
                URL gateway = new URL(target.getProtocol(), host, port, target.getFile());
                conn = (HttpURLConnection) gateway.openConnection();
                if (hostHeader != null) {
                    conn.setRequestProperty(hostHeader, target.getHost()
                            + (target.getPort() == -1 ? "" : ":" + target.getPort()));
                }
            }
        } else if (direct) {
            conn = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
        } else {
            conn = (HttpURLConnection) target.openConnection();
        }
        // Stored before the cancel check, so any cancel from here on can disconnect it.
        connection = conn;
        // A cancel that came earlier returns 2 before anything is sent.
        if (cancelled) {
            return 2;
        }
        // 20 s to connect and 30 s between reads. A timeout before the response code goes to
        // perform's retry logic; a read timeout after it does not.
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(30000);
        // An unknown method makes setRequestMethod throw a ProtocolException, which perform
        // handles as a failed attempt.
        conn.setRequestMethod(method);
        Enumeration names = headers.keys();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            conn.setRequestProperty(name, (String) headers.get(name));
        }
        if (body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            StreamUtil.copyStream(out, body);
            // The output is closed before getResponseCode, so the request body is complete when
            // the response is awaited.
            out.close();
        }

        responseCode = conn.getResponseCode();
        // error depends on the code alone: 404 or 500 set it, 204 does not.
        error = responseCode < 200 || responseCode >= 300;
        if (logEnabled) {
            Log.d("HttpRequest", method + " " + url + " -> " + responseCode);
        }
        // Each value of a repeated header becomes its own Credential; the null key, which
        // HttpURLConnection uses for the status line, is skipped.
        Iterator entries = conn.getHeaderFields().entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            if (entry.getKey() == null) {
                continue;
            }
            List values = (List) entry.getValue();
            for (int i = 0; i < values.size(); i++) {
                responseHeaders.addElement(new Credential((String) entry.getKey(), (String) values.get(i)));
            }
        }
        // The listener can stop the transfer after the headers; false gives flag 2, as for a
        // cancel, and no body is read.
        if (listener != null && !listener.shouldRetry(queue, this, (byte) 0)) {
            return 2;
        }

        // getErrorStream can return null. Then no chunk is read, and with caching on responseData
        // becomes an empty array.
        InputStream in = error ? conn.getErrorStream() : conn.getInputStream();
        ByteArrayOutputStream kept = cacheEnabled ? new ByteArrayOutputStream() : null;
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked once per chunk, so a cancel stops reading at the next read; the
                    // finally block still closes the stream.
                    if (cancelled) {
                        return 2;
                    }
                    if (n == 0) {
                        continue;
                    }
                    if (kept != null) {
                        kept.write(buffer, 0, n);
                    }
                    // an error body is kept but not handed on as data
                    if (!error && listener != null) {
                        // Each chunk is a fresh copy because buffer is reused by the next read.
                        byte[] chunk = new byte[n];
                        System.arraycopy(buffer, 0, chunk, 0, n);
                        listener.onData(queue, this, chunk, (byte) 0);
                    }
                }
            } finally {
                in.close();
            }
        }
        // With caching off, responseData stays null.
        if (kept != null) {
            responseData = kept.toByteArray();
        }
        // A cancel after the last read still reports 2, even though the body is complete.
        if (cancelled) {
            return 2;
        }
        // 1 for a non-2xx answer read to the end, 0 for success.
        return (byte) (error ? 1 : 0);
    }

    private void disconnect() {
        // The field is cleared before the disconnect, so a later cancel finds no connection to
        // close.
        HttpURLConnection conn = connection;
        connection = null;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
