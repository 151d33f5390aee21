/*
 * Filter rule that rejects components belonging to persistent applications.
 */
package catcher.filter;

import android.content.ComponentName;

class PersistentAppRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    PersistentAppRule(CatcherFilterManager catcherFilterManager, String reason, String tag) {
        catcherFilterManager.super(reason, tag);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        boolean allowed;
        // The list is fetched on the first check and cached on the manager. A failed fetch caches
        // an empty list, which is not null, so the fetch is not retried.
        synchronized (CatcherFilterManager.class) {
            if (this.manager.persistentPackages == null) {
                this.manager.persistentPackages = this.manager.getAllPersistentPackages();
            }
            allowed = !this.manager.persistentPackages.contains(componentName.getPackageName());
        }
        return allowed;
    }
}
