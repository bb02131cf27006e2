package com.hjq.permissions;

import java.util.List;

/**
 * Stand-in for XXPermissions' OnPermissionCallback: the answer to XXPermissions.request.
 */
public interface OnPermissionCallback {
    /** all: every permission asked for is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never: the system will not ask again (the user must grant it in the app's settings). */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
