/*
 * Plays a paged chapter. Bytes arrive through PlayerCallback, and decoded pages are kept in an
 * array indexed by page number. The order of calls matters: start sets the page, and repeated tick
 * calls first read the head into entries, pageCount and pages, then read one missing page per call
 * and advance the timer. Navigation and draw act only on what tick has built, and release recycles
 * every page and makes tick do nothing from then on. State is guarded by the object's monitor, but
 * loadData and decoding run outside it, so a slow read does not block draw.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The DMH player core. It plays the chapter container that ComicPageView reads: an int count of
 * table entries at byte 36, then from byte 40 one entry per block {int nameLen; name; int start;
 * int length}, ints little-endian, where entry k (k >= 1) is page k - 1. All bytes come through
 * PlayerCallback.loadData. tick() runs on the view's thread every 100 ms: it reads the head, then
 * one page per call, the page on screen first, and turns the page on the timer; draw() paints the
 * page on screen fitted to the view.
 */
public class PagePlayer {
	/** Table and page list lie within the first 40 KB, as ComicPageView reads them. */
	private static final int HEAD_LENGTH = 40960;
	/** Failed reads of one page before the chapter is given up. */
	private static final int MAX_FAILURES = 3;

	/** Where the player stands. */
	public static class State {
		/** The page on screen, 0-based. */
		public int current;
		/** The page the chapter was opened at. */
		public int initial;
		/** Draws the page number over the page. */
		boolean autoPlay = true;

