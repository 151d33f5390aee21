/*
 * Filter rule that rejects every component while the keyguard reports itself locked, regardless of
 * which app the component belongs to.
 */
package catcher.filter;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;

class KeyguardLockRule extends CatcherFilterManager.FilterRule {
    final CatcherFilterManager manager;

    KeyguardLockRule(CatcherFilterManager catcherFilterManager, String reason, String tag) {
        catcherFilterManager.super(reason, tag);
        this.manager = catcherFilterManager;
    }

    @Override
    boolean isAllowed(ComponentName componentName) {
        KeyguardManager keyguardManager = (KeyguardManager) this.manager.context.getSystemService(Context.KEYGUARD_SERVICE);
        // If the keyguard service is unavailable, the rule passes rather than blocks.
        return keyguardManager == null || !keyguardManager.isKeyguardLocked();
    }
}
