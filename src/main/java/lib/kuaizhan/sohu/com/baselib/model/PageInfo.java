/*
 * Data holder with one boolean, isIndex, which is false until something sets it.
 */
package lib.kuaizhan.sohu.com.baselib.model;

public class PageInfo {
    public boolean isIndex;
}
