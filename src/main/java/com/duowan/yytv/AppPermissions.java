/*
 * Groups push-related permission name strings as compile-time constants; the nested class only
 * namespaces them and holds no state or methods.
 */
package com.duowan.yytv;

public final class AppPermissions {

    public static final class PushPermissions {

        public static final String PUSH_PERMISSION_MIPUSH = "com.duowan.yytv.permission.MIPUSH_RECEIVE";

        public static final String PUSH_PERMISSION_JPUSH = "com.duowan.yytv.permission.JPUSH_MESSAGE";

        public static final String PUSH_PERMISSION_GETUI = "getui.permission.GetuiService.com.duowan.yytv";

        public static final String PUSH_PERMISSION_MESSAGE = "com.duowan.yytv.push.permission.MESSAGE";
    }
}
