/*
 * Runnable that passes one request to its queue's process method. A null request does nothing, and
 * any throwable is printed rather than thrown.
 */
package unnamed;

final class DeferredCall implements Runnable {
    public HttpRequest task;

    final RequestQueue owner;

    public DeferredCall(RequestQueue queue, HttpRequest request) {
        this.owner = queue;
        this.task = request;
    }

    @Override
    public final void run() {
        if (this.task != null) {
            try {
                this.owner.process(this.task);
            }
            catch (final Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
