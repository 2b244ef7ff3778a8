/*
 * Fills a grid of book chapters for one group. Each cell is built from a HashMap of chapter fields
 * and marked up using BookmarkStore and DownloadDatabase lookups, plus the DownloadTask for the
 * same chapter, which is found in the group's list in DownloadManager.allTasks. The static
 * viewMode picks the reading binding (bindIdleState) or the download binding (bindActiveState,
 * which calls updateIcon). getView first stores the current cell's widgets in fields, and those
 * helpers then read the fields, so they only act on the row being built. In select mode the
 * adapter keeps selectedItems and reports a count and total size to BookshelfActivity. toggleTask
 * and the dialog helpers change task state and redraw through refreshData.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtevex.BookshelfActivity;
import com.evtevex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Chapters are paged 100 at a time. pageGroup is the page index, and a chapter's 1-based number
 * over all pages is pageGroup * 100 + index + 1, which is stored in each map as "_position".
 */
public class CatalogueGridAdapter extends BaseAdapter {

    /**
     * ctx must be a BookshelfActivity for the drawable lookups and callbacks made through
     * activity; otherwise activity stays null. The item list is kept by reference, and getView
     * writes "_position" into its maps. downloads is read once here from store.allTasks by groupId
     * and may be null; it is read again later whenever it is null or empty.
     */
    public CatalogueGridAdapter(Context ctx, List items, DownloadManager store,
                                String groupId, String groupName, String groupType,
                                int pageGroup, Boolean editable) {
        this.pageGroup = pageGroup;
        this.context = ctx;
        this.items = items;
        this.store = store;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.editable = editable;
        if (ctx instanceof BookshelfActivity)
            activity = (BookshelfActivity) ctx;
        selectedItems = new LinkedHashMap();
        downloads = (ArrayList) store.allTasks.get(groupId);
        storeMap = this.store.allTasks;
        this.extraMap = new HashMap();

    }

