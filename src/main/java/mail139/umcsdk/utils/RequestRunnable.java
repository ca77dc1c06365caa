/*
 * Runnable that calls one RequestTask's execute when run, so a request can be handed to a Thread.
 */
package mail139.umcsdk.utils;

import mail139.umcsdk.net.RequestTask;

/**
 * 在 startRequest 新建的线程中执行一次请求
 */
class RequestRunnable implements Runnable {
    private final RequestTask requestTask;

    RequestRunnable(RequestTask requestTask) {
        this.requestTask = requestTask;
    }

    @Override
    public void run() {
        requestTask.execute();
    }
}
