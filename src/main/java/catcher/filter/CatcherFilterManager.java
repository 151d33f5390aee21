/*
 * Decides whether content may be caught from a component by running an ordered list of filter
 * rules. Each rule is a FilterRule subclass bound to this manager. The constructor registers six
 * rules. isAllowed stops at the first rule that rejects, logs that rule's reason and records its
 * tag with InterceptPolicy. Rules read the shared context field. PersistentAppRule also fills the
 * persistentPackages cache from getAllPersistentPackages on its first check.
 */
package catcher.filter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.grab.VCodeHelper;
import app.log.ContentCatcherLog;
import app.stats.InterceptPolicy;
import app.util.ReflectUtils;

import com.vivo.contentcatcher.process.process.BaseProcess;

import java.util.ArrayList;
import java.util.List;

public class CatcherFilterManager {
    private ArrayList<FilterRule> filterRules = new ArrayList<>();
    Context context;
    List<String> persistentPackages;

    public CatcherFilterManager(Context context){
        this.context = context;
        registerRules();
    }

    private void addRule(FilterRule rule){
        filterRules.add(rule);
    }

    /**
     * Inner class, so each subclass is constructed with a manager-qualified super call. isAllowed
     * returning true means the component passes this rule.
     */
    abstract class FilterRule {
        String reason;
        String tag;

        abstract boolean isAllowed(ComponentName componentName);

        FilterRule(String reason, String tag) {
            this.reason = reason;
            this.tag = tag;
        }
    }

    @SuppressLint({"PrivateApi"})
    @TargetApi(24)
    final synchronized List<String> getAllPersistentPackages() {
        List<String> packages = new ArrayList<>();
        try {
            Class<?> cls = Class.forName("android.app.AppGlobals");
            // Reflective chain: AppGlobals.getPackageManager(), then getPersistentApplications
            // with both direct-boot flags so apps match either way, then getList() on the result.
            // Any failure along the chain lands in the catch and yields an empty list.
            List<ApplicationInfo> list = (List) ReflectUtils.invokeNoArgMethod(ReflectUtils.invokeMethod(ReflectUtils.invokeStaticNoArgMethod(cls, "getPackageManager"), "getPersistentApplications", new Class[]{Integer.TYPE}, PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE), "getList");
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    ApplicationInfo applicationInfo = list.get(i);
                    // Skips null entries and drops duplicate package names, so each package
                    // appears once.
                    if (applicationInfo != null && !packages.contains(applicationInfo.packageName)) {
                        packages.add(applicationInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
            ContentCatcherLog.error("CatcherFilterManager", "[getAllPersistentPackages] Exception " + e);
        }
        return packages;
    }

    /**
     * Registration order is check order, and later rules run only if every earlier rule passed.
     */
    private void registerRules(){
        addRule(new PlatformSupportRule(this, "check whether platform is support : false", "catcher-platform"));
        addRule(new PersistentAppRule(this, "check whether it is persistent application : true", "catcher-persistent"));
        addRule(new LauncherAppRule(this, "Whether it is LauncherApp : true", "catcher-launcher"));
        addRule(new KeyguardLockRule(this, "Whether it is  keyguard lock : true", "catcher-keyguard-lock"));
        addRule(new EvveVelAppRule(this, "Whether it is v touch app: true", "catcher-evvevel-app"));
        addRule(new ChildModeRule(this, "Whether it is child model: true", "catcher-child-mode"));
    }

    /**
     * A null component returns false without logging or recording. baseProcess must be non-null,
     * because its type code is computed before any rule runs. For example, with the keyguard
     * locked the first three rules pass and KeyguardLockRule fails. Its tag is then recorded, and
     * the later rules never run.
     */
    public boolean isAllowed(ComponentName componentName, BaseProcess baseProcess) {
        if (componentName == null) {
            return false;
        }
        String processTypeCode = VCodeHelper.getProcessTypeCode(baseProcess, baseProcess.getRequestPackageName());
        for (FilterRule rule : this.filterRules) {
            if (!rule.isAllowed(componentName)) {
                ContentCatcherLog.info("CatcherFilterManager", "[isAllowed] check failed, reason:" + rule.reason);
                InterceptPolicy.collectCatcherIntercept(processTypeCode, rule.tag);
                return false;
            }
        }
        return true;
    }
}
