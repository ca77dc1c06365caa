/*
 * Adds nothing to RedirectPostTask; it only builds one from the given Packet.
 */
package cn.evledex.net.http.post;

import cn.evledex.core.net.Packet;
import cn.evledex.net.post.RedirectPostTask;

/**
 * POST 请求：即网络层的 RedirectPostTask（200 与 302 应答均为成功）
 */
public class PostRequest extends RedirectPostTask {
    public PostRequest(Packet p) {
        super(p);
    }
}
