package catcher.filter;

import android.content.ComponentName;

import app.util3.SystemUtils;

/**
 * Rejects components whose package SystemUtils reports as a launcher for this context.
 */
class LauncherAppRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    LauncherAppRule(CatcherFilterManager catcherFilterManager, String str, String str2) {
        catcherFilterManager.super(str, str2);
        this.manager = catcherFilterManager;
    }

    @Override
    public boolean isAllowed(ComponentName componentName) {
        return !SystemUtils.isLauncherPackage(this.manager.context, componentName.getPackageName());
    }
}
