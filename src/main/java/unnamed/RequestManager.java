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
    public static RequestQueue requestQueue;
    private static RequestManager instance = null;
    StringBuffer buffer = null;
    private Context context;
    /**
     * Creates the instance and the queue on first use. Every call replaces the stored context with
     * the one passed in.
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
            // The capacity arguments here differ from those in getInstance and requestWithCache.
            // Whichever call runs first decides the queue that is kept.
            requestQueue = new RequestQueue(3, 5);
        }
        return requestQueue;
    }

    /**
     * Stops the queue but keeps the reference, so no getter creates a new queue afterwards.
     */
    public static void shutdown() {
        if(requestQueue != null) {
            requestQueue.stop();
        }
    }

    private RequestManager(Context context){
        this.context = context;
    }
    
    public void request(ApiRequest request,String url) {
        requestWithCache(request,url,false,true,true);
    }
    
    /**
     * cacheKey also becomes request.tag, which processResponse uses to store the response. b skips
     * the cache read and forces a network fetch. b1 and b2 are passed on to enqueue.
     */
    public void requestWithCache(ApiRequest request,String cacheKey,boolean b,boolean b1 ,boolean b2) {
        if(request == null) {
            return;
        }
        request.tag = cacheKey;
        
        ByteArrayInputStream bs = null;
        // A null or empty body sends no body stream.
        if(request.getBody() != null && request.getBody().length > 0) {
            bs = new ByteArrayInputStream(request.getBody());
        }
        byte[] data = null;
        if(cacheKey != null) {
            if(!b) {
                data = CacheManager.getInstance(context).get(cacheKey,request.isUseCache());
            }
        }
        if(b || data == null) {
            int networkType = ClientUtils.getNetworkType(context);
            // For network types 0 and 4 nothing is sent. The listener gets status 2 for type 0 and
            // status 1 for type 4.
            if(networkType == 4 || networkType == 0) {
                RequestResultListener listener = request.getListener();
                int status = networkType == 0 ? 2 : 1;
                if(listener != null) {
                    listener.onDataCode(null, status);
                }
                return;
            }
            String url = request.getUrl();
            // downloadMode is static, so it also applies to requests made later elsewhere.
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
            requestQueue.enqueue(httpRequest, b1, b2);
        } else {
            // On a cache hit the cached bytes are parsed as UTF-8 and delivered at once. If the
            // request uses the cache, it is also refreshed from the network.
            ByteArrayInputStream cached = new ByteArrayInputStream(data);
            ResponseParser parser = new ResponseParser(context,null,request,request.getListener(),request.getTimeout());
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
     * Background refresh after a cache hit. Setting max retries to 2 makes processResponse report
     * onError instead of parsing again, while still writing the result to the cache. For network
     * types 0 and 4 the request is built and then dropped without any callback.
     */
    public void requestNetwork(final ApiRequest request, ByteArrayInputStream bs) {
        
        request.setMaxRetries(2);
        ClientUtils.loadConfig(context, "info.xml");
        String url = rewriteUrl(ByteConverter.convert(ClientUtils.appendTokenId(request.getUrl())));
        final HttpRequest httpRequest_ = new HttpRequest(url, request.getMethod(), this, null, bs, request, 
                (byte)0, true, AppConfig.downloadMode,
                "x-online-host", "10.0.0.172", 80);
      
        httpRequest_.setHeaders(request.getHeaders());
        httpRequest_.setRetry(false);
        if(requestQueue == null) {
            requestQueue = new RequestQueue(3, 5);
        }
        int networkType = ClientUtils.getNetworkType(context);
        if(networkType == 4 || networkType == 0) {
            return;
        }
        // Runs on a thread of its own through the queue's execute rather than through enqueue.
        new RequestThread(this, httpRequest_).start();
    }
    
    // Maps the current network type to a download mode.
    public static int getNetworkKind(Context context) {
        // Types 0 and 4 both give MODE_DEFAULT. Any type not listed gives MODE_NET.
        int netkd = -1;
        int networkType = ClientUtils.getNetworkType(context);
        if(networkType == 4 || networkType == 0) {
            netkd = HttpRequest.MODE_DEFAULT;
        } else if(networkType == 3) {
            netkd = HttpRequest.MODE_WAP;
        } else if(networkType == 1) {
            netkd = HttpRequest.MODE_WIFI;
        } else {            
            netkd = HttpRequest.MODE_NET;
        }
        return netkd;
    }

    @Override
    public void onError(RequestQueue q, HttpRequest p1, Throwable t) {
        
    }

    @Override
    public boolean shouldRetryWithCode(RequestQueue orderRequestQueue,
            HttpRequest request,byte type, int data) {
        // Type 0 goes to processResponse unless the request was cancelled, and every other type
        // goes to notifyCallback. It always returns false.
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
    public void onData(RequestQueue q, HttpRequest p1, byte[] buf,
            byte type) {
        
    }

    @Override
    public boolean shouldRetry(RequestQueue q, HttpRequest p1,
            byte subType) {
        // Passes the raw request to the listener's onData and always returns true.
        ApiRequest request = (ApiRequest)p1.getAttachment();
        if(request != null) {
            RequestResultListener l = request.getListener();
            if(l != null) {
                l.onData(p1);
            }
        }
        return true;
    }
    
    /**
     * With max retries 2, or a timeout value of 21, 22 or 0, the listener gets onError. Otherwise
     * the stream is parsed as UTF-8. The response is cached when max retries is not 1 and the tag
     * is set. Both cache branches store with the request's own isUseCache value.
     */
    public final void processResponse(HttpRequest request, Object destConn) {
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
          ApiRequest request2 = (ApiRequest)request.getAttachment();
          if(request2 != null) {
              int timeout = request2.getTimeout(); 
              RequestResultListener l = request2.getListener();
              if(request2.getMaxRetries() == 2) {
                  if(l != null) {
                      l.onError(request);
                  }
              } else {
                  if(timeout == 21 || timeout == 22 || timeout == 0){
                      if(l != null) {
                          l.onError(request);
                      }
                  } else {
                      new ResponseParser(context,request,request2,l,timeout).parse(is,"UTF-8",false);
                  }
              }
              if(request2.getMaxRetries() != 1) {
                  if(request2.tag != null){
                      if(request2.isUseCache()) {
                          CacheManager.getInstance(context).put(request2.tag, request.getResponseData(), true);
                      } else {
                          CacheManager.getInstance(context).put(request2.tag, request.getResponseData(), request2.isUseCache());
                      }
                  }
              }
          }
 }
    
    private final void notifyCallback(HttpRequest request,int type) {
        ApiRequest request2 =  (ApiRequest)request.getAttachment();
        if(request2 == null){
            return;
        }
        RequestResultListener l = request2.getListener();
        if(l == null) {
            return;
        }
        // Type 1 gives code 4 if the request was retried at least once and code 3 otherwise. Type
        // 2 gives code 6. Other types send nothing.
        if(type == 1) {
            if(request.getRetryCount() > 0) {
                l.onDataCode(request, 4);
            }else{
                l.onDataCode(request, 3);
            }
        } else if(type == 2){
            l.onDataCode(request, 6);
        }
    }

    // Returns the URL unchanged.
    public String rewriteUrl(String url) {
        return url;
    }
}
