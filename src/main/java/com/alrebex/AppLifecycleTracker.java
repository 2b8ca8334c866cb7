/*
 * Keeps one process-wide tracker that registers a single set of activity lifecycle callbacks on
 * the Application and passes each event on to the callbacks added here. It holds the Application
 * context and the latest created, started or resumed Activity through weak references. It also
 * counts started activities, so listeners get onForeground when the count rises to one and
 * onBackground when it falls back to zero. init must run before getContext is used, or getContext
 * throws. Both lists are copy-on-write, so adding or removing entries during a dispatch loop
 * leaves the loop's snapshot untouched.
 */
package com.alrebex;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLifecycleTracker {

    /**
     * Weak, so a finished Activity can still be collected; getActivity then returns null even
     * after one was set.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Context> contextRef = null;

    /**
     * Callbacks added here get every event the Application reports, after the tracker has updated
     * its own state for that event.
     */
    private final List<ActivityLifecycleCallbacks> lifecycleCallbacks = new CopyOnWriteArrayList<>();

    private final List<RAppLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    /**
     * The instance is built when InstanceHolder is first touched, and the JVM's class
     * initialization makes that happen once across threads.
     */
    public static AppLifecycleTracker getInstance() {
        return AppLifecycleTracker.InstanceHolder.instance;
    }

    private AppLifecycleTracker() {
    }

    public Activity getActivity() {
        if (activityRef == null) {
            return null;
        }
        return activityRef.get();
    }

    /**
     * Throws only before init has run; afterwards it returns whatever the weak reference still
     * holds.
     */
    public Context getContext() {
        if (contextRef == null) {
            throw new NullPointerException("Please check RSDKInitializer is exist in AndroidManifest " +
                    "and invoke init method after application attachBaseContext method");
        }
        return contextRef.get();
    }

    /**
     * The contains check ignores duplicates, so a callback registered twice still receives each
     * event once.
     */
    public void addActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        if (!lifecycleCallbacks.contains(callbacks)) {
            lifecycleCallbacks.add(callbacks);
        }
    }

    /**
     * Each call registers another callback set with the Application, so counting and dispatch run
     * once per call.
     */
    public void init(Application application) {
        setContext(application);
        this.registerLifecycleCallbacks(application);
    }

    public void addLifecycleListener(RAppLifecycleListener listener) {
        if (!lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeActivityLifecycleCallbacks(ActivityLifecycleCallbacks callbacks) {
        lifecycleCallbacks.remove(callbacks);
    }

    public void removeLifecycleListener(RAppLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    private void setContext(@NonNull Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Keeps the current reference when the same instance arrives again; otherwise it clears the
     * old one so only the newest Activity is held.
     */
    private void setActivity(@NonNull Activity activity) {
        if(this.activityRef != null) {
            if(this.activityRef.get() == activity) {
                return;
            } else {
                this.activityRef.clear();
            }
        }

        this.activityRef = new WeakReference<>(activity);
    }

    private void registerLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            // Number of activities between onStart and onStop; it is local to this callback
            // object, not to the tracker.
            public int startedActivityCount = 0;

            @Override
            public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
                // Created, started and resumed update the current activity; paused, stopped and
                // destroyed leave it as it is.
                setActivity(activity);
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivityCreated(activity, bundle);
                }
            }

            @Override
            public final void onActivityDestroyed(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivityDestroyed(activity);
                }
            }

            @Override
            public final void onActivityPaused(@NonNull Activity activity) {
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivityPaused(activity);
                }
            }

            @Override
            public final void onActivityResumed(@NonNull Activity activity) {
                setActivity(activity);
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivityResumed(activity);
                }
            }

            @Override
            public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivitySaveInstanceState(activity, bundle);
                }
            }

            @Override
            public final void onActivityStarted(@NonNull Activity activity) {
                // Incrementing first means the foreground check below sees the count that includes
                // this activity.
                startedActivityCount++;
                setActivity(activity);
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivityStarted(activity);
                }
                // first started activity: the app came to the foreground
                if (startedActivityCount == 1){
                    for (RAppLifecycleListener listener : lifecycleListeners) {
                        listener.onForeground();
                    }
                }
            }

            @Override
            public final void onActivityStopped(@NonNull Activity activity) {
                // Android normally starts the next activity before stopping the previous one, so
                // switching A to B goes 1, 2, 1 and never reaches zero.
                startedActivityCount--;
                for (ActivityLifecycleCallbacks cb : lifecycleCallbacks) {
                    cb.onActivityStopped(activity);
                }
                // no started activity left: the app went to the background
                if (startedActivityCount == 0){
                    for (RAppLifecycleListener listener : lifecycleListeners) {
                        listener.onBackground();
                    }
                }
            }
        });
    }

    /**
     * Public, so callers can also reach the instance directly through InstanceHolder.instance.
     */
    public static final class InstanceHolder {
        public static final AppLifecycleTracker instance = new AppLifecycleTracker();

        private InstanceHolder() {
        }
    }
}
