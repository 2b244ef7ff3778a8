/*
 * Handles downloads started in the MoreContentActivity WebView by opening the url with an
 * ACTION_VIEW intent from that activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import com.evtevex.MoreContentActivity;

public class WebDownloadListener implements android.webkit.DownloadListener {
	
	final MoreContentActivity activity;
	
	public WebDownloadListener(MoreContentActivity act) {
		activity = act;
	}
	
	/**
	 * A link the WebView cannot show itself, such as a file, is handed to the system to open.
	 */
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// Only the url goes into the intent; the user agent, disposition, type and length are not
		// passed on.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
