/*
 * Listens for one image download queued by ImageLoader.display. When the request is not cancelled
 * and reports next mode 0, it hands the response bytes and the page index from the request tag to
 * decodeAndShow. The bytes are written to the disk cache under the trimmed URL unless decoding
 * failed.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

class ImageLoadCallback implements DownloadListener {

    final ImageLoader loader;

    final ImageView imageView;

    final String url;

    final ImageLoadListener callback;

    final Context context;

    ImageLoadCallback(ImageLoader loader, ImageView imageView, String url, ImageLoadListener callback, Context context) {
        this.loader = loader;
        this.imageView = imageView;
        this.url = url;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public boolean shouldRetry(RequestQueue manager, HttpRequest request, byte nextMode) {
        // Any retry query that carries no status code is answered true.
        return true;
    }

    @Override
    public boolean shouldRetryWithCode(RequestQueue manager, HttpRequest request, byte nextMode, int statusCode) {
        if ((!(request == null)) && (!request.isCancelled()) && (nextMode == 0)) {
            byte[] data = request.getResponseData();
            if (!(data == null)) {
                // The tag is the Integer position set by ImageLoader.display, so the cast holds
                // for requests made there.
                int pageIndex = (Integer) request.getTag();
                boolean loaded = loader.decodeAndShow(data, imageView, url, callback, pageIndex, true);
                // decodeAndShow returns true only when the bytes fail to decode for the matching
                // view, so undecodable data is never written to disk.
                if (!loaded) {
                    CacheManager.getInstance(context).save(url.trim(), data);
                }
            }
        }
        // False is returned in every case, including after a successful display.
        return false;
    }

    @Override
    public void onData(RequestQueue manager, HttpRequest request, byte[] data, byte requestId) {

    }

    @Override
    public void onError(RequestQueue manager, HttpRequest request, Throwable error) {

    }
}
