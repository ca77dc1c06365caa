/*
 * Wraps one PostRequest so a thread can send it; run does nothing but call send, and the request
 * is fixed at construction.
 */
package cn.evledex.maillauncher.data;

import cn.evledex.net.http.post.PostRequest;

/**
 * 在新线程中发送登录页地址请求
 */
class PostRunnable implements Runnable {
    private final PostRequest postRequest;

    PostRunnable(PostRequest postRequest) {
        this.postRequest = postRequest;
    }

    @Override
    public void run() {
        postRequest.send();
    }
}
