/*
 * Declares a check of one named permission against a context. What a denial leads to is left to
 * implementations.
 */
package app.account.auth;

import android.content.Context;

public interface PermissionChecker {
    void checkPermission(Context context, String permission);
}
