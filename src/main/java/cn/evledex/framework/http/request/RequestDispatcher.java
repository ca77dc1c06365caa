/*
 * Sends a packet synchronously with RedirectPostTask on the calling thread, blocking until it
 * ends, and wraps the response body in a RequestResult only when the packet's result is SUCCESS.
 */
package cn.evledex.framework.http.request;

import cn.evledex.core.net.Packet;
import cn.evledex.maillauncher.webview.RequestResult;
import cn.evledex.net.post.RedirectPostTask;

/**
 * 在当前线程发送一个请求（网络层的 POST 任务），成功时返回应答
 */
public class RequestDispatcher {
    private final Packet packet;

    public RequestDispatcher(Packet packet) {
        this.packet = packet;
    }

    /** null unless the request succeeded */
    public RequestResult execute() {
        new RedirectPostTask(packet).send();
        return "SUCCESS".equals(packet.result) ? new RequestResult(packet.responseBody) : null;
    }
}
