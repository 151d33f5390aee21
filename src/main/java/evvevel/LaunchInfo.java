package evvevel;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;

/**
 * Plain holder bundling a component, bundle, package info, name and an untyped extra.
 */
public class LaunchInfo {
    public ComponentName component;
    /**
     * Stays false unless the six-argument constructor sets it.
     */
    public boolean enabled = false;
    public String name;
    public Bundle bundle;
    public PackageInfo packageInfo;
    public Object extra;

    public LaunchInfo(boolean enable, String name, Bundle bundle, ComponentName component, PackageInfo packageInfo, Object extra) {
        this.enabled = enable;
        this.bundle = bundle;
        this.component = component;
        this.packageInfo = packageInfo;
        this.name = name;
        this.extra = extra;
    }

    /**
     * Every field but extra keeps its default, null or false.
     */
    public LaunchInfo(Object extra) {
        this.extra = extra;
    }

    /**
     * name and packageInfo stay null and enabled false.
     */
    public LaunchInfo(Object extra, Bundle bundle, ComponentName componentName) {
        this.extra = extra;
        this.bundle = bundle;
        this.component = componentName;
    }
}
