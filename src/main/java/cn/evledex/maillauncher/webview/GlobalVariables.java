package cn.evledex.maillauncher.webview;

/**
 * 全局数据：当前用户的信息（由 UserInfoRequest 填写）
 */
public class GlobalVariables {
    public static UserInfo user;

    public static class UserInfo {
        private final String account;
        private final String nickName;
        private final String headerURL;

        public UserInfo(String account, String nickName, String headerURL) {
            this.account = account;
            this.nickName = nickName;
            this.headerURL = headerURL;
        }

        public String getAccount() {
            return account;
        }

        public String getNickName() {
            return nickName;
        }

        public String getHeaderURL() {
            return headerURL;
        }
    }
}
