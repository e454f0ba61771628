/*
 * Callback with a single hook through which an implementer requests permissions.
 */
package com.sr.callback;

public interface IPermissionCallBack {
    void requestPermissions();
}
