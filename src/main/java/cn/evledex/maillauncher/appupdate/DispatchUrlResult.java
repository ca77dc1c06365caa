/*
 * Extends the dispatch body with the saved user account, URL-encoded, so the body is the client id
 * followed by &account= and the account.
 */
package cn.evledex.maillauncher.appupdate;

import cn.evledex.core.net.ReceiveListener;
import cn.evledex.maillauncher.utils.UserUtils;

import java.net.URLEncoder;

/**
 * 查询登录帐号所在的登录地址
 */
public class DispatchUrlResult extends DispatchResult {
    public DispatchUrlResult(ReceiveListener listener) {
        super(listener);
    }

    @Override
    public String buildBody() {
        return super.buildBody() + "&account=" + URLEncoder.encode(UserUtils.getUserAccount());
    }
}
