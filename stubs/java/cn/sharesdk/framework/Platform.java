// Stand-in for Mob ShareSDK (cn.sharesdk, not served): one social platform. No client app or network is
// reached; every action answers the platform's listener on the main thread:
//  - authorize / showUser: with the account of the run's setting "sharesdk.<Name>.account" (system
//    property, else environment variable SHARESDK_<NAME>_ACCOUNT), written "userId|token|expiresIn[|unionid]";
//    authorize, and showUser while none is stored, store it in the platform's db; without the setting the
//    action fails (onError).
//  - share: answers with the run's setting "sharesdk.share.result" (SHARESDK_SHARE_RESULT):
//    complete (default), cancel or error.
// isClientValid() tells whether the platform's client app is installed (PackageManager).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class Platform {
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private PlatformDb db;

    public abstract String getName();

    /** Package of the platform's client app. */
    protected abstract String getClientPackage();

    public static class ShareParams {
        private final Map<String, Object> params = new LinkedHashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public void setShareType(int shareType) {
            params.put("shareType", shareType);
        }

        @Override
        public String toString() {
            return params.toString();
        }
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public synchronized PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(ShareSDK.context.getSharedPreferences("sharesdk_" + getName(), Context.MODE_PRIVATE));
        }
        return db;
    }

    public boolean isValid() {
        return getDb().getToken() != null;
    }

    public boolean isClientValid() {
        try {
            ShareSDK.context.getPackageManager().getPackageInfo(getClientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void authorize() {
        if (!storeAccount()) {
            error(ACTION_AUTHORIZING, new IllegalStateException(getName() + " authorization refused"));
            return;
        }
        complete(ACTION_AUTHORIZING, null);
    }

    /** Stores the account of the run's setting in the db; false without the setting. */
    private boolean storeAccount() {
        String[] account = account();
        if (account == null) {
            return false;
        }
        PlatformDb db = getDb();
        db.put(PlatformDb.KEY_USER_ID, account[0]);
        db.put(PlatformDb.KEY_TOKEN, account[1]);
        db.put(PlatformDb.KEY_EXPIRES_IN, account.length > 2 ? account[2] : "0");
        if (account.length > 3) {
            db.put("unionid", account[3]);
        }
        return true;
    }

    /** Authorizes first, as the SDK does, when no account is stored yet. */
    public void showUser(String account) {
        if (!isValid() && !storeAccount()) {
            error(ACTION_USER_INFOR, new IllegalStateException(getName() + " is not authorized"));
            return;
        }
        // The result map here holds only "id", the given account or else the stored user id; in
        // ShareSDK the map carries the user profile that the platform's server returns.
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("id", account != null ? account : getDb().getUserId());
        complete(ACTION_USER_INFOR, user);
    }

    public void removeAccount() {
        getDb().clear();
    }

    public void share(ShareParams params) {
        String result = setting("sharesdk.share.result", "SHARESDK_SHARE_RESULT");
        if (result == null || "complete".equals(result)) {
            complete(ACTION_SHARE, null);
        } else if ("cancel".equals(result)) {
            final PlatformActionListener l = listener;
            if (l != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onCancel(Platform.this, ACTION_SHARE);
                    }
                });
            }
        } else {
            error(ACTION_SHARE, new IllegalStateException(getName() + " share failed"));
        }
    }

    private String[] account() {
        String value = setting("sharesdk." + getName() + ".account",
                "SHARESDK_" + getName().toUpperCase(Locale.US) + "_ACCOUNT");
        if (value == null) {
            return null;
        }
        String[] parts = value.split("\\|");
        return parts.length >= 2 ? parts : null;
    }

    private static String setting(String property, String env) {
        return System.getProperty(property, System.getenv(env));
    }

    private void complete(final int action, final HashMap<String, Object> result) {
        final PlatformActionListener l = listener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, action, result);
                }
            });
        }
    }

    private void error(final int action, final Throwable t) {
        final PlatformActionListener l = listener;
        if (l != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onError(Platform.this, action, t);
                }
            });
        }
    }
}
