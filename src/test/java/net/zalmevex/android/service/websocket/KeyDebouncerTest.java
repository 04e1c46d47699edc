/*
 * Checks KeyDebouncer against Robolectric's main-looper clock: a key scheduled with a 45000 ms
 * delay reaches the callback once after the delay, unless it is cancelled or cleared first.
 */
package net.zalmevex.android.service.websocket;

import static org.junit.Assert.assertEquals;


import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** A member's live location goes stale 45 s after its last update. */
@RunWith(RobolectricTestRunner.class)
public class KeyDebouncerTest {

    @Test
    public void expiresEachKeyOnceAfterTheDelayUnlessCancelled() {
        List<String> expired = new ArrayList<>();
        KeyDebouncer debouncer = new KeyDebouncer(45000, expired::add);
        debouncer.schedule("anna");
        debouncer.schedule("ben");
        debouncer.schedule("anna");
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        debouncer.cancel("ben");
        // At 30 s neither key has expired.
        assertEquals(0, expired.size());

        // 16 s more makes 46 s, past the delay. Anna expires once despite being scheduled twice,
        // and the cancelled ben never does.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(List.of("anna"), expired);

        debouncer.schedule("anna");
        // clear drops the pending anna, so after 60 s the list is unchanged.
        debouncer.clear();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals(List.of("anna"), expired);
    }
}
