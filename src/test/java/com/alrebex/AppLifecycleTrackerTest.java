/*
 * Tests, under Robolectric, the tracker that RSDKInitializer starts. It checks that the tracker
 * keeps the application context and the current activity, passes activity lifecycle events to
 * registered callbacks, and reports foreground and background to app listeners. Recorder serves as
 * both kinds of listener and logs one word per event, so a whole sequence can be compared at once.
 */
package com.alrebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTrackerTest {

    /** Records the events it hears, one word each. */
    static class Recorder implements Application.ActivityLifecycleCallbacks, RAppLifecycleListener {
        final List<String> events = new ArrayList<>();

        public void onActivityCreated(Activity a, Bundle b) { events.add("created"); }
        public void onActivityStarted(Activity a) { events.add("started"); }
        public void onActivityResumed(Activity a) { events.add("resumed"); }
        public void onActivityPaused(Activity a) { events.add("paused"); }
        public void onActivityStopped(Activity a) { events.add("stopped"); }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { events.add("destroyed"); }
        public void onForeground() { events.add("foreground"); }
        public void onBackground() { events.add("background"); }
    }

    @Test
    public void initializerStartsTrackerThatForwardsEventsAndReportsForegroundOnce() {
        // The initializer provider is set up first, and the assertion below expects the tracker to
        // hold the test application as its context.
        Robolectric.setupContentProvider(RSDKInitializer.class);
        AppLifecycleTracker tracker = AppLifecycleTracker.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), tracker.getContext());

        Recorder callbacks = new Recorder();
        Recorder removed = new Recorder();
        Recorder app = new Recorder();
        tracker.addActivityLifecycleCallbacks(callbacks);
        // The same callbacks are added twice, yet the expected list has one copy of each event,
        // and the recorder removed right after adding hears nothing.
        tracker.addActivityLifecycleCallbacks(callbacks);
        tracker.addActivityLifecycleCallbacks(removed);
        tracker.removeActivityLifecycleCallbacks(removed);
        tracker.addLifecycleListener(app);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertSame(first.get(), tracker.getActivity());
        // switching screens: the next one starts before the previous one stops
        first.pause();
        // The second activity is set up while the first is paused but not yet stopped, so some
        // activity is always started and only one foreground/background pair is expected.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop();
        assertSame(second.get(), tracker.getActivity());
        second.pause().stop().destroy();

        // The first activity's "stopped" falls between the second's "resumed" and "paused", which
        // matches the order of the calls above.
        assertEquals(List.of("created", "started", "resumed", "paused", "created", "started",
                "resumed", "stopped", "paused", "stopped", "destroyed"), callbacks.events);
        assertEquals(List.of(), removed.events);
        assertEquals(List.of("foreground", "background"), app.events);
        tracker.removeActivityLifecycleCallbacks(callbacks);
        tracker.removeLifecycleListener(app);
    }
}
