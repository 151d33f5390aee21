/*
 * Callback that receives activity resume and pause events, each with a user id, process id and
 * component name.
 */
package app.monitor;

import android.content.ComponentName;

public interface ActivityListener {
    void activityResumed(int userId, int pid, ComponentName componentName);

    void activityPaused(int userId, int pid, ComponentName componentName);
}