    @Override
    public int getCount() {
        // A null item list gives zero cells.
        int count = 0;
        if (this.items != null) {
            count = this.items.size();
        }

        Log.e("ceshi", "CatalogueGridViewAdapter >> getCount >> count : " + count);
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no item list instead of throwing.
        if (this.items != null) {
            return this.items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 根据Position来计算要插入View的位置,保证每一个View按照先后顺序插入
     *
     * @param position    该item的位置
     * @param convertView 该item的View
     * @param parent      父控件视图
     * @return 根据Position计算后的View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // startIndex never changes in this class, so in normal order posGroup equals position.
        // With sortOrder 0 the order is reversed: with 5 items, position 0 shows item 4.
        int posGroup = position + startIndex;
        if (BookshelfActivity.sortOrder == 0) {
            posGroup = items.size() - 1 - position;
        }
        // A recycled view still carries the previous row's task as its tag. Clearing it stops a
        // stale task from being read below when this chapter has no task.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.catalogue_item, null);
        } else {
            view = convertView;
            view.setTag(null);
        }
        HashMap catalogMap = (HashMap) items.get(posGroup);
        // Stores the chapter's 1-based number over all pages as a string; e.g. pageGroup 2 and
        // posGroup 4 give "205". This is the same 100-per-page numbering that countInRange applies
        // to task positions.
        catalogMap.put("_position", pageGroup * 100 + posGroup + 1 + "");
        //获取当前所在章节信息
        final String cid = (String) catalogMap.get("categoryId");
        String catalogueName = (String) catalogMap.get("name");
        final String chargeMode = (String) catalogMap.get("chargeMode");
        String fileSize = (String) catalogMap.get("fileSize");

        //章节名称
        String chapterTitle = ResponseParser.chapterTitle(catalogueName);
        titleText = (TextView) view.findViewById(R.id.textview_catalogue_title);
        titleText.setText(chapterTitle);

        //阅读进度
        final BookmarkStore bookmark = new BookmarkStore(
                context, 5);
        primaryProgress = ((ProgressBar) view.findViewById(R.id.progressbar_chapter_status));
        secondaryProgress = ((ProgressBar) view.findViewById(R.id.progressbar_chapter_status2));
        titleText.setTextColor(Color.BLACK);
        // A chapter found in the bookmark store, and the first chapter in every case, is drawn as
        // read: the plain bar is hidden, the second bar gets the progress_read drawable, and the
        // title turns white.
        if (bookmark.hasChapter(cid) || posGroup == 0) {
            primaryProgress.setVisibility(android.view.View.GONE);
            Drawable downloadCompleteDrawable = activity.getResources().getDrawable(
                    R.drawable.progress_read);
            // Bounds come from the bar's current layout edges shifted by 2 pixels. Before the view
            // has been laid out, these edges are still 0.
            downloadCompleteDrawable.setBounds(
                    secondaryProgress.getLeft() - 2, secondaryProgress
                            .getTop() - 2, secondaryProgress
                            .getRight() - 2, secondaryProgress
                            .getBottom() - 2);
            secondaryProgress.setProgressDrawable(downloadCompleteDrawable);
            secondaryProgress.setVisibility(android.view.View.VISIBLE);
            titleText.setTextColor(Color.WHITE);
        } else {
            primaryProgress.setVisibility(android.view.View.VISIBLE);
            secondaryProgress.setVisibility(android.view.View.GONE);
        }
        bookmark.close();
        checkIcon = (ImageView) view.findViewById(R.id.imageview_checked);
        final DownloadDatabase ddb = new DownloadDatabase(context);
        checkIcon.setVisibility(android.view.View.GONE);
        // The check icon shows for a chapter that DownloadDatabase.hasIncomplete reports, and
        // always for the first chapter.
        if (ddb.hasIncomplete(cid) || posGroup == 0) {
            checkIcon.setVisibility(android.view.View.VISIBLE);
        }
        ddb.close();
        //记载图片
        loadingBar = ((ProgressBar) view.findViewById(R.id.progressbar_loading));
        loadingBar.setVisibility(android.view.View.GONE);
        //新到图标
        badgeIcon = ((ImageView) view.findViewById(R.id.imageview_new));
        badgeIcon.setVisibility(android.view.View.GONE);
        BookmarkStore bookmarkStore = new BookmarkStore(context, 5);
        // The new badge marks only the chapter equal to the bookmark store's last chapter.
        if (cid.equals(bookmarkStore.getLastChapter())) {
            badgeIcon.setVisibility(android.view.View.VISIBLE);
        }
        bookmarkStore.close();

        // 下载图标
        stateIcon = ((ImageView) view.findViewById(R.id.imageview_status));
        pauseIcon = ((ImageView) view.findViewById(R.id.imgCatalogueCheckbox));
        sizeText = ((TextView) view.findViewById(R.id.textview_size));
        // A missing or "0" file size hides the size text, unless a bind helper below sets its
        // visibility again.
        if (fileSize == null || fileSize.equals("0"))
            sizeText.setVisibility(android.view.View.INVISIBLE);
        percentText = ((TextView) view.findViewById(R.id.textview_percent));

        itemLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_catalogue);
        // 绑定任务
        view.setOnClickListener(new CatalogueClickListener(this,
                chargeMode, posGroup, cid,
                catalogueName, fileSize));

        // The task list is read from the store again while it is null or empty, so tasks added to
        // the store after construction are picked up.
        if ((downloads == null) || (downloads.isEmpty()))
            downloads = (ArrayList) store.allTasks.get(groupId);
        // Linear search for the first task whose chapterId equals this chapter's categoryId. The
        // match is kept as the view's tag and read back just below.
        if (downloads != null) {
            int len = downloads.size();
            for (int i = 0; i < len; i++) {

                DownloadTask task = (DownloadTask) downloads.get(i);
                if (task.chapterId
                        .equals(((HashMap) this.items.get(posGroup)).get("categoryId"))) {
                    view.setTag(task);
                    break;
                }
            }
        }

