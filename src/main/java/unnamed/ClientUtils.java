/*
 * Static helpers that tag outgoing requests with client headers drawn from display width, package
 * version and shared AppConfig fields, send visit logs for a category, rewrite a tokenid query
 * parameter, classify the network connection and screen size, and size a ListView to its rows.
 * Each header filler calls getScreenSpec and stores its result in AppConfig.platformName before
 * adding headers. Two of them pass AppConfig.whitelistState through saveUserId first, which may
 * trim it to its last 11 characters. The login log depends on AppConfig.isDownloading turning true
 * within three seconds after request 36 is sent, and clears that flag when done.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.ByteArrayInputStream;

public class ClientUtils {
    /**
     * Time in milliseconds of the last call isRepeatedCall accepted; starting at 0 means the first
     * call is never treated as repeated.
     */
    public static long lastCallTime = 0;

    /**
     * Clears the stored user id when it begins with the character 9; a null value is left alone.
     */
    public static void resetWhitelistState()
    {
        if (AppConfig.whitelistState != null)
        {
            if (AppConfig.whitelistState.startsWith("9"))
                AppConfig.whitelistState = null;
        }
    }

    /**
     * Queues request 36 with a NoteItem carrying the category id, then requests the login log URL
     * only if AppConfig.isDownloading became true within the wait. The flag is reset to false on
     * every path, so a later call waits afresh.
     */
    public static void sendLoginLog(String categoryId,
                                    BookshelfPurchaseHelper purchaseHelper,
                                    Context context)
    {
        ValueHolder holder;
        NoteItem note;
        ApiRequest request;
        holder = new ValueHolder();
        note = new NoteItem(holder);
        note.categoryId = categoryId;
        purchaseHelper.sendRequest(36, 0, note);
        // Wait up to 3 seconds for the flag to be set
        long start = System.currentTimeMillis();
        // The loop body is empty, so the calling thread stays busy for the whole wait and is held
        // up to three seconds when nothing sets the flag.
        while (System.currentTimeMillis() - start <= 3000L && !AppConfig.isDownloading)
        {
        }
        if (AppConfig.isDownloading)
        {
            StringBuffer url = new StringBuffer();
            // The category id is appended without URL encoding, so callers must pass a value
            // already valid in a query string.
            url.append("http://203.0.113.20:9595/portal/services/visit/login/log").append("?").append("categoryId").append("=").append(categoryId);
            request = new ApiRequest(url.toString(), null, null, 0, 1, false);
            // The user id comes straight from AppConfig.whitelistState, and the true argument adds
            // client-version, channel-code and client-type as well.
            fillRequestHeadersForUser(context, request, AppConfig.whitelistState, true);
            RequestManager.getInstance(context).requestWithCache(request, null, true, false, true);
        }
        AppConfig.isDownloading = false;
    }

    /**
     * Sends the catalog visit log at once, with no wait on any flag, using the same headers as the
     * login log.
     */
    public static void sendCatalogLog(String categoryId, Context context)
    {
        StringBuffer url = new StringBuffer();
        url.append("http://203.0.113.20:9595/portal/services/visit/catalog/log").append("?").append("categoryId").append("=").append(categoryId);
        ApiRequest request = new ApiRequest(url.toString(), null, null, 0, 1, false);
        fillRequestHeadersForUser(context, request, AppConfig.whitelistState, true);
        RequestManager.getInstance(context).requestWithCache(request, null, true, false, true);
    }

    // Strips the tokenid parameter, or replaces it with the current one when a token is present
    public static final String appendTokenId(String url)
    {
        if (url == null)
            return null;
        int i;
        int j;
        // In view mode -1 any tokenid parameter is removed and nothing is added; e.g.
        // a?tokenid=x&b=1 becomes a?b=1 and a?b=1&tokenid=x becomes a?b=1. A tokenid at index 0 is
        // not matched because of the i > 0 test.
        if (AppConfig.viewMode == -1)
        {
            i = url.indexOf("tokenid=");
            if (i > 0)
            {
                int k = url.indexOf("&", i);
                if (k > 0)
                    return url.substring(0, i) + url.substring(k + 1);
                // With no following parameter, i - 1 also drops the ? or & in front of tokenid.
                return url.substring(0, i - 1);
            }
        }
        else if (AppConfig.tempPath != null)
        {
            String stripped;
            i = url.indexOf("tokenid=");
            if (i > 0)
            {
                // The search starts at i + 1 here and at i above; both find the same & because
                // tokenid= contains none.
                j = url.indexOf("&", i + 1);
                if (j > 0)
                    stripped = url.substring(0, i) + url.substring(j + 1);
                else
                    stripped = url.substring(0, i - 1);
            }
            else
                stripped = url;
            // Example: with tempPath t, a?tokenid=x strips to a and returns a?tokenid=t, while
            // a?b=1 returns a?b=1&tokenid=t.
            if (stripped.indexOf('?') != -1)
                return stripped + "&tokenid=" + AppConfig.tempPath;
            return stripped + "?tokenid=" + AppConfig.tempPath;
        }
        // Reached when tempPath is null outside mode -1, or in mode -1 with no tokenid after index
        // 0; the url comes back unchanged.
        return url;
    }

    /**
     * Parses the named asset through ResponseParser only while any of the five AppConfig fields is
     * null; once all are set it does nothing, and a null byte array from readAssetBytes skips
     * parsing. EmptyCallback discards parser results, so any effect comes from the parser itself.
     */
    public static void loadConfig(Context context, String assetName)
    {
        if ((AppConfig.comicId == null) || (AppConfig.whitelistState == null) || (AppConfig.contentId == null) || (AppConfig.contentName == null)|| (AppConfig.chapterName == null))
        {
            byte[] data = CacheManager.readAssetBytes(context, assetName);
            if (data != null)
            {
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                ResponseParser parser = new ResponseParser(context, null, null, new EmptyCallback(), 0);
                parser.parse(input, "UTF-8", true);
            }
        }
    }

    /**
     * Returns this app's PackageInfo including its permissions list, or null if the package
     * manager cannot find the package name.
     */
    public static PackageInfo getPackageInfo(Context context)
    {
        PackageManager packageManager;
        PackageInfo packageInfo;
        packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo;
    }

    /**
     * Passes flag value 1 to getApplicationInfo and returns null if the package is not found; the
     * cast expects the label CharSequence to be a String.
     */
    public static String getAppLabel(Context context)
    {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        String label = null;
        try
        {
            label = (String)packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 1));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return label;
    }

    /**
     * Adds the full client header set to an HttpRequest; paramString is not read. saveUserId runs
     * before userID is added, so the header carries the possibly trimmed id.
     */
    public static final void fillHeaders(Context paramContext, HttpRequest paramHttpRequest, String paramString)
    {
        PackageInfo localPackageInfo = getPackageInfo(paramContext);
        // Passing null fills no size array; the result is cached in AppConfig.platformName for the
        // client-spec header.
        AppConfig.platformName = getScreenSpec(paramContext, (int[])null);
        paramHttpRequest.addHeader("client-type", getClientType(paramContext));
        paramHttpRequest.addHeader("client-ver", localPackageInfo.versionName);
        paramHttpRequest.addHeader("client-spec", AppConfig.platformName);
        paramHttpRequest.addHeader("client-route", AppConfig.channelId);
        paramHttpRequest.addHeader("client-subroute", AppConfig.deviceType);
        paramHttpRequest.addHeader("client-partner", AppConfig.screenType);
        paramHttpRequest.addHeader("client-device", AppConfig.deviceModel);
        paramHttpRequest.addHeader("client-version", getVersionName(paramContext));
        paramHttpRequest.addHeader("channel-code", paramContext.getResources().getString(R.string.channel_code));
        paramHttpRequest.addHeader("topid", String.valueOf(3765));
        paramHttpRequest.addHeader("sessionID", AppConfig.cacheDir);
        paramHttpRequest.addHeader("bookID", AppConfig.contentId);
        paramHttpRequest.addHeader("Accept", "application/xml,*/*");
        String str = AppConfig.whitelistState;
        saveUserId(str);
        paramHttpRequest.addHeader("userID", AppConfig.whitelistState);
        paramHttpRequest.addHeader("rt", "a");
    }

    /**
     * Same headers as fillHeaders on an ApiRequest, with userID chosen by paramInt: 0 always adds
     * it, 2 adds it only off the CMWAP network kind and when the id is non-null, and any other
     * value omits it. paramBoolean is not read.
     */
    public static final void fillRequestHeaders(Context paramContext, ApiRequest paramHttpRequest2
            , int paramInt, boolean paramBoolean)
    {
        PackageInfo localPackageInfo = getPackageInfo(paramContext);
        AppConfig.platformName = getScreenSpec(paramContext, null);
        paramHttpRequest2.addHeader("client-version", getVersionName(paramContext));
        paramHttpRequest2.addHeader("channel-code", paramContext.getResources().getString(R.string.channel_code));
        paramHttpRequest2.addHeader("client-type", getClientType(paramContext));
        paramHttpRequest2.addHeader("client-ver", localPackageInfo.versionName);
        paramHttpRequest2.addHeader("client-spec", AppConfig.platformName);
        paramHttpRequest2.addHeader("client-route", AppConfig.channelId);
        paramHttpRequest2.addHeader("client-subroute", AppConfig.deviceType);
        paramHttpRequest2.addHeader("client-partner", AppConfig.screenType);
        paramHttpRequest2.addHeader("client-device", AppConfig.deviceModel);
        paramHttpRequest2.addHeader("topid", 3765);
        paramHttpRequest2.addHeader("sessionID", AppConfig.cacheDir);
        paramHttpRequest2.addHeader("bookID", AppConfig.contentId);
        paramHttpRequest2.addHeader("Accept", "application/xml,*/*");
        paramHttpRequest2.addHeader("rt", "a");
        String str = AppConfig.whitelistState;
        saveUserId(str);
        if (paramInt == 0)
            paramHttpRequest2.addHeader("userID", AppConfig.whitelistState);
        else if ((paramInt == 2) && (RequestManager.getNetworkKind(paramContext) != HttpRequest.NETWORK_CMWAP) && (AppConfig.whitelistState != null))
            paramHttpRequest2.addHeader("userID", AppConfig.whitelistState);
        // Logs the id at error level in both cases; only the text marking whether the CMWAP access
        // point is in use differs.
        if (RequestManager.getNetworkKind(paramContext) == HttpRequest.NETWORK_CMWAP)
            Log.e("fillPropertyInfoHeader", AppConfig.whitelistState
                    + "(CMWAP接入点)()()()()(()()()()(()() "
                    + "key:" + "userID" + ", value:" + AppConfig.whitelistState);
        else
            Log.e("fillPropertyInfoHeader", AppConfig.whitelistState
                    + "(非CMWAP接入点)()()()()(()()()()(()() "
                    + "key:" + "userID" + ", value:" + AppConfig.whitelistState);
    }

    /**
     * Returns versionName, or an empty string if the package is not found.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * Unlike fillRequestHeaders, userID comes from paramString without passing through saveUserId,
     * and paramBoolean decides whether client-version, channel-code and client-type are added.
     */
    public static final void fillRequestHeadersForUser(Context paramContext, ApiRequest paramHttpRequest2
            , String paramString, boolean paramBoolean)
    {
        PackageInfo localPackageInfo = getPackageInfo(paramContext);
        AppConfig.platformName = getScreenSpec(paramContext, null);
        if (paramBoolean)
        {
            paramHttpRequest2.addHeader("client-version", getVersionName(paramContext));
            paramHttpRequest2.addHeader("channel-code", paramContext.getResources().getString(R.string.channel_code));
            paramHttpRequest2.addHeader("client-type", getClientType(paramContext));
        }
        paramHttpRequest2.addHeader("client-ver", localPackageInfo.versionName);
        paramHttpRequest2.addHeader("client-spec", AppConfig.platformName);
        paramHttpRequest2.addHeader("client-route", AppConfig.channelId);
        paramHttpRequest2.addHeader("client-subroute", AppConfig.deviceType);
        paramHttpRequest2.addHeader("client-partner", AppConfig.screenType);
        paramHttpRequest2.addHeader("client-device", AppConfig.deviceModel);
        paramHttpRequest2.addHeader("topid", 3765);
        paramHttpRequest2.addHeader("userID", paramString);
        paramHttpRequest2.addHeader("rt", "a");
        paramHttpRequest2.addHeader("sessionID", AppConfig.cacheDir);
        paramHttpRequest2.addHeader("bookID", AppConfig.contentId);
        paramHttpRequest2.addHeader("Accept", "application/xml,*/*");
    }

    /**
     * Maps getNetworkState to one code: connected gives getMobileNetworkType's 0 to 3, airplane
     * mode gives 4, not connected gives 0; e.g. connected over cmwap returns 3.
     */
    public static int getNetworkType(Context paramContext)
    {
        int i = getNetworkState(paramContext);
        if (i == 1)
            i = getMobileNetworkType(paramContext);
        else if (i == 0)
            i = 0;
        else if (i == -1)
            i = 4;
        else
            i = 0;
        return i;
    }

    // -1: airplane mode on, 1: connected, 0: not connected
    public static int getNetworkState(Context paramContext)
    {
        NetworkInfo localNetworkInfo = ((ConnectivityManager)paramContext.getSystemService("connectivity")).getActiveNetworkInfo();
        // Airplane mode is checked before connectivity, so it wins even while a connection is
        // reported.
        String str = Settings.System.getString(paramContext.getContentResolver(), "airplane_mode_on");
        if ("1".equalsIgnoreCase(str))
            return -1;
        if ((localNetworkInfo != null) && (localNetworkInfo.isConnected()))
            return 1;
        return 0;
    }

    // 1: wifi, 2: mobile, 3: mobile via cmwap, 0: other
    public static int getMobileNetworkType(Context paramContext)
    {
        ConnectivityManager localConnectivityManager = (ConnectivityManager)paramContext.getSystemService("connectivity");
        NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        String str;
        if (localNetworkInfo != null)
        {
            int i = localNetworkInfo.getType();
            NetworkInfo.State state = localNetworkInfo.getState();
            if ((i == 1) && (state == NetworkInfo.State.CONNECTED))
                return 1;
            // Type 0 is the mobile type; the extra info is lowercased before comparing, so CMWAP
            // also matches.
            if ((i == 0) && (state == NetworkInfo.State.CONNECTED))
            {
                str = localNetworkInfo.getExtraInfo();
                if (str != null)
                {
                    if (str.toLowerCase().equals("cmwap"))
                        return 3;
                    return 2;
                }
                return 2;
            }
        }
        // No active network, or one not CONNECTED or of another type, gives 0.
        return 0;
    }

    /**
     * Sets the ListView height to the sum of every row's measured height plus one divider per row.
     * Each row is built fresh by getView with no recycled view; a null adapter leaves the layout
     * unchanged.
     */
    public static void setListViewHeightToContent(ListView paramListView)
    {
        ListAdapter localListAdapter = paramListView.getAdapter();
        if (localListAdapter == null)
            return;
        int i = localListAdapter.getCount();
        int j = 0;
        for (int k = 0; k < i; ++k)
        {
            View localView = localListAdapter.getView(k, null, paramListView);
            try{
                // measure(0, 0) passes unspecified specs, so each row reports its natural height;
                // if measuring throws, the row's current measured height is still added.
                localView.measure(0, 0);
            }catch(Exception e){
                e.printStackTrace();
            }
            j += localView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams localLayoutParams = paramListView.getLayoutParams();
        int l = paramListView.getDividerHeight();
        // Example: 3 rows of 50 px with 2 px dividers give 150 + 6 = 156, counting one divider
        // more than there are gaps between rows.
        int i1 = l * (localListAdapter.getCount());
        int i2 = j + i1;
        localLayoutParams.height = i2;
        paramListView.setLayoutParams(localLayoutParams);
    }

    /**
     * Returns null for userID regardless of the request, and null when request or name is null or
     * the header is absent; context is not read.
     */
    public static String getHeaderValue(HttpRequest request, String name, Context context)
    {
        if ((request == null) || (name == null))
            return null;
        if ("userID".equals(name))
            return null;
        Credential header = request.getHeader(name);
        if (header == null)
            return null;
        return header.getValue();
    }

    /**
     * Buckets width in pixels: under 320 gives android_240, under 360 android_320, under 480
     * android_360, else android_480; e.g. 720 wide gives android_480. A non-null size must hold at
     * least two ints and receives width then height.
     */
    public static String getScreenSpec(Context context, int[] size)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (size != null)
        {
            size[0] = metrics.widthPixels;
            size[1] = metrics.heightPixels;
        }
        String str;
        if (metrics.widthPixels < 320)
            str = "android_240";
        else if (metrics.widthPixels < 360)
            str = "android_320";
        else if (metrics.widthPixels < 480)
            str = "android_360";
        else
            str = "android_480";
        return str;
    }

    /**
     * Same width buckets as getScreenSpec with an android_plugin prefix, e.g. 340 wide gives
     * android_plugin_320.
     */
    public static String getClientType(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        String str;
        if (metrics.widthPixels < 320)
            str = "android_plugin" + "_240";
        else if (metrics.widthPixels < 360)
            str = "android_plugin" + "_320";
        else if (metrics.widthPixels < 480)
            str = "android_plugin" + "_360";
        else
            str = "android_plugin" + "_480";
        return str;
    }

    /**
     * Levels 1 to 8 from width, with height splitting two bands: 320 to 359 wide gives 3 at 480
     * high or more, else 6; 480 to 767 wide gives 7 at 800 high or more, else 5. Example: 480 by
     * 800 returns 7.
     */
    public static int getScreenLevel(Context context)
    {
        int i;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics.widthPixels < 240)
            i = 1;
        else if (metrics.widthPixels < 320)
            i = 2;
        else if (metrics.widthPixels < 360)
        {
            if (metrics.heightPixels >= 480)
                i = 3;
            else
                i = 6;
        }
        else if (metrics.widthPixels < 480)
            i = 4;
        else if (metrics.widthPixels < 768)
        {
            if (metrics.heightPixels >= 800)
                i = 7;
            else
                i = 5;
        }
        else
            i = 8;
        return i;
    }

    // Stores the id, keeping only its last 11 characters
    public static void saveUserId(String paramString)
    {
        // Null, empty, eleven zeros and the text null leave the stored id as it was. Example:
        // ab12345678901 has 13 characters, so substring(2, 13) keeps 12345678901.
        if ((paramString != null) && (!"".equals(paramString)) && (!"00000000000".equals(paramString)) && (!"null".equals(paramString)))
        {
            int i = paramString.length();
            if (i > 11)
                AppConfig.whitelistState = paramString.substring(i - 11, i);
            else
                AppConfig.whitelistState = paramString;
        }
    }

    /**
     * Returns 9 whatever the context.
     */
    public static final int getClientCode(Context paramContext)
    {
        return 9;
    }

    /**
     * Returns true for a call within 800 ms after the last accepted one, without moving
     * lastCallTime, so quick repeats are measured from the accepted call. Example: calls at 1000,
     * 1500 and 1900 ms give false, true, false; a zero or negative gap counts as a new call.
     */
    public static boolean isRepeatedCall()
    {
        boolean bool = false;
        long l1 = System.currentTimeMillis();
        long l2 = l1 - lastCallTime;
        if ((0L < l2) && (l2 < 800L))
            bool = true;
        else
            lastCallTime = l1;
        return bool;
    }

}
