/*
 * Exercises the SDK as an app would, under Robolectric. It writes two splash offers straight into
 * the offer cache, then asks about a cached unit and an uncached one, and prints what the cached
 * one's view shows. Next it lists two ongoing tasks through OnGoingAdapter and prints each row.
 * Events go to AnalyticsServer, whose url is set in rsdk.analytics.url.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.RSDKInitializer;
import com.alrebex.cache.database.OfferDatabase;
import com.alrebex.ow.entity.CurrencyConfig;
import com.alrebex.ow.entity.OWConfig;
import com.alrebex.ow.mvp.model.entity.OnGoingTask;
import com.alrebex.ow.mvp.model.entity.SubTask;
import com.alrebex.ow.mvp.view.fragment.adapter.OnGoingAdapter;
import com.alrebex.splash.SplashAdImpl;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsServer;

/**
 * The SDK as an app uses it, under Robolectric: a splash ad from the offer cache and an ongoing
 * task list. Run: mvn -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        // This must come first: its onCreate hands the application to AppLifecycleTracker, whose
        // context OfferRepository opens the cache with.
        Robolectric.setupContentProvider(RSDKInitializer.class);
        AnalyticsServer analytics = new AnalyticsServer();
        System.setProperty("rsdk.analytics.url", analytics.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Closing the helper leaves the rows in rsdk_offers.db, where OfferRepository's own
        // OfferDatabase reads them.
        try (OfferDatabase database = new OfferDatabase(activity)) {
            String[][] offers = {{"o1", "splash-a", "Tiles Deluxe"}, {"o2", "splash-b", "Card Quest"}};
            for (String[] offer : offers) {
                ContentValues row = new ContentValues();
                row.put("offer_id", offer[0]);
                row.put("unit_id", offer[1]);
                row.put("title", offer[2]);
                row.put("image_url", "http://127.0.0.1:1/" + offer[0] + ".png");
                row.put("link", "https://example.com/" + offer[0]);
                database.getWritableDatabase().insert("offer_splash", null, row);
            }
        }
        // splash-c has no cached row, so these two lines set a filled unit against an empty one.
        System.out.println("splash-a ready: " + new SplashAdImpl("splash-a", "req-1").isReady());
        System.out.println("splash-c ready: " + new SplashAdImpl("splash-c", "req-2").isReady());
        View splash = new SplashAdImpl("splash-a", "req-3").getSplashView(activity);
        System.out.println("splash-a view shows: " + texts(splash));

        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        // pendingShow is 1, not 2, so task status is shown, and rewards read in "Coins".
        OnGoingAdapter adapter = new OnGoingAdapter(activity, new OWConfig(new CurrencyConfig("http://127.0.0.1:1/coin.png", "Coins", 1)));
        list.setAdapter(adapter);
        SubTask step = new SubTask("Reach level 5", 30, 10);
        // The first task is available (status 2), collapsed and playable (endTime 1). The second
        // is pending, expanded and locked (endTime 0), with 120 of 800 earned.
        adapter.setData(List.of(
                new OnGoingTask(List.of(step), "http://127.0.0.1:1/t.png", "Tiles Deluxe", 0, 500, 0, 2, true, step, 1, 0),
                new OnGoingTask(List.of(step), "http://127.0.0.1:1/c.png", "Card Quest", 120, 800, 1, 1, false, step, 0, 0)));
        // Runs what the main looper holds, including the layout the new data asks for, so each row
        // has a view holder to read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            System.out.println("ongoing row " + i + " shows: " + texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        System.out.println("analytics events received: " + analytics.events(4, 5000).size());
        analytics.stop();
    }

    /** The texts a view shows, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Unlike AppStart's texts, empty TextViews are left out and texts come back as list items.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