        DownloadTask task = (DownloadTask) view.getTag();
        // For the chapter equal to AppConfig.currentCatalogueId, pendingKey records its id, the
        // state icon is hidden and both bars are zeroed, whether or not it has a task.
        if (AppConfig.currentCatalogueId.equals(cid)) {
            this.pendingKey = cid;
            stateIcon.setVisibility(android.view.View.GONE);
            primaryProgress.setMax(100);
            primaryProgress.setProgress(0);
            secondaryProgress.setMax(100);
            secondaryProgress.setProgress(0);
        }

        // Without a task, both bars start empty at a maximum of 100.
        if (task == null) {
            primaryProgress.setMax(100);
            primaryProgress.setProgress(0);
            secondaryProgress.setMax(100);
            secondaryProgress.setProgress(0);
            if (AppConfig.currentCatalogueId.equals(cid)) {
                this.pendingKey = cid;
                stateIcon.setVisibility(android.view.View.GONE);
                primaryProgress.setMax(100);
                primaryProgress.setProgress(0);
                secondaryProgress.setMax(100);
                secondaryProgress.setProgress(0);
            }
        }

        // viewMode 1 and 2 choose the reading or download binding. Any other value leaves the cell
        // as it was set above.
        if (viewMode == 1) {
            bindIdleState(posGroup, task, chargeMode);
        } else if (viewMode == 2) {
            bindActiveState(posGroup, cid, catalogMap, task, chargeMode);
        }

