/*
 * Holds a logged-in account as an immutable value: the name, user id and token are set once in the
 * constructor and are only read afterwards.
 */
package mail139.umcsdk.account;

/**
 * 登录后的帐号：帐号名、用户 id 与 token
 */
public class SsoAccount {
    private final String account;
    private final String userId;
    private final String token;

    public SsoAccount(String account, String userId, String token) {
        this.account = account;
        this.userId = userId;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
