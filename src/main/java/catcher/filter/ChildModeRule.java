/*
 * Filter rule that rejects every component while child mode is on. It re-reads the setting through
 * SettingsHelper on each check and ignores which component is asked about.
 */
package catcher.filter;

import android.content.ComponentName;

import app.util2.SettingsHelper;

class ChildModeRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    ChildModeRule(CatcherFilterManager catcherFilterManager, String reason, String tag) {
        catcherFilterManager.super(reason, tag);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        return !SettingsHelper.ChildModeHelper.isChildModeEnabled(this.manager.context);
    }
}
