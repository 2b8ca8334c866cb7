/*
 * Tests, under Robolectric, the splash ad for one unit: whether it is ready, the view it builds
 * and the events it reports. setUp points the analytics URL property at a local analytics server
 * and writes one cached offer for unit-a into the offer_splash table, so unit-a has an offer and
 * unit-b has none. Events the ad sends are read back from that server as JSON.
 */
package com.alrebex.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.alrebex.RSDKInitializer;
import com.alrebex.cache.database.OfferDatabase;
import com.alrebex.open.R;
import com.alrebex.out.RXGameListener;
import com.alrebex.out.splash.RXSplashEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdImplTest {

    private AnalyticsServer analytics;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(RSDKInitializer.class);
        analytics = new AnalyticsServer();
        // The property is set before any SplashAdImpl is built and is cleared in tearDown.
        System.setProperty("rsdk.analytics.url", analytics.url());
        ContentValues offer = new ContentValues();
        offer.put("offer_id", "o1");
        offer.put("unit_id", "unit-a");
        offer.put("title", "Play Tiles");
        offer.put("image_url", "http://127.0.0.1:1/tiles.png");
        offer.put("link", "https://example.com/tiles");
        // try-with-resources closes the database helper once the row is written.
        try (OfferDatabase database = new OfferDatabase(RuntimeEnvironment.getApplication())) {
            database.getWritableDatabase().insert("offer_splash", null, offer);
        }
    }

    @After
    public void tearDown() {
        analytics.stop();
        System.clearProperty("rsdk.analytics.url");
    }

    private JSONObject event(int index, int count) throws Exception {
        return new JSONObject(analytics.events(count, 5000).get(index));
    }

    @Test
    public void readyOnlyForUnitWithCachedOfferAndEachCallSendsReadyEvent() throws Exception {
        // Each isReady call sends rx_splash_ready with the unit's cached offer id and its result
        // under extra.isReady. The second call, for unit-b with no offer, is the second event.
        assertTrue(new SplashAdImpl("unit-a", "r1").isReady());
        JSONObject first = event(0, 1);
        assertEquals("rx_splash_ready", first.getString("event"));
        assertEquals("o1", first.getString("offer_id"));
        assertTrue(first.getJSONObject("extra").getBoolean("isReady"));

        assertFalse(new SplashAdImpl("unit-b", "r2").isReady());
        JSONObject second = event(1, 2);
        assertEquals("unit-b", second.getString("unit_id"));
        assertFalse(second.getJSONObject("extra").getBoolean("isReady"));
    }

    @Test
    public void noViewAndNotReadyEventWithoutOffer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getSplashView returns null for a unit with no offer. Three events are expected in all,
        // and the third is rx_splash_sdk_ready with isReady false.
        assertNull(new SplashAdImpl("unit-b", "r3").getSplashView(activity));
        JSONObject last = event(2, 3);
        assertEquals("rx_splash_sdk_ready", last.getString("event"));
        assertFalse(last.getJSONObject("extra").getBoolean("isReady"));
    }

    @Test
    public void viewShowsOfferAndReportsToListenersSetBeforeAndAfter() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SplashAdImpl ad = new SplashAdImpl("unit-a", "r4");
        ad.setRXGameListener((offerId, link) -> heard.add("game " + offerId + " " + link));
        RXSplashView view = (RXSplashView) ad.getSplashView(activity);
        // The game listener is set before the view is built and the event listener after it, and
        // both still hear the clicks below.
        ad.setEventListener(new RXSplashEventListener() {
            public void onShow(String requestId) { heard.add("show " + requestId); }
            public void onClick(String requestId) { heard.add("click " + requestId); }
            public void onClose(String requestId) { heard.add("close " + requestId); }
        });

        assertEquals("o1", view.getOffer().getOfferId());
        // The cached row set no template id, yet the offer reports "1".
        assertEquals("1", view.getOffer().getTemplateId());
        assertEquals("Play Tiles", ((TextView) view.findViewById(R.id.roulax_splash_title)).getText().toString());
        assertEquals("rx_splash_sdk_ready", event(2, 3).getString("event"));

        // Once the view is attached as content, the expected order is show, then click, then the
        // game listener with the offer's link from the view click, then close from the skip
        // button, which also hides the view.
        activity.setContentView(view);
        view.performClick();
        view.findViewById(R.id.roulax_splash_skip).performClick();
        assertEquals(List.of("show r4", "click r4", "game o1 https://example.com/tiles", "close r4"), heard);
        assertEquals(View.GONE, view.getVisibility());
    }
}