        Log.e("ceshi", "CatalogueGridViewAdapter >> getView[" + position + "] >> view : " + view);
        return view;

    }

    /**
     * Reading layout: hides the checkbox, size, percent and state icon. A task in state 0 gets the
     * progress_read drawable on the second bar at zero progress. Any other task state only zeroes
     * both bars. With no task, the bars keep what getView set. Works on the widget fields getView
     * filled for this row.
     */
    private void bindIdleState(final int pos, final DownloadTask task,
                               final String chargeMode) {
        this.pauseIcon.setVisibility(android.view.View.GONE);
        this.sizeText.setVisibility(android.view.View.GONE);
        this.percentText.setVisibility(android.view.View.GONE);
        this.stateIcon.setVisibility(android.view.View.GONE);
        if (task != null) {
            if (task.state == 0) {
                primaryProgress.setMax(100);
                primaryProgress.setProgress(0);
                this.secondaryProgress.setMax(100);
                Drawable downloadCompleteDrawable = activity.getResources().getDrawable(
                        R.drawable.progress_read);
                downloadCompleteDrawable.setBounds(
                        secondaryProgress.getLeft() - 2, secondaryProgress
                                .getTop() - 2, secondaryProgress
                                .getRight() - 2, secondaryProgress
                                .getBottom() - 2);
                secondaryProgress
                        .setProgressDrawable(downloadCompleteDrawable);
                secondaryProgress.setProgress(0);
            } else {
                primaryProgress.setMax(100);
                primaryProgress.setProgress(0);
                this.secondaryProgress.setMax(100);
                this.secondaryProgress.setProgress(0);

            }
        }
    }

    /**
     * Maps task.state to the state icon: 0 dl_done, 1 dl_waiting, 2 dl_downloading, 3 dl_paused, 4
     * dl_failed. Any other state leaves resId 0, and setBackgroundResource(0) removes the
     * background. State 0 also resets the second bar to the read drawable and whitens the title if
     * the bookmark store has the chapter.
     */
    private void updateIcon(DownloadTask task, final String cid) {
        int resId = 0;
        switch (task.state) {
            case 0:
                resId = R.drawable.dl_done;
                primaryProgress.setMax(100);
                primaryProgress.setProgress(0);
                this.secondaryProgress.setMax(100);
                Drawable downloadCompleteDrawable = activity.getResources()
                        .getDrawable(
                                R.drawable.progress_read);
                downloadCompleteDrawable.setBounds(
                        this.secondaryProgress.getLeft() - 2,
                        this.secondaryProgress.getTop() - 2,
                        this.secondaryProgress.getRight() - 2,
                        this.secondaryProgress.getBottom() - 2);
                this.secondaryProgress
                        .setProgressDrawable(downloadCompleteDrawable);
                this.secondaryProgress.setProgress(0);
                BookmarkStore bookmarkStore = new BookmarkStore(
                        context, 5);
                if (bookmarkStore.hasChapter(cid)) {
                    this.titleText.setTextColor(Color.WHITE);
                }
                bookmarkStore.close();

                break;
            case 2:
                // The loading spinner shows only until the first bytes of the task have arrived.
                if (task.receivedSize > 0)
                    this.loadingBar.setVisibility(android.view.View.GONE);
                else {
                    this.loadingBar.setVisibility(android.view.View.VISIBLE);
                }
                resId = R.drawable.dl_downloading;
                break;
            case 1:
                resId = R.drawable.dl_waiting;
                break;
            case 4:
                resId = R.drawable.dl_failed;
                break;
            case 3:
                resId = R.drawable.dl_paused;
                break;
        }
        stateIcon.setBackgroundResource(resId);
    }

    /**
     * Download layout. With a task, both bars take the task's totalSize and receivedSize cast to
     * int, the second bar uses the progress_downloading drawable, the new badge is hidden and
     * updateIcon sets the state icon. Without a task, the checkbox image reflects the selection.
     */
    private void bindActiveState(int pos, String cid, HashMap catalogMap,
                                 DownloadTask task, final String chargeMode) {

        if (task != null) {
            primaryProgress.setMax((int) task.totalSize);
            primaryProgress.setProgress((int) task.receivedSize);
            Drawable downloadingDrawable = activity.getResources().getDrawable(
                    R.drawable.progress_downloading);
            downloadingDrawable.setBounds(secondaryProgress.getLeft() - 2,
                    secondaryProgress.getTop() - 2, secondaryProgress
                            .getRight() - 2,
                    secondaryProgress.getBottom() - 2);
            secondaryProgress.setProgressDrawable(downloadingDrawable);
            titleText.setTextColor(Color.BLACK);
            badgeIcon.setVisibility(android.view.View.GONE);
            secondaryProgress.setMax((int) task.totalSize);
            secondaryProgress.setProgress((int) task.receivedSize);
            updateIcon(task, cid);
        }
        pauseIcon.setVisibility(View.GONE);
        sizeText.setVisibility(View.VISIBLE);
        String fileSize = (String) catalogMap.get("fileSize");
        if (fileSize != null) {
            // fileSize must parse as a number; e.g. "1536" is shown as "1.5KB".
            String sizeStr = formatSize(Double.parseDouble(fileSize));
            sizeText.setVisibility(android.view.View.VISIBLE);
            sizeText.setText(sizeStr);
        }

        if (task != null) {
            // Both sizes are divided by 1024 in the same way, so the percentage is just their
            // ratio. For example, 512 KB of 2048 KB gives "/25%", truncated toward zero.
            float totalSize = (float) task.totalSize / 1024.0F;
            float receivedSize = (float) task.receivedSize / 1024.0F;
            if (receivedSize <= 1024.0F)
                String.format("%.1fKB", new Object[]{receivedSize});
            else
                String.format("%.2fM",
                        new Object[]{receivedSize / 1024.0F});
            if ((receivedSize > 0.0F) && (totalSize > 0.0F)) {
                float percentFlaot = receivedSize / totalSize * 100.0F;
                int percent = (int) percentFlaot;
                percentText.setVisibility(android.view.View.VISIBLE);
                percentText.setText("/" + percent + "%");
                // A finished download (100 after truncation) hides the percentage.
                if (((int) percentFlaot) == 100)
                    percentText.setVisibility(android.view.View.GONE);
                if (totalSize <= 1024.0F)
                    String.format("%.1fkB", new Object[]{totalSize});
                else
                    String.format("%.2fM", new Object[]{totalSize / 1024.0F});
            } else {
                percentText.setVisibility(android.view.View.GONE);
            }
            stateIcon.setVisibility(android.view.View.VISIBLE);
        } else if (this.pendingKey != cid) {
            percentText.setVisibility(android.view.View.GONE);

            stateIcon.setVisibility(android.view.View.GONE);
            if (this.selectMode) {
                this.selectedItems.put(cid, catalogMap);
                pauseIcon.setVisibility(View.VISIBLE);
            } else {
                if (selectedItems.get(cid) != null) {
                    pauseIcon.setVisibility(View.VISIBLE);
                } else {
                    pauseIcon.setVisibility(View.GONE);
                }
            }

        }

        // The current catalogue chapter never shows a percentage.
        if (AppConfig.currentCatalogueId.equals(cid)) {
            percentText.setVisibility(android.view.View.GONE);
        }

    }

    /**
     * Changes the state of a tapped task. States 1 and 2 go to 3 through task.pause(). States 3
     * and 4 go to 1 when the store already has a downloading task, and to 2 when it has none.
     * State 0, and any other value, goes through setState(0). Every path other than pause sends
     * message 37 to the page controller's UI handler, sets AppConfig.isPaused and sends 46 to the
     * activity handler. The grid is redrawn in every case.
     */
    public void toggleTask(DownloadTask task, String cid) {
        int newState = 0;

        switch (task.state) {
            case 0:
                newState = 0;
                break;
            case 1:
            case 2:
                newState = 3;
                break;
            case 3:
            case 4:

                boolean hasTask = store.getDownloadingTask() != null;
                if (hasTask) {
                    newState = 1;
                } else {
                    newState = 2;
                }
                break;
        }
        if (newState == 3) {
            task.pause();
        } else {

            task.setState(newState);
            activity.pageController.uiHandler.sendEmptyMessage(37);
            AppConfig.isPaused = true;
            activity.handler.sendEmptyMessage(46);
        }
        refreshData(null);
    }

    /**
     * Shows an empty dialog first, then replaces its content with the catalogue_options layout.
     * The cancel and online-view buttons are always wired, and the re-download button is shown and
     * wired only when available is true. Each listener receives the dialog; ResetStatusListener
     * also gets cid, fileSize and position.
     */
    final void showOptionsDialog(String chapterTitle, DownloadTask task,
                                 int position, boolean available, String fileSize, String cid) {
        AlertDialog dialog = new android.app.AlertDialog.Builder(activity)
                .show();
        android.view.View view = activity.getLayoutInflater().inflate(
                R.layout.catalogue_options, null);
        // TextView title
        final TextView textView = (TextView) view.findViewById(R.id.textView1);
        textView.setText(chapterTitle);

        final Button cancelButton = (Button) view.findViewById(R.id.button2);
        cancelButton.setText("取消");
        cancelButton
                .setOnClickListener(new DialogCancelListener(this, dialog));

        final Button positiveButton = (Button) view.findViewById(R.id.button1);
        positiveButton.setText("在线观看");
        positiveButton.setOnClickListener(new ResetStatusListener(this, cid,
                fileSize, position, dialog));

        final Button neutralButton = (Button) view.findViewById(R.id.button3);
        if (available) {
            // 更改章节状态
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText("重新下载");
            neutralButton
                    .setOnClickListener(new RedownloadListener(this, task));
        }
        dialog.setContentView(view);

    }

    /**
     * Rebuilds the selection so that it holds at most the chapter cid, and never a chapter that
     * already has a download task.
     */
    public void refreshSelection(String cid) {
        if (AppConfig.taskList == null) {
            // The adapter's item list becomes the shared task list only when none is set yet. In
            // that case the maps are shared, so the renumbering below also changes this adapter's
            // items.
            AppConfig.taskList = this.items;
        }
        this.selectedItems.clear();

        if (AppConfig.taskList != null) {
            for (int i = 0; i < AppConfig.taskList.size(); i++) {
                HashMap catalogMap = (HashMap) AppConfig.taskList.get(i);
                // Numbers here are 1-based over the whole list with no page offset: index 0 gives
                // "1", unlike getView's pageGroup * 100 offset.
                catalogMap.put("_position", (i + 1) + "");
                String cidTemp = (String) catalogMap.get("categoryId");
                // Nothing is selected when cid is the current catalogue chapter. Otherwise only
                // the first matching chapter is selected, and the loop stops there.
                if (!cid.equals(AppConfig.currentCatalogueId)) {
                    if (cid.equals(cidTemp)) {
                        this.selectedItems.put(cidTemp, catalogMap);
                        break;
                    }
                }
            }
        }

        // Chapters that already have a download task are never left selected.
        if (downloads != null) {
            int len = downloads.size();
            for (int i = 0; i < len; i++) {
                DownloadTask task = (DownloadTask) downloads.get(i);

                this.selectedItems.remove(task.chapterId);
            }
        }
    }

    /**
     * Rebuilds the selection for one page of up to 100 chapters and reports the count and size
     * chosen to the activity. In select mode every chapter on the page is picked except the first
     * chapter of page 0, and chapters with tasks are then removed. Leaving select mode clears the
     * selection and reports 0 chapters and size 0.
     */
    public void updateSelection(boolean selectMode, int selectPage) {
        this.selectedItems.clear();
        this.selectMode = selectMode;

        if ((downloads == null) || (downloads.isEmpty())) {
            downloads = (ArrayList) store.allTasks.get(groupId);
        }
        // This local sizeSum is the figure that gets reported. The field this.sizeSum holds the
        // raw sum of the picked sizes before the sizes of task chapters are taken off.
        double sizeSum = 0;
        int count = 0;
        if (this.selectMode) {
            this.sizeSum = 0;
            this.totalSize = 0;
            for (int i = 0; i < this.items.size(); i++) {
                if (selectPage == 0) {

                    if (i == 0) {
                    } else {
                        HashMap catalogMap = (HashMap) this.items.get(i);
                        catalogMap.put("_position", selectPage * 100 + i + 1 + "");
                        String categoryId = (String) catalogMap.get("categoryId");
                        String fileSize = (String) catalogMap.get("fileSize");
                        this.selectedItems.put(categoryId, catalogMap);
                        if (fileSize != null)
                            this.sizeSum = this.sizeSum+ Double.parseDouble(fileSize);
                    }
                } else {

                    HashMap catalogMap = (HashMap) this.items.get(i);
                    catalogMap.put("_position", selectPage * 100 + i + 1 + "");
                    String categoryId = (String) catalogMap.get("categoryId");
                    String fileSize = (String) catalogMap.get("fileSize");
                    this.selectedItems.put(categoryId, catalogMap);
                    if (fileSize != null) {
                        this.sizeSum = this.sizeSum+ Double.parseDouble(fileSize);
                    }
                }

            }

            int firstCut = 0;
            if (downloads != null) {
                int len = downloads.size();
                for (int i = 0; i < len; i++) {
                    DownloadTask task = (DownloadTask) downloads.get(i);
                    this.selectedItems.remove(task.chapterId);
                    // Page 0 leaves its first chapter out, yet countInRange below cuts its task
                    // too: its place and size are put back first.
                    if (selectPage == 0 && "1".equals(task.position)) {
                        firstCut = 1;
                        String fileSize = (String) ((HashMap) this.items.get(0)).get("fileSize");
                        if (fileSize != null)
                            this.sizeSum = this.sizeSum+ Double.parseDouble(fileSize);
                    }
                }
            }



            // Example: page 0 with 100 chapters and tasks at positions 1 and 5, whose chapters
            // have sizes 200 and 300. this.sizeSum is the sum of items 1..99 plus 200, and count =
            // 100 - 1 + 1 = 100. countInRange then gives 2 and 500, so count becomes 98 and the
            // reported size is that sum minus 300. This matches items 1..99 without item 4.
            count = this.items.size();
            if (selectPage == 0) {
                count = count - 1 + firstCut;
            }
            int cutLen = countInRange(selectPage);
            // countInRange runs a second time after cachedSize is zeroed, and the count and size
            // from that call are what get subtracted.
            if (cutLen == 0) {
                sizeSum = this.sizeSum;
            } else {
                this.cachedSize = 0;
                count = count - countInRange(selectPage);
                sizeSum = this.sizeSum - this.cachedSize;
            }
            this.totalSize = sizeSum;
        } else {
            this.totalSize = 0;
            count = 0;
        }
        // The size is floored to one decimal, e.g. 1234.56 becomes 1234.5, in the same unit as
        // fileSize.
        double sizeTemp = Math.floor(sizeSum*10)/10;
        activity.updateSelectedSize(count, sizeTemp);
        refreshData(null);
    }

    /**
     * 统计指定页中已在下载列表里的章节数, 其文件大小总和存入cachedSize
     */
    int countInRange(int selectPage) {
        // Page p covers task positions p * 100 + 1 to p * 100 + 100 (page 0 takes any position up
        // to 100). A position maps to item index position - p * 100 - 1, so position "215" on page
        // 2 reads items[14]. Only pages 0 to 5 are counted; any other page returns 0. A null task
        // list gives 0 and sets cachedSize to 0. Task positions must fall within this page's
        // items.
        int count;
        if (downloads == null) {
            this.cachedSize = 0;
            count = 0;
        } else {

            int count1 = 0;
            int count2 = 0;
            int count3 = 0;
            int count4 = 0;
            int count5 = 0;
            int pos = 0;
            double size1 = 0;
            double size2 = 0;
            double size3 = 0;
            double size4 = 0;
            double size5 = 0;
            double size0 = 0;
            count = 0;

            for (int i = 0; i < downloads.size(); i++) {
                DownloadTask task = (DownloadTask) downloads.get(i);
                String poss = task.position;
                if (poss != null) {
                    pos = Integer.parseInt(poss);
                }
                if ((pos <= 100) && selectPage == 0) {
                    Log.w("ceshi", "pos===" + pos);
                    HashMap map = (HashMap) this.items.get(pos - 1);
                    String fileSize = (String) map.get("fileSize");
                    if (fileSize != null) {
                        size0=size0+Double.parseDouble(fileSize);
                    }
                    count++;
                } else if ((pos <= 200) && (pos >= 101)
                        && (selectPage == 1)) {
                    HashMap map = (HashMap) this.items.get(pos
                            - 100 - 1);
                    String fileSize = (String) map.get("fileSize");
                    if (fileSize != null) {
                        size1=size1+Double.parseDouble(fileSize) ;
                    }
                    count1++;
                } else if ((pos <= 300) && (pos >= 201)
                        && (selectPage == 2)) {
                    HashMap map = (HashMap) this.items.get(pos
                            - 100 * 2 - 1);
                    String fileSize = (String) map.get("fileSize");
                    if (fileSize != null) {
                        size2=size2+Double.parseDouble(fileSize) ;
                    }
                    count2++;
                } else if ((pos <= 400) && (pos >= 301)
                        && (selectPage == 3)) {
                    HashMap map = (HashMap) this.items.get(pos
                            - 100 * 3 - 1);
                    String fileSize = (String) map.get("fileSize");
                    if (fileSize != null) {
                        size3=size3+Double.parseDouble(fileSize) ;
                    }
                    count3++;
                } else if ((pos <= 500) && (pos >= 401)
                        && (selectPage == 4)) {
                    HashMap map = (HashMap) this.items.get(pos
                            - 100 * 4 - 1);
                    String fileSize = (String) map.get("fileSize");
                    if (fileSize != null) {
                        size4=size4+Double.parseDouble(fileSize) ;
                    }
                    count4++;
                } else if ((pos <= 600) && (pos >= 501)
                        && (selectPage == 5)) {
                    HashMap map = (HashMap) this.items.get(pos
                            - 100 * 5 - 1);
                    String fileSize = (String) map.get("fileSize");
                    if (fileSize != null) {
                        size5=size5+Double.parseDouble(fileSize) ;
                    }
                    count5++;
                }

            }

            // Page 0 counts straight into count, while every other page copies its own counter.
            if (selectPage == 0) {
                this.cachedSize = size0;
            } else if (selectPage == 1) {
                this.cachedSize = size1;
                count = count1;
            } else if (selectPage == 2) {
                this.cachedSize = size2;
                count = count2;
            } else if (selectPage == 3) {
                this.cachedSize = size3;
                count = count3;
            } else if (selectPage == 4) {
                this.cachedSize = size4;
                count = count4;
            } else if (selectPage == 5) {
                this.cachedSize = size5;
                count = count5;
            } else
                count = 0;
        }
        return count;
    }

    /**
     * Page index from the constructor; it gives the 100-per-page offset in "_position".
     */
    int pageGroup;

    /**
     * Thresholds are in bytes: up to 1024 prints bytes with one decimal, up to 1048576 prints KB,
     * and anything larger prints M with two decimals, e.g. 3145728 gives "3.00M". String.format
     * uses the default locale, so the decimal separator may be a comma.
     */
    public String formatSize(Double memSize) {
        String sizeStr;
        if (memSize <= 1024.0D) {
            sizeStr = String.format("%.1fB", new Object[]{memSize});
        } else if ((memSize <= 1048576.0D) && (memSize > 1024.0D)) {
            sizeStr = String.format("%.1fKB",
                    new Object[]{memSize / 1024.0D});
        } else {
            sizeStr = String.format("%.2fM", new Object[]{memSize / 1048576.0D});
        }

        return sizeStr;
    }

    /**
     * Redraws the whole grid whatever cid is.
     */
    public void refreshData(String cid) {
        super.notifyDataSetChanged();
    }

    /**
     * This and the other widget fields are overwritten by each getView call and point at the row
     * being bound at that moment.
     */
    private ImageView stateIcon;

    private ProgressBar primaryProgress;

    private TextView sizeText;

    private TextView titleText;

    private ImageView pauseIcon;

    private TextView percentText;

    private RelativeLayout itemLayout;

    private ProgressBar secondaryProgress;

    /**
     * DownloadTask list for groupId from store.allTasks. It may be null and is read again when
     * null or empty.
     */
    public ArrayList downloads;

    private ProgressBar loadingBar;

    private ImageView badgeIcon;

    private ImageView checkIcon;
    /**
     * Selected chapter maps keyed by categoryId, in insertion order.
     */
    public LinkedHashMap selectedItems;
    /**
     * Null unless the context was a BookshelfActivity. The drawable lookups, toggleTask and the
     * selection report all go through it.
     */
    BookshelfActivity activity;
    Context context;
    List items;
    public Boolean editable;
    String groupType;
    String groupName;
    public DownloadManager store;
    public int offset = 0;
    public boolean selectMode = false;
    private int startIndex = 0;
    /**
     * Size last reported by updateSelection; 0 outside select mode.
     */
    double totalSize = 0;
    private double sizeSum = 0;
    double reservedSize = 0;
    /**
     * Id of the current catalogue chapter, recorded when its cell was last drawn; null until then.
     */
    String pendingKey = null;
    /**
     * Size sum that countInRange computed for the last page it was asked about.
     */
    private double cachedSize = 0;
    private LinkedHashMap storeMap;
    /**
     * 记录页面模式.
     * <p>
     * 1 -- 正常阅读
     * 2 -- 下载模式
     */
    public static int viewMode = 1;
    public HashMap extraMap;
    String groupId;
}
