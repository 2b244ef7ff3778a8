/*
 * Exercises BookmarkStore on Robolectric's database and CacheManager's file layout. The first test
 * shows values are stored encoded and must be read back through the store's getters. The second
 * checks the per-comic and overall row limits. The third switches the external storage state to
 * move the base directory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.evtevex.TestSupport;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The bookmark table (codec, limits), and where files go without an SD card. */
public class StorageTest extends TestSupport {

    @Test
    public void aBookmarkRoundTripsThroughTheCodecAndIsFoundAndDeletedByItsEncodedKeys() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkStore store = new BookmarkStore(context, 2);
        // 1 for an insert; the same values again give -2, found by encoding them the same way as
        // the stored row.
        assertEquals(1, store.addRecord("060000101", "1", "星港少年", "060000101003", "[003]夜航", "", "http://x/y?a=1", "7"));
        // the same record again is found through its encoded values
        assertEquals(-2, store.addRecord("060000101", "1", "星港少年", "060000101003", "[003]夜航", "", "http://x/y?a=1", "7"));

        Cursor cursor = store.queryContent("060000101");
        assertTrue(cursor.moveToFirst());
        // The raw column differs from the plain text, so reads go through getChapterName and the
        // other getters.
        assertNotEquals("[003]夜航", cursor.getString(cursor.getColumnIndexOrThrow("chaptername")));
        assertEquals("[003]夜航", store.getChapterName(cursor));
        assertEquals("060000101003", store.getChapterId(cursor));
        assertEquals("星港少年", store.getContentName(cursor));
        cursor.close();

        // The delete matches content id, chapter id and page, and returns the number of rows
        // removed.
        assertEquals(1, store.deleteRecord("060000101", "060000101003", "7"));
        cursor = store.queryContent("060000101");
        assertEquals(0, cursor.getCount());
        cursor.close();
        store.close();
    }

    @Test
    public void theBookmarkTableKeepsTenPerComicAndFiftyInAllAndMarksTheComicLastBookmarked() {
        BookmarkStore store = new BookmarkStore(RuntimeEnvironment.getApplication(), 2);
        // Every one of the eleven inserts returns 1, so the limit of ten is kept by dropping an
        // older row rather than refusing the new one.
        for (int page = 0; page < 11; page++) {
            assertEquals(1, store.addRecord("060000101", "1", "星港少年", "060000101003", "[003]夜航", "", "l", "" + page));
        }
        Cursor cursor = store.queryContent("060000101");
        assertEquals(10, cursor.getCount());
        assertTrue(cursor.moveToFirst());
        // A non-empty contentsign on the first row marks this comic as the last one bookmarked.
        assertNotEquals("", cursor.getString(cursor.getColumnIndexOrThrow("contentsign")));
        cursor.close();
        // Five comics of nine pages add 45 rows to the 10 already there, 55 in all, trimmed to 50.
        for (int comic = 0; comic < 5; comic++) {
            for (int page = 0; page < 9; page++) {
                store.addRecord("07000010" + comic, "1", "n", "070000100001", "c", "", "l", "" + page);
            }
        }
        cursor = store.queryAll();
        assertEquals(50, cursor.getCount());
        cursor.close();
        store.close();
    }

    @Test
    public void withoutAnSdCardChaptersGoToTheAppFiles() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Created after the state change, so its base directory is the app's files dir.
        CacheManager.getInstance(context);
        String path = CacheManager.getChapterPath("060000101", "060000101001");
        assertEquals(context.getFilesDir().getPath() + "/060000101/060000101001", path);
        // true creates the file, so it exists afterwards.
        File file = CacheManager.getCacheFile(path, true);
        assertTrue(file.exists());
        assertTrue(CacheManager.getAvailableSpace() > 0);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertNotNull(CacheManager.getBaseDir());
        // getBaseDir follows the mounted state without a new getInstance call.
        assertTrue(CacheManager.getBaseDir().endsWith("/cartoon_tmp/"));
    }
}
