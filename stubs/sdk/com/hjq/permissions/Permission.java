package com.hjq.permissions;

/**
 * Stand-in for XXPermissions' Permission (the library is not served): the permission names the
 * app asks for.
 */
public final class Permission {
    /**
     * Only two names here; the library's Permission defines many more.
     */
    public static final String CAMERA = "android.permission.CAMERA";
    public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    private Permission() {
    }
}
