/*
 * A single static user is shared by the whole process; it stays null until assigned, so readers
 * must check it, and each UserInfo keeps its header URL fixed.
 */
package cn.evledex.maillauncher.webview;

/**
 * 全局数据：当前用户的头像地址（由 UserInfoRequest 填写）
 */
public class GlobalVariables {
    public static UserInfo user;

    public static class UserInfo {
        private final String headerURL;

        public UserInfo(String headerURL) {
            this.headerURL = headerURL;
        }

        public String getHeaderURL() {
            return headerURL;
        }
    }
}
