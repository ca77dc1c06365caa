/*
 * Base for account queries. initUrl and reset do nothing, so the address is set after super
 * returns; there is no listener, and the body sends the saved login account URL-encoded.
 */
package cn.evledex.maillauncher.appupdate;

import cn.evledex.core.net.Packet;
import cn.evledex.maillauncher.utils.UserUtils;

import java.net.URLEncoder;

/**
 * 以登录帐号向邮箱数据服务器查询
 */
abstract class AccountRequest extends Packet {
    AccountRequest(String url) {
        super(null);
        requestUrl = url;
    }

    @Override
    protected void initUrl() {
    }

    @Override
    protected void reset() {
    }

    @Override
    public String buildBody() {
        return "account=" + URLEncoder.encode(UserUtils.getLoginAccount());
    }
}
