/*
 * Loads images into ImageViews through three tiers: an in-memory map of soft references to raw
 * bytes, the CacheManager disk cache, and network requests on a shared RequestQueue. The
 * singleton, map, key-order list and queue are all static and are created once by the private
 * constructor. display tries memory, then disk, and otherwise shows a placeholder and queues an
 * HttpRequest. That request's ImageLoadCallback later calls decodeAndShow, which draws only if the
 * view still belongs to the requested position and then records the bytes in memory.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

public class ImageLoader {

    /**
     * Created lazily on first getInstance call, with no locking.
     */
    public static ImageLoader instance = null;

    public static RequestQueue requestManager = null;

    /**
     * Maps a URL to a SoftReference of its image bytes. The garbage collector may clear a
     * reference, and display then treats that entry as a miss.
     */
    public static HashMap cache = null;

    /**
     * Holds URLs in insertion order. decodeAndShow uses it to evict the oldest key.
     */
    public static Vector keyOrder = null;

    public static ImageLoader getInstance() {
        if (instance == null) instance = new ImageLoader();
        return instance;
    }

    public static void cancelAll() {
        if (requestManager != null) requestManager.cancelAll();
    }

    private ImageLoader() {
        if (requestManager == null) requestManager = new RequestQueue(3, 5);
        if (cache == null) cache = new HashMap();
        if (keyOrder == null) keyOrder = new Vector();
    }

    public void display(final Context context, final ImageView view, String url, final ImageLoadListener listener, final boolean isGridView, final int position, int defaultImage) {
        if (!(url == null)) {
            if (cache.containsKey(url)) {
                SoftReference ref = (SoftReference) cache.get(url);
                if (!(ref == null)) {
                    byte[] data = (byte[]) ref.get();
                    // A memory hit is used only when a listener is given. A cleared reference,
                    // empty bytes, bytes that do not decode or a decode exception fall through to
                    // the disk cache.
                    if (!(data == null) && (data.length > 0) && (!(listener == null))) {
                        ByteArrayInputStream is = new ByteArrayInputStream(data);
                        Drawable d = null;
                        try {
                            d = Drawable.createFromStream(is, "src");
                            if (!(is == null)) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!(d == null)) {
                                listener.onImageLoaded(d, view, url, false, position);
                                return;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // The disk cache is read whenever the memory tier did not return early.
            byte[] cacheData = CacheManager.getInstance(context).load(url);
            boolean needLoad = true;
            if ((!(cacheData == null)) && (cacheData.length > 0)) {
                if (isGridView) view.setBackgroundResource(defaultImage);
                else view.setImageResource(defaultImage);
                // needLoad takes decodeAndShow's result, which is true only when the disk bytes
                // fail to decode for the matching view. In that case the network is tried next.
                needLoad = decodeAndShow(cacheData, view, url, listener, position, false);
            }
            if (needLoad) {
                if (isGridView) view.setBackgroundResource(defaultImage);
                else view.setImageResource(defaultImage);
                int netType = ClientUtils.getNetworkType(context);
                // Network types 4 and 0 keep the previous AppConfig.downloadMode. Type 3 selects
                // proxy access and every other type selects direct access.
                if ((netType != 4) && (netType != 0)) {
                    if (netType == 3) AppConfig.downloadMode = HttpRequest.ACCESS_PROXY;
                    else AppConfig.downloadMode = HttpRequest.ACCESS_DIRECT;
                }
                HttpRequest iRequest = new HttpRequest(url);
                iRequest.setMode(AppConfig.downloadMode);
                iRequest.setHost("10.0.0.172");
                iRequest.setPort(80);
                iRequest.setHostHeader("x-online-host");
                iRequest.setUseProxy(true);
                // The position travels with the request, so ImageLoadCallback can pass it back to
                // decodeAndShow to check the view is still showing that item.
                iRequest.setTag(Integer.valueOf(position));
                iRequest.setListener(new ImageLoadCallback(this, view, url, listener, context));
                requestManager.enqueue(iRequest, false, false);
            }
        }
    }

    final boolean decodeAndShow(byte[] data, ImageView view, String url, ImageLoadListener listener, int position, boolean isCache) {
        Object obj = view.getTag();
        // A view with no ThumbnailTag, or whose tag's pageIndex differs from position, is not
        // drawn, but its bytes are still cached below. For example, a recycled row now tagged 7
        // that receives bytes for position 3 is skipped.
        if ((!(obj == null)) && (obj instanceof ThumbnailTag)) {
            ThumbnailTag tag = (ThumbnailTag) obj;
            int index = tag == null ? -1 : tag.pageIndex;
            if ((position == index) && (!(listener == null))) {
                ByteArrayInputStream is = new ByteArrayInputStream(data);
                Drawable d = Drawable.createFromStream(is, "src");
                if (!(is == null)) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Bytes that do not decode return true before the caching step, so they are kept
                // neither in memory nor on disk.
                if (d == null) {
                    return true;
                }
                // The drawable is stored on the tag before the listener is told.
                tag.thumbnail = d;
                listener.onImageLoaded(d, view, url, isCache, position);
            }
        }
        SoftReference ref = new SoftReference(data);
        // A URL already in the map keeps its old reference; the new bytes are dropped and keyOrder
        // is unchanged.
        if (!cache.containsKey(url)) {
            // keep at most 20 entries, dropping the oldest first
            if (keyOrder.size() >= 20) {
                // Eviction follows insertion order only. A memory hit in display does not move its
                // key.
                String expiredKey = (String) keyOrder.elementAt(0);
                cache.remove(expiredKey);
                keyOrder.remove(0);
            }
            cache.put(url, ref);
            keyOrder.add(url);
        }
        return false;
    }
}
