/*
 * Response shape of SiteApi.getUserExtraInfo: the user id, nickyName, and an avatar holding tiny
 * and large strings.
 */
package lib.kuaizhan.sohu.com.baselib.model;

public class UserOtherInfo {
    public String userId;
    public String nickyName;
    public Avatar avatar;

    public static class Avatar {
        public String tiny;
        public String large;
    }
}
