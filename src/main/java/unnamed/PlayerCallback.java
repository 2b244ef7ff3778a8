package unnamed;

/**
 * What PagePlayer asks of the view that shows it (ComicLivePlayerView): the chapter's bytes and
 * the player's events.
 */
public interface PlayerCallback {
	/**
	 * Reads length bytes of the chapter container from offset. index is the page being read, -1 for
	 * the head of the file; status[0] receives an error code when null is returned.
	 */
	byte[] loadData(int index, int offset, int length, int[] status);

	/** A page turn was asked past the last page. */
	void onLastPage();

	/** The page to show is not loaded yet. */
	void onBufferStart();

	/** The page waited for is loaded and shown. */
	void onBufferEnd(int page);

	/** The key of an encrypted block. */
	String getKey(int keyId);

	/** Every page of the chapter is loaded. */
	void onIdle();

	/** The chapter cannot be played; infoState -1 means its data is unreadable. */
	void onLoadResult(int infoState);
}
