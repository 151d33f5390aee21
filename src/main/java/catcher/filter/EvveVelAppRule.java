/*
 * Filter rule that rejects components whose package equals one hard-coded package name and allows
 * all others. The comparison is an exact, case-sensitive string match.
 */
package catcher.filter;

import android.content.ComponentName;

class EvveVelAppRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    EvveVelAppRule(CatcherFilterManager catcherFilterManager, String reason, String tag) {
        catcherFilterManager.super(reason, tag);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        return !"com.vivo.contentcatcher".equals(componentName.getPackageName());
    }
}
