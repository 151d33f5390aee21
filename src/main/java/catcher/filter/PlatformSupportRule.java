/*
 * Filter rule that passes only when ApkInstallCompat.isSupportCurrentPlatform returns true for the
 * manager's context. The component itself is not consulted.
 */
package catcher.filter;

import android.content.ComponentName;

import ixdelin.ApkInstallCompat;

class PlatformSupportRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    PlatformSupportRule(CatcherFilterManager catcherFilterManager, String reason, String tag) {
        catcherFilterManager.super(reason, tag);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        return ApkInstallCompat.isSupportCurrentPlatform(this.manager.context);
    }
}
