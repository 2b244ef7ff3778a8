/*
 * Worker thread for ThreadPool. assign hands it a task and wakes it. run loops: it waits for work,
 * runs each task, then asks the pool whether to stay idle or end. It lowers the pool's activeCount
 * under the pool lock when it ends.
 */
package unnamed;

class PoolWorker extends Thread {
    Runnable task;

    final ThreadPool pool;

    public PoolWorker(final ThreadPool pool, final int index) {
        super();
        this.pool = pool;
    }

    final synchronized void assign(final Runnable task) {
        this.task = task;

        this.notify();
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                if (this.task == null) {
                    try {
                        // Wakes on assign's notify or after 30 seconds without a task.
                        this.wait(30000L);
                    }
                    catch (final InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (this.task == null) {
                // The pool may either let this worker end or hand it a pending task instead.
                if (pool.tryRetireWorker(this)) {
                    synchronized (pool) {
                        --pool.activeCount;
                    }
                    System.out.println("Thread died timeout:" + pool.activeCount);
                    return;
                }
                // the pool may have handed over a pending task meanwhile
                if (this.task == null) {
                    continue;
                }
            }

            try {
                this.task.run();
            }
            catch (final Throwable e) {
                e.printStackTrace();
            }

            // Cleared before recycling, so the pool and the null checks above see the worker as
            // free.
            this.task = null;

            if (pool.recycleWorker(this)) {
                synchronized (pool) {
                    --pool.activeCount;
                }
                System.out.println("Thread died free: " + pool.activeCount);
                return;
            }
        }
    }
}
