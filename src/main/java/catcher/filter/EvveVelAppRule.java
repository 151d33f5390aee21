package catcher.filter;

import android.content.ComponentName;

class EvveVelAppRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    EvveVelAppRule(CatcherFilterManager catcherFilterManager, String str, String str2) {
        catcherFilterManager.super(str, str2);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        // Rejects only this one fixed package name. Every other package passes this rule.
        return !"com.vivo.contentcatcher".equals(componentName.getPackageName());
    }
}
