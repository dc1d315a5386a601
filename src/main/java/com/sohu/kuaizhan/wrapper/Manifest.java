/*
 * Holds the app's push-receive permission name as a single string constant.
 */
package com.sohu.kuaizhan.wrapper;

public final class Manifest {
    public static final class permission {
        public final static String MIPUSH_RECEIVE = "com.sohu.kuaizhan.z6067339015.permission.MIPUSH_RECEIVE";
    }
}
