/*
 * Checks a server for a newer app version, offers it in dialogs, and downloads the package in
 * ranged chunks into a cache file for installing. startUpdateCheck sends the version request, and
 * the reply comes back through onError(Object) and onDataCode, which post numbered messages to the
 * handler. The download is a state machine in updateState. Entering state 2 opens the file and
 * requests a range, onData appends bytes while the state stays 2, and shouldRetryWithCode either
 * chains the next range or finishes with state 0. The stream, byte counters and context are plain
 * fields shared by all of these methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtevex.MyApplication;
import com.evtevex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdateManager implements DownloadListener, RequestResultListener {

    /**
     * Receives the numbered messages sent below. 1 follows stored version info, 2 carries an error
     * text, 3 carries a percent in arg1, 4 follows entering state 0, and 5 follows entering states
     * 1, 3 or 4.
     */
    public Handler handler = new UpdateHandler(this);

    CustomDialog loadingDialog, updateDialog, progressDialog, retryDialog;
    ProgressBar progressBar;
    TextView progressText;
    Context context;
    UpdateListener listener;
    /**
     * Filled from the version reply. Its url, remoteVersion and message feed the download, the
     * cache file name and the dialog text.
     */
    UpdateInfo versionInfo;

    public boolean ignoreUpdate;
    public String ignoredVersion;
    /**
     * Bytes already stored in the cache file. totalBytes comes from the Content-Range header and
     * stays 0 while the total is unknown.
     */
    public long downloadedBytes;

    public long totalBytes;
    /**
     * Starts at 3, so the first setState(2) counts as a change and begins a download.
     */
    public int state = 3;
    boolean showUi;

    /**
     * Opened in append mode by openOutputStream and released by closeOutputStream, which every
     * exit from state 2 calls.
     */
    private FileOutputStream outputStream;
    private File tempFile;

    public UpdateManager(Context context, boolean showUi, UpdateListener listener) {
        this.context = context;
        this.showUi = showUi;
        this.listener = listener;
    }

    /**
     * Only the silent path loads the ignored-version preferences; with UI, ignoreUpdate and
     * ignoredVersion keep their field defaults here.
     */
    public void startUpdateCheck() {
        if (showUi) {
            showLoadingDialog();
        } else {
            loadIgnoredVersion();
        }
        requestVersionInfo();
    }

    /**
     * Builds the version request with this object as listener, adds system and screen headers plus
     * the common client headers, and queues it.
     */
    public void requestVersionInfo() {
        ApiRequest request = new ApiRequest(
                "http://203.0.113.20:9595/update/services/singleVersion/nsvsx",
                null, this, 17,
                1, true);
        request.addHeader("system-id", 2);
        request.addHeader("screen-id", ClientUtils.getClientCode(context));
        ClientUtils.fillRequestHeaders(context, request, 0, false);
        RequestManager.getInstance(context).request(request, (String) null);
    }

    /**
     * Requests the next chunk. downloadedBytes is re-read from the cache file, network type 3
     * selects MODE_HIGH while every other type selects MODE_LOW, and a RANGE header asks for at
     * most 524288 bytes.
     */
    private void startDownload() {
        downloadedBytes = getDownloadedLength();

        int networkType = ClientUtils.getNetworkType(context);
        if (networkType == 4 || networkType == 0) {
            AppConfig.downloadMode = HttpRequest.MODE_LOW;
        } else {
            if (networkType == 3) {
                AppConfig.downloadMode = HttpRequest.MODE_HIGH;
            } else {
                AppConfig.downloadMode = HttpRequest.MODE_LOW;
            }
        }

        HttpRequest request = new HttpRequest(versionInfo.url);
        request.setMethod("GET");
        request.setMode(AppConfig.downloadMode);
        request.setHost("10.0.0.172");
        request.setPort(80);
        request.setHostHeader("x-online-host");
        request.setCacheEnabled(false);
        request.setLogEnabled(true);
        request.setUseProxy(false);
        request.setListener(this);

        // When the offset has reached a known total, the download finishes at once with state 0
        // and no request is sent.
        if (downloadedBytes >= totalBytes && totalBytes != 0) {
            setState(0);
        } else {
            StringBuffer sb = new StringBuffer();
            // request the next 512 KB range from the current offset
            long start = downloadedBytes;
            sb.append("bytes=").append(start).append('-');
            long end = start + 524288L - 1;
            // The end is written only while it lies before the last byte or the total is unknown.
            // For example, offset 0 with total 0 gives bytes=0-524287. Offset 600000 with total
            // 1000000 gives the open-ended bytes=600000-, because 1124287 is past 999999.
            if (end < totalBytes - 1 || (totalBytes == 0)) {
                sb.append(end);
            }
            request.addHeader("RANGE", sb.toString());
            RequestManager.getRequestQueue().enqueue(request, true, true);
        }
    }


    /**
     * Each show method prefers the top activity as context and stores it in the field. Later calls
     * such as saveIgnoredVersion and installApk then use that activity.
     */
    public void showLoadingDialog() {
        Activity topActivity = MyApplication.getInstance().getTopActivity();

        if (topActivity != null) {
            context = topActivity;
        }

        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.dialog_loading, null);

        loadingDialog = new CustomDialog(context, R.style.alert_dialog);
        loadingDialog.setDialogView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setOnCancelListener(new UpdateCancelListener(this));

    }

    public void showUpdateDialog() {
        Activity topActivity = MyApplication.getInstance().getTopActivity();
        if (topActivity != null) {
            context = topActivity;

        }
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.dialog_update_detail, null);
        updateDialog = new CustomDialog(context, R.style.alert_dialog);
        updateDialog.setDialogView(view);
        updateDialog.show();
        float width = context.getResources().getDimension(R.dimen.update_dialog_width);
        Window dialogWindow = updateDialog.getWindow();
        dialogWindow.setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);

        String name = ClientUtils.getAppLabel(context);

        // The size in MB is cut to two decimals as text. 5500000 bytes gives 5.2452087, cut to
        // 5.24. A total of 0 gives 0.0, which is short enough to stay whole.
        String size = String.valueOf(1.0f * totalBytes / (1024 * 1024));
        int position = size.indexOf('.');
        if (position > 0 && position < (size.length() - 3)) {
            size = size.substring(0, position + 3);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("最新版本: ");
        sb.append(name);
        sb.append("安卓版");
        sb.append(versionInfo.remoteVersion);
        sb.append("\n");
        sb.append("大小: ");
        sb.append(size);
        sb.append("MB\n\n");
        sb.append("更新说明: \n");
        sb.append(versionInfo.message);

        TextView message = (TextView) view
                .findViewById(R.id.dialog_update_detail_message);

        message.setText(sb.toString());
        Button button = (Button) view.findViewById(R.id.dialog_update_detail_button_download);
        button.setOnClickListener(new UpdateDownloadClickListener(this));
        Button button2 = (Button) view.findViewById(R.id.dialog_update_detail_button_next_time);
        button2.setOnClickListener(new LaterClickListener(this));
        Button button3 = (Button) view.findViewById(R.id.dialog_update_detail_button_ingor_version);
        button3.setOnClickListener(new IgnoreClickListener(this));

    }


    /**
     * Builds a non-cancelable dialog showing total MB and current percent, keeping progressBar and
     * progressText in fields.
     */
    public void showProgressDialog() {
        Activity topActivity = MyApplication.getInstance().getTopActivity();
        if (topActivity != null) {
            context = topActivity;

        }
        LayoutInflater li = LayoutInflater.from(context);

        View view = li.inflate(R.layout.dialog_update_progress, null);
        progressBar = (ProgressBar) view.findViewById(R.id.dialog_update_progress_bar);
        progressText = (TextView) view.findViewById(R.id.dialog_update_progress_number);

        String size = String.valueOf(1.0f * totalBytes / (1024 * 1024));
        int position = size.indexOf('.');
        if (position > 0 && position < (size.length() - 3)) {
            size = size.substring(0, position + 3);
        }

        float progress = 0;
        if (totalBytes <= 0) {
            progress = 0;
        } else {
            // downloadedBytes * 100 is computed as a long before the float division. With 262144
            // of 1048576 bytes the text reads 1.0MB/25.0%, and any overshoot is capped at 100.
            progress = downloadedBytes * 100 * 1.0f / totalBytes;
            if (progress >= 100) {
                progress = 100;
            }
        }
        String text = size + "MB" + "/" + progress + "%";
        progressText.setText(text);
        progressDialog = new CustomDialog(context, R.style.alert_dialog);
        progressDialog.setDialogView(view);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Shows a non-cancelable dialog whose single button reopens the update dialog through
     * RetryClickListener.
     */
    public void showRetryDialog() {
        Activity topActivity = MyApplication.getInstance().getTopActivity();
        if (topActivity != null) {
            context = topActivity;

        }
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.dialog_update_retry, null);
        Button button = (Button) view.findViewById(R.id.dialog_update_retry_button);
        retryDialog = new CustomDialog(context, R.style.alert_dialog);
        retryDialog.setDialogView(view);
        retryDialog.setCancelable(false);
        retryDialog.setCanceledOnTouchOutside(false);
        retryDialog.show();
        button.setOnClickListener(new RetryClickListener(this));
    }

    @Override
    public void onData(Object data) {

    }

    @Override
    public void onDataCode(Object data, int statusCode) {
        if (showUi) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            String text = null;
            switch (statusCode) {
                case 1:
                case 2:
                case 3:
                    text = context.getResources().getString(R.string.label_system_error);
                    break;
                case 4: {
                    text = context.getResources().getString(R.string.label_network_error);
                    break;
                }
            }
            if (text != null) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = text;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onError(Object data) {
        if (data instanceof UpdateInfo) {
            versionInfo = (UpdateInfo) data;
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Measures the cached package through the stream's available() count. A missing file or any
     * read error gives 0, and the stream is closed in finally on every path.
     */
    public long getDownloadedLength() {

        String path = CacheManager.getBaseDir() + AppConfig.contentId + "/"
                + versionInfo.remoteVersion + ".apk";

        File file = new File(path);
        FileInputStream is = null;
        if (file != null && file.exists()) {
            try {
                is = new FileInputStream(file);
                return is.available();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                return 0;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * commit writes synchronously, so both values are stored before the caller continues. The key
     * names must match loadIgnoredVersion exactly.
     */
    public final void saveIgnoredVersion(boolean ignore, String version) {
        SharedPreferences sp = context
                .getSharedPreferences("version_update", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("is_ingore_update", ignore);
        editor.putString("ingore_version", version);

        editor.commit();
    }

    /**
     * Reads what saveIgnoredVersion stored; ignoreUpdate is false when nothing has been saved.
     */
    public final void loadIgnoredVersion() {
        SharedPreferences sp = context
                .getSharedPreferences("version_update", Context.MODE_PRIVATE);
        ignoreUpdate = sp.getBoolean("is_ingore_update", false);
        ignoredVersion = sp.getString("ingore_version", "");
    }

    /**
     * Opens the cached package by file URI with the package-archive MIME type.
     * FLAG_ACTIVITY_NEW_TASK lets the stored context start it even when that context is not an
     * activity.
     */
    public final void installApk() {
        String path = CacheManager.getBaseDir() + AppConfig.contentId + "/"
                + versionInfo.remoteVersion + ".apk";
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setDataAndType(Uri.parse("file://" + path),
                "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean shouldRetry(RequestQueue queue, HttpRequest request, byte statusCode) {
        if (request != null && !request.isCancelled()) {
            if (statusCode == 0) {
                Credential header = request.getHeader("Content-Range");
                if (header != null) {
                    String text = header.getValue();
                    int len = text.length();
                    int index1 = text.lastIndexOf("/");
                    if (index1 != -1) {
                        totalBytes = Long.parseLong(text.substring(index1 + 1,
                                len));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns -2 when the cache file is missing, -1 when opening fails, and 0 otherwise. An open
     * stream is reused, so successive chunks append to one file until closeOutputStream clears
     * both fields.
     */
    private final int openOutputStream(boolean create) {
        String path = CacheManager.getBaseDir() + AppConfig.contentId + "/"
                + versionInfo.remoteVersion + ".apk";
        File file = CacheManager.getCacheFile(path, create);
        int error = 0;

        if (file == null || !file.exists()) {
            return -2;
        }
        if (tempFile == null || outputStream == null) {
            try {
                tempFile = file;
                if (tempFile != null) {
                    outputStream = new FileOutputStream(tempFile, true);
                }
            } catch (IOException e) {
                e.printStackTrace();

                closeOutputStream();

                error = -1;
            }
        }

        return error;
    }

    /**
     * outputStream is nulled even if closing fails. tempFile is cleared as well, so the next
     * openOutputStream reopens the file.
     */
    final synchronized void closeOutputStream() {
        if (outputStream != null) {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }

        tempFile = null;
    }

    @Override
    public void onData(RequestQueue queue, HttpRequest r, byte[] buffer, byte statusCode) {
        if (state != 2) {
            closeOutputStream();
            return;
        }

        if (statusCode == 0) {
            int errorCode = openOutputStream(false);
            if (errorCode == 0) {
                if (outputStream != null) {
                    try {
                        if (buffer != null) {
                            outputStream.write(buffer);
                        }

                        if (buffer != null) {
                            downloadedBytes += buffer.length;
                        }

                        float progress = 0;
                        if (totalBytes <= 0) {
                            progress = 0;
                        } else {
                            // The percent of the known total is capped at 100 and truncated to int
                            // for message 3; with no total yet it stays 0.
                            progress = (downloadedBytes * 100 * 1.0f / totalBytes);
                            if (progress >= 100) {
                                progress = 100;
                            }
                        }
                        Message m = new Message();
                        m.what = 3;
                        m.arg1 = (int) progress;
                        handler.sendMessage(m);

                    } catch (IOException e) {
                        // Any write failure, a missing stream, an open result of -1 or a non-zero
                        // status moves to state 4, which cancels the queue and closes the stream.
                        setState(4);
                    }
                } else {
                    setState(4);
                }
            } else if (errorCode == -1) {
                setState(4);
            }
        } else {
            setState(4);
        }
    }

    @Override
    public boolean shouldRetryWithCode(RequestQueue queue, HttpRequest r, byte statusCode, int retryCount) {
        closeOutputStream();
        if (statusCode == 0) {
            if (downloadedBytes == totalBytes) {
                setState(0);
            } else {
                prepareDownload(true);
            }
        } else if (statusCode != 2 && state != 3) {
            setState(4);
        }
        return false;
    }

    @Override
    public void onError(RequestQueue queue, HttpRequest r, Throwable e) {

    }

    /**
     * Opens the output file, seeds downloadedBytes from its length, and starts the next range when
     * a url is known. A negative open result moves to state 4 instead.
     */
    public final void prepareDownload(boolean create) {
        int errorCode = openOutputStream(create);
        if (errorCode < 0) {
            setState(4);
        } else {
            try {
                downloadedBytes = (int) CacheManager.getFileLength(tempFile);
            } catch (Exception e) {
                e.printStackTrace();
                downloadedBytes = 0;
            }

            if (versionInfo.url != null) {
                startDownload();
            }
        }
    }

    /**
     * Neither forces nor suppresses anything, so setting the current state again does nothing.
     */
    public final void setState(int state) {
        updateState(state, false, false);
    }

    /**
     * Acts only on a real change or when force is true. State 0 closes the stream and posts 4, and
     * states 1, 3 and 4 cancel all queued requests when leaving 2, close the stream and post 5.
     * State 2 calls prepareDownload(true) unless remove is set. The field is updated before the
     * switch, so onData already sees the new state.
     */
    public final void updateState(int newState, boolean remove, boolean force) {
        if (force || state != newState) {
            int oldState = state;
            state = newState;
            switch (newState) {
                case 0: {
                    closeOutputStream();
                    handler.sendEmptyMessage(4);
                    break;
                }
                case 1:
                case 3:
                case 4:
                    if (oldState == 2) {
                        RequestManager.getRequestQueue().cancelAll();
                    }
                    closeOutputStream();
                    handler.sendEmptyMessage(5);
                    break;
                case 2: {
                    if (!remove) {
                        prepareDownload(true);
                    }
                    break;
                }
            }
        }
    }


}
