/*
 * Gives the app its storage paths and a key-based cache. The static helpers work out the base
 * directory again on every call, so a change in external storage moves later reads and writes.
 * getInstance must have seen a context before the files-directory fallback can work. The singleton
 * adds a memory table for responses in front of disk files under "cache/". Those files are named
 * by a hash of the key.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Files of the app. The base directory follows CacheFileUtil: /sdcard/cartoon_tmp/ while external
 * storage is mounted, else the app's files directory. Under it lie one folder per content
 * (the downloaded chapters and the update APK) and "cache/" (responses, images, the stored
 * text, splash.png), which CacheFileUtil.clearCache leaves alone. Bundled files are assets.
 *
 * The instance caches responses under a key, in memory and, when asked, on disk, and images
 * under their URL.
 */
public class CacheManager {
    private static CacheManager instance;

    // The app's context, for the files directory when there is no external storage.
    private static Context appContext;

    /**
     * Response bytes by the key as given. Nothing in this class removes entries.
     */
    private final Hashtable memory = new Hashtable();

    /**
     * Only the instance cache methods check this flag; the static file helpers do not.
     */
    private boolean enabled = true;

    private CacheManager() {
    }

    /**
     * Prefers the application context, so the stored context lasts as long as the process. A null
     * context keeps the previous one.
     */
    public static CacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CacheManager();
        }
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return instance;
    }

    // ---------------- bundled and private files ----------------

    // A bundled asset such as info.xml, content.xml or prev.png; null when missing.
    public static byte[] readAssetBytes(Context context, String name) {
        // A missing asset throws IOException, so the method returns null; the stream is closed
        // either way.
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            return StreamUtil.readAll(is);
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    // A named file under "cache/", where CacheFileUtil.clearCache does not reach.
    public static void writeFile(Context context, byte[] data, String name) {
        // Called for its side effect of recording the context, so getBaseDir can fall back to the
        // files directory.
        getInstance(context);
        writeCacheFile(name, data);
    }

    // null when the file is missing or unreadable.
    public static byte[] getCachedBytes(Context context, String name) {
        getInstance(context);
        return readFileBytes(cacheFile(name));
    }

    // ---------------- storage paths ----------------

    // The base directory, ending in "/"; null when there is no storage at all.
    public static String getBaseDir() {
        // Falls back to this class's context first, then CacheFileUtil's.
        String dir = CacheFileUtil.getCacheDirPath();
        if (dir == null) {
            Context context = appContext != null ? appContext : CacheFileUtil.appContext;
            if (context == null || context.getFilesDir() == null) {
                return null;
            }
            dir = context.getFilesDir().getPath();
        }
        return dir + "/";
    }

    // The folder of one content; it holds that content's chapters and the update APK.
    public static String getContentDir(String contentId) {
        String base = getBaseDir();
        // No trailing slash: base "/sdcard/cartoon_tmp/" and id "123" give
        // "/sdcard/cartoon_tmp/123", and getChapterPath adds "/" before the chapter id.
        return base == null ? null : base + contentId;
    }

    public static String getTempDir(String contentId) {
        String base = getBaseDir();
        // Temporary files go under "tmp/" inside the base directory, one folder per content id.
        return base == null ? null : base + "tmp/" + contentId;
    }

    // The downloaded chapter file; null when there is no storage.
    public static String getChapterPath(String contentId, String chapterId) {
        String dir = getContentDir(contentId);
        return dir == null ? null : dir + "/" + chapterId;
    }

    // Free bytes under the base directory; -1 when there is no storage.
    public static long getAvailableSpace() {
        String base = getBaseDir();
        if (base == null) {
            return -1;
        }
        File dir = new File(base);
        // Makes the directory first, because getUsableSpace gives 0 for a path that does not
        // exist.
        dir.mkdirs();
        return dir.getUsableSpace();
    }

    /**
     * The file at path. With create, its folders and an empty file are made when missing. null
     * only for a null path.
     */
    public static File getCacheFile(String path, boolean create) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // A failed create is only printed. The File is still returned, and then it may not exist.
        if (create && !file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static long getFileLength(File file) {
        // File.length gives 0 for a missing file.
        return file.length();
    }

    public static void writeBytes(File file, byte[] data) {
        // Null arguments do nothing. Otherwise the file's whole contents are replaced, and write
        // errors are printed, not thrown.
        if (file == null || data == null) {
            return;
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(os);
        }
    }

    // Deletes a file, or a folder with everything in it.
    public static void deleteDir(String path) {
        if (path != null) {
            delete(new File(path));
        }
    }

    private static void delete(File file) {
        // Children go first because File.delete fails on a folder that is not empty. listFiles
        // returns null for a plain file, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        file.delete();
    }

    // The stored text; "" when nothing is stored.
    public static String load() {
        // The text is kept in "cache/store" as UTF-8.
        byte[] data = readFileBytes(cacheFile("store"));
        if (data == null) {
            return "";
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    public static void store(String text) {
        // A null text leaves the stored text as it was; otherwise the file is overwritten.
        if (text != null) {
            try {
                writeCacheFile("store", text.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static File cacheFile(String name) {
        String base = getBaseDir();
        // Null when there is no storage, so callers must check.
        return base == null ? null : new File(base + "cache/" + name);
    }

    // Writes the named file under "cache/", making its folder when missing; nothing without storage.
    private static void writeCacheFile(String name, byte[] data) {
        File file = cacheFile(name);
        if (file != null) {
            // Creates the folder and an empty file before writing, so the first write works.
            writeBytes(getCacheFile(file.getPath(), true), data);
        }
    }

    private static byte[] readFileBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return StreamUtil.readAll(is);
        } catch (IOException e) {
            return null;
        } finally {
            close(is);
        }
    }

    private static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    private static String keyName(String prefix, String key) {
        // The key is trimmed first. "abc" has hashCode 96354, hex "17862", so it becomes
        // "res_17862". A negative hash gives eight hex digits.
        return prefix + Integer.toHexString(key.trim().hashCode());
    }

    // ---------------- response cache ----------------

    // Keeps the bytes under key in memory, and on disk too when persist is set.
    public void put(String key, byte[] data, boolean persist) {
        if (!enabled || key == null || data == null) {
            return;
        }
        memory.put(key, data);
        if (persist) {
            // The memory table uses the key as given, while the disk name uses the trimmed key.
            writeCacheFile(keyName("res_", key), data);
        }
    }

    // The bytes under key from memory, else from disk when fromDisk is set; null when absent.
    public byte[] get(String key, boolean fromDisk) {
        if (!enabled || key == null) {
            return null;
        }
        // A disk hit is not copied into memory, so each such read goes to disk again.
        byte[] data = (byte[]) memory.get(key);
        if (data == null && fromDisk) {
            data = readFileBytes(cacheFile(keyName("res_", key)));
        }
        return data;
    }

    // ---------------- image cache ----------------

    // The cached image of a URL; null when absent.
    public byte[] load(String url) {
        if (!enabled || url == null) {
            return null;
        }
        // Images are kept on disk only, under "img_" names.
        return readFileBytes(cacheFile(keyName("img_", url)));
    }

    public void save(String url, byte[] data) {
        if (!enabled || url == null || data == null) {
            return;
        }
        writeCacheFile(keyName("img_", url), data);
    }

    // The file of the cached image of a URL; null when there is no storage or no URL.
    public String getCachePath(String url) {
        // Ignores the enabled flag, and the file need not exist yet.
        if (url == null) {
            return null;
        }
        File file = cacheFile(keyName("img_", url));
        return file == null ? null : file.getPath();
    }

    // A disabled cache reads nothing and keeps nothing.
    public void setEnabled(boolean enabled) {
        // Cached data stays where it is while disabled, and shows again once the cache is enabled.
        this.enabled = enabled;
    }
}
