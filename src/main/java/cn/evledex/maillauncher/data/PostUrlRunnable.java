/*
 * Adds nothing to PostRunnable; run still just sends the given PostRequest.
 */
package cn.evledex.maillauncher.data;

import cn.evledex.net.http.post.PostRequest;

/**
 * 在新线程中发送帐号登录地址请求
 */
class PostUrlRunnable extends PostRunnable {
    PostUrlRunnable(PostRequest postRequest) {
        super(postRequest);
    }
}
