/*
 * Posts the login account to the folders address and replaces Packet's completion handling. On
 * SUCCESS the body is parsed into folders, and the callback gets them only when at least one came
 * back; otherwise it gets fail.
 */
package cn.evledex.maillauncher.appupdate;

import android.content.Context;

import cn.evledex.maillauncher.webview.JsonUtils;
import cn.evledex.mygreendao.Folders;

import java.util.List;

/**
 * 查询登录帐号的文件夹列表
 */
public class FoldersRequest extends AccountRequest {
    public interface FoldersRequestCallback {
        void finish(List<Folders> folders);

        void fail();
    }

    private final FoldersRequestCallback callback;

    public FoldersRequest(Context context, FoldersRequestCallback callback) {
        super("http://maildata.example/mail/folders");
        this.callback = callback;
    }

    /** An answer that gives no folders counts as a failure. */
    @Override
    public void onComplete() {
        // The listener is null for this request and parseResponse is never called, so the callback
        // alone reports the outcome.
        List<Folders> folders = "SUCCESS".equals(result) ? JsonUtils.getFolders(responseBody) : null;
        if (folders != null && folders.size() > 0) {
            callback.finish(folders);
        } else {
            callback.fail();
        }
    }
}
