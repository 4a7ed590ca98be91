/*
 * A single no-argument callback, onPermissionSuccess, for implementers.
 */
package com.syrovio.vls.interfaces;

public interface ArtPermissionChecker {
    void onPermissionSuccess();
}
