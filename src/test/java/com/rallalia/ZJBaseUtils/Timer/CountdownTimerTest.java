/*
 * Runs CountdownTimer on Robolectric's main looper. A 3000 ms timer ticking every 1000 ms reports
 * the time remaining at each tick, starting with the full duration, then calls onFinish on its
 * callback. Idling the looper for 4 s of virtual time covers every tick and the finish with no
 * real waiting.
 */
package com.rallalia.ZJBaseUtils.Timer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Driven directly: nothing in the app uses the timer. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    @Test
    public void ticksEachIntervalThenFinishesThroughItsCallback() {
        List<String> events = new ArrayList<>();
        // An anonymous subclass with no overrides, so every event arrives through setCallback.
        CountdownTimer timer = new CountdownTimer(3000, 1000) {};
        timer.setCallback(new CountdownTimer.Callback() {
            public void onTick(long millisUntilFinished) {
                events.add("tick " + millisUntilFinished);
            }
            public void onFinish() {
                events.add("finish");
            }
        });
        timer.start();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList("tick 3000", "tick 2000", "tick 1000", "finish"), events);
    }
}