		public void setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}
	}

	/** The timed page turn of the read-mode dialog. */
	public static class Clock {
		/** No timed turn while set. */
		public boolean stopped = true;
		int periodTicks;
		int elapsedTicks;

		/** Turns the page every seconds seconds; 0 stops it. */
		public void setInterval(int seconds) {
			// Counted in ticks, so 5 seconds gives 50 ticks. Zero or a negative value sets
			// stopped.
			periodTicks = seconds * 10;
			elapsedTicks = 0;
			stopped = seconds <= 0;
		}
	}

	public final State state = new State();
	public final Clock pageTurn = new Clock();

	private final Activity activity;
	private final PlayerCallback callback;
	private final Paint paint = new Paint();
	private int playMode;
	private boolean shakeEnabled;
	private boolean soundEnabled;

	/**
	 * entries holds the whole table including entry 0, so it is one element longer than pages.
	 * Both stay null until readHead succeeds.
	 */
	private FrameInfo[] entries;
	private BitmapHolder[] pages;
	private int pageCount;
	private int loadedCount;
	private int failures;
	/**
	 * Set by a bad head or after MAX_FAILURES; once it is set, tick returns at once every time.
	 */
	private boolean failed;
	private boolean waiting;
	private boolean paused;
	private boolean released;

	public PagePlayer(Activity activity, PlayerCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	/** The container carries no shake cues; the setting is kept for them. */
	public void setShakeEnabled(boolean shakeEnabled) {
		this.shakeEnabled = shakeEnabled;
	}

	/** The container carries no sound; the setting is kept for it. */
	public void setSoundEnabled(boolean soundEnabled) {
		this.soundEnabled = soundEnabled;
	}

	public void start() {
		start(0);
	}

	/** Plays from page (0-based); the pages are read by the following ticks. */
	public synchronized void start(int page) {
		// Nothing clamps the page before the head is read; readHead later clamps both fields to
		// 0..pageCount-1.
		state.current = page;
		state.initial = page;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	public int getCurrentPage() {
		return state.current;
	}

	public int getPageCount() {
		return pageCount;
	}

	/** true holds the timed page turn (menus, dialogs, chapter end), as P2F's setPlaying. */
	public synchronized void setPlaying(boolean paused) {
		this.paused = paused;
		pageTurn.elapsedTicks = 0;
	}

	public synchronized void nextPage() {
		if (entries == null) {
			return;
		}
		// On the last page there is no turn. elapsedTicks is not reset, so while the timer runs
		// unpaused, tick calls onLastPage again on every later tick.
		if (state.current >= pageCount - 1) {
			callback.onLastPage();
		} else {
			state.current++;
			pageTurn.elapsedTicks = 0;
		}
	}

	public synchronized void prevPage() {
		if (state.current > 0) {
			state.current--;
			pageTurn.elapsedTicks = 0;
		}
	}

	public synchronized void gotoPage(int page) {
		if (entries != null) {
			// The page is clamped: with 10 pages, 12 becomes 9 and -3 becomes 0. Before the head
			// is read, the value is stored as given.
			page = Math.max(0, Math.min(page, pageCount - 1));
		}
		state.current = page;
		pageTurn.elapsedTicks = 0;
	}

	/** Reads what is missing, the page on screen first, then turns the page on the timer. */
	public void tick() {
		int page;
		// The page to read is picked under the lock and read without it, so draw and navigation
		// can run during the load. -1 means the head and -2 means nothing is missing.
		synchronized (this) {
			if (released || failed) {
				return;
			}
			page = entries == null ? -1 : pageToLoad();
		}
		if (page == -1) {
			readHead();
		} else if (page >= 0) {
			readPage(page);
		}
		synchronized (this) {
			if (released || entries == null) {
				return;
			}
			// A missing current page starts one wait. The timer counts only while the page is
			// shown, and when the timer is stopped or paused the short-circuit skips the
			// increment. With a 50-tick period, the turn comes on the 50th tick shown.
			if (pages[state.current] == null) {
				if (!waiting) {
					waiting = true;
					callback.onBufferStart();
				}
			} else if (!pageTurn.stopped && !paused && ++pageTurn.elapsedTicks >= pageTurn.periodTicks) {
				nextPage();
			}
		}
	}

	/** The page on screen if it is not loaded, else the next missing page after it; -2 for none. */
	private int pageToLoad() {
		// Pages are searched in order: the current page, then the pages after it, wrapping round.
		// With 5 pages and current page 3, the order is 4, 0, 1, 2.
		if (pages[state.current] == null) {
			return state.current;
		}
		for (int i = 1; i < pageCount; i++) {
			int page = (state.current + i) % pageCount;
			if (pages[page] == null) {
				return page;
			}
		}
		return -2;
	}

	private void readHead() {
		int[] status = new int[] { 0 };
		// A null head has already been reported by loadData.
		byte[] head = callback.loadData(-1, 0, HEAD_LENGTH, status);
		FrameInfo[] table = head == null ? null : readTable(head);
		synchronized (this) {
			// With fewer than two entries there is no page, because entry 0 is not a page. Failure
			// is reported only when a head arrived but did not parse.
			if (table == null || table.length < 2) {
				failed = true;
				if (head != null) {
					callback.onLoadResult(-1);
				}
				return;
			}
			entries = table;
			pageCount = table.length - 1;
			pages = new BitmapHolder[pageCount];
			state.current = Math.max(0, Math.min(state.current, pageCount - 1));
			state.initial = Math.max(0, Math.min(state.initial, pageCount - 1));
		}
	}

	/** The entry table, or null when the head does not hold a whole one. */
	private static FrameInfo[] readTable(byte[] head) {
		if (head.length < 40) {
			return null;
		}
		int count = ByteReader.readInt(head, 36);
		// Each entry takes at least 12 bytes (three ints), so a 40960-byte head allows a count of
		// at most (40960 - 40) / 12 = 3410.
		if (count < 0 || count > (head.length - 40) / 12) {
			return null;
		}
		FrameInfo[] table = new FrameInfo[count];
		int offset = 40;
		for (int i = 0; i < count; i++) {
			FrameInfo entry = new FrameInfo();
			entry.nameLength = ByteReader.readInt(head, offset);
			offset += 4;
			if (entry.nameLength < 0 || offset + entry.nameLength + 8 > head.length) {
				return null;
			}
			entry.name = new String(head, offset, entry.nameLength);
			offset += entry.nameLength;
			entry.start = ByteReader.readInt(head, offset);
			entry.length = ByteReader.readInt(head, offset + 4);
			offset += 8;
			table[i] = entry;
		}
		return table;
	}

	private void readPage(int page) {
		// The index is page + 1 because table entry 0 is not a page.
		FrameInfo entry = entries[page + 1];
		int[] status = new int[] { 0 };
		byte[] data = callback.loadData(page, entry.start, entry.length, status);
		BitmapHolder image = data == null ? null : BitmapHolder.decodeBytes(data, 0, data.length);
		synchronized (this) {
			if (released) {
				if (image != null) {
					image.recycle();
				}
				return;
			}
			if (image == null || image.getBitmap() == null) {
				// Three failures in a row, on any pages, end the chapter; a single success in
				// between resets the count.
				if (++failures >= MAX_FAILURES) {
					failed = true;
					callback.onLoadResult(-1);
				}
				return;
			}
			failures = 0;
			pages[page] = image;
			loadedCount++;
			if (page == state.current && waiting) {
				waiting = false;
				callback.onBufferEnd(page);
			}
			// onIdle fires once, when the last missing page arrives; after that pageToLoad returns
			// -2 and nothing more is read.
			if (loadedCount == pageCount) {
				callback.onIdle();
			}
		}
	}

	/** The page on screen fitted and centred on black, and its number when state.autoPlay is set. */
	public synchronized void draw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		if (pages == null || released) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		BitmapHolder image = pages[state.current];
		if (image != null) {
			Bitmap bitmap = image.getBitmap();
			// The scale fits the bitmap inside the view. A 600x900 bitmap in a 1080x1920 view
			// gives min(1.8, 2.13) = 1.8, so it is drawn 1080x1620 with 150 px above and below.
			float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
			float w = bitmap.getWidth() * scale;
			float h = bitmap.getHeight() * scale;
			canvas.drawBitmap(bitmap, null, new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2), paint);
		}
		if (state.autoPlay) {
			Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
			text.setColor(Color.WHITE);
			// The text size is 14 times the display density, 42 px at density 3, and the same size
			// is used as the margin from the right and bottom edges.
			text.setTextSize(14 * activity.getResources().getDisplayMetrics().density);
			text.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText((state.current + 1) + "/" + pageCount, width - text.getTextSize(), height - text.getTextSize(), text);
		}
	}

	public synchronized void release() {
		released = true;
		if (pages != null) {
			for (int i = 0; i < pages.length; i++) {
				if (pages[i] != null) {
					pages[i].recycle();
					pages[i] = null;
				}
			}
		}
	}
}
