/*
 * Callbacks a request queue makes for a request: data received, retry decisions with or without a
 * status code, and errors.
 */
package unnamed;

public interface DownloadListener {
    void onData(RequestQueue queue, HttpRequest request, byte[] data,
            byte flag);

    boolean shouldRetry(RequestQueue queue, HttpRequest request, byte flag);

    boolean shouldRetryWithCode(RequestQueue queue, HttpRequest request,
            byte flag, int code);

    void onError(RequestQueue queue, HttpRequest request, Throwable error);
}
