/*
 * Small pool of PoolWorker threads. execute gives a task to an idle worker, starts a new one below
 * maxThreads, or else queues it as pending. Finished workers return through recycleWorker, which
 * keeps up to maxIdle idle workers and dispatches a pending task. Waiting workers ask
 * tryRetireWorker whether to end. Shared lists and counts change under this object's lock.
 */
package unnamed;

import java.util.Vector;

public class ThreadPool {
    private int priority;
    private int maxIdle;
    private int minIdle;
    private int maxThreads;

    /**
     * Count of live worker threads; execute raises it, and workers lower it as they end.
     */
    int activeCount;
    private final Vector idleWorkers;

    private int threadSeq;

    private final Vector pendingTasks;

    public ThreadPool() {
        // Defaults: minIdle 0, maxIdle 2, maxThreads 2, priority 5.
        this(0, 2, 2, 5);
    }

    public ThreadPool(final int min, final int max,
            final int maxThreads, final int priority) {
        this.minIdle = min;
        this.maxIdle = max;
        this.maxThreads = maxThreads;
        this.priority = priority;
        this.idleWorkers = new Vector();
        this.pendingTasks = new Vector();
    }

    public synchronized void clearPending() {
        this.pendingTasks.removeAllElements();
    }

    public synchronized void execute(final Runnable runner,
            final boolean addFirst) {
        if (runner == null) {
            throw new NullPointerException("runner");
        }

        PoolWorker worker = null;

        if (!this.idleWorkers.isEmpty()) {
            worker = (PoolWorker) this.idleWorkers.firstElement();
            this.idleWorkers.removeElement(worker);
        }
        else if ((this.activeCount < this.maxThreads) || addFirst) {
            worker = new PoolWorker(this, this.threadSeq++);
            worker.setPriority(this.getPriority());
            worker.start();
            ++this.activeCount;
        }
        else if (!this.pendingTasks.contains(runner)) {
            this.pendingTasks.addElement(runner);
        }

        if (worker != null) {
            worker.assign(runner);
        }
    }

    final synchronized boolean tryRetireWorker(final PoolWorker worker) {
        if (worker.task != null) {
            return false;
        }

        // With minIdle 0 and one idle worker, 1 > 0 lets the worker end, unless a task is pending,
        // which it takes instead.
        if (this.idleWorkers.size() > this.minIdle) {
            if (this.pendingTasks.size() != 0) {
                final Runnable task = (Runnable) this.pendingTasks
                        .firstElement();
                this.pendingTasks.removeElement(task);
                worker.task = task;
            }
            else {
                this.idleWorkers.removeElement(worker);

                return true;
            }
        }

        return false;
    }

    private synchronized void dispatchPending() {
        if ((this.idleWorkers.size() > 0) && (this.pendingTasks.size() > 0)) {
            final PoolWorker worker = (PoolWorker) this.idleWorkers
                    .firstElement();
            this.idleWorkers.removeElement(worker);

            final Runnable task = (Runnable) this.pendingTasks.firstElement();
            this.pendingTasks.removeElement(task);

            worker.assign(task);
        }
    }

    final synchronized boolean recycleWorker(final PoolWorker worker) {
        this.idleWorkers.removeElement(worker);

        // The worker is removed first so it is never listed twice. With maxIdle 2 and two other
        // idle workers, it is not re-added and its thread ends.
        if (this.idleWorkers.size() < this.maxIdle) {
            this.idleWorkers.addElement(worker);
            this.dispatchPending();
            return false;
        }

        return true;
    }

    public int getPriority() {
        return this.priority;
    }
}
