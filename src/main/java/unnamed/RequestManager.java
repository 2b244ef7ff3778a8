/*
 * Builds HttpRequests from ApiRequests and handles the queue's callbacks for them. A cache hit is
 * parsed at once and, when the request uses the cache, refreshed by requestNetwork. A miss or
 * forced fetch is enqueued after a network-type check. Queue callbacks send a finished fetch to
 * processResponse and other outcomes to notifyCallback. The static requestQueue and
 * AppConfig.downloadMode are shared by every call.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Process-wide singleton that answers requests from the cache or sends them through the shared
 * static queue, then reports results to each request's RequestResultListener.
 */
public class RequestManager implements DownloadListener {
    /**
     * Created lazily on several paths with different second arguments (10 here and in
     * requestWithCache, 5 elsewhere); whichever path runs first fixes the queue.
     */
    public static RequestQueue requestQueue;
    private static RequestManager instance = null;
    StringBuffer buffer = null;
    private Context context;
    /**
     * The instance is created once, but the stored context is replaced on every call, so later
     * requests use the most recent caller's context.
     */
    public static RequestManager getInstance(Context context) {
        if(instance == null) {
            instance = new RequestManager(context);
        }
        if(requestQueue == null) {
            requestQueue = new RequestQueue(3, 10);
        }
        (instance).context = context;
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        if(requestQueue == null) {
            requestQueue = new RequestQueue(3, 5);
        }
        return requestQueue;
    }

    /**
     * Stops the shared queue if one exists; BookmarkPanel calls this when it closes.
     */
    public static void shutdown() {
        if(requestQueue != null) {
            requestQueue.stop();
        }
    }

    private RequestManager(Context context){
        this.context = context;
    }
    
    /**
     * The URL doubles as the cache key; the cache is read first and the request runs on a new
     * thread.
     */
    public void request(ApiRequest request,String url) {
        requestWithCache(request,url,false,true,true);
    }
    
