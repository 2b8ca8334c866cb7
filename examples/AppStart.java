/*
 * Launches the app's launcher activity under Robolectric and prints what it ends up showing.
 * AppServer's url goes into earn.server.url, which Api.server reads at each request, and
 * RSDKInitializer is created before the activity. The test then waits for Config to gain a devkey
 * before printing the activity's class, two config values and the window's visible texts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrebex.RSDKInitializer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;
import util.Config;

/**
 * Starts the app as Android would, under Robolectric, against the server stand-in, and prints
 * what its first screen shows. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        AppServer server = new AppServer(0);
        System.setProperty("earn.server.url", server.url());
        // Android creates the manifest's providers at app start; Robolectric leaves that to the run
        Robolectric.setupContentProvider(RSDKInitializer.class);
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Each round sleeps 10 ms so background threads such as Requests' executor can work, then
        // runs 10 ms of main-looper time, where Requests delivers answers; it ends once devkey is
        // non-empty or after 300 rounds.
        for (int i = 0; i < 300 && Config.get("devkey").isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        System.out.println("launcher screen: " + screen.getClass().getSimpleName());
        System.out.println("config from the server: devkey=" + Config.get("devkey") + ", currency=" + Config.get("currency"));
        System.out.println("the screen shows: " + texts(screen.getWindow().getDecorView()));
        server.stop();
    }

    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        // The instanceof in the condition makes the loop run zero times for a view that is not a
        // ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
