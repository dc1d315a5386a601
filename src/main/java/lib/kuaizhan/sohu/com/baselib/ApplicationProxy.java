/*
 * Lazily created holder of the site settings and the session cookie; KZApplication and
 * AccountUtils write it, and SiteApi and LiveApi read mHomeUrl from it.
 */
package lib.kuaizhan.sohu.com.baselib;

public class ApplicationProxy {
    private static ApplicationProxy sInstance;

    public String mSiteId;
    public String mHomeUrl;
    public String mAppName;
    public String mCookie;

    public static synchronized ApplicationProxy getInstance() {
        if (sInstance == null) {
            sInstance = new ApplicationProxy();
        }
        return sInstance;
    }
}
