/*
 * Keeps link navigation inside the content WebView. Each clicked URL is loaded in the same view
 * after built-in zoom controls are turned on.
 */
package unnamed;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evtevex.MoreContentActivity;

public class ContentWebViewClient extends WebViewClient {
	
	final MoreContentActivity activity;
	
	public ContentWebViewClient(MoreContentActivity act) {
		activity = act;
	}
	
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.getSettings().setBuiltInZoomControls(true);
		view.loadUrl(url);
		onLoadResource(view, url);
		// true tells the WebView that this client handled the URL.
		return true;
	}
}
