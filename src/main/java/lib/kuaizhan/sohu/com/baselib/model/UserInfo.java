/*
 * Response shape of SiteApi.getUserId, with the user id nested inside userDetail.
 */
package lib.kuaizhan.sohu.com.baselib.model;

public class UserInfo {
    public UserDetail userDetail;

    public static class UserDetail {
        public String userId;
    }
}
