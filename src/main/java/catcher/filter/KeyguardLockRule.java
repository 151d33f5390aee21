package catcher.filter;

import android.app.KeyguardManager;
import android.content.ComponentName;

class KeyguardLockRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    KeyguardLockRule(CatcherFilterManager catcherFilterManager, String str, String str2) {
        catcherFilterManager.super(str, str2);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        KeyguardManager systemService = (KeyguardManager) this.manager.context.getSystemService("keyguard");
        // Allows the component when no keyguard service is returned. Otherwise it is rejected
        // while the keyguard is locked, whatever the component.
        return systemService == null || !systemService.isKeyguardLocked();
    }
}
