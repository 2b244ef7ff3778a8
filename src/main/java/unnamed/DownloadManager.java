/*
 * Keeps the in-memory download queue for chapters in three LinkedHashMaps keyed by contentId, each
 * holding an ArrayList of DownloadTask: allTasks, activeTasks (every state but 0) and
 * completedTasks (state 0). getInstance builds one shared instance, and loadTasks restores the
 * saved rows from DownloadDatabase. addBatchTasks queues new tasks as waiting, saves them and
 * starts one if none is in state 2. DownloadTask calls back onTaskFinished, which saves a
 * completed task, moves it to completedTasks and promotes the next waiting task only while none is
 * downloading. Each save and delete opens and closes its own DownloadDatabase.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public final class DownloadManager {

    private static DownloadManager instance;

    private Context context;
    /**
     * May be null, and every use in this class checks for null first.
     */
    public DownloadManagerListener listener;

    /**
     * Each value is an ArrayList kept ordered by position. allTasks also keeps completed tasks,
     * because moveToCompleted does not touch it.
     */
    public LinkedHashMap allTasks;
    public LinkedHashMap activeTasks;
    public LinkedHashMap completedTasks;

    /**
     * Java leaves this null while the constructor runs, so tasks restored by loadTasks get a null
     * launcher. DownloadThread reads manager.launcher instead of the task's own field.
     */
    public BookshelfPurchaseHelper launcher;

    public void setLauncher(BookshelfPurchaseHelper launcher) {
        this.launcher = launcher;
    }

    /**
     * One queue shared by every task. DownloadTask.updateState cancels it when a downloading task
     * leaves state 2.
     */
    public final RequestQueue dispatcher;

    private DownloadManager(Context context, DownloadManagerListener listener) {
        this.context = context;
        this.listener = listener;

        if (this.allTasks == null) {
            allTasks = new LinkedHashMap();
        }
        if (this.activeTasks == null) {
            activeTasks = new LinkedHashMap();
        }
        if (this.completedTasks == null) {
            completedTasks = new LinkedHashMap();
        }

        dispatcher = new RequestQueue(3, 1);

        this.loadTasks();
    }

    /**
     * Later calls return the first instance and ignore their arguments. Use setContext or
     * setListener to replace them.
     */
    public static DownloadManager getInstance(Context context,
            DownloadManagerListener listener) {
        if (instance == null) {
            instance = new DownloadManager(context, listener);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(DownloadManagerListener listener) {
        this.listener = listener;
    }

    private final void loadTasks() {
        Cursor curComic, curChapter;
        DownloadDatabase dbHelper = new DownloadDatabase(context);
        curComic = dbHelper.queryComics();
        if (null == curComic) {
            dbHelper.close();
            return;
        }
        if (curComic.getCount() > 0 && curComic.moveToPosition(0)) {
            do {
                // The contentID read from the row is already encoded, which matches queryChapters
                // not encoding its argument.
                curChapter = dbHelper.queryChapters(curComic
                        .getString(curComic.getColumnIndexOrThrow("contentID")));
                if (curChapter.getCount() > 0 && curChapter.moveToPosition(0)) // 有chapter并把指针指向第一行
                {
                    do {
                        DownloadTask task = new DownloadTask(this.context,
                                this.dispatcher, this, this.launcher);
                        task.loadFromCursor(curChapter);
                        insertByPosition(allTasks, task);
                        // loadFromCursor only sets state 0 or 3, so restored unfinished tasks land
                        // in activeTasks as stopped and none of them restarts.
                        if (task.state == 0) {
                            insertByPosition(this.completedTasks, task);
                        } else {
                            insertByPosition(this.activeTasks, task);
                        }
                    } while (curChapter.moveToNext());
                }
                curChapter.close();
            } while (curComic.moveToNext());
        }

        curComic.close();
        dbHelper.close();
    }

    /**
     * Returns 0 when no task is active. It returns 1 as soon as any active task is stopped (3) or
     * failed (4), and -1 when every active task is waiting or downloading.
     */
    public final int getDownloadStatus() {

    	if (activeTasks == null || activeTasks.size() == 0)
    	{
    		return 0;
    	}
        Set keys = activeTasks.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String contentId = (String) it.next();
            ArrayList tasks = (ArrayList) activeTasks.get(contentId);
            if (tasks != null && tasks.size() > 0) {
                for (int i = 0; i < tasks.size(); i++) {
                    DownloadTask task = (DownloadTask) tasks.get(i);
                    switch (task.state) {
                    case 3:
                    case 4:
                        return 1;
                    default:
                        break;
                    }

                }

            }

        }
        return -1;

    }

    /**
     * A result of -1 shows a message that no SD card was detected. Less than 10*1024*1024 =
     * 10,485,760 free bytes shows a message about low space. With 8 MB free, for example, the
     * check returns false and the batch is refused.
     */
    private final boolean checkStorage() {
        long availablesSize = CacheManager.getAvailableSpace();
        if (availablesSize == -1) {
            if (listener != null) {
                this.listener.showMessage("您的设备上没有检测到SD卡, 无法进行下载操作", false);
            }
            return false;
        } else if (availablesSize < 10 * 1024 * 1024) {
            if (listener != null) {
                this.listener.showMessage("您的SD卡上剩余空间不足, 请清理后再继续下载", false);
            }
            return false;
        }
        return true;
    }

    public final boolean addBatchTasks(String contentName, String comicId,
            String contentId, String imageUrl, HashMap chapters,
            int savePosition) {
        // A failed storage check or an empty chapter map adds nothing and returns false.
        if (!this.checkStorage() || chapters == null || chapters.size() == 0) {
            return false;
        }

        Set keys = chapters.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String chapterId = (String) it.next();
            // Each value is a HashMap read through "name", "categoryId", "fileSize" and
            // "_position". The chapter id comes from "categoryId", not from the outer key.
            HashMap task = (HashMap) chapters.get(chapterId);

            DownloadTask newTask = new DownloadTask(context, this.dispatcher,
                    this, this.launcher);
            newTask.contentName = contentName;
            newTask.comicId = comicId;
            newTask.contentId = contentId;
            newTask.imageUrl = imageUrl;
            newTask.chapterName = (String) task.get("name");
            newTask.chapterId = (String) task.get("categoryId");
            newTask.fileSize = (String) task.get("fileSize");
            if (newTask.fileSize != null && newTask.fileSize.length() > 0) {
                // A non-numeric fileSize throws NumberFormatException here. An empty one leaves
                // totalSize at 0, which resumeRequest treats as unknown.
                newTask.totalSize = Long.parseLong(newTask.fileSize);

            }
            String taskPosition = (String) task.get("_position");
            // _position already carries the page: item 3 of page 2 is 204. A missing _position
            // gives 0.
            newTask.position = ""
                    + ((taskPosition != null) ? Integer
                            .parseInt(taskPosition) : 0);

            // Moving from the initial state 3 to waiting closes any output and notifies the
            // listener, before the task is inserted into the maps.
            newTask.setState(1);
            insertByPosition(this.activeTasks, newTask);
            insertByPosition(allTasks, newTask);
            // Saved with DownloadState "true", because isActive is true for state 1.
            this.persistTask(newTask, "注册批量下载请求");
        }

        // 获取正在下载的下载任务对象
        DownloadTask task = this.getDownloadingTask();
        // 如果没有发现正在下载的任务
        if (task == null) {
            new ArrayList();
            // Takes the first waiting task in map iteration order, which may belong to another
            // content. Passing starting=true forces startTask.
            task = this.findTaskByState(1);
            if (task != null) {
                task.updateState(2, false, true);
            }
        }

        this.restoreChapterFile(contentId, imageUrl);

        return true;
    }

    /**
     * Inserts before the first task whose position is greater than or equal to the new one, and
     * appends when it reaches the last element. With positions [101, 204], a new 150 goes to index
     * 1, a new 204 goes before the existing 204, and a new 300 is appended.
     */
    public void insertByPosition(LinkedHashMap map, DownloadTask task) {
        if (task == null) {
            return;
        }
        String key = task.contentId;
        int position = parsePosition(task.position);

        ArrayList list = (ArrayList) map.get(key);
        if (null != list) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                int taskPosition = parsePosition(((DownloadTask) list.get(i)).position);
                if (taskPosition >= position) {
                    list.add(i, task);
                    break;
                }
                if (i == (size - 1)) {
                    list.add(task);
                    break;
                }
            }

        } else {
            list = new ArrayList();
            list.add(task);
            map.put(key, list);
        }
    }

    /**
     * A null or non-numeric position yields 0, so such tasks sort first.
     */
    private int parsePosition(String taskPosition) {
        int position = 0;
        try {
            position = Integer.parseInt(taskPosition);
        } catch (Exception e) {
            e.printStackTrace();
            position = 0;
        }

        return position;
    }

    public final DownloadTask getDownloadingTask() {
        return this.findTaskByState(2);
    }

    /**
     * State 0 searches completedTasks and any other state searches activeTasks. Returns the first
     * match in contentId insertion order and then list order, or null.
     */
    public final DownloadTask findTaskByState(int state) {
        LinkedHashMap contentMaps = this.activeTasks;
        if (state == 0) {
            contentMaps = this.completedTasks;
        }

        Set keys = contentMaps.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String contentId = (String) it.next();
            ArrayList contentTasks = (ArrayList)contentMaps.get(contentId);
            if (contentTasks != null && contentTasks.size() > 0) {
                for (int i = 0; i < contentTasks.size(); i++) {
                    DownloadTask task = (DownloadTask)contentTasks.get(i);
                    if (task.state == state) {
                        return task;
                    }

                }

            }

        }
        return null;
    }

    public final void persistTask(DownloadTask task, String msg) {
        DownloadDatabase db = new DownloadDatabase(this.context);
        // The task's fileSize goes into the totalshowsize column. isActive() becomes
        // DownloadState, so only state 0 saves "false".
        db.saveTask(task.contentName, task.comicId, task.contentId,
                task.chapterName, task.chapterId, task.downloadUrl,
                task.totalSize, task.receivedSize, task.isActive(),
                task.imageUrl, task.position, task.fileSize);
        db.close();
    }

    /**
     * A null task, or one not in state 0, only advances the queue. The next waiting task starts
     * through setState(2) only when no task is downloading.
     */
    public final void onTaskFinished(DownloadTask task) {
        if (task != null && task.state == 0) {

            this.persistTask(task, " 通知manager下载完成, 保存数据并执行新任务");

            // 从下载中移除
            this.moveToCompleted(task);
        }

        // 从其他任务中寻找 等待下载的任务
        task = this.findTaskByState(1);
        if (null != task) {
            DownloadTask other = this.getDownloadingTask();
            if (other == null) {

                task.setState(2);
            }
        }

    }

    /**
     * Unlike insertByPosition, this orders by chapterId string comparison, so "10" sorts before
     * "9". The listener gets null as a general refresh.
     */
    private void moveToCompleted(DownloadTask task) {
        String contentId = task.contentId;
        String chapterId = task.chapterId;

        // 把task加入completed
        ArrayList list = (ArrayList) completedTasks.get(contentId);
        if (null != list) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                int result = ((DownloadTask) list.get(i)).chapterId
                        .compareTo(chapterId);
                if (result > 0) {
                    list.add(i, task);
                    break;
                }
                if (i == (size - 1)) {
                    list.add(task);
                    break;
                }
            }

        } else {
            list = new ArrayList();
            list.add(task);
            this.completedTasks.put(contentId, list);
        }

        // 把task移除出active
        list = (ArrayList) this.activeTasks.get(contentId);
        if (null != list) {
            list.remove(task);
            if (list.size() == 0) {
                // An emptied list is removed so that activeTasks holds no empty entries.
                this.activeTasks.remove(contentId);
            }
        }

        if (listener != null) {
            listener.onTaskUpdated(null);
        }
    }

    public final void pauseChapter(String contentId, String chapterId) {
        if (this.activeTasks == null || this.activeTasks.isEmpty()) {
            return;
        }

        ArrayList list = (ArrayList) this.activeTasks.get(contentId);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                DownloadTask task = (DownloadTask) list.get(i);
                if (null != task.chapterId
                        && task.chapterId.equals(chapterId)) {
                    // stop(true) on a downloading task calls onTaskFinished(null), which starts
                    // the next waiting task.
                    task.stop(true);
                    break;
                }
            }
        }
    }

    public final void stopContent(String contentId, boolean startNext) {
        ArrayList list = (ArrayList) this.activeTasks.get(contentId);
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                DownloadTask task = (DownloadTask) list.get(i);
                // Uses stop(false) so that no task is promoted for each stop. The single
                // onTaskFinished below handles promotion when startNext is set.
                task.stop(false);
            }

        }
        if (startNext) {
            this.onTaskFinished(null);
        }
    }

    public final void stopAll() {
        Set keys = activeTasks.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Passes false, so nothing new starts, and the listener gets one refresh afterwards.
            this.stopContent(key, false);
        }
        if (listener != null) {
            listener.onTaskUpdated(null);
        }
    }

    /**
     * For each chapter key: stop the task, delete its row, drop it from all three maps and delete
     * its chapter directory. Content-level folders go afterwards, and onTaskFinished(null) starts
     * a waiting task in case the removed one was downloading.
     */
    public final void removeTasks(String contentId, HashMap chapterTasks) {
        if (chapterTasks == null || chapterTasks.isEmpty()) {
            return;
        }

        Set keys = chapterTasks.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            String chapterId = (String) it.next();

            this.pauseChapter(contentId, chapterId);
            this.deleteFromDb(contentId, chapterId);
            this.removeFromMap(allTasks, contentId, chapterId);
            this.removeFromMap(activeTasks, contentId, chapterId);
            this.removeFromMap(completedTasks, contentId, chapterId);

            String cachePath = CacheManager.getChapterPath(contentId, chapterId);
            if (cachePath == null) {
                continue;
            }
            CacheManager.deleteDir(cachePath);

        }
        this.deleteFiles(contentId);

        this.onTaskFinished(null);
    }

    private void removeFromMap(LinkedHashMap map, String contentId,
            String chapterId) {
        if (map == null || map.isEmpty()) {
            return;
        }

        ArrayList list = (ArrayList) map.get(contentId);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                DownloadTask task = (DownloadTask) list.get(i);
                if (task.chapterId != null
                        && task.chapterId.equals(chapterId)) {
                    list.remove(task);

                    // size is the count before removal, so a value of 1 means the list is now
                    // empty and its key is dropped. The break avoids reading past the shortened
                    // list.
                    if (size <= 1) {
                        map.remove(contentId);
                    }
                    break;
                }
            }
        }
    }

    private void deleteFromDb(String contentId, String chapterId) {
        DownloadDatabase database = new DownloadDatabase(this.context);
        database.deleteTask(contentId, chapterId);
        database.close();
    }

    /**
     * Deletes the temp and content directories only when allTasks no longer has any chapter for
     * this content.
     */
    private void deleteFiles(String contentId) {
        ArrayList list = (ArrayList) this.allTasks.get(contentId);
        if (list == null) {
            String dirPath = CacheManager.getTempDir(contentId);
            if (dirPath != null) {
                CacheManager.deleteDir(dirPath);
            }
            dirPath = CacheManager.getContentDir(contentId);
            if (dirPath != null) {
                CacheManager.deleteDir(dirPath);
            }
        }
    }

    public final void restoreChapterFile(String contentId, String coverUrl) {
        CacheManager cm = CacheManager.getInstance(this.context);
        // For contentId "123" the cache key is "123ch".
        String key = contentId + "ch";

        byte[] data = cm.get(key, false);
        // Returns without writing when nothing is cached under the key or the content directory
        // cannot be resolved.
        if (data == null) {
            return;
        }

        String chapterPath = CacheManager.getContentDir(contentId);
        if (chapterPath == null) {
            return;
        }
        File file = CacheManager.getCacheFile(chapterPath, true);
        CacheManager.getInstance(this.context);
        CacheManager.writeBytes(file, data);
    }

    /**
     * Matches by chapterId but removes the passed object itself. DownloadTask does not override
     * equals, so the removal is by identity.
     */
    public final void removeFromMapByTask(LinkedHashMap map, DownloadTask task) {
        ArrayList list = (ArrayList) map.get(task.contentId);
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                DownloadTask tempTask = (DownloadTask) list.get(i);
                if (tempTask.chapterId != null
                        && tempTask.chapterId.equals(task.chapterId)) {
                    list.remove(task);
                    if (size <= 1) {
                        map.remove(task.contentId);
                    }
                    break;
                }
            }
        }
    }

}
