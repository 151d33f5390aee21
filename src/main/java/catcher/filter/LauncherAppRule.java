/*
 * Filter rule that rejects components whose package SystemUtils.isLauncherPackage reports as a
 * launcher, checked again with the manager's context on each call.
 */
package catcher.filter;

import android.content.ComponentName;

import app.util3.SystemUtils;

class LauncherAppRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    LauncherAppRule(CatcherFilterManager catcherFilterManager, String reason, String tag) {
        catcherFilterManager.super(reason, tag);
        this.manager = catcherFilterManager;
    }

    @Override
    public boolean isAllowed(ComponentName componentName) {
        return !SystemUtils.isLauncherPackage(this.manager.context, componentName.getPackageName());
    }
}
