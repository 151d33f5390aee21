package catcher.filter;

import android.content.ComponentName;

import app.util2.SettingsHelper;

class ChildModeRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    ChildModeRule(CatcherFilterManager catcherFilterManager, String str, String str2) {
        catcherFilterManager.super(str, str2);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        // Rejects every component while child mode reads as enabled, whatever the package.
        return !SettingsHelper.ChildModeHelper.isChildModeEnabled(this.manager.context);
    }
}
