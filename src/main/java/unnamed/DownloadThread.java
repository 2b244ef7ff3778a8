/*
 * On its own thread, calls the manager's launcher requestOrder with the task's names, chapter and
 * position, passing the task and its current state.
 */
package unnamed;

class DownloadThread extends Thread {

    final DownloadTask owner;

    DownloadThread(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {

        owner.manager.launcher
                .requestOrder(
                		owner.contentName, owner.chapterId,
                		owner.chapterName, null, false,
                        null, owner.position, this.owner, this.owner.state);

    }
}
