/*
 * Describes one HTTP request: URL, optional body, headers, retry count, cache flag, response type
 * and result listener. Every full constructor goes through the six-argument one, which derives the
 * method from the body. The no-argument constructor leaves everything but the header table unset.
 */
package unnamed;

import java.util.Hashtable;

public class ApiRequest {
	public String tag;
	private int responseType;
	private boolean useCache;
	private int maxRetries;
	private String url;
	private Hashtable headers;
	private Hashtable params;
	private byte[] body;
	private String method;
	private RequestResultListener listener;

	public ApiRequest() {
		this.headers = new Hashtable();
	}

	public ApiRequest(String url, RequestResultListener listener, int responseType) {
		// No body, no retries and no cache, so the request is a GET.
		this(url, null, listener, responseType, 0, false);
	}

	/**
	 * With a non-null body this becomes a POST, with no retries and no cache.
	 */
	public ApiRequest(String url, byte[] body, RequestResultListener listener,
			int responseType) {
		this(url, body, listener, responseType, 0, false);
	}

	public ApiRequest(String url, byte[] body, RequestResultListener listener,
			int responseType, int maxRetries, boolean useCache) {
		this.url = url;
		setListener(listener);
		setResponseType(responseType);
		setUseCache(useCache);
		// setBody sets the method too, so a setMethod call must come after it to take effect.
		setBody(body);
		setMaxRetries(maxRetries);
		this.headers = new Hashtable();
		this.params = new Hashtable();
	}

	public void addHeader(String key, String value) {
		// Null keys and values are skipped, since a Hashtable rejects them with an exception.
		if (key != null && value != null) {
			this.headers.put(key, value);
		}
	}

	public void addHeader(String key, int value) {
		// The int is stored as its decimal string.
		addHeader(key, String.valueOf(value));
	}

	public Hashtable getHeaders() {
		// Returns the live table, so changes by the caller go into the request.
		return this.headers;
	}

	public String getUrl() {
		return this.url;
	}

	public void setMethod(String value) {
		this.method = value;
	}

	public String getMethod() {
		return this.method;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public boolean isUseCache() {
		return this.useCache;
	}

	public void setBody(byte[] body) {
		this.body = body;
		// An empty, non-null array still counts as a body and gives POST.
		if (body == null) {
			setMethod("GET");
		} else {
			setMethod("POST");

		}
	}

	public byte[] getBody() {
		return this.body;
	}

	public void setListener(RequestResultListener listener) {
		this.listener = listener;
	}

	public RequestResultListener getListener() {
		return this.listener;
	}

	public void setResponseType(int responseType) {
		this.responseType = responseType;
	}

	public int getResponseType() {
		return this.responseType;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public int getMaxRetries() {
		return this.maxRetries;
	}
}
