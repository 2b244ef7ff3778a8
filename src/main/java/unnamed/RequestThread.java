/*
 * Thread that executes one HttpRequest synchronously on the shared static queue and prints any
 * exception.
 */
package unnamed;

class RequestThread extends Thread {
    final RequestManager manager;
    final HttpRequest request;
    
    RequestThread(RequestManager manager, HttpRequest request) {
        this.manager = manager;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // The queue is read when the thread runs; requestNetwork creates it before starting
            // the thread.
            RequestManager.requestQueue.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