    /**
     * cacheKey also becomes request.tag, which processResponse uses to store the response.
     * forceNetwork skips the cache read and forces a network fetch. newThread and unused are
     * passed on to enqueue.
     */
    public void requestWithCache(ApiRequest request,String cacheKey,boolean forceNetwork,boolean newThread ,boolean unused) {
        if(request == null) {
            return;
        }
        // Set before any branch so processResponse can store the network response under this key.
        request.tag = cacheKey;
        
        ByteArrayInputStream bs = null;
        // A body stream is created only for a non-empty body; otherwise null is passed to the
        // HttpRequest.
        if(request.getBody() != null && request.getBody().length > 0) {
            bs = new ByteArrayInputStream(request.getBody());
        }
        byte[] data = null;
        if(cacheKey != null) {
            if(!forceNetwork) {
                data = CacheManager.getInstance(context).get(cacheKey,request.isUseCache());
            }
        }
        // Network types 0 and 4 abort with a listener status instead of a fetch: type 0 reports 2
        // and type 4 reports 1.
        if(forceNetwork || data == null) {
            int networkType = ClientUtils.getNetworkType(context);
            if(networkType == 4 || networkType == 0) {
                RequestResultListener listener = request.getListener();
                int status = networkType == 0 ? 2 : 1;
                if(listener != null) {
                    listener.onDataCode(null, status);
                }
                return;
            }
            String url = request.getUrl();
            // The mode is stored in shared static config, so requestNetwork later reuses whatever
            // mode the last fetch here set.
            if(networkType == 3) {
                AppConfig.downloadMode = HttpRequest.MODE_WAP;
            } else {
                AppConfig.downloadMode = HttpRequest.MODE_DEFAULT;
            }
            ClientUtils.loadConfig(context, "info.xml");
            url = ClientUtils.appendTokenId(url);
            
            HttpRequest httpRequest = new HttpRequest( 
                    rewriteUrl(ByteConverter.convert(url)), request.getMethod(), this, null, bs, request, (byte)0, true, AppConfig.downloadMode,
                   "x-online-host", "10.0.0.172", 80);            
                  httpRequest.setHeaders(request.getHeaders());
            httpRequest.setRetry(false);
            if(requestQueue == null) {
                requestQueue = new RequestQueue(3, 10);
            }
            // Ensures the shared queue exists before enqueueing.
            requestQueue.enqueue(httpRequest, newThread, unused);
        } else {
            // Cached bytes are parsed synchronously with no HttpRequest. When the request uses the
            // cache a network refresh follows, so the listener can be called twice for one
            // request.
            ByteArrayInputStream cached = new ByteArrayInputStream(data);
            ResponseParser parser = new ResponseParser(context,null,request,request.getListener(),request.getResponseType());
            parser.parse(cached,"UTF-8",true);
            if(cached != null) {
                try {
                    cached.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if(request.isUseCache()) {
                requestNetwork(request,bs);
            }
        }
    }
    
    /**
     * Runs one fetch on its own RequestThread instead of the queue's scheduling.
     */
    public void requestNetwork(final ApiRequest request, ByteArrayInputStream bs) {
        
        // Max retries 2 marks a refresh: processResponse then gives the listener onError instead
        // of parsing, but still caches the new bytes under the tag.
        request.setMaxRetries(2);
        ClientUtils.loadConfig(context, "info.xml");
        String url = rewriteUrl(ByteConverter.convert(ClientUtils.appendTokenId(request.getUrl())));
        final HttpRequest httpRequest = new HttpRequest(url, request.getMethod(), this, null, bs, request, 
                (byte)0, true, AppConfig.downloadMode,
                "x-online-host", "10.0.0.172", 80);
      
        httpRequest.setHeaders(request.getHeaders());
        httpRequest.setRetry(false);
        if(requestQueue == null) {
            requestQueue = new RequestQueue(3, 5);
        }
        // Unlike requestWithCache, an offline network type here returns silently with no listener
        // call.
        int networkType = ClientUtils.getNetworkType(context);
        if(networkType == 4 || networkType == 0) {
            return;
        }
        new RequestThread(this, httpRequest).start();
    }
    
    // Maps the current network type to a download mode.
    public static int getNetworkKind(Context context) {
        // The start value is always replaced by one of the four branches; types 0 and 4 map to the
        // default mode.
        int mode = -1;
        int networkType = ClientUtils.getNetworkType(context);
        if(networkType == 4 || networkType == 0) {
            mode = HttpRequest.MODE_DEFAULT;
        } else if(networkType == 3) {
            mode = HttpRequest.MODE_WAP;
        } else if(networkType == 1) {
            mode = HttpRequest.MODE_WIFI;
        } else {            
            mode = HttpRequest.MODE_NET;
        }
        return mode;
    }

    @Override
    public void onError(RequestQueue queue, HttpRequest request, Throwable t) {
        
    }

    /**
     * Type 0 processes the finished response unless the request was cancelled; other types become
     * listener status codes. Never asks for a retry.
     */
    @Override
    public boolean shouldRetryWithCode(RequestQueue queue,
            HttpRequest request,byte type, int data) {
        if(type == 0) {
            if(!request.isCancelled()){
                processResponse(request,null);
            }
        } else {
            notifyCallback(request,type);
        }
        return false;
    }

    @Override
    public void onData(RequestQueue queue, HttpRequest request, byte[] buf,
            byte type) {
        
    }

    /**
     * Forwards the request to the listener's onData and always returns true.
     */
    @Override
    public boolean shouldRetry(RequestQueue queue, HttpRequest httpRequest,
            byte subType) {
        ApiRequest request = (ApiRequest)httpRequest.getAttachment();
        if(request != null) {
            RequestResultListener listener = request.getListener();
            if(listener != null) {
                listener.onData(httpRequest);
            }
        }
        return true;
    }
    
    /**
     * With max retries 2, or a response type of 21, 22 or 0, the listener gets onError. Otherwise
     * the stream is parsed as UTF-8. The response is cached when max retries is not 1 and the tag
     * is set. Both cache branches store with the request's own isUseCache value.
     */
    public final void processResponse(HttpRequest request, Object destConn) {
          // The stream is taken before anything else because the parser reads from it; the body is
          // decoded only for logging, falling back to the default charset.
          InputStream is = request.getInputStream();
          byte body[] = request.getResponseData();
          if(body != null && body.length > 0) {
              String str = "";
              try {
                  str = new String(body,"UTF-8");
              }catch (UnsupportedEncodingException e) {
                  str = new String(body);
              }
              Log.w("order", "RequestManager >> processReponseSuccess >> str = "+str);
          }
          ApiRequest apiRequest = (ApiRequest)request.getAttachment();
          if(apiRequest != null) {
              int responseType = apiRequest.getResponseType(); 
              RequestResultListener listener = apiRequest.getListener();
              if(apiRequest.getMaxRetries() == 2) {
                  if(listener != null) {
                      listener.onError(request);
                  }
              } else {
                  if(responseType == 21 || responseType == 22 || responseType == 0){
                      if(listener != null) {
                          listener.onError(request);
                      }
                  } else {
                      new ResponseParser(context,request,apiRequest,listener,responseType).parse(is,"UTF-8",false);
                  }
              }
              if(apiRequest.getMaxRetries() != 1) {
                  if(apiRequest.tag != null){
                      if(apiRequest.isUseCache()) {
                          CacheManager.getInstance(context).put(apiRequest.tag, request.getResponseData(), true);
                      } else {
                          CacheManager.getInstance(context).put(apiRequest.tag, request.getResponseData(), apiRequest.isUseCache());
                      }
                  }
              }
          }
 }
    
    /**
     * Type 1 reports code 4 after retries and 3 otherwise, type 2 reports 6, and other types
     * report nothing. A missing request or listener also reports nothing.
     */
    private final void notifyCallback(HttpRequest request,int type) {
        ApiRequest apiRequest =  (ApiRequest)request.getAttachment();
        if(apiRequest == null){
            return;
        }
        RequestResultListener listener = apiRequest.getListener();
        if(listener == null) {
            return;
        }
        if(type == 1) {
            if(request.getRetryCount() > 0) {
                listener.onDataCode(request, 4);
            }else{
                listener.onDataCode(request, 3);
            }
        } else if(type == 2){
            listener.onDataCode(request, 6);
        }
    }

    // Returns the URL unchanged.
    public String rewriteUrl(String url) {
        return url;
    }
}
