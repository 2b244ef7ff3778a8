/*
 * Callback that receives the raw bytes of fetched content.
 */
package unnamed;

public interface DataCallback {
	
	void onDataFetched(byte[] content);
}
