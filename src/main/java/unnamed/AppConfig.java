/*
 * Process-wide settings and session state, kept as public static fields that any class reads and
 * writes directly, with no accessors or locking. The catalogue click handler reads whitelistState
 * and currentCatalogueId and writes whitelistState and taskList, so a value one screen sets is
 * what the next screen sees.
 */
package unnamed;

import java.util.List;

public class AppConfig {

	public static String contentId;
	public static boolean loggingEnabled = true;
	/**
	 * Copied from HttpRequest.defaultMode once, when this class is first initialized.
	 */
	public static byte downloadMode = HttpRequest.defaultMode;
	public static String contentName;
	public static String tempPath;
	// 当前需要缓存的章节ID
	public static String currentCatalogueId;
	public static String currentPrice;
	public static String chapterName;
	public static boolean networkEnabled = true;
	public static boolean bannerHidden = false;
	public static boolean isVip = false;
	public static boolean isOffline = false;
	public static int pageMode = 0;
	public static boolean isLoggedIn = false;
	public static boolean isPaused = false;
	public static boolean isSyncing = false;
	public static int sortOrder = 1;
	public static int playMode;
	/**
	 * Raw List that CatalogueClickListener assigns to the adapter's own items list, so later edits
	 * to those items show through it.
	 */
	public static List taskList;
	public static final String[] tabTitles = { "推荐", "分类", "排行", "书签", "更多" };
	public static int viewMode;
	public static String homeUrl = "http://portal.example/cartoon8/plgsta.do?layout=2";
	public static String platformName = "android_320";
	public static String channelId = "0";
	public static String deviceType = "0";
	public static String screenType = "0";
	public static String deviceModel = "LG gw880";
	// 白名单状态
	public static String whitelistState;
	public static String cacheDir;

	public static int counter = 0;
	public static int refreshCount = 0;

	public static boolean isDownloading = false;
	public static String comicId = "-1";

	public static String comicAssetPath = "file://android_assets/comic.cmh";

	public static String previewImagePath = "file://android_assets/prev.png";

	public static String pendingUrl = "";
	public static String pendingTitle = "";

}
