/*
 * Requests stay in the requests Vector from enqueue until the finally in execute, and the three
 * cancel methods work over that list. Each pooled DeferredCall holds this queue and its request.
 */
package unnamed;

import java.util.Vector;

/**
 * Runs HttpRequests on a ThreadPool of PoolWorkers, each through a DeferredCall, or synchronously
 * through execute. It holds every request from enqueue until its end, so they can be cancelled;
 * after stop it takes new requests as before.
 */
public class RequestQueue {
    private final ThreadPool pool;

    /**
     * Vector's synchronized methods let enqueuing threads, workers and cancel calls share the
     * list; it holds only HttpRequests.
     */
    private final Vector requests = new Vector();

    // Up to threads workers run at once, at the given thread priority.
    public RequestQueue(int threads, int priority) {
        this.pool = new ThreadPool(0, threads, threads, priority);
    }

    /**
     * Queues the request. newThread starts a worker for it even when all threads are busy.
     * The last argument carries nothing for this queue.
     */
    public void enqueue(HttpRequest request, boolean newThread, boolean unused) {
        // A null request is dropped without any report.
        if (request == null) {
            return;
        }
        // Added before it is handed to the pool, so a cancel issued before a worker reaches it
        // still finds it.
        requests.addElement(request);
        pool.execute(new DeferredCall(this, request), newThread);
    }

    // Runs a queued request on the calling worker thread.
    public void process(HttpRequest request) {
        execute(request);
    }

    /**
     * Sends the request on the calling thread and reports to its listener. True when the whole
     * response arrived with a 2xx code.
     */
    public boolean execute(HttpRequest request) {
        // Prevents a second entry when the request came through enqueue; a direct call is
        // registered here.
        if (!requests.contains(request)) {
            requests.addElement(request);
        }
        try {
            return request.perform(this);
        } finally {
            // Removed in finally, so a request whose perform throws also leaves the list.
            requests.removeElement(request);
        }
    }

    // Cancels the requests that are running; queued ones still run.
    public void cancel() {
        // Each cancel method copies the list first, because finishing requests remove themselves
        // while the loop runs.
        Object[] all = requests.toArray();
        for (int i = 0; i < all.length; i++) {
            HttpRequest request = (HttpRequest) all[i];
            if (request.started) {
                request.cancel();
            }
        }
    }

    // Cancels every request, running or queued; a queued one ends as cancelled when it is reached.
    public void cancelAll() {
        Object[] all = requests.toArray();
        for (int i = 0; i < all.length; i++) {
            ((HttpRequest) all[i]).cancel();
        }
    }

    // Cancels the running requests and drops the queued ones without a report.
    public void stop() {
        pool.clearPending();
        Object[] all = requests.toArray();
        for (int i = 0; i < all.length; i++) {
            HttpRequest request = (HttpRequest) all[i];
            request.cancel();
            // Started requests stay listed until their own execute finishes; unstarted ones are
            // removed, since clearPending has dropped the calls that would run them.
            if (!request.started) {
                requests.removeElement(request);
            }
        }
    }
}
