// Stand-in for the ShareSDK Platform class: sharing and third-party sign-in are not rebuilt, so each platform reports "not available" unless a test sets up its account.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * No platform client or service is reachable from this build. share and showUser therefore end
 * in onError with a "not available" error, unless setTestAccount has given the platform an
 * account: then showUser fills the platform's db with it and calls onComplete, and share calls
 * onComplete. Listener callbacks run on the calling thread, before share or showUser returns.
 */
public abstract class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    /** Account data per platform name, shared by every object of that platform. */
    private static final Map<String, PlatformDb> DBS = new HashMap<String, PlatformDb>();
    /** Accounts set up by tests, per platform name. */
    private static final Map<String, TestAccount> TEST_ACCOUNTS = new HashMap<String, TestAccount>();

    private PlatformActionListener listener;

    protected Platform() {
    }

    public abstract String getName();

    /**
     * The user-info response this platform's service would return for the account, with the
     * platform's own field names.
     */
    protected abstract HashMap<String, Object> buildUserInfo(String userId, String nickname, String icon,
            String unionid);

    /**
     * Test hook: makes the platform available with this account. When authValid is true the db
     * is filled and valid at once, as after an earlier sign-in; otherwise the next showUser
     * signs in.
     */
    public static void setTestAccount(String platformName, String userId, String nickname, String icon,
            String unionid, boolean authValid) {
        TestAccount account = new TestAccount(userId, nickname, icon, unionid);
        synchronized (TEST_ACCOUNTS) {
            TEST_ACCOUNTS.put(platformName, account);
        }
        PlatformDb db = dbFor(platformName);
        db.clear();
        if (authValid) {
            fillDb(db, account);
        }
    }

    /**
     * Test hook: drops every test account and signed-in state, so all platforms are unavailable
     * again.
     */
    public static void clearTestAccounts() {
        synchronized (TEST_ACCOUNTS) {
            TEST_ACCOUNTS.clear();
        }
        synchronized (DBS) {
            DBS.clear();
        }
    }

    public PlatformDb getDb() {
        return dbFor(getName());
    }

    public boolean isAuthValid() {
        return getDb().isValid();
    }

    /**
     * Signs out: the db is emptied and no longer valid. There are no cookies to remove here.
     */
    public void removeAccount(boolean removeCookie) {
        getDb().clear();
    }

    /**
     * No platform client is installed to hand the sign-in to, so the choice changes nothing.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Signs in if needed and reports the user's info. The account argument is ignored: only the
     * test account, if any, can be looked up.
     */
    public void showUser(String account) {
        TestAccount testAccount = testAccount();
        if (testAccount == null) {
            notifyError(ACTION_USER_INFOR);
            return;
        }
        fillDb(getDb(), testAccount);
        if (listener != null) {
            listener.onComplete(this, ACTION_USER_INFOR, buildUserInfo(testAccount.userId, testAccount.nickname,
                    testAccount.icon, testAccount.unionid));
        }
    }

    public void share(ShareParams params) {
        if (testAccount() == null) {
            notifyError(ACTION_SHARE);
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void notifyError(int action) {
        if (listener != null) {
            listener.onError(this, action, new Throwable(getName() + " is not available"));
        }
    }

    private TestAccount testAccount() {
        synchronized (TEST_ACCOUNTS) {
            return TEST_ACCOUNTS.get(getName());
        }
    }

    private static PlatformDb dbFor(String name) {
        synchronized (DBS) {
            PlatformDb db = DBS.get(name);
            if (db == null) {
                db = new PlatformDb();
                DBS.put(name, db);
            }
            return db;
        }
    }

    private static void fillDb(PlatformDb db, TestAccount account) {
        db.put("userID", account.userId);
        db.put("nickname", account.nickname);
        db.put("icon", account.icon);
        db.put("unionid", account.unionid);
        db.setValid(true);
    }

    private static class TestAccount {
        final String userId;
        final String nickname;
        final String icon;
        final String unionid;

        TestAccount(String userId, String nickname, String icon, String unionid) {
            this.userId = userId;
            this.nickname = nickname;
            this.icon = icon;
            this.unionid = unionid;
        }
    }

    /**
     * The content of one share. Nothing is sent anywhere, so the values are only kept.
     */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String titleUrl;
        private String text;
        private String url;
        private String imageUrl;

        public ShareParams() {
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
