/*
 * Tests, under Robolectric, how the ongoing-task adapter binds rows, routes clicks, runs the
 * shared lock countdown, reports row exposure and takes data set from another thread. Each test
 * puts a bare list in a fresh activity, fills it through show with two fixed tasks and reads the
 * bound rows' views by id. Listener callbacks append short strings to heard, so one list assertion
 * checks both which events fired and their order.
 */
package com.alrebex.ow.mvp.view.fragment.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrebex.open.R;
import com.alrebex.ow.core.manager.CountdownSettings;
import com.alrebex.ow.entity.CurrencyConfig;
import com.alrebex.ow.entity.OWConfig;
import com.alrebex.ow.mvp.model.entity.OnGoingTask;
import com.alrebex.ow.mvp.model.entity.SubTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnGoingAdapterTest {

    private Activity activity;
    private RecyclerView list;
    private final List<String> heard = new ArrayList<>();

    /** An unlocked collapsed task with no reward yet, and a locked expanded one in progress. */
    private List<OnGoingTask> tasks() {
        // Both tasks share one sub-task; its 30 and 10 come back on row 1 as "30" and "Coins in 10
        // mins".
        SubTask step = new SubTask("Reach level 5", 30, 10);
        return List.of(
                new OnGoingTask(List.of(step), "http://127.0.0.1:1/a.png", "Tiles", 0, 500, 0, 2, true, step, 1, 0),
                new OnGoingTask(List.of(step, step), "http://127.0.0.1:1/b.png", "Cards", 120, 800, 1, 1, false, step, 0, 90061));
    }

    /**
     * pendingShow is the currency config's third value, and only show(2) changes it. The main
     * looper is idled after setData so posted updates and layout finish and both rows have view
     * holders.
     */
    private OnGoingAdapter show(int pendingShow) {
        OnGoingAdapter adapter = new OnGoingAdapter(activity, new OWConfig(new CurrencyConfig("http://127.0.0.1:1/c.png", "Coins", pendingShow)));
        list.setAdapter(adapter);
        adapter.setData(tasks());
        shadowOf(Looper.getMainLooper()).idle();
        return adapter;
    }

    private View row(int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the tests
        // read only positions 0 and 1, and both are bound after show.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private String text(int position, int id) {
        return ((TextView) row(position, id)).getText().toString();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is made the activity's content view so it gets measured and laid out, which the
        // view-holder lookups in row depend on.
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
    }

    @Test
    public void bindsRewardStatusAndCollapsedExpandedLockedRows() {
        // the shared timer shows its own time left from its first tick on
        CountdownSettings.setCountdownSeconds(90061);
        // The countdown setting is static and is set before show. 90061 seconds is 86400 + 3600 +
        // 60 + 1, which is why the big lock reads "1D 1H 1M 1S".
        show(1);
        assertEquals("Tiles", text(0, R.id.roulax_ongoing_item_title));
        assertEquals("Up to 500 Coins", text(0, R.id.roulax_ongoing_item_reward_text));
        // The second task's 120 and 800 appear as "120/800 Coins", while the first task shows only
        // its 500, as "Up to 500 Coins".
        assertEquals("120/800 Coins", text(1, R.id.roulax_ongoing_item_reward_text));
        assertEquals("30", text(1, R.id.roulax_item_currtask_reward_per_min_num));
        assertEquals("Coins in 10 mins", text(1, R.id.roulax_item_currtask_reward_per_min_type));
        assertEquals("Available", text(0, R.id.roulax_task_status));
        assertEquals("Pending", text(1, R.id.roulax_task_status));
        assertEquals(2, ((RecyclerView) row(1, R.id.roulax_ongoing_item_task_rv)).getAdapter().getItemCount());

        // row 0: collapsed, open
        assertEquals(View.GONE, row(0, R.id.roulax_ongoing_item_expand_group).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.roulax_ongoing_item_bottom_group).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.roulax_ongoing_item_play_btn).getVisibility());
        assertEquals(View.GONE, row(0, R.id.roulax_ongoing_item_lock).getVisibility());
        // row 1: expanded, locked
        assertEquals(View.VISIBLE, row(1, R.id.roulax_ongoing_item_expand_group).getVisibility());
        assertEquals(View.GONE, row(1, R.id.roulax_ongoing_item_reward_play_btn_big).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.roulax_ongoing_item_big_lock).getVisibility());
        assertEquals("1D 1H 1M 1S", text(1, R.id.roulax_ongoing_item_big_lock_countdown));

        // Rebinding with a pending value of 2 leaves row 0's status container INVISIBLE, hidden
        // but still taking its space.
        show(2);
        assertEquals(View.INVISIBLE, row(0, R.id.roulax_ongoing_item_task_status_container).getVisibility());
    }

    @Test
    public void clicksReachListenersAndHeaderTogglesRow() {
        OnGoingAdapter adapter = show(1);
        adapter.setOnItemClickListener((position, task, type) -> {
            heard.add(position + " " + type);
            return null;
        });
        adapter.setTaskTimeLockClickListener((position, task) -> {
            heard.add(position + " lock");
            return null;
        });
        adapter.setMOnClickQues((y, status) -> {
            heard.add("status " + status);
            return null;
        });
        // Clicking row 0's collapsed header reports EXPAND and shows its expand group with the big
        // play button, so the big-button click below reaches a visible view.
        row(0, R.id.roulax_ongoing_item_header_container).performClick();
        assertEquals(View.VISIBLE, row(0, R.id.roulax_ongoing_item_expand_group).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.roulax_ongoing_item_reward_play_btn_big).getVisibility());
        row(0, R.id.roulax_ongoing_item_play_btn).performClick();
        row(0, R.id.roulax_ongoing_item_reward_play_btn_big).performClick();
        row(1, R.id.roulax_ongoing_item_big_lock).performClick();
        // Row 1 starts expanded, so its header reports COLLAPSE. Collapsing shows the small lock,
        // and clicking it reports the same lock event as the big lock.
        row(1, R.id.roulax_ongoing_item_header_container).performClick();
        assertEquals(View.VISIBLE, row(1, R.id.roulax_ongoing_item_lock).getVisibility());
        row(1, R.id.roulax_ongoing_item_lock).performClick();
        row(1, R.id.roulax_ongoing_item_task_status_container).performClick();
        assertEquals(List.of("0 EXPAND", "0 SMALL_BUTTON", "0 BIG_BUTTON", "1 lock", "1 COLLAPSE", "1 lock", "status 1"), heard);
    }

    @Test
    public void countdownShowsTimeLeftAndOpensLockAtZero() {
        // With 3 seconds left the lock reads "0D 0H 0M 3S". After 1.5 s it reads 2S, and by 4.5 s
        // the countdown has reached zero, swapped the big lock for the big play button and called
        // the listener once.
        CountdownSettings.setCountdownSeconds(3);
        OnGoingAdapter adapter = show(1);
        adapter.setCountdownListener(() -> {
            heard.add("zero");
            return null;
        });
        assertEquals("0D 0H 0M 3S", text(1, R.id.roulax_ongoing_item_big_lock_countdown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0D 0H 0M 2S", text(1, R.id.roulax_ongoing_item_big_lock_countdown));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, row(1, R.id.roulax_ongoing_item_reward_play_btn_big).getVisibility());
        assertEquals(View.GONE, row(1, R.id.roulax_ongoing_item_big_lock).getVisibility());
        assertEquals(List.of("zero"), heard);
    }

    @Test
    public void exposureReportsRowsOnScreenAndNothingAfterCancel() {
        CountdownSettings.setCountdownSeconds(3);
        OnGoingAdapter adapter = show(1);
        adapter.setCountdownListener(() -> {
            heard.add("zero");
            return null;
        });
        adapter.setOnItemExposureListener((position, task) -> heard.add(position + " " + task.title()));
        adapter.calculateExposure(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second, both on-screen rows are reported in position order.
        assertEquals(List.of("0 Tiles", "1 Cards"), heard);

        // Over the next 4 s no exposure is reported after cancel and onDestroy. The 3 s countdown
        // would have ended in that time, yet "zero" is not heard either, so heard stays at its two
        // entries.
        adapter.calculateExposure(list);
        adapter.cancelExposureTask();
        adapter.calculateExposure(list);
        adapter.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(2, heard.size());
    }

    @Test
    public void dataSetFromAnotherThreadReachesTheListOnTheUiThread() throws Exception {
        OnGoingAdapter adapter = show(1);
        // setData from a worker thread does not change the count at once; the two old rows remain
        // until the main looper runs the posted update.
        Thread other = new Thread(() -> adapter.setData(List.of()));
        other.start();
        other.join();
        assertEquals(2, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
    }
}
