/*
 * Fixed dispatch request whose body carries only the client id; subclasses append to this body. No
 * parsing happens here, so callers read result and responseBody through the listener.
 */
package cn.evledex.maillauncher.appupdate;

import cn.evledex.core.net.Packet;
import cn.evledex.core.net.ReceiveListener;

/**
 * 查询登录页地址
 */
public class DispatchResult extends Packet {
    public DispatchResult(ReceiveListener listener) {
        super(listener);
    }

    @Override
    protected void initUrl() {
        requestUrl = "http://dispatch.example/getDispatchUrl";
    }

    @Override
    protected void reset() {
    }

    @Override
    public String buildBody() {
        return "clientId=10239";
    }
}
