/*
 * Result listener for the welcome screen that acts only in onError. There, an HttpRequest response
 * with non-empty data is written to splash.png through CacheManager.writeFile. The other two
 * callbacks do nothing beyond printing a blank line.
 */
package unnamed;

import com.evtevex.WelcomeActivity;

public class SplashCallback implements RequestResultListener {

    final WelcomeActivity activity;

    public SplashCallback(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataCode(Object resp, int code) {
        System.out.println("");
    }

    @Override
    public void onData(Object resp) {

    }

    @Override
    public void onError(Object resp) {
        if ((resp instanceof HttpRequest)) {
            byte[] backData = ((HttpRequest) resp).getResponseData();
            if ((!(backData == null)) && (backData.length > 0)) CacheManager.writeFile(activity, backData, "splash.png");
        }
    }
}
