/*
 * Singleton that puts a config name and message into an Intent and forwards it to the host
 * monitor, with id 103 for errors and 102 for information. Until setMonitor supplies a monitor,
 * every report is discarded.
 */
package reporter;

import android.content.Intent;

import com.vivo.contentcatcher.common.plugin.IPersistentCatcherMonitor;

/**
 * config 模块上报.
 */
public class ConfigReporter {
    private volatile static ConfigReporter instance;
    private IPersistentCatcherMonitor monitor;

    /**
     * The host's monitor, handed in by the host; reports go to it.
     */
    public void setMonitor(IPersistentCatcherMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to threads
     * that skip the lock.
     */
    public static ConfigReporter getInstance() {
        if (instance == null) {
            synchronized (ConfigReporter.class) {
                if (instance == null) {
                    instance = new ConfigReporter();
                }
            }
        }
        return instance;
    }

    private void dispatch(int objectId, Intent intent) {
        if (null != monitor) {
            monitor.reportFFPM(objectId, intent);
        }
    }

    public void reportConfigError(String configName,String msg) {
        Intent intent = new Intent();
        intent.putExtra("configMessage", msg);
        intent.putExtra("configName", configName);
        dispatch(103, intent);
    }

    public void reportConfigInfo(String name, String content) {
        Intent intent = new Intent();
        intent.putExtra("configMessage", content);
        intent.putExtra("configName", name);
        dispatch(102, intent);
    }

}
