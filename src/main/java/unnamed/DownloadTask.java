/*
 * Downloads one chapter file as a series of HTTP range requests of at most 512 KB each, appending
 * every response to a cache file and moving through states 0–4. updateState is the central switch:
 * entering 2 calls startTask, which opens the file, takes receivedSize from its length, and either
 * asks DownloadThread for the order or enqueues the next ranged request on the shared
 * RequestQueue. As a DownloadListener, shouldRetry reads the total size from Content-Range, onData
 * appends bytes, and shouldRetryWithCode closes the stream and either completes the task, requests
 * the next range or marks a failure, reporting to DownloadManager.onTaskFinished. loadFromCursor
 * rebuilds a task from a saved row.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class DownloadTask implements DownloadListener {

    private final RequestQueue dispatcher;

    public DownloadManager manager;
    // 0 completed, 1 waiting, 2 downloading, 3 stopped, 4 failed
    public int state = 3;
    /**
     * Reset from the cache file's length before each range, so the next Range header starts
     * exactly where the file ends.
     */
    public long receivedSize;
    public long totalSize;
    public String contentName;
    public String contentId;
    public String comicId;
    public String chapterName;
    public String chapterId;
    public String downloadUrl;
    public String imageUrl;
    /**
     * Text size from the chapter listing, saved as totalshowsize. totalSize is the numeric total
     * and is refreshed from Content-Range.
     */
    public String fileSize;
    public String position;
    public Context context;

    private BookshelfPurchaseHelper launcher;
    private FileOutputStream outputStream;
    private File file;

    public DownloadTask(Context context,
            RequestQueue dispatcher, DownloadManager manager, BookshelfPurchaseHelper launcher) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.manager = manager;
        this.launcher = launcher;
    }

    public final void setState(int state) {
        this.updateState(state, false, false);
    }

    /**
     * starting=true acts even when the state is unchanged. skipStart sets state 2 without calling
     * startTask. The listener is notified only when something was applied.
     */
    public final void updateState(int state, boolean skipStart, boolean starting) {
        if (starting || this.state != state) {
            int previousState = this.state;
            this.state = state;
            switch (state) {
            case 2:
                if (!skipStart) {
                    this.startTask(true);
                }
                break;
            case 0:
            case 1:
            case 3:
            case 4:
                if (previousState == 2) {
                    // cancel() takes no request, so it acts on the shared dispatcher as a whole.
                    this.dispatcher.cancel();
                }
                this.closeOutput();
                break;
            default:
                break;
            }
            if (this.manager != null && this.manager.listener != null) {
                this.manager.listener.onTaskUpdated(this);
            }
        }
    }

    public final void startTask(boolean isStart) {
        int result = this.openOutput(isStart);
        if (result < 0) {
            // The state is assigned directly, so the listener is not notified here. onTaskFinished
            // with a non-completed task only promotes the next waiting one.
            this.state = 4;
            this.manager.onTaskFinished(this);
            return;
        }

        try {
            this.receivedSize = (int) CacheManager.getFileLength(file);
        } catch (Exception e) {
            e.printStackTrace();
            this.receivedSize = 0;
        }

        // 获取下载链接
        if (this.downloadUrl == null) {
            // With no URL yet, DownloadThread calls requestOrder on another thread. This method
            // then continues, and resumeRequest runs only if downloadUrl is set by the check
            // below.
            new DownloadThread(this).start();
        }
        if (downloadUrl != null) {
            resumeRequest();
        }
    }

    private void resumeRequest() {
        // 下载完成
        if (totalSize != 0 && receivedSize >= totalSize && receivedSize != 0) {
            setState(0);
            manager.onTaskFinished(this);
            return;
        }
        ClientUtils.getNetworkType(context);

        String url = this.downloadUrl;
        HttpRequest request = new HttpRequest(url);
        request.setMethod("GET");

        request.setMode(AppConfig.downloadMode);
        request.setHost("10.0.0.172");
        request.setPort(80);
        request.setHostHeader("x-online-host");
        request.setUseProxy(false);
        request.setDirect(true);
        request.setCacheEnabled(false);
        request.setListener(this);

        long low = this.receivedSize;
        StringBuffer buffer = new StringBuffer();
        buffer.append("bytes=").append(low).append('-');
        // request at most 512 KB per range
        long high = low + 524288L - 1;
        // With receivedSize 1,048,576 and totalSize 2,000,000, high is 1,572,863, giving
        // "bytes=1048576-1572863". At 1,572,864 the high end 2,097,151 passes the last byte, so
        // the range is left open as "bytes=1572864-". An unknown total (0) always gets a bounded
        // range.
        if (high < totalSize - 1 || totalSize == 0) {
            buffer.append(high);
        }
        String range = buffer.toString();
        request.addHeader("RANGE", range);
        this.dispatcher.enqueue(request, true, true);

    }

    public final void pause() {
        this.stop(true);
    }

    public final void stop(boolean pause) {
        // A completed task is left untouched. Only a downloading task paused with pause=true
        // advances the queue.
        if (this.state != 0) {
            int previousState = this.state;
            this.updateState(3, false, false);
            if (previousState == 2 && pause) {
                this.manager.onTaskFinished(null);
            }
        }
    }

    // -------------------- implements DownloadListener ---------------------

    @Override
    public synchronized boolean shouldRetry(RequestQueue queue,
            HttpRequest request, byte flag) {
        if (request != null && !request.hasError() && flag == 0) {
            // try get total size of url
            String contentRange = request.getHeader("Content-Range").getValue();
            int len = contentRange.length();
            int beginIndex = contentRange.lastIndexOf("/");
            if (beginIndex != -1) {
                beginIndex++;
                String total = contentRange.substring(beginIndex, len);
                this.totalSize = Long.parseLong(total);
                if (this.receivedSize == 0) {
                    this.manager.persistTask(this, "");
                }
            }
        }
        return true;
    }

    @Override
    public synchronized void onData(RequestQueue queue, HttpRequest request,
            byte[] data, byte flag) {
        // Data that arrives after the task left state 2 is dropped.
        if (this.state != 2) {
            this.closeOutput();
        } else if (flag == 0) {
            // try open output stream
            int result = this.openOutput(false);
            // if result is error
            if (result != 0) {
                if (result == -1) {
                    this.setState(4);
                }
                return;
            }

            // if result is ok
            if (outputStream == null) {
                this.setState(4);
            } else {
                try {
                    // write data to file
                    if (data != null) {
                        this.outputStream.write(data);
                    }
                    // update the cached file size
                    if (data != null) {
                        // Only bytes actually written are counted, because an IOException skips
                        // this step.
                        this.receivedSize += data.length;
                    }
                    // notify the listener of the progress
                    if (this.manager != null && this.manager.listener != null) {
                        this.manager.listener.onTaskUpdated(this);
                    }
                } catch (IOException ex) {
                    this.setState(4);
                }
            }
        } else {
            this.setState(4);
        }

    }

    /**
     * Called when one range request ends. The stream is closed after every chunk and reopened by
     * startTask.
     */
    @Override
    public synchronized boolean shouldRetryWithCode(RequestQueue queue,
            HttpRequest request, byte flag, int errorCode) {
        this.closeOutput();
        if (flag == 0) {
            // Needs an exact match. For example, 2,000,000 of 2,000,000 completes the task, and
            // anything else asks for the next range, with startTask reopening the file in append
            // mode.
            if (this.receivedSize == this.totalSize) {
                this.setState(0);
                this.manager.onTaskFinished(this);
            } else {
                // start next post
                this.startTask(true);
            }
        } else {
            // A non-zero flag marks failure unless it is 2 or the task was stopped (3). The queue
            // advances in either case, and false is always returned.
            if (flag != 2
                    && this.state != 3) {
                this.setState(4);
            }
            this.manager.onTaskFinished(this);
        }
        return false;
    }

    @Override
    public void onError(RequestQueue queue, HttpRequest request, Throwable ex) {
    }

    // -------------------- utility methods ---------------------

    private final synchronized void closeOutput() {
        // close output stream
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
                this.outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                this.outputStream = null;
            }
        }
        // Cleared so that openOutput resolves the path again on the next open.
        this.file = null;
    }

    /**
     * Returns 0 when the stream is open or already was, -1 when there is no chapter path or
     * opening fails, and -2 when the cache file is missing. create is passed to getCacheFile.
     */
    private final int openOutput(boolean create) {
        String contentDir = CacheManager.getChapterPath(contentId, chapterId);
        if (contentDir == null) {
            return -1;
        }

        File cacheFile = CacheManager.getCacheFile(contentDir, create);
        if (cacheFile == null || !cacheFile.exists()) {
            return -2;
        }
        int result = 0;
        if (file == null || outputStream == null) {
            try {
                this.file = cacheFile;
                if (file != null) {
                    // Append mode, so new bytes follow the existing content, matching a Range that
                    // starts at the file length.
                    this.outputStream = new FileOutputStream(file, true);
                    return result;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                closeOutput();
            }
            result = -1;
        }
        return result;
    }

    /**
     * Every state except 0 counts as active, so state 0 alone is saved with DownloadState "false".
     */
    public boolean isActive() {
        return this.state != 0;
    }

    public final void loadFromCursor(Cursor cursor) {
        this.contentName = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("contentName")));
        this.comicId = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("comicID")));
        this.contentId = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("contentID")));
        this.chapterName = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("chapterName")));
        this.chapterId = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("chapterId")));
        this.imageUrl = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("imageUrl")));
        this.downloadUrl = DataCodec.decode(cursor.getString(cursor
                .getColumnIndexOrThrow("DmhDlUrl")));
        // The decoded text is parsed with Integer.parseInt, so the stored size must be a decimal
        // within int range.
        this.totalSize = Integer.parseInt(DataCodec.decode(cursor
                .getString(cursor.getColumnIndex("DmhTotalSize"))));
        this.fileSize = DataCodec.decode(cursor.getString(cursor
                .getColumnIndex("totalshowsize")));
        this.receivedSize = Integer.parseInt(DataCodec.decode(cursor
                .getString(cursor.getColumnIndex("receiveData"))));
        this.position = DataCodec.decode(cursor.getString(cursor
                .getColumnIndex("position")));

        String contentDir = CacheManager.getChapterPath(contentId, chapterId);
        if (contentDir != null) {
            File cacheFile = CacheManager.getCacheFile(contentDir, false);
            if (cacheFile != null && cacheFile.exists()) {
                // set actual file length to receivedSize
                try {
                    // The real file length replaces the saved receivedSize, so a saved count that
                    // lags behind the file does not cause bytes to be fetched again.
                    this.receivedSize = (int) CacheManager
                            .getFileLength(cacheFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    this.receivedSize = 0;
                }

            }
        }

        boolean isActive = Boolean.parseBoolean(DataCodec.decode(cursor
                .getString(cursor.getColumnIndex("DownloadState"))));

        // 只要数据库查到 未下完、失败、取消的数据，就暂停改下载
        if (isActive) {
            // State 3 (stopped) rather than 1 (waiting), so no restored task is picked up
            // automatically.
            state = 3;
        } else {
            state = 0;
        }
    }

}
