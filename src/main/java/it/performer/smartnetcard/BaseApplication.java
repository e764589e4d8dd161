/*
 * Keeps a process-wide count of started activities through lifecycle callbacks it registers on
 * itself, and raises a one-shot flag each time the count leaves zero. getInstance returns null
 * until onCreate has run.
 */
package it.performer.smartnetcard;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities: the app is in the foreground while at least one is started.
 */
public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static BaseApplication instance;

    /**
     * When one activity opens another, the new one starts before the old one stops, so the count
     * stays above zero.
     */
    private int startedActivities = 0;
    private boolean becameActive = false;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * True once after each return to the foreground, the first start included.
     */
    public boolean didBecameActive() {
        boolean active = becameActive;
        // Reading clears the flag, so only the first caller after a return to the foreground sees
        // true.
        becameActive = false;
        return active;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: the flag is raised only by the start that takes the count from 0 to 1.
        if (startedActivities++ == 0)
            becameActive = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Never drops below zero, even if a stop arrives without a matching start.
        if (startedActivities > 0)
            startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
